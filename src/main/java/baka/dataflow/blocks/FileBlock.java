/*
 * Keeps the name of the file a block reads or writes, and keeps it in step with a text field in
 * the block's properties panel and with the "file" attribute of the saved XML. constructProperties
 * builds the field, and its listener copies every edit into file. loadXML fills file from the XML,
 * and setLoadedSettings then pushes it into the field. The field must therefore exist, through
 * constructProperties, before setLoadedSettings or setBlockFile runs. close lets subclasses
 * release what a run opened without an IOException leaving the method.
 */
package baka.dataflow.blocks;

import baka.dataflow.DataBlock;

import java.io.Closeable;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * Base of the source and target blocks, which read or write the file named in their "File" field.
 */
public abstract class FileBlock extends DataBlock{

    /**
     * Null until constructProperties runs; setBlockFile and setLoadedSettings both use it.
     */
    JTextField fileField;
    /**
     * The listener below copies the field text into it on every edit.
     */
    protected String file = "";

    @Override
    public void constructProperties(){
        super.constructProperties();
        propertiesPanel.setName(this.type);

        // The subclass constructors call this while file is still empty, so the field starts
        // blank.
        this.fileField = new JTextField(file);
        fileField.getDocument().addDocumentListener(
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
                 // All three document events end here, so after any insert, removal or attribute
                 // change file holds exactly the field's text.
                 public void change() {
                    file = fileField.getText();
                 }
       });

        propertiesPanel.add(createPropertiesPanelRow(new JLabel("File"),fileField));
    }

    @Override
    public void setBlockFile(String file){
        // Setting the text fires the document listener, which updates file as well; assigning file
        // alone would leave the field showing the old name.
        fileField.setText(file);
    }

    @Override
    public Element getXML(Element e, Document doc){
       super.getXML(e, doc);

       Attr fileA = doc.createAttribute("file");
       fileA.setValue(file);
       e.setAttributeNode(fileA);

       return e;
    }

    @Override
    public void loadXML(Element e){
        super.loadXML(e);
        // getAttribute gives an empty string when the attribute is absent, so file never becomes
        // null here; the field is left alone until setLoadedSettings.
        this.file = e.getAttribute("file");
    }

    @Override
    public void setLoadedSettings(){
        super.setLoadedSettings();
        // The listener fires again and copies the same text back into file, so the two stay equal.
        fileField.setText(file);
    }

    /**
     * Closes what a run opened; null when it could not be opened.
     */
    protected void close(Closeable c){
        try {
            // Logging the IOException instead of throwing it lets finalizeBlockWork finish even
            // when closing fails.
            if(c != null) c.close();
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
