import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.event.MouseInputAdapter;

/** Pvx Radio or toDB Buttons.
 */
public class pvxRadio extends JRadioButton implements SwingButtonComponent, ActionListener {

  public int ctlValue;

  public int focusValue = 0;

  boolean hasFocus;

  public int options;

  boolean signlOnly;

  public int subId;

  String message;

  String prevMess;

  byte major;

  byte eom;

  MainWindow applet;

  ButtonGroup butGrp;

  TextPlaneMouseListener mlist;

  String iconName;

  ConcretePvxFocusSubject focusSubject;

  RightMouseListener rml;

  PropertyListHelper plh;

  PvxGUIManager guiMngr;

  SwingButtonHelper btnHelper;

  /** Constructor.
   * @param ctl Control number
   * @param name Name or description of the button key
   * @param icons Bitmap icons
   * @param options Option bit pattern
   * @param helpMessage Tooltip text
   * @param font Font of the text
   * @param subId Sub number
   * @param message String to send when the button is pressed
   * @param mnem Button mnemonic
   * @param major Controls major
   * @param app MainWindow reference
   * @param rmlOptions right mouse menu options
   */
  public pvxRadio(int ctl, String name, ImageIcon[] icons, int options, String helpMessage,
    Font font, int subId, String message, char mnem, byte major, MainWindow app, Color color, int rmlOptions,
    boolean keysOnRight) {
    super(); // the text is set below, once guiMngr is there for the image setText may load
    // Zero margins let the text and icon sit against the bounds that the layout helper works out.
    setMargin(new Insets(0, 0, 0, 0));
    setBackground(color);
    applet = app;
    guiMngr = (PvxGUIManager) app.conCon.getPvxGuiManager();
    setText(name);
    this.options = options;
    // This runs after applet is assigned because option bit 1 calls the overridden setEnabled,
    // which reads applet.highCanvas.
    scanOptions();
    btnHelper = new SwingButtonHelper(this, this.options);
    setContentAreaFilled(false);
    // The icons array must hold at least one entry, and name and helpMessage must not be null.
    if ((icons[0] == null) && (!name.equals(""))) {
      // A trailing ':' puts the text before the button and drops the ':'
      if (name.endsWith(":")) {
        setHorizontalTextPosition(LEADING);
        setHorizontalAlignment(RIGHT);
        // This goes through the overridden setText, so "Yes:" shows as "Yes" with the button after
        // it.
        setText(name.substring(0, (name.length() - 1)));
      }
    } else {
      if (keysOnRight) {
        setHorizontalTextPosition(RIGHT);
        setHorizontalAlignment(LEFT);
      } else {
        setHorizontalTextPosition(LEFT);
        setHorizontalAlignment(RIGHT);
      }
    }
    this.major = major;
    this.subId = subId;
    // With option 0x80000, icons must hold four entries: disabled, normal, rollover and selected.
    if ((this.options & 0x80000) != 0) {
      setBorder(null);
      setDisabledIcon(icons[0]);
      setIcon(icons[1]);
      setRolloverIcon(icons[2]);
      setSelectedIcon(icons[3]);
      setHorizontalTextPosition(CENTER);
    } else {
      if (icons[0] != null) {
        setIcon(icons[0]);
        setContentAreaFilled(true);
      }
      if (icons.length > 1 && icons[1] != null) {
        setSelectedIcon(icons[1]);
        setContentAreaFilled(true);
      }
    }
    // '~' means the button has no mnemonic.
    if (mnem != '~') {
      setMnemonic(mnem);
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    if (!helpMessage.equals("")) {
      setToolTipText(helpMessage);
    }
    setFont(font);
    ctlValue = ctl;
    this.message = message;
    // register focus listener
    addFocusListener(new FocusEventHandler(this));
    // register action listener
    addActionListener(this);
    // register key listener
    enableEvents(AWTEvent.KEY_EVENT_MASK);
    addKeyListener(new pvxKeyListener(applet.conCon, true));
    // register Mouse Listener
    mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
    addMouseListener(new MouseEventHandler(this));
    // register The rightMouse Listener
    if (rmlOptions != 0) {
      rml = new RightMouseListener(rmlOptions, app);
      addMouseListener(rml);
    }
    // The focus and action handlers dereference focusSubject, so it has to exist before any event
    // reaches them.
    focusSubject = new ConcretePvxFocusSubject(this, applet.conCon, guiMngr);
  }

  /**
   * Only the action, motion and right-mouse listeners and the focus observers are removed; the
   * focus, key and mouse handlers stay registered.
   */
  public void removeAllPvxListeners() {
    removeActionListener(this);
    removeMouseMotionListener(mlist);
    if (rml != null) {
      removeMouseListener(rml);
    }
    focusSubject.removeAll();
  }

  /* Catch the focus towards the next radio */
  public void processKeyEvent(KeyEvent e) {
    // Consumed arrow and Enter keys skip Swing key bindings but still reach the key listeners. Tab
    // is not consumed, so normal focus traversal still runs.
    if (e.getID() == KeyEvent.KEY_PRESSED) {
      switch (e.getKeyCode()) {
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_UP:
          focusOn(false);
          e.consume();
          break;
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_DOWN:
          focusOn(true);
          e.consume();
          break;
        case KeyEvent.VK_ENTER:
          // set EOM with Return
          setEOM((byte) 13);
          // Return is sent at once and flushed rather than waiting for the next write.
          applet.conCon.write(13);
          applet.conCon.writeflush();
          e.consume();
          break;
        case KeyEvent.VK_TAB:
          // set EOM with TAB
          setEOM((byte) 9);
          break;
      }
    }
    super.processKeyEvent(e);
  }

  /* Focus towards next Radio Button in table */
  private void focusOn(boolean right) {
    ButtonGroup group = getPvxBtnGrp();
    JComponent prevbtn = null;
    JComponent currbtn;
    /*
     * elements of the radio button group
     */
    Enumeration e = group.getElements();

    while (e.hasMoreElements()) {
      currbtn = (JComponent) e.nextElement();
      if (currbtn != this) {
        prevbtn = currbtn;
      } else {
        if (right) {
          if (!e.hasMoreElements()) {
            // This restarts the enumeration so the first button is next.
            e = group.getElements();
          }
          currbtn = (JComponent) e.nextElement();
          currbtn.requestFocusInWindow();
        } else {
          if (prevbtn != null) {
            prevbtn.requestFocusInWindow();
          } else {
            // The loop drains the rest to reach the last button. If this is the only button, focus
            // stays on it.
            while (e.hasMoreElements()) {
              currbtn = (JComponent) e.nextElement();
            }
            currbtn.requestFocusInWindow();
          }
        }
        break;
      }
    }
  }

  /* return the button group of the radio*/
  public ButtonGroup getPvxBtnGrp() {
    if (butGrp == null) {
      // The group is looked up by control number, so ctl 12 gives "Ctl12", among the global
      // controls for major 'r'. Every radio with that ctl shares it. A null result is not cached
      // and is looked up again on the next call.
      butGrp = (ButtonGroup) (major == 'r' ? applet.conCon.getPvxGuiManager().getGlobalCtrls()
          : applet.conCon.getPvxGuiManager().getHighActiveCtrls()).get("Ctl" + Integer.toString(ctlValue));
    }
    return butGrp;
  }

  /**
   * Bits 1 = disable, 2 = hide, 4 or 0x400000 = no border, 0x100000 = no fill, 0x200000 = signal
   * only. Each bit only switches its setting on; a clear bit leaves the current state alone.
   */
  public void scanOptions() {
    if ((options & 1) != 0) {
      setEnabled(false);
    }
    if ((options & 2) != 0) {
      setVisible(false);
    }
    if (((options & 4) != 0) || ((options & 0x400000) != 0)) {
      setBorderPainted(false);
    }
    if ((options & 0x100000) != 0) {
      setContentAreaFilled(false);
    }
    if ((options & 0x200000) != 0) {
      // signal only: stays enabled but does not take focus on request
      signlOnly = true;
      setRequestFocusEnabled(false);
    }
  }

  /** Are we managing focus?
   */
  public boolean isManagingFocus() {
    return true;
  }

  public boolean isFocusTraversable() {
    return true;
  }

  /** Action Listener
   */
  public void actionPerformed(ActionEvent e) {
    focusSubject.notifyCtlEventObservers(ctlValue);
  }

  /**
   * Get the contents of the control for CTLA
   * @return The contents
   */
  public byte[] getChkState() {
    // subId is cut to one byte, so 300 becomes 44. Reading the EOM clears it.
    byte[] buff = new byte[2];
    buff[0] = (byte) subId;
    buff[1] = getEOM();
    return buff;
  }

  /** Get end of message
   */
  public byte getEOM() {
    // Read-and-clear: a second call returns 0 until a key or mouse press sets it again.
    byte bt = eom;
    eom = 0;
    return bt;
  }

  /**
   * Set the EOM.
   * @param eomb The EOM
   */
  public void setEOM(byte eomb) {
    eom = eomb;
  }

  /** Get Major
   */
  public byte getMajor() {
    return major;
  }

  /**
   * A disabled button passes mouse motion to the text plane handler. Acting only on a real change
   * keeps the add and remove calls paired.
   */
  public void setEnabled(boolean mode) {
    if (mode != this.isEnabled()) {
      if (mlist == null) {
        mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
      }
      if (mode) {
        removeMouseMotionListener(mlist);
      } else {
        addMouseMotionListener(mlist);
      }
      super.setEnabled(mode);
    }
  }

  /** Get control value
   */
  public int getCtl() {
    return ctlValue;
  }

  /**
   * Selects the button without pressing it. pressTime is ignored, and this button's listener is
   * detached while selecting.
   */
  public void doClick(int pressTime) {
    removeActionListener(this);
    super.setSelected(true);
    addActionListener(this);
  }

  /** Put in GUI_Ctl form.
   * @return GUI_Ctl string
   */
  public String getCtlString() {
    return "Ctl" + ctlValue + ":" + subId;
  }

  /** Get property names
   */
  public String getProps() {
    return ",BitmapPosition,HoverColour,Tbl,Text,";
  }

  /** Get string
   */
  public String getMessage() {
    return message;
  }

  public void setMessage(String m) {
    message = m;
  }

  public void setAuto(boolean v) {
  }

  public boolean getAuto() {
    return false;
  }

  /** Set the focus value
   * @param v The focus value
   */
  public void setFocusVal(int v) {
    focusValue = v;
  }

  /** Get the focus value
   * @return The focus value
   */
  public int getFocusVal() {
    return focusValue;
  }

  /** Put bitmap.  If no bitmap, put text.
   * @param name Bitmap name
   */
  public void setText(String name) {
    // "{ok.gif}Accept" loads "ok.gif" as the icon and shows "Accept". Empty braces, a missing '}',
    // or a '}' before the '{' leave the text unchanged. Text without '{' removes any icon,
    // including ones set in the constructor.
    iconName = "";
    int open = name.indexOf('{');
    if (open != -1) {
      int close = name.indexOf('}');
      // is there a close (} on the right)?
      if (close > (open + 1)) {
        String fname = name.substring(open + 1, close);
        Image pc = guiMngr.uniGetImage(fname.trim(), false, this);
        // If the image is not found, the icon stays as it was and iconName stays "", but the
        // braces are still removed.
        if (pc != null) {
          iconName = fname;
          setIcon(new ImageIcon(pc));
          setContentAreaFilled(true);		// Set bg to enable mouse over
          // border in mouse-over mode
          setBorderPainted(true);
        }
        // Take the {}...
        name = name.substring(0, open) + name.substring(close + 1);
      }
    } else if (getIcon() != null) {
      //  No bitmap in the text: remove the old icon
      setIcon(null);
      setContentAreaFilled(false);		// Set transparent bg
      setBorderPainted(false);
    }
    super.setText(name);
    SwingGUIManager.pvxTextIconLayout(this);
  }

  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    SwingGUIManager.pvxTextIconLayout(this);

  }

