/*
 * Runs the client as a Swing applet. init reads the connection arguments from the "args" parameter
 * or the jar manifest, records the document base and listens to the parent frame. The first start
 * call opens the server connection, and later calls only return focus to the high canvas. Child
 * windows are placed on the layered pane at character-cell coordinates. Controls in the modal
 * layer are tracked in ActiveCtls, and the window-contract getters and setters mostly return fixed
 * values or do nothing.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;

public class NetworkClientApplet extends JApplet implements SwingWindow,
WindowListener {

	/**
	 * Instance of the host server for PVX.
	 */

	public static String host;
	private String scriptMessage;

	private String args;
	/**
	 * URL of the base page that loads our applet.
	 */
	public URL base;
	/**
	 * Set true only when the "onapplet" argument equals "true", ignoring case; otherwise it stays
	 * false.
	 */
	private boolean onApplet;
	private boolean request; //if we're waiting for a reply
	/**
	 * Instance to manage the communications with the server.
	 */
	public ConnectionControl nwClient;
	static JDesktopPane desktop;

	public StatusBar statusBar;
	public PvxCanvas canvas;
	boolean resizable;
	/**
	 * Keys are "Ctl" plus the control number, and group members use that key plus ":" plus the sub
	 * id; removeAllCtrl replaces the table, so a reference held across that call goes stale.
	 */
	Hashtable ActiveCtls = new Hashtable();
	ActionListener actionListener;
	private Frame parentFrame;

	/**
	 * True until the first start call has tried to connect; after that, start only restores focus.
	 */
	public boolean start;

	public void init() {
		start = true;

		desktop = new JDesktopPane(); //create a new JDesktopPane.
		desktop.putClientProperty("JDesktopPane.dragMode", "outline");
		setContentPane(desktop);
		desktop.setBackground(Color.white);
		setVisible(true);
		args = this.getParameter("args");
		Hashtable hash = null;
		// A missing or empty "args" parameter falls back to the manifest, and with neither the
		// process exits with status 1.
		if (args == null || args.equals("")) {
			hash = JavXUtil.getArgsFromManifest(this); // reads back the args from the jar file
			if (hash == null) {
				System.err.println("Usage: Server=[ip or domain name]; port=[port number];");
				System.exit(1);
			}
		} else {
			StringTokenizer st = new StringTokenizer(args, ";");
			if (st != null) {
				hash = JavXUtil.getParamArgs(st);
			}
		}

		// A missing key is stored as "false"; any value other than "true" leaves onApplet at
		// false.
		if (!hash.containsKey("onapplet")) {
			hash.put("onapplet", "false");
			this.onApplet = false;
		}

		else if (hash.get("onapplet").toString().equalsIgnoreCase("true")) {
			this.onApplet = true;
		}

		String docBase = getDocumentBase().toString();
		// Keeps the URL up to and including the last slash, so "a/b/page.html" becomes "a/b/".
		String strippedUrl = docBase.substring(0, docBase.lastIndexOf("/") +
				1);
		JavXUtil.setDocBase(strippedUrl);
		// Window events from this frame reach windowActivated, which restores focus to the frame's
		// focus owner.
		this.parentFrame = JOptionPane.getFrameForComponent(this);
		this.parentFrame.addWindowListener(this);

	}

	public void start() {

		if (start) {
			ConnectionControl.printReleaseInfo();
			nwClient = JavXUtil.establishConnection(this); //establish connection
			// A null connection means setup failed, so the applet destroys itself instead of
			// connecting.
			if (nwClient == null) {
				destroy();
			}
			else {
				nwClient.connect();
			}

			start = false;
		} else {
			// Returning to the applet hands keyboard focus back to the high canvas.
			PvxGUIManager pvxGuiManager = (PvxGUIManager) nwClient.getPvxGuiManager();
			pvxGuiManager.getHighCanvas().getTextPlaneView().getImplComponent().requestFocus();
		}

	}

	public JavXInternalFrame addChildWindow(int atX, int atY, int width, int
			height, String frameName, int[] caps,
			int ffStyle, boolean isVisible, boolean resizable, boolean maximizable,
			boolean closeable, boolean primary, int font, boolean menuBar, boolean
			scrollBar, boolean dialog, PvxHost server) {

		JavXInternalFrame iFrame = new JavXInternalFrame(atX, atY, width, height,
				frameName,
				caps, ffStyle, isVisible, resizable, maximizable, closeable, primary,
				menuBar, scrollBar, dialog, server);

		// The character width scales x and widths, the height y and heights. With width 8, atX 10
		// gives x 80.
		int charWidth = iFrame.canvas.getTextPlaneModel().getCharWidth();
		int charHeight = iFrame.canvas.getTextPlaneModel().getCharHeight();
    // A positive font value shifts the frame up by that many pixels and adds them to the height,
    // and a menu bar adds 25 pixels; with charHeight 16, atY 2 and font 4, y is 28. Insets are
    // added so the inner area covers the whole cell grid.
    if (font > 0)
    {
      if (menuBar)
        iFrame.reshape(charWidth * atX, charHeight * atY - font, charWidth * width + iFrame.getInsets().left + iFrame.getInsets().right, charHeight * height + font + iFrame.getInsets().top + iFrame.getInsets().bottom + 25);
      else
      iFrame.reshape(charWidth * atX, charHeight * atY - font, charWidth * width + iFrame.getInsets().left + iFrame.getInsets().right, charHeight * height + font + iFrame.getInsets().top + iFrame.getInsets().bottom);
    }
    else
    {
      if (menuBar)
        iFrame.reshape(charWidth * atX, charHeight * atY, charWidth * width + iFrame.getInsets().left + iFrame.getInsets().right, charHeight * height + iFrame.getInsets().top + iFrame.getInsets().bottom + 25);
      else
      iFrame.reshape(charWidth * atX, charHeight * atY, charWidth * width + iFrame.getInsets().left + iFrame.getInsets().right, charHeight * height + iFrame.getInsets().top + iFrame.getInsets().bottom);
    }

		// The palette layer sits above the desktop's default layer and below the modal layer that
		// holds controls.
		this.getRootPane().getLayeredPane().add(iFrame, JLayeredPane.PALETTE_LAYER);

		// The text plane model is told of the new frame and whether it is primary or a dialog.
		canvas.getTextPlaneModel().addInternalFrm(primary, dialog);
		return iFrame;
	}

	/**
	 * Removes each modal-layer control whose top-left corner lies inside the inclusive rectangle,
	 * so a control that starts outside it stays. Every component found is cast to PvxComponent, so
	 * the modal layer must hold only those.
	 */
	public void scrlRemoveCtls(int left, int top, int right, int bottom) { // call for a scrolling region
		Component component[] = this.getRootPane().getLayeredPane().getComponentsInLayer(JLayeredPane.MODAL_LAYER.intValue());

		// remove all controls inside the scrolling region

		for (int i = 0; i < component.length; i++) {
			int tmpX = component[i].getX();
			int tmpY = component[i].getY();
			if (tmpX >= left && tmpY >= top &&
					tmpX <= right && tmpY <= bottom) {
				String key = new StringBuffer().append("Ctl").append(Integer.toString(((PvxComponent)
						component[i]).getCtl())).toString();
				((PvxComponent)component[i]).removeAllPvxListeners();
				// For a button group, the radio and toggle members' "key:subId" entries are
				// dropped too; members of other types keep their entries.
				if (ActiveCtls.get(key) instanceof ButtonGroup) {
					ButtonGroup bg = (ButtonGroup)ActiveCtls.get(key);
					ActiveCtls.remove(key);
					Enumeration enters = bg.getElements();
					while (enters.hasMoreElements()) {
						JComponent entry = (JComponent)enters.nextElement();
						if (entry instanceof pvxRadio) {
							pvxRadio item = (pvxRadio)entry;
							ActiveCtls.remove(new StringBuffer().append(key).append(":").append(Integer.toString(item.subId)).toString());
						}
						else if (entry instanceof pvxToggle) {
							pvxToggle item = (pvxToggle)entry;
							ActiveCtls.remove(new StringBuffer().append(key).append(":").append(Integer.toString(item.subId)).toString());
						}
					}
				}
				// The scroll pane is hidden, its table is cleared and its viewport is emptied
				// before it leaves the layer.
				if(component[i] instanceof pvxScrollPane){
					pvxScrollPane pane = (pvxScrollPane) component[i];
					pane.setVisible(false);

					if (pane.getViewport().getView() instanceof pvxTable){
						((pvxTable)pane.getViewport().getView()).setToNull();

					}
					pane.getViewport().setView(null);


				}
				// For a button group this entry is already gone, so the call has no effect.
				ActiveCtls.remove(key);
				this.getRootPane().getLayeredPane().remove(component[i]);

			}
		} //end parse components
	}

	/**
	 * Unlike scrlRemoveCtls, this clears every PvxComponent in the modal layer, whatever its
	 * position. Global controls stay on screen unless globalCtrlRemove is set, in which case the
	 * manager removes them by their control string.
	 */
	public void removeAllCtrl(boolean globalCtrlRemove) {
		// remove all components in the high layer
		Component component[] = this.getRootPane().getLayeredPane().getComponentsInLayer(JLayeredPane.MODAL_LAYER.intValue());

		PvxComponent highCtrl = nwClient.getPvxGuiManager().getHighCtrl();
		Hashtable globalCtrls = nwClient.getPvxGuiManager().getGlobalCtrls();

		for (int i = 0; i < component.length; i++) // parse components
		{
			if (component[i] instanceof PvxComponent) {
				PvxComponent jc = (PvxComponent)component[i];
				jc.removeAllPvxListeners();

				// The manager's high control is cleared even when it is a global control that
				// stays on screen.
				if ( (highCtrl == jc)) {
					nwClient.getPvxGuiManager().setHighCtrl(null);
					highCtrl = null;
				}

				if ( (globalCtrls.contains(jc))) {
					if (globalCtrlRemove)
						nwClient.getPvxGuiManager().removeCtrl(jc.getCtlString(), null);
				}

				else {
					if(component[i] instanceof pvxScrollPane){
						pvxScrollPane pane = (pvxScrollPane) component[i];
						pane.setVisible(false);

						if (pane.getViewport().getView() instanceof pvxTable){
							((pvxTable)pane.getViewport().getView()).setToNull();

						}
						pane.getViewport().setView(null);


					}
					this.getRootPane().getLayeredPane().remove(component[i]);

				}

			}
		}
		// When the manager's high active table is this applet's, the fresh table is registered
		// with the manager in its place.
		Hashtable oldCtls = ActiveCtls;
		// Nulling ActiveCtls first keeps the identity test below comparing against the old table
		// only.
		ActiveCtls = null;
		if (nwClient.getPvxGuiManager().getHighActiveCtrls() == oldCtls) {
			ActiveCtls = new Hashtable();
			nwClient.getPvxGuiManager().setHighActiveCtrls(ActiveCtls);
		}
		else {
			ActiveCtls = new Hashtable();
		}

	}

	public void addToWidth(int width) {

		this.setSize(getSize().width + width, getSize().height);
	}

	/**
	 * Invalidate and validate around the resize make the layout recompute for the new height
	 * before repainting.
	 */
	public void addToHeight(int height) {
		this.invalidate();
		this.setSize(getSize().width, getSize().height + height);
		this.validate();
		this.repaint();
	}

	public void toFront() {
		this.requestFocus();
	}

  public Hashtable getActiveCtrls(){
    return ActiveCtls;
  }

  public PvxCanvas getCanvas(){
    return canvas;
  }

  public void dispose(){          // unused for the applet

  }
  /**
   * Position, title, dialog and scroll settings are fixed for the applet: these setters ignore
   * their input, and the getters return an empty title or false.
   */
  public void setLocation(int x, int y){

  }

  public String getTitle(){
    return "";
  }

  public boolean isDialogue(){
    return false;
  }

  public boolean isDialWMnu(){
    return false;
  }

  public boolean getScrllWidth(){
    return false;
  }

  public boolean getScrllHeight(){
    return false;
  }

  public void setScrllWidth(boolean scrllWidth){

  }

  public void setScrllHeight(boolean scrllHeight){

  }

  public ConnectionControl getConnectionControl(){
    return nwClient;
  }

  /**
   * The window's Y offset comes from the shared JavXUtil constant.
   */
  public int getWIN_Y() {
    return JavXUtil.WIN_Y;
  }

  /* window stuff */
  public void jsForceFocus(){
		// The synthetic WINDOW_ACTIVATED event runs this applet's windowActivated listener,
		// registered in init, which requests focus again.
		parentFrame.dispatchEvent(new WindowEvent(parentFrame, WindowEvent.WINDOW_ACTIVATED));
  }

  public void windowOpened(WindowEvent we){

  }

  public void windowClosing(WindowEvent we){

  }

  public void windowClosed(WindowEvent we){

  }

  public void windowIconified(WindowEvent we){

  }

  public void windowDeiconified(WindowEvent we){

  }

  public void windowActivated(WindowEvent we){
    // With no focus owner there is nothing to refocus.
    if (parentFrame.getFocusOwner() != null)
      parentFrame.getFocusOwner().requestFocus();
  }

  public void windowDeactivated(WindowEvent we){

  }

  public String getAppletInfo(){
    return "Author: Sample Developer, Copyright (c) Sample Vendor";

  }

  /**
   * Controls live in the root pane's layered pane, not the desktop, and both removal methods
   * search its modal layer.
   */
  public Container getPvxCompContainer(){
    return this.getRootPane().getLayeredPane();
  }

  public Container getDeskTopContainer() {
    return desktop;
  }

  /**
   * Only JInternalFrame windows can be selected on the desktop; any other window is ignored.
   */
  public void setSelectedFrame(PvxBaseWindow pvxFrm){
    if (pvxFrm instanceof JInternalFrame) {
      desktop.setSelectedFrame((JInternalFrame) pvxFrm);
      this.jsForceFocus();
    }
  }

  /**
   * The applet is its own implementing component.
   */
  public Component getImplComponent(){
    return this;
  }

}
