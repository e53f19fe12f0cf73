package baka.gui;

import baka.dataflow.DataBlock;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A block on the canvas. It is drawn like its palette entry, with its input points along the top
 * edge and its output points along the bottom edge. It listens to no mouse events, so clicks and
 * drags over it reach the canvas's GraphicCanvasMouseAdapter.
 */
public class GraphicBlock extends PalleteBlock {

    static final int POINT_SIZE = 10;

    /** Position of this block in the canvas's blocks vector. */
    int id;
    private int width;
    private int height;
    private DataBlock dataBlock;

    /** The canvas is the one the block is placed on; the block itself needs nothing from it. */
    public GraphicBlock(int id, int width, int height, DataBlock dataBlock, GraphicCanvas canvas) {
        super(dataBlock.category + "." + dataBlock.type);
        removeMouseMotionListener(this);
        this.id = id;
        this.width = width;
        this.height = height;
        this.dataBlock = dataBlock;
        setPreferredSize(new Dimension(width, height));
    }

    public DataBlock getDataBlock() {
        return dataBlock;
    }

    public int getId() {
        return id;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.BLACK);
        for (int i = 0; i < dataBlock.getInputCount(); i++) {
            g2.fill(pointArea(i, dataBlock.getInputCount(), true));
        }
        g2.setColor(Color.DARK_GRAY);
        for (int i = 0; i < dataBlock.getOutputCount(); i++) {
            g2.fill(pointArea(i, dataBlock.getOutputCount(), false));
        }
    }

    /**
     * The index-th of count points, spread evenly along the top edge for inputs or along the
     * bottom edge for outputs.
     */
    private Rectangle pointArea(int index, int count, boolean input) {
        int x = width * (index + 1) / (count + 1) - POINT_SIZE / 2;
        int y = input ? 0 : height - POINT_SIZE;
        return new Rectangle(x, y, POINT_SIZE, POINT_SIZE);
    }

    private int hitPoint(Point p, int count, boolean input) {
        for (int i = 0; i < count; i++) {
            if (pointArea(i, count, input).contains(p)) {
                return i;
            }
        }
        return -1;
    }

    /** p is in this block's coordinates; returns the index of the input point hit, or -1. */
    public int isInputPoint(Point p) {
        return hitPoint(p, dataBlock.getInputCount(), true);
    }

    /** p is in this block's coordinates; returns the index of the output point hit, or -1. */
    public int isOutputPoint(Point p) {
        return hitPoint(p, dataBlock.getOutputCount(), false);
    }

    /**
     * Where a cable meets the point, in this block's coordinates: the top edge for an input, the
     * bottom edge for an output.
     */
    public Point getDatovodCoords(DatovodPoint d) {
        boolean input = d.getInputId() > -1;
        Rectangle r = input ? pointArea(d.getInputId(), dataBlock.getInputCount(), true)
                : pointArea(d.getOutputId(), dataBlock.getOutputCount(), false);
        return new Point(r.x + POINT_SIZE / 2, input ? 0 : height);
    }
}
