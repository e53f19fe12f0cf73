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
 * Block takes substring between two strings. (eg. <title> my title </title>)
 * If the block parameter keepSequences is set, the output will keep start-end sequences 
 * <title> my title </title> --> <title> my title </title>
 * in default only " my title "
 */
public class Cutter extends DataBlock{

    /**
     * Empty until typed into the fields or read by loadXML; the document listeners below keep it
     * equal to the field text on every edit.
     */
    String startSequence = "";
    String endSequence = "";
    
    JTextField startField;
    JTextField endField;
    boolean keepSequences = false;
    JCheckBox keepSequencesCheckbox;
    
    public Cutter() {
        this.type = "Cutter";
        this.category = "manipulation";
        this.description = "Cuts substring from input defined by start and end sequence.";
        constructProperties();
        propertiesPanel.setName(this.type);
        this.startField = new JTextField(startSequence);
        
        // Each insert, remove or attribute change copies the whole field text, so processInput
        // always sees the latest start sequence.
        startField.getDocument().addDocumentListener(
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
                    startSequence = startField.getText();
                 }
               });
        
        propertiesPanel.add(createPropertiesPanelRow(new JLabel("Start Sequence"),startField));
        
        this.endField = new JTextField(endSequence);
        
        endField.getDocument().addDocumentListener(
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
                    endSequence = endField.getText();
                 }
               });
        
        propertiesPanel.add(createPropertiesPanelRow(new JLabel("End Sequence"),endField));
        
        keepSequencesCheckbox = new JCheckBox();
        keepSequencesCheckbox.setActionCommand("keepSequences");
        keepSequencesCheckbox.addActionListener(this);
        
        propertiesPanel.add(createPropertiesPanelRow(new JLabel("keep Sequences"),keepSequencesCheckbox));   
    }

    @Override
    public void processInput() {
        
        String line = "";
        if((line = inputBus.readSpecific(0)) != null){
            
            if(line.contains(startSequence) && line.contains(endSequence)){
                // Each pass emits one cut piece and then drops everything up to its end, so the
                // next pass searches only the rest of the line.
                while(line.contains(startSequence) && line.contains(endSequence)){
                    int subStart = line.indexOf(startSequence);
                    int subEnd = line.indexOf(endSequence);
                    
                    // The end sequence must begin at least one character past the whole start
                    // sequence. An end sequence that comes earlier or directly adjoins it is
                    // skipped by searching on from the next index. If no later one exists, the
                    // method returns and emits nothing more for this line. An empty end sequence
                    // is found at every index, so the search also stops at the end of the line.
                    while(subEnd <= subStart+startSequence.length()){
                        if(subEnd == line.length()) return;
                        subEnd = line.indexOf(endSequence, subEnd+1);
                        //no end sequence after the start sequence
                        if(subEnd == -1) return;
                    }
                    
                    // subEnd now points just past the end sequence, so the cut includes both
                    // sequences. Example: "<a>x</a>" with start "<a>" and end "</a>" gives
                    // subStart 0, subEnd 4+4 = 8, output "<a>x</a>".
                    subEnd +=endSequence.length();
                    String output = line.substring(subStart, subEnd);
                    String result = "";
                    
                    if(!keepSequences){
                        // Trims both sequences off, turning "<a>x</a>" into "x".
                        result = output.substring(startSequence.length(), output.length()-endSequence.length());
                    }else{
                        result = output;
                    }
                    
                    // Every cut piece is written to all outputs as a separate value.
                    outputBus.writeToAll(result);
                    //skip parsed part of the string
                    line = line.substring(subEnd);
                }
            }
        }
    }

    @Override
    public void resetBlockState() {
        
    }

    @Override
    public void finalizeBlockWork() {
        
    }
    
    @Override
    public void actionPerformed(ActionEvent e){
       super.actionPerformed(e);
       // This must match the action command set on the checkbox in the constructor.
       if(e.getActionCommand().equals("keepSequences")){
           this.keepSequences  = keepSequencesCheckbox.isSelected();
       }
    }
    
    @Override
    public Element getXML(Element e, Document doc){
       super.getXML(e, doc);
       
       // These attribute names must stay the same as the ones read in loadXML.
       Attr startSq = doc.createAttribute("startSq");
       startSq.setValue(startSequence);
       e.setAttributeNode(startSq);
       
       Attr endSq = doc.createAttribute("endSq");
       endSq.setValue(endSequence);
       e.setAttributeNode(endSq);
       
       Attr keepSequencesA =  doc.createAttribute("keepSequences");
       keepSequencesA.setValue(String.valueOf(keepSequences));
       e.setAttributeNode(keepSequencesA);
      
       return e;
    }
    
    @Override
    public void loadXML(Element e){
        super.loadXML(e);
        this.startSequence = e.getAttribute("startSq");
        this.endSequence = e.getAttribute("endSq");
        
        String keepSequencesA = e.getAttribute("keepSequences");
        
        // Only the exact text "true" turns the option on; any other value leaves it off.
        if(keepSequencesA.equals("true")){
            this.keepSequences = true;
        }else{
            this.keepSequences = false;
        }
    }
    
    @Override
    public void setLoadedSettings(){
        super.setLoadedSettings();

        // setText fires the document listeners, which write the same text back into the fields.
        this.startField.setText(startSequence);
        this.endField.setText(endSequence);
        this.keepSequencesCheckbox.setSelected(keepSequences);
    }
    
}
