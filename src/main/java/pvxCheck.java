/*
 * A Swing check box that turns its selected state into two set state strings and reports each user
 * click to a focus subject as its control number. The constructor gets the GUI manager before any
 * text is set, applies option bits, picks icons and text placement, then registers focus, action,
 * key and optional right-mouse listeners. setText takes an image name out of braces and loads it
 * through the GUI manager, and paintComponent fills the background itself whenever an image is
 * shown. Tab and Enter record an end-of-message byte that getEOM hands out once. The VALUE and TBL
 * properties are handled here; all other names go to the button helper.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class pvxCheck extends JCheckBox implements SwingButtonComponent, ActionListener {
    public static final int VALUE = 1;
    public static final int TBL = 4;
    /**
     * Filled once by the static block below. The getPropVal and setPropVal switches look names up
     * by exact case, so "VALUE" is handled here but "Value" goes to the button helper.
     */
    public static final HashMap tableProps = new HashMap();
    int ctlValue;
    int subId;
    byte major;
    /**
     * Pending end-of-message byte: 9 after Tab, 13 after Enter, 0 once getEOM has read it.
     */
    byte eom;
    int options;
    Color bgCol;
    /**
     * When false, paintComponent fills bgCol itself before the normal painting.
     */
    boolean noImage;
    MainWindow applet;
    TextPlaneMouseListener mlist;
    String iconName;
    /**
     * The state strings. off is the first character of the states text and on is the rest, so "NY"
     * gives off "N" and on "Y", while "abc" gives "a" and "bc".
     */
    String off, on;
    boolean hasFocus;
    int focusValue = 0;
    String message;
    String prevMess;
    boolean signlOnly;
    ConcretePvxFocusSubject focusSubject;
    RightMouseListener rml;
    PropertyListHelper plh;
	PvxGUIManager guiMngr;
	SwingButtonHelper btnHelper;

	static {
		pvxCheck.tableProps.put("VALUE", new Integer(VALUE));
		pvxCheck.tableProps.put("TBL", new Integer(TBL));
	}

    public pvxCheck(int ctl, String name, ImageIcon[] images, int options, String help, String states,
                    Font font, int subid, String message, char keyMn, byte major,
                    MainWindow owner, int imagePos, Color colour, int rmButtonType, boolean extendedProtocol) {
        super(); // the text is set below, once guiMngr is there
        this.applet = owner;
        // Must be set before setText, which loads images through it.
        guiMngr = (PvxGUIManager) owner.conCon.getPvxGuiManager();
        setText(name);
        setMargin(new Insets(0, 0, 0, 0));
        bgCol = colour;
        setBackground(bgCol);
        // A non-empty name with no first image and a trailing colon puts the text before the box,
        // right-aligned, with the colon removed, so "Save:" shows "Save" to the left. With images
        // or an empty name, extendedProtocol decides which side the text goes on.
        if (images[0] == null && name.equals("") == false) {
            if (name.endsWith(":")) {
                setHorizontalTextPosition(SwingConstants.LEADING);
                setHorizontalAlignment(SwingConstants.RIGHT);
                setText(name.substring(0, name.length() - 1)); // Strip off trailing ':'.
            }
        } else {
            if (extendedProtocol) {
                setHorizontalTextPosition(SwingConstants.RIGHT);
                setHorizontalAlignment(SwingConstants.LEFT);
            } else {
                setHorizontalTextPosition(SwingConstants.LEFT);
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        }
        setFont(font);
        setContentAreaFilled(true);

        subId = subid;
        this.major = major;
        noImage = true;
        // States shorter than two characters, including a single "Y", fall back to "0" and "1".
        if (states.equals("") == false && states.length() >= 2) {
            off = states.substring(0, 1);
            on = states.substring(1);
        } else {
            off = "0";
            on = "1";
        }

        this.options = options;
        scanOptions();
		btnHelper = new SwingButtonHelper(this, options);
        // This option needs at least four entries in images: disabled, normal, rollover and
        // selected.
        if ((options & 0x80000) != 0) {
            setBorder(null);
            setDisabledIcon(images[0]);
            setIcon(images[1]);
            setRolloverIcon(images[2]);
            setSelectedIcon(images[3]);
            setHorizontalTextPosition(SwingConstants.CENTER);
        } else if (images[0] != null || images[1] != null) {
            if (images[0] != null) {
                setIcon(images[0]);
            }
            setBorderPainted(true);
            bgCol = PvxGUIManager.extendedScreenColours[15];
            noImage = false;
            if (images[1] != null) {
                setSelectedIcon(images[1]);
            }
        }

        // '~' means no mnemonic.
        if (keyMn != '~') {
            setMnemonic(keyMn);
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        if (help.equals("") == false) {
            setToolTipText(help);
        }

        ctlValue = ctl;
        this.message = message;
        addFocusListener(new FocusEventHandler(this));
        addActionListener(this);
        addKeyListener(new pvxKeyListener(applet.conCon));
        // Enter reaches two listeners: this one records EOM 13, and EnterListener also writes 13
        // to the connection.
        addKeyListener(new KeyEventHandler(this));

        mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
        addKeyListener(new EnterListener(this));
        if (rmButtonType != 0) {
            rml = new RightMouseListener(rmButtonType, applet);
            addMouseListener(rml);
        }
        // Created after the listeners are registered, which is why the handlers and
        // actionPerformed check it for null.
        focusSubject = new ConcretePvxFocusSubject(this, applet.conCon, guiMngr);
    }

    static class FocusEventHandler extends FocusAdapter {
        private final pvxCheck owner;
        FocusEventHandler(pvxCheck owner) {
            this.owner = owner;
        }
        public void focusGained(FocusEvent event) {
            owner.hasFocus = true;
            if (owner.focusSubject != null) {
                owner.focusSubject.notifyFocusObservers(event);
            }
        }
        public void focusLost(FocusEvent event) {
            owner.hasFocus = false;
            if (owner.focusSubject != null) {
                owner.focusSubject.notifyFocusObservers(event);
            }
        }
    }

    /**
     * Only Tab and Enter change the pending EOM; other keys leave it as it is.
     */
    static class KeyEventHandler extends KeyAdapter {
        private final pvxCheck owner;
        KeyEventHandler(pvxCheck owner) {
            this.owner = owner;
        }
        public void keyPressed(KeyEvent event) {
            switch (event.getKeyCode()) {
                case KeyEvent.VK_TAB: owner.setEOM( (byte)9);
                break;
                case KeyEvent.VK_ENTER:
                    owner.setEOM( (byte)13);
                    return;
            }
        }
    }

    /**
     * Sends a carriage return (13) straight over the connection, flushes it, and consumes the
     * event.
     */
    static class EnterListener extends KeyAdapter {
        private final pvxCheck owner;
        EnterListener(pvxCheck owner) {
            this.owner = owner;
        }
        public void keyPressed(KeyEvent e) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_ENTER:
                    owner.applet.conCon.write(13);
                    owner.applet.conCon.writeflush();
                    e.consume();
            }
        }
    }

    /**
     * Removes all <code>PvxListeners</code> from this <code>pvxCheck</code>.
     *
     */
    public void removeAllPvxListeners() {
        removeActionListener(this);
        this.removeMouseMotionListener(mlist);
        if (rml != null) {
            removeMouseListener(rml);
        }
        focusSubject.removeAll();
    }

    /**
     * "{save.png}Save" loads "save.png" and shows "Save". If the image is not found, the braces
     * are still removed and iconName stays empty. "{}" or a missing '}' leaves the text unchanged.
     */
    public void setText(String text) {
        String imageName;

        iconName = "";
        int index = text.indexOf('{');
        if (index != -1) {
            int index2 = text.indexOf('}');
            if (index2 > index + 1) {
                imageName = text.substring(index + 1, index2);
                Image icon = guiMngr.uniGetImage(imageName.trim(), false, this);
                if (icon != null) {
                    iconName = imageName;
                    setIcon(new ImageIcon(icon));
                    setContentAreaFilled(true);
                    setBorderPainted(true);
                    bgCol = getBackground();
                    noImage = false;
                }
                text = new StringBuffer().append(text.substring(0, index)).append(text.substring(index2 + 1))
                            .toString();
            }
        } else if (getIcon() != null) {
            setIcon(null);
            setContentAreaFilled(false);
            setBorderPainted(false);
            bgCol = getBackground();
            noImage = true;
        }
        super.setText(text);
        // The text and icon layout is redone after every change to text, bounds or font.
        SwingGUIManager.pvxTextIconLayout(this);
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        SwingGUIManager.pvxTextIconLayout(this);
    }

    public void setFont(Font font) {
        super.setFont(font);
        SwingGUIManager.pvxTextIconLayout(this);
    }

    /**
     * Option bits: 1 disables, 2 hides, 4 or 0x400000 removes the border, 0x100000 stops the
     * content fill, and 0x200000 makes the control signal-only with focus-on-click turned off.
     */
    private void scanOptions() {
        if ( (options & 1) != 0) {
            setEnabled(false);
        }
        if ( (options & 2) != 0) {
            setVisible(false);
        }
        if ( (options & 4) != 0 || (options & 0x400000) != 0) {
            setBorderPainted(false);
        }
        if ( (options & 0x100000) != 0) {
            setContentAreaFilled(false); // if transparent
        }
        if ( (options & 0x200000) != 0) {
            signlOnly = true;
            setRequestFocusEnabled(false);
        }

    }

    /**
     * With an image shown, the content fill is switched off so that super cannot paint over the
     * bgCol fill done here. If the box is selected and has no selected icon, an X is drawn corner
     * to corner to show the state, and super then paints the icon and text on top.
     */
    public void paintComponent(Graphics g) {
        if (!noImage) {
            setContentAreaFilled(false);
            if (isSelected() && getSelectedIcon() == null) {
                g.setColor(bgCol);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(Color.black);
                g.drawLine(0, getHeight(), getWidth(), 0);
                g.drawLine(0, 0, getWidth(), getHeight());
            } else {
                g.setColor(bgCol);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        }
        super.paintComponent(g);
    }

    public String getChkState() {
        if (isSelected()) {
            return on;
        }
        return off;
    }

    /**
     * A string that matches neither state leaves the selection unchanged. For "YY" both strings
     * are "Y", and on is tested first, so the box is selected.
     */
    public void setPvxState(String state) {
        if (state.equals(on)) {
            setSelected(true);
        } else if (state.equals(off)) {
            setSelected(false);
        }
    }

    /**
     * Runs on each click and notifies the observers with ctlValue.
     */
    public void actionPerformed(ActionEvent event) {
        if (focusSubject != null) {
            focusSubject.notifyCtlEventObservers(ctlValue);
        }
    }

    public byte getMajor() {
        return major;
    }

    /**
     * Read-once: a second call without a new key returns 0.
     */
    public byte getEOM() {
        byte eom = this.eom;
        this.eom = 0;
        return eom;
    }

    public void setEOM(byte eom) {
        this.eom = eom;
    }

    /**
     * Only acts on a real change, so the text-plane mouse handler is never added twice. While
     * disabled, mouse motion goes to that handler; enabling removes it again. The null check is
     * needed because scanOptions can disable the control before the constructor assigns mlist.
     */
    public void setEnabled(boolean b) {
        if (b != isEnabled()) {
            if (mlist == null) {
                mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
            }
            if (b) {
                this.removeMouseMotionListener(mlist);
            } else {
                this.addMouseMotionListener(mlist);
            }
            super.setEnabled(b);
        }
    }

    /**
     * Mimics the clicking action of the button without sending an action.
     *
     * @param delay the time in milliseconds to "hold" the button
     *   "down".
     */
    public void doClick(int delay) {
        // Only this listener is removed while the click runs, so no control event is sent, but
        // other action listeners still fire.
        removeActionListener(this);
        super.doClick(delay);
        addActionListener(this);
    }

    public int getCtl() {
        return ctlValue;
    }

    public String getProps() {
        return ",BitmapPosition,HoverColour,Tbl,Text,";
    }

    /**
     * Sets the stored icon name to the parameter.
     */
    public void setIconName(String icon) {
        iconName = icon;
    }

    public String getIconName() {
        return iconName;
    }

    /**
     * TBL rebuilds the states string, for example "NY", or "01" by default.
     */
    public String getPropVal(String prop, boolean dim) {
        String rep = "";

        if (pvxCheck.tableProps.containsKey(prop)) {
            switch (((Integer)pvxCheck.tableProps.get(prop)).intValue()) {
                case VALUE:	rep = getChkState(); break;
                case TBL:	rep = new StringBuffer().append(off).append(on).toString(); break;
            }
        } else {
			rep = btnHelper.getPropVal(prop, dim);
        }
        return rep;
    }

    public void setPropVal(String prop, String value, boolean dim) {
        if (pvxCheck.tableProps.containsKey(prop)) {
            switch (((Integer)pvxCheck.tableProps.get(prop)).intValue()) {
                case VALUE:	setPvxState(value); break;
                // Same parsing as the constructor: a value shorter than two characters resets the
                // states to "0" and "1".
                case TBL: if (value.equals("") == false && value.length() >= 2) {
							off = value.substring(0, 1);
							on = value.substring(1);
						} else {
							off = "0";
							on = "1";
						}
						break;
            }
        } else {
			btnHelper.setPropVal(prop, value, dim);
        }
    }

    /**
     * For example, ctlValue 42 gives "Ctl42".
     */
    public String getCtlString() {
        return new StringBuffer().append("Ctl").append(ctlValue).toString();
    }

    /**
     * Returning true makes Swing use Ctrl-Tab for focus traversal, so a plain Tab reaches the key
     * listeners, where KeyEventHandler records EOM 9.
     */
    public boolean isManagingFocus() {
        return true;
    }

    public boolean isFocusTraversable() {
        return true;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String mess) {
        message = mess;
    }

    public void setFocusVal(int value) {
        focusValue = value;
    }

    public int getFocusVal() {
        return focusValue;
    }

    public boolean getSignalOnly() {
        return signlOnly;
    }

    /**
     * Keeps focus-on-click set to the opposite of the flag, the same as option bit 0x200000.
     */
    public void setSignalOnly(boolean value) {
        signlOnly = value;
        setRequestFocusEnabled(!signlOnly);
    }

    public RightMouseListener getRightMouseListener() {
        return rml;
    }

    /**
     * The new listener becomes the one that removeAllPvxListeners removes.
     */
    public void addRightMouseListener(int type) {
        rml = new RightMouseListener(type, applet);
        addMouseListener(rml);
    }

    public PropertyListHelper getPropertyListHelper() {
        return plh;
    }

    public void setPropertyListHelper(PropertyListHelper list) {
        plh = list;
    }

}
