/*
 * A null-layout Swing panel that holds GraphicBlock components in blocks and the connections
 * between them in connectors, and draws each connection as a coloured cable. Connectors name
 * blocks by their index in blocks, so every block id must equal its position; dropNewBlock, load,
 * clearCanvas and the Delete key keep ids and gbCount in step with that list. Mouse input goes to
 * a GraphicCanvasMouseAdapter, which shares this panel's fields, and key input comes to the panel
 * itself. paintComponent clears the panel, shades any selected area and draws cables. Swing then
 * paints the block components over them.
 */
package baka.gui;

import baka.dataflow.DataBlock;
import baka.main.Config;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class GraphicCanvas extends JPanel implements KeyListener {

    VisualFrame parent;
    Vector<GraphicBlock> blocks;
    Vector<Datovod> connectors;
    /**
     * Holds an input end chosen by a click until an output end joins it; an empty DatovodPoint
     * means none is pending.
     */
    DatovodPoint lastClickedInput;
    /**
     * Holds an output end chosen by a click, the counterpart of lastClickedInput.
     */
    DatovodPoint lastClickedOutput;
    GraphicBlock lastInsertedBlock;
    GraphicBlock selectedBlock = null;
    /**
     * Next block id to hand out; it stays equal to blocks.size() after clearCanvas, load and a
     * delete.
     */
    static int gbCount = 0;
    /**
     * Rubber-band selection rectangle in canvas coordinates, or null when nothing is selected.
     */
    Rectangle selectedArea = null;
    /**
     * Lower bounds used by load when it sizes the panel to fit the loaded blocks.
     */
    private int minimalWidth = 400;
    private int minimalHeight = 300;

    public GraphicCanvas(VisualFrame p) {
        // A null layout means blocks appear only where setBounds or setLocation puts them.
        super(null);
        this.parent = p;
        blocks = new Vector();
        connectors = new Vector();
        lastClickedInput = new DatovodPoint();
        lastClickedOutput = new DatovodPoint();
        setBorder(BorderFactory.createLineBorder(Color.lightGray));
        GraphicCanvasMouseAdapter adapter = new GraphicCanvasMouseAdapter(this);
        this.addMouseListener(adapter);
        this.addMouseMotionListener(adapter);
        // Key events arrive only while the panel has focus; the mouse adapter requests focus on
        // each click.
        this.addKeyListener(this);
    }

    @Override
    public void paintComponent(Graphics g) {
        // Works on a copy so the colour and stroke changes don't carry over to the caller's
        // Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        //Vymazanie plochy                
        g2.setColor(Color.WHITE);
        g2.fill(new Rectangle(0, 0, this.getWidth() - 1, this.getHeight() - 1));
        if (selectedArea != null) {
            g2.setColor(Config.selectedArea);
            g2.fill(selectedArea);
            g2.setStroke(new BasicStroke(3));
            g2.setColor(Config.selectedAreaBorder);
            g2.draw(selectedArea);
        }
        // Cables are drawn after the shaded area so they stay visible on top of it.
        paintConnectors(g2);
        g2.dispose();
    }

    /**
     * s is a class name inside baka.dataflow.blocks, and that class needs a public no-argument
     * constructor.
     */
    public void dropNewBlock(String s) {
        DataBlock dataBlock = null;
        try {
            String name = "baka.dataflow.blocks." + s;
            Class cl = Class.forName(name);
            Constructor co = cl.getConstructor();

            dataBlock = (DataBlock) co.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The id comes from the static gbCount, which is shared by every canvas and reset by
        // clearCanvas, load and a delete.
        GraphicBlock gb = new GraphicBlock(gbCount, Config.BlockWidth, Config.BlockHeight, dataBlock, this);
        gbCount++;
        dataBlock.setGraphicBlok(gb);
        blocks.add(gb);
        add(gb);
        // Remembered so that moveLastAddedBlock can place the block that was just dropped.
        lastInsertedBlock = gb;
    }

    public void moveLastAddedBlock(Point p) {
        if (lastInsertedBlock != null) {
            Dimension dim = lastInsertedBlock.getPreferredSize();
            Insets insets = this.getInsets();
            // Adds the border insets so that p is taken relative to the content area inside the
            // light-grey border.
            lastInsertedBlock.setBounds(p.x + insets.left, p.y + insets.top, dim.width, dim.height);
        }
        repaint();

    }

    public void paintConnectors(Graphics2D g2) {
        for (int i = 0; i < connectors.size(); i++) {
            Datovod temp = connectors.get(i);
            paintDatovod(g2, temp.startPoint, temp.endPoint, temp.type);
        }

    }

    protected void paintDatovod(Graphics2D g2, DatovodPoint start, DatovodPoint end, int type) {
        Kabel temp = getDatovodKabel(start, end, type);
        temp.paintKabel(g2);
    }

    protected Kabel getDatovodKabel(DatovodPoint start, DatovodPoint end, int type) {
        // The blockId of each end is used directly as an index, which relies on ids matching
        // positions in blocks.
        Point x1 = blocks.get(start.blockId).getDatovodCoords(start);
        Point x2 = blocks.get(end.blockId).getDatovodCoords(end);

        Point p1 = blocks.get(start.blockId).getLocation();
        Point p2 = blocks.get(end.blockId).getLocation();

        // Turns block-relative end coordinates into canvas coordinates, e.g. a block at (100,50)
        // with an end at (0,20) gives (100,70); Component.getLocation returns a new Point, so the
        // block is not moved.
        p1.x += x1.x;
        p1.y += x1.y;

        p2.x += x2.x;
        p2.y += x2.y;

        return new Kabel(p1, p2, type);
    }

    public void addBlock(GraphicBlock b) {
        blocks.add(b);
    }

    /**
     * Returns the index of the first block whose bounds contain p, which is also its id, or -1 on
     * empty space.
     */
    public int getClickedBlock(Point p) {
        for (int i = 0; i < blocks.size(); i++) {
            GraphicBlock gb = blocks.get(i);
            Rectangle rect = gb.getBounds();
            if (rect.contains(p)) {
                return i;
            }
        }
        return -1;
    }

    public void clearCanvas() {
        this.removeAll();
        blocks = new Vector();
        connectors = new Vector();
        selectedBlock = null;
        // Restarting at 0 keeps the next dropped block's id equal to its index in the new empty
        // list.
        gbCount = 0;
        repaint();
    }

    public void load(Vector<GraphicBlock> gblocks, Vector<Datovod> datovods) {
        // New blocks then get ids after the loaded ones, which assumes each loaded block's id
        // already equals its index.
        gbCount = gblocks.size();
        blocks = gblocks;
        connectors = datovods;
        int maxX = 0;
        int maxY = 0;
        for (int i = 0; i < blocks.size(); i++) {
            GraphicBlock temp = blocks.elementAt(i);
            if (temp.getX() > maxX) {
                maxX = temp.getX();
            }
            if (temp.getY() > maxY) {
                maxY = temp.getY();
            }
            this.add(temp);

        }
        // The preferred size leaves 150 px beyond the farthest block origin and is at least
        // 400x300; blocks at x=500 and y=100 give 650x300.
        maxX += 150;
        maxY += 150;
        if (maxX < minimalWidth) {
            maxX = minimalWidth;
        }
        if (maxY < minimalHeight) {
            maxY = minimalHeight;
        }
        setPreferredSize(new Dimension(maxX, maxY));
        // Revalidate so an enclosing scroll pane sees the new preferred size.
        this.revalidate();
        repaint();
    }

    public boolean hasConnector(Datovod d) {
        for (int i = 0; i < connectors.size(); i++) {
            Datovod temp = connectors.get(i);
            if (temp.equals(d)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refuses d if any existing connector has an equal start point or an equal end point, so a
     * point carries at most one connector.
     */
    public boolean availableConnector(Datovod d) {
        for (int i = 0; i < connectors.size(); i++) {
            Datovod temp = connectors.get(i);
            if (temp.getStartPoint().equals(d.getStartPoint())) {
                return false;
            }
            if (temp.getEndPoint().equals(d.getEndPoint())) {
                return false;
            }
        }
        return true;

    }

    public void removeBlockConnectors(int blockId) {
        // Matches are gathered first and removed afterwards, so the loop's indexes don't shift
        // under it.
        Vector<Datovod> toDelete = new Vector<Datovod>();
        for (int i = 0; i < connectors.size(); i++) {
            Datovod temp = connectors.get(i);
            System.out.println("overujem datovod:" + temp);
            if (temp.getStartPoint().getBlockId() == blockId) {
                System.out.println("start je zly,mazem");
                toDelete.add(temp);
                continue;
            }
            if (temp.getEndPoint().getBlockId() == blockId) {
                toDelete.add(temp);
                System.out.println("koniec je zly,mazem");
                continue;
            }
        }

        for (int i = 0; i < toDelete.size(); i++) {
            connectors.remove(toDelete.get(i));
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE && selectedBlock != null) {
            int id = selectedBlock.getId();
            // Runs before renumbering, while connectors still hold the deleted block's old id.
            removeBlockConnectors(id);
            this.remove(selectedBlock);
            blocks.remove(selectedBlock);
            // The blocks after the deleted one move down a position, so their ids and the block
            // ids of their cables move with them.
            for (int i = id; i < blocks.size(); i++) {
                blocks.get(i).id = i;
            }
            // Deleting block 1 from blocks 0 to 3 turns a cable from 3 to 0 into a cable from 2 to
            // 0.
            for (int i = 0; i < connectors.size(); i++) {
                Datovod d = connectors.get(i);
                if (d.startPoint.blockId > id) d.startPoint.blockId--;
                if (d.endPoint.blockId > id) d.endPoint.blockId--;
            }
            gbCount = blocks.size();
            selectedBlock = null;
            System.out.println("Zmazal som block:" + id);
            repaint();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    /**
     * Builds the polyline for one cable between two canvas points and paints it in the colour for
     * its type.
     */
    public class Kabel {

        private Point start;
        private Point end;
        private int type;
        Vector<Linka> lines;

        public Kabel(Point start, Point end, int type) {
            this.start = start;
            this.end = end;
            this.type = type;
            lines = new Vector();
            // For ends more than 5 px apart horizontally, the ends are swapped so start is the
            // upper one. The cable then runs three segments: vertical to the middle height,
            // horizontal, and vertical to end. (10,100) and (60,20) give corners (60,60) and
            // (10,60). Nearer ends get one straight line.
            if (Math.abs(start.x - end.x) > 5) {
                if (start.y > end.y) {
                    Point x1 = start;
                    start = end;
                    end = x1;

                }
                int stredY = Math.abs(start.y - end.y) / 2;
                Point temp = new Point();
                temp.x = start.x;
                temp.y = start.y + stredY;
                lines.add(new Linka(start, temp));
                Point temp2 = new Point(end.x, start.y + stredY);
                lines.add(new Linka(temp, temp2));
                lines.add(new Linka(temp2, end));
            } else {
                lines.add(new Linka(start, end));
            }
        }

        public void paintKabel(Graphics2D g2) {
            // Type 1 is red, type 2 is yellow, and any other type is green.
            if (type == 1) {
                g2.setColor(new Color(230, 50, 50));
            } else if (type == 2) {
                g2.setColor(new Color(230, 230, 50));
            } else {
                g2.setColor(new Color(50, 230, 50));
            }
            g2.setStroke(new BasicStroke(6));
            for (int i = 0; i < lines.size(); i++) {
                lines.get(i).paintLine(g2);
            }
        }

        /**
         * One straight segment of a cable.
         */
        public class Linka {

            private Point start;
            private Point end;

            public Linka(Point start, Point end) {
                this.start = start;
                this.end = end;
            }

            public void paintLine(Graphics2D g2) {
                g2.drawLine(start.x, start.y, end.x, end.y);
            }
        }
    }
}
