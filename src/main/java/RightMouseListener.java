/*
 * Turns a right-button press into a control event: the pressed component and point become the
 * popup invoker of the main window's high canvas, then the stored menu control number goes to
 * every observer, here the main window's connection control.
 */
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

public class RightMouseListener extends MouseInputAdapter {

    int mnu_ctl;
    MainWindow mt;
    ConcretePvxFocusSubject focusSubject;

    public RightMouseListener(int mnu_ctl, MainWindow mt) {
        this.mnu_ctl = mnu_ctl;
        this.mt = mt;
        focusSubject = new ConcretePvxFocusSubject();
        // All right mouse clicks go to the MainWindow's handler
        focusSubject.addPvxCtlEventObservers(mt.conCon);
    }

    public void mousePressed (MouseEvent e) { 
        if(SwingUtilities.isRightMouseButton(e)) {
            Object o = e.getSource();
            if (o instanceof Component) {
                mt.highCanvas.getTextPlaneView().setPopupInvoker((Component)o, e.getX(), e.getY());  
                focusSubject.notifyCtlEventObservers(mnu_ctl);      
            }
        }
        // Presses from any button, right or not, still reach the adapter's own handler.
        super.mousePressed(e);
    }
}
