/*
 * Handles window events for one window and its host. Iconifying grows the window by 2 pixels each
 * way and deiconifying shrinks it by 2, keeping its location. Closing sends -1999 to the host, and
 * a closed window clears PvxGUIManager.WINDOW_ON_TOP if it points there.
 */
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class pvxWindowListener implements WindowListener {
   Window window;  
   PvxHost pvxHost;
   
   public void setToNull() {
       window = null;
       pvxHost = null;
   }
   
   public pvxWindowListener(Window w, PvxHost pvxHost) { 
      window = w; 
      this.pvxHost = pvxHost;
   }

   public void windowDeiconified(WindowEvent e) { 
      // The location is saved before resizing and set again after it.
      Point p = window.getLocation();
      window.setSize(window.getSize().width - 2, 
                     window.getSize().height - 2);
      window.setLocation(p.x, p.y);
      window.setVisible(true);
   }

   public void windowClosing(WindowEvent e) {
     // Only notifies the host; the window itself is not hidden or disposed here.
     pvxHost.sendCtl(-1999);  
   }
    
   public void windowIconified(WindowEvent e) { 
     window.setSize(window.getSize().width + 2, 
       window.getSize().height + 2);
   }

   public void windowClosed(WindowEvent e) { 
     if ((PvxGUIManager.WINDOW_ON_TOP != null) &&
         (PvxGUIManager.WINDOW_ON_TOP == window)) {
       PvxGUIManager.WINDOW_ON_TOP = null; 
     }   
   }

  public void windowActivated(WindowEvent e) {}
   
  public void windowDeactivated(WindowEvent e) {}
         
  public void windowOpened(WindowEvent e) {}
}
