package baka.gui;

import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

/**
 * Runs after the canvas's BlockTransferHandler has added the dropped block, and moves that block
 * to the drop point.
 */
public class GraphicCanvasDropTargetListener extends DropTargetAdapter {

    GraphicCanvas canvas;

    public GraphicCanvasDropTargetListener(GraphicCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        canvas.moveLastAddedBlock(dtde.getLocation());
    }
}
