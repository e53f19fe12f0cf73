/*
 * Shared constants: block dimensions, selection highlight colors, and block names grouped so that
 * row i of blocks lists the blocks of category i in blockTypes.
 */
package baka.main;

import java.awt.Color;

/** Global static constants.*/
public class Config {

   public static final int BlockWidth  = 100;
   public static final int BlockHeight = 60;

   public static final Color selectedArea       = new Color(255,249,212);
   public static final Color selectedAreaBorder = new Color(255,234,129);

   public static final String[] blockTypes = {"Source","Manipulation","Target"};

   public static final String[][] blocks = {{"LineReader","DirectoryReader"},{"Filter","Cutter","Glue","Splitter","MetaMiner","LineNumber"},{"LineWriter"}};
}
