/*
 * A combo-box control that tells observers about user choices and keystrokes, and packs its
 * selection into byte arrays that begin with an end-of-message byte. Key and mouse handlers set
 * that byte (9 Tab, 13 Enter, 1 or 2 for a single or double press, a code for F-keys), and getEOM
 * hands it out once and resets it to 0. Observers are reached through focusSubject, which only
 * addAllXListeners creates, so the shorter constructors leave it null and handlers check it. The
 * flag pvxAction wraps selection and list changes made by the program, so selectedItemChanged does
 * not report them as user actions. Properties are read and written by name through the tableProps
 * map shared with pvxTable.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.KeyStroke;
import javax.swing.event.MouseInputAdapter;

public class pvxDropBox extends JComboBox
    implements SwingBasicTextComponet, ActionListener {
  /**
   * Comma-wrapped property names returned by getProps; the editable variant made for major 100
   * drops CurrentItem, SignalOnExit and Tbl.
   */
  public String allTableProps = ",CurrentItem,DroppedOn,Item,ItemCount,ItemText,Sep,SepLoad,SignalOnExit,Tbl,";
  /**
   * item is the 1-based number set by the Item property and used by ItemText; it is not the
   * current selection.
   */
  int ctlValue, options, focusValue = 0, item;
  /**
   * sep is reported by the Sep property; sepload is the separator taken from the last whole list
   * loaded by loadTxt, or set through SepLoad.
   */
  char sep = '\250', sepload;
  byte major;
  /**
   * One-shot end-of-message byte: 0 means no pending event, and getEOM clears it after reading.
   */
  private byte eom = (byte)0;
  /**
   * changed marks a selection moved by the arrow keys and not yet sent; ctlSend marks a pending
   * F-key send; auto, from optAuto, sends a control event on each navigation key.
   */
  private boolean hasFocus, auto, keypressed, pvxAction, ctlSent, ctlSend,
                  changed;
  public boolean metal;
  String message, prevMess, tbl;
  private KeyStroke key;
  MainWindow applet;
  TextPlaneMouseListener mlist;
  pvxKeyListener pkl;
  boolean ingrid, lookupCellType;
  ConcretePvxFocusSubject focusSubject;
  RightMouseListener rml;
  /**
   * Shared with pvxTable so that property ids mean the same thing in both controls.
   */
  public final static int TBL = pvxTable.TBL;
  public final static HashMap tableProps = pvxTable.tableProps;
  PropertyListHelper plh;

  /**
   * Marks the box as a grid cell only; applet, listeners and focusSubject stay unset.
   */
  public pvxDropBox(){
    ingrid = true;
  }

  public pvxDropBox(int ctlValue, MainWindow applet) {
    this(ctlValue, applet, false);
  }

  /**
   * With lookupCellType true, the popup overrides below keep the list closed, and a row count of 1
   * keeps it small. No listeners are added, so focusSubject stays null.
   */
  public pvxDropBox(int ctlValue, MainWindow applet, boolean lookupCellType) {
    this.lookupCellType = lookupCellType;
    ingrid = true;
    this.applet = applet;
    this.ctlValue = ctlValue;
    message = "";

    // no drop down windows unless they clicked on the cell
    if (this.lookupCellType == true ) {
      setPopupVisible(false);
      setMaximumRowCount(1);
    }
  }

  public pvxDropBox(int ctlValue, int maxRowCount, String message,
                    Font font, int options, String toolTip, String tbl,
                    KeyStroke stroke, byte major, MainWindow applet,
                    int rightButton) {
    this.applet = applet;
    metal = false;
    keypressed = false;
    this.major = major;
    this.tbl = tbl;
    // Major 100 makes the box editable and is stored as 'D'. This must happen before
    // addAllXListeners, which adds the enter listener to the editor parts only when isEditable is
    // already true.
    if (this.major == 100) {
      setEditable(true);
      this.major = (byte)'D';
      allTableProps = ",DroppedOn,Item,ItemCount,ItemText,Sep,SepLoad,";
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    this.setMaximumRowCount(maxRowCount);
    // changed starts out true but is cleared by focusGained.
    changed = true;
    this.ctlValue = ctlValue;
    setFont(font);
    this.ctlValue = ctlValue;
    this.options = options;
    this.message = message;
    setHotKeyCh(stroke);
    // toolTip must be non-null; an empty string means no tip.
    if (!toolTip.equals("")) {
      this.setToolTipText(toolTip);
    }
    setLightWeightPopupEnabled(true);
    addFocusListener(new FocusEventHandler(this));
    addAllXListeners();
    // Runs after addAllXListeners, so when optDisabled calls setEnabled(false), mlist is already
    // fetched and optLock can no longer affect which parts got the enter listener.
    scanOptions();
    // A rightButton of 0 means no right-mouse listener.
    if (rightButton != 0) {
      rml = new RightMouseListener(rightButton, applet);
      this.addMouseListener(rml);
    }
  }

  /**
   * Tracks hasFocus and clears changed. On gain, an editable box hands focus to its editor so that
   * typing lands in the text field.
   */
  static class FocusEventHandler extends FocusAdapter {
    private final pvxDropBox dropBox;

    FocusEventHandler(pvxDropBox dropBox) {
      this.dropBox = dropBox;
    }

    public void focusGained(FocusEvent evt) {
      dropBox.hasFocus = true;
      dropBox.changed = false;
      if (dropBox.isEditable()) {
        dropBox.getEditor().getEditorComponent().requestFocusInWindow();
      }
      if (dropBox.focusSubject != null) {
        dropBox.focusSubject.notifyFocusObservers(evt);
      }
    }

    public void focusLost(FocusEvent evt) {
      dropBox.hasFocus = false;
      dropBox.keypressed = false;
      // Temporary losses and auto boxes send no focus event; auto boxes have already sent one
      // control event per key.
      if (!evt.isTemporary() && !dropBox.auto && dropBox.focusSubject != null) {
        dropBox.focusSubject.notifyFocusObservers(evt);
      }
      dropBox.changed = false;
    }
  }

  /**
   * Needs applet with conCon and highCanvas set. mlist is only fetched here; it is attached in
   * registerComboMouseListener when the box is disabled.
   */
  public void addAllXListeners() {
    this.focusSubject = new ConcretePvxFocusSubject(this,
        applet.conCon, (PvxGUIManager) applet.conCon.getPvxGuiManager());
    pkl = new pvxKeyListener(applet.conCon);
    enterListener enter = new enterListener(this);
    if (this.isEditable()) {
      Component[] comps = this.getComponents();
      for (int i = 0; i < comps.length; i++) {
        comps[i].addKeyListener(enter);
      }
    }
    this.addKeyListener(enter);
    // The arrow button (and an editor) cover the box, so they get the press handler too.
    MouseEventHandler press = new MouseEventHandler(this);
    this.addMouseListener(press);
    Component[] parts = this.getComponents();
    for (int i = 0; i < parts.length; i++) {
      parts[i].addMouseListener(press);
    }
    mlist =
        applet.highCanvas.getTextPlaneView().getMouseEventHandler();
  }

  /**
   * focusSubject is dereferenced, so this must run only after addAllXListeners.
   */
  public void removeAllPvxListeners() {
    this.removeActionListener(this);
    this.removeMouseMotionListener(mlist);
    if (rml != null) this.removeMouseListener(rml);
    this.focusSubject.removeAll();
  }

  /**
   * Read-and-clear, so each event byte goes into exactly one reply.
   */
  public byte getEOM() {
    byte b = eom;
    eom = (byte)0;
    return b;
  }

  public void setEOM(byte b) {
    this.eom = b;
  }

  /**
   * Packs the 1-based selected row big-endian into two bytes after the EOM byte; no selection (-1)
   * gives row 0. For example, index 299 becomes row 300, which gives b[1]=1 and b[2]=44.
   */
  public byte[] getSelectedPvxRow() {
    byte[] b = new byte[3];
    int row = this.getSelectedIndex();
    row++;
    b[0] = getEOM();
    b[1] = (byte)((row >> 8) & 0xFF);
    b[2] = (byte)row;
    return b;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String m) {
    message = m;
  }

  // if selected item has changed do something
  public void selectedItemChanged() {
    // An arrow-key change only marks changed, and a later Tab, F-key, Enter or auto send reports
    // it. A mouse change that the program did not make notifies observers at once.
    if (keypressed) {
      changed = true;
      keypressed = true;
    }
    else { // probably mouse click
      if (!pvxAction) {
        if (focusSubject != null) {
          focusSubject.notifyCtlEventObservers(ctlValue);
        }
        changed = false;
        ctlSend = false;
      }
    }
    // The JComboBox hook still fires its item events, whichever branch ran.
    super.selectedItemChanged();
  }

  /**
   * With a tbl, each item is one character of tbl, and that character is sent: tbl "ABC" with
   * index 1 sends 'B'. An index past the end of tbl, or no index (-1), returns null. Without tbl,
   * the text follows the marker bytes -1, -1, each char cut to its low 8 bits; no item returns
   * null.
   */
  public byte[] getPvxSelectedItem() {
    if (!tbl.equals("")) {
      int selected = getSelectedIndex();
      if (selected >= 0 && tbl.length() > selected) {
        byte[] b = new byte[4];
        b[0] = getEOM();
        b[1] = (byte)-1;
        b[2] = (byte)-1;
        b[3] = (byte)tbl.charAt(selected);
        return b;
      }
      else return null;
    }
    String selItem;
    if (isEditable()) {
      // An editable box sends the typed text rather than the chosen list entry.
      selItem = getEditor().getItem().toString();
    }
    else selItem = (String)getSelectedItem();
    if (selItem == null) return null;
    int len = selItem.length();
    byte[] b = new byte[len + 3];
    b[0] = getEOM();
    b[1] = (byte)-1;
    b[2] = (byte)-1;
    for (int i = 0; i < len; i++) {
      b[i + 3] = (byte)selItem.charAt(i);
    }
    return b;
  }

  public void setPvxSelectedItem(String item) {
    pvxAction = true;
    if (!tbl.equals("")) {
      // The item string is found by its first occurrence in tbl. For example, with tbl "ABC", item
      // "C" gives index 2, which needs at least 3 list entries or synCan(11) runs instead.
      int where = tbl.indexOf(item);
      if ((where == -1) || (where >= this.getItemCount())) {
        applet.conCon.synCan(11);
      }
      else setSelectedIndex(where);
    }
    else {
      setSelectedItem(item);
    }
    // pvxAction is reset so later user changes are reported again.
    pvxAction = false;
  }

  public void setPvxSelectedIndex(int selected) {
    // Suppresses the observer notice for this program-made change.
    pvxAction = true;
    super.setSelectedIndex(selected);
    pvxAction = false;
  }

  /**
   * Maps option bits to Swing state; optHide is the only bit that also has an else, so a box
   * without it is made visible explicitly.
   */
  private void scanOptions() {
    if ((this.options & JavXUtil.optNoBorder) != 0) {
      this.setBorder(null);
    }
    if ((this.options & JavXUtil.optLock) != 0) {
      this.setEditable(false);
    }
    if ((this.options & JavXUtil.optDisabled) != 0) {
      this.setEnabled(false);
    }
    if ((this.options & JavXUtil.optHide) != 0) {
      this.setVisible(false);
    }
    else this.setVisible(true);
    if ((this.options & JavXUtil.optAuto) != 0) {
      auto = true;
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

  /**
   * After resizing, the child parts are repainted and the box is re-validated so the arrow button
   * and editor lay out at the new size.
   */
  public void setBounds(Rectangle r) {
    this.invalidate();
    super.setBounds(r);
    Component[] comps = this.getComponents();
    for (int i = 0; i < comps.length; i++) {
      comps[i].repaint();
    }
    this.validate();
    this.repaint();
  }

  public void setEnabled(boolean val) {
    // Grid cells skip the text-plane listener handling.
    if (ingrid) {
      super.setEnabled(val);
      return;
    }
    if (val == isEnabled()) return;
    // mlist is fetched here if addAllXListeners has not run yet.
    if (mlist == null) {
      mlist =
      applet.highCanvas.getTextPlaneView().getMouseEventHandler();
    }
    // val is passed as remove: enabling takes the text plane's mouse handlers off, and disabling
    // puts them on the box and its parts.
    registerComboMouseListener(mlist, val);
    super.setEnabled(val);
  }

  /**
   * remove true detaches both mouse and motion listeners from every child and from the box; false
   * attaches them.
   */
  public void registerComboMouseListener(TextPlaneMouseListener mlist, boolean remove) {
    Component[] comps = this.getComponents();
    for (int i = 0; i < comps.length; i++) {
        if (remove) {
          comps[i].removeMouseMotionListener(mlist);
          comps[i].removeMouseListener(mlist);
        }
        else {
          comps[i].addMouseMotionListener(mlist);
          comps[i].addMouseListener(mlist);
        }
    }
    if (remove) {
      this.removeMouseMotionListener(mlist);
      this.removeMouseListener(mlist);
    }
    else {
      this.addMouseMotionListener(mlist);
      this.addMouseListener(mlist);
    }
  }

  static class enterListener extends KeyAdapter {
    private final pvxDropBox dropBox;

    enterListener(pvxDropBox dropBox) {
      this.dropBox = dropBox;
    }

    // Handle the key pressed event from the combo box or its components.
    public void keyPressed(KeyEvent e) {
      int key = e.getKeyCode();
      // Alt chords and bare modifier keys are dropped entirely and never reach pkl.
      if ((e.isAltDown()) ||
          (key == KeyEvent.VK_ALT) ||
          (key == KeyEvent.VK_SHIFT) ||
          (key == KeyEvent.VK_CONTROL)) return;
      switch (key) {
        case KeyEvent.VK_TAB:
          dropBox.setEOM((byte)9);
          // An auto box clears its flags and forwards Tab straight to pkl, skipping the send check
          // below. A non-auto Tab reaches that check.
          if (dropBox.auto) {
            dropBox.changed = false;
            dropBox.ctlSend = false;
            dropBox.pkl.keyPressed(e);
            return;
          }
          break;
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_UP:
          // keypressed makes the selection change that JComboBox makes for this key only mark
          // changed. The key is not forwarded to pkl.
          dropBox.keypressed = true;
          if (dropBox.auto) {
            if (dropBox.focusSubject != null) {
              dropBox.focusSubject.notifyCtlEventObservers(dropBox.ctlValue);
            }
            dropBox.changed = false;
            dropBox.ctlSend = false;
          }
          super.keyPressed(e);
          return;

        case KeyEvent.VK_ENTER:
            // Enter always sends the control event and is not forwarded to pkl.
            dropBox.setEOM((byte)13);
            if (dropBox.focusSubject != null) {
              dropBox.focusSubject.notifyCtlEventObservers(dropBox.ctlValue);
              dropBox.changed = false;
            }
            return;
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
          // A changed selection gives keyCode+17. For example, F1 (112) gives 129, stored as byte
          // -127, and F12 (123) gives 140, stored as -116. An unchanged selection gives 0.
          if (dropBox.changed) dropBox.setEOM((byte)(key + 17));
          else dropBox.setEOM((byte)0);
          dropBox.ctlSend = true;
        // F-keys fall through to the send check with ctlSend set.
        default:
      }
      // Sends when the box is auto, or when a changed selection meets a pending F-key, and then
      // clears both flags.
      if ((dropBox.auto ||
          (dropBox.changed && dropBox.ctlSend))) {
        if (dropBox.focusSubject != null) {
          dropBox.focusSubject.notifyCtlEventObservers(dropBox.ctlValue);
        }
        dropBox.changed = false;
        dropBox.ctlSend = false;
      }
      dropBox.pkl.keyPressed(e);
    }
  }

  static class MouseEventHandler extends MouseInputAdapter {
    private final pvxDropBox dropBox;

    MouseEventHandler(pvxDropBox dropBox) {
      this.dropBox = dropBox;
    }

    public void mousePressed(MouseEvent e) {
      // Sets 2 for a double press and 1 otherwise, and notifies on every press, including one that
      // opens the popup.
      if (e.getClickCount() > 1) dropBox.setEOM((byte)2);
      else dropBox.setEOM((byte)1);
      if (dropBox.focusSubject != null)
        dropBox.focusSubject.notifyCtlEventObservers(dropBox.ctlValue);
    }
  }

  public int getCtl() {
    return ctlValue;
  }

  public String getProps() {
    return allTableProps;
  }

  public boolean isLoading() {
    return false;
  }

  public PropertyListHelper getPropertyListHelper() {
    return plh;
  }

  public void setPropertyListHelper(PropertyListHelper plh) {
    this.plh = plh;
  }

  /**
   * Names missing from tableProps, and ids with no case here, give "".
   */
  public String getPropVal(String prop, boolean systemDeclared) {
    if (tableProps.containsKey(prop)) {
      switch ((Integer)tableProps.get(prop)) {
        case pvxTable.ITEM:
          return ("" + item);
        case pvxTable.ITEMCOUNT:
          return ("" + getModel().getSize());
        case TBL:
          return tbl;
        case pvxTable.ITEMTEXT:
          // ItemText reads the entry at the 1-based item, so item 3 reads model index 2.
          return "" + getModel().getElementAt(item - 1);
        case pvxTable.DROPPEDON:
          // DroppedOn always reads "0".
          return ("0");
        case pvxTable.SEP:
          return ("" + sep);
        case pvxTable.SEPLOAD:
          return ("" + sepload);
        default:
          return "";
      }
    }
    else return "";
  }

  public void setPropVal(String prop, String value, boolean systemDeclared) {
    if (tableProps.containsKey(prop)) {
      switch ((Integer)tableProps.get(prop)) {
        case pvxTable.ITEMTEXT:
          if ((item <= 0) || ((item - 1) >= getModel().getSize()))
            applet.conCon.synCan(11);
          else { // number in range: the item is replaced, as "" would clear the whole list
            pvxAction = true;
            // Replaces entry by removing it and then inserting at the same 1-based position. For
            // example, item 2 removes index 1, and loadTxt(value, 2) inserts at index 1. loadTxt
            // also clears pvxAction.
            removeItemAt(item - 1);
            loadTxt(value, item);
          }
          break;
        case pvxTable.SEP:
        case pvxTable.SEPLOAD:
           // setting the load separator also sets the separator
           if ((int)tableProps.get(prop) == pvxTable.SEPLOAD)
               sepload = value.charAt(0);
           sep = value.charAt(0);
           break;
        case pvxTable.CURRENTITEM:
           pvxAction = true;
           // Only values that start with a digit are parsed. The value is 1-based, and an
           // out-of-range number is ignored without notice: "3" selects index 2 only if at least 3
           // entries exist.
           if (Character.isDigit(value.charAt(0))) {
             int selected = Integer.parseInt(value)-1;
             if ((selected >= 0) && (selected < getModel().getSize())) {
                this.setSelectedIndex(selected);
             }
           }
           pvxAction = false;
           break;
        case pvxTable.ITEM:
           // Stores the number only; the selection does not move.
           item = JavXUtil.stringToInt(value);
           break;
        case TBL:
           tbl = value;
           break;
        default:
            break;
      }
    }
    else return;
  }

  public void doClick(int waitTime) {
    //Click is really not defined
  }

  public void setAuto(boolean auto) {
    this.auto = auto;
  }

  public boolean getAuto() {
    return auto;
  }

  public RightMouseListener getRightMouseListener() {
    return rml;
  }

  public void addRightMouseListener(int rightButton) {
    rml = new RightMouseListener(rightButton, applet);
    this.addMouseListener(rml);
  }

  public void setMaximumRowCount(int items){
    super.setMaximumRowCount(items);
    this.doLayout();
  }

  public String getCtlString(){
    return "Ctl" + ctlValue;
  }

  /**
   * pos -1 replaces the list, 0 appends, and n inserts at the 1-based position n; an empty str
   * clears the list.
   */
  public void loadTxt(String str, int pos) {
    pvxAction = true;
    changed = false;
    if (str.equals("")) removeAllItems();
    else {
      if (pos == -1) {
        // the last character is the separator for the list
        sepload = str.charAt(str.length() - 1);
        str = str.substring(0, str.length() - 1);
        if (getItemCount() != 0) removeAllItems();
        int items = 0;
        int where = str.indexOf(sepload);
        // With no separator, or with one only at the end after trimming, the whole string becomes
        // one entry: "A,," gives the single entry "A,".
        if ((where == -1) || (where == str.length() - 1)) {
          insertItemAt(str, items);
        }
        else {
          // StringTokenizer skips empty tokens, so "A,,B," loads just A and B.
          StringTokenizer spst =
              new StringTokenizer(str, "" + sepload);
          while (spst.hasMoreElements()) {
            insertItemAt(spst.nextToken(), items);
            items++;
          }
        }
      }
      else if (pos == 0) insertItemAt(str, getItemCount());
      else { 
        pos--;
        insertItemAt(str, pos);
      }
    }
    // Observers are not notified here while pvxAction is true, unless an arrow key is pending,
    // which marks changed instead.
    selectedItemChanged();
    pvxAction = false;
  }

  public void setFocusVal(int val){
    focusValue = val;
  }

  public int getFocusVal(){
    return focusValue;
  }

  // A lookup cell in a grid never shows its popup
  public boolean isPopupVisible() {
    if ((ingrid == true) && (lookupCellType == true)) {
      return false;
    }
    else return super.isPopupVisible();
  }

  public void setPopupVisible(boolean state) {
    if ((ingrid == true) && (lookupCellType == true)) {
      super.setPopupVisible(false);
    }
    else  super.setPopupVisible(state);
  }

  public void showPopup() {
    if ((ingrid == true) && (lookupCellType == true)) {
      return;
    }
    else super.showPopup();
  }

  public boolean getSignalOnLostFocus() {
    // True when optSignlExit is set in options or an unsent change exists.
    return (((options & JavXUtil.optSignlExit) != 0) || changed);
  }

  public void setSignalOnLostFocus(boolean signalOnExit) {
    // Sets or clears optSignlExit in options.
    options = JavXUtil.turnOnOrOffBit(signalOnExit, options, JavXUtil.optSignlExit);
  }

  public void setHotKeyCh(KeyStroke key) {
    // Replaces the earlier hotkey. The stroke fires actionPerformed anywhere in the focused
    // window.
    if (this.key != null)
         unregisterKeyboardAction(this.key);
    this.key = key;
    registerKeyboardAction(this, this.key, WHEN_IN_FOCUSED_WINDOW);
  }

  public String getHotKeyCh() {
    if (key == null) return "";
    // Gives the key code as a char; for example, VK_A (65) gives "A".
    return "" + (char)key.getKeyCode();
  }

  public void actionPerformed(ActionEvent e) {
    // The hotkey pulls focus to the box only when it does not already have focus.
    if (!hasFocus) this.requestFocusInWindow();
  }
}
