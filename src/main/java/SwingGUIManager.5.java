import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;

/*******************
 - scroll bars: addScrollBar(byte[] data, byte ctlTyp)
 - option message boxes: addOptionMsgBox
 - menu bar: addMenuBar(byte[] data)
 - construction of menu's and sub menu's, methods
 - createMenuComponent(Hashtable menPstdb, Hashtable menIdtdb, int ctl, boolean mnBar)
   - et.a.
 ***********************/
public class SwingGUIManager extends PvxGUIManager {

  MainWindow MainWin;

  /**
   * Creates a new scroll.
   */
  public void addScrollBar(byte[] data, byte ctlTyp) {
    int dataLen = data.length;
    int ctlVl = JavXUtil.byteToInt(data[0],data[1]);  //  ctl vl
    // Layout of data: bytes 0-1 hold the control value, bytes 2-9 hold left, top, width and
    // height, each in hundredths of a character cell, and bytes 10-11 hold the length of the
    // parameter list that follows. ix ends just past that list.
    int ix = 8+2;
    int len = JavXUtil.byteToInt(data[ix],data[1+ix]);     //  len of param list
    JavXUtil.getOpt(data,false,ix);            //  parameter list
    ix = ix+2+len;          //  current index

    pvxScroll scrl = new pvxScroll(ctlVl,ctlTyp,MainWin);

    // Control keys are "Ctl" plus the control value. A value that is already registered is not
    // created again and is reported to the host with code 65.
    if (!highActiveCtrls.containsKey("Ctl"+Integer.toString(ctlVl))) {
      PvxCanvas pvxCan = MainWin.highWindow.getCanvas();
      JLayeredPane cnt = (JLayeredPane)getCurrentComponentContainer();
      pvxCan.getTextPlaneModel().setCtrlAdded(true);
      // When speedVisible is set, the container stays hidden while controls are added.
      if (cnt.isVisible()&&speedVisible)
        cnt.setVisible(false);
      int charWidth = pvxCan.getTextPlaneModel().getCharWidth();
      int charHight = pvxCan.getTextPlaneModel().getCharHeight();
      // Hundredths of a cell become pixels and are shifted by the visible start column. For
      // example, 250 with a char width of 8 and a minimum column of 0 gives 2.5*8 = 20 pixels.
      int xpos = (int)((float)JavXUtil.byteToFloat(data[2],data[3])/100*(float)charWidth) + pvxCan.getTextPlaneModel().getMinColumnIx()*charWidth; // left
      int ypos = (int)((float)JavXUtil.byteToFloat(data[4],data[5])/100*(float)charHight) + pvxCan.getTextPlaneModel().getMinLineIx()*charHight; // top
      int xbrd = (int)((float)JavXUtil.byteToFloat(data[6],data[7])/100*(float)charWidth); // width
      int ybrd = (int)((float)JavXUtil.byteToFloat(data[8],data[9])/100*(float)charHight); // height
      //  dialog window with menu
      if (MainWin.highWindow.isDialWMnu()) ypos+=25;
      switch(ctlTyp) {
        case 45: { // horizontal scroll bar
            highActiveCtrls.put("Ctl"+Integer.toString(ctlVl),scrl);
            // If all four geometry values are zero, this is a window scroll bar along the bottom
            // edge, one character high. The window grows by that height so the text area is not
            // covered.
            if (xpos+ypos+xbrd+ybrd==0) {
              xpos=0;
              ypos=MainWin.highCanvas.getTextPlaneView().getImplComponent().getSize().height; // bottom
              xbrd=MainWin.highCanvas.getTextPlaneView().getImplComponent().getSize().width; // width
              ybrd=MainWin.highCanvas.getTextPlaneModel().getCharHeight(); // height
              MainWin.highWindow.addToHeight(ybrd);
              scrl.windowScroll=true;
              MainWin.highWindow.setScrllHeight(true);
            }
            scrl.setBounds(xpos,ypos,xbrd,ybrd);
            cnt.add(scrl,JLayeredPane.MODAL_LAYER);
            } break;

        case 124: // vertical scroll bar
        {
          highActiveCtrls.put("Ctl"+Integer.toString(ctlVl),scrl);
          // If all four geometry values are zero, this is a window scroll bar along the right
          // edge, two characters wide. The window grows by that width.
          if (xpos+ypos+xbrd+ybrd==0) {
            xpos=MainWin.highCanvas.getTextPlaneView().getImplComponent().getSize().width-4; // left
            ypos=1; // top
            xbrd=MainWin.highCanvas.getTextPlaneModel().getCharWidth()*2; // width
            ybrd=MainWin.highCanvas.getTextPlaneView().getImplComponent().getSize().height; // height
            MainWin.highWindow.addToWidth(xbrd);
            scrl.windowScroll=true;
            MainWin.highWindow.setScrllWidth(true);
          }
          scrl.setBounds(xpos,ypos,xbrd,ybrd);
          cnt.add(scrl,JLayeredPane.MODAL_LAYER);
          // The raw height is in hundredths of a line, so anything under 200 (less than two lines)
          // turns the bar into a spinner. For example, 150 gives 1.5 lines.
          if (JavXUtil.byteToFloat(data[8],data[9])/100<2f)  // less than 2 lines high: spinner
            scrl.spiner=true;
          } break;
        default:
          break;
        }
        scrl.setPropertyListHelper(new DefaultPropertyListHelper(scrl));        

        // Adding the control can take focus. When no window is on top, focus goes back to the top
        // frame's previous owner, or to the text view if there was none.
        if (WINDOW_ON_TOP==null&&pvxCan.getTextPlaneView().getTopFrame() !=null) {
          Component topFrameFocusOwner=pvxCan.getTextPlaneView().getTopFrame().getFocusOwner();
          if (topFrameFocusOwner==null)
            pvxCan.getTextPlaneView().getImplComponent().requestFocus();
          else {
            topFrameFocusOwner.requestFocusInWindow();
          }
        }
      } else pvxHost.synCan(65);  // duplicate control
    }