  public void setFont(Font fnt) {
    super.setFont(fnt);
    SwingGUIManager.pvxTextIconLayout(this);

  }

  public void setIconName(String icn) {
    iconName = icn;
  }

  public String getIconName() {
    return iconName;
  }

  static class FocusEventHandler extends FocusAdapter {

    private final pvxRadio radio;

    FocusEventHandler(pvxRadio r) {
      radio = r;
    }

    public void focusGained(FocusEvent e) {
      radio.hasFocus = true;
      radio.focusSubject.notifyFocusObservers(e);
    }

    public void focusLost(FocusEvent e) {
      radio.hasFocus = false;
      radio.focusSubject.notifyFocusObservers(e);
    }
  }

  /** MouseHandler
   */
  static class MouseEventHandler extends MouseInputAdapter {

    private final pvxRadio radio;

    MouseEventHandler(pvxRadio r) {
      radio = r;
    }

    /**
     * EOM is 2 for a double click and 1 otherwise. It is read back and cleared by getChkState.
     */
    public void mousePressed(MouseEvent evt) {
      if (evt.getClickCount() > 1) {
        radio.setEOM((byte) 2);
      } else {
        radio.setEOM((byte) 1);
      }
    }
  }

  /* get the property value of one specific property */
  public String getPropVal(String prop, boolean permFlag) {
    return btnHelper.getPropVal(prop, permFlag);
  }

  /* Set property value for one specific property */
  public void setPropVal(String prop, String val, boolean permFlag) {
    btnHelper.setPropVal(prop, val, permFlag);
  }

  public boolean getSignalOnly() {
    return signlOnly;

  }

  public void setSignalOnly(boolean b) {
    signlOnly = b;
    // Focus requests stay enabled exactly when the button is not signal-only.
    setRequestFocusEnabled(!signlOnly);
  }

  /** Info from central computer indicating a changed state, acless/user-all etc
   * @param param  value that correspond to the status nomal,  disabled, hidden, signalOnly
   */
  public void setPvxState(String param) {
  }

  public RightMouseListener getRightMouseListener() {
    return rml;
  }

  public void addRightMouseListener(int options) {
    rml = new RightMouseListener(options, applet);
    addMouseListener(rml);
  }

  public PropertyListHelper getPropertyListHelper() {
    return plh;
  }

  public void setPropertyListHelper(PropertyListHelper p) {
    plh = p;
  }
}
