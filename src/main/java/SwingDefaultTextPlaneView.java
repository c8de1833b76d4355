import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;


/**
 * DefaultTextPlaneView contains an instance of the
 * TextPlaneModel which it paints.
 * 
 */
@SuppressWarnings("deprecation")
public class SwingDefaultTextPlaneView extends JComponent implements
		java.awt.print.Printable, Runnable, TextPlaneView, MNEM_WSubject {
	ArrayList<MNEM_WObserver> MNEM_WObservers = new ArrayList<MNEM_WObserver>();
	/**
	 * setPattern and setRectanglePattern switch on these codes: 0–7 are fill patterns, 8–15
	 * gradient patterns.
	 */
	final static int FILLPATTERN_NO_FILL = 0;
	final static int FILLPATTERN_SOLID_FILL = 1;
	final static int FILLPATTERN_HORIZONTAL = 2;
	final static int FILLPATTERN_VERTICAL = 3;
	final static int FILLPATTERN_CHECKBOARD = 4;
	final static int FILLPATTERN_DIAGONAL_FROM_BOTTOM_LEFT = 5;
	final static int FILLPATTERN_DIAGONAL_FROM_TOP_LEFT = 6;
	final static int FILLPATTERN_DIAGONAL_CHECKBOARD = 7;
	final static int GRADPATTERN_NO_FILL = 8;
	final static int GRADPATTERN_SOLID_FILL = 9;
	final static int GRADPATTERN_HORIZONTAL_GRADIENT = 10;
	final static int GRADPATTERN_VERTICAL_GRADIENT = 11;
	final static int GRADPATTERN_CHECKBOARD = 12;
	final static int GRADPATTERN_DIAGONAL_GRADIENT_FROM_BOTTOM_LEFT = 13;
	final static int GRADPATTERN_DIAGONAL_GRADIENT_FROM_TOP_LEFT = 14;
	final static int GRADPATTERN_DIAGONAL_CHECKBOARD = 15;

	static Class<?> METAL_CLASS;
	JavXDialogFrame debugwin;
	private MouseEventHandler mwh;
	FocusEventHandler feh;
	KeyEventHandler keh;
	StatusBar statusBar;
	MseI mse;
	public int frameState;
	public boolean makeVisible;
	public boolean hasFocus;
	PvxHost applet;
	protected BufferedImage m_bi = null;
	public int m_maxNumPage = 1;
	public Timer cursorTimer;
	JPopupMenu popup;
	TextPlaneModel planeModel;
	PvxCanvas canvas;
	ArrayList<DragDrop> dragDropList = new ArrayList<DragDrop>();
	Component invoker;
	public int popX;
	public int popY;
	Frame tpFrame;
	Cursor dragCursor;
	Cursor dropCursor;
	ActionListener actionListener;
	Rectangle clip = new Rectangle();
	PvxGUIManager guiMngr;

	/**
	 * Instantiates a new swing default text plane view.
	 * 
	 * @param canvas
	 *            the canvas
	 * @param statusLine
	 *            the status line
	 * @param applet
	 *            the applet
	 */
	SwingDefaultTextPlaneView(PvxCanvas canvas, Component statusLine,
			PvxHost applet) {
		this.applet = applet;
		guiMngr = (PvxGUIManager) this.applet.getPvxGuiManager();
		this.canvas = canvas;
		statusBar = (StatusBar) statusLine;
		makeVisible = true;
		frameState = 1;
		mwh = new MouseEventHandler();
		addMouseListener(mwh);
		addMouseMotionListener(mwh);
		feh = new FocusEventHandler(this);
		keh = new KeyEventHandler(this);
		addFocusListener(feh);
		addKeyListener(keh);
		setFocusTraversalKeysEnabled(false);// this is needed to receive
											// TAB and BACK TAB key events
		cursorTimer = new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (planeModel != null && hasFocus)
					planeModel.flashCursor();
			}
		});
		cursorTimer.start();
	}

	public TextPlaneModel getModel() {		
		return planeModel;
	}

	/**
	 * Decides whether a mouse event goes to the host. Events from the view itself or from a
	 * disabled component are sent; an enabled component handles its own. For a scroll pane, the
	 * enabled state of its view counts. With popup set, the source and its local x, y become the
	 * popup invoker.
	 */
	private boolean shouldSndMSE(MouseEvent me, boolean popup) {
		if (!(me.getSource() instanceof Component))
			return true;
		Component c = (Component) me.getSource();
		if (c instanceof SwingDefaultTextPlaneView) {
			if (popup)
				setPopupInvoker(this, me.getX(), me.getY());
			return true;
		}
		if (c instanceof pvxScrollPane)
			c = (JComponent) ((pvxScrollPane) c).getViewport().getView();
		// enabled components handle their own mouse events
		if (c.isEnabled())
			return false;
		if (popup)
			setPopupInvoker(c, me.getX(), me.getY());
		return true;
	}

	/**
	 * Adds an action listener.
	 */
	public void addActionListener(ActionListener listener) {
		// AWTEventMulticaster accepts a null chain, so the first add needs no special case.
		actionListener = AWTEventMulticaster.add(actionListener, listener);
	}

	/**
	 * Dispatches action events to the action listeners.
	 */
	protected void processEvent(AWTEvent e) {
		if (e instanceof ActionEvent) {
			processActionEvent((ActionEvent) e);
		} else
			super.processEvent(e);
	}

	/**
	 * Notifies the action listeners.
	 */
	protected void processActionEvent(ActionEvent ae) {
		if (actionListener != null)
			actionListener.actionPerformed(ae);
	}

	/**
	 * Returns the MSE component of the object.
	 * 
	 * @return the MSE object.
	 */
	public MseI getMse() {
		// Flushes the last recorded mouse event first, so the returned object matches the latest
		// position and buttons.
		mwh.flushMSE();
		return mse;
	}

	/**
	 * Sets the Mouse Status Event
	 * 
	 * @param mse
	 *            the new MSE.
	 */
	public void setMse(MseI mse) {
		this.mse = mse;
	}

	/**
	 * Returns the insets around the plane represented by the view. Components
	 * wishing to be inserted inside the plane must position themselves relative
	 * to the offsets this method returns.
	 * 
	 * @return the insets
	 */
	public int getLeftInset() {		
		return getInsets().left;
	}

	/**
	 * Gets the pixel offset for the right inset.
	 * 
	 * @return RightInset the number of pixels in the right inset.
	 */
	public int getRightInset() {		
		return getInsets().right;
	}

	/**
	 * Gets the pixel offset for the top inset.
	 * 
	 * @return TopInset the number of pixels in the top inset.
	 */
	public int getTopInset() {
		return getInsets().top;
	}

	/**
	 * Gets the pixel offset for the bottom inset.
	 * 
	 * @return BottomInset the number of pixels in the bottom inset.
	 */
	public int getBottomInset() {
		return getInsets().bottom;
	}

	/**
	 * Gets type of focus.
	 * 
	 * @return focusTraversable
	 */
	public boolean isFocusTraversable() {
		return true;
	}

	/**
	 * Gets ManagingFocus mode.
	 * 
	 * @return isManagingFocus
	 */
	public boolean isManagingFocus() {
		return true;
	}

	/**
	 * stop cursor timer.
	 */
	public void stopCursorTimer() {
		cursorTimer.stop();
	}

	/**
	 * start cursor time.
	 */
	public void startCursorTimer() {
		// Restarting only a stopped timer keeps repeated calls from resetting the blink phase.
		if (!cursorTimer.isRunning()) {
			cursorTimer.restart();
		}
	}

	/**
	 * Plays one of the option pane sounds or a sound file given by URL.
	 * 
	 * @param sound
	 *            "stop", "question", "exclamation", "info" or a sound file URL.
	 */
	public void playBeep(String sound) {
		// The four names map to option-pane sounds resolved against the cross-platform
		// look-and-feel class; anything else must be a URL. Every failure, including a null or
		// malformed argument, is swallowed and nothing plays.
		try {
			boolean local = false;
			if (sound.equalsIgnoreCase("stop")) {
				local = true;
				sound = "sounds/OptionPaneError.wav";
			} else if (sound.equalsIgnoreCase("question")) {
				local = true;
				sound = "sounds/OptionPaneQuestion.wav";
			} else if (sound.equalsIgnoreCase("exclamation")) {
				local = true;
				sound = "sounds/OptionPaneWarning.wav";
			} else if (sound.equalsIgnoreCase("info")) {
				local = true;
				sound = "sounds/OptionPaneInformation.wav";
			}
			URL url = null;
			if (local) {
				// The class is loaded once and kept in METAL_CLASS.
				if (METAL_CLASS == null)
					METAL_CLASS = Class.forName(UIManager
							.getCrossPlatformLookAndFeelClassName());
				url = METAL_CLASS.getResource(sound);
			} else
				url = new URL(sound);
			if (JavXUtil.isApplet)
				((MainWindow) ((SwingGUIManager) applet.getPvxGuiManager())
						.getMainWindow()).applet.play(url);
			else {
				Clip clip = AudioSystem.getClip();
				clip.open(AudioSystem.getAudioInputStream(url));
				clip.start();
 			}
		} catch (Exception e) {			
			// just ignore 
		}
	}

	/**
	 * Hides, iconifies, restores or maximizes the top frame.
	 * 
	 * @param wasShown
	 *            the requested frame state
	 */
	public void showFrm(short wasShown) {
		// State codes: -1 hide, 0 iconify, 1 or 3 normal, 2 maximize. 3 is stored as 1 and other
		// codes are ignored. Nothing happens in an applet with no JFrame. The normal case needs a
		// model for makeSureOnTop.
		JFrame tf = (JFrame) getTopFrame();
		if (tf == null)
			return;
		switch (wasShown) {
		case -1:
			tf.setVisible(false);
			makeVisible = false;
			frameState = -1;
			break;
		case 0:
			if (!tf.isVisible())
				tf.setVisible(true);
			if (tf.getExtendedState() != JFrame.ICONIFIED)
				tf.setExtendedState(JFrame.ICONIFIED);
			frameState = 0;
			break;
		case 1:
		case 3:
			if (!tf.isVisible())
				tf.setVisible(true);
			if (tf.getExtendedState() != JFrame.NORMAL)
				tf.setExtendedState(JFrame.NORMAL);
			frameState = 1;
			planeModel.makeSureOnTop();
			break;
		case 2:
			if (!tf.isVisible())
				tf.setVisible(true);
			if (tf.getExtendedState() != JFrame.MAXIMIZED_BOTH) {
				tf.setExtendedState(JFrame.MAXIMIZED_BOTH);
			}
			frameState = 2;
			break;
		}
	}

	/**
	 * Speed visible.
	 */
	public void speedVisible() {
		try {
			applet.getPvxGuiManager().invokeInEventQue(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the event queue to show the view and update cursor and focus.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Runs on the event queue through speedVisible. The body does work only when a control was
		// added or the window still has to be shown. Observers are notified either way.
		if (planeModel.isCtrlAdded() || makeVisible) {			
			
			Window wnd = getTopFrame();
			// The previously active canvas gets the default cursor back, and one repaint if
			// paintPrev asks for it, before this view sets its own cursor.
			if (guiMngr.oldCvs != null) {
				guiMngr.oldCvs.getTextPlaneView().getImplComponent().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				if (guiMngr.paintPrev) {
					guiMngr.oldCvs.getTextPlaneView().getImplComponent()
							.repaint();
					guiMngr.paintPrev = false;
				}
			}
			setCursor(Cursor.getPredefinedCursor(planeModel.getCurCursor()));
			// After controls are added, blinking restarts if the model wants it. The container is
			// shown if hidden, otherwise just repainted.
			if (planeModel.isCtrlAdded()) {
				if (cursorTimer != null && !cursorTimer.isRunning()
						&& planeModel.isCursorBlink())
					cursorTimer.restart();
				if (guiMngr.getCurrentComponentContainer().isVisible())
					repaint();
				else
					guiMngr.getCurrentComponentContainer().setVisible(true);
			}
			// Cleared so the next run does not redo this work.
			planeModel.setCtrlAdded(false);

			if (wnd != null) {
				if (makeVisible && wnd != null) {
					// The window is shown once per makeVisible request.
					wnd.setVisible(true);
					makeVisible = false;
				}
				// A registered on-top window is brought forward instead of this view taking focus.
				// Otherwise focus moves here only when no component in the window owns it, or when
				// another text plane view owns it and this view belongs to the high canvas. A
				// focused child component keeps focus.
				if (PvxGUIManager.WINDOW_ON_TOP != null
						&& PvxGUIManager.WINDOW_ON_TOP != wnd)
					PvxGUIManager.WINDOW_ON_TOP.toFront();
				else {
					Component c = wnd.getFocusOwner();
					if (c != null) {
						if (c instanceof SwingDefaultTextPlaneView){
							if (guiMngr.getHighCanvas().getTextPlaneView() == this) {
								requestFocusInWindow();
							}
						}
					} else {
						requestFocus();
					}
				}
			}
		}
		// Observers are one-shot: notifying them clears the list.
		if (!MNEM_WObservers.isEmpty()) {
			notifyAllMNEM_WObservers();
		}
	}

	/**
	 * remove all listeners.
	 */
	public void removeAllListeners() {
		removeMouseMotionListener(mwh);
		removeMouseListener(mwh);
		removeFocusListener(feh);
		removeKeyListener(keh);
	}

	/**
	 * Gets the frameState.
	 * 
	 * @return frameState
	 */
	public int getFrameState() {
		return frameState;
	}

	
	/**
	 * Gets the top frame.
	 * @return Frame
	 */
	public Frame getTopFrame() {
		// A found frame is cached until setToNull. The walk stops at a JApplet, so a view in an
		// applet gets null and walks again on every call.
		if (tpFrame == null) {
			Container parent = getParent();
			while (!(parent instanceof JFrame) && !(parent instanceof JApplet) && parent != null)
				parent = parent.getParent();
			if (parent instanceof JFrame)
				tpFrame = (JFrame) parent;
			else
				tpFrame = null;
		}
		return tpFrame;
	}

	/**
	 * Not cached; accepts any Window, dialogs included, and stops at a JApplet with null.
	 */
	public Window getTopWindow() {
		Window topWindow = null;
		Container parent = getParent();
		while (!(parent instanceof Window) && !(parent instanceof JApplet) && parent != null)
			parent = parent.getParent();
		if (parent instanceof Window)
			topWindow = (Window) parent;
		else
			topWindow = null;
		return topWindow;
	}//getTopWindow
	
	/**
	 * Returns the backing swing component
	 * for this text plane. 
	 */
	public Component getImplComponent() {
		return this;
	}

	/**
	 * Sets the dragDrop list.
	 * 
	 * @param dragFrom
	 *            the drag from
	 * @param dropOn
	 *            the drop on
	 * @param droppedCtl
	 *            the dropped ctl
	 */	
	public void setDragDrop(int dragFrom, int dropOn, int droppedCtl) {
		// DragDrop takes (dropOn, dragFrom, droppedCtl), a different order from this method.
		// Entries are only appended, and inDragDropList returns the earliest match, so a later
		// duplicate source never wins.
		dragDropList.add(new DragDrop(dropOn, dragFrom, droppedCtl));
	}

	/**
	 * In drag drop list.
	 * 
	 * @param dragFrom
	 *            the drag from
	 * 
	 * @return the drag drop
	 */
	public DragDrop inDragDropList(int dragFrom) {
		DragDrop dd = null;
		Iterator<DragDrop> iter = dragDropList.iterator();
		while (iter.hasNext()) {
			dd = iter.next();
			if (dd.dragFrom == dragFrom)
				return dd;
		}
		return null;
	}

	/**
	 * dragFrom and dropOn are control ids, and dropOn is looked up as "Ctl" + id. droppedCtl is
	 * sent to the host after a successful drop.
	 */
	class DragDrop {
		/**
		 * Instantiates a new drag drop.
		 * 
		 * @param dropOn
		 *            the drop on
		 * @param dragFrom
		 *            the drag from
		 * @param droppedCtl
		 *            the dropped ctl
		 */
		public DragDrop(int dropOn, int dragFrom, int droppedCtl) {
			this.dropOn = dropOn;
			this.dragFrom = dragFrom;
			this.droppedCtl = droppedCtl;
		}

		int dropOn;
		int dragFrom;
		int droppedCtl;
	}

	/**
	 * Gets the custom cursor from the dragCursor image resources.
	 * 
	 * @return customCursor
	 */
	public Cursor getDragCursor() {
		// A null cursor is not cached, so a missing image is looked up again on the next call.
		if (dragCursor == null)
			dragCursor = makeCustomCursor("PvxDragCursor",
					"!mnd_dragdrop_no_cursor");
		return dragCursor;
	}

	/**
	 * Gets the custom cursor from the dropCursor image resources.
	 * 
	 * @return customCursor
	 */
	public Cursor getDropCursor() {
		if (dropCursor == null)
			dropCursor = makeCustomCursor("PvxDragCursor", "!mnd_dragdrop_cursor");
		return dropCursor;
	}

	/**
	 * Creates the custom cursor.
	 * 
	 * @param cursorName
	 *            the cursor name
	 * @param resourceName
	 *            the resource name
	 * 
	 * @return cursor
	 */
	private Cursor makeCustomCursor(String cursorName, String resourceName) {
		// The hot spot is the top-left pixel. An image whose size differs from the platform's best
		// cursor size is copied unscaled into a transparent ARGB image of that size. A 16x16 image
		// on a 32x32 platform fills the top-left quarter; a larger one is cropped. Returns null if
		// the image cannot be loaded.
		Image srcBitmap = guiMngr.uniGetImage(resourceName, false, this);
		Toolkit tk = Toolkit.getDefaultToolkit();
		Cursor cursor = null;
		if (srcBitmap != null) {
			int w = srcBitmap.getWidth(this);
			int h = srcBitmap.getHeight(this);
			Dimension d = tk.getBestCursorSize(w, h);
			Point point = new Point(0, 0);
			if (d.width == w && d.height == h)
				// image already has the best cursor size
				cursor = tk.createCustomCursor(srcBitmap, point, cursorName);
			else {
				// draw the image onto an image of the best cursor size
				BufferedImage bi = new BufferedImage(d.width, d.height,
						BufferedImage.TYPE_INT_ARGB);
				bi.createGraphics().drawImage(srcBitmap, 0, 0, null);
				cursor = tk.createCustomCursor(bi, point, cursorName);
			}
		}
		return cursor;
	}

	public void requestFocus() {
		super.requestFocus();
	}//requestFocus

	/**
	 * Calculate and set the size of window depending upon the requested size.
	 * 
	 * @param w
	 *            the w
	 * @param h
	 *            the h
	 */
	public void sizeMN(int w, int h) {
		// w and h are character cells. On the window path the size is cells times char size, plus
		// view and window insets, status bar, applet warning bar and any menu bar. With 80x25
		// cells at 8x16, 4-pixel window insets and no extras, that is 648 plus the view insets
		// wide and 408 high.
		int sbsz = 0;
		if (statusBar != null)
			sbsz += JavXUtil.STATBAR_H;
		int sz = 0;
		if (applet.getPvxGuiManager().getHighWindow() instanceof JavXInternalFrame) {
			JavXInternalFrame c = (JavXInternalFrame) applet
					.getPvxGuiManager().getHighWindow();
			// An internal frame is resized only when resizable, and 19 pixels are added when it
			// has no title.
			if (c.getResizable()) {
				if (c.getTitle() == null)
					sz += (19); // allow for the title bar
				c.setSize(w * planeModel.getCharWidth() + c.getInsets().right
						+ c.getInsets().left, h * planeModel.getCharHeight()
						+ sbsz + c.getInsets().top + c.getInsets().bottom
						+ getInsets().top + sz);
			}
		} else {
			sz = sbsz + MainWindow.appletWarningBar;
			Window f = (Window) applet.getPvxGuiManager()
					.getHighWindow();
			Insets insets = f.getInsets();
			int winWidth = insets.left + insets.right;
			if (f instanceof JavXDialogFrame) {
				if (((JavXDialogFrame) f).mnuBar) {
					int menuDecor = ((JavXDialogFrame) f).getJMenuBar().getHeight();
					sz += menuDecor;
				}
			}
			// speedVisible only queues the showing, so the window may still be hidden when setSize
			// runs.
			if (!f.isVisible())
				speedVisible();
			int winHeight = h * planeModel.getCharHeight()
					+ (sz + (insets.top + insets.bottom));
			f.setSize(w * planeModel.getCharWidth() + getInsets().right
					+ getInsets().left + winWidth, winHeight);
		}
		planeModel.makeSureOnTop();
	}

	/**
	 * Returns the StatusBar component of the object.
	 * 
	 * @return the StatusBar object.
	 */
	public Component getStatusBar() {
		return statusBar;
	}

	/**
	 * Adds StatusBar to the object.
	 * 
	 * @param o the new statusBar
	 */
	public void addStatusBar(Object o) {
		statusBar = (StatusBar) o;
		statusBar.setBackground(PvxGUIManager.screenColours[15]);
	}

	/**
	 * Sets the status bar message.
	 * 
	 * @param s
	 *            the s
	 * @param prefix
	 *            the prefix
	 */
	public void setStatusBarMessage(String s, int prefix) {
		if (statusBar != null)
			statusBar.setMessage(s, prefix);
	}

	/**
	 * Define status bar fields.
	 * 
	 * @param fields
	 *            the fields
	 */
	public void defineStatusBar(int[] fields) {
		if (statusBar != null)
			statusBar.defStatus(fields);
	}

	/**
	 * Gets TextPlaneMouseListener
	 * 
	 * @return the TextPlaneMouseListener.
	 */
	public TextPlaneMouseListener getMouseEventHandler() {
		return mwh;
	}

	/**
	 * Adds dialog frame.
	 */
	public void addDebugWin() {
		debugwin = new JavXDialogFrame(0, 0, planeModel.getWinWidth(),
				planeModel.getWinHeight(), applet);
		debugwin.setOwner(canvas);
	}

	/**
	 * Removes dialog frame.
	 */
	public void removeDebugWin() {
		debugwin = null;
	}

	/**
	 * Adds the debug pop up.
	 * 
	 * @param debugMode
	 *            the debug mode
	 */
	public void addDebugPopUp(boolean debugMode) {
		popup = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Debugging Environment");
		JMenuItem m;
		PopupActionListener popupActionListener = new PopupActionListener();
		m = new JMenuItem("Trace Packets");
		m.addActionListener(popupActionListener);
		popup.add(m);
		String menu = "Command mode window";
		if (debugMode)
			menu = "Clear window";
		// Menu labels double as commands that PopupActionListener compares as exact strings.
		m = new JMenuItem(menu);
		m.addActionListener(popupActionListener);
		popup.add(m);
		addMouseListener(new PopupListener(this));
	}

	/**
	 * Sets the textPlaneModel.
	 * 
	 * @param pm
	 *            the new text plane model
	 */
	public void setTextPlaneModel(TextPlaneModel pm) {
		planeModel = pm;
	}

	/**
	 * Checks for focus flag.
	 * 
	 * @return hasFocus true/false.
	 */
	public boolean hasFocusFlag() {
		return hasFocus;
	}

	/**
	 * Sets the textPlane to null.
	 */
	public void setToNull() {
		// The timer is stopped before it is dropped, which ends the blink callbacks. Call
		// removeAllListeners before this, since afterwards mwh is null and the mouse handler can
		// no longer be removed. The observer list is null afterwards, so run() and the observer
		// methods must not be used again.
		cursorTimer.stop();
		cursorTimer = null;
		tpFrame = null;
		mwh = null;
		statusBar = null;
		mse = null;
		MNEM_WObservers.clear();
		MNEM_WObservers = null;
	}

	/**
	 * Sets the g2d stroke.
	 * 
	 * @param g
	 *            the graphics
	 * @param graphObj
	 *            the graphics object
	 */
	public void setG2DStroke(Graphics g, graphicObj graphObj) {
		Graphics2D g1 = (Graphics2D) g;
		BasicStroke bs;
		// Pen styles above 1 draw 10-pixel dashes with 10-pixel gaps, and the phase of 10 starts
		// the line on a gap. Styles 0 and 1 are solid.
		if (graphObj.getPenStyle() > 1) {
			float[] dash1 = new float[2];
			dash1[0] = 10.0f;
			dash1[1] = 10.0f;
			bs = new BasicStroke(graphObj.getPenWidth(),
					BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
					dash1, 10.0f);
		} else
			bs = new BasicStroke(graphObj.getPenWidth(),
					BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		g1.setStroke(bs);
	}

	/**
	 * Sets the gradiant paint.
	 * 
	 * @param g
	 *            the new g2DPaint
	 */
	public void setG2DPaint(Graphics g, Object paint) {
		Graphics2D g1 = (Graphics2D) g;
		g1.setPaint((Paint) paint);
	}

	/**
	 * Draws part of an image scaled into a destination area.
	 * 
	 * @param g
	 *            the graphics
	 * @param bf_img
	 *            the buffered image
	 * @param dx1
	 *            the dx1
	 * @param dy1
	 *            the dy1
	 * @param dx2
	 *            the dx2
	 * @param dy2
	 *            the dy2
	 * @param sx2
	 *            the sx2
	 * @param sy2
	 *            the sy2
	 * @param sx3
	 *            the sx3
	 * @param sy3
	 *            the sy3
	 */
	public void drawG2DImage(Graphics g, Image bf_img, int dx1, int dy1,
			int dx2, int dy2, int sx2, int sy2, int sx3, int sy3) {
		Graphics2D g2 = (Graphics2D) g;
		g2.drawImage(bf_img, dx1, dy1, dx2, dy2, sx2, sy2, sx3, sy3,
				getImplComponent());
	}

	/**
	 * Draws an underline below the given text.
	 * 
	 * @param g
	 *            the graphics
	 * @param fm
	 *            the font metrics
	 * @param x
	 *            the start x
	 * @param y
	 *            the baseline y
	 * @param endX
	 *            the end x
	 * @param mnemonic
	 *            the text
	 */
	public void drawG2DUnderLine(Graphics g, FontMetrics fm, int x, int y,
			int endX, String mnemonic) {		
		Graphics2D g2 = (Graphics2D) g;		
		LineMetrics lm = fm.getLineMetrics(mnemonic, g2);
		g2.setStroke(new BasicStroke(lm.getUnderlineThickness(),
				BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
		// y is the baseline. The line sits offset plus thickness below it, truncated: offset 0.9
		// and thickness 0.7 move it down 1 pixel.
		y = y + (int) ( lm.getUnderlineOffset() + lm.getUnderlineThickness() );
		g2.drawLine(x,y,endX,y);		
	}

	/**
	 * Draws the focus rectangle.
	 * 
	 * @param g
	 *            the graphics
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 * @param dashes
	 *            the dashes
	 * @param penWidth
	 *            the width of the second stroke
	 */
	public void drawG2DFocusLines(Graphics g, int x, int y, int width,
			int height, float[] dashes, float penWidth) {
		Graphics2D g1 = (Graphics2D) g;
		int cap = BasicStroke.CAP_BUTT;
		BasicStroke bs2 = new BasicStroke(4, cap, BasicStroke.JOIN_MITER, 2,
				dashes, 5);
		g1.setStroke(bs2);
		g1.drawRect(x, y, width, height);
		BasicStroke bs1 = new BasicStroke(penWidth, cap,
				BasicStroke.JOIN_MITER);
		g1.setStroke(bs1);
	}

	/**
	 * get LineAscent of font.
	 * 
	 * @param g
	 *            the graphics
	 * @param fm
	 *            the font metrics
	 * @param fn
	 *            the text
	 */
	public int getLineAscent(Graphics g, FontMetrics fm, String fn) {
		// The ascent is truncated, so 11.8 becomes 11.
		LineMetrics lm = fm.getLineMetrics(fn, g);
		return ((int) lm.getAscent());
	}

	/**
	 * rotate Graphics around a point.
	 * 
	 * @param g
	 *            the graphics
	 * @param theta
	 *            the angle in radians
	 * @param x
	 *            the x of the rotation point
	 * @param y
	 *            the y of the rotation point
	 */
	public void rotateG2D(Graphics g, double theta, double x, double y) {
		Graphics2D g2 = (Graphics2D) g;
		g2.rotate(theta, x, y);
	}

	/**
	 * set Pattern.
	 * 
	 * @param g
	 *            the graphics
	 * @param pgo
	 *            the graphics object
	 * @param fillPattern
	 *            int gradPattern
	 */
	public void setPattern(Graphics g, graphicObj pgo, int fillPattern) {
		// Solid fills set a color; every other handled pattern installs a GradientPaint. NO_FILL
		// and unknown values leave g unchanged.
		GradientPaint gp = null;
		switch (fillPattern) {
		case FILLPATTERN_SOLID_FILL:
		case GRADPATTERN_SOLID_FILL:
			g.setColor(pgo.getFillColor());
			break;
		case FILLPATTERN_HORIZONTAL:
			// A cyclic paint repeats every twice the point distance. Fill color to white over 4
			// pixels and back gives horizontal bands every 8 pixels, anchored at the origin.
			gp = new GradientPaint(0, 0, pgo.getFillColor(), 0, 4,
					Color.white, true);
			break;
		case FILLPATTERN_VERTICAL:
			gp = new GradientPaint(0, 0, pgo.getFillColor(), 4, 0,
					Color.white, true);
			break;
		case FILLPATTERN_CHECKBOARD:
		case GRADPATTERN_CHECKBOARD:
			// x, y, a, b are the object's position and size, as setRectanglePattern's fillRect
			// shows. This is one non-cyclic ramp from fill color to pen color across the box.
			gp = new GradientPaint(pgo.getX(), pgo.getY(), pgo.getFillColor(),
					pgo.getX() + pgo.getA(), pgo.getY() + pgo.getB(), pgo
							.getPenColor());
			break;
		case FILLPATTERN_DIAGONAL_CHECKBOARD:
			gp = new GradientPaint(pgo.getX(), pgo.getY(), pgo.getPenColor(),
					pgo.getX() + pgo.getA(), pgo.getY() + pgo.getB(), pgo
							.getFillColor());
			break;
		case FILLPATTERN_DIAGONAL_FROM_BOTTOM_LEFT:
			gp = new GradientPaint(0, 0, pgo.getFillColor(), 3, 3, Color.white,
					true);
			break;
		case FILLPATTERN_DIAGONAL_FROM_TOP_LEFT:
			// Direction (+3, -3) crosses the other diagonal. As the paint is cyclic, the start
			// point only shifts the band phase.
			gp = new GradientPaint(0, 1200, pgo.getFillColor(), 3, 1197,
					Color.white, true);
			break;
		case GRADPATTERN_HORIZONTAL_GRADIENT:
			gp = new GradientPaint(pgo.getX(), pgo.getY(), pgo.getFillColor(),
					pgo.getX(), pgo.getY() + pgo.getB(), pgo.getFillColor2(),
					false);
			break;
		case GRADPATTERN_VERTICAL_GRADIENT:
			gp = new GradientPaint(pgo.getX(), pgo.getY(), pgo.getFillColor(),
					pgo.getX() + pgo.getA(), pgo.getY(), pgo.getFillColor2(),
					true);
			break;
		case GRADPATTERN_DIAGONAL_GRADIENT_FROM_BOTTOM_LEFT:
			// The ramp ends at 60% of the width and 90% of the height; beyond that the second fill
			// color is solid. x=10, y=20, a=100, b=50 gives (70, 65).
			int endX = pgo.getX() + (int) (pgo.getA() * 0.6);
			int endY = pgo.getY() + (int) (pgo.getB() * 0.9);
			gp = new GradientPaint(pgo.getX(), pgo.getY(), pgo.getFillColor(),
					endX, endY, pgo.getFillColor2(), false);
			break;
		case GRADPATTERN_DIAGONAL_GRADIENT_FROM_TOP_LEFT:
			// Runs from the bottom-left corner to 70% of the width along the top edge.
			int topEndX = pgo.getX() + (int) (pgo.getA() * 0.7);
			gp = new GradientPaint(pgo.getX(), pgo.getY() + pgo.getB(), pgo
					.getFillColor(), topEndX, pgo.getY(), pgo.getFillColor2(), false);
			break;

		default:
			break;
		}
		if (gp != null)
			setG2DPaint(g, gp);
	} // setPattern

	/**
	 * Same patterns as setPattern, but anchored at the object's own corner so bands line up with
	 * the rectangle. NO_FILL selects the pen color.
	 */
	public void setRectanglePattern(Graphics g, graphicObj pgo, int fillPattern) {
		GradientPaint gp = null;
		switch (fillPattern) {
		case FILLPATTERN_NO_FILL:
		case GRADPATTERN_NO_FILL:
			g.setColor(pgo.getPenColor());
			break;
		case FILLPATTERN_SOLID_FILL:
		case GRADPATTERN_SOLID_FILL:
			Color c = pgo.getFillColor();
			// With the Mac look and feel and fill screenColours[15], stripes are painted right
			// here. A light gray box comes first, then b / 4 bars, each 3 pixels tall, every 4
			// pixels: b = 30 gives 7 bars over 28 rows. g is left holding the bar color.
			if (((PvxGUIManager) applet.getPvxGuiManager()).macPlaf
					&& c.equals(PvxGUIManager.screenColours[15])) {
				// striped background
				g.setColor(java.awt.Color.lightGray);
				g.fillRect(pgo.getX(), pgo.getY(), pgo.getA(), pgo.getB());
				int y = 0, x = pgo.getX();
				int last = pgo.getB() / 4;
				g.setColor(PvxGUIManager.screenColours[7]);
				for (int i = 0; i < last; i++) {
					g.fillRect(x, pgo.getY() + y, pgo.getA(), 3);
					y += 4;
				}
			} else
				g.setColor(c);
			break;
		case FILLPATTERN_HORIZONTAL:
			gp = new GradientPaint(pgo.getX(), pgo.getY(), pgo.getFillColor(),
					pgo.getX(), pgo.getY() + 4, Color.white, true);
			break;
		case FILLPATTERN_VERTICAL:
			gp = new GradientPaint(pgo.getX(), pgo.getY(), pgo.getFillColor(),
					pgo.getX() + 4, pgo.getY(), Color.white, true);
			break;
		case FILLPATTERN_CHECKBOARD:
		case GRADPATTERN_CHECKBOARD:
			gp = new GradientPaint(pgo.getX(), pgo.getY(), pgo.getFillColor(),
					pgo.getX() + pgo.getA(), pgo.getY() + pgo.getB(), pgo
							.getPenColor());
			break;
		case FILLPATTERN_DIAGONAL_CHECKBOARD:
			gp = new GradientPaint(pgo.getX(), pgo.getB(), pgo.getPenColor(),
					pgo.getX() + pgo.getA(), pgo.getY() + pgo.getB(), pgo
							.getFillColor());
			break;
		case FILLPATTERN_DIAGONAL_FROM_BOTTOM_LEFT:
			gp = new GradientPaint(pgo.getX(), pgo.getY(), pgo.getFillColor(),
					pgo.getX() + 3, pgo.getY() + 3, Color.white, true);
			break;
		case FILLPATTERN_DIAGONAL_FROM_TOP_LEFT:
			gp = new GradientPaint(pgo.getX(), pgo.getB(), pgo.getFillColor(),
					pgo.getX() + 3, pgo.getB() - 3, Color.white, true);
			break;
		case GRADPATTERN_HORIZONTAL_GRADIENT:
			gp = new GradientPaint(pgo.getX(), pgo.getY(), pgo.getFillColor(),
					pgo.getX(), pgo.getY() + pgo.getB(), pgo.getFillColor2(),
					true);
			break;
		case GRADPATTERN_VERTICAL_GRADIENT:
			gp = new GradientPaint(pgo.getX(), pgo.getY(), pgo.getFillColor(),
					pgo.getX() + pgo.getA(), pgo.getY(), pgo.getFillColor2(),
					true);
			break;
		case GRADPATTERN_DIAGONAL_GRADIENT_FROM_BOTTOM_LEFT:
			int endX = pgo.getX() + (int) (pgo.getA() * 0.6);
			int endY = pgo.getY() + (int) (pgo.getB() * 0.9);
			gp = new GradientPaint(pgo.getX(), pgo.getY(), pgo.getFillColor(),
					endX, endY, pgo.getFillColor2(), false);
			break;
		case GRADPATTERN_DIAGONAL_GRADIENT_FROM_TOP_LEFT:
			int topEndX = pgo.getX() + (int) (pgo.getA() * 0.7);
			gp = new GradientPaint(pgo.getX(), pgo.getY() + pgo.getB(), pgo
					.getFillColor(), topEndX, pgo.getY(), pgo.getFillColor2(), false);
			break;
		default:
			break;
		}
		if (gp != null)
			setG2DPaint(g, gp);

	} // setRectanglePattern

	public void notifyAllMNEM_WObservers() {
		// The list is iterated directly, so an observer must not add or remove observers from
		// inside updateMNEM_W. The list is emptied after every round.
		for (MNEM_WObserver o : MNEM_WObservers) {
			o.updateMNEM_W(this);
		}
		MNEM_WObservers.clear();
	}// notifyAllMNEM_WObservers

	public void addMNEM_WObserver(MNEM_WObserver o) {
		// Equal observers are added only once.
		if (!MNEM_WObservers.contains(o))
			MNEM_WObservers.add(o);
	}// addMNEM_WObserver

	public void removeMNEM_WObserver(MNEM_WObserver o) {
		MNEM_WObservers.remove(o);
	}//removeMNEM_WObserver
	
	/**
	 * create component image.
	 */
	public void createComponentImage() {
		// createImage returns null while the component is not displayable, so this must run once
		// the view is shown and has a non-zero size. print tiles this snapshot.
		m_bi = (BufferedImage) createImage(getWidth(), getHeight());
		Graphics g = m_bi.getGraphics();
		g.setClip(0, 0, getWidth(), getHeight());
		paint(g);
	}// createComponentImage

	/**
	 * Prints the component image, split over as many pages as needed.
	 * 
	 * @see java.awt.print.Printable#print(java.awt.Graphics,
	 *      java.awt.print.PageFormat, int)
	 */
	public int print(Graphics pg, PageFormat pf, int pageIndex)
			throws PrinterException {
		// The guard uses the page count from the previous call. m_maxNumPage starts at 1, so page
		// 0 is always laid out and sets the real count for later indices. Nothing prints until
		// createComponentImage has filled m_bi.
		if (pageIndex >= m_maxNumPage || m_bi == null)
			return Printable.NO_SUCH_PAGE;
		// The tile is drawn at the imageable origin so it starts inside the page margins.
		pg.translate((int) pf.getImageableX(), (int) pf.getImageableY());
		// translation to fix margins
		int wPage = (int) pf.getHeight();
		int hPage = (int) pf.getWidth();
		int wImg = (int) pf.getImageableWidth();
		int hImg = (int) pf.getImageableHeight();
		int wComp = getWidth();
		int hComp = getHeight();
		// A zero-sized component yields no pages.
		if (wComp == 0 || hComp == 0)
			return Printable.NO_SUCH_PAGE;
		// Pages tile the component row by row. A 1000x700 view on a 468x648 imageable area gives 3
		// columns and 2 rows, 6 pages. Page 4 is column 1, row 1 and copies x 468..936, y
		// 648..700, a 468x52 strip.
		int nCol = Math.max((int) Math.ceil((double) wComp / (double) wImg), 1);
		int nRow = Math
				.max((int) Math.ceil((double) hComp / (double) hImg), 1);
		m_maxNumPage = nCol * nRow;
		int iCol = pageIndex % nCol;
		int iRow = pageIndex / nCol;
		int x = iCol * wImg;
		int y = iRow * hImg;
		int wImgInc = Math.min(wImg, wComp - x);
		int hImgInc = Math.min(hImg, hComp - y);
		pg.drawImage(m_bi, 0, 0, wImgInc, hImgInc, x, y, x + wImgInc, y
				+ hImgInc, this);
		System.gc();
		return Printable.PAGE_EXISTS;
	}// /print

	/**
	 * sets the popup invoker component, x, y positions for the component which has fired
	 * requestPopup()HST.
	 * 
	 * @param comp
	 *            the invoker component
	 * @param popX
	 *            the popup x
	 * @param popY
	 *            the popup y
	 */

	public void setPopupInvoker(Component comp, int popX, int popY) {
		invoker = comp;
		this.popX = popX;
		this.popY = popY;
	}

	/**
	 * returns the popup invoker(the component receive's the Popup request from the
	 * server).
	 */
	public Component getPopupInvoker() {
		if (invoker != null && invoker.isVisible())
			return invoker;
		return this;
	}

	/**
	 * Gets the popup menu horizontal location.
	 * 
	 * @return the popup x.
	 */
	public int getPopX() {
		return popX;
	}

	/**
	 * Gets the popup menu vertical location.
	 * 
	 * @return the popup y.
	 */
	public int getPopY() {
		return popY;
	}

	/**
	 * checks for the Default Window creation.
	 * 
	 * @return the makeVisible value(true/false)
	 */
	public boolean isMakeVisible() {
		return makeVisible;
	}

	/**
	 * set the Default Window creation flag.
	 * 
	 * @param makeVisible
	 *            the make Visible (true/false)
	 */
	public void setMakeVisible(boolean makeVisible) {
		this.makeVisible = makeVisible;
	}

	/**
	 * Paint component.
	 * 
	 * @param g
	 *            the g
	 */
	public void paintComponent(Graphics g) {
		// The model paints the text within the clip first. Graphic objects are drawn over it only
		// when the graphics list asks. clip is a reused field filled in place.
		g.getClipBounds(clip);		
		planeModel.paintPlane(g ,clip ,hasFocus);
		if (planeModel.getGraphicsList().requiresPaint()) {
			drawGraphics(g);
		} else
			super.paintComponent(g);
	}

	private void drawGraphics(Graphics g) {		
		Graphics2D g2d = (Graphics2D) g;
		LinkedList v = planeModel.getGraphicsList();		
		try {
			// The "*default*" list must exist. It is drawn first, enabled or not, then every other
			// enabled list in enumeration order, so later lists draw over earlier ones.
			ImageVector def = v.getEntry("*default*");
			int defsz = def.size();
			for (int j = 0; j < defsz; j++)
				planeModel.renderIt(g2d, def, j);
			for (Enumeration<?> e = v.elements(); e.hasMoreElements();) {
				ImageVector iv = (ImageVector) e.nextElement();
				if (iv.getEnabled()) {
					if (iv.name.equals("*default*"))
						continue;
					for (int i = 0; i < iv.size(); i++) {
						planeModel.renderIt(g2d, iv, i);
					}
				}// if enabled
			}// for
			super.paintComponent(g2d);
		} finally {
			g2d.dispose();
		}
	}// drawGraphics

	/**
	 * Internally-used pop up action listener.
	 */
	class PopupActionListener implements ActionListener {
		/**
		 * Action Performed method for pop up menu.
		 * 
		 * @param e
		 *            the e
		 */

		public void actionPerformed(ActionEvent e) {
			// Dispatch is by label text, so the labels must stay in step with addDebugPopUp.
			String s = ((JMenuItem) e.getSource()).getText();
			if (s.equals("Command mode window"))
				addDebugWin();
			else if (s.equals("Clear window"))
				repaint();
			else if (s.equals("Trace Packets"))
				JavXUtil.TRACE = !JavXUtil.TRACE;
		}
	}

	/**
	 * Used internally to handle mouse events.
	 */
	static class PopupListener extends MouseAdapter {
		private final SwingDefaultTextPlaneView view;

		/**
		 * Constructor
		 * 
		 * @param view
		 *            The view to bridge to.
		 */
		PopupListener(SwingDefaultTextPlaneView view) {
			this.view = view;
		}

		/**
		 * Mouse Pressed Event.
		 */
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * Mouse Released Event.
		 */
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * Shows the popup menu if the event is a popup trigger.
		 */
		private void maybeShowPopup(MouseEvent e) {
			// Checked on both press and release because platforms differ in which one is the popup
			// trigger.
			if (e.isPopupTrigger()) {
				view.popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Used to handle Focus Events.
	 * 
	 * 
	 */
	static class FocusEventHandler extends FocusAdapter {
		private final SwingDefaultTextPlaneView view;

		/**
		 * Used internally
		 */
		FocusEventHandler(SwingDefaultTextPlaneView view) {
			this.view = view;
		}

		public void focusGained(FocusEvent e) {
			// hasFocus gates cursor blinking and how the plane paints. The MSE, if present, is
			// told control 0.
			view.hasFocus = true;
			if (view.mse != null)
				view.mse.setCurCtrl(0);
		}

		public void focusLost(FocusEvent e) {
			view.hasFocus = false;
			if (view.mse != null)
				view.mse.setLstCtrlToLoseFocus(0);
		}
	}

	/**
	 * Used to handle Key Events
	 * 
	 * 
	 */
	static class KeyEventHandler extends KeyAdapter {
		private final SwingDefaultTextPlaneView view;

		/**
		 * Used internally
		 */
		KeyEventHandler(SwingDefaultTextPlaneView view) {
			this.view = view;

		}

		public void keyPressed(KeyEvent e) {
			int state = 0;
            int pCode = e.getKeyCode();
            // Keys pressed with Alt held, and presses of Alt, Shift or Control alone, send
            // nothing.
            if ( !e.isAltDown() &&
            	 pCode != KeyEvent.VK_ALT &&
            	 pCode != KeyEvent.VK_SHIFT &&
            	 pCode != KeyEvent.VK_CONTROL
            	 ) { //ignore alt key
            	// state bit 1 is Shift and bit 2 is Control, so Ctrl+Shift+F5 sends 0, 3, VK_F5.
            	if( e.isShiftDown() ) {
            		state |= 1;
            	}
            	if( e.isControlDown() ) {
            		state |= 2;
            	}
            	switch (pCode ) {
            	case KeyEvent.VK_TAB:
             		// A modified Tab goes out as a three-byte code and is not consumed. A plain
             		// Tab goes out as the single key code and is consumed. keyTyped skips '\t', so
             		// it is not sent twice.
             		if(state > 0){
             			write3BKeyCode(e.getKeyCode(), state);
                	}else{
                		write1BKeyCode(e.getKeyCode());             		
                		e.consume();
                	}
                	break;
            	case KeyEvent.VK_DELETE:
            		// Delete and Insert are sent as 46 and 45 instead of their Java key codes.
            		// keyTyped drops 127, so Delete is not also sent as a character.
            		write3BKeyCode(46, state);
            		e.consume();
            		break;
            	case KeyEvent.VK_F1:
            	case KeyEvent.VK_F2:
            	case KeyEvent.VK_F3:
            	case KeyEvent.VK_F4:
            	case KeyEvent.VK_F5:
            	case KeyEvent.VK_F6:
            	case KeyEvent.VK_F7:
            	case KeyEvent.VK_F8:
            	case KeyEvent.VK_F9:
            	case KeyEvent.VK_F10:
            	case KeyEvent.VK_F11:
            	case KeyEvent.VK_F12:
            	case KeyEvent.VK_HOME:
            	case KeyEvent.VK_LEFT:
            	case KeyEvent.VK_UP:
            	case KeyEvent.VK_RIGHT:
            	case KeyEvent.VK_DOWN:
            	case KeyEvent.VK_PAGE_UP:
            	case KeyEvent.VK_PAGE_DOWN:
            	case KeyEvent.VK_END:            	
            		// Function and navigation keys send the Java virtual key code unchanged, so
            		// the receiver must use the same numbering.
            		write3BKeyCode(e.getKeyCode(), state);
            		break;            		
            	case KeyEvent.VK_INSERT:
            		write3BKeyCode(45, state);
            		break;
            	}
            }
		}

		/**
		 * Write 3B key code.
		 * 
		 * @param keyCode
		 *            the key code
		 * @param mode
		 *            the mode
		 */
		public void write3BKeyCode(int keyCode, int mode) {			
			// Frame order is fixed: a 0 marker, the modifier mask, the key code, then a flush.
			view.applet.write(0);
			view.applet.write((byte) mode);
			view.applet.write(keyCode);
			view.applet.writeflush();
		}// write3BKeyCode

		public void write1BKeyCode(int keyCode) {			
			view.applet.write(keyCode);
			view.applet.writeflush();
		}// write1BKeyCode		 

		public void keyTyped(KeyEvent e) {
			// Alt-modified characters are dropped, matching keyPressed.
			if(e.isAltDown())
				return;
            // The character is truncated to its low byte, so only characters up to U+00FF arrive
            // intact. Enter goes out as a carriage return.
            byte k = (byte)e. getKeyChar();
            if( k == '\n') // enter key
            	k =(byte)'\r';            
            if( k == '\t'){// tab
               	return;            	
        	}
             if( k == KeyEvent.VK_DELETE){//delete key
             	return;
          	}
            view.applet.write(k);
            view.applet.writeflush();
            
		}
	}// keyEventHandle

	/**
	 * Used internally to handle mouse events.
	 * 
	 * 
	 */
	public class MouseEventHandler implements TextPlaneMouseListener {
		MouseEvent curEvnt;
		byte curStatus;
		Point loc = new Point();
		JLayeredPane lp;
		DragDrop curDD;
		MouseDropHandler mddh;

		/**
		 * Calls setCurEvnt
		 * 
		 * @param e
		 *            The MouseEvent.
		 */
		public void setCurEvnt(MouseEvent e) {
			curEvnt = e;
		}

		/**
		 * Returns Mouse Event 'e'.
		 */
		public MouseEvent getCurEvnt() {
			return curEvnt;
		}

		/**
		 * Returns Mouse Listener.
		 */
		public MouseListener getMouseListener() {
			return this;
		}

		/**
		 * Returns Mouse Motion Adapter.
		 */
		public MouseMotionListener getMouseMotionListener() {
			return this;
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mouseClicked(MouseEvent e) {
		}

		/**
		 * Updates current mouse position.
		 */
		public void flushMSE() {
			// Builds the MSE snapshot from the last recorded mouse event. The MSE object is
			// created before the early return, so getMse yields one even when no mouse event has
			// arrived yet.
			if (mse == null)
				mse = canvas.createMSE();
			if (curEvnt == null)
				return;
			mse.setMseStatus(curStatus);
			MouseEvent me = curEvnt;
			JFrame wnd = (JFrame) getTopFrame();
			int sz = 0;
			// For a frame other than the main window, loc becomes that frame's offset from the
			// main window when both are visible. It is passed below as the second argument of each
			// setter. Inside the main window or an applet the offset stays 0,0.
			if (wnd != null && !(wnd instanceof MainWindow)) {
				if (wnd.isVisible())
					wnd.getLocation(loc);
				if (wnd instanceof PvxWindow) {
					if (((PvxWindow) wnd).isDialWMnu()) {
						// A dialog-style window with a menu shifts y by -25 pixels.
						sz = -25;
					}
				}
				int startx = loc.x;
				int starty = loc.y;
				Window uw = (Window) ((SwingGUIManager) applet
						.getPvxGuiManager()).getMainWindow();
				if (uw.isVisible()) {
					uw.getLocation(loc);
					loc.x = startx - loc.x;
					loc.y = starty - loc.y;
				}
			}
			Component srcComp = me.getComponent();
			if (!(srcComp instanceof SwingDefaultTextPlaneView)) {
				Component p = srcComp.getParent();
				// An event from a child of a scroll pane or drop box is measured from that
				// container's corner instead. The climb stops at the first JLayeredPane.
				while (p != null && !(p instanceof javax.swing.JLayeredPane)
						&& !(p instanceof pvxScrollPane)
						&& !(p instanceof pvxDropBox))
					p = p.getParent();
				if (p instanceof pvxScrollPane || p instanceof pvxDropBox)
					srcComp = p;
			}
			// now add left corner of the component
			// to get the mouse position relative to the plane.
			int x = srcComp.getX();
			int y = srcComp.getY() + sz;
			x += me.getX(); // current mouse x
			y += me.getY(); // current mouse y		
			int sry = planeModel.getScrOffRow();
			int srx = planeModel.getScrOffCol();
			int r, c;
			// Row and column become 0xFF when the event lies above or left of the scroll offset.
			// Otherwise they are whole character cells: y = 53, offset 5 and char height 16 give
			// row (53 - 5) / 16 = 3.
			if (me.getY() < sry)
				r = 0xFF;
			else
				r = (y - sry) / planeModel.getCharHeight();
			if (me.getX() < srx)
				c = 0xFF;
			else
				c = (x - srx) / planeModel.getCharWidth();
			// The second arguments are the window offset in cells, e.g. loc.x = 160 with char
			// width 8 gives 20 columns.
			mse.setColumn(c, loc.x / planeModel.getCharWidth());
			mse.setLine(r, loc.y / planeModel.getCharHeight());
			mse.setCurrentX(x, loc.x);
			mse.setCurrentY(y, loc.y);
			// loc is reused on every flush. Resetting it keeps one window's offset from leaking
			// into a later event from the main window or a hidden frame.
			loc.x = 0;
			loc.y = 0;
		}

		/**
		 * Records the Mouse Moved event.
		 * 
		 * @param e
		 *            The MouseEvent
		 */

		public void mouseMoved(MouseEvent e) {
			// Moves are only recorded. Nothing is sent; the position reaches the host when getMse
			// flushes it.
			curEvnt = e;
			setCurrentStatus(e);
		}

		/**
		 * Sends response If Mouse Dragged event occured.
		 * 
		 * @param e
		 *            The Mouse Event
		 */
		public void mouseDragged(MouseEvent e) {
			curEvnt = e;
			setCurrentStatus(e);
			if (!shouldSndMSE(e, false))
				return;
			// Mouse messages start with 0 then -1, followed by the button mask. Every drag event
			// that shouldSndMSE passes sends one.
			applet.write(0);
			applet.write(-1); // write function signifies mouse event
			applet.write(curStatus);
			applet.writeflush();
		}

		/**
		 * curStatus is a button mask: 1 left, 2 right, 4 middle. Left and right combine to 3.
		 * Middle is reported only when left is up, and then a right button is not included.
		 */
		private void setCurrentStatus(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				if (SwingUtilities.isRightMouseButton(e))
					curStatus = 1 | 2;
				else
					curStatus = 1;
			} else if (SwingUtilities.isMiddleMouseButton(e))
				curStatus = 4;
			else if (SwingUtilities.isRightMouseButton(e))
				curStatus = 2;
			else
				curStatus = 0;
			
		}

		/**
		 * Sendresponse If Mouse Pressed event occured.
		 * 
		 * @param e
		 *            The MouseEvent
		 */
		public void mousePressed(MouseEvent e) {		
			curEvnt = e;
			setCurrentStatus(e);
			// Any host popup still showing is answered with an empty response before this press is
			// handled.
			if (applet.getPvxGuiManager().isPopupVis())
				applet.sendPopupResponse(0, "");
			// Focus is taken only when the press lands on the view itself and its canvas is the
			// high canvas. Presses on child components leave focus with them.
			if (!hasFocus && e.getSource() instanceof SwingDefaultTextPlaneView && guiMngr.getHighCanvas() == canvas) {
				requestFocus();
			}
			// A right press counts as a popup request. It never starts a drag and records the
			// invoker in shouldSndMSE.
			boolean popup = SwingUtilities.isRightMouseButton(e);
			// Drag drop code starts
			if (!popup && !dragDropList.isEmpty()) {
				Component comp = (Component) e.getSource();
				if (comp instanceof PvxComponent) {
					PvxComponent pc = (PvxComponent) comp;
					// In a grid, only a press in column 0 starts a drag.
					if (comp instanceof PvxGrid) {
						if (((PvxGrid) comp).columnAtPoint(new Point(e.getX(),
								e.getY())) == 0)
							doDrag(pc);
					} else
						doDrag(pc);
				}
			}
			// Drag drop code ends
			if (!shouldSndMSE(e, popup))
				return;
			// The press is still reported after a drag starts. A left double click sends 0x11 in
			// place of the button mask.
			applet.write(0);
			applet.write(-1); // write function signifies mouse event
			if (SwingUtilities.isLeftMouseButton(e)
					&& e.getClickCount() == 2) {
				applet.write(0x11);
			} else
				applet.write(curStatus);
			applet.writeflush();			
		}

		/**
		 * Starts a drag only for a control registered as a drag source. The drop target is looked
		 * up among the active controls as "Ctl" plus its id. A scroll pane is replaced by its
		 * view, so the handler listens on the component the mouse actually enters.
		 */
		private void doDrag(PvxComponent pc) {
			int ctl = pc.getCtl();
			curDD = inDragDropList(ctl);
			if (curDD != null) {
				planeModel.setAllCursors(getDragCursor());
				Object o = applet.getPvxGuiManager().getHighActiveCtrls().get(
						"Ctl" + curDD.dropOn);
				if (o != null && o instanceof Component) {
					if (o instanceof JScrollPane)
						o = ((JScrollPane) o).getViewport().getView();
					// One MouseDropHandler is created and reused. It is attached to the current
					// target here and detached in mouseReleased.
					if (mddh == null)
						mddh = new MouseDropHandler(SwingDefaultTextPlaneView.this);					
					mddh.setDropOnComp((Component)o);
				}
			}
		}

		/**
		 * Completes a drag and drop or sends the mouse release.
		 * 
		 * @param e
		 *            The MouseEvent
		 */
		public void mouseReleased(MouseEvent e) {
			curEvnt = e;
			setCurrentStatus(e);
			boolean popup = SwingUtilities.isRightMouseButton(e);
			// A completed drop sends droppedCtl and suppresses the usual release message. A drop
			// completes when the deepest component under the release point is the target control.
			// A miss falls through and is reported as an ordinary release.
			if (!popup && curDD != null)
				try {
					// The layered pane is looked up on the first drop and kept. The current
					// component container must be a JLayeredPane.
					if (lp == null)
						lp = (JLayeredPane) guiMngr.getCurrentComponentContainer();
					Component cp = (Component) e.getSource();					
					Point loc = SwingUtilities.convertPoint(cp, e.getX(), e.getY(), lp);
					Component comp = SwingUtilities.getDeepestComponentAt(lp,
							loc.x, loc.y);

					if (comp instanceof PvxComponent
							&& ((PvxComponent) comp).getCtl() == curDD.dropOn) {				
							// List components also receive the drop point in their own
							// coordinates.
							if (comp instanceof SwingListTextComponent) {
								Point pt = SwingUtilities.convertPoint(cp, e
										.getX(), e.getY(), comp);
								SwingListTextComponent lt = (SwingListTextComponent) comp;
								lt.setDroppedOn(pt);
						}
						applet.sendCtl(curDD.droppedCtl);
						return;
					}
				} finally {
					// Runs for hits, misses and exceptions alike. The drop listener comes off, the
					// drag ends and every cursor returns to the model's current one.
					if(mddh != null)
						mddh.removeList();
					curDD = null;
					planeModel.setAllCursors(Cursor.getPredefinedCursor(planeModel.getCurCursor()));					                                        
				}
			if (!shouldSndMSE(e, false))
				return;
			applet.write(0);
			applet.write(-1); // write function signifies mouse event
			// Release codes: left -127, left double click -111, middle -124, right -126.
			if (SwingUtilities.isLeftMouseButton(e)) {
				int mseCode = -127;
				if (e.getClickCount() == 2)
					mseCode = -111;
				applet.write(mseCode);
			} else if (SwingUtilities.isMiddleMouseButton(e))
				applet.write(-124);
			else if (popup)
				applet.write(-126);
			applet.writeflush();					
		}

		public void mouseEntered(MouseEvent e){
			curEvnt = e;
			setCurrentStatus(e);
		}
		
	}// MouseEventHandler

	/**
	 * Listens only on the current drop target during a drag. It shows the drop cursor while the
	 * mouse is over the target and the drag cursor once it leaves.
	 */
	public static class MouseDropHandler extends MouseAdapter {
		Component dropOnCmp;
		private final SwingDefaultTextPlaneView view;	      

		public MouseDropHandler(SwingDefaultTextPlaneView view) {
			this.view = view;
		}

		public void setDropOnComp(Component dropOnCmp){
			this.dropOnCmp = dropOnCmp;
			// Each call adds the listener again, so every setDropOnComp must be matched by
			// removeList. dropOnCmp must not be null.
			dropOnCmp.addMouseListener(this);
		}

		public void removeList(){
			if(dropOnCmp != null){
				dropOnCmp.removeMouseListener(this);
				dropOnCmp = null;
			}
		}

		public void mouseEntered(MouseEvent me){
			((Component)me.getSource()).setCursor(view.getDropCursor());
		}

		public void mouseExited(MouseEvent me){
			((Component)me.getSource()).setCursor(view.getDragCursor());			
		}
	}
}
