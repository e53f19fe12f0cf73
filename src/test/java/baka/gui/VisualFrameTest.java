/*
 * Before each test a real VisualFrame is built on the Swing event thread, and after the test it is
 * disposed. Tests reach the frame's package-visible parts: canvas, palette tabs, settings panel,
 * actions and log text. Most input is a MouseEvent or KeyEvent dispatched straight to the canvas
 * through edt. Each such call returns only after the event has been handled, so the asserts that
 * follow see its effect. Only the palette drag moves the real pointer with Robot. Point positions
 * come from getDatovodCoords plus the block's location, so the tests follow the block layout
 * instead of fixed pixels.
 */
package baka.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import baka.dataflow.Conversion;
import baka.main.Config;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the editor window with the events a user's mouse and keys make. Needs a display (the
 * README runs the tests under xvfb-run).
 */
public class VisualFrameTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    VisualFrame frame;
    GraphicCanvas canvas;

    @Before
    public void open() throws Exception {
        // The window is built on the Swing thread. newFrame turns checked exceptions into a
        // RuntimeException because the lambda cannot throw them.
        SwingUtilities.invokeAndWait(() -> frame = newFrame());
        // Read after invokeAndWait returns, so the frame is fully built.
        canvas = frame.main;
        // Block ids come from a count shared by every canvas; earlier tests' frames raised it.
        edt(() -> canvas.clearCanvas());
    }

    static VisualFrame newFrame() {
        try {
            return new VisualFrame();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /**
     * invokeAndWait blocks until r has run. An exception thrown inside r comes back wrapped, which
     * fails the test.
     */
    void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    void mouse(int id, int x, int y) throws Exception {
        // Only drag events carry the held left-button mask; press, release and click carry no
        // modifiers.
        int modifiers = id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
        edt(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, x, y,
                1, false, MouseEvent.BUTTON1)));
    }

    /**
     * Press, release and click arrive in the order the toolkit sends them for one click, with
     * click count 1.
     */
    void click(int x, int y) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
        mouse(MouseEvent.MOUSE_RELEASED, x, y);
        mouse(MouseEvent.MOUSE_CLICKED, x, y);
    }

    /**
     * Drag events come only at the start and end points, so the canvas sees a single jump of
     * (x2-x1, y2-y1).
     */
    void drag(int x1, int y1, int x2, int y2) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
        mouse(MouseEvent.MOUSE_DRAGGED, x1, y1);
        mouse(MouseEvent.MOUSE_DRAGGED, x2, y2);
        mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
    }

    /** Adds a block as a drop on the canvas does; returns its id. */
    int place(String type, int x, int y) throws Exception {
        // Both steps run in one Swing task, in the same order as BlockTransferHandler.importData
        // followed by GraphicCanvasDropTargetListener.drop.
        edt(() -> {
            canvas.dropNewBlock(type);
            canvas.moveLastAddedBlock(new Point(x, y));
        });
        // The returned id assumes the new block is the last one in blocks.
        return canvas.blocks.size() - 1;
    }

    /** Clicks output point out of block from, then input point in of block to. */
    void connect(int from, int out, int to, int in) throws Exception {
        click(output(from, out).x, output(from, out).y);
        click(input(to, in).x, input(to, in).y);
    }

    Point output(int block, int index) {
        GraphicBlock b = canvas.blocks.get(block);
        Point p = b.getDatovodCoords(new DatovodPoint(block, -1, index));
        // The output square spans the last 10 pixels of the block's height, so 3 pixels above the
        // bottom edge at the square's centre is inside it.
        return new Point(b.getX() + p.x, b.getY() + p.y - 3);
    }

    Point input(int block, int index) {
        GraphicBlock b = canvas.blocks.get(block);
        Point p = b.getDatovodCoords(new DatovodPoint(block, index, -1));
        // The input square spans the first 10 pixels from the top edge, so 3 pixels below it is
        // inside.
        return new Point(b.getX() + p.x, b.getY() + p.y + 3);
    }

    static Datovod datovod(int from, int out, int to, int in) {
        // Type 0 does not affect comparisons, because Datovod equality looks only at the two ends.
        return new Datovod(new DatovodPoint(from, -1, out), new DatovodPoint(to, in, -1), 0);
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test((T) child)) {
                return (T) child;
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    AbstractButton button(String text) {
        // Searching only the content pane finds toolbar and panel buttons but not menu items,
        // which belong to the menu bar outside it.
        return find(frame.getContentPane(), AbstractButton.class, b -> text.equals(b.getText()));
    }

    @Test
    public void startShowsPaletteCanvasToolbarAndPanels() {
        assertEquals("Visual file processing", frame.getTitle());
        // Config.blockTypes names the tabs, and Config.blocks lists each tab's block names in
        // palette order. Each palette type is the tab name in lower case, a dot and the block
        // name.
        for (int i = 0; i < Config.blockTypes.length; i++) {
            assertEquals(Config.blockTypes[i], frame.left.getTitleAt(i));
            Component[] palette = ((JPanel) frame.left.getComponentAt(i)).getComponents();
            assertEquals(Config.blocks[i].length, palette.length);
            for (int j = 0; j < palette.length; j++) {
                assertEquals(Config.blockTypes[i].toLowerCase() + "." + Config.blocks[i][j],
                        ((PalleteBlock) palette[j]).getType());
                assertFalse(((PalleteBlock) palette[j]).getToolTipText().isEmpty());
            }
        }
        assertEquals("Conversion 1", frame.tabs.getTitleAt(0));
        // Toolbar buttons are found through their Action, and each must show an icon.
        for (Object action : new Object[] {frame.loadAction, frame.saveAction, frame.runAction}) {
            assertTrue(find(frame.getContentPane(), AbstractButton.class, b -> b.getAction() == action).getIcon() != null);
        }
        for (String radio : new String[] {"Unlimited", "Limited", "Memory", "Synchronous", "Asynchronous"}) {
            assertTrue(radio, button(radio) != null);
        }
        // Before any block is clicked, the settings panel shows only the placeholder label.
        assertTrue(find(frame.settings, JLabel.class, l -> l.getText().equals("No Block selected.")) != null);
    }

    @Test
    public void dragFromEachPaletteTabDropsBlockWhereReleased() throws Exception {
        Robot robot = new Robot();
        // Robot waits 20 ms after each event, and the pointer moves in 20 steps from the palette
        // entry to the drop point.
        robot.setAutoDelay(20);
        for (int i = 0; i < Config.blockTypes.length; i++) {
            // A final copy of i for the lambda.
            int tab = i;
            edt(() -> frame.left.setSelectedIndex(tab));
            robot.waitForIdle();
            Component palette = ((JPanel) frame.left.getComponentAt(i)).getComponent(0);
            Point from = palette.getLocationOnScreen();
            Point to = canvas.getLocationOnScreen();
            Point drop = new Point(100 + 150 * i, 80 + 100 * i);
            // Grabs the entry 50 right and 30 down from its top-left corner, then moves to drop,
            // which is given in canvas coordinates.
            robot.mouseMove(from.x + 50, from.y + 30);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            for (int step = 1; step <= 20; step++) {
                robot.mouseMove(from.x + 50 + (to.x + drop.x - from.x - 50) * step / 20,
                        from.y + 30 + (to.y + drop.y - from.y - 30) * step / 20);
            }
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            robot.waitForIdle();
            // The sleep and a second waitForIdle give the drop handling time to finish before the
            // asserts.
            Thread.sleep(300);
            robot.waitForIdle();
            // Each tab adds one block, and block i must be the first entry of tab i.
            assertEquals(i + 1, canvas.blocks.size());
            GraphicBlock placed = canvas.blocks.get(i);
            assertEquals(Config.blocks[i][0], placed.getDataBlock().type);
            // The block lands one pixel right of and below the release point, which is the same
            // offset place produces.
            assertEquals(drop.x + 1, placed.getX());
            assertEquals(drop.y + 1, placed.getY());
        }
    }

    @Test
    public void clickShowsSettingsAndCountChangeRedrawsPoints() throws Exception {
        // The block placed at (50,50) ends up at (51,51), so the click at (100,80) falls inside
        // it.
        int glue = place("manipulation.Glue", 50, 50);
        click(100, 80);
        assertEquals(canvas.blocks.get(glue), canvas.selectedBlock);
        // Selecting the block fills the settings panel with a field holding its type name and a
        // "Glue:" label.
        assertTrue(find(frame.settings, JTextField.class, f -> "Glue".equals(f.getText())) != null);
        assertTrue(find(frame.settings, JLabel.class, l -> l.getText().equals("Glue:")) != null);
        // For a block 100 wide, two inputs put the point squares at x 28 to 38 and 61 to 71, so
        // (75,5) hits none. Three inputs put the third square at 70 to 80, which is hit as index
        // 2.
        assertEquals(-1, canvas.blocks.get(glue).isInputPoint(new Point(75, 5)));
        JComboBox<?> inputs = find(frame.settings, JComboBox.class, b -> true);
        // The first combo box in the settings panel sets the input count. The data block's count
        // and the drawn points follow it.
        edt(() -> inputs.setSelectedItem("3"));
        assertEquals(3, canvas.blocks.get(glue).getDataBlock().getInputCount());
        assertEquals(2, canvas.blocks.get(glue).isInputPoint(new Point(75, 5)));
    }

    @Test
    public void clickedPointsConnectInEitherOrderAndTheSamePairRemoves() throws Exception {
        int reader = place("source.LineReader", 20, 20);
        int splitter = place("manipulation.Splitter", 20, 150);
        int writer = place("target.LineWriter", 200, 150);
        // The chosen connector radio button sets the type of cables made afterwards; Limited gives
        // type 1.
        edt(() -> button("Limited").doClick());
        connect(reader, 0, splitter, 0);
        assertEquals(Arrays.asList(datovod(reader, 0, splitter, 0)), canvas.connectors);
        assertEquals(1, canvas.connectors.get(0).getType());

        // The order here is input first, then output. Reader output 0 already has a cable, so no
        // second one is made.
        click(input(writer, 0).x, input(writer, 0).y);
        click(output(reader, 0).x, output(reader, 0).y);
        assertEquals("an output point in use refuses a second cable", 1, canvas.connectors.size());

        edt(() -> button("Memory").doClick());
        // With a Memory cable pending from the writer's input, a click on empty canvas at
        // (300,300) cancels it. The following click on the splitter output therefore joins
        // nothing.
        click(input(writer, 0).x, input(writer, 0).y);
        click(300, 300);
        click(output(splitter, 0).x, output(splitter, 0).y);
        assertEquals("a click on empty canvas drops the pending input", 1, canvas.connectors.size());
        // This clears the output left pending by the previous click, so the next pair starts
        // clean.
        click(300, 300);
        click(input(writer, 0).x, input(writer, 0).y);
        click(output(splitter, 0).x, output(splitter, 0).y);
        assertEquals(datovod(splitter, 0, writer, 0), canvas.connectors.get(1));
        // The cable takes the Memory type chosen before it was made, which is 2.
        assertEquals(2, canvas.connectors.get(1).getType());

        // Joining an existing pair again removes that cable and leaves only the splitter-to-writer
        // one.
        connect(reader, 0, splitter, 0);
        assertEquals(Arrays.asList(datovod(splitter, 0, writer, 0)), canvas.connectors);
    }

    @Test
    public void dragMovesBlockAndRubberBandAreaMovesBlocksInside() throws Exception {
        place("source.LineReader", 20, 20);
        place("target.LineWriter", 200, 200);
        // The press lands inside block 0, which sits at (21,21). A move of (30,30) takes it to
        // (51,51).
        drag(60, 40, 90, 70);
        assertEquals(new Point(51, 51), canvas.blocks.get(0).getLocation());

        // The press lands on empty canvas, so this drag draws an area around the writer at
        // (201,201). The next drag starts at (190,190), inside the area but outside any block, and
        // moves the writer by (50,20) to (251,221). Block 0 lies outside the area and stays put.
        drag(180, 180, 320, 280);
        drag(190, 190, 240, 210);
        assertEquals(new Point(251, 221), canvas.blocks.get(1).getLocation());
        assertEquals(new Point(51, 51), canvas.blocks.get(0).getLocation());
    }

    @Test
    public void deleteKeyRemovesBlockWithItsCablesAndKeepsTheOthersOnTheirBlocks() throws Exception {
        File in = tmp.newFile("in.txt");
        Files.writeString(in.toPath(), "a\nb\n");
        File out = new File(tmp.getRoot(), "out.txt");
        place("source.LineReader", 20, 20);
        place("source.LineReader", 200, 20);
        place("manipulation.LineNumber", 200, 150);
        place("target.LineWriter", 200, 300);
        connect(0, 0, 2, 0);
        connect(2, 0, 3, 0);
        // The click falls inside the first reader at (21,21), which selects it for the Delete key.
        click(70, 50);
        edt(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE,
                KeyEvent.CHAR_UNDEFINED)));
        // Deleting block 0 also removes its cable to LineNumber. The other blocks move down one
        // id, so the cable from LineNumber to the writer now reads 1 to 2.
        assertEquals(3, canvas.blocks.size());
        assertEquals(Arrays.asList(datovod(1, 0, 2, 0)), canvas.connectors);

        // This joins the second reader, now id 0, to LineNumber, now id 1, so the run numbers the
        // lines "a 1." and "b 2.".
        connect(0, 0, 1, 0);
        canvas.blocks.get(0).getDataBlock().setBlockFile(in.getPath());
        canvas.blocks.get(2).getDataBlock().setBlockFile(out.getPath());
        edt(() -> frame.runAction.actionPerformed(null));
        assertEquals(Arrays.asList("a 1.", "b 2."), Files.readAllLines(out.toPath()));
        // With three blocks left, the next placed block gets id 3, so ids continue from the new
        // count.
        assertEquals(3, canvas.blocks.get(place("target.LineWriter", 400, 300)).getId());
    }

    @Test
    public void runButtonRunsTheOpenedGraphInTheChosenMode() throws Exception {
        File in = tmp.newFile("in.txt");
        Files.writeString(in.toPath(), "x\ny\n");
        File out = new File(tmp.getRoot(), "out.txt");
        File conv = tmp.newFile("conv.xml");
        // The XML is written by hand with single quotes: one reader and one writer joined by an
        // Unlimited cable.
        Files.writeString(conv.toPath(), "<Conversion><blocks>"
                + "<block id='0' X='10' Y='10' type='LineReader' inputCount='0' outputCount='1' file='" + in + "'/>"
                + "<block id='1' X='10' Y='200' type='LineWriter' inputCount='1' outputCount='0' file='" + out + "'/>"
                + "</blocks><connectors><connector from='0' outputId='0' to='1' inputId='0' type='Unlimited'/>"
                + "</connectors></Conversion>");
        edt(() -> {
            // Opening, clearing and loading run in one Swing task, followed by choosing
            // Asynchronous and clicking the toolbar Run button. The log panel must record the mode
            // change and end with the success line.
            Conversion c = new Conversion(conv, canvas);
            canvas.clearCanvas();
            canvas.load(c.getGbloks(), c.getDatovods());
            button("Asynchronous").doClick();
            find(frame.getContentPane(), AbstractButton.class, b -> b.getAction() == frame.runAction).doClick();
        });
        assertEquals(Arrays.asList("x", "y"), Files.readAllLines(out.toPath()));
        assertTrue(frame.texts.getText().contains("Conversion changed to Asynchronous."));
        assertTrue(frame.texts.getText().endsWith("Conversion successfully executed.\n"));
    }

    @Test
    public void fileNewClearsCanvasAndSettings() throws Exception {
        place("source.LineReader", 20, 20);
        place("target.LineWriter", 20, 200);
        connect(0, 0, 1, 0);
        click(60, 40);
        // The first item of the first menu is New. After it the canvas has no blocks, cables or
        // child components, and ids start again at 0.
        edt(() -> frame.getJMenuBar().getMenu(0).getItem(0).doClick());
        assertTrue(canvas.blocks.isEmpty() && canvas.connectors.isEmpty() && canvas.getComponentCount() == 0);
        assertEquals("No Block selected.", ((JLabel) frame.settings.getComponent(0)).getText());
        assertEquals(0, place("source.LineReader", 20, 20));
        place("target.LineWriter", 20, 200);
        // The cable is added directly, without clicks. Delete with nothing selected then removes
        // neither blocks nor cables.
        canvas.connectors.add(datovod(0, 0, 1, 0));
        edt(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE,
                KeyEvent.CHAR_UNDEFINED)));
        assertEquals("nothing is selected after New", 2, canvas.blocks.size());
        assertEquals(1, canvas.connectors.size());
    }

    @Test
    public void fileExitEndsTheProgram() throws Exception {
        // This security manager allows everything except exiting, which it turns into a
        // SecurityException carrying the status. The Exit item's call therefore returns here
        // instead of ending the test process.
        SecurityManager exitCatcher = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        // An array so the lambda can hand the message back out.
        String[] exit = new String[1];
        System.setSecurityManager(exitCatcher);
        try {
            edt(() -> {
                try {
                    // The sixth item of the first menu is Exit.
                    frame.getJMenuBar().getMenu(0).getItem(5).doClick();
                } catch (SecurityException e) {
                    exit[0] = e.getMessage();
                }
            });
        } finally {
            // Removed in finally so later tests run without the exit check, even when the click
            // fails.
            System.setSecurityManager(null);
        }
        assertEquals("exit 0", exit[0]);
    }
}
