/**
 * Contract for a 32-byte mouse-status record: the setters write position, control and focus
 * fields, and the getter returns the whole record.
 */
interface MseI {

  public byte[] getMseValue();

  public void setMseStatus(byte status);

  public void setColumn(int col, int horizScrlOffSet);

  public void setLine(int line, int vertScrlOffSet);

  public void setCurrentX(int x, int horizScrlOffSet);

  public void setCurrentY(int y, int vertScrlOffSet);

  public void setCurCtrl(int currCtrl);

  public void setLstCtrlToLoseFocus(int lstCtrlwFocus);

  public int getLstCtrlToLoseFocus();

}
