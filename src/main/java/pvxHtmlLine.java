/*
 * A page-loading editor-pane control that reports focus changes and mouse presses to observers
 * through ConcretePvxFocusSubject and returns its text as bytes. Option bits set its border,
 * editability, enabled state and visibility. Keys go to pvxKeyListener, and a registered hotkey
 * pulls focus to the pane. The property, EOM, auto and right-mouse methods only return fixed
 * values or do nothing.
 */
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.event.MouseInputAdapter;

public class pvxHtmlLine extends JEditorPane
      implements ActionListener, SwingBasicTextComponet {
  int ctlValue, options, focusValue = 0;
  byte major;
  boolean hasFocus;
  String message, prevMess;
  ActionListener actionListener;
  Hashtable actions;
  MainWindow applet;
  TextPlaneMouseListener mlist;
  ConcretePvxFocusSubject focusSubject;
  PropertyListHelper plh;
  KeyStroke key;

  /**
   * super(location) loads the page and may throw IOException. applet must already have conCon and
   * highCanvas set.
   */
  public pvxHtmlLine(int ctlValue, String message, int options,
                     String tip, URL location, KeyStroke key, byte major,
                     MainWindow applet) throws IOException {
    super(location);
    this.applet = applet;
    this.major = major;
    this.setOpaque(true);
    this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    this.ctlValue = ctlValue;
    this.options = options;
    this.message = message;
    if (!tip.equals("")) {
      this.setToolTipText(tip);
    }
    // The masks 0x80000, 0x800, 0x1 and 0x2 remove the border, lock editing, disable and hide the
    // pane; without 0x2 it is made visible.
    if ((this.options & 0x80000) != 0) {
      this.setBorder(null);
    }
    if ((this.options & 0x800) != 0) {
      this.setEditable(false);
    }
    if ((this.options & 0x1) != 0) {
      this.setEnabled(false);
    }
    if ((this.options & 0x2) != 0) {
      this.setVisible(false);
    }
    else this.setVisible(true);
    this.addFocusListener(new FocusEventHandler(this));
    this.addMouseListener(new MouseEventHandler(this));
    this.setHotKeyCh(key);
    this.addKeyListener(new pvxKeyListener(this.applet.conCon, true));
    mlist =
        this.applet.highCanvas.getTextPlaneView().getMouseEventHandler();
    focusSubject = new ConcretePvxFocusSubject(this,
        this.applet.conCon, (PvxGUIManager)this.applet.conCon.getPvxGuiManager());
  }

  /**
   * Only the motion handler and the observers are removed; the focus, mouse and key listeners stay
   * attached.
   */
  public void removeAllPvxListeners() {
      removeMouseMotionListener(mlist);
      focusSubject.removeAll();
  }

  public byte getMajor() {
    return major;
  }

  public void registerCtl() {
    applet.setHighCtrl(this);
  }

  /**
   * Records ctlValue as the last control to lose focus through the text plane's getMse().
   */
  public void registerCtlLostFocus() {
    applet.highCanvas.getTextPlaneView().getMse().setLstCtrlToLoseFocus(ctlValue);
  }

  public void doClick(int waitTime) {

  }

  public void setAuto(boolean auto) {
  }

  public boolean getAuto() {
    return false;
  }

  /**
   * The first byte is always 1, followed by the markers -1, -1 and each char cut to its low 8
   * bits. For example, "Hi" gives 1, -1, -1, 72, 105. For an HTML page, getText includes the
   * markup.
   */
  public byte[] getPvxText() {
    String gotext = getText();
    int len = gotext.length();
    byte[] bytes = new byte[len + 3];
    bytes[0] = '\001';
    bytes[1] = (byte)-1;
    bytes[2] = (byte)-1;
    for (int i = 0; i < len; i++) bytes[i + 3] = (byte)gotext.charAt(i);
    return bytes;
  }

  public int getCtl() {
    return ctlValue;
  }

  /**
   * Lists only SignalOnExit; the value is read through getSignalOnLostFocus, while getPropVal and
   * setPropVal ignore every name.
   */
  public String getProps() {
    return ",SignalOnExit,";
  }

  public String getPropVal(String prop, boolean systemDeclared) {
     return "";
  }

  public void setPropVal(String prop, String value, boolean systemDeclared) {

  }

  public void setEnabled(boolean val) {
    // A call that does not change state is ignored. Disabling attaches the text plane's motion
    // handler, and enabling removes it.
    if (val !=isEnabled()) {
      if (mlist == null) {
        mlist =
        applet.highCanvas.getTextPlaneView().getMouseEventHandler();
      }
      if (val) {
        removeMouseMotionListener(mlist);
      }
      else addMouseMotionListener(mlist);
      super.setEnabled(val);
    }
  }

  public String getCtlString() {
    return "Ctl" + ctlValue;
  }

  public void actionPerformed(ActionEvent e) {
    if (!hasFocus) this.requestFocusInWindow();
  }

  public boolean isFocusTraversable() {
    return true;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String m) {
    message = m;
  }

  public void setFocusVal(int val) {
    focusValue = val;
  }

  public int getFocusVal() {
    return focusValue;
  }

  public boolean getSignalOnLostFocus() {
    // Bit 0x200 of options holds the signal-on-exit flag, which setSignalOnLostFocus sets or
    // clears.
    return ((options & 0x200) != 0);
  }

  public void setSignalOnLostFocus(boolean signalOnExit) {
    options = JavXUtil.turnOnOrOffBit(signalOnExit, options, 0x200);
  }

  static class FocusEventHandler extends FocusAdapter {
    private final pvxHtmlLine htmlLine;

    FocusEventHandler(pvxHtmlLine htmlLine) {
      this.htmlLine = htmlLine;
    }

    public void focusGained(FocusEvent evt) {
      htmlLine.hasFocus = true;
      // Both gains and losses are reported, temporary ones included.
      htmlLine.focusSubject.notifyFocusObservers(evt);
    }

    public void focusLost(FocusEvent evt) {
      htmlLine.hasFocus = false;
      htmlLine.focusSubject.notifyFocusObservers(evt);
    }
  }

  static class MouseEventHandler extends MouseInputAdapter {
    private final pvxHtmlLine htmlLine;

    MouseEventHandler(pvxHtmlLine htmlLine) {
      this.htmlLine = htmlLine;
    }

    public void mousePressed(MouseEvent e) {
      // Every press sends a control event; no EOM byte is kept, since getEOM always returns 0.
      htmlLine.focusSubject.notifyCtlEventObservers(htmlLine.ctlValue);
    }

    public void mouseEntered(MouseEvent e){
    }

    public void mouseExited(MouseEvent e){
    }
  }

  public boolean isLoading() {
    return false;
  }

  public byte getEOM() {
    return 0;
  }

  public void setEOM(byte b) {
  }

  public RightMouseListener getRightMouseListener() {
    return null;
  }

  public void addRightMouseListener(int rightButton) {
  }

  public PropertyListHelper getPropertyListHelper() {
    return plh;
  }

  public void setPropertyListHelper(PropertyListHelper plh) {
    this.plh = plh;
  }

  public void setHotKeyCh(KeyStroke key) {
    // Replaces the earlier hotkey, and the new stroke triggers actionPerformed from anywhere in
    // the focused window.
    if (this.key != null)
         unregisterKeyboardAction(this.key);
    this.key = key;
    registerKeyboardAction(this, this.key, WHEN_IN_FOCUSED_WINDOW);
  }

  public String getHotKeyCh() {
    if (key == null) return "";
    return "" + (char)key.getKeyCode();
  }
}
