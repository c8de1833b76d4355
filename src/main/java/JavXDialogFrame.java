/*
 * Hosts a character-cell text plane (a DefaultPvxCanvas) in a top-level Swing frame. The frame can
 * be a plain debug window, an undecorated dialog, a decorated dialog or a full-screen window, and
 * controls, child internal frames and an optional status bar are placed in the root pane's layered
 * pane. Frame size and location are worked out in character cells from the plane model's cell
 * width and height, plus insets and the heights of the menu bar, a security warning bar and the
 * status bar. The static standardFrameInsets, shared by all frames, starts unknown; frames sized
 * before it is measured use defaultFrameInsets and correct their height when shown while it is
 * still unknown. Focus and raising defer to PvxGUIManager.WINDOW_ON_TOP, and dispose unregisters
 * the frame and its controls from the host's GUI manager before releasing its references.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

class JavXDialogFrame
        extends JFrame
        implements SwingWindow, PvxComponent {
    boolean debugWin = false;
    /**
     * Menu bars owned by this frame, keyed "Ctl" plus the control number; dispose looks up
     * mnuBarCtl here before trying the manager's table.
     */
    Hashtable menuBars = new Hashtable();
    JDesktopPane desktop;
    public StatusBar statusBar;
    public PvxCanvas canvas;
    boolean statBar;
    boolean mnuBar;
    boolean secure = true;
    boolean resizable;
    boolean rszWScrl;
    PvxHost applet;
    JMenuBar mb;
    boolean fullscreen;
    /**
     * Size right after setup, updated by insets correction; MyCompListener never lets the frame
     * grow past it.
     */
    int origWidth;
    int origHeight;
    /**
     * Set by correctFrameSize so that MyCompListener ignores the one resize event caused by its
     * own setSize.
     */
    private boolean pvxEvent;
    /**
     * True when setUpFrame had to use defaultFrameInsets, so correctFrameSize must adjust the
     * height.
     */
    boolean needsCorrectInsets;
    public static final int borderW = 8;
    private boolean windScrllWidth;
    private boolean windScrllHeight;
    private boolean nodecoration;
    Point restoreXY = new Point(0, 0);
    /**
     * Controls active in this frame, keyed "Ctl<n>". A ButtonGroup stored under "Ctl<n>" also has
     * one entry per member under "Ctl<n>:<subId>". DlFrameInit hands this same table to the GUI
     * manager as its high active controls.
     */
    private Hashtable ActiveCtls = new Hashtable();
    boolean multiActive;
    TextPlaneModel planeModel;
    TextPlaneView planeView;
    /**
     * -500000 means no menu-bar control number has been assigned; dispose skips menu-bar cleanup
     * while this value holds.
     */
    int mnuBarCtl = -500000;
    /**
     * Measured top plus bottom insets of a shown frame, shared by all instances; it stays -1 until
     * correctFrameSize first records it.
     */
    public static int standardFrameInsets = -1;
    /**
     * Guessed top plus bottom insets, used by setUpFrame while standardFrameInsets is below 1.
     */
    public static int defaultFrameInsets = 25;
    pvxWindowListener pwl;
    public PrintPlane printableCvs;
    public PvxCanvas owner;
    /**
     * Plane size in character columns and rows, as passed to the constructor.
     */
    int argWidth;
    int argHeight;

    /**
     * Builds a plain debug window titled "Debug" that disposes on close and has no window listener
     * or manager registration, then shows it at once. Its size uses whatever insets the frame
     * reports before it is displayable, and addDialFrm is told this is the debug case.
     */
    public JavXDialogFrame(int x, int y, int width, int height, PvxHost host) {
        super("Debug");
        this.debugWin = true;
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.canvas = new DefaultPvxCanvas(x, y, width, height, 2, (int[]) null, 0, false, "Debug", host);
        this.planeModel = this.canvas.getTextPlaneModel();
        this.planeView = this.canvas.getTextPlaneView();
        // Width is columns times cell width plus plane border, side insets and 3 pixels; height is
        // rows times cell height plus top and bottom insets. For example, 80 columns of 8 px with
        // border 4 and zero insets gives 640 + 4 + 3 = 647.
        this.setSize(this.planeModel.getCharWidth() * width + this.planeModel.getPlaneBorder() + this.getInsets().left + this.getInsets().right + 3, height * this.planeModel.getCharHeight() + this.getInsets().top + this.getInsets().bottom);
        this.rootPane.getLayeredPane().add(this.canvas.getTextPlaneView().getImplComponent(), JLayeredPane.DEFAULT_LAYER);
        this.planeView.getImplComponent().reshape(0, 0, width * this.planeModel.getCharWidth() + this.getInsets().left, height * this.planeModel.getCharHeight());
        this.applet = host;
        this.planeModel.addDialFrm(true);
        this.setVisible(true);
    }

    /**
     * Full-screen variant: it is built on the device's default configuration and set up by
     * DlFrameInit, which receives every option except option0. It is then made undecorated and
     * non-resizable and handed to the device as its full-screen window. No resize listener is
     * added.
     */
    public JavXDialogFrame(int x, int y, int width, int height, String tittle, int[] intArgs, int intArg, boolean option0, boolean option1, boolean option2, boolean option3, boolean option4, boolean canvasFlag, boolean stattbar, PvxHost host, boolean menuBar, boolean resizable, boolean option5, GraphicsDevice device) {
        super(device.getDefaultConfiguration());
        this.DlFrameInit(x, y, width, height, tittle, intArgs, intArg, option1, option2, option3, option4, canvasFlag, stattbar, host, menuBar, resizable, option5);
        this.fullscreen = true;
        device.getDisplayMode();
        // Any exception from the full-screen switch is swallowed, so construction still completes
        // if the switch fails partway.
        try {
            this.setUndecorated(true);
            this.setResizable(false);
            device.setFullScreenWindow(this);
            this.validate();
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Undecorated variant: nodecoration is set before DlFrameInit so that setUpFrame adds no
     * border allowance. The menu bar, status bar and resizing are all off.
     */
    public JavXDialogFrame(int x, int y, int width, int height, String tittle, int[] intArgs, int intArg, PvxHost host, boolean multiActive) {
        super(tittle);
        this.multiActive = multiActive;
        this.nodecoration = true;
        this.setUndecorated(true);
        this.DlFrameInit(x, y, width, height, tittle, intArgs, intArg, false, false, false, false, false, false, host, false, false, false);
        // The listener keeps user resizing within the size computed during setup.
        this.addComponentListener(new JavXDialogFrame.MyCompListener(this));
    }

    public JavXDialogFrame(int x, int y, int width, int height, String tittle, int[] intArgs, int intArg, boolean option1, boolean option2, boolean option3, boolean option4, boolean canvasFlag, boolean stattbar, PvxHost host, boolean menuBar, boolean resizable, boolean option5, boolean multiActive) {
        super(tittle);
        this.multiActive = multiActive;
        this.DlFrameInit(x, y, width, height, tittle, intArgs, intArg, option1, option2, option3, option4, canvasFlag, stattbar, host, menuBar, resizable, option5);
        this.addComponentListener(new JavXDialogFrame.MyCompListener(this));
    }

    /**
     * Shared setup for the three non-debug constructors. It must run after nodecoration and
     * multiActive are set, because setUpFrame and the glass-pane step read them.
     */
    public void DlFrameInit(int x, int y, int width, int height,
            String tittle, int[] intArgs, int intArg, boolean option1, boolean option2,
            boolean option3, boolean option4, boolean canvasFlag,
            boolean stattbar, PvxHost host, boolean menuBar, boolean resizable,
            boolean option5) {
        this.rszWScrl = false;
        this.mnuBar = menuBar;
        this.resizable = resizable;
        this.setResizable(resizable);
        // mnuBar must be set before setUpFrame, which reserves MENUBAR_H pixels for the menu bar
        // and shifts the plane view down by the same amount.
        if (this.mnuBar) {
            this.mb = new JMenuBar();
            this.mb.setBorderPainted(false);
            JMenu menu = new JMenu("Help");
            this.mb.add(menu);
            this.rootPane.setMenuBar(this.mb);
        }

        this.applet = host;
        this.argWidth = width;
        this.argHeight = height;
        this.statBar = stattbar;
        // A title of exactly "Page To Print" selects the canvas constructor that takes the extra
        // true argument; a null title takes the other path.
        if (tittle != null && tittle.equals("Page To Print")) {
            this.canvas = new DefaultPvxCanvas(x, y, this.argWidth, this.argHeight, 2, intArgs, intArg, canvasFlag, tittle, this.applet, true);
        } else {
            this.canvas = new DefaultPvxCanvas(x, y, this.argWidth, this.argHeight, 2, intArgs, intArg, canvasFlag, tittle, this.applet);
        }

        this.planeModel = this.canvas.getTextPlaneModel();
        this.planeView = this.canvas.getTextPlaneView();
        this.setUpFrame();
        // Closing is left to pvxWindowListener; the frame itself never disposes on close.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.pwl = new pvxWindowListener(this, this.applet);
        this.addWindowListener(this.pwl);
        // Places the frame so that the plane's origin sits at cell (x, y). For example, x=10, y=5
        // with 8x16 cells, border 4 and top inset 0 gives (76, 80).
        this.setLocation(this.planeModel.getCharWidth() * x - this.planeModel.getPlaneBorder(), this.planeModel.getCharHeight() * y - this.getInsets().top);
        this.planeModel.addDialFrm(false);
        // Makes this frame's control table the manager's current high active table; removeAllCtrl
        // and dispose compare against it by identity.
        this.applet.getPvxGuiManager().setHighActiveCtrls(this.ActiveCtls);
        // Recorded after setUpFrame, so these limits include the insets, menu bar and status bar.
        this.origWidth = this.getWidth();
        this.origHeight = this.getHeight();
        // Only frames that are not multiActive get a PvxGlassPane, and it is installed hidden.
        if (!this.multiActive) {
            this.setGlassPane(new PvxGlassPane(this.applet));
            this.getGlassPane().setVisible(false);
        }
    }

    /**
     * While the GUI manager has a WINDOW_ON_TOP that is another window, focus requests and toFront
     * are ignored and isFocusable reports false. With none set, or with this frame on top, normal
     * Swing behaviour applies.
     */
    public void requestFocus() {
        if (PvxGUIManager.WINDOW_ON_TOP == null || PvxGUIManager.WINDOW_ON_TOP == this) {
            super.requestFocus();
        }
    }

    /**
     * Returns false without asking Swing while another window is on top.
     */
    public boolean requestFocusInWindow() {
        return PvxGUIManager.WINDOW_ON_TOP != null && PvxGUIManager.WINDOW_ON_TOP != this ? false : super.requestFocusInWindow();
    }

    public boolean isFocusable() {
        boolean focusable = true;
        if (PvxGUIManager.WINDOW_ON_TOP != null && PvxGUIManager.WINDOW_ON_TOP != this) {
            focusable = false;
        }

        return focusable;
    }

    public void toFront() {
        if (PvxGUIManager.WINDOW_ON_TOP == null || PvxGUIManager.WINDOW_ON_TOP == this) {
            super.toFront();
        }
    }

    /**
     * Records this frame's measured top plus bottom insets as the shared standard. If setUpFrame
     * used the default guess, the height changes by the difference: a measured 31 against the
     * default 25 adds 6 pixels.
     */
    private void correctFrameSize() {
        Insets insets = this.getInsets();
        standardFrameInsets = insets.bottom + insets.top;
        if (this.needsCorrectInsets) {
            int diff = standardFrameInsets - defaultFrameInsets;
            int newHeight = this.getHeight() + diff;
            // Marks the coming resize as internal so that MyCompListener does not clamp a taller
            // height back to the old origHeight.
            this.pvxEvent = true;
            this.setSize(this.getWidth(), newHeight);
            // The corrected height becomes the new upper limit for user resizing.
            this.origHeight = this.getHeight();
        }
    }

    /**
     * Computes the frame size from the plane's cell grid plus allowances for decoration, menu bar,
     * a security warning bar and the status bar. It then adds the plane view, and the status bar
     * if any, to the layered pane.
     */
    private void setUpFrame() {
        int viewTop = 0;
        int extraHeight;
        int extraWidth;
        if (this.nodecoration) {
            extraHeight = 0;
            extraWidth = 0;
        } else {
            // A value below 1 means no frame has been measured yet, so the default is used and the
            // height is flagged for correction on showing.
            if (standardFrameInsets < 1) {
                extraHeight = defaultFrameInsets;
                this.needsCorrectInsets = true;
            } else {
                extraHeight = standardFrameInsets;
            }

            extraWidth = 8;
        }

        // The menu bar takes MENUBAR_H pixels at the top, so the view starts below it and the
        // frame grows by the same amount.
        if (this.mnuBar) {
            viewTop += JavXUtil.MENUBAR_H;
            extraHeight += JavXUtil.MENUBAR_H;
        }

        if (this.rszWScrl) {
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            this.rootPane.getLayeredPane().add(this.planeView.getImplComponent(), JLayeredPane.DEFAULT_LAYER);
            scrollPane.setViewportView(this.rootPane.getLayeredPane());
            ((JComponent) this.planeView.getImplComponent()).setPreferredSize(new Dimension(this.planeModel.getCharWidth() * this.argWidth + this.getInsets().left, this.planeModel.getCharHeight() * this.argHeight));
            JPanel panel = new JPanel(new BorderLayout());
            panel.setPreferredSize(new Dimension(this.planeModel.getCharWidth() * this.argWidth + this.getInsets().left, this.planeModel.getCharHeight() * this.argHeight));
            panel.add(scrollPane, BorderLayout.CENTER);
            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(panel, BorderLayout.CENTER);
            extraHeight += 12;
            this.setResizable(true);
        } else {
            // The view goes straight into the layered pane at (0, viewTop), sized to the grid plus
            // the left inset.
            this.rootPane.getLayeredPane().add(this.planeView.getImplComponent(), JLayeredPane.DEFAULT_LAYER);
            this.planeView.getImplComponent().reshape(0, viewTop, this.planeModel.getCharWidth() * this.argWidth + this.getInsets().left, this.planeModel.getCharHeight() * this.argHeight);
        }

        // When a security manager refuses top-level windows and the Mac look-and-feel is not in
        // use, extra height is reserved for a warning bar and secure is cleared. Resizable frames
        // reserve appletWarningBar pixels; other frames reserve WIN_Y.
        SecurityManager securityManager = System.getSecurityManager();
        if (securityManager != null && !((PvxGUIManager) this.applet.getPvxGuiManager()).macPlaf && !JavXUtil.checkTopLevelWindow(securityManager)) {
            if (this.resizable) {
                extraHeight += MainWindow.appletWarningBar;
            } else {
                extraHeight += JavXUtil.WIN_Y;
            }

            this.secure = false;
        }

        // Example: 80 columns of 8 px, zero insets, decorated, gives 640 + 8 = 648 wide. 25 rows
        // of 16 px with the default 25-pixel insets and no menu bar gives 400 + 25 = 425 high.
        int frameWidth = this.planeModel.getCharWidth() * this.argWidth + this.getInsets().left + this.getInsets().right + extraWidth;
        int frameHeight = this.argHeight * this.planeModel.getCharHeight() + this.getInsets().top + this.getInsets().bottom + extraHeight;
        // The status bar is first placed just below the grid, at x = -5 in the modal layer, and
        // the frame grows by its height; sizeStatusBar then repositions it from the final frame
        // size.
        if (this.statBar) {
            this.statusBar = new StatusBar("", this.canvas, this.planeModel.getScrWinWidth(), this.planeModel.getCharHeight());
            this.statusBar.reshape(-5, frameHeight, frameWidth, JavXUtil.STATBAR_H);
            frameHeight += this.statusBar.getHeight();
            this.rootPane.getLayeredPane().add(this.statusBar, JLayeredPane.MODAL_LAYER);
        }

        this.setSize(frameWidth, frameHeight);
        this.sizeStatusBar();
    }

    public Hashtable getActiveCtrls() {
        return this.ActiveCtls;
    }

    public PvxCanvas getCanvas() {
        return this.canvas;
    }

    public boolean getResizable() {
        return this.resizable;
    }

    /**
     * Width is applied as given; the height gains the plane view's top inset and the frame's top
     * and bottom insets.
     */
    public void setFrmSize(int width, int height) {
        this.setSize(width, height + this.planeView.getTopInset() + this.getInsets().top + this.getInsets().bottom);
    }

    /**
     * Pins the status bar to the bottom: its y is the frame height minus the top and bottom insets
     * minus its own height, for example 441 − (0 + 0 + 16) = 425. Does nothing when the frame has
     * no status bar.
     */
    public void sizeStatusBar() {
        if (this.statusBar != null) {
            this.statusBar.setLocation(-5, this.getSize().height - (this.getInsets().top + this.getInsets().bottom + this.statusBar.getHeight()));
            this.statusBar.revalidate();
        }

    }

    public JRootPane getRootPane() {
        return this.rootPane;
    }

    /**
     * Creates an internal frame in this frame's modal layer, positioned using the child's own cell
     * size. A positive offset lifts the top by that many pixels and adds the same amount to the
     * height, so the bottom edge stays put; extraHeight adds 25 more pixels. For example, 16-px
     * rows, y=2, height=10, offset=20 and zero insets give top 12 and height 180, or 205 with
     * extraHeight.
     */
    public JavXInternalFrame addChildWindow(int x, int y, int width, int height, String title, int[] intArgs, int intArg, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, int offset, boolean extraHeight, boolean option6, boolean fontwin, PvxHost host) {
        JavXInternalFrame frame = new JavXInternalFrame(x, y, width, height, title, intArgs, intArg, option1, option2, option3, option4, option5, extraHeight, option6, fontwin, host);
        int charWidth = frame.canvas.getTextPlaneModel().getCharWidth();
        int charHeight = frame.canvas.getTextPlaneModel().getCharHeight();
        if (offset > 0) {
            if (extraHeight) {
                frame.reshape(charWidth * x, charHeight * y - offset, charWidth * width + frame.getInsets().left + frame.getInsets().right, height * charHeight + offset + frame.getInsets().top + frame.getInsets().bottom + 25);
            } else {
                frame.reshape(charWidth * x, charHeight * y - offset, charWidth * width + frame.getInsets().left + frame.getInsets().right, height * charHeight + offset + frame.getInsets().top + frame.getInsets().bottom);
            }
        } else if (extraHeight) {
            frame.reshape(charWidth * x, charHeight * y, charWidth * width + frame.getInsets().left + frame.getInsets().right, height * charHeight + frame.getInsets().top + frame.getInsets().bottom + 25);
        } else {
            frame.reshape(charWidth * x, charHeight * y, charWidth * width + frame.getInsets().left + frame.getInsets().right, height * charHeight + frame.getInsets().top + frame.getInsets().bottom);
        }

        this.rootPane.getLayeredPane().add(frame, JLayeredPane.MODAL_LAYER);
        // Tells the plane model that a child frame was added, passing option5 and fontwin.
        this.planeModel.addInternalFrm(option5, fontwin);
        return frame;
    }

    /**
     * Clears the PvxComponents in the modal layer and strips their listeners. The manager's
     * highlighted control is dropped if it is among them. Global controls stay in the layered pane
     * and are removed through the manager only when removeGlobal is true; all other controls are
     * taken out of the layered pane. ActiveCtls is emptied afterwards.
     */
    public void removeAllCtrl(boolean removeGlobal) {
        // Works on an array snapshot, so removing from the layered pane inside the loop does not
        // disturb the iteration.
        Component[] components = this.rootPane.getLayeredPane().getComponentsInLayer(JLayeredPane.MODAL_LAYER);
        PvxComponent highCtrl = this.applet.getPvxGuiManager().getHighCtrl();
        Hashtable globalCtrls = this.applet.getPvxGuiManager().getGlobalCtrls();

        for (int i = 0; i < components.length; ++i) {
            if (components[i] instanceof PvxComponent) {
                PvxComponent component = (PvxComponent) components[i];
                component.removeAllPvxListeners();
                if (highCtrl == component) {
                    this.applet.getPvxGuiManager().setHighCtrl(null);
                    highCtrl = null;
                }

                if (globalCtrls.contains(component)) {
                    if (removeGlobal) {
                        this.applet.getPvxGuiManager().removeCtrl(component.getCtlString(), null);
                    }
                } else {
                    // A scroll pane is hidden and its view detached before removal; a pvxTable
                    // view first has setToNull called on it.
                    if (components[i] instanceof pvxScrollPane) {
                        pvxScrollPane scrollPane = (pvxScrollPane) components[i];
                        scrollPane.setVisible(false);
                        if (scrollPane.getViewport().getView() instanceof pvxTable) {
                            ((pvxTable) scrollPane.getViewport().getView()).setToNull();
                        }

                        scrollPane.getViewport().setView(null);
                    }

                    this.rootPane.getLayeredPane().remove(components[i]);
                }
            }
        }

        this.ActiveCtls.clear();
        if (this.applet.getPvxGuiManager().getHighActiveCtrls() == this.ActiveCtls) {
            this.applet.getPvxGuiManager().getHighActiveCtrls().clear();
        }

    }

    public void doClick(int button) {
    }

    /**
     * Once the plane model reports an added control, the frame's own update and paint are skipped.
     * Before the canvas exists, or after dispose nulls planeModel, normal painting runs.
     */
    public void update(Graphics graphics) {
        if (this.planeModel == null || !this.planeModel.isCtrlAdded()) {
            super.update(graphics);
        }

    }

    public void paint(Graphics graphics) {
        if (this.planeModel == null || !this.planeModel.isCtrlAdded()) {
            super.paint(graphics);
        }

    }

    /**
     * Removes controls whose top-left corner lies in a rectangle given relative to the plane. top
     * and bottom are shifted by the view's y so that a menu-bar offset is accounted for. The test
     * accepts x in [left, right] and y in [top − 1, bottom).
     */
    public void scrlRemoveCtls(int left, int top, int right, int bottom) {
        Component[] components = this.rootPane.getLayeredPane().getComponentsInLayer(JLayeredPane.MODAL_LAYER);
        top += this.planeView.getImplComponent().getY();
        bottom += this.planeView.getImplComponent().getY();

        for (int i = 0; i < components.length; ++i) {
            int compX = components[i].getX();
            int compY = components[i].getY();
            // Example: with the view at y=20, top=32 and bottom=64, components with y from 51 up
            // to 83 qualify.
            if (compX >= left && compY >= top - 1 && compX <= right && compY < bottom) {
                // Keys match ActiveCtls entries: control 12 gives "Ctl12".
                String key = "Ctl" + Integer.toString(((PvxComponent) components[i]).getCtl());
                ((PvxComponent) components[i]).removeAllPvxListeners();
                // A ButtonGroup entry also owns one sub-entry per radio or toggle member, keyed
                // with ":subId" (for example "Ctl12:3"); these are removed together with the
                // group.
                if (this.ActiveCtls.get(key) instanceof ButtonGroup) {
                    ButtonGroup group = (ButtonGroup) this.ActiveCtls.get(key);
                    this.ActiveCtls.remove(key);
                    Enumeration elements = group.getElements();

                    while (elements.hasMoreElements()) {
                        JComponent element = (JComponent) elements.nextElement();
                        if (element instanceof pvxRadio) {
                            pvxRadio radio = (pvxRadio) element;
                            this.ActiveCtls.remove(key + ":" + Integer.toString(radio.subId));
                        } else if (element instanceof pvxToggle) {
                            pvxToggle toggle = (pvxToggle) element;
                            this.ActiveCtls.remove(key + ":" + Integer.toString(toggle.subId));
                        }
                    }
                }

                if (components[i] instanceof pvxScrollPane) {
                    pvxScrollPane scrollPane = (pvxScrollPane) components[i];
                    scrollPane.setVisible(false);
                    if (scrollPane.getViewport().getView() instanceof pvxTable) {
                        ((pvxTable) scrollPane.getViewport().getView()).setToNull();
                    }

                    scrollPane.getViewport().setView(null);
                }

                // Removes the plain entry for the case where the key held a single control rather
                // than a group.
                this.ActiveCtls.remove(key);
                this.rootPane.getLayeredPane().remove(components[i]);
            }
        }

    }

    public boolean isDialWMnu() {
        return this.mnuBar;
    }

    public void setOwner(PvxCanvas owner) {
        this.owner = owner;
    }

    /**
     * Takes one of three paths. A window with an owner only tells the owner's view to drop its
     * debug window. A frame without a host just disposes, so a second call on a torn-down frame
     * reaches only super.dispose. Otherwise the frame unregisters from the GUI manager and
     * releases its parts.
     */
    public void dispose() {
        if (this.owner != null) {
            this.owner.getTextPlaneView().removeDebugWin();
            super.dispose();
        } else if (this.applet == null) {
            super.dispose();
        } else {
            // Runs first, while applet and ActiveCtls are still set, and removes global controls
            // too.
            this.removeAllCtrl(true);
            // The menu-bar control is looked up under "Ctl<n>" in this frame's own table when the
            // frame has a menu bar, otherwise in the manager's table; when found, the JMenuBar is
            // emptied and removed.
            if (this.mnuBarCtl != -500000) {
                if (this.mnuBar && this.menuBars.containsKey("Ctl" + Integer.toString(this.mnuBarCtl))) {
                    this.menuBars.remove("Ctl" + Integer.toString(this.mnuBarCtl));
                    JMenuBar menuBar = this.getJMenuBar();
                    menuBar.removeAll();
                    this.remove(menuBar);
                } else if (this.applet.getPvxGuiManager().getMenuBars() != null && this.applet.getPvxGuiManager().getMenuBars().containsKey("Ctl" + Integer.toString(this.mnuBarCtl))) {
                    this.applet.getPvxGuiManager().getMenuBars().remove("Ctl" + Integer.toString(this.mnuBarCtl));
                    JMenuBar menuBar = this.getJMenuBar();
                    menuBar.removeAll();
                    this.remove(menuBar);
                }
            }

            this.setVisible(false);
            // Clears the manager's high active table only if it is still this frame's table.
            if (this.applet.getPvxGuiManager().getHighActiveCtrls() != null && this.applet.getPvxGuiManager().getHighActiveCtrls() == this.ActiveCtls) {
                this.applet.getPvxGuiManager().setHighActiveCtrls(null);
            }

            PvxComponent highCtrl = this.applet.getPvxGuiManager().getHighCtrl();
            if (highCtrl != null && this.ActiveCtls.contains(highCtrl)) {
                this.applet.getPvxGuiManager().setHighCtrl(null);
            }

            this.ActiveCtls = null;
            this.canvas.setToNull();
            this.canvas = null;
            this.statusBar = null;
            this.desktop = null;
            this.rootPane.setMenuBar(null);
            this.mb = null;
            this.applet.getPvxGuiManager().setHighWindow(null);
            if (this.applet.getPvxGuiManager().getActiveWindows().contains(this)) {
                this.applet.getPvxGuiManager().getActiveWindows().remove(this);
            }

            // applet is released only after the last manager call. Afterwards, update and paint
            // check planeModel for null, and a later dispose takes the no-host path.
            this.applet = null;
            this.planeModel = null;
            this.planeView = null;
            this.removeWindowListener(this.pwl);
            this.pwl.setToNull();
            this.pwl = null;
            super.dispose();
        }
    }

    public boolean getScrllWidth() {
        return this.windScrllWidth;
    }

    public boolean getScrllHeight() {
        return this.windScrllHeight;
    }

    public void setScrllWidth(boolean windScrllWidth) {
        this.windScrllWidth = windScrllWidth;
    }

    public void setScrllHeight(boolean windScrllHeight) {
        this.windScrllHeight = windScrllHeight;
    }

    /**
     * Changes the width by amount pixels (a negative amount shrinks it) and lays the frame out
     * again. On frames with MyCompListener, the resulting resize event still passes through the
     * listener's clamp to origWidth and origHeight.
     */
    public void addToWidth(int amount) {
        this.invalidate();
        this.setSize(this.getSize().width + amount, this.getSize().height);
        this.validate();
        this.repaint();
    }

    /**
     * Same as addToWidth, applied to the height.
     */
    public void addToHeight(int amount) {
        this.invalidate();
        this.setSize(this.getSize().width, this.getSize().height + amount);
        this.validate();
        this.repaint();
    }

    /**
     * Fixed answers to the PvxComponent interface: the frame reports itself as a dialogue with
     * control number 0 (string "0") and has no properties, message, focus value or listeners of
     * its own.
     */
    public byte getMajor() {
        return 87;
    }

    public int getCtl() {
        return 0;
    }

    public String getProps() {
        return "";
    }

    public String getPropVal(String name, boolean flag) {
        return "";
    }

    public void setPropVal(String name, String value, boolean flag) {
    }

    public String getCtlString() {
        return "0";
    }

    public boolean isDialogue() {
        return true;
    }

    public void setAuto(boolean auto) {
    }

    public boolean getAuto() {
        return false;
    }

    public void setFocusVal(int focusVal) {
    }

    public int getFocusVal() {
        return 0;
    }

    public String getMessage() {
        return "";
    }

    public void setMessage(String message) {
    }

    /**
     * The status bar is placed before showing so that it appears at the bottom at once.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            this.sizeStatusBar();
        }
        super.setVisible(visible);
        // The real frame insets are only known once the frame has been shown
        if (this.isVisible() && standardFrameInsets < 0) {
            // Runs only while the shared value is still negative, so only frames shown before any
            // measurement correct themselves; the status bar is pinned again because the height
            // may have changed.
            this.correctFrameSize();
            this.sizeStatusBar();
        }
    }

    /**
     * Controls are added to the layered pane, so that is the container reported to callers.
     */
    public Container getPvxCompContainer() {
        return this.getRootPane().getLayeredPane();
    }

    /**
     * Requires the host's GUI manager to be a PvxGUIManager; otherwise the cast throws
     * ClassCastException.
     */
    public Container getDeskTopContainer() {
        return ((PvxGUIManager) this.applet.getPvxGuiManager()).getCurrentWindowContainer();
    }

    public void destroy() {
    }

    public void setSelectedFrame(PvxBaseWindow window) {
    }

    public boolean isFocusTraversable() {
        return false;
    }

    public byte getEOM() {
        return 0;
    }

    public void setEOM(byte eom) {
    }

    public PropertyListHelper getPropertyListHelper() {
        return null;
    }

    public Component getImplComponent() {
        return this;
    }

    public void removeAllPvxListeners() {
    }

    public int getWIN_Y() {
        return JavXUtil.WIN_Y;
    }


    /**
     * Keeps user resizing within origWidth and origHeight and at least 112 pixels wide, then pins
     * the status bar again and reports the resize to the host with sendCtl(-1105).
     */
    static class MyCompListener
            extends ComponentAdapter {
        private final JavXDialogFrame frame;

        MyCompListener(JavXDialogFrame frame) {
            this.frame = frame;
        }

        public void componentResized(ComponentEvent event) {
            // A resize started by correctFrameSize is let through once, and the flag is reset.
            if (this.frame.pvxEvent) {
                this.frame.pvxEvent = false;
            } else {
                int width = event.getComponent().getWidth();
                int height = event.getComponent().getHeight();
                // Growth in both directions restores the original size: a 640x425 original dragged
                // to 700x500 returns to 640x425.
                if (width > this.frame.origWidth && height > this.frame.origHeight) {
                    this.frame.setSize(Math.max(this.frame.origWidth, 112), this.frame.origHeight);
                } else {
                    // Otherwise each side is capped separately: 700x300 becomes 640x300, and
                    // 80x300 becomes 112x300 because of the minimum width.
                    if (width > this.frame.origWidth) {
                        width = this.frame.origWidth;
                    }

                    if (height > this.frame.origHeight) {
                        height = this.frame.origHeight;
                    }

                    // setSize raises another resize event, but that size is already within the
                    // limits, so the second pass sets the same size again.
                    this.frame.setSize(Math.max(width, 112), height);
                }

                if (this.frame.statusBar != null) {
                    this.frame.sizeStatusBar();
                    // The status bar is stretched to the full frame width.
                    this.frame.statusBar.setSize(this.frame.getWidth(), this.frame.statusBar.getHeight());
                }

                super.componentResized(event);
                this.frame.applet.sendCtl(-1105);
            }
        }
    }


    /**
     * A component event copied from another event's source and id, carrying a reference to the
     * frame it relates to.
     */
    static class PvxCompEvent
            extends ComponentEvent {
        private final JavXDialogFrame frame;

        PvxCompEvent(JavXDialogFrame frame, ComponentEvent event) {
            super((Component) event.getSource(), event.getID());
            this.frame = frame;
        }
    }

}
