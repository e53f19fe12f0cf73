/*
 * Passes each input line unchanged to every output when it holds the filter text, or, with the
 * regular-expression option on, when the filter used as a pattern finds a match anywhere in it;
 * other lines are dropped. The filter text and the option live in two fields that the properties
 * panel widgets update. getXML writes them as attributes, loadXML reads them back, and
 * setLoadedSettings then copies them into the widgets. The block has exactly one input port and
 * one output port.
 */
package baka.dataflow.blocks.manipulation;

import baka.dataflow.DataBlock;

import java.awt.event.ActionEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * Block that filter input and sends outputs only 
 * if filter parameter is equal to it or is part of input.
 * If block parameter regExp is enabled, it is used as regular expression.
 */
public class Filter extends DataBlock{

    JTextField filterField;
    /**
     * Empty until typed or loaded; the listener below copies the field text into it on every edit.
     */
    String filter = "";
    boolean isRegexp = false;
    JCheckBox regexpCheckbox;
    
    public Filter () {
        this.description = "Filters input against filter.";
        this.category = "manipulation";
        
        // Both sides are limited to one port, and processInput reads only port 0.
        this.maxOutputCount = 1;
        this.outputCount = 1;
        this.maxInputCount = 1;
        this.inputCount = 1;
        this.type = "Filter";
        constructProperties();
        propertiesPanel.setName(this.type);
        
        this.filterField = new JTextField(filter);
        
         filterField.getDocument().addDocumentListener(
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
                    filter = filterField.getText();
                 }
         });
        
        propertiesPanel.add(createPropertiesPanelRow(new JLabel("Filter against:"),filterField));
        
        regexpCheckbox = new JCheckBox();
        regexpCheckbox.setActionCommand("regexp");
        regexpCheckbox.addActionListener(this);
        propertiesPanel.add(createPropertiesPanelRow(new JLabel("Is RegExp"),regexpCheckbox));
        
    }
    
    @Override
    public void processInput() {
        String line = "";
        // When port 0 yields null the call writes nothing.
        if((line = inputBus.readSpecific(0)) != null){
          boolean found = false;
          if(isRegexp){
              System.out.println("filtrujem podla regularneho vyrazu");
              // The pattern is compiled again for every line, so an edit to the filter applies to
              // the very next line. find() looks for a match anywhere, so the pattern "b.d" passes
              // "abcde"; anchors such as ^ and $ are needed to require a whole-line match.
              Pattern pat = Pattern.compile(filter);
              Matcher matcher=pat.matcher(line);
              if(matcher.find()) found=true;
          }else{
              System.out.println("filtrujem podla textu, hladam:" + filter+" v texte:"+line);
              // A literal, case-sensitive substring test. An empty filter is contained in every
              // string, so every line passes.
              if(line.contains(filter)){ found = true; }
          }
          
          if(found){
              System.out.println("nasiel som posielam vystupy");
              outputBus.writeToAll(line);
          }
        }
    }
    
    @Override 
    public void actionPerformed(ActionEvent e){
       super.actionPerformed(e);
       if(e.getActionCommand().equals("regexp")){
           this.isRegexp = regexpCheckbox.isSelected();
       }
    }

    @Override
    public void resetBlockState() {
       
    }

    @Override
    public void finalizeBlockWork() {
       
    }
    
    @Override
    public Element getXML(Element e, Document doc){
       super.getXML(e, doc);
       
       Attr filter = doc.createAttribute("filter");
       filter.setValue(this.filter);
       e.setAttributeNode(filter);
       
       Attr isReg =  doc.createAttribute("isRegexp");
       isReg.setValue(String.valueOf(isRegexp));
       e.setAttributeNode(isReg);
       
       return e;
    }
    
    @Override
    public void loadXML(Element e){
        super.loadXML(e);
        this.filter = e.getAttribute("filter");
        String isReg = e.getAttribute("isRegexp");
        // Only the exact text "true" turns the option on; a missing attribute reads as the empty
        // string and leaves it off.
        if(isReg.equals("true")) this.isRegexp = true;
        else this.isRegexp = false;
    }
    
    @Override
    public void setLoadedSettings(){
        super.setLoadedSettings();
        
        // setText fires the document listener, which copies the same text back into filter.
        filterField.setText(filter);
        regexpCheckbox.setSelected(isRegexp);
    }
}
