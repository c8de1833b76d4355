import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class, which extends the <tt>PvxGUIManager</tt>, provides the GUI functionality in the Swing environment.
 */
public class SwingGUIManager extends PvxGUIManager {

  MainWindow MainWin;

  /**
   * Parses one text control record and places the control. Bytes 0-1 hold the control number, 2-9
   * hold x, y, width and height in hundredths of a cell, 10 the hot key and 11-12 the width;
   * variable-length fields follow, each after a two-byte length.
   */
  public void addTextCtrl(byte[] data, byte ctrlType) {
    // common for all the controls:
    int len = data.length; // the length of data array
    int ctlNo = JavXUtil.byteToInt(data[0], data[1]);  // Ctl Number
    KeyStroke hotKey = SwingGUIManager.getHotKey((char) data[10]);
    int width = JavXUtil.byteToInt(data[11], data[12]);

    int options;
    int ncol;
    int avl;

    PvxCanvas canvas = MainWin.highWindow.getCanvas();
    TextPlaneModel textPlaneModel = canvas.getTextPlaneModel();
    int i = 0;
    String head;       // Head String
    String tips;       // Tips String
    String fontSpecs;
    String fileName;
    String selections;
    String rows;
    Font font;
    Font mainFnt;
    switch (ctrlType) {
      case 'G':              // Grid
        // For grids byte 11 is the column count and the variable fields start at byte 12, one byte
        // earlier than for other controls.
        ncol = JavXUtil.byteToInt((byte) 0x00, data[11]);
        i = 12;
        head = JavXUtil.getStrExprs(data, i);
        i = i + head.length() + 2;
        avl = JavXUtil.byteToInt(data[i], data[i + 1]); // font string length
        mainFnt = Font.decode(MainWin.highCanvas.getTextPlaneModel().getWinDefPvxFont().fntSpecs);
        fontSpecs = getFntOpt(data, null, i, mainFnt.getSize());
        i = i + avl + 2;
        avl = JavXUtil.byteToInt(data[i], data[i + 1]); // option(s) string length
        options = JavXUtil.getOpt(data, false, i);
        i = i + avl + 2;
        selections = JavXUtil.getStrExprs(data, i);
        i = i + selections.length() + 2;
        tips = JavXUtil.getStrExprs(data, i);
        i = i + tips.length() + 2;
        // Grids carry no file name or rows field; empty strings keep later checks working.
        fileName = new String();
        rows = new String();
        break;
      default:                      // handles different controls with the same format
        i = 13;
        head = JavXUtil.getStrExprs(data, i);
        i = i + head.length() + 2;
        avl = JavXUtil.byteToInt(data[i], data[i + 1]); // font string length
        mainFnt = Font.decode(MainWin.highCanvas.getTextPlaneModel().getWinDefPvxFont().fntSpecs);
        fontSpecs = getFntOpt(data, null, i, mainFnt.getSize());
        i = i + avl + 2;
        avl = JavXUtil.byteToInt(data[i], data[i + 1]); // option(s) string length
        options = JavXUtil.getOpt(data, false, i);
        i = i + avl + 2;
        selections = JavXUtil.getStrExprs(data, i);
        i = i + selections.length() + 2;
        fileName = JavXUtil.getStrExprs(data, i);
        i = i + fileName.length() + 2;
        tips = JavXUtil.getStrExprs(data, i);
        i = i + tips.length() + 2;
        rows = JavXUtil.getStrExprs(data, i);
        i = i + rows.length() + 2;
        // The column count is a single byte after the rows field, and a two-byte system style
        // follows it.
        ncol = JavXUtil.byteToInt((byte) 0x00, data[i]);
        i++;
        break;
    }
    // An empty font specification falls back to the window's default font.
    if (fontSpecs != null && !fontSpecs.equals("")) {
      font = Font.decode(fontSpecs);
    } else {
      font = Font.decode(canvas.getTextPlaneModel().getWinDefPvxFont().fntSpecs);
    }
    // Only the size is kept from the chosen font; the face comes from the text plane and is used
    // for line height metrics.
    Font fnt = new Font(textPlaneModel.getFS(), Font.PLAIN, font.getSize());
    int sysStyle = JavXUtil.byteToInt(data[i], data[i + 1]);
    Hashtable ctrls;
    ctrls = highActiveCtrls;
    // A control number already in use adds nothing and only signals the host with 65.
    if (!ctrls.containsKey("Ctl" + Integer.toString(ctlNo))) {

      PvxComponent Ctrl = null;
      // Position and size arrive in hundredths of a character cell, offset by the first visible
      // column or line, e.g. 250 with char width 8 and minimum column 0 gives x 20.
      int x = (int) (JavXUtil.byteToFloat(data[2],
              data[3]) / 100 *
              textPlaneModel.getCharWidth()) +
              textPlaneModel.getMinColumnIx() *
              textPlaneModel.getCharWidth();

      int y = (int) (JavXUtil.byteToFloat(data[4],
              data[5]) / 100 *
              textPlaneModel.getCharHeight()) +
              textPlaneModel.getMinLineIx() *
              textPlaneModel.getCharHeight();
      int w = (int) (JavXUtil.byteToFloat(data[6], data[7]) / 100 *
              textPlaneModel.getCharWidth());
      int h = (int) (JavXUtil.byteToFloat(data[8], data[9]) / 100 *
              textPlaneModel.getCharHeight());
      // Dialog windows with a menu are shifted down by the menu bar height.
      if (MainWin.highWindow.isDialWMnu()) {
        y = y + 25; // menu bar height
      }
      selections = selections.trim();
      int selLen = selections.length();
      JLayeredPane tContainer = (JLayeredPane) getCurrentComponentContainer();
      textPlaneModel.setCtrlAdded(true);
      // The container is hidden while controls are added when speedVisible is set.
      if ((tContainer.isVisible()) && (speedVisible)) {
        tContainer.setVisible(false);
      }
      switch (ctrlType) {
        case 'D':          // Drop Boxes
        case 'd':
          // The height field divided by 100 is the number of visible drop-down rows.
          int dRows = JavXUtil.byteToInt(data[8], data[9]) / 100; // number of droplist Rows ( number of selections that we allow to be visible)
          pvxDropBox dropBox = new pvxDropBox(ctlNo, dRows, head,
                  font, options, tips, rows,
                  hotKey, ctrlType, MainWin,
                  sysStyle);
          Ctrl = dropBox;
          ctrls.put("Ctl" + Integer.toString(dropBox.ctlValue), dropBox);
          int charFontHeight;
          if (font != null) {
            FontMetrics fm = canvas.getTextPlaneView().getImplComponent().getFontMetrics(fnt);
            charFontHeight = fm.getHeight();
          } else {
            charFontHeight = textPlaneModel.getCharHeight();
          }
          int dropBoxChange = charFontHeight;
          // Height grows by param_fm percent of the font height, and the box is raised by half
          // that percentage, e.g. font height 16 with param_fm 20 gives 19, raised by 1 and then
          // lowered by 1 again on the next line.
          dropBoxChange = dropBoxChange + (int) (charFontHeight * ((float) JavXUtil.param_fm / 100));
          int dropBoxYPos = y - (int) (dropBoxChange * ((float) JavXUtil.param_fm / 2) / 100);
          dropBoxYPos++;
          // A negative position places the control on the tool bar at one character height instead
          // of on the text plane.
          if (dropBoxYPos >= 0) {
            dropBox.setBounds(x, dropBoxYPos, w, dropBoxChange);
            tContainer.add(dropBox, JLayeredPane.MODAL_LAYER);
          } else {
            MainWin.toolBar.add(dropBox);
            dropBox.setBounds(x, 0, w, textPlaneModel.getCharHeight());
            dropBox.setVisible(true);
          }
          setFocusTraversalKeysEnabled(dropBox);
          break;
        case 'G':           // Grid
          String gridFormat;
          if (selLen > 0) {
            // One column precedes the supplied format; the comma count is passed on as the number
            // of columns, and one when there is no format.
            gridFormat = PvxGrid.prepFormat(MessageFormat.format("[ ]l4,{0}", selections));
            avl = JavXUtil.getOccur(gridFormat, ',');
          } else {
            gridFormat = "[ ]l4";
            avl = 1;
          }
          Ctrl = new PvxGrid(ctlNo, h / textPlaneModel.getCharHeight(), head,
                  font, options, tips,
                  hotKey, (byte) 'G', gridFormat, avl, ncol,
                  MainWin, sysStyle);
          // Handle ScrollBar
          addTextCtrl(ctlNo, Ctrl, x, y, w, h, ctrls, tContainer, canvas);
          break;
        case 'l':       // Variable List Box
          Ctrl = new pvxVarListBox(ctlNo, h, head,
                  font, options, tips,
                  rows, hotKey, ctrlType,
                  MainWin);
          addTextCtrl(ctlNo, Ctrl, x, y, w, h, ctrls, tContainer, canvas);
          break;
        case 'L':                   // List Box
          // With option 0x10000 and no format, a single left-aligned column is built to fill the
          // width less the scroll bar, e.g. w 200, scroll bar 17, char width 8 gives "[]l22".
          if (((options & 0x10000) != 0) && selections.equals("")) {
            avl = (w - UIManager.getDefaults().getInt("ScrollBar.width")) /
                    textPlaneModel.getCharWidth();
            selections = MessageFormat.format("[]l{0}", new Object[]{Integer.toString(avl)});
          }
          if ((options & 0x20000) != 0) {
            pvxTree tTree = new pvxTree(ctlNo, head,
                    font, options, tips,
                    hotKey, (byte) 'e',
                    selections, ncol, MainWin,
                    new DefaultMutableTreeNode(new PvxNode(
                            1, "top Pvx Node", true)),
                    sysStyle);
            Ctrl = tTree;
          } else if (selections.equals("")) {
            Ctrl = new pvxListBox(ctlNo, h, head,
                    font, options, tips,
                    rows, hotKey, ctrlType,
                    MainWin, sysStyle);
          } else {
            // Column count for the table: each space separates columns, runs of two spaces, an
            // empty "{}" and bracketed text containing spaces are discounted, and one is added for
            // the first column.
            int cols = JavXUtil.getOccur(selections, ' ');
            i = 0;
            // The search restarts one character after each match, so three spaces in a row count
            // as two doubled pairs and remove two columns.
            while (selections.indexOf("  ", i) > -1) {
              cols = cols - 1;
              i = Math.min(selections.indexOf("  ", i) + 1, selLen);
            }
            if (selections.indexOf("{}") != -1) {
              cols = cols - 1;
            }
            cols = cols + 1;
            for (i = 0; i < selLen; i++) {
              switch (selections.charAt(i)) {
                case '[':
                  int j = selections.indexOf(']', i);
                  // Spaces inside square brackets do not separate columns; one column is removed
                  // per bracket group however many spaces it holds.
                  if (selections.substring(i + 1, j).indexOf(' ') != -1) {
                    cols = cols - 1;
                  }
                  i = j;
                  break;
                case ']':
                  break;
              }
            }
            // Every 'b' or 'B' in the format gets an extra " P0" column appended, and the column
            // count grows by the same amount.
            if ((selections.indexOf('b') != -1) || (selections.indexOf('B') != -1)) {
              avl = Math.max(JavXUtil.getOccur(selections, 'b'), 0) +
                      Math.max(JavXUtil.getOccur(selections, 'B'), 0);
              if (avl != 0) {
                for (int k = 0; k < avl; k++) {
                  selections = MessageFormat.format("{0} P0", new Object[]{selections});
                }
              }
              cols = cols + avl;
            }
            pvxTable tTable = new pvxTable(ctlNo, h, head,
                    font, options, tips,
                    hotKey, (byte) '~', selections,
                    cols, ncol, MainWin, sysStyle, rows);
            Ctrl = tTable;
          }
          addTextCtrl(ctlNo, Ctrl, x, y, w, h, ctrls, tContainer, canvas);
          break;
        case 'M':                   // Multi Line
          // Heights below 1.9 lines become a single line field; option 0x20 turns it into a
          // password line.
          if ((JavXUtil.byteToFloat(data[8], data[9]) / 100) < 1.9) {
            //Single Line or Passwd line
            if ((options & 0x20) == 0) {
              //Single Line
              pvxSingleLine singleLine = new pvxSingleLine(ctlNo, head, font,
                      options, tips,
                      width, fileName,
                      selections, hotKey,
                      (byte) 'S', MainWin, sysStyle);
              singleLine.addMouseListener(canvas.getTextPlaneView().getMouseEventHandler());
              Ctrl = singleLine;
              ctrls.put("Ctl" + Integer.toString(singleLine.ctlValue), singleLine);
              if (y >= 0) {
                int sLineHeight = textPlaneModel.getCharHeight();
                if (fnt != null) {
                  FontMetrics fm = canvas.getTextPlaneView().getImplComponent().getFontMetrics(fnt);
                  sLineHeight = fm.getHeight();
                }
                int charHeight = sLineHeight;
                sLineHeight = sLineHeight + (int) (sLineHeight * ((float) JavXUtil.param_fm / 100));
                singleLine.setBounds(x, y - (int) (charHeight * ((float) JavXUtil.param_fm / 2) / 100), w, sLineHeight);
                tContainer.add(singleLine, JLayeredPane.MODAL_LAYER);
              } else {
                MainWin.toolBar.add(singleLine);
                singleLine.setBounds(x, 0, w, textPlaneModel.getCharHeight());
                singleLine.setVisible(true);
              }
              setFocusTraversalKeysEnabled(singleLine);
            } else {
              //Passwd Line
              pvxPassLine passLine = new pvxPassLine(ctlNo, head, font, options,
                      tips, width, fileName,
                      hotKey,
                      (byte) 'P',
                      MainWin, sysStyle);
              passLine.addMouseListener(canvas.getTextPlaneView().
                      getMouseEventHandler());
              Ctrl = passLine;
              ctrls.put("Ctl" + Integer.toString(passLine.ctlValue), passLine);
              if (y >= 0) {
                int pLineHeight = textPlaneModel.getCharHeight();
                if (fnt != null) {
                  FontMetrics fm = canvas.getTextPlaneView().getImplComponent().getFontMetrics(fnt);
                  pLineHeight = fm.getHeight();
                }
                int charHeight = pLineHeight;
                pLineHeight = pLineHeight + (int) (pLineHeight * ((float) JavXUtil.param_fm / 100));
                passLine.
                        setBounds(x, y - (int) (charHeight * ((float) JavXUtil.param_fm / 2) / 100), w, pLineHeight);

                tContainer.add(passLine, JLayeredPane.MODAL_LAYER);
              } else {
                MainWin.toolBar.add(passLine);
                passLine.setBounds(x, 0, w, textPlaneModel.getCharHeight());
                passLine.setVisible(true);
              }
              setFocusTraversalKeysEnabled(passLine);
            }
          } else {
            //if fileName starts with "http://" or "https://"
            if ((!fileName.equals("")) && ((fileName.regionMatches(0,
                    "http://",
                    0,
                    7)) || (fileName.regionMatches(0,
                    "https://",
                    0,
                    8)))) {
              try {
                URL url = new URL(fileName);
                pvxHtmlLine htmlLine = new pvxHtmlLine(ctlNo, head, options, tips, url, hotKey,
                        (byte) 'H', MainWin);
                htmlLine.addMouseListener(canvas.getTextPlaneView().
                        getMouseEventHandler());
                Ctrl = htmlLine;
                pvxScrollPane Pane = new pvxScrollPane(htmlLine, (byte) 'H', ctlNo);
                Pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                Pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                ctrls.put("Ctl" + Integer.toString(htmlLine.ctlValue), Pane);
                if (y >= 0) {
                  int paneY = h + (int) (textPlaneModel.getCharHeight() * ((float) JavXUtil.param_fm / 100));
                  Pane.setBounds(x, y - (int) (textPlaneModel.getCharHeight() * ((float) JavXUtil.param_fm / 2) / 100), w, paneY);
                  tContainer.add(Pane, JLayeredPane.MODAL_LAYER);
                } else {
                  MainWin.toolBar.add(Pane);
                  Pane.setBounds(x, 0, w, textPlaneModel.getCharHeight());
                  Pane.setVisible(true);
                }
                if ((htmlLine.options & 2) != 0) {
                  Pane.setVisible(false);
                } else {
                  Pane.setVisible(true);
                }
                setFocusTraversalKeysEnabled(htmlLine);
              } catch (MalformedURLException ex) {
              } catch (IOException ex1) {
              }
            } else { //else MultiLine
              pvxMultiLine multiLine = new pvxMultiLine(ctlNo, h, w, head,
                      font, options, tips,
                      width, fileName, hotKey, ctrlType,
                      MainWin, ncol, sysStyle);
              multiLine.addMouseListener(canvas.getTextPlaneView().
                      getMouseEventHandler());
              Ctrl = multiLine;
              pvxScrollPane Pane = new pvxScrollPane(multiLine, (byte) 'M', ctlNo);
              // Option 0x80000 drops the border and the vertical scroll bar, 0x10 forces both
              // scroll bars, and otherwise only the vertical one is always shown.
              if ((multiLine.options & 0x80000) != 0) {
                Pane.setBorder(null);
                Pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
              } else if ((multiLine.options & 0x10) != 0) {
                Pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                Pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
              } else {
                Pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
              }
              ctrls.put("Ctl" + Integer.toString(multiLine.ctlValue), Pane);
              if (y >= 0) {
                int paneY = h + (int) (textPlaneModel.getCharHeight() * ((float) JavXUtil.param_fm / 100));
                Pane.setBounds(x, y - (int) (textPlaneModel.getCharHeight() * ((float) JavXUtil.param_fm / 2) / 100), w, paneY);
                tContainer.add(Pane, JLayeredPane.MODAL_LAYER);
              } else {
                MainWin.toolBar.add(Pane);
                Pane.setBounds(x, 0, w, textPlaneModel.getCharHeight());
              }
              // Option bit 2 creates the control hidden.
              if ((multiLine.options & 2) != 0) {
                Pane.setVisible(false);
              } else {
                Pane.setVisible(true);
              }
              setFocusTraversalKeysEnabled(multiLine);
            }
          }
          break;
      }
      ((SwingBasicTextComponet) Ctrl).setPropertyListHelper(new DefaultPropertyListHelper((SwingBasicTextComponet) Ctrl));
      // Focus goes back to the previous owner, or to the text plane when nothing had focus, unless
      // a window is marked on top.
      if ((PvxGUIManager.WINDOW_ON_TOP == null) && (canvas.getTextPlaneView().getTopFrame() != null)) {
        Component focusOwner = canvas.getTextPlaneView().getTopFrame().getFocusOwner();
        if (focusOwner == null) {
          canvas.getTextPlaneView().getImplComponent().requestFocus();
        } else {
          focusOwner.requestFocusInWindow();
        }
      }
    } else {
      pvxHost.synCan(65);
    }
  }