   public static void setFocusTraversalKeysEnabled(JComponent comp) {
    if (JavXUtil.SHOWCTLS) {
      comp.setToolTipText(((PvxComponent)comp).getCtlString());
    }
    // With traversal keys disabled, Tab and Shift+Tab reach the component instead of moving focus.
    comp.setFocusTraversalKeysEnabled(false);
  }
/**
 * Get the hotkey (Alt + character) for the given character
 * @param character
 * @return - hotkey
 */
  public static KeyStroke getHotKey(char character) {
    // The hotkey is always Alt plus the given character.
    return KeyStroke.getKeyStroke(character, KeyEvent.ALT_MASK);
  }

  
  
  
  public String getLookAndFeelName()  {
    return UIManager.getLookAndFeel().getName();
  }

  public String addOptionMsgBox(String options, String text, String title) {
    int iOptions=-1;
    int icon=-1;
    int delay=-1;
    String[] buttons = null;
    StringTokenizer st;
    if (!options.equals("")) {
      st = new StringTokenizer(options, ",");
      int max = st.countTokens();
      for (int loop = 0; loop < max; loop++) {
        String option = st.nextToken().toString().trim();
        if (option.equalsIgnoreCase("stop"))
          icon=JOptionPane.ERROR_MESSAGE;
        else if (option.toUpperCase(JavXUtil.local).startsWith("TIM")) {
          // "TIM=n" gives a timeout in seconds. For example, "TIM=5" becomes 5000 ms. Without it,
          // delay stays -1 and no timer is started.
          delay=JavXUtil.stringToInt(option.substring(option.indexOf('=')+1).trim())*1000;
        }
        else if (option.equalsIgnoreCase("info"))
          icon=JOptionPane.INFORMATION_MESSAGE;
        else if (option.equalsIgnoreCase("question")||option.equals("?"))
          icon=JOptionPane.QUESTION_MESSAGE;
        else if (option.equalsIgnoreCase("exclamation")||option.equals("!"))
          icon=JOptionPane.WARNING_MESSAGE;
        else if (option.equalsIgnoreCase("YESNO"))
          iOptions=JOptionPane.YES_NO_OPTION;
        else if (option.equalsIgnoreCase("YES"))
          iOptions=JOptionPane.YES_NO_OPTION;
        else if (option.equalsIgnoreCase("CANCEL"))
          iOptions=JOptionPane.CANCEL_OPTION;
        else if (option.equalsIgnoreCase("YESNOCANCEL"))
          iOptions=JOptionPane.YES_NO_CANCEL_OPTION;
        else if (option.equalsIgnoreCase("ABORT")) {
          iOptions=JOptionPane.YES_NO_OPTION;
          buttons = new String[3];
          buttons[0]="Abort";
          buttons[1]="Retry";
          buttons[2]="Ignore";
        }
        else if (option.equalsIgnoreCase("RETRYCANCEL")) {
          buttons = new String[2];
          buttons[0]="Retry";
          buttons[1]="Cancel";
        }
      }
    }
    int msglen = text.length();
    text = text.replaceAll("\u008a", "\n");
    text = text.replaceAll("\t", "    ");
    PvxOptionPane optPan=new PvxOptionPane(text,icon,iOptions,buttons,msglen);

    // detect the TopLevelContainer
    JFrame topFrame = null;
    if (MainWin!=null&&MainWin.highCanvas!=null) {
      topFrame = (JFrame)MainWin.highCanvas.getTextPlaneView().getTopFrame(); // returns the activeframe
      getHighCanvas().getTextPlaneView().speedVisible();
    }
    String result;
    Timer timer = null;
    try {
      // The option-pane flag is set only while the dialog is showing. The finally block clears it
      // even if creating or showing the dialog throws.
      setOptionPanVis(true);
      if (topFrame==null&&MainWin!=null&&JavXUtil.isApplet) { // for dialog boxes in applets
        // In an applet without a top frame, the applet frame is disabled while the modal dialog is
        // up. The inner finally re-enables it and gives focus back to the text view.
        MainWin.getAppletFrame().setEnabled(false);
        try {
          JDialog tmp = optPan.createDialog(JOptionPane.getFrameForComponent(MainWin),title);
          tmp.setModal(true);
          timer = timeOutMsgBx(delay, tmp, timer);
          tmp.show();
        }
        finally {
          MainWin.getAppletFrame().setEnabled(true);
          MainWin.getAppletFrame().requestFocus();
          MainWin.highCanvas.getTextPlaneView().getImplComponent().requestFocus();
        }
      }
      else {
        JDialog tmp = optPan.createDialog(topFrame,title);
          timer = timeOutMsgBx(delay, tmp, timer);
        tmp.show();
      }
    }
    finally {
      setOptionPanVis(false);
      // Stopping the timer keeps it from hiding the dialog again after it has already closed.
      if (timer != null) {
        timer.stop();
      }
    }
    Object chsOpt = optPan.getValue();
    // evaluate the result
    result="CANCEL";
    if (chsOpt==null) { // no value chosen
      if (options.equalsIgnoreCase("YESNO"))
        result="NO";
      else if (options.equalsIgnoreCase("YES"))
        result="YES";
      else if (options.equalsIgnoreCase("CANCEl"))
        result="CANCEL";
      else if (options.equalsIgnoreCase("YESNOCANCEL"))
        result="CANCEL";
      else if (options.equalsIgnoreCase("ABORT"))
        result="ABORT";
      else if (options.equalsIgnoreCase("RETRYCANCEL"))
        result="CANCEL";
      else if (options.equalsIgnoreCase("OK"))
        result="OK";
    }
    else if (chsOpt instanceof Integer) {
      switch(((Integer)chsOpt).intValue()) {
        // Closing the dialog with no button returns CLOSED_OPTION, which is reported as OK.
        case JOptionPane.CLOSED_OPTION:
          result="OK";
          break;
        case JOptionPane.YES_OPTION:
          result="YES";
          break;
        case JOptionPane.NO_OPTION:
          result="NO";
          break;
        case JOptionPane.CANCEL_OPTION:
          result="CANCEL";
          break;
      }
    }
    else {
      // Custom buttons return their label, upper-cased. For example, "Retry" becomes "RETRY".
      result=chsOpt.toString().toUpperCase(JavXUtil.local);
    }
    return result;
  }

