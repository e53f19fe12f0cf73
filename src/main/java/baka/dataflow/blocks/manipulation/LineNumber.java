/*
 * Adds a running count to the front or the end of each input line and writes the result to every
 * output. The count is held in lineNumber, which resetBlockState sets to zero. atBegin follows the
 * checkbox, is saved as the "position" attribute, and is restored by loadXML and
 * setLoadedSettings.
 */
package baka.dataflow.blocks.manipulation;

import baka.dataflow.DataBlock;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * Block add number to each input. If atBegin == true, number is added to front of input,
 * otherwise number is added to the end.
 */
public class LineNumber extends DataBlock{
    
    private int lineNumber;
    private boolean atBegin;
    
    private JCheckBox positionCheckBox;
    
    public LineNumber(){
        
       this.description = "Add order number to each input.";
       this.category = "manipulation";
       this.type = "LineNumber";
       
       this.maxOutputCount = 1;
       this.outputCount = 1;
       this.maxInputCount = 1;
       this.inputCount = 1; 
       
       constructProperties();
    }
    
    @Override
    public void constructProperties(){
       // The inherited properties come first, and the checkbox row is appended after them.
       super.constructProperties();
       
       this.positionCheckBox = new JCheckBox();
       positionCheckBox.setEnabled(true);
       positionCheckBox.setActionCommand("placePosition");
       positionCheckBox.addActionListener(this);
       JComponent row = createPropertiesPanelRow(new JLabel("Place at beginning"), positionCheckBox);
       
       propertiesPanel.add(row);
    }
    
    @Override
    public void actionPerformed(ActionEvent e){
       super.actionPerformed(e);
       if(e.getActionCommand().equals("placePosition")){
           this.atBegin = positionCheckBox.isSelected();
       }
    }
    
    @Override
    public Element getXML(Element e, Document doc){
       super.getXML(e, doc);
       
       Attr position = doc.createAttribute("position");
       position.setValue(String.valueOf(atBegin));
       e.setAttributeNode(position);
       
       return e;
    }
    
    @Override
    public void loadXML(Element e){
        super.loadXML(e);
        String position = e.getAttribute("position");
        // Only "true" selects the front; any other value, including a missing attribute, places
        // numbers at the end.
        if(position.equals("true")) this.atBegin = true;
        else this.atBegin = false;
    }
    
    @Override
    public void setLoadedSettings(){
       super.setLoadedSettings();
       this.positionCheckBox.setSelected(atBegin);
    }
    
    @Override
    public void processInput() {
        
        String line = "";
        // Lines read as null are not counted.
        if((line = this.inputBus.readSpecific(0)) != null){
            // Incremented before use, so the first line is 1. The third line "abc" becomes "3.
            // abc" at the front or "abc 3." at the end.
            lineNumber++;
            if(atBegin){
                line = String.valueOf(lineNumber) + ". " + line;
            }else{
                line = line + " " + String.valueOf(lineNumber) + ".";
            }
            outputBus.writeToAll(line);
        }
    }

    @Override
    public void resetBlockState() {
       // The next run numbers from 1 again.
       this.lineNumber = 0;
    }

    @Override
    public void finalizeBlockWork() {
       
    }
    
}
