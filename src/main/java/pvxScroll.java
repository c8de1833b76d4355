/*
 * Wraps a Swing scroll bar as a host-driven control identified by a control number and a major.
 * The host reads and writes its range and position through getPvxValue, setPvxValue and the
 * table-driven property calls. Positions set by the user are mirrored in value, while positions
 * set through setPvxValue are shielded by the pvxEvent flag. Mouse releases on the bar or its
 * child parts, and focus changes, are reported through the ConcretePvxFocusSubject. Enabling and
 * disabling swaps which mouse handler the bar and its children use.
 */
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JScrollBar;
import javax.swing.event.MouseInputAdapter;

/** Pvx Scroll Bar.
 */
public class pvxScroll extends JScrollBar implements PvxComponent,
  AdjustmentListener {

  int ctlValue;

  boolean hasFocus;

  boolean windowScroll;

  /* Set while the value is being changed from the host */
  boolean pvxEvent;

  byte major;

  String menItID = "";

  /**
   * Last position set by the user; adjustmentValueChanged updates it only while pvxEvent is false,
   * so positions set by the host leave it unchanged.
   */
  int value;

  MainWindow applet;

  MouseEventHandler meh;

  /** Is the mouse over the control
  */
  public boolean mse_over;

  /** Is it a spinner?
  */
  public boolean spiner;

  ConcretePvxFocusSubject focusSubject;

  PropertyListHelper plh;

  public static final int SMALLJUMP = 1;

  public static final int BIGJUMP = 2;

  public static final int MAXVALUE = 3;

  public static final int VALUE = 4;

  public static final int MOUSEOVER = 5;

  /**
   * Maps the upper-case property names accepted by getPropVal and setPropVal to the constants
   * above so they can be switched on; any name not in it is ignored.
   */
  public static final HashMap tableProps = new HashMap();

  static {
    tableProps.put("SMALLJUMP", new Integer(SMALLJUMP));
    tableProps.put("BIGJUMP", new Integer(BIGJUMP));
    tableProps.put("MAXVALUE", new Integer(MAXVALUE));
    tableProps.put("VALUE", new Integer(VALUE));
    tableProps.put("MOUSEOVER", new Integer(MOUSEOVER));
  }

  /** Constructor.
   * @param ctl Control number
   * @param major Major tire
   * @param mw MainWindow reference
   */
  public pvxScroll(int ctl, byte major, MainWindow mw) {
    super();
    // Starts with the range 1 to 100 at position 1; the host replaces the maximum later through
    // setPvxValue or the MAXVALUE property.
    setMinimum(1);
    setMaximum(100);
    setValue(1);
    applet = mw;
    pvxEvent = false;
    windowScroll = false;
    value = 1;
    this.major = major;
    // Major 124 makes a vertical bar; any other major gives a horizontal one.
    if (major == 124) {
      setOrientation(JScrollBar.VERTICAL);
    } else {
      setOrientation(JScrollBar.HORIZONTAL);
    }
    ctlValue = ctl;
    setVisible(true);
    meh = new MouseEventHandler(this);
    // The bar starts enabled, so its own mouse handler is installed in place of the text plane's.
    regMehList();
    // The focus
    addFocusListener(new FocusEventHandler(this));
    // Adjustment
    addAdjustmentListener(this);
    focusSubject = new ConcretePvxFocusSubject(this, mw.conCon, (PvxGUIManager) mw.conCon.getPvxGuiManager());
  }

  private void regMehList() {
    // The bar and each child component present now, such as the arrow buttons Swing adds, get the
    // local handler, and the text plane's handler is taken off them.
    int comps = getComponentCount();
    addMouseListener(meh);
    removeMouseListener(applet.highCanvas.getTextPlaneView().getMouseEventHandler());
    for (int i = 0; i < comps; i++) {
      getComponent(i).addMouseListener(meh);
      getComponent(i).removeMouseListener(applet.highCanvas.getTextPlaneView().getMouseEventHandler());
    }
  }

  public void removeAllPvxListeners() {
    // Takes both possible handlers off the bar and its children, since setEnabled may have left
    // either one installed, then detaches the focus subject's observers.
    removeMouseListener(applet.highCanvas.getTextPlaneView().getMouseEventHandler());
    removeMouseListener(meh);
    int comps = getComponentCount();
    for (int i = 0; i < comps; i++) {
      getComponent(i).removeMouseListener(meh);
      getComponent(i).removeMouseListener(applet.highCanvas.getTextPlaneView().getMouseEventHandler());
    }
    focusSubject.removeAll();
  }

  private void unRegMehList() {
    int comps = getComponentCount();
    // Reverse of regMehList for a disabled bar: mouse events go back to the text plane's handler,
    // so a release no longer reports a ctl event.
    addMouseListener(applet.highCanvas.getTextPlaneView().getMouseEventHandler());
    removeMouseListener(meh);

    for (int i = 0; i < comps; i++) {
      getComponent(i).removeMouseListener(meh);
      getComponent(i).addMouseListener(applet.highCanvas.getTextPlaneView().getMouseEventHandler());
    }
  }

  /** Deal with changes in the position of the scroll bar.
   * @param e Adjustment event
   */
  public void adjustmentValueChanged(AdjustmentEvent e) {
    // pvxEvent is true only inside setPvxValue, so a position set by the host does not overwrite
    // value.
    if (!pvxEvent) {
      value = getValue();
    }
  }

  /**
   * Get PVX scroller value.
   * @param maxVal Maximum value
   * @param halfPage Half a page
   * @param currentRecord Current record position
   */
  public int getPvxValue(int maxVal, int halfPage, int currentRecord) {
    // The stored maximum is the host's maximum plus 10, or for a spinner the host's maximum but at
    // least 14; for example, maxVal 50 gives 60, and a spinner with 5 gives 14.
    if (spiner) {
      setMaximum(Math.max(maxVal, 14));
    } else {
      setMaximum(maxVal + 10);
    }
    return getValue();
  }

  /** PVX scroller set value.
   * @param posn Position
   * @param maxValue Maximum value
   */
  public void setPvxValue(int posn, int maxValue) {
    if (spiner) {
      setMaximum(Math.max(maxValue, 14));
    } else {
      setMaximum(maxValue + 10);
    }
    // The flag is raised around setValue so the adjustment event fired from it is ignored;
    // JScrollBar's model clamps posn to the range from the minimum to the maximum less the visible
    // amount.
    pvxEvent = true;
    setValue(posn);
    pvxEvent = false;
  }

  public byte getMajor() {
    return major;
  }

  /** Get control value
   */
  public int getCtl() {
    return ctlValue;
  }

  /** Get the properties
   * @return The properties
   */
  public String getProps() {
    return ",MaxValue,SmallJump,BigJump";
  }

  public String getPropVal(String name, boolean permFlag) {
    String ret = "";
    // Is it in the table?
    if (tableProps.containsKey(name)) {
      switch (((Integer) tableProps.get(name)).intValue()) {
        case MAXVALUE:
          // Returns the stored maximum, which for a plain bar includes the added 10.
          ret = Integer.toString(getMaximum());
          break;
        case SMALLJUMP:
          ret = Integer.toString(getUnitIncrement());
          break;
        case BIGJUMP:
          ret = Integer.toString(getBlockIncrement());
          break;
        case VALUE:
          // The host's maximum is the stored one less the 10 that getPvxValue adds back.
          ret = Integer.toString(getPvxValue(spiner ? getMaximum() : getMaximum() - 10, 0, 0));
          break;
        case MOUSEOVER:
          // 0 means the mouse is over the bar and -1 that it is not, as tracked by
          // MouseEventHandler.
          if (mse_over) {
            ret = "0";
          } else {
            ret = "-1";
          }
          break;
        default:
          break;
      }
    }
    return ret;
  }

  public void setPropVal(String name, String value, boolean permFlag) {
    // Is it in the table?
    if (tableProps.containsKey(name)) {
      switch (((Integer) tableProps.get(name)).intValue()) {
        case MAXVALUE:
          // The host's maximum is stored with 10 added, so "40" gives a maximum of 50.
          setMaximum(JavXUtil.stringToInt(value) + 10);
          break;
        case SMALLJUMP:
          setUnitIncrement(JavXUtil.stringToInt(value));
          break;
        case BIGJUMP:
          setBlockIncrement(JavXUtil.stringToInt(value));
          break;
        case VALUE:
          // Passing the current host maximum back keeps the range, so only the position changes,
          // though a spinner's maximum is still raised to at least 14.
          setPvxValue(JavXUtil.stringToInt(value), spiner ? getMaximum() : getMaximum() - 10);
          break;
        default:
          break;
      }
    }
  }

  /** Get string.  Create GUI_Ctl string.
   * @return GUI_Ctl string
   */
  public String getCtlString() {
    return "Ctl" + ctlValue;
  }

  public void doClick(int time) {
  }

  public boolean isFocusTraversable() {
    return true;
  }

  public String getMessage() {
    return "";
  }

  public void setMessage(String msg) {
  }

  public void setFocusVal(int v) {
  }

  public int getFocusVal() {
    return 0;
  }

  public void setEnabled(boolean mode) {
    if (mode != this.isEnabled()) {
      // Handlers are swapped only on a real change, so repeated calls never add the local handler
      // twice.
      if (mode) {
        regMehList();
      } else {
        unRegMehList();
      }
      super.setEnabled(mode);
    }
  }

 public byte getEOM() {
   return 0;
 }

 public void setEOM(byte eom) {
 }

  public PropertyListHelper getPropertyListHelper() {
    return plh;
  }

  public void setPropertyListHelper(PropertyListHelper p) {
    plh = p;
  }

  static class FocusEventHandler extends FocusAdapter {

    private final pvxScroll scroll;

    FocusEventHandler(pvxScroll s) {
      scroll = s;
    }

    public void focusGained(FocusEvent e) {
      scroll.hasFocus = true;
      scroll.focusSubject.notifyFocusObservers(e);
    }

    public void focusLost(FocusEvent e) {
      scroll.hasFocus = false;
      scroll.focusSubject.notifyFocusObservers(e);
    }
  }

  static class MouseEventHandler extends MouseInputAdapter {

    private final pvxScroll scroll;

    MouseEventHandler(pvxScroll s) {
      scroll = s;
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
      // Each release reports the control number to the focus subject's ctl event observers.
      scroll.focusSubject.notifyCtlEventObservers(scroll.ctlValue);
    }

    public void mouseEntered(MouseEvent evt) {
      scroll.mse_over = true;
    }

    public void mouseExited(MouseEvent evt) {
      scroll.mse_over = false;
    }
  }
}
