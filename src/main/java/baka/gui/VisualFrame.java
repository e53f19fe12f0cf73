/*
 * Builds the main window of a visual editor for data-flow conversions. It has a tabbed palette of
 * block types on the left, a GraphicCanvas in the centre, a read-only message log and a
 * block-settings panel at the bottom, and a toolbar and File menu. The palette and the canvas
 * share one BlockTransferHandler, so blocks dragged from the palette can be dropped onto the
 * canvas. The save and run actions build a Conversion from the canvas's blocks and connectors,
 * open builds one from a file, and each reports its outcome in the log. Toolbar radio buttons set
 * integer mode fields, and ConversionType is passed on when saving and running.
 */
package baka.gui;

import baka.dataflow.Conversion;
import baka.dataflow.DataBlock;
import baka.main.Config;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.TooManyListenersException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class VisualFrame extends JFrame implements ActionListener {
	/**
	 * Palette with one tab per entry of Config.blockTypes, filled by createBlockPallete.
	 */
	JTabbedPane left;

	/**
	 * Holds the scrolled canvas; only the single tab "Conversion 1" is ever added here.
	 */
	JTabbedPane tabs;

	GraphicCanvas main;

	JPanel bottom;

	JPanel settings;

	/**
	 * Message log that the actions append their results to; the user cannot edit it.
	 */
	JTextArea texts;

	AbstractAction saveAction;

	AbstractAction loadAction;

	AbstractAction runAction;

	/**
	 * 0 means Unlimited, 1 Limited and 2 Memory, as set by changeKabel; starting at 0 matches the
	 * radio button that is preselected.
	 */
	int DatovodType = 0;

	/**
	 * 0 means Synchronous and 1 Asynchronous, set by changeConversion and handed to each
	 * Conversion built for saving or running.
	 */
	int ConversionType = 0;

	/**
	 * One filter instance is shared by the save and open file choosers.
	 */
	XMLFileFilter fileFilter = new XMLFileFilter();

	public VisualFrame() throws TooManyListenersException {
		super("Visual file processing");

		// If the system look and feel fails, the trace is printed and the window is still built
		// with the default look.
		try {
			UIManager
					.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		setDefaultCloseOperation(EXIT_ON_CLOSE);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// Must run before createToolBar, whose buttons wrap saveAction, loadAction and runAction.
		initializeActions();

		setJMenuBar(createMenuBar());
		add(createToolBar(), BorderLayout.PAGE_START);

		// One shared handler gives palette drags and canvas drops the same transfer logic.
		TransferHandler t = new BlockTransferHandler(); 
		
		left = createBlockPallete(t);
		
		main = new GraphicCanvas(this);
		main.setTransferHandler(t);
		// setTransferHandler must come first, because it installs the drop target that this
		// listener is added to.
		main.getDropTarget().addDropTargetListener(new GraphicCanvasDropTargetListener(main));
		
		JScrollPane scroller = new JScrollPane(main);
		scroller.setPreferredSize(new Dimension(800, 600));

		tabs = new JTabbedPane();
		tabs.addTab("Conversion 1", scroller);

		JPanel center = new JPanel(new BorderLayout(5, 5));
		center.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		center.add(left, BorderLayout.WEST);
		center.add(tabs, BorderLayout.CENTER);
		add(center, BorderLayout.CENTER);

		bottom = new JPanel(new BorderLayout());
		bottom.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		texts = new JTextArea(8, 50);
		texts.setEditable(false);

		JScrollPane textScroller = new JScrollPane(texts);
		bottom.add(createPanelForComponent(textScroller, "Texts"),
				BorderLayout.CENTER);

		settings = new JPanel(new BorderLayout());
		// Width 450 is fixed; a height of 0 leaves the height to the surrounding layout.
		settings.setPreferredSize(new Dimension(450, 0));
		JLabel name = new JLabel("No Block selected.");
		settings.add(name);

		bottom.add(createPanelForComponent(settings, "Blok settings"),
				BorderLayout.WEST);

		add(bottom, BorderLayout.SOUTH);

		// pack sizes the frame from the preferred sizes, such as the 800x600 canvas scroller.
		pack();
		setVisible(true);
	}

	private void initializeActions() {
		// createImageIcon returns null when the resource is missing, and the action is then built
		// without an icon.
		ImageIcon saveIcon = createImageIcon("icons/save-icon.gif", null);
		// The null text leaves the toolbar button showing only the icon.
		saveAction = new SaveAction(null, saveIcon, "Save Conversion", KeyEvent.VK_S);

		ImageIcon openIcon = createImageIcon("icons/icon-open.gif", null);
		loadAction = new LoadAction(null, openIcon, "Open Conversion",
				KeyEvent.VK_O);

		ImageIcon runIcon = createImageIcon("icons/run-icon.gif", null);
		runAction = new RunAction(null, runIcon, "Execute Conversion", null);
	}

	/**
	 * For each type index i, Config.blocks[i] lists that type's block names, so blocks needs a row
	 * for every entry in blockTypes. A type "Input" with block "Reader" gives the name
	 * "input.Reader", which becomes the class baka.dataflow.blocks.input.Reader. That class is
	 * instantiated through its public no-argument constructor only to read its description for the
	 * tooltip.
	 */
	private JTabbedPane createBlockPallete(TransferHandler t) {
		JTabbedPane ret = new JTabbedPane();
		String[] types = Config.blockTypes;
		String[][] blocks = Config.blocks;
		for (int i = 0; i < types.length; i++) {
			JPanel temp = new JPanel();
			// Fixes the tab width at 150 and lets the layout decide the height.
			temp.setPreferredSize(new Dimension(150, 0));
			ret.addTab(types[i], null, temp, types[i]);
			String[] content = blocks[i];
			for (int j = 0; j < content.length; j++) {
				String name = types[i].toLowerCase() + "." + content[j];
				PalleteBlock b = new PalleteBlock(name);
				b.setTransferHandler(t);
				temp.add(b);
				DataBlock dataBlock = null;
				try {
					String className = "baka.dataflow.blocks." + name;
					Class cl = Class.forName(className);
					Constructor co = cl.getConstructor();
					dataBlock = (DataBlock) co.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
				b.setToolTipText(dataBlock.description);
			}
		}
		return ret;
	}

	private JToolBar createToolBar() {
		JToolBar tb = new JToolBar();

		JPanel toolbarPanel = new JPanel(new BorderLayout());

		// Two columns with a 15-pixel gap, so the two radio groups sit side by side; rows are
		// added as needed.
		JPanel cardPanel = new JPanel(new GridLayout(0, 2, 15, 0));
		toolbarPanel.add(cardPanel, BorderLayout.NORTH);

		JButton l = new JButton(loadAction);
		l.setRequestFocusEnabled(false);
		l.setFocusPainted(false);
		tb.add(l);

		JButton c = new JButton(saveAction);
		c.setRequestFocusEnabled(false);
		tb.add(c);

		JButton b = new JButton(runAction);
		b.setRequestFocusEnabled(false);
		tb.add(b);

		AbstractAction limitedK = new changeKabel("Limited", null, "Limited");
		AbstractAction unlimitedK = new changeKabel("Unlimited", null,
				"Unlimited");
		AbstractAction memoryK = new changeKabel("Memory", null, "Memory");

		JRadioButton limitedKabel = new JRadioButton(limitedK);
		JRadioButton unlimitedKabel = new JRadioButton(unlimitedK);
		JRadioButton memoryKabel = new JRadioButton(memoryK);

		// Matches DatovodType's initial 0; setSelected fires no ActionEvent, so nothing is logged
		// at startup.
		unlimitedKabel.setSelected(true);
		JPanel kabelSelection = new JPanel();
		kabelSelection.setBorder(BorderFactory
				.createTitledBorder("Datovod Type"));

		ButtonGroup kabelGroup = new ButtonGroup();
		kabelGroup.add(limitedKabel);
		kabelGroup.add(unlimitedKabel);
		kabelGroup.add(memoryKabel);
		// The order of buttons on the panel differs from the group order; group membership only
		// enforces single selection and has no effect on layout.
		kabelSelection.add(unlimitedKabel);
		kabelSelection.add(limitedKabel);
		kabelSelection.add(memoryKabel);

		// Placing the group at EAST keeps it at its preferred width rather than stretching it
		// across the grid cell.
		JPanel widthFix = new JPanel(new BorderLayout());
		widthFix.add(kabelSelection, BorderLayout.EAST);
		cardPanel.add(widthFix);

		AbstractAction synchronousC = new changeConversion("Synchronous", null,
				"Synchronous");
		AbstractAction asynchronousC = new changeConversion("Asynchronous",
				null, "Asynchronous");

		JRadioButton synchronConversion = new JRadioButton(synchronousC);
		JRadioButton asynchronConversion = new JRadioButton(asynchronousC);

		// Matches ConversionType's initial 0.
		synchronConversion.setSelected(true);
		JPanel conversionSelection = new JPanel();
		conversionSelection.setBorder(BorderFactory
				.createTitledBorder("Conversion type"));

		ButtonGroup conversionGroup = new ButtonGroup();
		conversionGroup.add(synchronConversion);
		conversionGroup.add(asynchronConversion);
		conversionSelection.add(synchronConversion);
		conversionSelection.add(asynchronConversion);

		JPanel widthFix1 = new JPanel(new BorderLayout());
		widthFix1.add(conversionSelection, BorderLayout.EAST);

		cardPanel.add(widthFix1);

		JPanel widthFix2 = new JPanel(new BorderLayout());
		widthFix2.add(toolbarPanel, BorderLayout.WEST);
		tb.add(widthFix2);

		tb.setFloatable(false);

		return tb;
	}

	/**
	 * The Save and Open items get their own SaveAction and LoadAction instances with text labels,
	 * separate from the icon-only toolbar actions. New and Exit are routed through this frame's
	 * actionPerformed by their action command.
	 */
	private JMenuBar createMenuBar() {
		JMenuBar mb = new JMenuBar();

		JMenu file = new JMenu("File");
		file.setMnemonic(KeyEvent.VK_F);
		mb.add(file);

		JMenuItem newMenuItem = new JMenuItem("New");
		newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
				ActionEvent.CTRL_MASK));
		newMenuItem.setActionCommand("New");
		newMenuItem.setMnemonic(KeyEvent.VK_N);
		newMenuItem.addActionListener(this);
		file.add(newMenuItem);

		file.addSeparator();

		JMenuItem saveMenuItem = new JMenuItem(new SaveAction("Save", null,
				"Save Conversion", KeyEvent.VK_S));
		saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				ActionEvent.CTRL_MASK));
		file.add(saveMenuItem);

		JMenuItem loadMenuItem = new JMenuItem(new LoadAction("Open", null,
				"Open Conversion", KeyEvent.VK_O));
		loadMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				ActionEvent.CTRL_MASK));
		file.add(loadMenuItem);

		file.addSeparator();

		JMenuItem exitMenuItem = new JMenuItem("Exit");
		exitMenuItem.setActionCommand("Exit");
		exitMenuItem.setMnemonic(KeyEvent.VK_E);
		exitMenuItem.addActionListener(this);
		file.add(exitMenuItem);

		return mb;
	}

	/**
	 * A null title gives a plain 5-pixel empty border instead of a titled one.
	 */
	private JPanel createPanelForComponent(JComponent comp, String title) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(comp, BorderLayout.CENTER);
		if (title != null) {
			panel.setBorder(BorderFactory.createTitledBorder(title));
		} else {
			panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		return panel;
	}

	/**
	 * Only the New and Exit menu items have this frame as their listener. New clears the canvas
	 * and puts back the placeholder label. validate and repaint are needed because children were
	 * swapped inside a container that is already visible.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof JMenuItem) {
			JMenuItem item = (JMenuItem) e.getSource();
			String cmd = item.getActionCommand();
			if (cmd.equals("Exit")) {
				System.exit(0);
			} else if (cmd.equals("New")) {
				main.clearCanvas();
				JLabel name = new JLabel("No Block selected.");
				settings.removeAll();
				settings.add(name);
				settings.validate();
				settings.repaint();
			}
		}
	}

	protected ImageIcon createImageIcon(String path, String description) {
		// A path without a leading slash resolves relative to this class's package, so
		// "icons/save-icon.gif" is looked up under baka/gui/icons.
		URL imgURL = getClass().getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	/**
	 * Each action subclass takes display text, an icon, a tooltip and an optional mnemonic; a null
	 * text gives an icon-only button.
	 */
	class SaveAction extends AbstractAction {
		public SaveAction(String text, ImageIcon icon, String desc,
				Integer mnemonic) {
			super(text, icon);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(MNEMONIC_KEY, mnemonic);
		}

		public void actionPerformed(ActionEvent e) {
			System.out.println("Save Action");
			JFileChooser fc = new JFileChooser();
			fc.setFileFilter(fileFilter);
			int returnVal = fc.showSaveDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();

				String filePath = file.getPath();
				String fileName = file.getName();

				// The check is case-sensitive, so "conv" becomes "conv.xml" and "conv.XML" becomes
				// "conv.XML.xml".
				if (!fileName.endsWith(".xml")) {
					filePath = filePath + ".xml";
				}

				// Snapshots the canvas's current blocks and connectors with the selected
				// ConversionType; SaveConversion's boolean result decides which message is logged.
				Conversion c = new Conversion(main.blocks, main.connectors,
						ConversionType);
				if (c.SaveConversion(filePath)) {
					texts.append("Conversion successfully saved.\n");
				} else {
					texts.append("Conversion could not be saved.\n");
				}
			}

		}
	}

	class RunAction extends AbstractAction {

		public RunAction(String text, ImageIcon icon, String desc,
				Integer mnemonic) {
			super(text, icon);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(MNEMONIC_KEY, mnemonic);
		}

		public void actionPerformed(ActionEvent e) {
			// Runs inside the event handler, so the success line is appended only after
			// executeConversion returns.
			texts.append("Runinng conversion. Please wait.\n");
			Conversion c = new Conversion(main.blocks, main.connectors,
					ConversionType);
			c.executeConversion();
			texts.append("Conversion successfully executed.\n");
		}
	}

	class LoadAction extends AbstractAction {

		public LoadAction(String text, ImageIcon icon, String desc,
				Integer mnemonic) {
			super(text, icon);
			putValue(SHORT_DESCRIPTION, desc);
			putValue(MNEMONIC_KEY, mnemonic);
		}

		public void actionPerformed(ActionEvent e) {
			System.out.println("Load Action");
			JFileChooser fc = new JFileChooser();
			fc.setFileFilter(fileFilter);
			int returnVal = fc.showOpenDialog(null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				String fileName = file.getName();

				// The Conversion is read from the file before the canvas is cleared and is given
				// the canvas; its blocks and connectors are then placed by main.load.
				Conversion c = new Conversion(file, main);

				main.clearCanvas();
				JLabel name = new JLabel("No Block selected.");
				settings.removeAll();
				settings.add(name);
				settings.validate();
				settings.repaint();
				main.load(c.getGbloks(), c.getDatovods());
				texts.append("Conversion successfully loaded " + fileName
						+ ".\n");
			}
		}
	}

	/**
	 * Without an explicit action command, a button reports its text, so the text passed in must be
	 * exactly "Limited", "Unlimited" or "Memory" for the matching branch to run.
	 */
	class changeKabel extends AbstractAction {
		public changeKabel(String text, ImageIcon icon, String desc) {
			super(text, icon);
			putValue(SHORT_DESCRIPTION, desc);
		}

		public void actionPerformed(ActionEvent e) {
			String type = e.getActionCommand();
			if (type.equals("Limited")) {
				texts.append("Datovod changed to Limited.\n");
				DatovodType = 1;
			} else if (type.equals("Unlimited")) {
				texts.append("Datovod changed to Unlimited.\n");
				DatovodType = 0;
			} else if (type.equals("Memory")) {
				texts.append("Datovod changed to Memory.\n");
				DatovodType = 2;
			}
		}

	}

	class changeConversion extends AbstractAction {
		public changeConversion(String text, ImageIcon icon, String desc) {
			super(text, icon);
			putValue(SHORT_DESCRIPTION, desc);
		}

		public void actionPerformed(ActionEvent e) {
			String type = e.getActionCommand();
			// Any command other than "Synchronous" is treated as Asynchronous.
			if (type.equals("Synchronous")) {
				texts.append("Conversion changed to Synchronous.\n");
				ConversionType = 0;
			} else {
				texts.append("Conversion changed to Asynchronous.\n");
				ConversionType = 1;
			}
		}

	}

	/**
	 * Directories are accepted so the user can browse into them; only all-lowercase ".xml" or
	 * all-uppercase ".XML" endings match, so "a.Xml" is hidden.
	 */
	class XMLFileFilter extends FileFilter {

		@Override
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}

			String s = f.getName();
			return s.endsWith(".xml") || s.endsWith(".XML");
		}

		@Override
		public String getDescription() {
			// This text appears as the file-type entry in the chooser.
			return ".xml";
		}
	}
}
