/*
 * Joins one value from each input port into a single string, putting the glue text between values,
 * and writes it to every output. lastInputValues remembers the latest value of each port.
 * resetBlockState creates it with inputCount slots, and processInput writes into it on every call,
 * so reset must run first. With the keep-last option on, a port whose value is the line separator
 * is replaced by its remembered value, and the separator is handed back to that port. When all
 * ports give the separator, the memory is cleared and nothing is written. The glue text and the
 * option are saved and loaded as XML attributes.
 */
package baka.dataflow.blocks.manipulation;

import baka.dataflow.DataBlock;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * Block merge inputCount inputs together with "glue" sequence.
 * If block parameter keepLastInput is set, block will keep
 * last input for each input port, and if Block receive a newline in inputs,
 * old values will be merged to final output string.
 */
public class Glue extends DataBlock{
       
    JTextField glueField;
    String glue = "";
    boolean keepLastInput;
    JCheckBox lastInputCheckbox;
    String[] lastInputValues;
    
    public Glue () {
        this.category = "manipulation";
        this.description = "Merge inputs to the one output.";
        this.maxOutputCount = 1;
        this.outputCount = 1;
        this.maxInputCount = 5;
        this.inputCount = 1;
        this.type = "Glue";
        constructProperties();
        propertiesPanel.setName(this.type);
        
        this.glueField = new JTextField(glue);
        
        glueField.getDocument().addDocumentListener(
               new DocumentListener(){
                 public void insertUpdate(DocumentEvent e) {
                   change();
                 }
                 public void removeUpdate(DocumentEvent e) {
                    change();
                 }
                 public void changedUpdate(DocumentEvent e) {
                   change();
                 }
                 public void change() {
                    glue = glueField.getText();
                 }
       });
        
        propertiesPanel.add(createPropertiesPanelRow(new JLabel("Glue:"),glueField));
        
        this.lastInputCheckbox = new JCheckBox();
        lastInputCheckbox.setActionCommand("lastInput");
        lastInputCheckbox.addActionListener(this);
        propertiesPanel.add(createPropertiesPanelRow(new JLabel("Wait for LineEnd"),lastInputCheckbox));
    }
    
    @Override
    public void processInput() {
        String output = "";
        // Only an input exactly equal to the platform line separator counts as a line end.
        String separator = System.getProperty("line.separator");
        String[] inputs = new String[this.inputCount];
        int lineEndCount = 0;
        
        for(int i=0;i<this.inputCount;i++){
           inputs[i] = this.inputBus.readSpecific(i);
           if(inputs[i].equals(separator)) lineEndCount++;    
        }
        
        if(keepLastInput){
           if(lineEndCount > 0){
               if(lineEndCount >= this.inputCount){
                   //vsetky inputy boli lineEnd. Vycistim ostatne zbernice
                   for(int i=0; i < this.inputCount;i++){
                       this.lastInputValues[i] = ""; 
                   }
                   System.out.println("vsetky INPUTY BOLI LINEEND cistim zbernicu.");
                   return;
               }else{
                   // Example with three ports and remembered values "x", "y", "z": inputs "a",
                   // separator, "c" become "a", "y", "c", and the separator goes back to port 1
                   // through returnToSpecific.
                   for(int i=0; i < inputs.length;i++){
                        if(inputs[i].equals(separator)){
                            inputs[i] = this.lastInputValues[i];
                            this.inputBus.returnToSpecific(i, separator);
                        }
                   }
               }
           } 
        }
        
        for(int i=0;i<inputs.length;i++){
            // Glue goes before a value only once output is non-empty. With glue "-", the inputs
            // "a", "b" give "a-b", but "", "b" give "b" with no leading glue.
            if(!output.equals("")) output+=glue;
            output += inputs[i];
            // Substituted values are stored too, so a port that keeps sending line ends keeps
            // repeating its last real value.
            this.lastInputValues[i] = inputs[i];
        }
        
        System.out.println("Glue posiela na vystup: "+output);
        outputBus.writeToAll(output);
    }
    
    @Override
    public void actionPerformed(ActionEvent e){
       super.actionPerformed(e);
       if(e.getActionCommand().equals("lastInput")){
           this.keepLastInput = lastInputCheckbox.isSelected();
       }
    }

    @Override
    public void resetBlockState() {
       // Every slot starts as the empty string, so a line end that arrives before any real value
       // on that port adds an empty value.
       lastInputValues = new String[this.inputCount];
       for(int i=0;i<lastInputValues.length;i++){
           lastInputValues[i] = ""; 
       }
    }

    @Override
    public void finalizeBlockWork() {
       
    }
    
    @Override
    public Element getXML(Element e, Document doc){
       super.getXML(e, doc);
       
       Attr glue = doc.createAttribute("glue");
       glue.setValue(this.glue);
       e.setAttributeNode(glue);
       
       Attr keepLastInputA =  doc.createAttribute("keepLastInput");
       keepLastInputA.setValue(String.valueOf(keepLastInput));
       e.setAttributeNode(keepLastInputA);
       
       return e;
    }
    
    @Override
    public void loadXML(Element e){
        super.loadXML(e);
        this.glue = e.getAttribute("glue");
        
        String keepLastInputA = e.getAttribute("keepLastInput");
        // Only the exact text "true" enables the option.
        if(keepLastInputA.equals("true")) this.keepLastInput = true;
        else this.keepLastInput = false;
    }
    
    @Override
    public void setLoadedSettings(){
        super.setLoadedSettings();
        glueField.setText(glue);
        lastInputCheckbox.setSelected(keepLastInput);
    }
}
