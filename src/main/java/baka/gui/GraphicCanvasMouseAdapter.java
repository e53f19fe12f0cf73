/*
 * Turns mouse input on a GraphicCanvas into block moves, area selection, area moves, block
 * selection and cable creation. mousePressed picks the mode: a block under the pointer is dragged;
 * a press inside the selected area drags the area and the blocks wholly inside it; any other press
 * clears the selection. mouseDragged carries out that mode, or records rubber-band corners when no
 * mode is set. mouseReleased ends the mode and turns recorded corners into the owner's
 * selectedArea. mouseClicked selects a block, shows its properties panel and pairs clicked output
 * and input points into connectors.
 */
package baka.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class GraphicCanvasMouseAdapter extends MouseAdapter {

    GraphicCanvas owner;
    /**
     * Block being dragged, set by mousePressed and cleared by mouseReleased.
     */
    GraphicBlock dragedBlok = null;
    Rectangle dragedArea = null;
    /**
     * Rubber-band corners; both stay null unless a drag starts with no block or area under it.
     */
    Point dragStart;
    Point dragEnd;
    /**
     * Pointer position of the previous event; each drag moves things by the change since then, not
     * since the press.
     */
    Point lastPosition = null;
    /**
     * Blocks captured when an area drag begins; they move with the area.
     */
    Vector<GraphicBlock> selectedBlocks;

    public GraphicCanvasMouseAdapter(GraphicCanvas parent) {
        this.owner = parent;
        selectedBlocks = new Vector();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Point clickedPoint = e.getPoint();
        int id = owner.getClickedBlock(clickedPoint);
        // A block under the pointer takes priority over the selected area.
        if (id != -1) {
            dragedBlok = owner.blocks.get(id);
            lastPosition = e.getPoint();
            return;
        }

        if (owner.selectedArea != null) {
            if (owner.selectedArea.contains(clickedPoint)) {
                System.out.println("klik do plochy" + e.getPoint());
                lastPosition = e.getPoint();
                dragedArea = owner.selectedArea;
                selectedBlocks.clear();
                for (int i = 0; i < owner.blocks.size(); i++) {
                    GraphicBlock gb = owner.blocks.get(i);
                    Rectangle rect = gb.getBounds();
                    // Only blocks lying wholly inside the area are captured.
                    if (dragedArea.contains(rect)) {
                        selectedBlocks.add(gb);
                    }
                }
                return;
            } else {
                System.out.println("klik mimo plochy");
                // Clearing the area and mode lets the following drag start a new rubber band.
                owner.selectedArea = null;
                dragedArea = null;
                selectedBlocks.clear();
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (dragedBlok == null) {
            // Rectangle(Point) has zero size and add stretches it to cover dragEnd, so start
            // (50,80) and end (20,200) give x=20, y=80, w=30, h=120 whichever way the drag went.
            if (!(dragStart == null || dragEnd == null)) {
                Rectangle place = new Rectangle(dragStart);
                place.add(dragEnd);
                System.out.println("Place:" + place);
                owner.selectedArea = place;
            }
            dragStart = null;
            dragEnd = null;
            dragedArea = null;
        } else {
            dragedBlok = null;
        }
        owner.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (dragedBlok != null) {
            Rectangle rect = dragedBlok.getBounds();
            int deltaX = e.getPoint().x - lastPosition.x;
            int deltaY = e.getPoint().y - lastPosition.y;
            int x = rect.x + deltaX;
            int y = rect.y + deltaY;
            // The block can't be dragged past the top or left edge.
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            boolean changed = false;
            Dimension area = owner.getSize();
            // The panel grows to keep at least 100 px right of and below the block's origin. On
            // each drag event with the block within 5 px of the left or top edge, the panel widens
            // or heightens by 50.
            int this_width = x + 100; //100 px toleranti
            if (this_width > area.width) {
                area.width = this_width;
                changed = true;
            }
            int leftMargin = x - 5;
            if (leftMargin < 0) {
                area.width += 50;
                changed = true;
            }
            int topMargin = y - 5;
            if (topMargin < 0) {
                area.height += 50;
                changed = true;
            }
            int this_height = y + 100;
            if (this_height > area.height) {
                area.height = this_height;
                changed = true;
            }
            if (changed) {
                owner.setPreferredSize(area);
                owner.revalidate();
            }
            // Scrolls an enclosing viewport so a 50x50 square at the block's new spot stays
            // visible.
            Rectangle rectangle = new Rectangle(x, y, 50, 50);
            owner.scrollRectToVisible(rectangle);
            lastPosition = e.getPoint();
            dragedBlok.setLocation(x, y);
            owner.repaint();

        } else if (dragedArea != null) {
            // Re-reads the owner's rectangle, the same object that is moved below.
            dragedArea = owner.selectedArea;
            int deltaX = e.getPoint().x - lastPosition.x;
            int deltaY = e.getPoint().y - lastPosition.y;
            int x = dragedArea.x + deltaX;
            int y = dragedArea.y + deltaY;
            boolean changed = false;
            Dimension area = owner.getSize();            
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }              
            int this_width = x + dragedArea.width;
            if (this_width > area.width) {
                area.width = this_width;
                changed = true;
            }
            int leftMargin = x - 5;
            if (leftMargin < 0) {
                area.width += 100;
                changed = true;
            }
            int topMargin = y - 5;
            if (topMargin < 0) {
                area.height += 100;
                changed = true;
            }
            // Unlike the single-block case, growth here is based on the whole area's size, plus 50
            // px below it.
            int this_height = y +dragedArea.height+50;
            if (this_height > area.height) {
                area.height = this_height;
                changed = true;
            }
            if (changed) {
                owner.setPreferredSize(area);
                owner.revalidate();
            }
            // A copy of the old position is taken because setLocation mutates the shared
            // rectangle, and the block offsets are measured from the old corner.
            Rectangle oldAreaPosition = dragedArea.getBounds();
            owner.selectedArea.setLocation(x, y);
            owner.scrollRectToVisible(owner.selectedArea);
            for (int i = 0; i < selectedBlocks.size(); i++) {
                GraphicBlock gb = selectedBlocks.get(i);
                Rectangle rect = gb.getBounds();
                // Each block keeps its offset from the area's corner; with the area moving from
                // (100,100) to (130,90), a block at (120,140) goes to (150,130).
                int XinArea = rect.x - oldAreaPosition.x;
                int YinArea = rect.y - oldAreaPosition.y;
                gb.setLocation(x + XinArea, y + YinArea);
            }
            lastPosition = e.getPoint();
            owner.repaint();
        } else {
            // The first drag event fixes one corner and later events move the other.
            if (dragStart == null) {
                dragStart = e.getPoint();
            } else {
                dragEnd = e.getPoint();
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {        
        // Gives the canvas focus so the Delete key reaches its keyPressed.
        owner.requestFocusInWindow();
        Point clickedPoint = e.getPoint();
        int id = owner.getClickedBlock(clickedPoint);
        if (id != -1) {
            GraphicBlock temp = owner.blocks.get(id);
            owner.selectedBlock = temp;
            Point location = temp.getLocation();
            // Converts to block-local coordinates for isInputPoint and isOutputPoint, which return
            // -1 when no point is hit.
            int blockX = clickedPoint.x - location.x;
            int blockY = clickedPoint.y - location.y;
            Point blockPoint = new Point(blockX, blockY);
            int inID = temp.isInputPoint(blockPoint);
            int outID = temp.isOutputPoint(blockPoint);
            // An input hit is checked first, so a spot that is both an input and an output counts
            // as input.
            if (inID > -1) {
                owner.lastClickedInput = new DatovodPoint(id, inID, -1);
            } else if (outID > -1) {
                owner.lastClickedOutput = new DatovodPoint(id, -1, outID);
            }

            // Once both ends are pending, an equal existing connector is removed, or a new one is
            // added if its points are free; ends on one block are ignored. The pending ends are
            // reset in every case.
            if (!(owner.lastClickedInput.isEmpty() || owner.lastClickedOutput.isEmpty())) {
                if (owner.lastClickedInput.blockId != owner.lastClickedOutput.blockId) {
                    Datovod d = new Datovod(owner.lastClickedOutput, owner.lastClickedInput, owner.parent.DatovodType);
                    if (owner.hasConnector(d)) {
                        System.out.println("Remove datovod.");
                        owner.connectors.remove(d);

                    } else {
                        if (owner.availableConnector(d)) {
                            owner.connectors.add(d);
                        }
                    }
                }
                owner.lastClickedInput = new DatovodPoint();
                owner.lastClickedOutput = new DatovodPoint();
            }
            // Replaces the settings panel content with the clicked block's properties; validate
            // and repaint make the change show.
            owner.parent.settings.removeAll();
            Component properties = temp.getDataBlock().getPropertiesPanel();
            owner.parent.settings.add(properties, BorderLayout.CENTER);
            owner.parent.settings.validate();
            owner.parent.settings.repaint();
        } else {
            // A click on empty space drops the selection and any half-made connection.
            owner.selectedBlock = null;
            owner.lastClickedInput = new DatovodPoint();
            owner.lastClickedOutput = new DatovodPoint();

        }
        owner.repaint();
    }
}
