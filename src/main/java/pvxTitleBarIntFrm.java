/*
 * An internal-frame UI whose border and title-bar mouse listener forwards events to the standard
 * Swing listener only while the frame is MainWindow's highWindow. createBorderListener keeps the
 * default listener in mia and returns a BorderListener that does the filtering, so other frames
 * ignore title-bar clicks and drags.
 */
import java.awt.event.MouseEvent;

import javax.swing.JInternalFrame;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class pvxTitleBarIntFrm extends BasicInternalFrameUI {
	MouseInputAdapter mia;
	public pvxTitleBarIntFrm(JInternalFrame b) {
		super(b);
	}

	protected MouseInputAdapter createBorderListener(JInternalFrame w) {
		// mia must be stored before BorderListener is returned, because every handler delegates to
		// it.
		mia=super.createBorderListener(w);
		return new BorderListener(this,w);
	}

    protected static class BorderListener extends MouseInputAdapter {
		JavXInternalFrame win;
		MainWindow mt;
		private final pvxTitleBarIntFrm owner;

		public BorderListener(pvxTitleBarIntFrm owner,JInternalFrame w) {
			this.owner=owner;
			// The cast requires the frame to be a JavXInternalFrame, whose applet leads to the
			// main window.
			win=(JavXInternalFrame)w;
			mt=getMainWin();
		}

		public MainWindow getMainWin() { return (MainWindow)((PvxGUIManager)win.applet.getPvxGuiManager()).getMainWindow(); }

		public void mouseClicked(MouseEvent me) {
			// mt is looked up again whenever the constructor's lookup returned null; each handler
			// repeats this check.
			if(mt==null) mt=getMainWin();
    		if(win==mt.highWindow) 	owner.mia.mouseClicked(me);
		}
        public void mouseDragged(MouseEvent me) {
			if(mt==null) mt=getMainWin();
    		if(win==mt.highWindow) 	owner.mia.mouseDragged(me);
		}

    	public void mouseEntered(MouseEvent me) {
			if(mt==null) mt=getMainWin();
    		if(win==mt.highWindow) 	owner.mia.mouseEntered(me);
		}

        public void mouseExited(MouseEvent me) {
			if(mt==null) mt=getMainWin();
    		if(win==mt.highWindow) 	owner.mia.mouseExited(me);
		}

        public void mouseMoved(MouseEvent me) {
			if(mt==null) mt=getMainWin();
    		if(win==mt.highWindow) 	owner.mia.mouseMoved(me);
		}

    	public void mousePressed(MouseEvent me) {
			if(mt==null) mt=getMainWin();
    		if(win==mt.highWindow) 	owner.mia.mousePressed(me);
		}

    	public void mouseReleased(MouseEvent me) {
			if(mt==null) mt=getMainWin();
    		if(win==mt.highWindow) 	owner.mia.mouseReleased(me);
    	}
    }
}
