/*
 * Multi-line text control for a host runtime. It turns focus, key and mouse events into ctl
 * notifications sent through focusSubject. Typing and deleting set changed through the document
 * listener. Function keys, Enter, Tab, double clicks and focus loss decide whether
 * notifyCtlEventObservers is called with ctlValue, and which end-of-message code setEOM records.
 * getPvxText then packs that code, which getEOM hands out only once, together with the text,
 * turning each newline into the sep character. A control built by the short constructor counts as
 * being in a grid: it is not registered with the applet, and reading its text does not clear
 * changed.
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
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;

public class pvxMultiLine extends JTextArea implements ActionListener,
    DocumentListener, SwingBasicTextComponet {

  private byte eom = 0; //end of message character
  /**
   * True between focusGained and focusLost; actionPerformed uses it to skip a focus request when
   * the control already has focus.
   */
  boolean hasFocus;
  /**
   * When true, every key press that is not a modifier, an Alt combination or Tab sends the ctl
   * from keyPressed, and a double click sends nothing.
   */
  boolean auto;
  /**
   * When true, getText and setText strip whitespace and control characters from both ends.
   */
  boolean striptrl;
  /**
   * Set only by the grid constructor; when true, text reads and writes keep changed, and focus
   * events do not register the control with the applet.
   */
  boolean inGrid;
  /**
   * Set when a key press has already sent the ctl, so focusLost does not send it again; cleared at
   * the end of every focus loss.
   */
  boolean ctlSent;
  /**
   * Set by a function key to the current changed value and consumed by the send block at the end
   * of keyPressed.
   */
  boolean ctlSend;
  /**
   * Set by every document insert or remove; cleared on focus gain, on Tab, after a send, at each
   * permanent focus loss, and by text reads and writes outside a grid.
   */
  public boolean changed;
  /**
   * Bit flags decoded by scanOptions; bit 0x200 makes a permanent focus loss send the ctl even
   * without a change.
   */
  int options;
  /**
   * Character code that stands for a line break in runtime text: setText turns it into a newline
   * and getPvxText turns each newline back into it.
   */
  int sep;
  /**
   * Status-bar text shown while focused; an empty string leaves the bar untouched on both gain and
   * loss.
   */
  String message;
  String prevMess; //for restoring from temp message
  ActionListener actionListener;
  Hashtable actions;
  MainWindow applet;
  byte major;
  //resetable mouse listener
  TextPlaneMouseListener mlist;
  //resetable keyboardEventHandler
  pvxKeyListener pkl;
  RightMouseListener rml;
  PropertyListHelper plh;
  TextFieldPropUtil propUtil;
  int ctlValue;
  int mctl;
  /**
   * Ctl sent on focus gain; 0 disables that notification.
   */
  int focusValue=0;
  /**
   * Target of every ctl notification; addAllList creates it before any listener that uses it is
   * attached.
   */
  ConcretePvxFocusSubject focusSubject;
  /**
   * Hot key currently bound, kept so that setHotKeyCh can unregister it before binding a new one.
   */
  KeyStroke key;


