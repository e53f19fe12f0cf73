package baka.gui;

/**
 * One end of a connector: a block and one of its inputs or outputs, -1 for the side not used.
 * The empty point has all three values -1.
 */
public class DatovodPoint {

    int blockId;
    int inputId;
    int outputId;

    public DatovodPoint() {
        this(-1, -1, -1);
    }

    public DatovodPoint(int blockId, int inputId, int outputId) {
        this.blockId = blockId;
        this.inputId = inputId;
        this.outputId = outputId;
    }

    public int getBlockId() {
        return blockId;
    }

    public int getInputId() {
        return inputId;
    }

    public int getOutputId() {
        return outputId;
    }

    public boolean isEmpty() {
        return blockId == -1;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DatovodPoint)) {
            return false;
        }
        DatovodPoint p = (DatovodPoint) o;
        return blockId == p.blockId && inputId == p.inputId && outputId == p.outputId;
    }

    @Override
    public int hashCode() {
        return (blockId * 31 + inputId) * 31 + outputId;
    }
}
