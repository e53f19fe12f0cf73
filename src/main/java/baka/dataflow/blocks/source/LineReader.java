package baka.dataflow.blocks.source;

import baka.dataflow.blocks.FileBlock;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Source block that sends each line of its file, one line per step, to all outputs.
 */
public class LineReader extends FileBlock{

    BufferedReader reader;
    /**
     * The line the next step sends; null once the file is read or could not be opened.
     */
    String nextLine;

    public LineReader() {
        this.type = "LineReader";
        this.category = "source";
        this.description = "Reads the file line by line.";
        this.maxInputCount = 0;
        this.inputCount = 0;
        constructProperties();
    }

    @Override
    public void processInput() {
        outputBus.writeToAll(nextLine);
        nextLine = readLine();
    }

    private String readLine() {
        try {
            return reader.readLine();
        } catch (IOException ex) {
            Logger.getLogger(LineReader.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * A source has no input channels, so it has inputs while lines are left.
     */
    @Override
    public boolean hasInputs(){
        return nextLine != null;
    }

    @Override
    public void resetBlockState() {
        nextLine = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            nextLine = readLine();
        } catch (IOException ex) {
            Logger.getLogger(LineReader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void finalizeBlockWork() {
        close(reader);
    }
}
