import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class JavXInternalFrame extends JInternalFrame implements SwingWindow, PvxComponent {
    public StatusBar statusBar;
    public PvxCanvas canvas;
    TextPlaneModel planeModel;
    TextPlaneView planeView;
    private MainWindow mt;
    boolean resizable;
    boolean windScrllWidth = false;
    boolean windScrllHeight = false;
    boolean paint;
    private Hashtable ActiveCtls;
    ActionListener actionListener;
    PvxHost applet;
    // This is the upper left corner of the internal frame inside of the screen
    // window.
    int iFrmX, iFrmY;

    /**
     * Constructor for internal frames. This builds the frame (including the
     * canvas and canvas view) and adds the canvas to the layered pane of the
     * internal frame.
     * 
     * @param upX, upY       - determines the upper left corner of the frame
     * @param width,         height - the width and height of the frame
     * @param title          - the title of the frame.
     */
    public JavXInternalFrame(int upX, int upY, int width, int height, String title, int[] colorArray, int rgbOrModeColor, boolean wReszble, boolean internFrameIsClosable, boolean isMaximizable, boolean internFrameIsIconifiable, boolean constructFrmTitleBar, boolean statusBarShow, boolean internFrmConstructResizble, boolean internFrmConstructBdrDrwn, PvxHost applet) {
        super(title, wReszble, internFrameIsClosable, isMaximizable, internFrameIsIconifiable);
        iFrmX = upX;
        iFrmY = upY;
        this.applet = applet;
        // The title-bar UI is used only for a titled, non-resizable frame; a resizable frame gets
        // noTitleBarIntFrm even when a title bar was asked for.
        if (constructFrmTitleBar && (!internFrmConstructResizble))
            setUI(new pvxTitleBarIntFrm(this));
        else
            setUI(new noTitleBarIntFrm(this));
        // This field hides JInternalFrame's protected field of the same name; getResizable reads
        // this one, while isResizable reads the superclass one.
        resizable = wReszble;
        ActiveCtls = new Hashtable();
        /*
         * If an internal frame resizbale is desired then the title bar must be on,
         * otherwise it will be disabled.
         */
        if ((!constructFrmTitleBar) && internFrmConstructResizble)
            internFrmConstructResizble = false;
        // The canvas receives the flag after the adjustment above, so it is never resizable
        // without a title bar.
        canvas = new DefaultPvxCanvas(upX, upY, width, height, 2, colorArray,
                rgbOrModeColor, internFrmConstructResizble, title, applet);
        planeModel = canvas.getTextPlaneModel();
        planeView = canvas.getTextPlaneView();
        // The canvas is sized in pixels. With charWidth 8, width 80, a left inset of 4 and
        // charHeight 16, height 25, it is 644 by 400.
        addCanvas(canvas, width, height, constructFrmTitleBar, internFrmConstructBdrDrwn, applet);
        // Turn off the border if it's not selected.
        if (!(internFrmConstructBdrDrwn) || internFrmConstructResizble)
            setBorder(null);
        if (statusBarShow) {
            // Place the status bar directly below the canvas.
            statusBar = new StatusBar("", canvas, planeModel.getScrWinWidth(),
                    planeModel.getCharHeight());
            // The bar starts at the canvas's pixel height (16 * 25 = 400 in the example above) and
            // is 25 pixels tall.
            statusBar.reshape(0, planeModel.getCharHeight() * height, (planeModel.getCharWidth() * width) + getInsets().left,
                    25);
            rootPane.getLayeredPane().add(statusBar, JLayeredPane.MODAL_LAYER);
        }
        // With this setting setClosed only notifies the host, and the frame stays open until the
        // host acts.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        if (internFrameIsClosable) {
            addInternalFrameListener(new IntrnlWinList(this));
        }
        addComponentListener(new MyCompListener(this));
        // The table is handed over by reference, which is why dispose and removeAllCtrl check for
        // identity with it.
        applet.getPvxGuiManager().setHighActiveCtrls(ActiveCtls);
        setGlassPane(new PvxGlassPane(this.applet));
        getGlassPane().setVisible(false);
    }

    /**
     * Keeps this frame's own UI, with or without title bar, and a removed border when the look
     * and feel changes.
     */
    public void updateUI() {
        if (getUI() == null) {
            super.updateUI();
            return;
        }
        boolean noBorder = getBorder() == null;
        setUI(getUI() instanceof pvxTitleBarIntFrm ? new pvxTitleBarIntFrm(this) : new noTitleBarIntFrm(this));
        if (noBorder)
            setBorder(null);
    }

    /**
     * Place the canvas view at the top left corner of the frame in the specified
     * size.
     * 
     * @param cnvs  - canvas being constructed.
     * @param width, height - width and height of the internal frame
     * @param lBorderBool - determines if a title bar was selected in the internal
     *              frame
     * @param bdrTf determines if the border is switched on in the
     *              internal frame
     */
    public void addCanvas(PvxCanvas cnvs, int width, int height,
            boolean lBorderBool, boolean bdrTf, PvxHost applet) {
        Component canvas = cnvs.getTextPlaneView().getImplComponent();
        TextPlaneModel model = cnvs.getTextPlaneModel();
        canvas.reshape(0, 0, (model.getCharWidth() * width) + getInsets().left,
                (model.getCharHeight() * height));
        // The canvas sits in DEFAULT_LAYER, below the controls and child frames in MODAL_LAYER.
        rootPane.getLayeredPane().add(canvas, JLayeredPane.DEFAULT_LAYER);
        model.addInternalFrm(lBorderBool, bdrTf);
    }

    /**
     * Make a child window.
     * 
     * @param width, height - The width and height of the new child internal frame
     *               stored in a new window object;
     */
    public JavXInternalFrame addChildWindow(int upX, int upY, int width, int height, String title, int[] colorArray, int rgbOrModeColor, boolean wReszble, boolean internFrameIsClosable, boolean isMaximizable, boolean internFrameIsIconifiable, boolean constructFrmTitleBar, int relY, boolean statusBarShow, boolean internFrmInitResizble, boolean internFrmInitBdrDrwn, PvxHost applet) {
        // The constructor gets the offset added to this frame's own corner, but the reshape below
        // positions the child in pixels relative to this frame's layered pane.
        JavXInternalFrame tempWindow = new JavXInternalFrame(iFrmX + upX, iFrmY + upY, width, height, title, colorArray, rgbOrModeColor, wReszble, internFrameIsClosable, isMaximizable, internFrameIsIconifiable, constructFrmTitleBar, statusBarShow, internFrmInitResizble, internFrmInitBdrDrwn, applet);
        // set the bounds of the component.
        int charWidth = tempWindow.canvas.getTextPlaneModel().getCharWidth();
        int charHeight = tempWindow.canvas.getTextPlaneModel().getCharHeight();
        /*
         * The frame height covers the insets, the vertical offset and, if shown,
         * the 25 pixel status bar.
         */
        if (relY > 0) {
            if (statusBarShow)
                tempWindow.reshape(charWidth * upX, (charHeight * upY) - relY,
                        (charWidth * width) + tempWindow.getInsets().left
                                + tempWindow.getInsets().right,
                        (charHeight * height) + relY + tempWindow.getInsets().top
                                + tempWindow.getInsets().bottom + 25);
            else
                tempWindow.reshape(charWidth * upX, (charHeight * upY) - relY,
                        (charWidth * width) + tempWindow.getInsets().left
                                + tempWindow.getInsets().right,
                        (charHeight * height) + relY + tempWindow.getInsets().top
                                + tempWindow.getInsets().bottom);
        } else {
            if (statusBarShow)
                tempWindow.reshape(charWidth * upX, charHeight * upY,
                        (charWidth * width) + tempWindow.getInsets().left
                                + tempWindow.getInsets().right,
                        (charHeight * height) + tempWindow.getInsets().top
                                + tempWindow.getInsets().bottom + 25);
            else
                tempWindow.reshape(charWidth * upX, charHeight * upY,
                        (charWidth * width) + tempWindow.getInsets().left
                                + tempWindow.getInsets().right,
                        (charHeight * height) + tempWindow.getInsets().top
                                + tempWindow.getInsets().bottom);
        }
        // Child frames share MODAL_LAYER with the controls, so removeAllCtrl and scrlRemoveCtls
        // treat them like controls; a frame reports ctl 0.
        rootPane.getLayeredPane().add(tempWindow, JLayeredPane.MODAL_LAYER);
        return tempWindow;
    }

    /**
     * Teardown order matters: controls are removed first, while ActiveCtls and applet are still
     * set, then the GUI manager's references to this frame are cleared, and applet is nulled just
     * before the superclass dispose.
     */
    public void dispose() {
        removeAllCtrl(true);
        // Remember to take this out of the windows Hash Hold.
        if (applet.getPvxGuiManager().getHighActiveCtrls() != null
                && applet.getPvxGuiManager().getHighActiveCtrls() == ActiveCtls)
            applet.getPvxGuiManager().setHighActiveCtrls(null);
        // Is the current action control in this window? If so - null it.
        PvxComponent highCtrl = applet.getPvxGuiManager().getHighCtrl();
        if (highCtrl != null) {
            // Hashtable.contains tests values, not keys, so this asks whether the high control is
            // one of this window's controls.
            if (ActiveCtls.contains(highCtrl)) {
                applet.getPvxGuiManager().setHighCtrl(null);
            }
        }
        // From here on getActiveCtrls returns null.
        ActiveCtls = null;
        canvas.setToNull();
        canvas = null;
        statusBar = null;
        // The high window is cleared whether or not it was this frame.
        applet.getPvxGuiManager().setHighWindow(null);
        // Removal runs only if the frame is listed in the active windows.
        if (applet.getPvxGuiManager().getActiveWindows().contains(this))
            applet.getPvxGuiManager().getActiveWindows().remove(this);
        applet = null;
        super.dispose();
    }

    /**
     * Paint the frame unless controls are currently being added.
     * 
     * @param g the graphics object to paint with
     */
    public void paintComponent(Graphics g) {
        if (planeModel != null) {
            // if this method paints the internal frams whilst the controls are
            // being added,
            // many controls will be rendered invisible.
            if (!planeModel.isCtrlAdded()) {
                super.paintComponent(g);
            }
        }
    }

    /**
     * Close the frame according to its default close operation. If closing is
     * left to the host, the host is notified instead.
     * 
     * @param b - passed on to the superclass.
     */
    public void setClosed(boolean b) {
        // The argument is ignored in the host-notify case. A veto is swallowed, which leaves the
        // frame open; on DISPOSE_ON_CLOSE it also skips dispose.
        switch (getDefaultCloseOperation()) {
        case DO_NOTHING_ON_CLOSE:
            applet.sendCtl(-1999);
            break;
        case HIDE_ON_CLOSE:
            try {
                super.setClosed(b);
            } catch (PropertyVetoException e) {
            }
            break;
        case DISPOSE_ON_CLOSE:
            try {
                super.setClosed(b);
                dispose();
            } catch (PropertyVetoException e) {
            }
            break;
        default:
        }
    }

    /**
     * Get the currently active controls from the controls Hashtable. This is not a
     * clone.
     * 
     * @return ActiveCtls Hastable Object.
     */
    public Hashtable getActiveCtrls() {
        return ActiveCtls;
    }

    /**
     * Is the internal frame resizable? This is set when the window is created.
     * 
     * @return boolean resizable value.
     */
    public boolean getResizable() {
        return resizable;
    }

    /**
     * Get the window canvas.
     */
    public PvxCanvas getCanvas() {
        return canvas;
    }

    /**
     * Get the internal frame scrollable width attribute
     * 
     * @return boolean scroll value.
     */
    public boolean getScrllWidth() {
        return windScrllWidth;
    }

    /**
     * Get the internal frame scrollable height attribute
     * 
     * @return boolean scroll value.
     */
    public boolean getScrllHeight() {
        return windScrllHeight;
    }

    /**
     * Set the scroll value for the internal frame.
     * 
     * @param scrll.
     */
    public void setScrllWidth(boolean scrll) {
        windScrllWidth = scrll;
    }

    /**
     * Set the scroll value for the internal frame.
     * 
     * @param scrll.
     */
    public void setScrllHeight(boolean scrll) {
        windScrllHeight = scrll;
    }

    /**
     * Widen the window by the given amount.
     */
    public void addToWidth(int width) {
        // The frame is invalidated before resizing and validated after, so the layout is redone; a
        // negative amount shrinks the frame.
        invalidate();
        setSize(getSize().width + width, getSize().height);
        validate();
        repaint();
    }

    /**
     * Heighten the window by the given amount.
     */
    public void addToHeight(int height) {
        invalidate();
        setSize(getSize().width, getSize().height + height);
        validate();
        repaint();
    }

    /**
     * Remove all the controls belonging to this window and null the control from
     * the current list of controls.
     */
    public void removeAllCtrl(boolean removeGlobal) {
        // This works on a copy of the layer's components, so removing entries from the pane inside
        // the loop does not disturb the iteration.
        Component[] compArray = rootPane.getLayeredPane().getComponentsInLayer(JLayeredPane.MODAL_LAYER.intValue());
        PvxComponent tempCtrl = applet.getPvxGuiManager().getHighCtrl();
        Hashtable globalCtrls = applet.getPvxGuiManager().getGlobalCtrls();
        for (int i = 0; i < compArray.length; i++) {
            if (compArray[i] instanceof PvxComponent) {
                ((PvxComponent) compArray[i]).removeAllPvxListeners();
                // Once matched, tempCtrl is nulled so the high control is reset at most once.
                if (tempCtrl == compArray[i]) {
                    applet.getPvxGuiManager().setHighCtrl(null);
                    tempCtrl = null;
                }
                // Global controls lose their listeners but stay in the pane; they leave the
                // manager only when removeGlobal is true.
                if (globalCtrls.contains(compArray[i])) {
                    if (removeGlobal)
                        applet.getPvxGuiManager().removeCtrl(((PvxComponent) compArray[i]).getCtlString(), null);
                    continue;
                } else {
                    if (compArray[i] instanceof pvxScrollPane) {
                        ((pvxScrollPane) compArray[i]).setVisible(false);
                        if (((pvxScrollPane) compArray[i]).getViewport().getView() instanceof pvxTable)
                            ((pvxTable) ((pvxScrollPane) compArray[i]).getViewport().getView()).setToNull();
                        ((pvxScrollPane) compArray[i]).getViewport().setView(null);
                    }
                }
                rootPane.getLayeredPane().remove(compArray[i]);
            }
        }
        // The table is cleared, not replaced, so the reference held by the GUI manager stays
        // valid.
        ActiveCtls.clear();
        if (applet.getPvxGuiManager().getHighActiveCtrls() == ActiveCtls)
            applet.getPvxGuiManager().getHighActiveCtrls().clear();
    }

    /**
     * Remove all the controls belonging to this window whose top left corner lies
     * in the given rectangle.
     * 
     * @param x - top left x coord
     * @param y - top left y coord
     * @param x2 - bottom right x coord
     * @param y2 - bottom right y coord
     */
    public void scrlRemoveCtls(int x, int y, int x2, int y2) {
        // The rectangle is inclusive on every side, with one pixel of slack above: for y = 100 a
        // control whose top is at 99 is still removed.
        Component[] compArray = rootPane.getLayeredPane().getComponentsInLayer(JLayeredPane.MODAL_LAYER.intValue());
        for (int i = 0; i < compArray.length; i++) {
            int tempCompX = compArray[i].getX();
            int tempCompY = compArray[i].getY();
            /*
             * Are the top left coordinates of the control in the rectangle defined by the 4
             * points ?
             */
            if (tempCompX >= x && tempCompY >= y - 1) {
                if (tempCompX <= x2 && tempCompY <= y2) {
                    // Every component found in the rectangle is cast to PvxComponent, so only such
                    // components may lie there. Keys look like "Ctl12", and radio or toggle
                    // members of a group look like "Ctl12:3".
                    String tCtl = "Ctl" + Integer.toString(((PvxComponent) compArray[i]).getCtl());
                    ((PvxComponent) compArray[i]).removeAllPvxListeners();
                    // For a button group, the group entry and each member's sub-key are removed,
                    // so no member stays reachable in ActiveCtls.
                    if (ActiveCtls.get(tCtl) instanceof ButtonGroup) {
                        ButtonGroup tempBG = (ButtonGroup) ActiveCtls.get(tCtl);
                        ActiveCtls.remove(tCtl);
                        Enumeration buttonGroupEnum = tempBG.getElements();
                        while (buttonGroupEnum.hasMoreElements()) {
                            JComponent tempButton = (JComponent) buttonGroupEnum.nextElement();
                            if (tempButton instanceof pvxRadio) {
                                pvxRadio tempRadio = (pvxRadio) tempButton;
                                ActiveCtls.remove(tCtl + ":" + Integer.toString(tempRadio.subId));
                            } else if (tempButton instanceof pvxToggle) {
                                pvxToggle tempToggle = (pvxToggle) tempButton;
                                ActiveCtls.remove(tCtl + ":" + Integer.toString(tempToggle.subId));
                            }
                        }
                    }
                    // The scroll pane is hidden, its table released and its view detached before
                    // the pane leaves the layer.
                    if (compArray[i] instanceof pvxScrollPane) {
                        ((pvxScrollPane) compArray[i]).setVisible(false);
                        if (((pvxScrollPane) compArray[i]).getViewport().getView() instanceof pvxTable) {
                            ((pvxTable) ((pvxScrollPane) compArray[i]).getViewport().getView()).setToNull();
                        }
                        ((pvxScrollPane) compArray[i]).getViewport().setView(null);
                    }
                    // For group controls the key is already gone; for all others this is the
                    // removal.
                    ActiveCtls.remove(tCtl);
                    rootPane.getLayeredPane().remove(compArray[i]);
                }
            }
        }
    }

    /**
     * This tells us that the component is an internal frame.
     * 
     * @return type value.
     */
    public byte getMajor() {
        return 73;
    }

    /**
     * Return a control number. Not implemented in windows.
     * 
     * @return ctl value.
     */
    public int getCtl() {
        return 0;
    }

    public String getCtlString() {
        return "0";
    }

    /**
     * Is this component a dialogue window ? Not implemented for a general PvxComponent.
     * 
     * @return boolean value
     */
    public boolean isDialogue() {
        return false;
    }

    /**
     * Is this is a dialogue with a menu. Not implemented for a general PvxComponent.
     * 
     * @return boolean value
     */
    public boolean isDialWMnu() {
        return false;
    }

    /**
     * Click a button. Not implemented for a general PvxComponent.
     * 
     * @param type - ignored.
     */
    public void doClick(int type) {
    }

    /**
     * Should a radio button selection push event be added to the events. Not
     * implemented for a general PvxComponent.
     * 
     * @param b. if true the operation will be added to the stack.
     */
    public void setAuto(boolean b) {
    }

    /**
     * Get the auto message value (true or false) Not implemented for a general
     * PvxComponent.
     * 
     * @return boolean value.
     */
    public boolean getAuto() {
        return false;
    }

    /**
     * Get the message associated with the component Not implemented for a general
     * PvxComponent.
     * 
     * @return string.
     */
    public String getMessage() {
        return "";
    }

    /**
     * Set the message associated with the component Not implemented for a general
     * PvxComponent.
     * 
     * @param message - ignored.
     */
    public void setMessage(String message) {
    }

    /**
     * Get the property list of the component (if any). Not implemented for a
     * general PvxComponent.
     * 
     * @return String.
     */
    public String getProps() {
        return "";
    }

    /**
     * Get an value for a particular property of the control (if any). Not
     * implemented for a general PvxComponent.
     * 
     * @param prop
     * @return stringized value.
     */
    public String getPropVal(String prop, boolean setIndentCurs) {
        return "";
    }

    /**
     * Sets the value of a property in this component. Not implemented for
     * a general PvxComponent.
     * 
     * @param setIndentCurs - a special flag for possible sub classes.
     */
    public void setPropVal(String propName, String valStr, boolean setIndentCurs) {
    };

    /**
     * Sets the focus value of this component. Not implemented for a general
     * PvxComponent.
     * 
     * @param The int focus value.
     */
    public void setFocusVal(int focusVal) {
    };

    /**
     * Gets the focus value of this component. Not implemented for a general
     * PvxComponent.
     * 
     * @return The int focus value.
     */
    public int getFocusVal() {
        return 0;
    }

    /**
     * Returns the layered pane holding the controls of this frame.
     * 
     */
    public Container getPvxCompContainer() {
        return (getRootPane().getLayeredPane());
    }

    /**
     * Returns the current window container of the GUI manager.
     * 
     */
    public Container getDeskTopContainer() {
        return ((PvxGUIManager) applet.getPvxGuiManager()).getCurrentWindowContainer();
    }

    /**
     * Destroy the component. Not implemented for a general PvxComponent.
     */
    public void destroy() {
    }

    /**
     * Select a frame. Not implemented for an internal frame.
     * 
     * @param focusTrav
     */
    public void setSelectedFrame(PvxBaseWindow focusTrav) {
    }

    /**
     * Focus Traversable - False.
     */
    public boolean isFocusTraversable() {
        return false;
    }

    /**
     * Not implemented for an internal frame.
     */
    public byte getEOM() {
        return 0;
    }

    /**
     * Not implemented for an internal frame.
     */
    public void setEOM(byte b) {
    }

    /**
     * Not implemented for an internal frame.
     */
    public PropertyListHelper getPropertyListHelper() {
        return null;
    }

    /**
     * Gets the component which actually needs to be moved, which is the frame
     * itself.
     * 
     */
    public java.awt.Component getImplComponent() {
        return this;
    }

    /**
     * Remove all the listeners from the pvx component when the window is closed.
     * Not implemented for an internal frame.
     */
    public void removeAllPvxListeners() {
    }

    /**
     * Return the internal frame drawing height.
     */
    public int getWIN_Y() {
        return JavXUtil.WIN_Y;
    }

    /**
     * This class keeps the status bar at the bottom of the internal frame and
     * notifies the host when the frame is resized.
     */
    static class MyCompListener extends ComponentAdapter {
        private final JavXInternalFrame ifrm;

        MyCompListener(JavXInternalFrame ifrm) {
            this.ifrm = ifrm;
        }

        /**
         * This method is called when the window is resized. This will notify the
         * host that the size has changed.
         * 
         * @param e, a component event.
         */
        public void componentResized(ComponentEvent e) {
            // Move the statuss bar up or down to reshape the canvas
            if (ifrm.statusBar != null) {
                // The bar is pinned to the bottom edge: for a height of 500 with insets of 24 and
                // 4, it goes to y = 500 - 54 = 446.
                ifrm.statusBar.setLocation(0, ifrm.getSize().height
                        - (ifrm.getInsets().top + ifrm.getInsets().bottom + 26));
                ifrm.statusBar.revalidate();
            }
            super.componentResized(e);
            // The host is told of every resize, including those caused by addToWidth, addToHeight
            // and reshape.
            ifrm.applet.sendCtl(-1105);
        }
    }

    /**
     * This class listens for the internal frame closing and notifies the host.
     */
    public static class IntrnlWinList extends InternalFrameAdapter {
        private final JavXInternalFrame ife;

        public IntrnlWinList(JavXInternalFrame ife) {
            this.ife = ife;
        }

        public void internalFrameClosing(InternalFrameEvent e) {
            // This sends the same code as setClosed; the frame itself stays open and closing is
            // left to the host.
            ife.applet.sendCtl(-1999);
        }
    }
}