/** loads mouse listener and keyboard handler
 */

  public pvxMultiLine(int ctl, MainWindow ap, int mctl) {
    super();

    ctlValue = ctl;
    applet = ap;
    message = "";
    inGrid = true;
    LimitedPlainDocument ld = new LimitedPlainDocument(0, 0);
    setDocument(ld);
    ld.addDocumentListener(this);
    this.mctl=mctl;
    addAllList();
    propUtil = new TextFieldPropUtil(this, options, 0);
  }
  /**
   * inGrid keeps its default false here. scanOptions runs before addAllList, so if option 0x1
   * disables the control, setEnabled must fetch the mouse handler itself because mlist is still
   * null.
   */
  public pvxMultiLine(int ctl, int displayLines, int displayCh, String message,
                      Font font, int options, String tip, int maxChars,
                      String display, KeyStroke key, byte major, MainWindow ap,
                      int sep, int mctl) {
    super(displayLines, displayCh);
    this.sep = sep;
    applet = ap;
    this.major = major;
    setOpaque(true);
    // The listener is attached before setText(display), so the first fill sets changed; setText
    // clears it again because this form is not in a grid.
    LimitedPlainDocument ld = new LimitedPlainDocument(0, options);
    setDocument(ld);
    ld.addDocumentListener(this);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    this.ctlValue = ctl;
    setFont(font);
    this.options = options;
    this.message = message;
    setLineWrap(true);
    setWrapStyleWord(true);
    // Runs before scanOptions, so striptrl is still false and the display text is stored as given,
    // with only sep characters turned into line breaks.
    setText(display);
    if (!tip.equals("")) {
      setToolTipText(tip);
    }
    scanOptions();
    setHotKeyCh(key);
    this.mctl=mctl;
    addAllList();
    propUtil = new TextFieldPropUtil(this, this.options, maxChars);
  }

  /**
   * Creates focusSubject first, then attaches the focus, key and click handlers that notify
   * through it. pkl is the handler each key press is passed on to. mlist is only fetched here; it
   * becomes a motion listener only while the control is disabled. A right-click listener is added
   * only for a nonzero mctl.
   */
  private void addAllList() {
    focusSubject=new ConcretePvxFocusSubject(this, applet.conCon,
                                        (PvxGUIManager) applet.conCon.getPvxGuiManager());
    addFocusListener(new FocusEventHandler(this));
    addKeyListener(new enterListener(this));
    pkl = new pvxKeyListener(applet.conCon, true);
    addMouseListener(new MouseEventHandler(this));
    mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
    if (this.mctl!=0) {
      rml = new RightMouseListener(this.mctl,applet);
      addMouseListener(rml);
    }
  }

  /**
   * Detaches the borrowed motion handler and the right-click listener and empties focusSubject;
   * the focus, key and click handlers from addAllList stay attached.
   */
  public void removeAllPvxListeners(){
    this.removeMouseMotionListener(mlist);
    if (rml!=null) {
      this.removeMouseListener(rml);
    }
    focusSubject.removeAll();

  }

  /**
   * Each bit only switches something on, so calling this again after clearing a bit in options
   * does not undo an earlier effect.
   */
  public void scanOptions() {
    if (((options & 0x80) != 0) || ((options & 0x100) != 0)) { //wrap
    }
    if ((options & 0x80000) != 0) { //nobox
      setBorder(null);
    }
    if ((options & 0x800) != 0) { //disable input
      setEditable(false);
    }
    if ((options & 0x1) != 0) {
      setEnabled(false);
    }
    if ((options & 0x1) != 0) {
      super.setEnabled(false);
    }
    if ((options & 0x1000) != 0) { //auto return
      auto = true;
    }
    if ((options & 0x100000) != 0) { //striptrl
      striptrl = true;
    }
    // MainWindow.mlPad is a shared static margin; when it is null, the default margin stays.
    Insets ins=MainWindow.mlPad;
    if (ins!=null) {
      this.setMargin(ins);
    }
  }
  public byte getMajor() {
    return major;
  }
  /**
   * Read-once: returns the pending code and resets it to 0, so a second call, or a call with no
   * key or click since, yields 0.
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

  /**
   * Records this ctl as the last to lose focus; focusGained compares against that value before
   * sending focusValue.
   */
  public void registerCtlLostFocus() {
    applet.highCanvas.getTextPlaneView().getMse().setLstCtrlToLoseFocus(
        ctlValue);
  }

  public int getCtl() {
    return ctlValue;
  }


  /**
   * Each name is wrapped in commas, so a search for ",Len," cannot match inside a longer name.
   */
  public String getProps() {
    return ",Len,Lock,Nul,Scroll,Sep,SelectLength,SelectOffset,SelectText,SignalOnExit,Uppercase,";
  }

  /**
   * The access flag is not used; lookup is left to propUtil.
   */
  public String getPropVal(String s, boolean access) {
    return propUtil.getPropVal(s);
  }

  public void setPropVal(String s, String val, boolean access) {
    propUtil.setPropVal(s, val);
  }

  public void doClick(int val) {}

  /*end property functions*/

  public String getCtlString() {
    return "Ctl" + ctlValue;
  }

