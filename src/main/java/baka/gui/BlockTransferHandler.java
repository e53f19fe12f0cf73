package baka.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Exports a palette block's type (e.g. "source.LineReader") as text, and imports that text on the
 * canvas as a new block. GraphicCanvasDropTargetListener then moves it to the drop point.
 */
public class BlockTransferHandler extends TransferHandler {

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        return new StringSelection(((PalleteBlock) c).getType());
    }

    @Override
    public boolean canImport(TransferSupport support) {
        return support.getComponent() instanceof GraphicCanvas
                && support.isDataFlavorSupported(DataFlavor.stringFlavor);
    }

    @Override
    public boolean importData(TransferSupport support) {
        try {
            String type = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
            ((GraphicCanvas) support.getComponent()).dropNewBlock(type);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