  /** Hides the dialog after the given delay */
  private Timer timeOutMsgBx(int msec, final JDialog dialog, Timer timer) {
    // A delay of zero or less starts no timer, and the timer passed in is returned unchanged.
    if (msec > 0) {
      timer = new Timer(msec, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
           dialog.setVisible(false);
        }
      });
      timer.start();
    }
    return timer;
  }

//------------------------------------------------
//  Interface to use a Menubar
//
  public void addMenuBar(byte[] data) {
    Hashtable ids = new Hashtable();
    Hashtable pues = new Hashtable();
    JMenuBar mnBar=null;
    JFrame frame=(JFrame)MainWin.highCanvas.getTextPlaneView().getTopFrame();
    Hashtable menBars=getMenuBars();
    // dialog frame without own menu bar: use the main window
    if (MainWin.highWindow instanceof JavXDialogFrame) {
      JavXDialogFrame hw = (JavXDialogFrame)MainWin.highWindow;
      if (!hw.mnuBar) {
        frame=MainWin;
        rstMnu(frame,menBars);
      }
      menBars = hw.menuBars;
    }
    // This is the control value for the empty menu bar that is built when data is null.
    int ctl=500000;
    if (data==null) { // this is a null menu (remove current menu)
      rstMnu(frame,menBars);
      Vector v = new Vector();
      v.add(new pvxMenu(" ",MainWin,true));
      pues.put("Menu",v);
      mnBar = (JMenuBar)createMenuComponent(pues,ids,ctl,true);  // true = JMenuBar
    } else {
      int ix = 0;
      ctl = JavXUtil.byteToInt(data[ix],data[ix+1]);   // menbar ctl
      ix+=2;                    // 2=len menubar ctl
      if (!menBars.containsKey("Ctl"+Integer.toString(ctl))) { // not created yet?
        String rest = JavXUtil.arrayToString(data,ix);
        // Each getMenuHash call consumes one part of the definition and stores the remainder under
        // "dataStr". The loop ends when at most one character is left.
        while (rest.length()>1) {
          int next = rest.indexOf(":[");
          // A ":[" after position 0 means a named item list. Otherwise the text is the top-level
          // menu list.
          if (next>0) {         // there is structure?
            getMenuHash(rest,next+1,false,ids,true);
            rest = (String)ids.get("dataStr");
          }
          else {
            next = rest.indexOf('[');
            getMenuHash(rest,next,true,pues,true);
            rest = (String)pues.get("dataStr");
          }
        }
        // The "dataStr" working entry is removed so it is not looked up as a menu identifier
        // during building.
        if (ids.containsKey("dataStr")) ids.remove("dataStr");
        if (pues.containsKey("dataStr")) pues.remove("dataStr");
        mnBar = (JMenuBar)createMenuComponent(pues,ids,ctl,true);  // true = JMenuBar
        menBars.put("Ctl"+Integer.toString(ctl),mnBar);
      } else {
        pvxHost.synCan(65); // duplicate control
        return;
      }

    }
    if (frame==null) {
      if (JavXUtil.isApplet) {
      }
    } else {
      // invalidate and validate around setJMenuBar make the frame lay itself out again with the
      // new bar.
      frame.invalidate();
      mnBar.setBorderPainted(false);
      frame.setJMenuBar(mnBar);
      frame.validate();
      if (frame instanceof JavXDialogFrame)
        ((JavXDialogFrame)frame).mnuBarCtl=ctl;
    }
  }

  /**
   * After setJMenuBar(null) exist parts of the old menubar.
   * Remove the parts of the menubar.
   */
  public void rstMnu(JFrame frame,Hashtable menBars) {
    // All tracked menu bars and top menus are forgotten before the frame's current bar is taken
    // apart.
    menBars.clear();
    topMenu.clear();
    if (frame != null) {
      JMenuBar mb = frame.getJMenuBar ();
      for(int loop=0;loop<mb.getMenuCount();loop++) {
        Component c = mb.getComponent(loop);
        if (c instanceof pvxMenuItem) {
          ((pvxMenuItem)c).removeAll ();
        }
        else if (c instanceof pvxMenu) {
          ((pvxMenu)c).removeAll ();
        }
      }
      mb.removeAll ();
      frame.remove (mb);
    }
    menBars = new Hashtable();
  }

  /**
   * Create and add simple menu.
   * Recursive called for nessted menus.
   *
   * @param menPstdb Hashtable with the Menu Vector under the key "Menu"
   * @param menIdtdb Hashtable with the Menuitem Vectors per menu identifier
   * @param controlID
   * @param menubar determine whether a Menubar or a Popup is created
   * @return menu component
   */
  private JComponent createMenuComponent(Hashtable menPstdb, Hashtable menIdtdb, int controlID, boolean menubar) {
    /**
     * Is it a menubar or is it a pop up?
     */
    JComponent rm = null;
    if (menubar) {
      rm = new JMenuBar();
    } else {
      rm = new PvxPopup(MainWin);
    }
    // is there a starting point?
    if (menPstdb.containsKey("Menu")) {
      Vector menu = (Vector)menPstdb.get("Menu");
      for (Enumeration e = menu.elements(); e.hasMoreElements();){
        pvxMenu m = (pvxMenu)e.nextElement();
        if (!m.getText().equals("")) {
          // A control value of 1000001 is replaced by the menu bar's own control.
          if (m.ctlValue==1000001) m.ctlValue=controlID;
          setItemsOnMenu(m,menIdtdb,controlID);
          // A menu with no items is added as a plain item directly on the bar or popup. Its
          // mnemonic character is passed to setCtl as the identifier string.
          if (m.getItemCount()==0) {
            pvxMenuItem ni = new pvxMenuItem(m.getText(), MainWin, menubar);
            ni.setCtl(m.ctlValue,""+(char)m.getMnemonic());
            ni.setMnemonic((char)m.getMnemonic());
            ni.setIcon(m.getIcon());
            rm.add(ni);
          }
          else {
            rm.add(m);
          }
        }
        else if (rm instanceof PvxPopup){
          ((PvxPopup)rm).addSeparator();
        }
      }
    }
    return rm;
  }

  /**
   * Process menu definition text and populate alprMnu with the
   * menu and its items and update the menu text.
   * The rest of the menu definition is stored under the key "dataStr".
   *
   * @param dataStr menu definition in text-format
   * @param posNxt position of the opening bracket
   * @param isMenu TRUE if alprMnu gets Menus, FALSE if it gets items
   * @param alprMnu Hashtable with Vectors containing items or menu
   * @param atMnuBr passed to the created menus and items
   */
  private void getMenuHash(String dataStr, int posNxt, boolean isMenu, Hashtable alprMnu, boolean atMnuBr) {
    Vector itVecAtMenu = new Vector();
    Vector psVecAtMenu = new Vector();
    String HashKey="";
    String rslMen="";
    int posNxtV;
    // beginStr is the ']' that closes the previous entry, or -1 for the first one. The key then
    // starts two characters after it and ends before the ':'.
    int beginStr = dataStr.lastIndexOf(']',posNxt);
    String S1=null;
    String S2=null;
    if (isMenu) { // menu
      HashKey="Menu";
    }
    else {
      if (beginStr==-1) { // there is only one item(simple menu)
        HashKey=dataStr.substring(0,posNxt-1);
      } else {
          HashKey=dataStr.substring(beginStr+2,posNxt-1);
        }
    }
    // drop the part between '#' and ',' from the key
    int i= HashKey.indexOf("#");
    if (i!=-1) {
      S1=HashKey.substring(0,i).trim();
      int t=HashKey.indexOf(',',i);
      S2=HashKey.substring(i+1,t).trim();
      S2=HashKey.substring(t+1).trim();
      HashKey=S1+S2;
    }
    int max = dataStr.indexOf(']',posNxt);
    int offset = dataStr.indexOf(',',posNxt);
    if ((offset!=-1)&&(max!=-1)) {
      posNxtV = Math.min(offset,max);
      if (offset<max) { // there is a comma after ':['
          rslMen=dataStr.substring(posNxt+1,posNxtV);
          // Each comma before the closing ']' ends one entry. The last entry, which ends at ']',
          // is added after the loop.
          while ((offset<max)&&(offset!=-1)) {             // more of one item at Menu (Vector)
            if (isMenu) { // menuntry
              itVecAtMenu.add(new pvxMenu(rslMen,MainWin,atMnuBr));
              alprMnu.put(HashKey,itVecAtMenu);
            }
            else { // itementry
              // An empty item text is stored as the string "sep". setItemsOnMenu later turns it
              // into a separator.
              if (rslMen.equals("")){
                psVecAtMenu.add("sep");
              }
              else {
                psVecAtMenu.add(new pvxMenuItem(rslMen,MainWin,atMnuBr));
              }
              alprMnu.put(HashKey,psVecAtMenu);
            }
            max = dataStr.indexOf(']',offset+1);
            int prev = offset;
            offset = dataStr.indexOf(',',prev+1);
            if ((offset!=-1)&&(max!=-1)) { // next item
              posNxtV=Math.min(offset,max);
              rslMen=dataStr.substring(prev+1,posNxtV);
              continue;
            }
            posNxtV=Math.max(offset,max);
            rslMen=dataStr.substring(prev+1,posNxtV);
          }
          if (isMenu) {           // menu(Vector)
            itVecAtMenu.add(new pvxMenu(rslMen,MainWin,atMnuBr));
            alprMnu.put(HashKey,itVecAtMenu);
          } else {              // itemVector
            if (rslMen.equals("")){
              psVecAtMenu.add("sep");
            }
            else {
              psVecAtMenu.add(new pvxMenuItem(rslMen,MainWin,atMnuBr));
            }
            alprMnu.put(HashKey,psVecAtMenu);
          }
          dataStr = menuDataStr(dataStr,beginStr,posNxtV);
        } else {              // it's a simple menu
          rslMen=dataStr.substring(posNxt+1,max);
          if (isMenu) { // menu(Vector)
            itVecAtMenu.add(new pvxMenu(rslMen,MainWin,atMnuBr));
            alprMnu.put(HashKey,itVecAtMenu);
          } else {              // itemVector
            if (rslMen.equals("")){
              psVecAtMenu.add("sep");
            }
            else {
              psVecAtMenu.add(new pvxMenuItem(rslMen,MainWin,atMnuBr));
            }
            alprMnu.put(HashKey,psVecAtMenu);
          }
          dataStr = menuDataStr(dataStr,beginStr,posNxtV);
        }
      }
      else if (max!=-1) { // no comma after ':['
          rslMen=dataStr.substring(posNxt+1,max);
          if (isMenu) { // menuntry
            itVecAtMenu.add(new pvxMenu(rslMen,MainWin,atMnuBr));
            alprMnu.put(HashKey,itVecAtMenu);
          } else {
            if (rslMen.equals("")){
              psVecAtMenu.add("sep");
            }
            else {
              psVecAtMenu.add(new pvxMenuItem(rslMen,MainWin,atMnuBr));
            }
            alprMnu.put(HashKey,psVecAtMenu);
          }
          dataStr = menuDataStr(dataStr,beginStr,max);
        }
        alprMnu.put("dataStr",dataStr);
    }

  /**
   * Evaluate data setup from main menu
   *
   * @param dataS data setup menu
   * @param open position of the preceding ']' or -1
   * @param next end position of the processed part
   * @return rest of menu definition
   */
  public String menuDataStr(String dataS, int open, int next){
    String rs = "";
    if (open==-1) {           // is simple menu?
                              // last item from menu?
      if ((next+1)>(dataS.length()-1)){
        rs="";
      }
      else {                  // rest after the processed part
        rs=dataS.substring(next+1);
        if (rs.charAt(0)==',')
          rs=rs.substring(1);
      }
    } else {
        rs=dataS.substring(0,open+1)+dataS.substring(next+1);
      }
    return rs;
  }

  /**
   * This methode adds all MenuItems to the coresponting pvxMenu
   *
   * @param menu pvxMenu with given name
   * @param menIdtdb Hashtable with the item Vectors per menu identifier
   * @param controlID
   */
  private void setItemsOnMenu(pvxMenu menu,Hashtable menIdtdb,int controlID) {
    String menuID = menu.menItID;
    Vector vct = null;
    // Item lists are looked up first by the upper-case identifier, then by the lower-case one.
    if (menIdtdb.containsKey(menuID.toUpperCase(JavXUtil.local)))
      vct = (Vector)menIdtdb.get(menuID.toUpperCase(JavXUtil.local));          // menu identifier
    else
      if (menIdtdb.containsKey(menuID.toLowerCase(JavXUtil.local)))
        vct = (Vector)menIdtdb.get(menuID.toLowerCase(JavXUtil.local));        // menu identifier
      if (vct!=null){
        for (Enumeration menIts = vct.elements(); menIts.hasMoreElements();) {
          try {
            pvxMenuItem item = ((pvxMenuItem)menIts.nextElement());           // simple menu
            item.setCtl(controlID,menuID);
            String idsMnuID = item.menItID;
            // An item whose identifier has its own item list becomes a submenu with the same text
            // and mnemonic. It is filled recursively.
            if ((menIdtdb.containsKey(idsMnuID.toUpperCase(JavXUtil.local)))||(menIdtdb.containsKey(idsMnuID.toLowerCase(JavXUtil.local)))) {
              pvxMenu cm = new pvxMenu(item.getText(),MainWin,true);
              // copy shortcut from Menuitem to the new menu
              cm.setMnemonic (item.getMnemonic());
              cm.menItID = idsMnuID;
              setItemsOnMenu(cm,menIdtdb,controlID);          // support nested menu's
              menu.add(cm);
              }
            else
              menu.add(item);
          }
          catch (ClassCastException e) {          // a "sep" entry: separator
            menu.addSeparator();
        }
      }
    }
  }

  /**
   * this method returns the JComponent with the specified identifier
   *
   * @param item identifier for the menu
   * @param menu menu where we look after the component
   *
   * @return Component
   */
  private JComponent getIDdMnu(String item,JMenu menu) {
    JComponent rc = null;
    int l = item.length();
    // Identifiers shorter than two characters never match.
    if (l<2) return null;             // too short for an identifier
    char s = item.toUpperCase().charAt(l-1);
    char e = item.toUpperCase().charAt(item.length()-2);
    for (int loop=0;loop<menu.getItemCount();loop++) {
      if (menu.getItem(loop) instanceof pvxMenuItem) {
        pvxMenuItem currentItem = ((pvxMenuItem)menu.getItem(loop));
        String idxmenuID = currentItem.menItID;
        if (idxmenuID.equalsIgnoreCase(item) || currentItem.getText().equalsIgnoreCase(item)) {
          return currentItem;
        } else if ((s=='M')&&(idxmenuID.length()>=2)&&(idxmenuID.toUpperCase().charAt(idxmenuID.length()-2)==e)) {
          // identifier ending with 'M': compare the character before the last
          return currentItem;
        }
      } else if (menu.getItem(loop) instanceof pvxMenu) {
          pvxMenu currentMenu = ((pvxMenu)menu.getItem(loop));
          if (currentMenu.menItID.equalsIgnoreCase(item)) {
            return currentMenu;
          }
          // Submenus are searched depth-first. A submenu whose own identifier matches is returned
          // before its children are searched.
          rc = getIDdMnu(item,(JMenu)menu.getItem(loop));
          if (rc instanceof pvxMenuItem) {
            pvxMenuItem currentItem = ((pvxMenuItem)rc);
            String idxmenuID = currentItem.menItID;
            if (currentItem!=null&&idxmenuID.equalsIgnoreCase(item)) {
              return currentItem;
            } else if ((s=='M')&&(idxmenuID.length()>=2)&&(idxmenuID.toUpperCase().charAt(idxmenuID.length()-2)==e)) {
              return currentItem;
            }
          }
        }
      }
      return null;
    }

  /**
   * this method returns the JMenuItem with the specified ctl
   *
   * @param mnui item list for the menu
   * @param ctl ctl we look for
   *
   * @return JMenuItem
   */
  public JMenuItem getMenuWithCtl(pvxMenu mnui,int ctl) {
    // The menu itself is checked before its items. Submenus are then searched depth-first, and the
    // first match wins.
    if (mnui.ctlValue==ctl)         //is is the menu?
      return mnui;
    for (int loop=0;loop<mnui.getItemCount();loop++) {
      JMenuItem mni = mnui.getItem(loop);
      if (mni instanceof pvxMenu) {
        JMenuItem retMnui = getMenuWithCtl((pvxMenu)mni,ctl);
        if (retMnui!=null)
          return retMnui;
      }
      else if (mni instanceof pvxMenuItem)
        if (((pvxMenuItem)mni).ctlValue==ctl)
          return mni;
    }
    return null;
  }
  
  
}