//transfer mouse listener to app
  public void setEnabled(boolean tf) {
    // Acts only on a real state change, so repeated disables do not add the motion handler again.
    // While the control is disabled, mouse motion over it goes to the text plane's handler;
    // enabling removes that handler again.
    if (tf != isEnabled()) {
      // mlist can still be null when scanOptions disables the control from the constructor, before
      // addAllList has run.
      if (mlist
          == null) {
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

  /**
   * Reading the text has a side effect: outside a grid it clears changed. The length check in
   * keyTyped, which runs on every typed key, puts it back.
   */
  public String getText() {
    if (!inGrid) {
      changed = false;
    }
    if (striptrl) {
      return super.getText().trim();
    }
    else {
      return super.getText();
    }
  }

/**
 * getPvxText - formats data to be read by runtime.  Adds eom character
 * at byte 0 - two 0xFF bytes in byte 1-2 and translates line terminator (\n) to
 * major field terminator.
 *
 * @return byte[]
 */
  public byte[] getPvxText() {
    // Example with sep 30: "ab\nc" becomes "ab", char 30, "c", length 4, so data has 7 bytes: the
    // EOM code, 0xFF, 0xFF, then the four text bytes. Reading the EOM here consumes it, and
    // getText clears changed outside a grid.
    String str = getText().replace('\n', (char) sep);
    int length = str.length();
    byte[] data = new byte[length + 3];
    data[0] = getEOM();
    data[1] = (byte)0xFF;
    data[2] = (byte)0xFF;
    try {
      //get raw bytes of data from java char data
      byte[] strData = str.getBytes("ISO-8859-1");
      //use array copy to move data to new array
      System.arraycopy(strData,0,data,3,length);
    } catch (UnsupportedEncodingException ex) {
    }
    return data;
  }

  public void setAuto(boolean a) {
    auto = a;
  }

  public boolean getAuto() {
    return auto;
  }

  public void setText(String text) {
    // Inverse of getPvxText: each sep character becomes a line break.
    String str = text.replace((char) sep, '\n');
    if (striptrl) {
      super.setText(str.trim());
    }
    else {
      super.setText(str);
    }
    // Filling the document fires insertUpdate and removeUpdate, which set changed; outside a grid,
    // a fill by code is not counted as a user change.
    if (!inGrid) {
      changed = false;
    }
    // Shows the start of the text instead of leaving the caret at the end.
    setCaretPosition(0);
  }

  /**
   * Attribute-only changes leave changed alone; the insert and remove callbacks below set it.
   */
  public void changedUpdate(DocumentEvent event) {
  }

  public void removeUpdate(DocumentEvent event) {
    changed = true;
  }

  public void insertUpdate(DocumentEvent event) {
    changed = true;
  }


  /**
   * Runs when the hot key from setHotKeyCh is pressed anywhere in the focused window; it only
   * moves focus here.
   */
  public void actionPerformed(ActionEvent event) {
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

  public String getMessage() {
    return message;
  }

  public void setMessage(String msg) {
    message = msg;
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
   * Same test focusLost uses, minus its ctlSent check.
   */
  public boolean getSignalOnLostFocus() {
    return (((options & 0x200) != 0) || changed);
  }

  public void setSignalOnLostFocus(boolean bool) {
    // Changes only bit 0x200 of options, the bit that getSignalOnLostFocus and focusLost read.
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
  public void setHotKeyCh(KeyStroke keyCh) {
    if (key != null) {
      this.unregisterKeyboardAction(key);
    }
    key = keyCh;
    registerKeyboardAction(this, key,
                           WHEN_IN_FOCUSED_WINDOW);
  }
  /**
   * Returns the key code as one character; for example, VK_A (65) gives "A". Modifiers are not
   * included.
   */
  public String getHotKeyCh(){
    if (key==null) {
      return "";
    }
    else{
      return  ""+(char)key.getKeyCode();
    }
  }
  /*****************************************************************
   * pvxMultilineMouseEventHandler - designed to handle a Ctl double
   * click event.
   */
  static class MouseEventHandler extends MouseInputAdapter {
    private final pvxMultiLine adaptee;
    MouseEventHandler(pvxMultiLine adaptee) {
      this.adaptee = adaptee;
    }
    public void mouseReleased(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {
      // Any click records an EOM: 2 for a double click, 1 for a single one. Only a double click
      // that is not a right click, on a control without auto, sends the ctl; a right double click
      // only records 2.
      if (e.getClickCount() > 1) { //doubleclick
        adaptee.setEOM( (byte) 2);
        if (!adaptee.auto && e.getClickCount() > 1) {
          if (!SwingUtilities.isRightMouseButton(e)) {
            adaptee.focusSubject.notifyCtlEventObservers(adaptee.ctlValue);
          }
        }
      }
      else{
         adaptee.setEOM( (byte) 1);
      }
    }
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
  }

  static class FocusEventHandler
      extends FocusAdapter {
    private final pvxMultiLine adaptee;

    FocusEventHandler(pvxMultiLine adaptee) {
      this.adaptee = adaptee;
    }

    //show the control's status message, keeping the previous one
    public void focusGained(FocusEvent e) {
      adaptee.hasFocus = true;
      // Each focus period starts with no pending change, so text set while unfocused is not sent
      // on the next focus loss.
      adaptee.changed = false;
      if (!adaptee.inGrid) {
        adaptee.registerCtl();
      }
      if (adaptee.applet.highCanvas.getTextPlaneView().getStatusBar()
          != null && !adaptee.message.equals("")) {
        StatusBar bar = (StatusBar) adaptee.applet.highCanvas.
            getTextPlaneView().getStatusBar();
        // Saves the bar's current text so that focusLost can put it back.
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
      // A temporary loss, such as to another window, keeps the status message and skips the send,
      // but the registration and the ctlSent reset below still run.
      if (!e.isTemporary()) {
        if (adaptee.applet.highCanvas.getTextPlaneView().getStatusBar()
            != null && !adaptee.message.equals("")) {
          StatusBar bar = (StatusBar) adaptee.applet.highCanvas.
              getTextPlaneView().getStatusBar();
          bar.setMessage(adaptee.prevMess);
        }
        //focus ctl only sent if no key has already sent it
        if (!adaptee.ctlSent &&
            (((adaptee.options & 0x200) != 0) || adaptee.changed)) {
          adaptee.focusSubject.notifyCtlEventObservers(adaptee.ctlValue);
        }
        // Cleared whether or not the ctl was sent.
        adaptee.changed = false;
        // An empty field is refilled with propUtil.nulStr when that is set; outside a grid,
        // setText clears changed again.
        if (adaptee.getText().equals("") &&
            adaptee.propUtil.nulStr != null &&
            !adaptee.propUtil.nulStr.equals("")) {
          adaptee.setText(adaptee.propUtil.nulStr);
        }
      }
      if (!adaptee.inGrid) {
        adaptee.registerCtlLostFocus();
      }
      // Reset on every loss, temporary or not, so a key send only suppresses the focus-loss send
      // that directly follows it.
      adaptee.ctlSent = false;
    }
  }

  static class enterListener
      extends KeyAdapter {
    private final pvxMultiLine adaptee;
    enterListener(pvxMultiLine adaptee) {
      this.adaptee = adaptee;
    }

    //enforces the maximum character count
    public void keyTyped(KeyEvent e) {
      int mx = adaptee.propUtil.mxChr;
      //if mx characters set, check if adding this character would exceed limit
      //if not backspace, or not replacing selected text with this chr (overtype)
      //consume event and tell user buffer full
      if (mx != 0) {
        boolean changed = adaptee.changed; // getText clears it
        if (adaptee.getText().length() >= mx) {
          // Example: mx 5 and text "abcde"; typing 'f' with nothing selected is consumed and
          // beeps, while with "e" selected it replaces it.
          if ( (e.getKeyChar() != '\b') &&
              (adaptee.getSelectedText() == null)) {
            e.consume();
            Toolkit.getDefaultToolkit().beep();
          }
        }
        adaptee.changed = changed;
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
          // Example: F1 is VK 112, so a changed field records 129, stored as byte -127; an
          // unchanged field records 0.
          if (adaptee.changed) {
            adaptee.setEOM( (byte) (keyCode+17));
          }else{
            adaptee.setEOM( (byte) 0);
          }
          adaptee.ctlSend=adaptee.changed;
          break;
        // Enter records 0 and sends only when auto is set, because ctlSend is false outside a
        // function key press.
        case (KeyEvent.VK_ENTER):
          adaptee.setEOM( (byte) 0);
          break;
        // Tab clears changed and marks ctlSent without notifying, so neither this handler nor
        // focusLost sends the ctl for edits made before the Tab.
        case (KeyEvent.VK_TAB):
          adaptee.setEOM( (byte) 9);
          adaptee.changed = false;
          adaptee.ctlSent = true;
          adaptee.pkl.keyPressed(e);
          return;
      }

      //send ctl on auto return, or when changed and a sending key was pressed
      if (adaptee.auto || (((adaptee.changed) && adaptee.ctlSend))) {
        adaptee.focusSubject.notifyCtlEventObservers(adaptee.ctlValue);
        adaptee.changed = false;
        adaptee.ctlSend=false;
        adaptee.ctlSent = true;
      }
      // Every key except lone modifiers and Alt combinations reaches pkl after the local handling.
      adaptee.pkl.keyPressed(e);
    }

  }

}
