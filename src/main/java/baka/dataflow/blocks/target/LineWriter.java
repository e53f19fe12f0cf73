package baka.dataflow.blocks.target;

import baka.dataflow.blocks.FileBlock;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Target block that writes each packet of its input as one line of its file.
 */
public class LineWriter extends FileBlock{

    /**
     * Null when the file could not be opened; the packets are then read and dropped.
     */
    BufferedWriter writer;

    public LineWriter() {
        this.type = "LineWriter";
        this.category = "target";
        this.description = "Writes each input as one line of the file.";
        this.maxInputCount = 1;
        this.inputCount = 1;
        this.maxOutputCount = 0;
        this.outputCount = 0;
        constructProperties();
    }

    @Override
    public void processInput() {
        String line = inputBus.readSpecific(0);
        try {
            if(writer != null){
                writer.write(line);
                writer.newLine();
            }
        } catch (IOException ex) {
            Logger.getLogger(LineWriter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void resetBlockState() {
        try {
            writer = new BufferedWriter(new FileWriter(file));
        } catch (IOException ex) {
            writer = null;
            Logger.getLogger(LineWriter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void finalizeBlockWork() {
        close(writer);
    }
}
