/*
 * Gives a Swing button a hyperlink-style look and hover feedback, driven by an options bit mask,
 * and exposes some of its settings as string properties. The constructor stores the button and
 * mask, applies the mask through scanOptions, and only then registers the helper as the button's
 * mouse listener. The mouse handlers read the same mask to toggle the border and to swap the
 * foreground between hyp and hypOvr.
 */
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;

public class SwingButtonHelper extends MouseInputAdapter {
  
  public static final String props = ",BitmapPosition,HoverColour,Tbl,Text,";
  
  public static final int HOVER_COLOUR   = 1;
  public static final int TEXT           = 2;
  public static final int MENUCTL        = 3;
  public static final int BITMAPPOSITION = 4;
  
  /**
   * Keys are uppercase and are looked up exactly as passed, so callers must pass uppercase names;
   * both spellings of hover colour share one code.
   */
  public static final HashMap tableProps = new HashMap();
  
  static {
    tableProps.put("HOVERCOLOUR", new Integer(HOVER_COLOUR));
    tableProps.put("HOVERCOLOR",  new Integer(HOVER_COLOUR));
    
    tableProps.put("TEXT",           new Integer(TEXT));
    tableProps.put("MENUCTL",        new Integer(MENUCTL));
    tableProps.put("BITMAPPOSITION", new Integer(BITMAPPOSITION));
    
  }
  
  Color hypOvr, hyp; 
  
  AbstractButton btn;
  int options;
  
  public SwingButtonHelper(AbstractButton btn, int options) {
    this.btn = btn;
    this.options = options;
    
    scanOptions();
    btn.addMouseListener(this);
  }
  
  public void scanOptions() {
    // Bit 0x2000000 sets the (0,0,128) foreground and wraps the current text in HTML, so calling
    // scanOptions a second time would wrap the text again.
    if ((options & 0x2000000) != 0) {
      hyp = new Color(0,0,128);
      btn.setForeground(hyp);
      btn.setText("<html><u><b>" + btn.getText() + "</u></b><html>");
    }
    if ((options & 0x4000000) != 0) {
      hypOvr = new Color(0,0,255);
      // The base colour is set here only when the bit above did not set it, so mouseExited always
      // has a colour to restore.
      if (hyp == null) {
        hyp = new Color(0,0,128);
        btn.setForeground(hyp);
      }
    }
  }
  
  public String getPropVal(String prop, boolean incl) {
    String ret = "";
    if (tableProps.containsKey(prop)) {
      // from above, put-keys are already uppercase
      switch (((Integer)tableProps.get(prop)).intValue()) {
        case HOVER_COLOUR:
          // Blue (0,0,255) or LIGHT BLUE reads back as DEFAULT, mirroring setPropVal; a converter
          // result of DEFAULT becomes black.
          ret = PvxGUIManager.getStrColor(hypOvr);
          if (ret.equals("RGB: 0 0 255") || ret.equals("LIGHT BLUE")) {
            ret = "DEFAULT";
          }
          else {
            if (ret.equals("DEFAULT")) {
              ret = "RGB: 0 0 0";
            }
          }
          break;
        case TEXT:
          ret = btn.getText();
          if (btn.getIcon() != null) {
            // When the button has an icon, btn must be a SwingButtonComponent; the icon name is
            // appended in braces, e.g. "OK{save}".
            ret += "{" + ((SwingButtonComponent)btn).getIconName() + "}";
          }
          break;
        case MENUCTL:
          if (((SwingButtonComponent)btn).getRightMouseListener() != null) {
            ret += ((SwingButtonComponent)btn).getRightMouseListener().mnu_ctl;
          }
          break;
        case BITMAPPOSITION:
          // LEFT gives "2" and any other position gives "1"; setPropVal passes value.equals("2")
          // back, so the two round-trip.
          if (SwingConstants.LEFT == btn.getHorizontalTextPosition()) {
            ret += "2";  
          }
          else {
            ret += "1";
          }
          break;
      }
    }
    return ret;
  }

  public void setPropVal(String prop, String value, boolean incl) {
    if (tableProps.containsKey(prop)) {
      // from above, put-keys are already uppercase
      switch (((Integer)tableProps.get(prop)).intValue()) {
        case HOVER_COLOUR:
          if (value.equalsIgnoreCase("DEFAULT")) {
            value = "LIGHT BLUE";
          }
          hypOvr = PvxGUIManager.getPvxColor(value, false);
          
          break;
          
        // parseInt throws NumberFormatException on a non-numeric value, and nothing is set when
        // there is no right-mouse listener.
        case MENUCTL:
          if (((SwingButtonComponent)btn).getRightMouseListener() != null) {
            ((SwingButtonComponent)btn).getRightMouseListener().mnu_ctl = Integer.parseInt(value);
          }
          break;
        case BITMAPPOSITION:  
          SwingGUIManager.pvxBitMapPostion(btn, value.equals("2"));
          break;
      }
    }
  }
  
  public void setHypColor(Color Colr) {
    hyp = Colr;
  }

  public void setHypOverColor(Color Colr) {
    hypOvr = Colr;
  }
  
  public Color getHypOverColor() {
    return hypOvr;
  }
  
  public Color getHypColor() {
    return hyp;
  }
  
  @Override
  public void mousePressed(MouseEvent e){
    ((PvxButtonComponent)btn).setEOM((byte) 1);
  }
  
  @Override
  public void mouseEntered(MouseEvent e) {
    // On entry the border appears only when bit 4 is set and bit 0x400000 is clear, while
    // mouseExited hides it whenever bit 4 is set.
    if (((options & 4) != 0) && ((options & 0x400000) == 0)) {
      btn.setBorderPainted(true);
    }
    if ((options & 0x4000000) != 0) {
      btn.setForeground(hypOvr);
    }
  }
  
  @Override
    public void mouseExited(MouseEvent e) {
    if ((options & 4) != 0) {
      btn.setBorderPainted(false);
    }
    if ((options & 0x4000000) != 0) {
      btn.setForeground(hyp);
    }
  }
  
}
