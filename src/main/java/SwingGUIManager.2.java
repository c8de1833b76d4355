import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class SwingGUIManager extends PvxGUIManager {
   MainWindow MainWin;

   /**
    * Returns the member whose subId equals the group's current id. Only pvxRadio and pvxToggle
    * members are matched; other member types are skipped. When curId is 0 or less, or no member
    * matches, the first element is returned. The group must hold at least one element, or
    * nextElement throws NoSuchElementException.
    */
   private JComponent getPvxButtonFromGroup(pvxButtonGroup thePvxButtonGroup)
   {
      JComponent ctl = null;

      int curId = thePvxButtonGroup.getCurId();

      Enumeration enm = thePvxButtonGroup.getElements();
      if (curId > 0) {
         while(enm.hasMoreElements())
         {
            Object obj = enm.nextElement();
            if (obj instanceof pvxRadio) {
               pvxRadio rb = (pvxRadio)obj;
               if (rb.subId == curId) {
                  ctl = rb;
                  break;
               }
            } else if (obj instanceof pvxToggle) {
               pvxToggle tg = (pvxToggle)obj;
               if (tg.subId == curId) {
                  ctl = tg;
                  break;
               }
            }
         }
         if (ctl == null) {
            // A fresh enumeration is needed because the loop above has already used up enm.
            ctl = (JComponent) thePvxButtonGroup.getElements().nextElement();
         }
      } else {
         ctl = (JComponent) enm.nextElement();
      }
      return ctl;
   }   

   /**
    * Returns the property as a string, or "" when nothing applies. "*" returns the sorted property
    * names, each followed by a comma. For a button group, "ID" is answered by the group itself;
    * every other property is read from the member chosen by getPvxButtonFromGroup.
    */
   public String getComponentPropertyValue(String theProperty, Object theControl, boolean attributeFlag) {
     String propVal = "";
     String uProp = theProperty;
     Component ctl;

     if (theControl instanceof pvxButtonGroup) {
        pvxButtonGroup thePvxButtonGroup = (pvxButtonGroup)theControl;

        if (theProperty.equals("ID")) {
           return Integer.toString(thePvxButtonGroup.getCurId());
        }
        ctl = getPvxButtonFromGroup(thePvxButtonGroup);        
        if (theProperty.equals("*"))
            propVal += "ID,";
     } else
        ctl =  (Component)theControl;

     if(theProperty.equals("*")) {
        if(ctl instanceof pvxScroll)
           propVal = "Auto,Col,Cols,CtlName,Enabled,Height,hWnd,Key,Left,Line,Lines,Parent,Top,Value,Visible,Width,";
        else if ((ctl instanceof pvxButton) || (ctl instanceof DefaultPvxComponent)) {
        } else
            propVal += commonProps;

        // The scroll pane is unwrapped after commonProps is chosen, so the listed names come from
        // the pane and its view together.
        if(ctl instanceof pvxScrollPane)
           ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();

        propVal += ((PvxComponent)ctl).getProps();  
        if (ctl instanceof PvxButtonComponent) {
           propVal += ",SignalOnly,";
           // Swapping "Auto," for "," leaves an empty token, and StringTokenizer drops it below.
           propVal = propVal.replaceAll("Auto,", ",");
        }    
        // Names are split, sorted and joined again; duplicates are kept. Sorting is
        // case-sensitive, so "hWnd" comes after every capitalised name. For example,
        // "Top,Col,,Left," becomes "Col,Left,Top,".
        StringTokenizer tok = new StringTokenizer(propVal, ",");
        ArrayList<String> list = new ArrayList<String>(tok.countTokens());

        while (tok.hasMoreElements()) {
            list.add((String) tok.nextElement());
        }

        Collections.sort(list);
        Iterator<String> iter = list.iterator();
        StringBuffer buf = new StringBuffer();
        while (iter.hasNext()) {
            buf.append(iter.next());
            buf.append(",");
        }
        propVal = buf.toString();        
     } else {
        // The name is upper-cased with a fixed locale so the comnProps lookup ignores the caller's
        // case.
        uProp = uProp.toUpperCase(JavXUtil.local);
        if(comnProps.containsKey(uProp)) {
           switch(((Integer)comnProps.get(uProp)).intValue()) {
           case 0: // BackColor
           case 1:
              // Most cases read from the view inside a pvxScrollPane. The geometry cases (Col,
              // Cols, Height, Left, Line, Lines, Top, Width) and Visible use the pane itself.
              if(ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              // Grids keep their own colours: true here asks for the background, false in the
              // foreground case.
              if (ctl instanceof PvxGrid)
                 return getStrColor(((PvxGrid)ctl).getXColour(true));
              // "DEFAULT" is reported when the background equals the default colour. Buttons are
              // compared with extendedScreenColours[15], everything else with textCtrlColor.
              Color dcolor = ctl instanceof AbstractButton ? extendedScreenColours[15] : textCtrlColor;
              if(dcolor.equals(ctl.getBackground()))
                 propVal = "DEFAULT";
              else
                 propVal = getStrColor(ctl.getBackground());
              break;

           case 2: // Col Property
              // Pixel x divided by character width, with at most one decimal. For example, x 45
              // with width 10 gives "4.5", and x 40 gives "4".
              float ncols = ((float)ctl.getX())/(float)MainWin.highCanvas.getTextPlaneModel().getCharWidth();
              DecimalFormat formatter = new DecimalFormat("#######0.#"); 
              propVal = formatter.format(ncols);
              break;

           case 3: // Cols Property
              ncols = ((float)ctl.getWidth())/(float)MainWin.highCanvas.getTextPlaneModel().getCharWidth();
              formatter = new DecimalFormat("#######0.#"); 
              propVal = formatter.format(ncols);
              break;

           case 4: // CtlType Property
              if(ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              // The first matching test wins. Single-line and password fields also report
              // MULTI_LINE, and an unlisted type leaves "".
              if((ctl instanceof pvxMultiLine) || (ctl instanceof pvxSingleLine) || (ctl instanceof pvxPassLine)) {
                 propVal = "MULTI_LINE";
              } else if (ctl instanceof pvxButton) {
                 propVal = "BUTTON";
              } else if (ctl instanceof pvxCheck) {
                 propVal = "CHECK_BOX";
              } else if (ctl instanceof pvxDropBox) {
                 propVal = "DROP_BOX";
              } else if ((ctl instanceof pvxRadio) || (ctl instanceof pvxToggle)) {
                 propVal = "RADIO_BUTTON";
              } else if (ctl instanceof pvxTriBtn) {
                 propVal = "TRISTATE_BOX";
              } else if (ctl instanceof PvxGrid) {
                 propVal = "GRID";
              } else if ((ctl instanceof pvxTable) || (ctl instanceof pvxTree) || (ctl instanceof pvxListBox)) {
                 propVal = "LIST_BOX";
              } else if(ctl instanceof DefaultPvxComponent) {
                 propVal = ((DefaultPvxComponent)ctl).getJavaComponent().getClass().getName();
              }
              break;

           case 5: // Enabled Property
              if(ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              // Appending an int gives "1" or "0".
              if(ctl.isEnabled())
                 propVal += 1;
              else
                 propVal += 0;
              break;

           case 6: // Height Property
              // For a drop box this is the list's row count times the character height, not the
              // closed box's pixel height. For example, 8 rows at 16 gives 128.
              if (ctl instanceof pvxDropBox) {
                 pvxDropBox box = (pvxDropBox)ctl;
                 propVal += (box).getMaximumRowCount()*MainWin.highCanvas.getTextPlaneModel().getCharHeight();
              } else
                 propVal += ctl.getHeight();
              break;
                        
           case 7: // hWnd Property
              if(ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              // This is the component's toString text, not a numeric handle.
              propVal += ctl;
              break;

           case 8: // Key Property
              if(ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              if (ctl instanceof AbstractButton) {
                 AbstractButton but = (AbstractButton)ctl;
                 // When no mnemonic is set, getMnemonic returns 0, so the result is a
                 // one-character NUL string.
                 propVal += (char)but.getMnemonic();
              } else if (ctl instanceof SwingBasicTextComponet) {
                 SwingBasicTextComponet comp = (SwingBasicTextComponet)ctl;
                 propVal += comp.getHotKeyCh();
              }
              break;

           case 9: // Left Property
              propVal += ctl.getX();
              break;

           case 10: // Line Property 
              float nlines = ((float)ctl.getY())/(float)MainWin.highCanvas.getTextPlaneModel().getCharHeight();
              formatter = new DecimalFormat("#######0.#"); 
              propVal = formatter.format(nlines);
              break;

           case 11: // Lines Property
              // Drop boxes report their row count. Text fields divide pixel height by the font's
              // line height. Everything else divides by the character height, after a scroll
              // pane's top and bottom border insets are removed. For example, height 100 with
              // insets 2+2 and character height 16 gives 96/16 = "6".
              if (ctl instanceof pvxDropBox) {
                 nlines = (float)((pvxDropBox)ctl).getMaximumRowCount();
              } else if (ctl instanceof JTextField) {
                 JTextField txt = (JTextField)ctl;
                 FontMetrics fm = txt.getFontMetrics(txt.getFont());
                 nlines = (float)ctl.getHeight()/(float)fm.getHeight();
              } else {
                 nlines = (float)ctl.getHeight();
                 if (ctl instanceof pvxScrollPane) {
                    Border border = ((pvxScrollPane)ctl).getBorder();
                    if (border != null) {
                       Insets borderInsets = border.getBorderInsets(ctl);
                       nlines -= (borderInsets.top + borderInsets.bottom);
                    }
                 }
                 nlines = nlines/(float)MainWin.highCanvas.getTextPlaneModel().getCharHeight();
              }
              formatter = new DecimalFormat("#######0.#"); 
              propVal = formatter.format(nlines);
              break;

           case 12:
              // This value comes from the text plane view and does not depend on the control.
              propVal += MainWin.highCanvas.getTextPlaneView().getTopFrame();
              break;

           case 13: // ForecolorNormal Property
           case 14: // ForecolorReverse Property
              if (ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              if (ctl instanceof PvxGrid)
                 return getStrColor(((PvxGrid)ctl).getXColour(false));
              dcolor = ctl instanceof AbstractButton ? extendedScreenColours[15] : textCtrlColor;
              if (dcolor.equals(ctl.getBackground()))
                 propVal = "DEFAULT";
              else
                 propVal = getStrColor(ctl.getBackground());
              propVal = getStrColor(ctl.getForeground());
              break;

           case 15: // Top Property
              propVal += ctl.getY();
              break;

           case 16: // Value Property
              if(ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              // A button has no Value here: pvxHost.synCan(88) is called and "" is returned.
              if(ctl instanceof pvxButton)
                 pvxHost.synCan(88);
              else if(ctl instanceof JTextComponent)
                 propVal += ((JTextComponent)ctl).getText();
              else if(ctl instanceof JComboBox)
                 propVal += ((JComboBox)ctl).getSelectedItem();
              else if(ctl instanceof JList)
                 propVal += ((JList)ctl).getSelectedValue();
              else if(ctl instanceof pvxVarListBox) {
                 pvxVarListBox vlb = (pvxVarListBox)ctl;
                 propVal += (vlb).txtFld.getText();
              } else if(ctl instanceof pvxRadio) {
                 // This branch casts theControl, so the radio must have been resolved from a
                 // pvxButtonGroup. Every member is cast to pvxRadio. The result is the selected
                 // member's subId, or "0" when none is selected.
                 pvxButtonGroup thePvxButtonGroup = (pvxButtonGroup)theControl;
                 propVal = "0";
                 Enumeration enm = thePvxButtonGroup.getElements();
                 while(enm.hasMoreElements()) {
                    pvxRadio rb = (pvxRadio)enm.nextElement();
                    if (rb.isSelected()) {
                       propVal = Integer.toString(rb.subId);
                       break;
                    }              
                 }
              } else
                 propVal += ((PvxComponent)ctl).getPropVal(uProp, attributeFlag);
              break;

           case 17: // Visible Property
              if(ctl.isVisible())
                 propVal += 1;
              else
                 propVal += 0;
              break;

           case 18: // Width Property
              propVal += ctl.getWidth();
              break;

           case 19: // Auto Property
              if(ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              if (ctl instanceof PvxTextComponent) {
                 if (((PvxTextComponent)ctl).getAuto())
                    propVal += 1;
                 else
                    propVal += 0;
              } else
                 pvxHost.synCan(88);
              break;

           case 20: // BlockIncrement Property
              if(ctl instanceof pvxScroll) { 
                 pvxScroll sb = (pvxScroll)ctl;
                 propVal += sb.getBlockIncrement();
              }
              break;

           case 21: // CurSel Property
              if (ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              if (ctl instanceof PvxComponent) {
                 PvxComponent pvxComp = (PvxComponent)ctl;
                 // Selections are one-based, so "no selection" (-1) becomes "0". A tree reports
                 // getPvxMaxSelectionRow unchanged, and an unlisted major leaves "".
                 switch(pvxComp.getMajor()) {
                     case 68:
                        pvxDropBox dropBox = (pvxDropBox)ctl;
                        propVal += dropBox.getSelectedIndex()+1;
                        break;
                     case 71:
                     case 126:                           
                        pvxTable table = (pvxTable)ctl;
                        propVal += table.getSelectedRow()+1;
                        break;
                     case 76:
                        pvxListBox listBox = (pvxListBox)ctl;
                        propVal += listBox.getSelectedIndex()+1;
                        break;
                     case 101:
                        pvxTree tree = (pvxTree)ctl;
                        propVal += tree.getPvxMaxSelectionRow();
                        break;
                 }
              }
              break;

           case 22: // Focus Property
              if(ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              if(ctl.hasFocus())
                 propVal += 1;
              else
                 propVal += 0;
              break;

           case 23: // Font property
              if (ctl instanceof pvxScrollPane) {
                 ctl = (JComponent) ((pvxScrollPane) ctl).getViewport().getView();
              }
              Font font = ctl.getFont();
              String fname = font.getFontName();
              // The name is cut at its first '.', unless the dot is the first character.
              if (fname.indexOf('.') > 0) {
                 fname = fname.substring(0, fname.indexOf('.'));
              }
              
              Font curTextFont = MainWin.highCanvas.getTextPlaneModel().getCurFont();
              float curTextFontSize = curTextFont.getSize();
              // The size is the text plane's font size as a percentage of the control's font size,
              // truncated and written negated. For example, plane 12 and control 16 give 75, so
              // "Dialog,-75". A control font size of 0 gives Infinity, which the int cast turns
              // into Integer.MAX_VALUE.
              int fontSize = (int) (curTextFontSize/(float) font.getSize() * (float) 100);
              propVal += fname + "," + -fontSize;
              // A style suffix is appended only for non-plain fonts: ,"B", ,"I" or ,"BI".
              if (!font.isPlain()) {
                 propVal += ",\"";
                 if (font.isBold()) {
                    propVal += "B";
                 }
                 if (font.isItalic()) {
                    propVal += "I";
                 }
            
                 propVal += "\"";
              }
              break;

           case 24: // Message
              if (ctl instanceof pvxScrollPane) {
                  ctl = (JComponent) ((pvxScrollPane) ctl).getViewport().getView();
              }
              if (ctl instanceof PvxComponent)
                  propVal = ((PvxComponent)ctl).getMessage();
              break;
           
           case 25: // TabIndex
              if (ctl instanceof pvxScrollPane) {
                  ctl = (JComponent) ((pvxScrollPane) ctl).getViewport().getView();
              }
              if (ctl instanceof PvxComponent)
                  propVal = "" + ((PvxComponent)ctl).getFocusVal();
              break;
           
           case 26: // Caption Property
              if(ctl instanceof AbstractButton) {
                 AbstractButton ab = (AbstractButton)ctl;
                 int mnem = ab.getMnemonic();
                           
                 propVal += ((PvxComponent)ctl).getPropVal(uProp, attributeFlag);
                 // '&' is put before the first occurrence of the mnemonic character. Exact case is
                 // tried first, then the upper-cased caption. For example, "Save" with 'S' gives
                 // "&Save", and "open" with 'O' gives "&open". When no occurrence is found, the
                 // caption is unchanged.
                 int pos = propVal.indexOf(mnem);
                 if(pos == -1)
                    pos = propVal.toUpperCase(JavXUtil.local).indexOf(mnem);
                 if(pos != -1) {
                    String pref = "";
                    if(pos > 0)
                       pref = propVal.substring(0, pos);
                    propVal = pref + '&' + propVal.substring(pos);
                 }
              } else {
                 if (ctl instanceof pvxScrollPane)
                    ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
                 propVal = ((PvxComponent)ctl).getPropVal(uProp, attributeFlag);
              }
              break;

           case 27: // EOM
              if (ctl instanceof PvxComponent)
                   propVal += (char)((PvxComponent)ctl).getEOM();
              break;

           case 28: // ToolTipText Property
               // Only a scroll pane's view supplies a tooltip; other controls, or a null tooltip,
               // give "".
               if (ctl instanceof JScrollPane) {
                   Component theVport = ((JScrollPane)ctl).getViewport().getView();
                   if (theVport instanceof JComponent && ((JComponent)theVport).getToolTipText() != null) {
                       propVal += ((JComponent)theVport).getToolTipText();
                   }    
               }
             break;

           case 29:
               // A grid inside a scroll pane answers for itself. Text components report
               // SignalOnLostFocus as "1"/"0", and anything else gives "".
               if (ctl instanceof pvxScrollPane && ((pvxScrollPane)ctl).getViewport().getView() instanceof PvxGrid) {
                   propVal = ((PvxGrid)((pvxScrollPane)ctl).getViewport().getView()).getPropVal(uProp, attributeFlag);
                   break;
               } else if (ctl instanceof PvxTextComponent) {
                    if (((PvxTextComponent)ctl).getSignalOnLostFocus())
                        propVal = "1";
                    else
                        propVal = "0";
                } 
               break;

           case 30: // ContextMenu Property
               RightMouseListener menuMouseAdapter = null;
               if (ctl instanceof SwingButtonComponent) {
                   menuMouseAdapter = ((SwingButtonComponent)ctl).getRightMouseListener(); 
               } else if (ctl instanceof SwingBasicTextComponet) {
                   menuMouseAdapter = ((SwingBasicTextComponet)ctl).getRightMouseListener(); 
               }
               // The listener's mnu_ctl is reported, or "0" when the control has no right-mouse
               // listener.
               if (menuMouseAdapter != null) {
                   propVal += menuMouseAdapter.mnu_ctl;
               } else {
                   propVal += "0";
               }    
               break;

           case 31: // SignalOnly Property
            if (ctl instanceof PvxButtonComponent) {
                if (((PvxButtonComponent)ctl).getSignalOnly())
                    propVal = "1";
                else
                    propVal = "0";
            } 
            break;

           case 32: // PropValues Property
               propVal = get_PROPVALUES(ctl);
               break; 

           case 33: // PropList Property
               propVal = get_PROPLIST(ctl);
               break; 

           case 34: // PropSep Property
               propVal = get_PROPSEP(ctl);
               break; 
          }
        } else {
              // A property not in comnProps is passed to the component itself, after unwrapping a
              // scroll pane, under its upper-cased name.
              if(ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              if(ctl instanceof DefaultPvxComponent) {
                 // method calls keep the property name's original case
                 if(JavXUtil.isMethodCall(uProp))
                 uProp = theProperty;      
              }
              propVal = ((PvxComponent)ctl).getPropVal(uProp, attributeFlag);
        }
     }
     return propVal;
   }
}
