package baka.dataflow.blocks.source;

import baka.dataflow.blocks.FileBlock;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Source block that sends the full path of each file of its directory, in name order, one per
 * step, to all outputs.
 */
public class DirectoryReader extends FileBlock{

    Vector<File> files = new Vector<File>();

    public DirectoryReader() {
        this.type = "DirectoryReader";
        this.category = "source";
        this.description = "Reads the paths of the files in the directory.";
        this.maxInputCount = 0;
        this.inputCount = 0;
        constructProperties();
    }

    @Override
    public void processInput() {
        outputBus.writeToAll(files.remove(0).getAbsolutePath());
    }

    /**
     * A source has no input channels, so it has inputs while files are left.
     */
    @Override
    public boolean hasInputs(){
        return !files.isEmpty();
    }

    @Override
    public void resetBlockState() {
        files.clear();
        File[] list = new File(file).listFiles();
        if(list == null){
            Logger.getLogger(DirectoryReader.class.getName()).log(Level.SEVERE, "Cannot read directory: " + file);
            return;
        }
        Arrays.sort(list);
        for(File f : list){
            if(f.isFile()) files.add(f);
        }
    }

    @Override
    public void finalizeBlockWork() {

    }
}
