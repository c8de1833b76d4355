import java.awt.Dimension;

/**
 * Keeps a 32-byte mouse status block. Two-byte fields are stored high byte first. The values put
 * in below are the defaults until the setters overwrite them.
 */
class Mse implements MseI {

  PvxCanvas canvas;
  public byte[] value;
  int lastCtlWFocus;
  Dimension screenSize;

  public Mse(PvxCanvas canvas, Dimension dims) {
    this.canvas = canvas;
    // When no size is passed in, the screen size is read once here, from the toolkit of the canvas
    // view component, and kept for the object's lifetime.
    if (dims == null)
      this.screenSize = canvas.getTextPlaneView().getImplComponent().getToolkit().getScreenSize();
    else
    this.screenSize = dims;

    value = new byte[32];
    //  Menu Select
    value[0] = (byte) 0x00;

    // current column
    value[1] = (byte) 0x00;

    // current line
    value[2] = (byte) 0x00;

    // Current X (concatenate horizontal scroll offset for "Current X" reporting to server.)//pos number of pixel from left of cvs.
    value[3] = (byte) 0x00;
    value[4] = (byte) 0x00;

    // Current Y (concatenate vertical scroll offset for "Current Y" reporting to server.)//pos number of pixel from top of cvs.
    value[5] = (byte) 0x00;
    value[6] = (byte) 0x00;

    // Mouse Column (column plus horizontal scroll offset)
    value[7] = 0;

    // Mouse Line (line plus vertical scroll offset)
    value[8] = (byte) 0x00;

    //Character Width
    value[9] = (byte) this.canvas.getTextPlaneModel().getCharWidth();

    // Character Height
    value[10] = (byte) this.canvas.getTextPlaneModel().getCharHeight();

    // Regional settings for double click region (x)
    value[11] = (byte) 0x10;

    // Regional settings for double click region (y)
    value[12] = (byte) 0x10;

    // Current X in pixels without the scroll offset
    value[13] = (byte) 0x00;
    value[14] = (byte) 0x00;

    // Current Y in pixels without the scroll offset
    value[15] = (byte) 0x00;
    value[16] = (byte) 0x00;

    // Mouse control
    value[17] = (byte) 0x00;
    value[18] = (byte) 0x00;

    // Last mouse control
    value[19] = (byte) 0x00;
    value[20] = (byte) 0x00;

    // Time double click response
    value[21] = (byte) 0x0A;

    // Last Control to lose Focus(High Word)
    value[22] = (byte) 0x00;
    value[23] = (byte) 0x00;

    // Last Control to lose Focus(Low Word)
    value[24] = (byte) 0x00;
    value[25] = (byte) 0x00;

    // Screen width in pixels
    value[26] = (byte) 0x00;
    value[27] = (byte) 0x00;

    // Screen Height in pixels
    value[28] = (byte) 0x00;
    value[29] = (byte) 0x00;

    // Current frame state
    value[30] = (byte) 0x00;

    // Word 1 little endian client directives
    value[31] = (byte) 0x4a;

  }


  /**
   * Bytes 26 to 30 are refreshed on every call. The returned array is the live field, so later
   * setter calls change what earlier callers hold.
   */
  public byte[] getMseValue() {
    int width = screenSize.width;
    int height = screenSize.height;
    // Width 1280 (0x0500) gives value[26]=0x05 and value[27]=0x00. Any bits above 16 are dropped.
    value[26] = (byte) ((width >> 8) & 0xff);//screen width word3
    value[27] = (byte) width; //word 4
    value[28] = (byte) ((height >> 8) & 0xff); //word 5 screen height
    value[29] = (byte) height; //word 6 screen height

    value[30] = (byte)canvas.getTextPlaneView().getFrameState();

    return value;
  }

  public void setMseStatus(byte status) {
    value[0] = status;
  }

  public void setColumn(int col, int horizScrlOffSet) {
    value[1] = (byte) col;
    // The sum is truncated to one byte: column 10 with offset 290 gives 300, stored as 44.
    value[7] = (byte)(horizScrlOffSet + col);
  }

  public void setLine(int line, int vertScrlOffSet) {
    value[2] = (byte) line;
    value[8] = (byte)(vertScrlOffSet + line);
  }


  public void setCurrentX(int x, int horizScrlOffSet) {//pos number of pixel from left of cvs.
    int z = 0;
    // The parameter is reused to hold the scrolled position. x itself is kept for bytes 13 and 14.
    horizScrlOffSet = horizScrlOffSet + x;
    z = (horizScrlOffSet >> 8) & 0xff;
    value[3] = (byte) z;
    z = horizScrlOffSet;
    value[4] = (byte) z;

    z = 0;
    z = (x >> 8) & 0xff;
    value[13] = (byte) z;
    z = x;

    value[14] = (byte) z;
  }

  public void setCurrentY(int y, int vertScrlOffSet) { //Pos number of pixel from top of Canvas
    int z = 0;
    vertScrlOffSet = vertScrlOffSet + y;
    z = (vertScrlOffSet >> 8) & 0xff;
    value[5] = (byte) z;
    z = vertScrlOffSet;
    value[6] = (byte) z;

    z = (y >> 8) & 0xff;
    value[15] = (byte) z;
    z = y;

    value[16] = (byte) z;
  }

  public void setCurCtrl(int currCtrl) {
    int z = 0;
    z = (currCtrl >> 8) & 0xff;

    value[17] = (byte) z;
    z = currCtrl;

    value[18] = (byte) z;
    // The last-control bytes only follow nonzero values, so setting the current control to 0 keeps
    // the previous control in 19 and 20.
    if(currCtrl != 0){
      value[19] = value[17];
      value[20] = value[18];
    }
  }

  public void setLstCtrlToLoseFocus(int lstCtrlwFocus){
    int z = 0;
    // The full int is kept here, but only its low 16 bits go into bytes 24 and 25.
    lastCtlWFocus = lstCtrlwFocus;
    z = (lstCtrlwFocus >> 8) & 0xff;
    value[24] = (byte) z;
    z = lstCtrlwFocus;
    value[25] = (byte) z;
  }

  public int getLstCtrlToLoseFocus() {
      return lastCtlWFocus;
  }


}
