/*
 * Command-line entry point that loads a conversion from the file named by the first argument. With
 * one argument it only prints the conversion's interpreter information. Otherwise it reads a mode
 * flag, binds each block id to a path, then executes the conversion and prints success or the
 * exception message.
 */
package baka.main;

import baka.dataflow.Conversion;
import baka.gui.GraphicCanvas;

import java.io.File;

public class VFLinterpreter{


  public static void main (String args[]) {
	  String conversionFile;
    if (args.length == 0){
      System.out.println("WRONG USAGE of VFLinterpreter. No arguments provided.");
      return;
    }
    conversionFile = args[0];
    if (args.length == 1){
    	File f = new File(conversionFile);
        Conversion c = new Conversion(f, new GraphicCanvas(null));
        System.out.println("Conversion has " + c.getInterpreterInformations());
    } else {
    
	    // The file, the flag and the id/path pairs make an even count, e.g. "conv.xml -s -3
	    // in.txt" has four.
	    if (args.length % 2 != 0){
	      System.out.println("WRONG USAGE of VFLinterpreter. Each block id needs a path.");
	      return;
	    }
	    File f = new File(conversionFile);
	    Conversion c = new Conversion(f, new GraphicCanvas(null));
	    String type = args[1];
	    if(type.equals("-s")){
	    	c.conversionType = 0;
	    
	    } else if(type.equals("-a")){
	    	c.conversionType = 1;
	    } 
	    // remaining arguments come in pairs: -<id> <path>
	    for(int i = 2; i < args.length; i = i+2){
		    // Drops the leading dash, so "-3" gives block id 3.
		    String id = args[i].substring(1);
		    System.out.println("ID:" + id);
		    String path = args[i+1];
		    System.out.println("PATH:" + path);
		    c.setFileLocation(Integer.parseInt(id), path);
	    }
	    try {
		    c.executeConversion();
		    System.out.println("Conversion successfully executed.");
	    } catch (Exception e) {
			System.out.println("Error during execution of conversion.");  
			System.out.println(e.getMessage());
	    }
    }
  }
}
