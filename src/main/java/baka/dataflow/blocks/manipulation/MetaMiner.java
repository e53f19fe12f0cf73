/*
 * Treats each input line as a file path and writes facts about that file to four output ports. The
 * file name goes to port 0 and its last-modified time, as Date.toString, goes to port 1. When JPEG
 * metadata is present, width and height descriptions go to ports 2 and 3. Metadata comes from the
 * metadata-extractor library; a read failure is logged, and the name and time are still written.
 */
package baka.dataflow.blocks.manipulation;

import baka.dataflow.DataBlock;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.jpeg.JpegDescriptor;
import com.drew.metadata.jpeg.JpegDirectory;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MetaMiner extends DataBlock{
    
    public MetaMiner() {
        this.description = "Filters input against filter.";
        this.category = "manipulation";
        
        // Minimum and maximum output counts are both 4, fixing the port layout.
        this.maxOutputCount = 4;
        this.outputCount = 4;
        this.minOutputCount = 4;
        this.maxInputCount = 1;
        this.inputCount = 1;
        this.type = "MetaMiner";
        constructProperties();
        propertiesPanel.setName(this.type);
        
    }
    
    @Override
    public void processInput() {
        String line = "";
        if((line = inputBus.readSpecific(0)) != null){
          Metadata metadata = null;
          File jpegFile = null;
          try {
              
                jpegFile = new File(line);
                metadata = ImageMetadataReader.readMetadata(jpegFile);
                
          } catch (ImageProcessingException ex) {
                // After a logged failure metadata stays null, and only ports 0 and 1 receive
                // values.
                Logger.getLogger(MetaMiner.class.getName()).log(Level.SEVERE, null, ex);
          } catch (IOException ex) {
                Logger.getLogger(MetaMiner.class.getName()).log(Level.SEVERE, null, ex);
          }
          
          /*
           * Easy info that everyone could get.
           * 1. Name of file.
           * 2. LastMod date.
           */
          
          //1. Name od file
          outputBus.writeSpecific(0, jpegFile.getName());
          
          //2.LAST MOD
          Date date = new Date(jpegFile.lastModified());
          // File.lastModified returns 0 for a missing file, which gives the epoch start in the
          // local time zone.
          outputBus.writeSpecific(1, date.toString());
          
          // Width and height are written only when the metadata was read and holds a JPEG
          // directory, which an image of another type such as TIFF lacks.
          if(metadata != null && metadata.containsDirectory(JpegDirectory.class)){
            JpegDirectory directory =  metadata.getDirectory(JpegDirectory.class);
            // The descriptor renders the directory's values as text strings rather than raw
            // numbers.
            JpegDescriptor descriptor = new JpegDescriptor(directory);
            String width = descriptor.getImageWidthDescription();
            String height = descriptor.getImageHeightDescription(); 
            
            outputBus.writeSpecific(2, width);
            outputBus.writeSpecific(3, height);
          }
        }
    }

    @Override
    public void resetBlockState() {
        
    }

    @Override
    public void finalizeBlockWork() {
        
    }
    
}
