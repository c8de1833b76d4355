/*
 * Joins a single-line text field above a scrollable list box in one panel, and links each to the
 * other. The constructor builds both parts from the same control value, string, font and options,
 * wraps the list box in a scroll pane, and stacks them in a GridBagLayout column whose rows follow
 * the height. Messages, end-of-message type, hot key and right-mouse calls go to the text field,
 * the auto setting goes to both parts, and setPropVal sends each property to whichever part lists
 * it.
 */
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class pvxVarListBox extends JPanel implements SwingBasicTextComponet {    
  private pvxListBox listBox;                    // list box below the text field
  public pvxSingleLine txtFld;                   // text field at the top of variable text list box     
  public pvxScrollPane areaScrl1;                // scroll panel for the listbox 
  int ctlValue;                                  // control value of variable list box
  int options;                                   // properties of the variable list box on/off
  int height;                                    // vertical size on screen for this control  
  int focusValue = 0;                            // focus value, helps order a number for selecting obj
  byte major;   
  PropertyListHelper plh;
  /**
   * Comma-separated names with a trailing comma, returned unchanged by both getProps and
   * getPropVal.
   */
  final private static String props = 
    "DroppedOn,Item,ItemCount,ItemText,Sep,SepLoad,SignalOnExit,Len,SelectLength,SelectOffset,SelectText,";
     
  public pvxVarListBox(
      int ctlVal, 
      int h, 
      String s, 
      Font fnt, 
      int options, 
      String nickName, 
      String hlpFile, 
      KeyStroke aChar, 
      byte major, 
      MainWindow aWindow) { 
    this.major = major;             
    ctlValue = ctlVal;    
    height = h;
    txtFld = new pvxSingleLine(ctlVal, s, fnt, options, nickName, 
                               10000, "", "", aChar, major, aWindow, 0);         
    setListBox(new pvxListBox(ctlVal, height, s, fnt, options,
                               nickName, hlpFile, aChar, major, aWindow, 0)); 
    // Each part gets a reference to the other before the list box is wrapped in the scroll pane.
    txtFld.addListBox(getListBox());
    getListBox().addTextBox(txtFld);
    areaScrl1 = new pvxScrollPane(getListBox(), (byte) 108, ctlVal);                         
    areaScrl1.setVerticalScrollBarPolicy(
               javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    areaScrl1.setHorizontalScrollBarPolicy(
               javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    GridBagLayout gbag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gbag);
    gbc.fill = GridBagConstraints.BOTH;
    // Vertical weight is split by rows: with height 4 the text field gets weighty 100/4 = 25 and
    // the scroll pane spans rows 1 to 3 with 100*3/4 = 75. Integer division rounds down, so height
    // 3 gives 33 and 66.
    if (height > 1) {
       buildConstraints(gbc, 0, 0, 1, 1, 100, 100/height);
       gbag.setConstraints(txtFld, gbc);
       buildConstraints(gbc, 0, 1, 1, height-1, 100, 100 * (height-1)/height);
       gbag.setConstraints(areaScrl1, gbc);            
    } else {
       // With height 1 or less the text field takes all the weight, and the scroll pane gets zero
       // weight and a grid height of 0.
       buildConstraints(gbc, 0, 0, 1, 1, 100, 100);
       gbag.setConstraints(txtFld, gbc);
       // GridBagLayout.setConstraints stores a copy, so the same gbc can be overwritten for the
       // next component.
       buildConstraints(gbc, 0, 1, 1, 0, 100, 0);
       gbag.setConstraints(areaScrl1, gbc);
    }
    add(txtFld);
    // With height 1 only the text field is shown; any other height, zero included, also adds the
    // scroll pane.
    if (height != 1) add(areaScrl1);
    getListBox().setVisible(true);
    setVisible(true);
  } 
  
  public void removeAllPvxListeners() {     
     txtFld.removeAllPvxListeners(); 
     listBox.removeAllPvxListeners();
  }

  public int getCtl() { return ctlValue; }

  public String getProps() { return props; }

  // returns the property list regardless of the requested property
  public String getPropVal(String prop, boolean opt) { 
     return props;
  }

  // text field properties go to the text field, table properties to the list box
  public void setPropVal(String prop, String value, boolean opt) {
     // The text field table is checked first, so a name in both tables goes only to the text
     // field; a name in neither is ignored.
     if (TextFieldPropUtil.dynProps.containsKey(prop)) {
        txtFld.setPropVal(prop, value, opt);    
     } else if (pvxTable.tableProps.containsKey(prop)) {
        listBox.setPropVal(prop, value, opt);
     }
  }    

  public String getMessage() { return txtFld.getMessage(); }

  public void setMessage(String message) { txtFld.setMessage(message); }

  public String getCtlString() { return "Ctl" + ctlValue;  }
            
  /**
   * Clicks are ignored whatever the count.
   */
  public void doClick(int mouseClicks) { }

  public void setAuto(boolean truth) { 
     getListBox().setAuto(truth); 
     txtFld.setAuto(truth);
  }
  public boolean getAuto() { return getListBox().getAuto(); }
                
  public byte getMajor() { return major; }
  
  /**
   * Sets six fields of the shared gbc; fill and the other fields keep whatever was set before.
   */
  void buildConstraints(GridBagConstraints gbc, int gx, int gy, 
                        int gw, int gh, int wx, int wy) {
     gbc.gridx = gx;  
     gbc.gridy = gy;
     gbc.gridwidth = gw;
     gbc.gridheight = gh;
     gbc.weightx = wx;       
     gbc.weighty = wy;
  }  

  public void setFocusVal(int value) {  focusValue = value;  }

  public int getFocusVal() { return focusValue; }
 
  public boolean getSignalOnLostFocus() { 
     // options starts at 0 and is changed here only through setSignalOnLostFocus.
     return (options & JavXUtil.optSignlExit) != 0; 
  }
  public void setSignalOnLostFocus(boolean truth) {
     options = JavXUtil.turnOnOrOffBit(truth, options, JavXUtil.optSignlExit);
  }

  /**
   * Always reports not loading.
   */
  public boolean isLoading() { return false; }    
          
  // end of message type, kept by the text field
  public byte getEOM() { return txtFld.getEOM(); }
  public void setEOM(byte msgType) { txtFld.setEOM(msgType); } 
  
  public RightMouseListener getRightMouseListener() {
      return txtFld.getRightMouseListener();
  }
  
  public void addRightMouseListener(int id) {
      txtFld.addRightMouseListener(id);
  }   

  /**
   * Only assigns the field; the text field's link and the scroll pane are not updated when a new
   * list box is set.
   */
  public void setListBox(pvxListBox list) { listBox = list; }

  public pvxListBox getListBox() { return listBox; }

  /**
   * Null until setPropertyListHelper is called, since the constructor never sets it.
   */
  public PropertyListHelper getPropertyListHelper() {
       return plh;
  }

  public void setPropertyListHelper(PropertyListHelper h) { 
       plh = h;
  }

  public void setHotKeyCh(KeyStroke c) { txtFld.setHotKeyCh(c); }

  public String getHotKeyCh() { return txtFld.getHotKeyCh(); }

}
