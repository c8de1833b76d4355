import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

public class PvxGlassPane extends JComponent {
    PvxHost pvxHost;
    JDesktopPane desktop;
    PvxGUIManager guiMngr;

    public PvxGlassPane(PvxHost pvxHost) {
        super();
        this.pvxHost = pvxHost;
        guiMngr = (PvxGUIManager)this.pvxHost.getPvxGuiManager();
        // We only want it to pass on Mouse Events
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void setVisible(boolean value) {
        if (value) {
            // We only want it to pass on Mouse Events
            enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        } else {
            disableEvents(AWTEvent.MOUSE_EVENT_MASK);
        }
        super.setVisible(value);
    }

    public void processMouseEvent(MouseEvent e) { 
        // Events already passed on by this pane are ignored.
        if ((e instanceof SpecialMouseEvent)) {
            return;
        }
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
            case MouseEvent.MOUSE_RELEASED:
            case MouseEvent.MOUSE_CLICKED:
                // If the high window is neither a top level window nor the main window,
                // look for a global control under the mouse first.
                if (!(guiMngr.getHighWindow() instanceof Window)
                    && guiMngr.getHighWindow() != guiMngr.getMainWindow()) {
                    // 1.) Turn off the glass pane mouse events and visibility.
                    setVisible(false);
                    if (desktop == null) {
                        desktop = (JDesktopPane)guiMngr.getCurrentWindowContainer();
                    }

                    Hashtable glassPaneCtls = pvxHost.getPvxGuiManager().getGlobalCtrls();

                    Point p = e.getPoint();
                    p = SwingUtilities.convertPoint(this, p.x, p.y, desktop);

                    Component scndComp = SwingUtilities.getDeepestComponentAt(desktop, p.x, p.y);

                    // 2.) Dispatch the real mouse events to its rightful owner.
                    if (scndComp != null && glassPaneCtls.contains(scndComp)) {
                        scndComp.dispatchEvent(new SpecialMouseEvent(SwingUtilities.
                                                                     convertMouseEvent(this, e, scndComp)));
                    } else {
                        redirectToHigh(e, guiMngr.getHighCanvas());
                    }
                    // 3.) Turn on the glass pane mouse events and visibility again.
                    setVisible(true);
                    break;
                } else {
                    redirectToHigh(e, guiMngr.getHighCanvas());
                    return;
                }
            default:
                dispatchEvent(new SpecialMouseEvent (SwingUtilities.convertMouseEvent(this, e, this) ));
        }
    }

    private void redirectToHigh(MouseEvent e, PvxCanvas theCanvas) {
        // If its not got focus already, put focus first before the event
        if (!theCanvas.getTextPlaneView().getImplComponent().hasFocus()) {
            Window theFrame = theCanvas.getTextPlaneView().getTopFrame();
            
            theFrame.toFront(); 
            theFrame.requestFocus();
            theCanvas.getTextPlaneView().getImplComponent().requestFocus();
        }
        theCanvas.getTextPlaneView().getImplComponent().
            dispatchEvent(new SpecialMouseEvent (SwingUtilities.convertMouseEvent(this,e, 
                                    theCanvas.getTextPlaneView().getImplComponent())));
    }

    // The wrapper class for the mouse events passed on by this pane
    static class SpecialMouseEvent extends MouseEvent {
        SpecialMouseEvent (MouseEvent mE) {
            super ((Component)mE.getSource(), mE.getID(), mE.getWhen(), 
                   mE.getModifiers(), mE.getX(), mE.getY(), mE.getClickCount(), mE.isPopupTrigger());
        }
    }
}