  /**
   * Wraps a list, table, tree or grid in a scroll pane, registers it under "Ctl" plus its number
   * and places it; variable list boxes are placed directly without a pane.
   */
  private void addTextCtrl(int ctlNo, PvxComponent ctrl, int x, int y, int w, int h,
                           Hashtable ctrls, JLayeredPane aCont,
                           PvxCanvas canvas)
          throws NullPointerException {
    JComponent compCtrl = (JComponent) ctrl;
    String ctrlName = new StringBuffer().append("Ctl").append(Integer.toString(ctlNo)).toString();
    int options = 0;
    int rowIncrement = -1;
    pvxScrollPane Pane;
    byte major = ctrl.getMajor();
    switch (major) {  // ScrollBar wanted (options)
      case 'L':
        pvxListBox listBox = (pvxListBox) ctrl;
        options = listBox.options;
        // Without option 0x4000 the height is later snapped to whole rows of the list font.
        if ((options & 0x4000) == 0) {
          rowIncrement = listBox.getFontMetrics(listBox.getFont()).getHeight();
        }
        break;
      case 'G':
        options = ((pvxTable) ctrl).options;
        break;
      case '1':
      case '~':
        options = ((pvxTable) ctrl).options;
        break;
      case 'e':
        options = ((pvxTree) ctrl).options;
        break;
      case 'l':
        pvxVarListBox varListBox = (pvxVarListBox) ctrl;
        ctrls.put("Ctl" + Integer.toString(varListBox.ctlValue), varListBox);
        if (y >= 0) {
          varListBox.setBounds(x, y, w, h);
          aCont.add(varListBox, JLayeredPane.MODAL_LAYER);
        } else {
          MainWin.toolBar.add(varListBox);
          varListBox.setBounds(x, 0, w, canvas.getTextPlaneModel().getCharHeight());
          varListBox.setVisible(true);
        }
        // Variable list boxes skip the scroll pane and everything after it.
        return;
    }
    Pane = new pvxScrollPane(compCtrl, ctrl.getMajor(), ctlNo);  // ScrollBar wanted (options)
    Pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    // Horizontal scrolling is possible only for grids, trees, and options 0x800000, 0x10000 or
    // 0x8000.
    if (((major == 'G') ||
            (major == 'e'))
            || ((options & 0x800000) != 0) ||
            ((options & 0x10000) != 0) ||
            ((options & 0x8000) != 0)) {
      Pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    } else {
      Pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }
    if (major == 'G') {
      Pane.setBorder(PvxGrid.gridBorder);
    }
    Insets insets;
    if (Pane.getBorder() != null) {
      insets = Pane.getBorder().getBorderInsets(Pane);
      // The border is added to the requested size, so the content keeps the area asked for.
      h = h + insets.bottom + insets.top;
      w = w + insets.left + insets.right;
      if (rowIncrement > 0) {
        // Trims the height to whole rows, and by a full extra row when it already divides evenly,
        // e.g. h 104 with rows of 16 becomes 96, and h 96 becomes 80.
        int temp = h % rowIncrement;
        if (temp == 0) {
          temp = rowIncrement;
        }
        h = h - temp;
      }
      compCtrl.setBounds(x, y, w, h);
    } else {
      insets = new Insets(0, 0, 0, 0);
      compCtrl.setBounds(x, y, w, h);
    }
    Pane.setOpaque(true);
    ctrls.put("Ctl" + Integer.toString(ctlNo), Pane);
    if (y >= 0) {
      // The pane is moved up and left by the border so its content starts at x and y.
      Pane.setBounds(x - insets.left, y - insets.top, w, h);
      aCont.add(Pane, JLayeredPane.MODAL_LAYER);
    } else {
      MainWin.toolBar.add(Pane);
      Pane.setBounds(x, 0, w, canvas.getTextPlaneModel().getCharHeight());
    }
    if ((options & 2) != 0) {
      Pane.setVisible(false);
    } else {
      Pane.setVisible(true);
    }
    compCtrl.addMouseListener(canvas.getTextPlaneView().
            getMouseEventHandler());
    // The right-click listener also goes on the pane, so clicks on its scroll area reach it.
    RightMouseListener tempRclListener = ((SwingBasicTextComponet) compCtrl).getRightMouseListener();
    if (tempRclListener != null) {
      Pane.addMouseListener(tempRclListener);
    }
    setFocusTraversalKeysEnabled(compCtrl);
  }

  /**
   * Adds the component on the modal layer, the same layer used for text controls.
   */
  public void putComponentOnContainer(Container c, Component comp) {
    c.add(comp, JLayeredPane.MODAL_LAYER);
  }
}
