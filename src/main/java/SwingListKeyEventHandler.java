/*
 * Watches keys, mouse clicks and list or tree selection on a list-type component and decides when
 * to notify the focus subject's observers with the control number. Shared flags record a pending
 * change, whether the current key should send, and whether the last selection came from a key or
 * mouse press. Selection events turn those presses into a pending change, which keys such as Tab,
 * Enter and F1 to F12 flush. Each path stores an end-of-message code that getEOM hands out once.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class SwingListKeyEventHandler 
  extends KeyAdapter
  implements ListSelectionListener, MouseListener, TreeSelectionListener {
  
  private final SwingListTextComponent list;
  
  private boolean changed, ctlSend, pvxEvent, msePressed, keyPressed, mse_over;
  private byte eom = 1;
  
  pvxKeyListener pkl; 
  
  SwingListKeyEventHandler(SwingListTextComponent list, pvxKeyListener pkl){
    this.list = list;
    this.pkl = pkl;
  }
  
  public void keyPressed(KeyEvent e){
    int code = e.getKeyCode();
    byte evt = 0;
    // A key pressed with Alt, Shift or Ctrl held, or one of those keys on its own, is ignored
    // entirely and is not even forwarded to pkl.
    if (e.isAltDown() || e.isShiftDown() || e.isControlDown() || code == KeyEvent.VK_ALT || code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL)
      return;
    else
      switch(code){
        // With no pending change, Tab only forwards the key with eom 0; otherwise it goes on to
        // send code 9.
        case KeyEvent.VK_TAB:
          evt = 9;
          setCtlSend(true);
          if(!isChanged()){ // if not change then the super event
            setEOM((byte) 0);
            pkl.keyPressed(e);
            e.consume();
            return;
          }
          break;
        case KeyEvent.VK_ENTER:
          evt = 13;
          setCtlSend(true);
          // list is declared as SwingListTextComponent, so this call resolves to the second
          // doEnter overload.
          doEnter(e, list);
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
          // The code plus 17 is cast to byte: F1 (112) gives 129, which is stored as -127; with no
          // pending change the code is 0.
          evt = isChanged() ?  (byte)(code + 17) : (byte) 0;
          // In auto or signal-on-lost-focus mode the key only sets eom and is forwarded; the
          // notification below is skipped and the flags are cleared.
          if(list.getAuto() || list.getSignalOnLostFocus()){
            setEOM(evt);
            pkl.keyPressed(e);
            setChanged(false);
            setCtlSend(false);
            return;
          }
          setCtlSend(true);
          break;
        case KeyEvent.VK_DELETE:
          evt = 46;
          setCtlSend(true);
          break;
        case KeyEvent.VK_INSERT:
          evt = 45;
          setCtlSend(true);
          break;
      }
    setMsePressed(false);
    // Notifies when a change is pending or the component signals on lost focus; otherwise the key
    // is remembered so that the next selection change counts as a change.
    if((list.getSignalOnLostFocus() || isChanged()) && isCtlSend()){
      setEOM(evt);
      list.getFocusSubject().notifyCtlEventObservers(list.getCtl());
      setChanged(false);
      setCtlSend(false);
      setKeyPressed(false);
    }else
      setKeyPressed(true);
    pkl.keyPressed(e);
  }
  
  /* Gets rid of jtable behaviour
   */
  private void doEnter(KeyEvent e, PvxGrid jtable){
    setChanged(false);
    if(jtable.isEditing())
      jtable.getCellEditor(jtable.getEditingRow(), jtable.getEditingColumn()).stopCellEditing();
    else
      jtable.gotoGridCell(true);
  }
  
  /**
   * Enter in a grid commits the cell edit or moves to the next cell, and a change not yet
   * signalled (this edit or one committed before, e.g. by a click) fires the notification below;
   * elsewhere it marks a change so the notification fires.
   */
  private void doEnter(KeyEvent e, SwingListTextComponent grid){
    if (grid instanceof PvxGrid) {
      PvxGrid jtable = (PvxGrid)grid;
      if(jtable.isEditing())
        jtable.getCellEditor(jtable.getEditingRow(), jtable.getEditingColumn()).stopCellEditing();
      else
        jtable.gotoGridCell(true);
    }
    else {
      setChanged(true);
      e.consume();
    }
  }
  
  public void valueChanged(TreeSelectionEvent tse) {
    valueChanged();
  }

  public void valueChanged(ListSelectionEvent event) {
    // Ignores intermediate drag updates and any event that arrives while the pvxEvent flag is set.
    if(event.getValueIsAdjusting())
      return;
    if(isPvxEvent())
      return;
    valueChanged();
  }
  
  public void valueChanged(){
    // In auto mode a key-driven selection notifies at once with eom 0, using focusVal instead of
    // the control number when focusVal is non-zero and getMajor returns 71.
    if(list.getAuto() && isKeyPressed()){ 
      setEOM((byte) 0);
      int focusVal = list.getFocusVal();
      if(focusVal != 0 && list.getMajor() == 71)
        list.getFocusSubject().notifyCtlEventObservers(focusVal);
      else
        list.getFocusSubject().notifyCtlEventObservers(list.getCtl());
    }
    // Either press flag turns the selection into a pending change; both flags are then cleared, so
    // each press is consumed by only one selection.
    if(isKeyPressed() || isMsePressed())
      setChanged(true);
    setKeyPressed(false);
    setMsePressed(false);
  }
  
  public void mousePressed(MouseEvent e){
    setKeyPressed(false);
    setMsePressed(true);
  }

  public void mouseReleased(MouseEvent e){
    ;
  }
  
  public void mouseEntered(MouseEvent e){
    setMse_over(true);
  }
  
  public void mouseClicked(MouseEvent e) {
    // A double click stores 2, a Shift-click 0 and any other click 1; observers are notified on a
    // double click or in auto mode, but not for the right button.
    if(e.getClickCount() > 1)
      setEOM((byte) 2);
    else if (e.isShiftDown())
      setEOM((byte) 0);
    else
      setEOM((byte) 1);
    if(e.getClickCount() > 1 || list.getAuto())
      if (!SwingUtilities.isRightMouseButton(e)) {
        list.getFocusSubject().notifyCtlEventObservers(list.getCtl());
      }
  }
  
  public void mouseExited(MouseEvent e){
    setMse_over(false);
  }
  
  public void setChanged(boolean changed){
    this.changed = changed;
  }
  
  public boolean isChanged(){
    return changed;
  }
  
  public void setCtlSend(boolean ctlSend){
    this.ctlSend = ctlSend;
  }
  
  public boolean isCtlSend(){
    return ctlSend;
  }
  
  public void setPvxEvent(boolean pvxEvent){
    this.pvxEvent = pvxEvent;
  }
  
  public boolean isPvxEvent(){
    return pvxEvent;
  }
  
  public void setMsePressed(boolean msePressed){
    this.msePressed = msePressed;
  }
  
  public boolean isMsePressed(){
    return msePressed;
  }
  
  public byte getEOM() {
    // Read-once: returns the stored code and resets it to 0, so a second call without a new setEOM
    // returns 0.
    byte ret = eom;
    eom = 0;
    return ret;
  }
  
  public void setEOM(byte eom) {
    this.eom = eom;
  }

  public void setPvxKeyListener(pvxKeyListener pkl) {
    this.pkl = pkl;
  }

  public pvxKeyListener getPvxKeyListener() {
    return pkl;
  }

  /**
   * @param keyPressed the keyPressed to set 
   */
  public void setKeyPressed(boolean keyPressed) {
    this.keyPressed = keyPressed;
  }

  /**
   * @return the keyPressed 
   */
  public boolean isKeyPressed() {
    return keyPressed;
  }

  /**
   * @param msOvr the mse_over to set 
   */
  public void setMse_over(boolean msOvr) {
    this.mse_over = msOvr;
  }

  /**
   * @return the mse_over 
   */
  public boolean isMse_over() {
    return mse_over;
  }
  
}
