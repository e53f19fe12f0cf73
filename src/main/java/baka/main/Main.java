/*
 * Starts the program by building the editor window; args are ignored.
 */
package baka.main;

import baka.gui.VisualFrame;

import java.util.TooManyListenersException;

/** Starts the editor window. */
public class Main {

    public static void main(String[] args) throws TooManyListenersException {
        new VisualFrame();
    }
}
