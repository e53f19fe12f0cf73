/*
 * Splits each input line into pieces and hands consecutive runs of pieces to output ports, with
 * the run lengths taken from a semicolon-separated list of counts. Pieces left after the listed
 * ports go to the next port, if one exists. The delimiter is a regular expression for
 * String.split, and a blank delimiter means a single space. With the line-end option on, the
 * platform line separator is written after each port's run. The three settings live in fields that
 * listeners and action events keep equal to the widgets; getXML saves them and loadXML reads them
 * back.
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

public class Splitter extends DataBlock{

    String delimiter = "";
    JTextField delimiterField; 
    
    JTextField outputCountField; 
    /**
     * A count list such as "1;3", split and parsed anew for each line.
     */
    String outputCounts = "";
    
    boolean sendLineEnds = false;
    JCheckBox sendEndsCheckbox;
    
    public Splitter() {
        this.category = "manipulation";
        this.type = "Splitter";
        this.description = "Splits input by delmiter parameter, and send specified number of subpieces into each output.";
        this.maxInputCount = 1;
        constructProperties();
        propertiesPanel.setName(this.type);
    }
    
    @Override
    public void constructProperties(){
        // The inherited properties are set up first, and the three rows follow in order.
        super.constructProperties();
        
        this.delimiterField = new JTextField(delimiter);
        delimiterField.getDocument().addDocumentListener(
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
                    delimiter = delimiterField.getText();
                 }
       });
        
        propertiesPanel.add(createPropertiesPanelRow(new JLabel("Delimiter"),delimiterField));
        
        
        this.outputCountField = new JTextField(outputCounts);
        outputCountField.getDocument().addDocumentListener(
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
                    outputCounts = outputCountField.getText();
                 }
       });
        
        propertiesPanel.add(createPropertiesPanelRow(new JLabel("OutputCounts (1;3;...)"),outputCountField));
        
        this.sendEndsCheckbox = new JCheckBox();
        sendEndsCheckbox.setActionCommand("lineEnds");
        sendEndsCheckbox.addActionListener(this);
        propertiesPanel.add(createPropertiesPanelRow(new JLabel("Send line ends"),sendEndsCheckbox));
    }
    
    @Override
    public void processInput() {
        
        String line = "";
        if((line = inputBus.readSpecific(0)) != null){
            String[] pieces = null;
            
            // A blank or whitespace-only delimiter splits on a single space, so "a  b" gives "a",
            // "", "b". Otherwise the delimiter is a regular expression, so characters such as "."
            // or "|" take their pattern meaning. String.split also drops trailing empty pieces.
            if(delimiter.trim().equals("")){
                pieces = line.split(" ");
            }else{
               pieces = line.split(delimiter);
            }
            
            System.out.println("Pieces:");
            for(String word : pieces){
               System.out.println(word);
            }
            
            // Example: counts "1;3" with pieces a b c d e f. Output 0 gets a, output 1 gets b c d,
            // and the leftover e f go to output 2 if it exists. Blank counts send every piece to
            // output 0 as leftovers.
            String[] counts = outputCounts.trim().equals("") ? new String[0] : outputCounts.split(";");
            
            System.out.println("Counts:");
            for(String word: counts){
                System.out.println(word);
            }
            
            String separator = System.getProperty("line.separator");
            int sent=0;
            int sentBlocks = 0;
            
            for(int i=0;i<counts.length;i++){
                
                // Each count must be a plain integer. "1; 3" fails because " 3" makes parseInt
                // throw NumberFormatException.
                int sendToOutput = Integer.parseInt(counts[i]);
                
                // A count larger than the pieces left sends only what remains, while sent still
                // advances by the full count.
                for(int j=sent;j<sent+sendToOutput && j<pieces.length;j++){
                    System.out.println("posielam do id:"+i + " kusok:"+pieces[j]);
                    outputBus.writeSpecific(i,pieces[j]);
                }
                
                // The separator is written even when no piece went to this port.
                if(sendLineEnds) outputBus.writeSpecific(i, separator);
                
                sent+=sendToOutput;
                sentBlocks++;
            }
            
            // Leftovers need both a free port and unsent pieces. With counts "2", pieces a b c and
            // two outputs, port 0 gets a b and port 1 gets c; with only one output, c is not sent.
            if(sentBlocks < this.outputCount && sent < pieces.length){
                for(int i=sent;i<pieces.length;i++){
                    System.out.println("posielam do id:"+sentBlocks + " kusok:"+pieces[i]);
                    outputBus.writeSpecific(sentBlocks,pieces[i]);
                }
                if(sendLineEnds) outputBus.writeSpecific(sentBlocks, separator);
            }         
            
        }
    }
    
    @Override
    public Element getXML(Element e, Document doc){
       super.getXML(e, doc);
       
       Attr delimiterA = doc.createAttribute("delimiter");
       delimiterA.setValue(delimiter);
       e.setAttributeNode(delimiterA);
       
       Attr outputCountsA =  doc.createAttribute("outputCounts");
       outputCountsA.setValue(outputCounts);
       e.setAttributeNode(outputCountsA);
       
       Attr sendLineEndsA =  doc.createAttribute("sendLineEnds");
       sendLineEndsA.setValue(String.valueOf(sendLineEnds));
       e.setAttributeNode(sendLineEndsA);
       
       return e;
    }
    
    @Override
    public void loadXML(Element e){
        super.loadXML(e);
        this.delimiter = e.getAttribute("delimiter");
        this.outputCounts = e.getAttribute("outputCounts");
        
        String sendLineEndsA = e.getAttribute("sendLineEnds");
        // Only "true" turns line ends on.
        if(sendLineEndsA.equals("true")) this.sendLineEnds = true;
        else this.sendLineEnds = false;
    }
    
    @Override
    public void setLoadedSettings(){
        super.setLoadedSettings();
        
        // Each setText fires its document listener, which copies the same text back into the
        // field.
        outputCountField.setText(outputCounts);
        delimiterField.setText(delimiter);
        sendEndsCheckbox.setSelected(sendLineEnds);
    }

    @Override
    public void resetBlockState() {
       
    }
    
    @Override
    public void actionPerformed(ActionEvent e){
       super.actionPerformed(e);
       if(e.getActionCommand().equals("lineEnds")){
           this.sendLineEnds  = sendEndsCheckbox.isSelected();
       }
    }
    
    @Override
    public void finalizeBlockWork() {
       
    }
    
}
