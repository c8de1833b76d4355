import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class SwingGUIManager extends PvxGUIManager {

  //MainWin is the main window which has all the canvases
  MainWindow MainWin;

  /**
   * With pDoUpdate false, only components created later use the new look and feel; existing ones
   * keep their UI.
   */
  public void updateLookAndFeel(String lookAndFeelName,
                                boolean pDoUpdate) {

    setLookAndFeel(lookAndFeelName);

    if (pDoUpdate) {
      SwingUtilities.updateComponentTreeUI(MainWin);
    }
  }

  /**
   * lookAndFeelName must not be null. Names not listed here are passed on as class names, and "os
   * default" leaves macPlaf unchanged.
   */
  public void setLookAndFeel(String lookAndFeelName) {
    if (lookAndFeelName.equalsIgnoreCase("metal")) {
      lookAndFeelName = "javax.swing.plaf.metal.MetalLookAndFeel";
      macPlaf = false;
    }
    else if (lookAndFeelName.equalsIgnoreCase("windows")) {
      lookAndFeelName = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
      macPlaf = false;
    }
    else if (lookAndFeelName.equalsIgnoreCase("motif")) {
      lookAndFeelName = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
      macPlaf = false;
    }
    else if (lookAndFeelName.equalsIgnoreCase("os default")) {
      lookAndFeelName = UIManager.getSystemLookAndFeelClassName();
    }
    else if (lookAndFeelName.equalsIgnoreCase("mac")) {
      lookAndFeelName = "com.apple.mrj.swing.MacLookAndFeel";
      macPlaf = true;
    }
    else if (lookAndFeelName.startsWith("custom ")) {
      lookAndFeelName = "com.apple.mrj.swing.MacLookAndFeel";
      macPlaf = true;
    }

    try {
      // An empty name selects the system look and feel.
      if (lookAndFeelName.equals("")) {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      else {
        UIManager.setLookAndFeel(lookAndFeelName);
      }

      //Update the colour 15 immediately
      extendedScreenColours[15] = new JButton().getBackground();
      textCtrlColor = new JTextField().getBackground();

      // MainWin may not exist yet when this is called during startup.
      if (MainWin != null) {
        MainWin.desktop.setBackground(extendedScreenColours[15]);
      }
    }
    catch (Exception e) {}
  }

  public void addCtrl(byte[] pData, byte pCtrlType) {

    PvxCanvas highCanvas = MainWin.highCanvas;
    TextPlaneModel pPvc = highCanvas.getTextPlaneModel();
    TextPlaneView pPvt = highCanvas.getTextPlaneView();

    char hotK = '~';
    int dataLen = pData.length;
    int ctrlId = JavXUtil.byteToInt(pData[0], pData[1]);
    // Sizes arrive in hundredths of a character cell, so a decoded width of 1250 with an 8-pixel
    // character width gives 12.5 cells, or 100 pixels.
    int cWid = (int) (JavXUtil.byteToFloat(pData[7], pData[8]) / 100.0F *
                      pPvc.getCharWidth());
    int cHgt = (int) (JavXUtil.byteToFloat(pData[9], pData[10]) / 100.0F *
                      pPvc.getCharHeight());
    int lTxt = JavXUtil.byteToInt(pData[11], pData[12]);
    StringBuffer ctrlName = new StringBuffer();
    StringBuffer ctrlImg = new StringBuffer(), ctrlImgM = new StringBuffer(),
        ctrlImgX = new StringBuffer();
    boolean defBtn = false;
    boolean imageBtn = false;
    // The text field's two length bytes sit at 11 and 12, so its characters start at index 13,
    // which is why every read below adds txtOffset + 2.
    int txtOffset = 11;
    int txtFieldLen;

    if (lTxt == 0) {
      txtFieldLen = 2;
    }
    else {
      //Parse image name, label name, and short cut key
      if ( (char) pData[0 + txtOffset + 2] == '{') {
        defBtn = true;
      }

      // The text may hold "{&k normal|mouseover|disabled}" for images, then a label where "&x"
      // makes x the hotkey and "&&" gives a literal '&'.
      for (int ix = 0; ix < lTxt; ix++) {
        if ( (char) pData[ix + txtOffset + 2] == '{') {
          //This indicates the start of an image
          imageBtn = true;

          ix++;
          // A '&' right after '{' sets the hotkey to the following character and skips both.
          if ( (char) pData[ix + txtOffset + 2] == '&') {
            ix++; //Grouping char can come first
            hotK = (char) pData[ix + txtOffset + 2];
            ix++;
          }

          //Get the image name(s)
          while ( (ix != lTxt) && (pData[ix + txtOffset + 2] != (byte) '}')) {
            if ( (char) pData[ix + txtOffset + 2] == '|') {
              //Get mouseover image name
              ix++;

              while ( (ix != lTxt) &&
                      ( (char) pData[ix + txtOffset + 2] != '}')) {
                if ( (char) pData[ix + txtOffset + 2] == '|') {
                  //Get disabled image name
                  ix++;
                  while ( (ix != lTxt) &&
                          ( (char) pData[ix + txtOffset + 2] != '}')) {
                    ctrlImgX.append( (char) pData[ix + txtOffset + 2]);
                    ix++;
                  }
                }
                else { //Still getting mouseover image name
                  ctrlImgM.append( (char) pData[ix + txtOffset + 2]);
                  ix++;
                }
              }
            }
            else { //Still getting normal image name
              ctrlImg.append( (char) pData[ix + txtOffset + 2]);
              ix++;
            }
          }

          if (ix != lTxt) {
            ix++; //For } at the end of all images
          }
        }

        // After "&x" the index rests on x, so the hotkey character is also kept in the label.
        if ( (char) pData[ix + txtOffset + 2] == '&') {
          ix++;

          if ( (char) pData[ix + txtOffset + 2] != '&') {
            hotK = (char) pData[ix + txtOffset + 2];
          }
        }

        // Image parsing can advance ix to lTxt, so only characters still inside the text are added
        // to the label.
        if (ix < lTxt) {
          ctrlName.append( (char) pData[ix + txtOffset + 2]);
        }
      } //End of for loop
      txtFieldLen = lTxt + 2;
    }

    // The +2 in txtFieldLen covers the length bytes, so with lTxt 5 the next field starts at 11 +
    // 7 = 18.
    int i = txtOffset + txtFieldLen;

    // Next get the value of the control: Radio, Check etc.
    String fName = JavXUtil.getStrExprs(pData, i);
    // Each string field has a two-byte length prefix, so the skip is the string length plus 2.
    i = i + fName.length() + 2;

    //Next is the Options
    int ln2 = JavXUtil.byteToInt(pData[i], pData[i + 1]);
    int opts = JavXUtil.getOpt(pData, true, i);
    i = i + ln2 + 2;

    //Next is the help text.
    String ctlTip = JavXUtil.getStrExprs(pData, i);
    i = i + ctlTip.length() + 2;

    ImageIcon[] icons = new ImageIcon[4];
    icons[0] = null;
    icons[1] = null;
    icons[2] = null;
    icons[3] = null;

    if ( (opts & 0x80000) != 0) {
      //One image holding four states side by side: split it into four icons
      Image stripImg = uniGetImage(ctrlImg.toString().trim(), false,
                                   pPvt.getImplComponent());
      // The strip holds four equal frames, so a 400-pixel-wide strip gives 100-pixel frames and
      // frame 2 is copied from x 200 to 300, scaled to the control size.
      int frameWid = stripImg.getWidth(pPvt.getImplComponent()) / 4;
      int frameHgt = stripImg.getHeight(pPvt.getImplComponent());
      Graphics2D g2 = null;
      for (int frame = 0; frame < 4; frame++) {
        int srcX1 = frame * frameWid;
        int srcX2 = frame * frameWid + frameWid;
        Image frameImg = pPvt.getImplComponent().createImage(cWid, cHgt);
        g2 = (Graphics2D) frameImg.getGraphics();
        g2.drawImage(stripImg, 0, 0, cWid, cHgt, srcX1, 0, srcX2, frameHgt, null);
        icons[frame] = new ImageIcon(frameImg);
      }
      if (g2 != null) {
        g2.dispose();
      }
    }
    else {
      if (!ctrlImg.toString().equals("")) {
        Image img;
        if ( (opts & 0x20000) != 0) {
          //Scale the image to the size of the control
          Image srcImg = uniGetImage(ctrlImg.toString().trim(), false,
                                     pPvt.getImplComponent());
          img = pPvt.getImplComponent().createImage(cWid, cHgt);
          Graphics2D g2 = (Graphics2D) img.getGraphics();
          g2.drawImage(srcImg, 0, 0, cWid, cHgt, 0, 0,
                       srcImg.getWidth(pPvt.getImplComponent()),
                       srcImg.getHeight(pPvt.getImplComponent()), null);
          if (g2 != null) {
            g2.dispose();
          }
        }
        else {
          img = uniGetImage(ctrlImg.toString().trim(), false,
                            pPvt.getImplComponent());
        }
        // If any named image cannot be loaded, the host is told with code 12 and nothing is added.
        if (img == null) {
          pvxHost.synCan(12);
          return;
        }
        icons[0] = new ImageIcon(img);
      }
      if (!ctrlImgM.toString().equals("")) {
        Image img = uniGetImage(ctrlImgM.toString().trim(), false,
                                pPvt.getImplComponent());
        if (img == null) {
          pvxHost.synCan(12);
          return;
        }
        icons[1] = new ImageIcon(img);
      }
      if (!ctrlImgX.toString().equals("")) {
        Image img = uniGetImage(ctrlImgX.toString().trim(), false,
                                pPvt.getImplComponent());
        if (img == null) {
          pvxHost.synCan(12);
          return;
        }
        icons[2] = new ImageIcon(img);
      }
      if ( (opts & 0x10) != 0) {
        defBtn = false;
      }
      else if ( (opts & 0x20000000) != 0) {
        defBtn = true;
      }
    }

    //Next is the label
    String lblName = JavXUtil.getStrExprs(pData, i);
    i = i + lblName.length() + 2;

    //Next are the fontopts for the font to use in displaying the label
    int fntLen = JavXUtil.byteToInt(pData[i], pData[i + 1]);
    // The window's default font size is passed to getFntOpt, and a null or empty result falls back
    // to the full default font.
    String tFntDef = getFntOpt(pData, null, i,
                               Font.decode(pPvc.getWinDefPvxFont().fntSpecs).
                               getSize());
    i = i + fntLen + 2;

    Font ctrlFnt;
    if (tFntDef != null && !tFntDef.equals("")) {
      ctrlFnt = Font.decode(tFntDef);
    }
    else {
      ctrlFnt = Font.decode(pPvc.getWinDefPvxFont().fntSpecs);
    }

    //Last is a Resource ID for the control
    int fontId = JavXUtil.byteToInt(pData[i], pData[i + 1]);

    //Cancel buttons, radios, checks and tree controls go into the global controls hashtable
    Hashtable ht;
    // Lowercase type codes (cancel, radio, check, tree) are stored in globalCtrls, and the
    // uppercase codes in highActiveCtrls.
    if (pCtrlType != (byte) 98 && pCtrlType != (byte) 114 &&
        pCtrlType != (byte) 99 && pCtrlType != (byte) 116) {
      ht = this.highActiveCtrls;
    }
    else {
      ht = globalCtrls;
    }

    //Wrap long tooltips
    if (ctlTip.length() > 50) {
      // Tooltips longer than 50 characters are placed in a 250-pixel HTML table so Swing wraps
      // them instead of drawing one long line.
      ctlTip = "<html><table width=\"250\"><tr><td>" + ctlTip +
          "</td></tr></table></html>";
    }
    // Radios are exempt because they are keyed by value and sub-id below, not by ctrlId. Any other
    // repeated key reports code 65 and adds nothing.
    if (ht.containsKey("Ctl" + Integer.toString(ctrlId)) &&
        pCtrlType != (byte) 114 && pCtrlType != (byte) 82) {
      //If the key exists for this control, exit
      pvxHost.synCan(65);
    }
    else { //Else add the control to the page, dialog or window

      // The position is offset by the first visible column, so 250 hundredths with an 8-pixel cell
      // and a minimum column of 2 gives 20 + 16 = 36.
      int xPos = (int) (JavXUtil.byteToFloat(pData[3], pData[4]) / 100.0F *
                        pPvc.getCharWidth()) +
          pPvc.getMinColumnIx() * pPvc.getCharWidth();
      int yPos = (int) (JavXUtil.byteToFloat(pData[5], pData[6]) / 100.0F *
                        pPvc.getCharHeight()) +
          pPvc.getMinLineIx() * pPvc.getCharHeight();

      //Fix cursor and control placement on dialogs with menus
      if (MainWin.highWindow.isDialWMnu() && yPos > -1) {
        yPos += 25;
      }

      //Placement is the same for all controls
      JLayeredPane curChd = (JLayeredPane) getCurrentComponentContainer();
      pPvc.setCtrlAdded(true);

      //If speed dialogues are visible, hide them
      if (curChd.isVisible() && speedVisible) {
        curChd.setVisible(false);
      }

      AbstractButton pub1 = null;
      String ctrlKey = "";
      pvxButton mouseButton = null;

      // pCtrlType must be one of the codes handled here, because pub1 and ctrlKey are used after
      // the switch.
      switch (pCtrlType) {
        //For button controls
        case (byte) 66: //Pushbutton
        case (byte) 98: //Cancel button
        {
          pvxButton btn = new pvxButton(ctrlId, ctrlName.toString(), icons,
                                        opts, ctlTip, ctrlFnt, fName, hotK,
                                        pCtrlType, MainWin, defBtn, fontId);
          pub1 = btn;
          ctrlKey = "Ctl" + ctrlId;

          if (!ctrlImg.toString().equals("")) {
            btn.setIconName(ctrlImg.toString().trim());
          }

          // For an autoheight with a 16-pixel cell and param_fm 50, the height becomes 24 and yPos
          // moves up 4, half the added height, to keep the button centred.
          if (cHgt < 0) /* Allow autoheights. */ {
            cHgt = pPvc.getCharHeight() +
                (int) (pPvc.getCharHeight() * (JavXUtil.param_fm / 100.0F));
            //Compensate for the new larger height
            yPos -= (int) (pPvc.getCharHeight() * (JavXUtil.param_fm / 2.0F) /
                           100.0F);
          }

          //Draw for mouse down
          if ( (opts & 0x40000000) != 0) {
            Image downImg = uniGetImage("!Down", false, btn);
            //Override existing icons with the one for the mouse down state.
            icons[0] = new ImageIcon(downImg);
            icons[1] = null;
            icons[2] = null;
            mouseButton = new pvxButton(fontId, "", icons, opts, ctlTip,
                                        ctrlFnt, fName, hotK, pCtrlType,
                                        MainWin, defBtn, fontId);
          }
          break;
        }

        case (byte) 67:
        case (byte) 99:
        {
          //Checkboxes with only a mouseover image get a placeholder normal image
          if (icons[0] == null && icons[1] != null) {
            Image pvxBitMap = uniGetImage("!mnd_no_icon", false,
                                          pPvt.getImplComponent());
            if (pvxBitMap != null) {
              icons[0] = new ImageIcon(pvxBitMap);
            }
          }

          pvxCheck cus1 = new pvxCheck(ctrlId, ctrlName.toString(), icons,
                                       opts, ctlTip, lblName, ctrlFnt,
                                       pData[2], fName, hotK, pCtrlType,
                                       MainWin,
                                       JavXUtil.byteToInt(pData[7], pData[8]) /
                                       100, pPvc.getCurBGCol(), fontId, defBtn);
          pub1 = cus1;
          ctrlKey = "Ctl" + ctrlId;

          if (!ctrlImg.toString().equals("")) {
            cus1.setIconName(ctrlImg.toString().trim());
          }
          break;
        }

        case (byte) 82: //Radio button
        case (byte) 114: //Radio button
        {
          if (imageBtn) { //This is a toggle button

            pvxToggle tog1 = new pvxToggle(ctrlId, ctrlName.toString(), icons,
                                           opts, ctlTip, ctrlFnt, pData[2],
                                           fName, hotK, pCtrlType, MainWin,
                                           fontId);
            pub1 = tog1; //Assigning to the base class

            if (!ctrlImg.toString().equals("")) {
              tog1.setIconName(ctrlImg.toString().trim());
            }

            /* Look for a duplicate radio/toggle. */
            if (ht.containsKey("Ctl" + Integer.toString(tog1.ctlValue))) {
              try {
                /* Radio exists on this page */
                pvxButtonGroup rg = (pvxButtonGroup) ht.get("Ctl" +
                    Integer.toString(tog1.ctlValue));

                if (!ht.containsKey("Ctl" +
                                    Integer.toString(tog1.ctlValue) + ":" +
                                    Integer.toString(tog1.subId))) {
                  rg.add(tog1);
                  ctrlKey = "Ctl" + Integer.toString(tog1.ctlValue) + ":" +
                      Integer.toString(tog1.subId);
                }
                else {
                  pvxHost.synCan(65);
                  return;
                }
              }
              catch (ClassCastException ce) {
                pvxHost.synCan(65);
                return;
              }
            }
            else { //There is no such Radio already in the hashtable
              pvxButtonGroup rg2 = new pvxButtonGroup();
              rg2.add(tog1);
              ht.put("Ctl" + Integer.toString(tog1.ctlValue), rg2);
              ctrlKey = "Ctl" + Integer.toString(tog1.ctlValue) + ":" +
                  Integer.toString(tog1.subId);
            }
          }
          else { //Single availability radio
            pvxRadio res1 = new pvxRadio(ctrlId, ctrlName.toString(), icons,
                                         opts, ctlTip, ctrlFnt, pData[2],
                                         fName, hotK, pCtrlType, MainWin,
                                         pPvc.getCurBGCol(), fontId, defBtn);
            pub1 = res1; //Assigning to the base class

            if (!ctrlImg.toString().equals("")) {
              res1.setIconName(ctrlImg.toString().trim());
            }

            /* Look for a duplicate radio/toggle. */
            if (ht.containsKey("Ctl" + Integer.toString(res1.ctlValue))) {
              try {
                /* Radio exists on this page */
                pvxButtonGroup rg = (pvxButtonGroup) ht.get("Ctl" +
                    Integer.toString(res1.ctlValue));

                if (!ht.containsKey("Ctl" +
                                    Integer.toString(res1.ctlValue) + ":" +
                                    Integer.toString(res1.subId))) {
                  rg.add(res1);
                  ctrlKey = "Ctl" + Integer.toString(res1.ctlValue) + ":" +
                      Integer.toString(res1.subId);
                }
                else {
                  pvxHost.synCan(65);
                  return;
                }
              }
              catch (ClassCastException ce) {
                pvxHost.synCan(65);
                return;
              }
            }
            else { //There is no such Radio already in the hashtable
              pvxButtonGroup rg2 = new pvxButtonGroup();
              rg2.add(res1);
              ht.put("Ctl" + Integer.toString(res1.ctlValue), rg2);
              ctrlKey = "Ctl" + Integer.toString(res1.ctlValue) + ":" +
                  Integer.toString(res1.subId);
            }
          }
          break;
        }

        case (byte) 84: //Tree Control
        case (byte) 116: //Tree Control
        {
          pvxTriBtn tb = new pvxTriBtn(ctrlId, ctrlName.toString(), icons,
                                       opts, ctlTip, ctrlFnt, fName, hotK,
                                       pCtrlType, MainWin, fontId, lblName,
                                       defBtn);
          pub1 = tb; //Assigning to the base class
          ctrlKey = "Ctl" + ctrlId;

          if (!ctrlImg.toString().equals("")) {
            tb.setIconName(ctrlImg.toString().trim());
          }
          break;
        }

        default:
          break;
      } //End of case clause for individual controls

      //Common for all control types:
      PvxButtonComponent pub2 = (PvxButtonComponent) pub1;
      pub2.setPropertyListHelper(new DefaultPropertyListHelper(pub2));

      ht.put(ctrlKey, pub1);

      if (yPos >= 0) {
        pub1.setBounds(xPos, yPos, cWid, cHgt);
        curChd.add(pub1, JLayeredPane.MODAL_LAYER);
        //Add a mouse listener that passes the mouse event on
        pub1.addMouseListener(pPvt.getMouseEventHandler());

        // Only page controls can become the root pane's default button, and only when they are
        // pvxButton instances.
        if ( (opts & 0x1000000) != 0 && pub1 instanceof pvxButton) {
          curChd.getRootPane().setDefaultButton( (pvxButton) pub1);
        }
      }
      else { //Add the button to the toolbar
        MainWin.toolBar.add(pub1);
        // Toolbar buttons are one character high, whatever height was requested.
        pub1.setBounds(xPos, 0, cWid, pPvc.getCharHeight());
      }

      //Add the down button
      if (mouseButton != null) {
        // This must come after setBounds above, since the down button takes its height from pub1.
        pub1.setLayout(null);
        //The down button takes the last 2 charwidths of the control
        int downWid = 2 * pPvc.getCharWidth();
        mouseButton.setBounds(cWid - downWid, 0, downWid, pub1.getHeight());
        pub1.add(mouseButton);
      }

      setFocusTraversalKeysEnabled(pub1);

      //If this window does not have the focus, give it the focus
      if ( (PvxGUIManager.WINDOW_ON_TOP == null) &&
          (pPvt.getTopFrame() != null)) {
        Component focusComponent = pPvt.getTopFrame().getFocusOwner();
        if (focusComponent == null) {
          pPvt.getImplComponent().requestFocus(); //To receive the mouse and key events
        }
        else {
          focusComponent.requestFocusInWindow();
        }
      }

    } //End of adding to the page,dialog or window when the name is not a dupe
  }

}
