/*
 * Single-line masked input that echoes '$' for each character and reports edits to the host
 * through focusSubject notifications carrying ctlValue. Insertions set changed. Enter, Tab,
 * function keys, focus loss and the auto option decide when a notification goes out and which
 * end-of-message code setEOM records; getPvxText later packs that read-once code with the text. Up
 * and Down send fixed negative codes. There is no grid mode: every focus gain and loss is
 * registered with the applet.
 */
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class pvxPassLine extends JPasswordField implements ActionListener,
    SwingBasicTextComponet, DocumentListener {

  private byte eom = 0; //end of message character
  boolean hasFocus;
  /**
   * Set only by insertions into the document; cleared on focus gain, by Enter and after a key
   * sends the ctl.
   */
  boolean changed;
  /**
   * When true, every key press not returned early sends the ctl from keyPressed, while Tab and
   * focus loss send nothing of their own.
   */
  boolean auto;
  boolean striptrl;
  /**
   * Set by option 0x8; focus gain then puts the caret at the end instead of selecting all text.
   */
  boolean editMode;
  boolean ctlSent;
  boolean ctlSend;
  int options;
  String message;
  String prevMess; //for restoring from temp message
  ActionListener actionListener;
  MainWindow applet;
  byte major;
  //resetable mouse listener
  TextPlaneMouseListener mlist;
  //resetable keyboardEventHandler
   pvxKeyListener pkl;
  TextFieldPropUtil propUtil;
  RightMouseListener rml;
  int ctlValue;
  /**
   * Ctl sent on focus gain; 0 disables that notification.
   */
  int focusValue=0;
  ConcretePvxFocusSubject focusSubject;
  PropertyListHelper plh;
  KeyStroke key;

  /**loads mouse listener and keyboard handler
   */

  public pvxPassLine(int ctl, String message, Font font, int options, String tip,
                   int maxLen, String display, KeyStroke key,byte major, MainWindow ap,
                   int mctl) {
    // The super constructor fills its own document, which setDocument below replaces, so the
    // display text is set again afterwards.
    super(display);
    applet = ap;
    changed = false;
    setOpaque(true);
    this.major = major;
    LimitedPlainDocument ld = new LimitedPlainDocument(0, options);
    setDocument(ld);
    // Set before the document listener is attached, so this initial text does not mark changed;
    // striptrl is still false, so it is not trimmed.
    setText(display);
    ld.addDocumentListener(this);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    this.ctlValue = ctl;
    setFont(font);
    this.options = options;
    this.message = message;
    this.setEchoChar('$');
    scanOptions();
    if (!tip.equals("")) {
      setToolTipText(tip);
    }
    // focusSubject is assigned at the end, after the handlers that notify through it are attached.
    addFocusListener(new FocusEventHandler(this));
    setHotKeyCh(key);
    pkl = new pvxKeyListener(applet.conCon, true);
    addKeyListener(new enterListener(this));

    mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
    propUtil = new TextFieldPropUtil(this, this.options, maxLen);
    if (mctl != 0) {
      rml = new RightMouseListener(mctl,applet);
      addMouseListener(rml);
    }
    //initialize focus subject
    focusSubject = new ConcretePvxFocusSubject(this, this.applet.conCon,
                                 (PvxGUIManager) this.applet.conCon.
                                          getPvxGuiManager());

  }

  /**
   * Removes this control from its own action listeners, detaches the borrowed motion handler and
   * the right-click listener, and empties focusSubject; the focus and key handlers stay attached.
   */
  public void removeAllPvxListeners() {
    this.removeActionListener(this);
    this.removeMouseMotionListener(mlist);
    if (rml!=null) {
      this.removeMouseListener(rml);
    }
    focusSubject.removeAll();
  }

  /**
   * Each bit only switches a flag on, except bit 0x2, which sets visibility either way.
   */
  public void scanOptions() {
    if ( (options & 0x80000) != 0) { //nobox
      setBorder(null);
    }
    if ( (options & 0x800) != 0) { //disable input
      setEditable(false);
    }
    if ( (options & 0x1) != 0) {
      setEnabled(false);
    }
    if ( (options & 0x2) != 0) { //invisible
      setVisible(false);
    }else{
      setVisible(true);
    }
    if ( (options & 0x1000) != 0) { //auto return
      auto = true;
    }
    if ( (options & 0x100000) != 0) { //striptrl
      striptrl = true;
    }
    if ( (options & 0x8) != 0) { //editMode
      this.editMode = true;
    }

    Insets ins=MainWindow.mlPad;
    if (ins!=null) {
      this.setMargin(ins);
    }
  }

  public void actionPerformed(ActionEvent e) {
    if (!hasFocus) {
      this.requestFocusInWindow();
    }
  }

  public boolean isManagingFocus() {

    return true;
  }

  public boolean isFocusTraversable() {
    return true;
  }

  public byte getMajor() {
    return major;
  }
  public String getMessage() {
    return message;
  }

  public void setMessage(String msg) {
    message = msg;
  }

  /**
   * Read-once: returns the pending code and resets it to 0.
   */
  public byte getEOM() {
    byte retval = eom;
    eom = 0;
    return retval;
  }

  public void setEOM(byte eom) {
    this.eom = eom;
  }

  public void registerCtl() {
    applet.setHighCtrl(this);
  }

  public void registerCtlLostFocus() {
    applet.highCanvas.getTextPlaneView().getMse().setLstCtrlToLoseFocus(
        ctlValue);
  }

  /**
   * Here, reading the text has no effect on changed.
   */
  public String getText() {
    if (striptrl) {
      return super.getText().trim();
    }
    else {
      return super.getText();
    }
  }

/**
 * getPvxText - formats data to be read by runtime.  Adds eom character
 * at byte 0 - two 0xFF bytes in byte 1-2
 *
 * @return byte[]
 */
  public byte[] getPvxText() {
    // Each char is narrowed to its low 8 bits, so "é" (U+00E9) gives 0xE9. "Ab" gives a 5-byte
    // array: EOM, 0xFF, 0xFF, 0x41, 0x62. No sep translation is done.
    String str = getText();
    int length = str.length();
    byte[] data = new byte[length + 3];
    data[0] = getEOM();
    data[1] = (byte)0xFF;
    data[2] = (byte)0xFF;
    for (int i = 0; i < length; i++) {
      data[i + 3] = (byte) str.charAt(i);
    }
    return data;
  }

  /**
   * Neither clears changed nor moves the caret.
   */
  public void setText(String text) {
    if (striptrl) {
      super.setText(text.trim());
    }
    else {
      super.setText(text);
    }
  }
  public int getCtl(){
    return ctlValue;
  }
  public String getProps() {
    return ",Len,Lock,Nul,Scroll,Sep,SelectLength,SelectOffset,SelectText,SignalOnExit,Uppercase,";
  }

  public String getPropVal(String s, boolean access) {
    return propUtil.getPropVal(s);
  }

  public void setPropVal(String s, String val, boolean access) {
    propUtil.setPropVal(s, val);
  }

  public void doClick(int val) {}


  /*end property functions*/
  public void setAuto(boolean val) {
    auto = val;
  }
  public boolean getAuto(){
    return auto;
  }
  /**
   * While disabled, mouse motion goes to the text plane handler. mlist is fetched lazily because
   * scanOptions can disable the control before the constructor assigns mlist.
   */
  public void setEnabled(boolean tf) {
    if (tf != this.isEnabled()) {
      if (mlist == null) {
        mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
      }
      if (tf) {
        this.removeMouseMotionListener(mlist);
      }
      else {
        this.addMouseMotionListener(mlist);
      }
      super.setEnabled(tf);
    }
  }

  public String getCtlString() {
    return "Ctl" + ctlValue;
  }

  public void changedUpdate(DocumentEvent event) {
  }

  /**
   * Deletions do not mark changed; only insertUpdate does, so a field that was only shortened does
   * not count as changed.
   */
  public void removeUpdate(DocumentEvent event) {
  }

  public void insertUpdate(DocumentEvent event) {
    changed = true;
  }
/**
 * Sets ctl to send when control gains focus
 * @param val - int - sets ctl to send as control gains focus
 */
  public void setFocusVal(int val) {
    focusValue = val;
  }
/**
 * returns set ctl to send on ctl gained focus
 * @return int
 */
  public int getFocusVal() {
    return focusValue;
  }

  /**
   * Same change and 0x200 test focusLost uses; focusLost also requires that ctlSent and auto are
   * both false.
   */
  public boolean getSignalOnLostFocus() {
    return (((options & 0x200) != 0) || changed);
  }

  public void setSignalOnLostFocus(boolean bool) {
    options = JavXUtil.turnOnOrOffBit(bool, options, 0x200);
  }

  public boolean isLoading() {
    return false;
  }
  public RightMouseListener getRightMouseListener() {
    return rml;
  }
  public void addRightMouseListener(int hotListId) {
    rml = new RightMouseListener(hotListId,applet);
    addMouseListener(rml);
  }
  public PropertyListHelper getPropertyListHelper() {
    return plh;
  }

  public void setPropertyListHelper(PropertyListHelper plh) {
    this.plh=plh;
  }
  public void setHotKeyCh(KeyStroke keyCh){
    if (key!=null) {
      this.unregisterKeyboardAction(key);
    }
    key=keyCh;
    registerKeyboardAction(this, key,
                           WHEN_IN_FOCUSED_WINDOW);
  }
  public String getHotKeyCh(){
    if (key==null) {
      return "";
    }
    else {
      return ""+(char)key.getKeyCode();
    }
  }

  static class FocusEventHandler
      extends FocusAdapter {
    private final pvxPassLine adaptee;

    FocusEventHandler(pvxPassLine adaptee) {
      this.adaptee = adaptee;
    }

    //set caret or selection, show the control's status message
    public void focusGained(FocusEvent e) {
      adaptee.hasFocus = true;
      adaptee.changed = false;
      // Always registers, since this control has no grid mode.
      adaptee.registerCtl();
      // With editMode, the caret goes to the end with an empty selection, so typing appends;
      // otherwise all text is selected, so typing replaces it.
      if (adaptee.editMode) {
        adaptee.setCaretPosition(adaptee.getText().length());
        adaptee.moveCaretPosition(adaptee.getText().length());
      }else{
        adaptee.selectAll();
      }
      if (adaptee.applet.highCanvas.getTextPlaneView().getStatusBar()
          != null && !adaptee.message.equals("")) {
        StatusBar bar = (StatusBar) adaptee.applet.highCanvas.
            getTextPlaneView().getStatusBar();
        adaptee.prevMess = bar.getMessage();
        bar.setMessage(adaptee.message);
      }
      //only send ctl notification if this ctl was not the last to lose focus
      if (adaptee.focusValue != 0) {
        if (adaptee.applet.highCanvas.getTextPlaneView().getMse().
            getLstCtrlToLoseFocus() != adaptee.ctlValue) {
          adaptee.focusSubject.notifyCtlEventObservers(adaptee.focusValue);
        }
      }

    }

    public void focusLost(FocusEvent e) {
      adaptee.hasFocus = false;
      // A temporary loss keeps the status message and skips the send; the registration and the
      // ctlSent reset below still run.
      if (!e.isTemporary()) {
        if (adaptee.applet.highCanvas.getTextPlaneView().getStatusBar()
            != null && !adaptee.message.equals("")) {
          StatusBar bar = (StatusBar) adaptee.applet.highCanvas.
              getTextPlaneView().getStatusBar();
          bar.setMessage(adaptee.prevMess);
        }
        //focus ctl only sent if no key has already sent it and not auto
        if (!adaptee.ctlSent && !adaptee.auto &&
            (((adaptee.options & 0x200) != 0) || adaptee.changed)) {
          adaptee.focusSubject.notifyCtlEventObservers(adaptee.ctlValue);
        }
      }
      // Recorded on every loss, so focusGained can skip focusValue when this control is the next
      // to regain focus.
      adaptee.registerCtlLostFocus();
      adaptee.ctlSent = false;
    }
  }

  static class enterListener
      extends KeyAdapter {
    private final pvxPassLine adaptee;
    enterListener(pvxPassLine adaptee) {
      this.adaptee = adaptee;
    }
    //enforces the maximum character count
    public void keyTyped(KeyEvent e) {
      int mx = adaptee.propUtil.mxChr;
      //if mx characters set, check if adding this character would exceed limit
      //if not backspace, or not replacing selected text with this chr (overtype)
      //consume event and tell user buffer full
      if (mx != 0) {
        // getText here does not touch changed, so no save and restore is needed around it.
        if (adaptee.getText().length() >= mx) {
          if ( (e.getKeyChar() != '\b') && (adaptee.getSelectedText() == null)) {
            e.consume();
            Toolkit.getDefaultToolkit().beep();
          }
        }
      }

    }

    public void keyPressed(KeyEvent e) {
      int keyCode=e.getKeyCode();
      // Alt combinations and lone modifier keys return early and are not passed on to pkl.
      if ((e.isAltDown()) ||
         (keyCode==KeyEvent.VK_ALT)||
         (keyCode==KeyEvent.VK_CONTROL)||
         (keyCode==KeyEvent.VK_SHIFT)) {
        return;
      }
      switch (keyCode) {
        case (KeyEvent.VK_F1):
        case (KeyEvent.VK_F2):
        case (KeyEvent.VK_F3):
        case (KeyEvent.VK_F4):
        case (KeyEvent.VK_F5):
        case (KeyEvent.VK_F6):
        case (KeyEvent.VK_F7):
        case (KeyEvent.VK_F8):
        case (KeyEvent.VK_F9):
        case (KeyEvent.VK_F10):
        case (KeyEvent.VK_F11):
        case (KeyEvent.VK_F12):
          if (adaptee.changed) {
            // Example: F5 is VK 116, so a changed field records 133, stored as byte -123.
            adaptee.setEOM( (byte) (keyCode+17));
          }else{
            adaptee.setEOM( (byte) 0);
          }
          adaptee.ctlSend=adaptee.changed;
          break;
        case (KeyEvent.VK_ENTER):
          // With the static tabAsEnter flag, Enter acts as Tab: it records 9, sends only if
          // changed, and the event is rewritten as a Tab key so pkl handles it as one. With auto
          // set, the block after the switch sends again.
          if (ConnectionControl.tabAsEnter) {
            adaptee.setEOM( (byte) 9);
          if (adaptee.changed) {
            adaptee.focusSubject.notifyCtlEventObservers(adaptee.ctlValue);
          }
            e.setKeyChar('\t');
            e.setKeyCode(KeyEvent.VK_TAB);
            adaptee.changed = false;
            break;
          }
          // Otherwise Enter records 13 and always sends, changed or not, then returns without
          // passing the key to pkl.
          adaptee.setEOM( (byte) 13);
          adaptee.focusSubject.notifyCtlEventObservers(adaptee.ctlValue);
          adaptee.changed = false;
          return;
        case (KeyEvent.VK_TAB):
          // With auto, Tab sends nothing here and focusLost also skips the send; without auto, it
          // sends below only if changed.
          adaptee.setEOM( (byte) 9);
          if (adaptee.auto) { //don't send ctl here if auto
            adaptee.ctlSend = false;
            adaptee.pkl.keyPressed(e);
            return;
          }else{
            adaptee.ctlSend = adaptee.changed;
          }
          break;
        case (KeyEvent.VK_UP):
          //previous control
          adaptee.focusSubject.notifyCtlEventObservers(-1011);
          // Up and Down return without passing the key to pkl.
          return;
        case (KeyEvent.VK_DOWN):
          //next control
          adaptee.focusSubject.notifyCtlEventObservers(-1012);
          return;
      }

      //send ctl on auto return, or when changed and a sending key was pressed
      if (adaptee.auto || (((adaptee.changed) && adaptee.ctlSend))) {
        adaptee.focusSubject.notifyCtlEventObservers(adaptee.ctlValue);
        // ctlSent is not set here, so focusLost still decides on its own from option 0x200 and
        // changed.
        adaptee.changed = false;
        adaptee.ctlSend=false;
      }
      // Every key that reaches this point, including a rewritten Enter, goes on to pkl.
      adaptee.pkl.keyPressed(e);
    }

  }
}
