/*
 * Layered pane that paints its own background only while the text plane model reports no control
 * added.
 */
import java.awt.Graphics;

import javax.swing.JLayeredPane;

public class pvxLayeredPane extends JLayeredPane {

    boolean repaint;
    TextPlaneModel canvas;

    public pvxLayeredPane(PvxCanvas pvc) {
        canvas = pvc.getTextPlaneModel();
    }

    @Override
    public void paintComponent(Graphics g) {
        if (!canvas.isCtrlAdded()) {
            super.paintComponent(g);
        }
    }
}
