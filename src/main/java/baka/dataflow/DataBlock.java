/*
 * Abstract base for one node of the dataflow graph. It holds the block's type and category, its
 * input/output count limits, a Swing properties panel and two DataBuses, whose channels Conversion
 * fills. execute runs processInput only when every input channel has a committed packet, and
 * sendOutputs then commits what processInput wrote. Subclasses supply the processing, reset and
 * finalize steps. getXML/loadXML round-trip the type and counts, and the combo boxes keep the
 * counts in step with the GUI.
 */
package baka.dataflow;

import baka.gui.GraphicBlock;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class  DataBlock implements ActionListener {
    public String type;
    public String category;
    public String description= "";
    
    protected JPanel propertiesPanel;
    
    /**
     * Bounds of the combo box choices; inputCount and outputCount are the current values, which
     * set how many points the graphic block shows.
     */
    protected int maxInputCount=5;    
    protected int maxOutputCount=5; 
    protected int minInputCount=0;    
    protected int minOutputCount=0; 
    protected int inputCount=1;
    protected int outputCount=1;

    /**
     * Created by constructProperties, so it must run before channels are added or execute is
     * called.
     */
    protected DataBus inputBus;
    protected DataBus outputBus;

    protected GraphicBlock graphicBlock;
    

    /**
     * Kept so actionPerformed can tell which count changed and setLoadedSettings can reselect
     * loaded values.
     */
    JComboBox inputComboBox;
    JComboBox outputComboBox;

    

    public void constructProperties(){
	propertiesPanel = new JPanel();
	propertiesPanel.setLayout(new GridLayout(0,1));

	JLabel caption = new JLabel("Block type: ");
	JTextField type = new JTextField(this.type);
	type.setEditable(false);
	propertiesPanel.add(createPropertiesPanelRow(caption, type));	
		
	JLabel inputCaption = new JLabel("Number of Inputs");
	// The array holds the counts from the minimum to the maximum, so no entry is blank. For
	// example, min 1 and max 3 give {"1","2","3"}.
	String[] inputs = new String[maxInputCount-minInputCount+1];
	for(int i=minInputCount;i<=maxInputCount;i++){
	    inputs[i-minInputCount]=String.valueOf(i);
	}
	inputComboBox = new JComboBox(inputs);
	String selected = (String.valueOf(inputCount));
	inputComboBox.setSelectedItem(selected);
	inputComboBox.addActionListener(this);
	propertiesPanel.add(createPropertiesPanelRow(inputCaption, inputComboBox));

	

	JLabel outputCaption = new JLabel("Number of Outputs");
	// Built the same way as the input choices: min 0 and max 5 give six entries, "0" to "5".
	String[] outputs = new String[maxOutputCount-minOutputCount+1];
	for(int i=minOutputCount;i<=maxOutputCount;i++){
	    outputs[i-minOutputCount]=String.valueOf(i);
	}
	outputComboBox = new JComboBox(outputs);
	String selectedOutput = (String.valueOf(outputCount));
	outputComboBox.setSelectedItem(selectedOutput);
	outputComboBox.addActionListener(this);
	propertiesPanel.add(createPropertiesPanelRow(outputCaption, outputComboBox));

        inputBus = new DataBus();
	outputBus = new DataBus();
    }

    protected  JPanel createPropertiesPanelRow(Component caption, Component field){
	JPanel ret = new JPanel(new BorderLayout());
	JPanel content = new JPanel(new GridLayout(1,0));
	content.add(caption);
	content.add(field);
	ret.add(content,BorderLayout.NORTH);
	return ret;
    } 

    public abstract void processInput();

    public abstract void finalizeBlockWork();
    
    /**
     * The type attribute is what loading uses to find the block class, so it must equal the name
     * listed in the config.
     */
    public Element getXML(Element e,Document doc){
        
        Attr t=doc.createAttribute("type");
        t.setValue(type);
        e.setAttributeNode(t);
        Attr inpC=doc.createAttribute("inputCount");
        inpC.setValue(String.valueOf(inputCount));
        e.setAttributeNode(inpC);
        Attr outC=doc.createAttribute("outputCount");
        outC.setValue(String.valueOf(outputCount));
        e.setAttributeNode(outC);
        return e;
    }
    
    /**
     * Counts are taken as written, without checking them against the min/max bounds.
     */
    public void loadXML(Element e){
	inputCount=Integer.parseInt(e.getAttribute("inputCount"));
        outputCount=Integer.parseInt(e.getAttribute("outputCount"));
    }
    
    /**
     * Selecting a value not among the choices leaves the combo box as it was.
     */
    public void setLoadedSettings(){
        String selected = (String.valueOf(inputCount));
	inputComboBox.setSelectedItem(selected);
        String selectedOutput = (String.valueOf(outputCount));
	outputComboBox.setSelectedItem(selectedOutput);
    }
    
    public abstract void resetBlockState();
    
    /**
     * The return value tells Conversion whether the block did work: it counts the round in one
     * mode and decides whether successors are queued in the other.
     */
    public boolean execute(){
        System.out.print("execute na bloku: "+type);
        if(hasInputs()){
            System.out.println(" ma vstupy spracuvavam");
            processInput();
            return true;
        }else{
            System.out.println(" nema vstupy nic sa nedeje");
            return false;
        }
    }
    
    /**
     * True only when every input channel holds a committed packet; a bus with no channels also
     * gives true.
     */
    public boolean hasInputs(){
        return inputBus.hasInputs();
    }
    
    /**
     * Moves packets written during processInput into storage, where the connected blocks can read
     * them.
     */
    public void sendOutputs() {
        outputBus.commit();
    }

    /**
     * Wrapped in a scroll pane, with the panel kept at the top, so long property lists can scroll.
     */
    public Component getPropertiesPanel() {
	propertiesPanel.revalidate();
	JPanel ret = new JPanel(new BorderLayout());

	ret.add(propertiesPanel,BorderLayout.NORTH);
	return new JScrollPane(ret);
    }

    /**
     * Updates the count and repaints so the block shows the new number of points; graphicBlock
     * must already be set.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
	if (e.getSource() instanceof JComboBox) {
	    JComboBox source = (JComboBox) e.getSource();
	    if (source.equals(inputComboBox)) {
		String tmp = (String) source.getSelectedItem();
		inputCount=Integer.parseInt(tmp);
                graphicBlock.repaint();
	    }

	    else if (source.equals(outputComboBox)){
		String tmp = (String) source.getSelectedItem();
		outputCount=Integer.parseInt(tmp);
                graphicBlock.repaint();
	    }
	}


    }
    
    public int getInputCount(){
	return inputCount;
    }
    public int getOutputCount(){
	return outputCount;
    }
    
    public void setGraphicBlok(GraphicBlock gb){
	graphicBlock=gb;
    }
    
    /**
     * Does nothing here; subclasses that work with files can override it.
     */
    public void setBlockFile(String file){
	
    }

}
