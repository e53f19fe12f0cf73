/*
 * A palette entry sized like a canvas block that paints a picture and a label for its type and
 * starts a Swing copy drag when the mouse drags it. The type has the form group.name: the picture
 * comes from a resource named after the whole type, or else from the group's blok.gif. The label
 * is the part after the first dot. The transfer itself goes through the component's
 * TransferHandler.
 */
package baka.gui;

import baka.main.Config;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

public class PalleteBlock extends JPanel implements MouseMotionListener {

    String type;

    public PalleteBlock(String type) {
        this.type = type;
        setPreferredSize(new Dimension(Config.BlockWidth, Config.BlockHeight));
        this.addMouseMotionListener(this);
    }

    public String getType() {
        return type;
    }

    @Override
    public void paintComponent(Graphics g) {        
        Graphics2D g2 = (Graphics2D) g.create();
        // Each dot becomes a slash; a relative name resolves against this class's package, e.g.
        // type abc.Def gives blocks/abc/Def.gif there.
        String imageLocation = "blocks/" + type.replace('.', '/') + ".gif";
        BufferedImage bi=null;
        try {
            URL imgURL = this.getClass().getResource(imageLocation);
            try{
                // ImageIO.read throws IllegalArgumentException for a null URL, which is what a
                // missing resource produces.
                bi = ImageIO.read(imgURL);
            }
            catch(IllegalArgumentException iae){
                //image not found, the default one is loaded below
            }
        } catch (IOException ex) {
            Logger.getLogger(PalleteBlock.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (bi == null) {
            //load default image
            String defaultImageLocation="blocks/"+ type.substring(0,type.indexOf("."))+"/blok.gif";
            try{
                URL imgURL2=this.getClass().getResource(defaultImageLocation);
                bi=ImageIO.read(imgURL2);
            }
            catch(IOException ex){
                Logger.getLogger(PalleteBlock.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch(IllegalArgumentException iae){
                //no default image either, only the name is drawn
            }
        }
        if (bi != null) {
            g2.drawImage(bi, 0, 0, null);
        }
        g2.setColor(Color.BLUE);
        g2.setFont(new Font("Serif", Font.BOLD, 13));
        // With no dot, indexOf returns -1 and the whole type is drawn.
        g2.drawString(type.substring(type.indexOf(".") + 1), 5, 25);
        g2.dispose();
    }

    public void mouseDragged(MouseEvent e) {
        JComponent c = (JComponent) e.getSource();
        TransferHandler handler = c.getTransferHandler();
        // Hands the drag to the component's TransferHandler as a copy.
        handler.exportAsDrag(c, e, TransferHandler.COPY);
    }

    public void mouseMoved(MouseEvent e) {
    }
}
