/*
 * Bridges a host that sends byte-encoded commands to a Swing desktop: messages are parsed into
 * buttons, text fields, lists, tables, grids, trees, scroll bars, menus and message boxes placed
 * on the current (high) window, and later commands read, write, enable, focus or remove them.
 * Created controls are stored in hashtables under keys of the form "Ctl<n>", or "Ctl<n>:<sub>" for
 * each radio or toggle whose group sits under "Ctl<n>", and most lookups unwrap a pvxScrollPane to
 * reach the control in its viewport. Generic property access goes through the integer codes in
 * comnProps, so setComponentPropertyValue and getComponentPropertyValue must agree on what each
 * code means. Character-cell positions and sizes are turned into pixels with the high canvas's
 * character width and height, so MainWin must be set through initSession or setMainWindow before
 * nearly every method. Failures are mostly reported back through pvxHost.synCan with a numeric
 * code rather than thrown.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

public class SwingGUIManager  extends PvxGUIManager {
	//MainWin is the main window which has all the canvases; it is set through setMainWindow and
	// must be there before most methods run.
	MainWindow MainWin;
	/**
	 * The popup menu most recently built by addPopupMenu; destroyPopupMenu sets it back to null
	 * and finalizeUpPopup reads it, so finalizeUpPopup must run while a popup is still held here.
	 */
	PvxPopup popup=null;
	int rmnByte;
	
	/**
	 * Adds the MenuCtl property to the inherited property-name list only when the list does not
	 * already end with it, and maps the upper-case name "MENUCTL" to code 30, which both property
	 * methods treat as the context-menu control number of a button or text control.
	 */
	public SwingGUIManager(PvxHost host) {
		super(host);
		if (!super.commonProps.endsWith(",MenuCtl,")) {
			super.commonProps= super.commonProps +  ",MenuCtl," ;
		}
		comnProps.put("MENUCTL",new Integer(30));	
	}

	/**
	 *  Return if applet can access clip Board
	 */
	public boolean canAccessClipBoard() {
		// With no security manager clipboard access is allowed; otherwise the AWT clipboard
		// permission is checked, and a refusal is printed and returned as false instead of being
		// thrown.
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			try {
				sm.checkPermission(new java.awt.AWTPermission("accessClipboard"));
			} catch (SecurityException ex) {
				System.out.println("SecurityException: Can't access the Clipboard");
				return false;
			}
		}
		return true;
	}	

	/** 
	 * Activate/Hide  this window 
	 */
    public void gotoWindow(int windId) {
    		MainWin.gotoWindow(windId);
    	}

	public  void  selectWindow(PvxWindow window,boolean en)  {
			// The window must be a SwingWindow; any other PvxWindow makes this cast fail with
			// ClassCastException.
			MainWin.selectWindow((SwingWindow)window,en);   
		} 
	
	/**
	 * Add a window to the main window
	 */
	public void addWindow(int left, int top, int width, int height,
			String text, int foreColor, int[] roundCorners,
			int[] backColor, boolean dialog, boolean clearChange) {
		MainWin.addWindow(left, top, width, height, text, foreColor, roundCorners,
				backColor, dialog, clearChange);
	}

	public void destroyNxtWind(int wndNum) {
		MainWin.destroyNxtWind(wndNum);
	}

	public PvxBaseWindow getHighWindow() {
		return MainWin.highWindow;
	}

	/**
	 * Set the top window in the z-order
	 */
	public void setHighWindow(PvxBaseWindow newHighWindow) {
		// The high window is the one whose canvas and container later control commands use; the
		// value must be a SwingWindow for the cast.
		MainWin.highWindow = (SwingWindow)newHighWindow;
	}
	
	/**
	 * Set MainWindow for this port
	 */
	public void setMainWindow(MainWindow mainWin)
	{
		// Must run before the control, menu and property methods, nearly all of which read
		// MainWin.highWindow or MainWin.highCanvas; initSession fills the same field by creating
		// the window itself.
		this.MainWin=mainWin;
	}
	/**
	 * get Main Window
	 */
	public Window getMainWindow(){
		return this.MainWin; 
	}
	
	/**
	 * get Current Component Container
	 */
	public Container getCurrentComponentContainer(){
		// Controls are added to the high window's component container; the add methods cast this
		// result to JLayeredPane so they can place controls on its MODAL_LAYER, so it must be a
		// JLayeredPane.
		return ((PvxWindow)getHighWindow()).getPvxCompContainer();
	}

	/**
	 * Default set property of a component to a value  . 
	 */
	public void setComponentPropertyValue(String prop,String val ,Object un,boolean getUpdatePrint){
		// Sets one property named by prop on un, which may be a component, a pvxScrollPane wrapper
		// or a pvxButtonGroup; for a group, everything except ID is applied to the member picked
		// by getPvxButtonFromGroup.
		Component targ=null;    
		Rectangle bounds;
    	// Upper-casing lets "menuctl" and "MenuCtl" both reach code 30, since the constructor
    	// stores that key as "MENUCTL".
    	String key = prop.toUpperCase(JavXUtil.local);
    	if (un instanceof pvxButtonGroup){
    		pvxButtonGroup group=(pvxButtonGroup) un;
    		// ID is stored with setCurId and read back by getPvxButtonFromGroup through getCurId,
    		// so it decides which member of the group the following property calls reach.
    		if (key.equals("ID")){
    			group.setCurId(JavXUtil.stringToInt(val) );
    			return;
    		}
    		targ= getPvxButtonFromGroup(group);
    	}else{
    		targ=(Component) un;
    	}    	
		// Names found in comnProps are handled by code below and the target is then revalidated
		// and repainted; names not in comnProps are passed to the component's own setPropVal in
		// the else branch at the end.
		if (comnProps.containsKey(key)) {
			switch (((Integer) comnProps.get(key)).intValue()) {
			case 2:
				// Col: columns are turned into pixels and fractions are allowed, e.g. "2.5" with a
				// character width of 8 gives x = 20. Only x changes, so width and height are kept.
				bounds=targ.getBounds();
				bounds.x=(int)(Float.parseFloat(val)* MainWin.highCanvas.getTextPlaneModel().getCharWidth());
				targ.setBounds(bounds);
			   	break;
			case 0:
			case 1:
				// BackColor codes 0 and 1: a scroll pane's view is coloured instead of the pane.
				// "DEFAULT" takes the look-and-feel colours that setLookAndFeel refreshes, the
				// button colour for buttons and the text-field colour for everything else.
				String c=val.toUpperCase(JavXUtil.local);
				if (targ instanceof pvxScrollPane) {
                    targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                }
				// A grid also receives the colour through setXColour, its own colour store, before
				// the component background is set below.
				if (targ instanceof PvxGrid) {
            		if(c.equals("DEFAULT")){
            			((PvxGrid)targ).setXColour(textCtrlColor,true);
            		}else{
            			((PvxGrid)targ).setXColour(getPvxColor(c,true),true);
            		}
            	}
            	if (c.equals("DEFAULT")) {
            		if(targ instanceof AbstractButton){
            			targ.setBackground(extendedScreenColours[15]);
            		}else{
            			targ.setBackground(textCtrlColor);
            		}
            	} else {
					targ.setBackground(getPvxColor(c,true));
                }
           	  break;
             
			case 3:
                // Cols: the width in columns, converted like Col; e.g. "10" at character width 8
                // gives 80 pixels.
                bounds=targ.getBounds();
			 	bounds.width=(int)(Float.parseFloat(val)*MainWin.highCanvas.getTextPlaneModel().getCharWidth());
			 	targ.setBounds(bounds);
			 	break;
             
			case 6:
				// Height: for a drop box the pixel value becomes a visible-row count by integer
				// division, e.g. "64" at character height 16 gives 4 rows; the count is first set
				// to 1 and then to that value. Other controls take the value directly as pixels.
				if(targ instanceof pvxDropBox) {
					((pvxDropBox)targ).setMaximumRowCount(1);
					((pvxDropBox)targ).setMaximumRowCount((int)Float.parseFloat(val)/MainWin.highCanvas.getTextPlaneModel().getCharHeight());
				} else{
					bounds=targ.getBounds();
					bounds.height=(int) Float.parseFloat(val);
					targ.setBounds(bounds);
				}
             	break;

			case 13:
			case 14:
				// ForecolorNormal and ForecolorReverse (codes 13 and 14) share this path: a scroll
				// pane's view is used, a grid gets the colour through setXColour(..., false), and
				// "DEFAULT" means the system text colour.
				c=val.toUpperCase(JavXUtil.local);
				if (targ instanceof pvxScrollPane) {
                    targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                }
				if (targ instanceof PvxGrid) {
					((PvxGrid)targ).setXColour(getPvxColor(c,false),false);
				}
				if (c.equals("DEFAULT")) {
                    targ.setForeground(SystemColor.textText);
                } else {
                    targ.setForeground(getPvxColor(c,false));
                }
           	break;
        	case 9:
                // Left: unlike Col this value is already in pixels, so "20" gives x = 20.
                bounds=targ.getBounds();
				bounds.x=(int)Float.parseFloat(val);
				targ.setBounds(bounds);
			    break;	
			case 5:
                    // Enabled: the value is parsed as a float and only a value equal to 1 enables,
                    // so "1" and "1.0" enable while "0" or "2" disable; a non-numeric value throws
                    // NumberFormatException.
                    if(targ instanceof pvxScrollPane) {
                        targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                    }
					if(Float.parseFloat(val)==1){
						targ.setEnabled(true);
					} else {
                        targ.setEnabled(false);
                    }
				break;
			case 8:
				// hot key
				if(targ instanceof pvxScrollPane) {
                    targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                }
				// Key: only the first character counts, so the value must not be empty. Buttons
				// take it as their mnemonic; basic text controls get an Alt+character key stroke
				// from getHotKey.
				if (targ instanceof AbstractButton) {
					((AbstractButton)targ).setMnemonic(val.charAt(0));
				} else if (targ instanceof SwingBasicTextComponet) {
					((SwingBasicTextComponet)targ).setHotKeyCh(getHotKey(val.charAt(0)));
				}
				break;
			case 30:
				// MenuCtl: only button and basic text controls carry a right-mouse listener. An
				// existing listener just takes the new menu control number, otherwise one is
				// created with it; other control types ignore the value once parsed, and a
				// non-integer value throws NumberFormatException.
				RightMouseListener rightMouseListener=null;
				if (targ instanceof SwingButtonComponent){
					rightMouseListener=((SwingButtonComponent)targ).getRightMouseListener();
				}else if(targ instanceof SwingBasicTextComponet){
					rightMouseListener=((SwingBasicTextComponet)targ).getRightMouseListener();
					
				}
				int menuCtl=Integer.parseInt(val);
				if (null==rightMouseListener){
					if (targ instanceof SwingButtonComponent){
						((SwingButtonComponent)targ).addRightMouseListener(menuCtl);
					}else if (targ instanceof SwingBasicTextComponet){
						((SwingBasicTextComponet)targ).addRightMouseListener(menuCtl);
					}
				}else{
					rightMouseListener.mnu_ctl=menuCtl;
				} 		
				break;
			case 26:
				// Caption for buttons: the character after the first '&' becomes the mnemonic and
				// that '&' is dropped from the text, e.g. "Sa&ve" shows "Save" with mnemonic 'v';
				// "Save&", with nothing after the '&', keeps its text unchanged and sets no
				// mnemonic.
				if (targ instanceof AbstractButton) {
					AbstractButton ab=(AbstractButton)targ;
					// '~' means no mnemonic was given
					char mHot='~';
					int f=val.indexOf('&');
	
					if (f!=-1 && val.length()>f+1) {
						mHot=val.charAt(f+1);
						String pre="";
						if (f>0) {
                            pre = val.substring(0, f);
                        }
						val=pre+val.substring(f+1);
					}
					ab.setText(val);
					if (mHot!='~') {
                        ab.setMnemonic(mHot);
                    }
				} else {
					// Caption for other controls: a scroll pane's view is used, text components
					// take the caption as their text, and the rest handle it through setPropVal
					// with the upper-case key.
					if(targ instanceof pvxScrollPane) {
                        targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                    }
					if (targ instanceof JTextComponent) {
                        ((JTextComponent)targ).setText(val);
                    } else { 
                        ((PvxComponent)targ).setPropVal(key, val ,getUpdatePrint);
                     }
				}
				break;

			case 16:
				// value
				if(targ instanceof pvxScrollPane) {
                    targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                }
				if (targ instanceof pvxButton) {
					pvxHost.synCan(88);
				} else if (targ instanceof JTextComponent) {
					((JTextComponent)targ).setText(val);
				} else if (targ instanceof JComboBox) {
					((JComboBox)targ).setSelectedItem(val);
				} else if (targ instanceof JList) {
					((JList)targ).setSelectedValue(val,true);
				} else if (targ instanceof pvxVarListBox) {
					((pvxVarListBox)targ).txtFld.setText(val);
				} else if (targ instanceof pvxRadio) {
					// The group is read from un, so for a radio target un must be its
					// pvxButtonGroup; the member whose subId equals the numeric value is selected,
					// and no match leaves the selection as it was.
					Enumeration radios=((pvxButtonGroup)un).getElements();
					while (radios.hasMoreElements()) {
						pvxRadio radio=(pvxRadio)radios.nextElement();
						if (radio.subId==JavXUtil.stringToInt(val)) {
							radio.setSelected(true);
							break;
						}
					}
				} else {
					((PvxComponent)targ).setPropVal(key, val ,getUpdatePrint);
				}
				break;

			case 17:
                    // Visible follows the same rule as Enabled: only a value equal to 1 shows the
                    // control.
                    if(Float.parseFloat(val)==1){
						targ.setVisible(true);
					} else {
                        targ.setVisible(false);
                    }
				break;
	
			case 15:
				// Top and Width (codes 15 and 18) are plain pixels, unlike Line and Cols, which
				// are in character cells.
				bounds=targ.getBounds();
				bounds.y=(int)Float.parseFloat(val);
				targ.setBounds(bounds);
				break;	
				
			case 18:
                bounds=targ.getBounds();
				bounds.width=(int)Float.parseFloat(val);
				targ.setBounds(bounds);
			   	break;

			case 19:
				if(targ instanceof pvxScrollPane) {
					targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
				}
				if (targ instanceof PvxTextComponent) {
					boolean b=false;
					// Auto: any non-zero integer turns auto mode on for text controls; other
					// controls cannot take it and report code 88.
					if (Integer.parseInt(val)!=0){
						b=true;
					}
					((PvxTextComponent)targ).setAuto(b);
				} else { 
                    pvxHost.synCan(88);
                }
			   	break;

			case 10:
				// Line: rows are turned into pixels, plus the menu bar height when the high window
				// is a dialog with a menu; e.g. "3" at character height 16 gives y = 48 without a
				// menu and 48 + MENUBAR_H with one.
				bounds=targ.getBounds();
				int i=0;
				// leave room for the menu bar of a dialog with a menu
				if (MainWin.highWindow.isDialWMnu()) {
                    i+=JavXUtil.MENUBAR_H;
                }
				bounds.y=(int) (Float.parseFloat(val)*MainWin.highCanvas.getTextPlaneModel().getCharHeight())+i;
				targ.setBounds(bounds);
			    break;
			    
			case 11:
				// Lines: a drop box takes the value as its visible-row count; a JTextField ignores
				// it, and the break leaves the switch so the revalidation below still runs.
				if (targ instanceof pvxDropBox) {
						((pvxDropBox) targ).setMaximumRowCount(1);
						((pvxDropBox) targ).setMaximumRowCount(
							(int) Float.parseFloat(val));
				} else if(targ instanceof JTextField){ 
					 break;			
				}
				else{
					// Other controls get lines times the character height, plus a scroll pane's
					// top and bottom border insets so the viewport rather than the whole pane
					// shows the requested rows; e.g. 5 lines at height 16 with 2-pixel insets give
					// 84. The getter's Lines case subtracts the same insets.
					bounds=targ.getBounds();
					bounds.height=(int) (Float.parseFloat(val)*MainWin.highCanvas.getTextPlaneModel().getCharHeight());
					i=0;
					if (targ instanceof pvxScrollPane) {
						Insets insets=null;
						 Border b=((pvxScrollPane)targ).getBorder();
						 if (b!=null) {
							 insets=b.getBorderInsets(targ);
							 i=insets.top+insets.bottom;
						 }
					 }
	 				bounds.height+=i;
					 targ.setBounds(bounds);
				}					 
			   	break;
			    
			case 22:
				if(targ instanceof pvxScrollPane) {
                    targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                }
				// Focus: only "1" requests focus; any other value leaves focus where it is.
				if (val.equals("1")) {
					targ.requestFocus();
				}	 
			    break;
	
			case 23:
				if(targ instanceof pvxScrollPane) {
                    targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                }
				try {
					Font font;
	
					// font options are passed as a length-prefixed byte buffer
					byte[] fontOpts= new byte[2+val.length()];
					i=val.length();
					fontOpts[0]=(byte) ((i>>8)&0xFF00);
					fontOpts[1]=(byte) ((i)&0xFF);
					System.arraycopy(val.getBytes(JavXUtil.CHARSET), 0, fontOpts, 2, i);
					// getFntOpt reads the buffer from offset 0 and resolves sizes against the
					// current text font's size; a grid applies the decoded font to its cells,
					// other controls take it through setFont. An unsupported charset leaves the
					// font unchanged.
					font=Font.decode(getFntOpt(fontOpts, null, 0, MainWin.highCanvas.getTextPlaneModel().getCurFont().getSize()));

					if (targ instanceof PvxGrid) {
					    ((PvxGrid)targ).setNewCellFont(font);
					} else {
					    targ.setFont(font);
					}
				} catch (UnsupportedEncodingException ex) {}
				break;
	
			case 24:
				if(targ instanceof pvxScrollPane) {
                    targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                }
				// Message (code 24) and TabIndex (code 25) reach only PvxComponent controls, after
				// a scroll pane is unwrapped; TabIndex must parse as an integer.
				if (targ instanceof PvxComponent) {
					((PvxComponent)targ).setMessage(val);
				}
				break;
				
			case 25:
				if(targ instanceof pvxScrollPane) {
                    targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                }
				if (targ instanceof PvxComponent) {
					((PvxComponent)targ).setFocusVal(Integer
							.parseInt(val));

				}
				break;

			case 21:
				if(targ instanceof pvxScrollPane) {
                    targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                }
				if (targ instanceof PvxComponent) {
					// CurSel: the value is 1-based and made 0-based here, so "3" selects index 2;
					// the control's major letter picks the call: D drop box, G and ~ tables, L
					// list box, e tree.
					i=Integer.parseInt(val)-1;
					switch (((PvxComponent)targ).getMajor()) {
					case 'D':
						((pvxDropBox)targ).setPvxSelectedIndex(i);
						break;

					case 'G':
					case '~':
						((pvxTable)targ).setRowSelectionInterval(i,i);
						break;

					case 'L':
						((pvxListBox)targ).setSelectedIndex(i);
						break;

					case 'e':
					    ((pvxTree)targ).setSelectionRow(i);
					    break;

					}
					
				} 			
				break;

			case 20:
				// BlockIncrement applies to scroll bars only; other controls ignore it.
				if (targ instanceof pvxScroll) {
					((pvxScroll)targ).setBlockIncrement(Integer.parseInt(val));
				}
			    break;
			    
			case 27:
				// EOM must parse as a byte, -128 to 127, or Byte.parseByte throws
				// NumberFormatException.
				if (targ instanceof PvxComponent) {
					((PvxComponent)targ).setEOM(Byte
							.parseByte(val));
				}
			    break;
			case 28:
				// ToolTipText: a scroll pane and its view both take the text, so the tip shows
				// whether the pointer is over the border, the scroll bars or the control itself.
				if (targ instanceof JComponent)
				{
					JComponent jcomp = (JComponent) targ ;
					jcomp.setToolTipText(val);
					if(jcomp instanceof JScrollPane)
					{	Component jsComp = ((JScrollPane)jcomp).getViewport().getView(); 
						if (jsComp instanceof JComponent)
							((JComponent)jsComp).setToolTipText(val);
					}
				}
			    break;			
			case 29:
				// Code 29: a grid inside a scroll pane takes it through its own setPropVal; a text
				// control treats "0" as off and any other value as on for signalling when focus is
				// lost.
				if (targ instanceof pvxScrollPane && ((pvxScrollPane)targ).getViewport().getView() instanceof PvxGrid){
					((PvxGrid) ((pvxScrollPane)targ).getViewport().getView()).setPropVal(key, val, getUpdatePrint);
				}else	if (targ instanceof PvxTextComponent) {
					if (val.equals("0")) {
						((PvxTextComponent) targ).setSignalOnLostFocus(false);
					} else {
						((PvxTextComponent) targ)
								.setSignalOnLostFocus(true);
					}
				}
			    break;
			case 31:
				// SignalOnly: "0" is off and any other value on, for button controls only.
				if (targ instanceof PvxButtonComponent) {
					boolean signalOnly;
					if (val.equals("0")) {
						signalOnly=false;
					} else {
						signalOnly=true;
					}
					((PvxButtonComponent)targ).setSignalOnly(signalOnly);
				}
				break;
			case 32: {
				// set several properties at once, named by the helper's property list
				PropertyListHelper helper=null;
				// Only button, text and scroll-bar controls carry a PropertyListHelper, attached
				// when addCtrl, addTextCtrl and addScrollBar create them; other targets ignore
				// codes 32 to 34.
				if (targ instanceof PvxButtonComponent) {
					helper=((PvxButtonComponent)targ).getPropertyListHelper();
				} else if (targ instanceof PvxTextComponent) {
					helper=((PvxTextComponent)targ).getPropertyListHelper();
				} else if (targ instanceof pvxScroll) {
					helper=((pvxScroll)targ).getPropertyListHelper();
				}
				if (helper!=null) {
					String propList=helper.getPropList();
					String propSep=helper.getPropSep();
					// Names are split on commas and values on the helper's separator, then paired
					// in order until either list runs out; StringTokenizer skips empty tokens, so
					// "10||20" still gives two values. E.g. names "Left,Top$" with separator "|"
					// and value "10|20" set Left to 10 with update and Top to 20 without.
					StringTokenizer names=new StringTokenizer(propList, ",");
					StringTokenizer values=new StringTokenizer(val, propSep);
					while (names.hasMoreElements() && values.hasMoreElements()) {
						String name=names.nextToken();
						String value=values.nextToken();
						boolean update;
						// a trailing '$' marks a property set without update
						if (name.endsWith("$")) {
							update=false;
							name=name.substring(0, name.length()-1);
						} else {
							update=true;
						}
						// Each pair goes back through this method with the component itself, so a
						// listed name may be any common or component-specific property, including
						// another list code.
						setComponentPropertyValue(name, value, targ, update);
					}
				}
				break;
			}
			case 33: {
				PropertyListHelper helper=null;
				if (targ instanceof PvxButtonComponent) {
					helper=((PvxButtonComponent)targ).getPropertyListHelper();
				} else if (targ instanceof PvxTextComponent) {
					helper=((PvxTextComponent)targ).getPropertyListHelper();
				} else if (targ instanceof pvxScroll) {
					helper=((pvxScroll)targ).getPropertyListHelper();
				}
				if (helper!=null) {
					// PropList and PropSep (codes 33 and 34) only store the name list and
					// separator that PropValues reads.
					helper.setPropList(val);
				}
				break;
			}
			case 34: {
				PropertyListHelper helper=null;
				if (targ instanceof PvxButtonComponent) {
					helper=((PvxButtonComponent)targ).getPropertyListHelper();
				} else if (targ instanceof PvxTextComponent) {
					helper=((PvxTextComponent)targ).getPropertyListHelper();
				} else if (targ instanceof pvxScroll) {
					helper=((pvxScroll)targ).getPropertyListHelper();
				}
				if (helper!=null) {
					helper.setPropSep(val);
				}
				break;
			}
			}
			
			// After any known property the possibly unwrapped target is invalidated, validated and
			// repainted so new bounds, colours or fonts show at once.
			targ.invalidate();
			targ.validate();
			targ.repaint();
		} else {
			// Unknown properties go to the component itself: a scroll pane's view receives the
			// upper-case name, while a DefaultPvxComponent receives the name in its original case.
			if(targ instanceof pvxScrollPane) {
                targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
            }else if (targ instanceof DefaultPvxComponent){
				key=prop;
			}			
			
			((PvxComponent)targ).setPropVal(key,val,getUpdatePrint);
		}
	}


   /**
    * Picks the group member a property applies to: with a positive current id, the radio or toggle
    * whose subId matches; when none matches, or the id is zero or below, the first member. E.g.
    * current id 2 over members with subIds 1 and 2 gives the second. An empty group makes
    * nextElement throw NoSuchElementException.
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
            ctl = (JComponent) thePvxButtonGroup.getElements().nextElement();
         }
      } else {
         ctl = (JComponent) enm.nextElement();
      }
      return ctl;
   }   

   /**
    * Returns one property's value as text, or for "*" a sorted list of the property names the
    * control supports, each followed by a comma. A button group answers ID itself and sends every
    * other name to the member picked by getPvxButtonFromGroup.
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
        // Scroll bars use a fixed list, buttons and DefaultPvxComponent add nothing from
        // commonProps, and all other controls start from commonProps; the control's own getProps
        // list is then appended.
        if(ctl instanceof pvxScroll)
           propVal = "Auto,Col,Cols,CtlName,Enabled,Height,hWnd,Key,Left,Line,Lines,Parent,Top,Value,Visible,Width,";
        else if ((ctl instanceof pvxButton) || (ctl instanceof DefaultPvxComponent)) {
        } else
            propVal += commonProps;

        if(ctl instanceof pvxScrollPane)
           ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();

        propVal += ((PvxComponent)ctl).getProps();  
        if (ctl instanceof PvxButtonComponent) {
           // Button controls also list SignalOnly and lose Auto; replaceAll takes a regular
           // expression, but "Auto," has no special characters and is matched as written.
           propVal += ",SignalOnly,";
           propVal = propVal.replaceAll("Auto,", ",");
        }    
        // The names are split on commas, which drops empty entries, sorted in case-sensitive
        // String order and joined with a comma after each, e.g. "Top,,Left" becomes "Left,Top,".
        // Duplicate names are kept.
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
        uProp = uProp.toUpperCase(JavXUtil.local);
        if(comnProps.containsKey(uProp)) {
           switch(((Integer)comnProps.get(uProp)).intValue()) {
           case 0: // BackColor
           case 1:
              if(ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              if (ctl instanceof PvxGrid)
                 return getStrColor(((PvxGrid)ctl).getXColour(true));
              // BackColor reports "DEFAULT" when the background equals the current default for
              // that kind of control, mirroring the setter; otherwise the colour's string from
              // getStrColor. Grids report their own stored colour.
              Color dcolor = ctl instanceof AbstractButton ? extendedScreenColours[15] : textCtrlColor;
              if(dcolor.equals(ctl.getBackground()))
                 propVal = "DEFAULT";
              else
                 propVal = getStrColor(ctl.getBackground());
              break;

           case 2: // Col Property
              // Col: x over the character width, formatted with at most one decimal and no
              // trailing ".0"; e.g. x = 20 at width 8 gives "2.5", x = 16 gives "2", and x = 21
              // gives 2.625, shown as "2.6".
              float ncols = ((float)ctl.getX())/(float)MainWin.highCanvas.getTextPlaneModel().getCharWidth();
              DecimalFormat formatter = new DecimalFormat("#######0.#"); 
              propVal = formatter.format(ncols);
              break;

           case 3: // Cols Property
              ncols = ((float)ctl.getWidth())/(float)MainWin.highCanvas.getTextPlaneModel().getCharWidth();
              formatter = new DecimalFormat("#######0.#"); 
              propVal = formatter.format(ncols);
              break;

           // CtlType: single-line, multi-line and password lines all report MULTI_LINE, toggles
           // report RADIO_BUTTON, tables and trees report LIST_BOX, and a DefaultPvxComponent
           // reports its wrapped Java class name; anything else gives "".
           case 4: // CtlType Property
              if(ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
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
              if(ctl.isEnabled())
                 propVal += 1;
              else
                 propVal += 0;
              break;

           case 6: // Height Property
              if (ctl instanceof pvxDropBox) {
                 pvxDropBox box = (pvxDropBox)ctl;
                 // Height: a drop box reports its row count times the character height, so a
                 // setter value of 70 at height 16 (4 rows) reads back as 64; other controls
                 // report their pixel height.
                 propVal += box.getMaximumRowCount()*MainWin.highCanvas.getTextPlaneModel().getCharHeight();
              } else
                 propVal += ctl.getHeight();
              break;
                        
           case 7: // hWnd Property
              if(ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              // hWnd is the component's toString text.
              propVal += ctl;
              break;

           case 8: // Key Property
              if(ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              if (ctl instanceof AbstractButton) {
                 AbstractButton but = (AbstractButton)ctl;
                 // Key: a button reports its mnemonic key code as a character, the upper-case
                 // letter for letters and character 0 when no mnemonic is set; basic text controls
                 // report their stored hot-key value.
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
              // Line: y over the character height, formatted like Col.
              float nlines = ((float)ctl.getY())/(float)MainWin.highCanvas.getTextPlaneModel().getCharHeight();
              formatter = new DecimalFormat("#######0.#"); 
              propVal = formatter.format(nlines);
              break;

           case 11: // Lines Property
              // Lines: a drop box reports its row count, a JTextField its height in font lines,
              // and other controls their height less any scroll-pane border insets, in character
              // lines; e.g. 84 pixels with 2-pixel insets at height 16 gives "5".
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
              // Code 12 reports the text plane view's top frame through its string form, whichever
              // control was passed.
              propVal += MainWin.highCanvas.getTextPlaneView().getTopFrame();
              break;

           case 13: // ForecolorNormal Property
           case 14: // ForecolorReverse Property
              if (ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              // Grids report the colour stored by setXColour(..., false); every other control ends
              // with its foreground colour's string.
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
              // Value: a button reports code 88 and returns ""; combo boxes and lists with nothing
              // selected give "null", since a null is appended to a String.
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
                 propVal += vlb.txtFld.getText();
              } else if(ctl instanceof pvxRadio) {
                 // The radio's own group is read, whether the radio was passed directly or
                 // resolved from its group. Members are radios or toggles. The result is the
                 // selected member's subId, or "0" when none is selected.
                 ButtonGroup thePvxButtonGroup = ((pvxRadio)ctl).getPvxBtnGrp();
                 propVal = "0";
                 Enumeration enm = thePvxButtonGroup.getElements();
                 while(enm.hasMoreElements()) {
                    AbstractButton rb = (AbstractButton)enm.nextElement();
                    if (rb.isSelected()) {
                       propVal = Integer.toString(rb instanceof pvxRadio ? ((pvxRadio)rb).subId : ((pvxToggle)rb).subId);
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
              // Auto: 1 or 0 for text controls; other controls report code 88 and return "".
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
              // CurSel: majors are compared as numbers here, 68 'D', 71 'G', 126 '~', 76 'L' and
              // 101 'e', matching the setter's letters. Drop boxes, tables and lists report a
              // 1-based index, so no selection gives 0; trees report getPvxMaxSelectionRow as it
              // is.
              if (ctl instanceof pvxScrollPane)
                 ctl = (JComponent)((pvxScrollPane)ctl).getViewport().getView();
              if (ctl instanceof PvxComponent) {
                 PvxComponent pvxComp = (PvxComponent)ctl;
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
              // Font: the name is cut at its first '.' past the start, the size is the current
              // text font size over the control's size, times 100 and negated, and a non-plain
              // style adds "B", "I" or "BI" in quotes; e.g. a bold 24-point Dialog font against
              // 12-point text gives Dialog,-50,"B".
              Font font = ctl.getFont();
              String fname = font.getFontName();
              if (fname.indexOf('.') > 0) {
                 fname = fname.substring(0, fname.indexOf('.'));
              }
              
              Font curTextFont = MainWin.highCanvas.getTextPlaneModel().getCurFont();
              float curTextFontSize = curTextFont.getSize();
              int fontSize = (int) (curTextFontSize/(float) font.getSize() * (float) 100);
              propVal += fname + "," + -fontSize;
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
                 // Caption: the text comes from getPropVal and '&' is put back before the
                 // mnemonic, searching the exact text first and then the upper-cased text, since
                 // letter mnemonics are upper-case key codes; e.g. "Save" set from "Sa&ve"
                 // (mnemonic 'V') has no 'V', finds it in "SAVE" at 2, and returns "Sa&ve".
                 int mnem = ab.getMnemonic();
                           
                 propVal += ((PvxComponent)ctl).getPropVal(uProp, attributeFlag);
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
              // EOM is returned as the single character for the stored byte value.
              if (ctl instanceof PvxComponent)
                   propVal += (char)((PvxComponent)ctl).getEOM();
              break;

           case 28: // ToolTipText Property
               // A scroll pane's view supplies the tooltip; a null tooltip gives "".
               if (ctl instanceof JScrollPane)
                   ctl = ((JScrollPane)ctl).getViewport().getView();
               if (ctl instanceof JComponent && ((JComponent)ctl).getToolTipText() != null) {
                   propVal += ((JComponent)ctl).getToolTipText();
               }
             break;

           case 29:
               // Code 29: a grid in a scroll pane answers through its own getPropVal, a text
               // control gives "1" or "0", and other controls give "".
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
               // MenuCtl: the right-mouse listener's menu control number, or "0" when the control
               // has no listener or cannot carry one.
               RightMouseListener menuMouseAdapter = null;
               if (ctl instanceof SwingButtonComponent) {
                   menuMouseAdapter = ((SwingButtonComponent)ctl).getRightMouseListener(); 
               } else if (ctl instanceof SwingBasicTextComponet) {
                   menuMouseAdapter = ((SwingBasicTextComponet)ctl).getRightMouseListener(); 
               }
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
               // PropValues, PropList and PropSep are built by the inherited get_PROPVALUES,
               // get_PROPLIST and get_PROPSEP helpers.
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
              // Names not in comnProps go to the control itself with the upper-case name, after a
              // scroll pane is unwrapped.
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


  public void updateLookAndFeel(String lookAndFeelName,
                                boolean pDoUpdate) {

    // Without pDoUpdate only components created later use the new look and feel; with it the main
    // window's whole component tree is restyled at once.
    setLookAndFeel(lookAndFeelName);

    if (pDoUpdate) {
      SwingUtilities.updateComponentTreeUI(MainWin);
    }
  }

  public void setLookAndFeel(String lookAndFeelName) {
    // Short names match ignoring case: metal, windows and motif pick those Swing classes and clear
    // macPlaf, "mac" sets it, and "os default" picks the platform class leaving macPlaf as it was.
    // "custom <class>" (lower-case prefix) passes the trimmed class name, and any other text is
    // used as a class name as given.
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
      lookAndFeelName = lookAndFeelName.substring(7).trim();
      macPlaf = false;
    }

    try {
      // An empty name also selects the platform look and feel.
      if (lookAndFeelName.equals("")) {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      else {
        UIManager.setLookAndFeel(lookAndFeelName);
      }

      //Update the colour 15 immediately
      extendedScreenColours[15] = new JButton().getBackground();
      // The default control colours are sampled from fresh components so "DEFAULT" colours in both
      // property methods follow the new look and feel; if setLookAndFeel throws, the catch leaves
      // the old look and feel and colours in place.
      textCtrlColor = new JTextField().getBackground();

      if (MainWin != null) {
        // The desktop behind the internal windows takes the new button colour once the main window
        // exists.
        MainWin.desktop.setBackground(extendedScreenColours[15]);
      }
    }
    catch (Exception e) {}
  }

  /**
   * Builds a push button, cancel button, check box, radio, toggle or tri-state control from a host
   * message. Bytes 0-1 hold the control number, 3-10 the left, top, width and height in hundredths
   * of a character cell, 11-12 the text length and then the text; after it come length-prefixed
   * value, options, tip and label fields, the font options and a final two-byte number.
   */
  public void addCtrl(byte[] pData, byte pCtrlType) {

    PvxCanvas highCanvas = MainWin.highCanvas;
    TextPlaneModel pPvc = highCanvas.getTextPlaneModel();
    TextPlaneView pPvt = highCanvas.getTextPlaneView();

    char hotK = '~';
    int dataLen = pData.length;
    int ctrlId = JavXUtil.byteToInt(pData[0], pData[1]);
    // Width and height are hundredths of a cell, e.g. a raw 1050 at character width 8 gives
    // (int)(10.5 * 8) = 84 pixels.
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
    int txtOffset = 11;
    int txtFieldLen;

    // With no text, the text field is just its two length bytes.
    if (lTxt == 0) {
      txtFieldLen = 2;
    }
    else {
      //Parse image name, label name, and short cut key
      if ( (char) pData[0 + txtOffset + 2] == '{') {
        defBtn = true;
      }

      // The text holds optional image names in braces, normal|mouse-over|disabled, a hot key
      // marked by '&' either right after '{' or in the caption, and the caption; e.g.
      // "{save.gif|over.gif}&Save" gives images save.gif and over.gif, hot key 'S' and caption
      // "Save".
      for (int ix = 0; ix < lTxt; ix++) {
        if ( (char) pData[ix + txtOffset + 2] == '{') {
          //This indicates the start of an image
          imageBtn = true;

          ix++;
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

        // '&' followed by another character makes that character the hot key and keeps it in the
        // caption; "&&" keeps a single '&' and sets no hot key.
        if ( (char) pData[ix + txtOffset + 2] == '&') {
          ix++;

          if ( (char) pData[ix + txtOffset + 2] != '&') {
            hotK = (char) pData[ix + txtOffset + 2];
          }
        }

        // The guard keeps reading inside the text when the image block or an '&' moved ix to its
        // end.
        if (ix < lTxt) {
          ctrlName.append( (char) pData[ix + txtOffset + 2]);
        }
      } //End of for loop
      txtFieldLen = lTxt + 2;
    }

    // i now points just past the text: 11 + the two length bytes + lTxt, so 13 with no text.
    int i = txtOffset + txtFieldLen;

    // Next get the value of the control: Radio, Check etc.
    String fName = JavXUtil.getStrExprs(pData, i);
    // Each string is a two-byte length followed by its bytes, so the index moves by length + 2;
    // this counts one byte per character.
    i = i + fName.length() + 2;

    //Next is the Options
    int optsLen = JavXUtil.byteToInt(pData[i], pData[i + 1]);
    // The options field is read as a bit set and then skipped as a whole.
    int opts = JavXUtil.getOpt(pData, true, i);
    i = i + optsLen + 2;

    //Next is the help text.
    String ctlTip = JavXUtil.getStrExprs(pData, i);
    i = i + ctlTip.length() + 2;

    ImageIcon[] icons = new ImageIcon[4];
    icons[0] = null;
    icons[1] = null;
    icons[2] = null;
    icons[3] = null;

    // Bitmap-button option: the named image is a strip of four equal frames, each drawn scaled to
    // the control's size; e.g. a 200x40 strip gives 50-pixel frames, frame 2 covering x 100 to
    // 150. A missing image reports code 12 and adds no control.
    if ( (opts & JavXUtil.optBitBtn) != 0) {
      //One image holding four states side by side: split it into four icons
      Image stripImg = uniGetImage(ctrlImg.toString().trim(), false,
                                   pPvt.getImplComponent());
      if (stripImg == null) {
        pvxHost.synCan(12);
        return;
      }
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
        // With option bit 0x20000 the normal image is redrawn scaled into a cWid x cHgt image;
        // otherwise it is used at its own size.
        if ( (opts & 0x20000) != 0) {
          //Scale the image to the size of the control
          Image srcImg = uniGetImage(ctrlImg.toString().trim(), false,
                                     pPvt.getImplComponent());
          if (srcImg == null) {
            pvxHost.synCan(12);
            return;
          }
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
        if (img == null) {
          pvxHost.synCan(12);
          return;
        }
        icons[0] = new ImageIcon(img);
      }
      // Mouse-over and disabled images are used at their own size; any image that fails to load
      // reports code 12 and returns before anything is registered.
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
      // These two option bits override the '{' default-button marker: the first clears it and the
      // second sets it.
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
    // The label font options are resolved against the window's default font size; an empty result
    // falls back to that default font.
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
    if (pCtrlType != (byte) 98 && pCtrlType != (byte) 114 &&
        pCtrlType != (byte) 99 && pCtrlType != (byte) 116) {
      ht = this.highActiveCtrls;
    }
    else {
      ht = globalCtrls;
    }

    //Wrap long tooltips
    if (ctlTip.length() > 50) {
      // Tips longer than 50 characters are wrapped as HTML in a 250-pixel table so the tooltip
      // breaks into lines.
      ctlTip = "<html><table width=\"250\"><tr><td>" + ctlTip +
          "</td></tr></table></html>";
    }
    // Type codes 82 and 114 skip this check because all members of a radio group share one group
    // key; their own duplicate test on the group and member keys comes in the radio case.
    if (ht.containsKey("Ctl" + Integer.toString(ctrlId)) &&
        pCtrlType != (byte) 114 && pCtrlType != (byte) 82) {
      //If the key exists for this control, exit
      pvxHost.synCan(65);
    }
    else { //Else add the control to the page, dialog or window

      // Positions add the window's first visible column and line, e.g. a left of 250 at width 8
      // with minimum column 1 gives 20 + 8 = 28.
      int xPos = (int) (JavXUtil.byteToFloat(pData[3], pData[4]) / 100.0F *
                        pPvc.getCharWidth()) +
          pPvc.getMinColumnIx() * pPvc.getCharWidth();
      int yPos = (int) (JavXUtil.byteToFloat(pData[5], pData[6]) / 100.0F *
                        pPvc.getCharHeight()) +
          pPvc.getMinLineIx() * pPvc.getCharHeight();

      //Fix cursor and control placement on dialogs with menus
      if (MainWin.highWindow.isDialWMnu() && yPos > -1) {
        // Controls with a negative top go to the tool bar and are not shifted.
        yPos += 25;
      }

      //Placement is the same for all controls
      JLayeredPane curChd = (JLayeredPane) getCurrentComponentContainer();
      // Marks that the text plane now holds controls; addPopupMenu checks this flag before calling
      // speedVisible.
      pPvc.setCtrlAdded(true);

      //If speed dialogues are visible, hide them
      if (curChd.isVisible() && speedVisible) {
        // While speedVisible is set, a visible container is hidden as controls are added to it.
        curChd.setVisible(false);
      }

      AbstractButton button = null;
      String ctrlKey = "";
      pvxButton mouseButton = null;

      // pCtrlType must be one of the codes handled here, because button and ctrlKey are used after
      // the switch.
      switch (pCtrlType) {
        //For button controls
        case (byte) 66: //Pushbutton
        case (byte) 98: //Cancel button
        {
          pvxButton btn = new pvxButton(ctrlId, ctrlName.toString(), icons,
                                        opts, ctlTip, ctrlFnt, fName, hotK,
                                        pCtrlType, MainWin, defBtn, fontId);
          button = btn;
          ctrlKey = "Ctl" + ctrlId;

          if (!ctrlImg.toString().equals("")) {
            btn.setIconName(ctrlImg.toString().trim());
          }

          // A negative height asks for an automatic one: a character height plus param_fm percent,
          // with the top moved up by half the extra; e.g. height 16 and param_fm 50 give 24 pixels
          // and y moved up 4.
          if (cHgt < 0) /* Allow autoheights. */ {
            cHgt = pPvc.getCharHeight() +
                (int) (pPvc.getCharHeight() * (JavXUtil.param_fm / 100.0F));
            //Compensate for the new larger height
            yPos -= (int) (pPvc.getCharHeight() * (JavXUtil.param_fm / 2.0F) /
                           100.0F);
          }

          //Draw for mouse down
          if ( (opts & 0x40000000) != 0) {
            // Mouse-down option: a second, narrow button showing the image from the "!Down" spec
            // is built here and later placed inside this button's right edge.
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

          // The check box width is passed in whole columns by integer division, e.g. a raw width
          // of 1050 gives 10.
          pvxCheck check = new pvxCheck(ctrlId, ctrlName.toString(), icons,
                                       opts, ctlTip, lblName, ctrlFnt,
                                       pData[2], fName, hotK, pCtrlType,
                                       MainWin,
                                       JavXUtil.byteToInt(pData[7], pData[8]) /
                                       100, pPvc.getCurBGCol(), fontId, defBtn);
          button = check;
          ctrlKey = "Ctl" + ctrlId;

          if (!ctrlImg.toString().equals("")) {
            check.setIconName(ctrlImg.toString().trim());
          }
          break;
        }

        case (byte) 82: //Radio button
        case (byte) 114: //Radio button
        {
          // An image in the text makes a toggle button, otherwise a radio. A group is stored under
          // "Ctl<value>" and each member under "Ctl<value>:<subId>", e.g. value 7 with subIds 1
          // and 2 gives Ctl7, Ctl7:1 and Ctl7:2.
          if (imageBtn) { //This is a toggle button

            pvxToggle tog1 = new pvxToggle(ctrlId, ctrlName.toString(), icons,
                                           opts, ctlTip, ctrlFnt, pData[2],
                                           fName, hotK, pCtrlType, MainWin,
                                           fontId);
            button = tog1; //Assigning to the base class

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
            button = res1; //Assigning to the base class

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
          // Type codes 84 and 116 build a tri-state button keyed by its control number.
          pvxTriBtn tb = new pvxTriBtn(ctrlId, ctrlName.toString(), icons,
                                       opts, ctlTip, ctrlFnt, fName, hotK,
                                       pCtrlType, MainWin, fontId, lblName,
                                       defBtn);
          button = tb; //Assigning to the base class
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
      PvxButtonComponent buttonComp = (PvxButtonComponent) button;
      // Every button gets a property list helper so the PropValues, PropList and PropSep codes (32
      // to 34) work on it.
      buttonComp.setPropertyListHelper(new DefaultPropertyListHelper(buttonComp));

      // A radio or toggle is registered under its member key, next to the group entry made above.
      ht.put(ctrlKey, button);

      if (yPos >= 0) {
        button.setBounds(xPos, yPos, cWid, cHgt);
        // Controls with a top of zero or more go on the layered pane's MODAL_LAYER and forward
        // mouse events to the text plane's handler.
        curChd.add(button, JLayeredPane.MODAL_LAYER);
        //Add a mouse listener that passes the mouse event on
        button.addMouseListener(pPvt.getMouseEventHandler());

        // With the default-push option a pvxButton becomes the root pane's default button, pressed
        // by Enter.
        if ( (opts & JavXUtil.optDefPush) != 0 && button instanceof pvxButton) {
          curChd.getRootPane().setDefaultButton( (pvxButton) button);
        }
      }
      else { //Add the button to the toolbar
        // A negative top puts the control on the main window's tool bar, one character high.
        MainWin.toolBar.add(button);
        button.setBounds(xPos, 0, cWid, pPvc.getCharHeight());
      }

      //Add the down button
      if (mouseButton != null) {
        // This must come after setBounds above, since the down button takes its height from button.
        button.setLayout(null);
        //The down button takes the last 2 charwidths of the control
        int downWid = 2 * pPvc.getCharWidth();
        // The down button covers the last two character widths at the button's full height, e.g.
        // an 80-pixel button at width 8 gets it at x = 64, 16 wide; the null layout keeps these
        // bounds.
        mouseButton.setBounds(cWid - downWid, 0, downWid, button.getHeight());
        button.add(mouseButton);
      }

      // Tab and Shift+Tab then arrive at the control as key events instead of moving focus.
      setFocusTraversalKeysEnabled(button);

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



  /**
   * Builds drop boxes, grids, list boxes, tables, trees, variable list boxes and single-line,
   * password, multi-line and HTML text controls from a host message. Bytes 0-1 hold the control
   * number, 2-9 left, top, width and height in hundredths of a cell, 10 the hot-key character and
   * 11-12 a width; the strings that follow differ for grids.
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
        // Grids: byte 11 is the column count, read as unsigned, and the strings start at 12 with
        // no file name or row list.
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
        fileName = new String();
        rows = new String();
        break;
      default:                      // handles different controls with the same format
        // Other types: heading, font options, options, selections, file name, tips and rows, each
        // length-prefixed, then a one-byte column count; a two-byte style value follows both
        // layouts.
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
        ncol = JavXUtil.byteToInt((byte) 0x00, data[i]);
        i++;
        break;
    }
    if (fontSpecs != null && !fontSpecs.equals("")) {
      font = Font.decode(fontSpecs);
    } else {
      font = Font.decode(canvas.getTextPlaneModel().getWinDefPvxFont().fntSpecs);
    }
    // fnt is a plain font in the text plane's family at the control's size, used only to measure
    // line heights below.
    Font fnt = new Font(textPlaneModel.getFS(), Font.PLAIN, font.getSize());
    int sysStyle = JavXUtil.byteToInt(data[i], data[i + 1]);
    Hashtable ctrls;
    ctrls = highActiveCtrls;
    // Only the high window's controls are checked; an existing "Ctl<n>" key reports code 65 and
    // creates nothing.
    if (!ctrls.containsKey("Ctl" + Integer.toString(ctlNo))) {

      PvxComponent Ctrl = null;
      // Same cell-to-pixel conversion as addCtrl, offset by the window's first visible column and
      // line.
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
      if (MainWin.highWindow.isDialWMnu()) {
        y = y + 25; // menu bar height
      }
      selections = selections.trim();
      int selLen = selections.length();
      JLayeredPane tContainer = (JLayeredPane) getCurrentComponentContainer();
      textPlaneModel.setCtrlAdded(true);
      if ((tContainer.isVisible()) && (speedVisible)) {
        tContainer.setVisible(false);
      }
      switch (ctrlType) {
        case 'D':          // Drop Boxes
        case 'd':
          // e.g. a raw height of 850 gives 8 visible rows by integer division.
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
          dropBoxChange = dropBoxChange + (int) (charFontHeight * ((float) JavXUtil.param_fm / 100));
          int dropBoxYPos = y - (int) (dropBoxChange * ((float) JavXUtil.param_fm / 2) / 100);
          dropBoxYPos++;
          // A negative line places the control on the tool bar at one character height instead
          // of on the text plane.
          if (y >= 0) {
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
            // The grid format starts with a fixed "[ ]l4" column and appends the selections; avl
            // counts the commas in the prepared format, and with no selections it is 1.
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
          // Report view without selections gets one column as wide as the control less a scroll
          // bar, in characters; e.g. width 200, scroll bar 16 and character width 8 give "[]l23".
          if (((options & JavXUtil.optReportView) != 0) && selections.equals("")) {
            avl = (w - UIManager.getDefaults().getInt("ScrollBar.width")) /
                    textPlaneModel.getCharWidth();
            selections = MessageFormat.format("[]l{0}", new Object[]{Integer.toString(avl)});
          }
          // A tree-view option makes a tree with a fresh root node, no selections a plain list
          // box, and anything else a multi-column table.
          if ((options & JavXUtil.optTreeView) != 0) {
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
            // Columns are counted from the selections: one more than the spaces, less one for each
            // place two spaces start, one if "{}" appears, and one for each bracketed heading
            // holding a space; e.g. "[A]l10 [B]r5" and "[A B]l10 [C]r5" both give 2. Every '['
            // needs a later ']'.
            int cols = JavXUtil.getOccur(selections, ' ');
            i = 0;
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
                  if (selections.substring(i + 1, j).indexOf(' ') != -1) {
                    cols = cols - 1;
                  }
                  i = j;
                  break;
                case ']':
                  break;
              }
            }
            // Every 'b' or 'B' anywhere in the selections appends " P0" to the format and adds a
            // column, e.g. one 'b' turns "[A]b5" into "[A]b5 P0" with one more column.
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
          // Under 1.9 lines high the control is a single-line field, or a password field with the
          // password option; taller controls become an HTML view when the file name is an http or
          // https URL, otherwise a scrolled multi-line box.
          if ((JavXUtil.byteToFloat(data[8], data[9]) / 100) < 1.9) {
            //Single Line or Passwd line
            if ((options & JavXUtil.optPssWrd) == 0) {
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
                  // The pane is h plus param_fm percent of a character height and is raised by
                  // half of that extra.
                  int paneY = h + (int) (textPlaneModel.getCharHeight() * ((float) JavXUtil.param_fm / 100));
                  Pane.setBounds(x, y - (int) (textPlaneModel.getCharHeight() * ((float) JavXUtil.param_fm / 2) / 100), w, paneY);
                  tContainer.add(Pane, JLayeredPane.MODAL_LAYER);
                } else {
                  MainWin.toolBar.add(Pane);
                  Pane.setBounds(x, 0, w, textPlaneModel.getCharHeight());
                  Pane.setVisible(true);
                }
                if ((htmlLine.options & JavXUtil.optHide) != 0) {
                  Pane.setVisible(false);
                } else {
                  Pane.setVisible(true);
                }
                setFocusTraversalKeysEnabled(htmlLine);
              } catch (MalformedURLException ex) {
                pvxHost.synCan(12);
                return;
              } catch (IOException ex1) {
                pvxHost.synCan(12);
                return;
              }
            } else { //else MultiLine
              pvxMultiLine multiLine = new pvxMultiLine(ctlNo, h / textPlaneModel.getCharHeight(),
                      w / textPlaneModel.getCharWidth(), head,
                      font, options, tips,
                      width, fileName, hotKey, ctrlType,
                      MainWin, ncol, sysStyle);
              multiLine.addMouseListener(canvas.getTextPlaneView().
                      getMouseEventHandler());
              Ctrl = multiLine;
              pvxScrollPane Pane = new pvxScrollPane(multiLine, (byte) 'M', ctlNo);
              // No-border option: no border and no vertical bar; horizontal-scroll option: both
              // bars shown at all times; otherwise a vertical bar at all times.
              if ((multiLine.options & JavXUtil.optNoBorder) != 0) {
                Pane.setBorder(null);
                Pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
              } else if ((multiLine.options & JavXUtil.optHorScrl) != 0) {
                Pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                Pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
              } else {
                Pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
              }
              // The scroll pane, not the text box, is stored under the key, so readers unwrap its
              // viewport to reach the text.
              ctrls.put("Ctl" + Integer.toString(multiLine.ctlValue), Pane);
              if (y >= 0) {
                int paneY = h + (int) (textPlaneModel.getCharHeight() * ((float) JavXUtil.param_fm / 100));
                Pane.setBounds(x, y - (int) (textPlaneModel.getCharHeight() * ((float) JavXUtil.param_fm / 2) / 100), w, paneY);
                tContainer.add(Pane, JLayeredPane.MODAL_LAYER);
              } else {
                MainWin.toolBar.add(Pane);
                Pane.setBounds(x, 0, w, textPlaneModel.getCharHeight());
              }
              if ((multiLine.options & JavXUtil.optHide) != 0) {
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
   * Wraps a list, table, tree or grid in a pvxScrollPane sized around it and registers the pane; a
   * variable list box is placed and registered as it is and returns early.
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
        // Without the shrink-list option the row height is kept so the pane height can be cut to
        // whole rows below.
        if ((options & JavXUtil.optShrinkLst) == 0) {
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
        return;
    }
    Pane = new pvxScrollPane(compCtrl, ctrl.getMajor(), ctlNo);  // ScrollBar wanted (options)
    Pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    // Grids and trees, and lists or tables with the scroll, report-view or list-view option, get a
    // horizontal bar when needed; others never get one.
    if (((major == 'G') ||
            (major == 'e'))
            || ((options & JavXUtil.optScroll) != 0) ||
            ((options & JavXUtil.optReportView) != 0) ||
            ((options & JavXUtil.optListView) != 0)) {
      Pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    } else {
      Pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }
    if (major == 'G') {
      Pane.setBorder(PvxGrid.gridBorder);
    }
    Insets insets;
    // The size grows by the border insets and the pane is moved up and left by the top and left
    // insets, so the view keeps its requested size and place; e.g. 1-pixel insets turn a 100x80
    // control at (40,32) into a 102x82 pane at (39,31).
    if (Pane.getBorder() != null) {
      insets = Pane.getBorder().getBorderInsets(Pane);
      h = h + insets.bottom + insets.top;
      w = w + insets.left + insets.right;
      // With a row height the pane height drops to a whole number of rows, and an exact multiple
      // loses one row: 100 with 16-pixel rows gives 96, and 96 gives 80.
      if (rowIncrement > 0) {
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
    // The pane is stored under the key, so other methods reach the control through
    // getViewport().getView().
    ctrls.put("Ctl" + Integer.toString(ctlNo), Pane);
    if (y >= 0) {
      Pane.setBounds(x - insets.left, y - insets.top, w, h);
      aCont.add(Pane, JLayeredPane.MODAL_LAYER);
    } else {
      MainWin.toolBar.add(Pane);
      Pane.setBounds(x, 0, w, canvas.getTextPlaneModel().getCharHeight());
    }
    if ((options & JavXUtil.optHide) != 0) {
      Pane.setVisible(false);
    } else {
      Pane.setVisible(true);
    }
    compCtrl.addMouseListener(canvas.getTextPlaneView().
            getMouseEventHandler());
    // The control's right-mouse listener is added to the pane too, so a right click on the border
    // or scroll bars also opens the context menu.
    RightMouseListener tempRclListener = ((SwingBasicTextComponet) compCtrl).getRightMouseListener();
    if (tempRclListener != null) {
      Pane.addMouseListener(tempRclListener);
    }
    setFocusTraversalKeysEnabled(compCtrl);
  }

  public void putComponentOnContainer(Container c, Component comp) {
    c.add(comp, JLayeredPane.MODAL_LAYER);
  }



  /**
   * Creates a new scroll.
   */
  public void addScrollBar(byte[] data, byte ctlTyp) {
    // Bytes 0-1 hold the control number, 2-9 the geometry in hundredths of a cell, and 10-11 the
    // length of an option list that is read and skipped.
    int dataLen = data.length;
    int ctlVl = JavXUtil.byteToInt(data[0],data[1]);  //  ctl vl
    int ix = 8+2;
    int len = JavXUtil.byteToInt(data[ix],data[1+ix]);     //  len of param list
    JavXUtil.getOpt(data,false,ix);            //  parameter list
    ix = ix+2+len;          //  current index

    pvxScroll scrl = new pvxScroll(ctlVl,ctlTyp,MainWin);

    if (!highActiveCtrls.containsKey("Ctl"+Integer.toString(ctlVl))) {
      PvxCanvas pvxCan = MainWin.highWindow.getCanvas();
      JLayeredPane cnt = (JLayeredPane)getCurrentComponentContainer();
      pvxCan.getTextPlaneModel().setCtrlAdded(true);
      if (cnt.isVisible()&&speedVisible)
        cnt.setVisible(false);
      int charWidth = pvxCan.getTextPlaneModel().getCharWidth();
      int charHight = pvxCan.getTextPlaneModel().getCharHeight();
      int xpos = (int)((float)JavXUtil.byteToFloat(data[2],data[3])/100*(float)charWidth) + pvxCan.getTextPlaneModel().getMinColumnIx()*charWidth; // left
      int ypos = (int)((float)JavXUtil.byteToFloat(data[4],data[5])/100*(float)charHight) + pvxCan.getTextPlaneModel().getMinLineIx()*charHight; // top
      int xbrd = (int)((float)JavXUtil.byteToFloat(data[6],data[7])/100*(float)charWidth); // width
      int ybrd = (int)((float)JavXUtil.byteToFloat(data[8],data[9])/100*(float)charHight); // height
      // The host's four geometry values, before the offsets above and below, are all zero for a
      // window scroll bar.
      boolean winScrl = (data[2]|data[3]|data[4]|data[5]|data[6]|data[7]|data[8]|data[9])==0;
      //  dialog window with menu
      if (MainWin.highWindow.isDialWMnu()) ypos+=25;
      switch(ctlTyp) {
        case 45: { // horizontal scroll bar
            highActiveCtrls.put("Ctl"+Integer.toString(ctlVl),scrl);
            // A window scroll bar runs along the bottom of the text plane, one character high, and
            // the window grows by that height; removeCtrl takes the height back.
            if (winScrl) {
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
          // A vertical window scroll bar starts 4 pixels inside the text plane's right edge, two
          // characters wide and as tall as the text plane, and the window is widened by its width.
          if (winScrl) {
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
          // turns the bar into a spinner, unless it is the window scroll bar. For example, 150
          // gives 1.5 lines.
          if (!scrl.windowScroll&&JavXUtil.byteToFloat(data[8],data[9])/100<2f)  // less than 2 lines high: spinner
            scrl.spiner=true;
          } break;
        default:
          break;
        }
        // The helper lets codes 32 to 34 work on scroll bars; the focus handling below matches
        // addCtrl.
        scrl.setPropertyListHelper(new DefaultPropertyListHelper(scrl));        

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

   /**
    * Turns focus traversal keys off, so Tab and Shift+Tab arrive at the control as key events;
    * with SHOWCTLS set the tooltip shows the control string, which needs comp to be a
    * PvxComponent.
    */
   public static void setFocusTraversalKeysEnabled(JComponent comp) {
    if (JavXUtil.SHOWCTLS) {
      comp.setToolTipText(((PvxComponent)comp).getCtlString());
    }
    comp.setFocusTraversalKeysEnabled(false);
  }
/**
 * Get the hotkey (Alt + character) for the given character
 * @param character
 * @return - hotkey
 */
  public static KeyStroke getHotKey(char character) {
    // e.g. 's' gives VK_S with the Alt modifier.
    return KeyStroke.getKeyStroke(KeyEvent.getExtendedKeyCodeForChar(character), KeyEvent.ALT_MASK);
  }

  
  
  
  public String getLookAndFeelName()  {
    return UIManager.getLookAndFeel().getName();
  }

  /**
   * Shows a modal message box. options is a comma list of a button set (YESNO, YES, CANCEL,
   * YESNOCANCEL, ABORT, RETRYCANCEL, OK), an icon word (stop, info, question or "?", exclamation
   * or "!") and TIM=<seconds>; e.g. "YESNO,question,TIM=10" shows Yes and No with a question icon
   * and closes after 10000 ms.
   */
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
        String option = st.nextToken().trim();
        // the button set's word alone gives the answer when no button is chosen (see below)
        if (option.matches("(?i)YESNO|YES|CANCEL|YESNOCANCEL|ABORT|RETRYCANCEL|OK"))
          options = option;
        if (option.equalsIgnoreCase("stop"))
          icon=JOptionPane.ERROR_MESSAGE;
        else if (option.toUpperCase(JavXUtil.local).startsWith("TIM")) {
          // TIM takes the seconds after '=' and converts them to milliseconds for the timer.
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
          // ABORT shows Abort, Retry and Ignore buttons; a chosen text button comes back
          // upper-cased, e.g. "RETRY".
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
    // Each U+008A character becomes a line break and each tab four spaces before the pane measures
    // the text.
    text = text.replaceAll("\u008a", "\n");
    text = text.replaceAll("\t", "    ");
    int msglen = text.length();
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
      setOptionPanVis(true);
      // In an applet with no frame the applet frame is disabled while the modal dialog is up and
      // re-enabled, with focus returned to the text plane, even if the dialog throws.
      if (topFrame==null&&MainWin!=null&&JavXUtil.isApplet) { // for dialog boxes in applets
        MainWin.getAppletFrame().setEnabled(false);
        try {
          JDialog dialog = optPan.createDialog(JOptionPane.getFrameForComponent(MainWin),title);
          dialog.setModal(true);
          // A positive delay starts a timer that hides the dialog; show() then returns with no
          // chosen value.
          timer = timeOutMsgBx(delay, dialog, timer);
          dialog.show();
        }
        finally {
          MainWin.getAppletFrame().setEnabled(true);
          MainWin.getAppletFrame().requestFocus();
          MainWin.highCanvas.getTextPlaneView().getImplComponent().requestFocus();
        }
      }
      else {
        JDialog dialog = optPan.createDialog(topFrame,title);
          timer = timeOutMsgBx(delay, dialog, timer);
        dialog.show();
      }
    }
    finally {
      // The visibility flag is cleared and the timer stopped whether the dialog closed normally,
      // timed out or threw.
      setOptionPanVis(false);
      if (timer != null) {
        timer.stop();
      }
    }
    Object chsOpt = optPan.getValue();
    // evaluate the result
    result="CANCEL";
    // Closed or timed out: the answer follows the last button-set word, so YESNO gives "NO", YES
    // and OK give themselves and ABORT gives "ABORT"; any other options text leaves "CANCEL".
    if (chsOpt==null||chsOpt==JOptionPane.UNINITIALIZED_VALUE) { // closed or timed out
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
        // A CLOSED_OPTION value is reported as OK (closing the dialog gives null, handled above).
        case JOptionPane.CLOSED_OPTION:
          result="OK";
          break;
        case JOptionPane.YES_OPTION: // also OK_OPTION
          // YES_OPTION and OK_OPTION share the value 0, so the button set decides between "YES"
          // and "OK".
          result=(iOptions==JOptionPane.YES_NO_OPTION||iOptions==JOptionPane.YES_NO_CANCEL_OPTION)?"YES":"OK";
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
      // Custom buttons return their label, upper-cased.
      result=chsOpt.toString().toUpperCase(JavXUtil.local);
    }
    return result;
  }

  /** Hides the dialog after the given delay */
  private Timer timeOutMsgBx(int msec, final JDialog dialog, Timer timer) {
    // With no positive delay the incoming timer is returned unchanged and nothing is scheduled.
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
    // ids gets one item vector per menu identifier and pues the top-level menus under "Menu";
    // createMenuComponent joins them into a JMenuBar for the top frame.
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
      // A dialog frame keeps its own table of menu bars, which the duplicate check below uses.
      menBars = hw.menuBars;
    }
    int ctl=500000;
    if (data==null) { // this is a null menu (remove current menu)
      rstMnu(frame,menBars);
      Vector v = new Vector();
      // The bar gets one blank entry so it stays in place without content.
      v.add(new pvxMenu(" ",MainWin,true));
      pues.put("Menu",v);
      mnBar = (JMenuBar)createMenuComponent(pues,ids,ctl,true);  // true = JMenuBar
    } else {
      int ix = 0;
      ctl = JavXUtil.byteToInt(data[ix],data[ix+1]);   // menbar ctl
      ix+=2;                    // 2=len menubar ctl
      if (!menBars.containsKey("Ctl"+Integer.toString(ctl))) { // not created yet?
        String rest = JavXUtil.arrayToString(data,ix);
        // Item lists ("id:[...]") and top-level lists ("[...]") are parsed in turn; each
        // getMenuHash call stores the unparsed rest under "dataStr", which is read back here and
        // removed afterwards so it is not taken for a menu id.
        while (rest.length()>1) {
          int next = rest.indexOf(":[");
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
        if (ids.containsKey("dataStr")) ids.remove("dataStr");
        if (pues.containsKey("dataStr")) pues.remove("dataStr");
        mnBar = (JMenuBar)createMenuComponent(pues,ids,ctl,true);  // true = JMenuBar
        menBars.put("Ctl"+Integer.toString(ctl),mnBar);
      } else {
        pvxHost.synCan(65); // duplicate control
        return;
      }

    }
    // Without a top frame the bar is built and recorded but not shown.
    if (frame==null) {
      if (JavXUtil.isApplet) {
      }
    } else {
      frame.invalidate();
      // The bar is drawn without a border and the frame revalidated so the bar takes its space at
      // once; a dialog frame records which menu bar control it shows.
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
    // Empties both menu tables and the inherited topMenu, then strips every menu of the frame's
    // current bar and removes the bar from the frame.
    menBars.clear();
    topMenu.clear();
    if (frame != null && frame.getJMenuBar () != null) {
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
    // A named menu takes its items from menIdtdb through setItemsOnMenu; one left without items is
    // added as a plain item carrying the menu's control, mnemonic and icon. A menu with empty text
    // becomes a separator on a popup and is skipped on a bar.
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
          // Menus still at the default control number take the caller's controlID.
          if (m.ctlValue==pvxMenu.DEF_MENU_CTL) m.ctlValue=controlID;
          setItemsOnMenu(m,menIdtdb,controlID);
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
    // e.g. "[File,Edit],FILE:[Open,Close]" called at the '[' after "FILE:" stores items Open and
    // Close under "FILE" and leaves "[File,Edit]" as the rest; a following call at index 0 stores
    // menus File and Edit under "Menu" and leaves "".
    Vector itVecAtMenu = new Vector();
    Vector psVecAtMenu = new Vector();
    String HashKey="";
    String rslMen="";
    int posNxtV;
    // beginStr is the ']' ending the previous list, or -1; the key of an item list lies between
    // the character after that ']' and the ':'.
    int beginStr = dataStr.lastIndexOf(']',posNxt);
    String keyStart=null;
    String keyEnd=null;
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
    // e.g. "FILE#3,X" becomes "FILEX"; a '#' needs a later comma.
    if (i!=-1) {
      keyStart=HashKey.substring(0,i).trim();
      int comma=HashKey.indexOf(',',i);
      keyEnd=HashKey.substring(i+1,comma).trim();
      keyEnd=HashKey.substring(comma+1).trim();
      HashKey=keyStart+keyEnd;
    }
    // Entries end at a comma or at the list's closing ']'; an empty entry in an item list becomes
    // "sep", which setItemsOnMenu turns into a separator.
    int max = dataStr.indexOf(']',posNxt);
    int offset = dataStr.indexOf(',',posNxt);
    if ((offset!=-1)&&(max!=-1)) {
      posNxtV = Math.min(offset,max);
      if (offset<max) { // there is a comma after ':['
          rslMen=dataStr.substring(posNxt+1,posNxtV);
          while ((offset<max)&&(offset!=-1)) {             // more of one item at Menu (Vector)
            if (isMenu) { // menuntry
              itVecAtMenu.add(new pvxMenu(rslMen,MainWin,atMnuBr));
              alprMnu.put(HashKey,itVecAtMenu);
            }
            else { // itementry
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
            // After the last comma the final entry runs up to the closing ']'.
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
          // The parsed list is cut out of the text with menuDataStr.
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
    // With open = -1 it returns what follows next, less one leading comma, or "" at the end;
    // otherwise it keeps the text up to and including the ']' at open and appends what follows
    // next, e.g. open 10 and next 28 on "[File,Edit],FILE:[Open,Close]" give "[File,Edit]".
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
    // Items are found by the menu's id in upper case, then lower case. An item whose own id also
    // has a list becomes a nested submenu with the item's mnemonic, filled recursively; every item
    // first gets controlID and the menu id through setCtl.
    String menuID = menu.menItID;
    Vector vct = null;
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
    // Searches a menu and its submenus: an item matches by id or text ignoring case, and a search
    // id ending in 'M' also matches an item whose id has the same next-to-last character, e.g.
    // "OPENM" matches an item id "RUNM". Submenus match by id, and a result from a deeper level is
    // rechecked before it is returned.
    JComponent rc = null;
    int len = item.length();
    if (len<2) return null;             // too short for an identifier
    char last = item.toUpperCase().charAt(len-1);
    char beforeLast = item.toUpperCase().charAt(item.length()-2);
    for (int loop=0;loop<menu.getItemCount();loop++) {
      if (menu.getItem(loop) instanceof pvxMenuItem) {
        pvxMenuItem currentItem = ((pvxMenuItem)menu.getItem(loop));
        String idxmenuID = currentItem.menItID;
        if (idxmenuID.equalsIgnoreCase(item) || currentItem.getText().equalsIgnoreCase(item)) {
          return currentItem;
        } else if ((last=='M')&&(idxmenuID.length()>=2)&&(idxmenuID.toUpperCase().charAt(idxmenuID.length()-2)==beforeLast)) {
          // identifier ending with 'M': compare the character before the last
          return currentItem;
        }
      } else if (menu.getItem(loop) instanceof pvxMenu) {
          pvxMenu currentMenu = ((pvxMenu)menu.getItem(loop));
          if (currentMenu.menItID.equalsIgnoreCase(item)) {
            return currentMenu;
          }
          rc = getIDdMnu(item,(JMenu)menu.getItem(loop));
          if (rc instanceof pvxMenuItem) {
            pvxMenuItem currentItem = ((pvxMenuItem)rc);
            String idxmenuID = currentItem.menItID;
            if (currentItem!=null&&idxmenuID.equalsIgnoreCase(item)) {
              return currentItem;
            } else if ((last=='M')&&(idxmenuID.length()>=2)&&(idxmenuID.toUpperCase().charAt(idxmenuID.length()-2)==beforeLast)) {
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
    // Depth-first: the menu itself, then each item, descending into submenus; null when nothing
    // carries ctl.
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

    public JMenuItem getMenuItem(String menID) {
        PvxCanvas canvas = MainWin.highCanvas;
        TextPlaneView viewPort = canvas.getTextPlaneView();
        JFrame f = (JFrame)viewPort.getTopFrame();
        // a dialogue without its own bar uses the main window's (see addMenuBar)
        if (f != null && f.getJMenuBar() == null) f = MainWin;
        if (f != null) {
            //Top frame has a MenuBar
            if ( menID.indexOf("#") != -1 ) {
                // "#n" addresses a menu entry by its control value
                int ctl = JavXUtil.stringToInt(menID.substring(1));
                JMenuBar mBar = f.getJMenuBar();
                // Each entry of the bar is searched, submenus through getMenuWithCtl; null comes
                // back when nothing matches, so menuEnable and setMenuBarOn must name an existing
                // entry.
                for (int j=0; j < mBar.getMenuCount(); j++) {
                    Component c = mBar.getComponentAtIndex(j);
                    if ( c instanceof pvxMenu) {
                        JMenuItem jmi = getMenuWithCtl(((pvxMenu)c),ctl);
                        if (jmi != null)
                            return jmi;
                    }else if ((c instanceof pvxMenuItem)) {
                        pvxMenuItem pmi = (pvxMenuItem)c;
                        if (pmi.ctlValue == ctl)
                            return pmi;
                    }
                }
            }else{
                // Otherwise entries on the bar match by id ignoring case, and getIDdMnu searches
                // inside each menu.
                JMenuBar mBar = f.getJMenuBar();
                for (int j=0; j < mBar.getMenuCount(); j++) {
                    if (mBar.getComponentAtIndex(j) instanceof pvxMenu) {
                        pvxMenu m = (pvxMenu)mBar.getMenu(j);
                        if ( m.menItID.equalsIgnoreCase(menID) )
                            return m;
                        JComponent c = getIDdMnu(menID, m);
                        if (c instanceof JMenuItem)
                            return (JMenuItem)c;
                    }
                    else if(mBar.getComponentAtIndex(j) instanceof pvxMenuItem) {
                        pvxMenuItem m = (pvxMenuItem)mBar.getComponentAtIndex(j);
                        if ( m.menItID.equalsIgnoreCase(menID) )
                            return m;
                    }
                }
            }
        }
        else if (applet != null){
        }
        return null;
    }

    public void menuEnable(String menID, boolean enbl) {
        // A "#" id may list several entries separated by commas, each trimmed and looked up on its
        // own, e.g. "#3,#5" enables or disables both.
        if ( menID.indexOf("#") != -1) {
            if ( menID.indexOf(',') == -1)
                menID += ",";
            StringTokenizer st = new StringTokenizer(menID,",");
            while (st.hasMoreElements()) {
                String St = st.nextToken().trim();
                JMenuItem jmi = getMenuItem(St);
                jmi.setEnabled(enbl);
            }
        }
        else {
            JMenuItem jmi = getMenuItem(menID);
            jmi.setEnabled(enbl);
        }
    }

    public void setMenuBarOn(String menID, boolean bool) {
        // Same lookup as menuEnable, but each entry's selected state is set.
        if ( menID.indexOf("#") != -1) {
            if ( menID.indexOf(',') == -1)
                menID += ",";
            StringTokenizer st = new StringTokenizer(menID,",");
            while (st.hasMoreElements()) {
                String St = st.nextToken().trim();
                JMenuItem jmi = getMenuItem(St);
                jmi.setSelected(bool);
            }
        }
        else {
            JMenuItem jmi = getMenuItem(menID);
            jmi.setSelected(bool);
        }
    }

    /**
     * Byte 0 is a flag character, bytes 1-4 the left and top in hundredths of a cell, and the menu
     * text starts at byte 5 in the form getMenuHash parses.
     */
    public void addPopupMenu(byte[] bA) {
        Hashtable popupMenu = new Hashtable();
        Hashtable popupMnuItms = new Hashtable();
        popup = null;
        int ctlValue = pvxMenu.DEF_MENU_CTL;
        char c = (char)bA[0];
        PvxCanvas hc = MainWin.highCanvas;
        TextPlaneView tpv = hc.getTextPlaneView();
        TextPlaneModel tpm = hc.getTextPlaneModel();
        // speedVisible runs only when the text plane already has controls (see setCtrlAdded in the
        // add methods).
        if (tpm.isCtrlAdded())
            tpv.speedVisible();
        float x = JavXUtil.byteToFloat(bA[1],bA[2]);
        float y = JavXUtil.byteToFloat(bA[3],bA[4]);
        x = x/100.0f;
        y = y/100.0f;
        x = x * tpm.getCharWidth();
        y = y * tpm.getCharHeight();
        int i = (int)x;
        int j = (int)y;
        int k = 5;
        String s = JavXUtil.arrayToString(bA,k);
        while ( s.length() > 1) {
            int next = s.indexOf(":[");
            if (next > 0) {
                getMenuHash(s,next + 1,false,popupMnuItms,false);
                s = (String)popupMnuItms.get("dataStr");
            }
            else {
                next = s.indexOf('[');
                getMenuHash(s,next,true,popupMenu,false);
                s = (String)popupMenu.get("dataStr");
            }
        }
        if (popupMnuItms.containsKey("dataStr"))
            popupMnuItms.remove("dataStr");
        if (popupMenu.containsKey("dataStr"))
            popupMenu.remove("dataStr");
        popup = (PvxPopup) createMenuComponent(popupMenu, popupMnuItms, ctlValue, false);
        // Flag 'N' numbers every entry still at the default control, starting at 1, and stores the
        // flag on the popup.
        if (c == 'N') {
            assignCtlsToPopup(0, popup.getSubElements());
            popup.setNumCtl(c);
        }
        // A position of 0,0 opens the popup at the text plane's stored popup invoker and
        // coordinates; any other position is relative to the text plane.
        if ( i == 0 && j == 0)
            popup.show(tpv.getPopupInvoker(),tpv.getPopX(),tpv.getPopY());
        else
            popup.show(tpv.getImplComponent(),i,j);
        if (popup != null){
            popup.setVisible(true);
            popup.requestFocus(true);
        }
        setPopupVis(true);
        pvxHost.doNotSynAck(true);
        // The stored invoker is cleared after use.
        tpv.setPopupInvoker(null,0,0);
    }

    /**
     * Numbers entries level by level, every entry of one level before those of its submenus, and
     * returns the highest number given; e.g. items A and B and a menu C holding D give A=1, B=2,
     * C=3, D=4 from a start of 0. Entries that already have a control keep it.
     */
    public int assignCtlsToPopup(int ctl, MenuElement[] me) {
        int length;
        int j;
        int maxCtl = ctl;
        if (me.length > 0) {
            j = 0;
            ArrayList altMe = new ArrayList();
            for (int i = 0; i < me.length; i++) {
                pvxMenu pm;
                pvxMenuItem pmi;
                if (me[i] instanceof JPopupMenu) {
                    JPopupMenu jpm = (JPopupMenu)me[i];
                    jpm.getComponent();
                    if ( jpm.getSubElements().length > 0) {
                        length = jpm.getSubElements().length;
                        j += length;
                        altMe.add(((JPopupMenu)me[i]).getSubElements());
                    }
                }
                else if (me[i] instanceof pvxMenu) {
                    pm = (pvxMenu)me[i];
                    if (pm.ctlValue == pvxMenu.DEF_MENU_CTL)
                        pm.ctlValue = ++maxCtl;
                    if ( pm.getSubElements().length > 0) {
                        j += pm.getSubElements().length;
                        altMe.add(((pvxMenu)me[i]).getSubElements());
                    }
                }
                else if (me[i] instanceof pvxMenuItem) {
                    pmi = (pvxMenuItem)me[i];
                    if (pmi.ctlValue == pvxMenu.DEF_MENU_CTL)
                        pmi.ctlValue = ++maxCtl;
                }
            }
            if (altMe.size() > 0){
                // The next level's elements are copied into one array sized by the lengths counted
                // above.
                MenuElement[] mE = new MenuElement[j];
                j = 0;
                for (int k=0; k < altMe.size(); k++) {
                    MenuElement[] tmpme = (MenuElement[])altMe.get(k);
                    System.arraycopy(tmpme,0,mE,j,tmpme.length);
                    j+= tmpme.length;
                }
                return assignCtlsToPopup(maxCtl, mE);
            }
            else
                return maxCtl;
        }
        else
            return maxCtl;
    }

    public void destroyPopupMenu() {
        // Clears the items and hides the popup; a second call only resets the visibility flag.
        if (popup != null){
            popup.removeAll();
            popup.setVisible(false);
            popup = null;
        }
        setPopupVis(false);
    }

    /**
     * Must follow addPopupMenu and come before destroyPopupMenu, which sets popup to null.
     */
    public char finalizeUpPopup() {
        setPopupVis(false);
        popup.setResponded(true);
        return popup.getNumCtl();
    }

    public void gotoMenuBar() {
        if (MainWin!=null){
            PvxCanvas canvas = MainWin.highCanvas;
            TextPlaneView viewPort = canvas.getTextPlaneView();
            JFrame f = (JFrame)viewPort.getTopFrame();
            if (f != null && f.getJMenuBar() == null) f = MainWin;
            if (f != null) {
                //Top frame has a MenuBar
                JMenuBar mBar = f.getJMenuBar();
                mBar.getMenu(0).setSelected(true);
            }
            else if (applet != null){
            }
        }
    }

    public void removeMenuBar() {
        PvxCanvas canvas = MainWin.highCanvas;
        TextPlaneView viewPort = canvas.getTextPlaneView();
        JFrame f = (JFrame)viewPort.getTopFrame();
        // A frame without a bar falls back to the main window, as in getMenuItem; the old bar is
        // emptied and replaced by an empty one, so the frame keeps a bar.
        if (f != null && f.getJMenuBar() == null) f = MainWin;
        if (f != null) {
            //Top frame has a MenuBar
            f.invalidate();
            JMenuBar mBar = f.getJMenuBar();
            mBar.removeAll();
            f.remove(mBar);
            f.setJMenuBar(new JMenuBar());
            f.validate();
        }
    }

    public void clearMenuBar() {
        PvxCanvas canvas = MainWin.highCanvas;
        TextPlaneView viewPort = canvas.getTextPlaneView();
        JFrame f = (JFrame)viewPort.getTopFrame();
        if (f != null) {
            JMenuBar mbar = f.getJMenuBar();

            // Without a bar on the top frame the main window's bar is used; the bar is emptied and
            // hidden.
            if(mbar == null) {
                f = MainWin;
                mbar = MainWin.getJMenuBar();
            }
            if(mbar == null)
                return;

            mbar.removeAll();
            mbar.setVisible(false);
            f.setMenuBar(null);
        }
    }

    public void radioButtonOff(String ctl) {
        // A missing key reports code 65; an object under the key that is not a button reports 26.
        if (highActiveCtrls.containsKey(ctl)) {
            Object ctlObj = highActiveCtrls.get(ctl);
            if ( ctlObj instanceof JToggleButton){
                JToggleButton ctrl = (JToggleButton)highActiveCtrls.get(ctl); //must be checkbox or radiobtn
                // A member key "Ctl<n>:<sub>" is taken out of its group, deselected and put back,
                // because a selected button in a ButtonGroup keeps its selection when
                // setSelected(false) is called while it is a member.
                if ( ctl.indexOf(":") >= 0) {
                    int i = ctl.indexOf(":");
                    String theGroupName = ctl.substring(0,i);
                    pvxButtonGroup tmpGrp = (pvxButtonGroup)highActiveCtrls.get(theGroupName);
                    tmpGrp.remove(ctrl);
                    ctrl.setSelected(false);
                    tmpGrp.add(ctrl);
                }
                else
                    ctrl.setSelected(false);
            }
            else if (ctlObj instanceof AbstractButton){
                ((AbstractButton)ctlObj).setSelected(false);
            }
            else
                pvxHost.synCan(26);
        }
        else
            pvxHost.synCan(65);
    }

    /**
     * @param id the control identity/handler in this Hashtable
     * @param ctrls which Hashtable to lookup control in
     * @throws NullPointerException
     */
    public void buttonON(String id, Hashtable ctrls) throws NullPointerException {
        // Swing buttons are selected; other button controls are clicked and held pressed for 500
        // ms; anything else reports code 26 and a missing key 65.
        if (ctrls.containsKey(id) ) {
            Object ctlObj = ctrls.get(id);
            if ( ctlObj instanceof AbstractButton){
                ((AbstractButton)ctlObj).setSelected(true);
            }
            else if( ctlObj instanceof PvxButtonComponent){
                ((PvxButtonComponent)ctlObj).doClick(500);
            }else
                pvxHost.synCan(26);
        }else
            pvxHost.synCan(65);
    }

    /**
     * @param id the control identity/handler in this Hashtable
     * @param enbl should be enabled?
     * @param ctrls which Hashtable to lookup control in
     * @throws NullPointerException
     */
    public void enableCtrl(String id, boolean enbl, Hashtable ctrls) throws NullPointerException {
        // Missing ids do nothing. Text components also become editable or read-only with the
        // enabled state.
        if (ctrls.containsKey(id)) {
            TextPlaneView tpw = MainWin.highCanvas.getTextPlaneView();
            tpw.speedVisible();
            PvxComponent pc = (PvxComponent)ctrls.get(id);
            switch ( pc.getMajor() ) {
                // Grids, lists and multi-line boxes leave the switch and are handled after it
                // through their scroll pane's view.
                case 'G':
                case 'L':
                case 'M':
                    break;

                case 'l':
                {
                    // A variable list box enables its text field here and its list through
                    // areaScrl1 after the switch.
                    pvxVarListBox mln = (pvxVarListBox) ctrls.get(id);
                    pvxSingleLine f = mln.txtFld;
                    f.setEnabled(enbl);
                    f.setEditable(enbl);
                }
                break;

                default: {
                    // Groups enable every member and a scroll pane its view; the method returns
                    // here, skipping the scroll-pane code below.
                    Object tmpCtl = ctrls.get(id);
                    if (tmpCtl instanceof ButtonGroup) {
                        ButtonGroup bg = (ButtonGroup) tmpCtl;
                        for (Enumeration e = bg.getElements(); e.hasMoreElements();) {
                            JToggleButton b = (JToggleButton) e.nextElement();
                            b.setEnabled(enbl);
                        }
                    }
                    else {
                        Component comp;
                        if (tmpCtl instanceof JScrollPane)
                            comp = ((JScrollPane) tmpCtl).getViewport().getView();
                        else
                            comp = (JComponent) tmpCtl;
                        comp.setEnabled(enbl);
                        if (comp instanceof JTextComponent)
                            ((JTextComponent) comp).setEditable(enbl);
                    }
                    return;
                }
            }
            // scrolled controls: enable the view inside the scroll pane
            JScrollPane textPane;
            if (pc.getMajor() == 'l')
                textPane = ((pvxVarListBox) ctrls.get(id)).areaScrl1;
            else
                textPane = (JScrollPane) ctrls.get(id);
            Component comp = textPane.getViewport().getView();
            comp.setEnabled(enbl);
            if (comp instanceof JTextComponent)
                ((JTextComponent) comp).setEditable(enbl);
        }
    }

    /**
     * @param id the control identity/handler in this Hashtable
     * @param ctrls which Hashtable to lookup control in
     * @throws NullPointerException
     */
    public void hideCtrl(String id, Hashtable ctrls) throws NullPointerException {
        // Groups hide every member; other keys hide the stored component, which for scrolled
        // controls is the pane; a missing key does nothing.
        if (ctrls.get(id) instanceof ButtonGroup) {
            ButtonGroup bG = (ButtonGroup) ctrls.get(id);
            for (Enumeration e = bG.getElements(); e.hasMoreElements();) {
                JToggleButton b = (JToggleButton) e.nextElement();
                b.setVisible(false);
            }
        }
        else if (ctrls.containsKey(id))
            ((JComponent) ctrls.get(id)).setVisible(false);
    }

    /**
     * @param id the control identity/handler in this Hashtable
     * @param ctrls which Hashtable to lookup control in
     * @throws NullPointerException
     */
    public void showCtrl(String id, Hashtable ctrls) throws NullPointerException {
        // Same rules as hideCtrl, showing instead of hiding.
        if (ctrls.get(id) instanceof ButtonGroup) {
            ButtonGroup bG = (ButtonGroup) ctrls.get(id);
            for (Enumeration e = bG.getElements(); e.hasMoreElements();) {
                JToggleButton b = (JToggleButton) e.nextElement();
                b.setVisible(true);
            }
        }
        else if (ctrls.containsKey(id))
            ((JComponent) ctrls.get(id)).setVisible(true);
    }

    /**
     * Returns the State of the Checkbox objects.
     * @param id the control identity/handler in this Hashtable
     * @param ctrls which Hashtable to lookup control in
     * @return the State of the CheckBox's
     */
    public byte[] getTriState(String id, Hashtable ctrls) {
        // Returns the state bytes of a button, tri-state, check box or radio group, chosen by
        // major letter in either case, with any group treated as radio. A group with no selected
        // member, or another major, gives null.
        byte[] out = null;
        char c = 'z';
        PvxComponent pc = null;


        if (ctrls.containsKey(id)) {
            if (ctrls.get(id) instanceof ButtonGroup) {
                c = 'R';
            } else {
                pc = (PvxComponent) ctrls.get(id);
                c = (char) pc.getMajor();
            }
            switch (c) {
                case 'b':
                case 'B': {
                    pvxButton pb = (pvxButton) pc;
                    out = pb.getActivatedBy().getBytes();
                    break;
                }
                case 't':
                case 'T': {
                    pvxTriBtn pt = (pvxTriBtn) pc;
                    out = pt.getTriState();
                    break;
                }
                case 'c':
                case 'C': {
                    pvxCheck pcb = (pvxCheck) pc;
                    out = pcb.getChkState().getBytes();
                    break;
                }
                case 'r':
                case 'R': {
                    ButtonGroup bG = (ButtonGroup) ctrls.get(id);
                    for (Enumeration e = bG.getElements(); e.hasMoreElements();) {
                        JToggleButton b = (JToggleButton) e.nextElement();
                        if (b.isSelected()) {
                            if (b instanceof pvxRadio) {
                                pvxRadio tmpRad = (pvxRadio) b;
                                out = tmpRad.getChkState();
                            }
                            else {
                                pvxToggle tmpTog = (pvxToggle) b;
                                out = tmpTog.getChkState();
                            }
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } else
            pvxHost.synCan(65);

        return out;
    }

    /**
     * Returns the text of entry i: drop boxes and lists take i as 1-based and report code 11 past
     * the end; tables and trees get i unchanged.
     */
    public byte[] findInCtrl(String id, int i) throws NullPointerException {
        byte[] bA = null;
        if (highActiveCtrls.containsKey(id)) {
            PvxComponent tmpCtl = null;
            tmpCtl = (PvxComponent) highActiveCtrls.get(id);
            switch (tmpCtl.getMajor()) {
                case 'D': {
                    pvxDropBox drpBox = (pvxDropBox) highActiveCtrls.get(id);
                    i--;
                    if (drpBox.getItemCount() > i) {
                        bA = drpBox.getItemAt(i).toString().getBytes();
                    } else
                        pvxHost.synCan(11);
                    break;
                }
                case 'G':
                case '~': {
                    JScrollPane textPane = (JScrollPane) highActiveCtrls.get(id);
                    pvxTable tbl = (pvxTable) textPane.getViewport().getView();
                    bA = tbl.findTxt(i);
                    break;
                }
                case 'l':
                case 'L': {
                    JScrollPane textPane;
                    // A variable list box keeps its list in areaScrl1.
                    if (tmpCtl.getMajor() == 'l'){
                        pvxVarListBox tmp = (pvxVarListBox)highActiveCtrls.get(id);
                        textPane = tmp.areaScrl1;
                    }else
                        textPane = (JScrollPane) highActiveCtrls.get(id);
                    pvxListBox tmpList = (pvxListBox) textPane.getViewport().getView();
                    DefaultListModel dlm = (DefaultListModel) tmpList.getModel();
                    i--;
                    if (dlm.getSize() > i) {
                        bA = dlm.getElementAt(i).toString().getBytes();
                    } else
                        pvxHost.synCan(11);
                    break;
                }
                case 'e': {
                    JScrollPane textPane = (JScrollPane) highActiveCtrls.get(id);
                    pvxTree tree = (pvxTree) textPane.getViewport().getView();
                    bA = tree.findTxt(i);
                    break;
                }
                default: {
                }
            }
        } else
            pvxHost.synCan(65);
        return bA;
    }

    /**
     * @param subject what object to query
     * @throws NullPointerException
     */
    public byte[] readTxtCtrl(String subject) throws NullPointerException {
        // Returns a control's text after unwrapping a scroll pane: a drop box's selected item
        // (code 11 when none), the text of line and multi-line fields, a list's selected values,
        // or a table's or tree's selection.
        byte[] bA = null;
        if (highActiveCtrls.containsKey(subject)) {
            PvxComponent pc = resolveScrollPane(subject, highActiveCtrls);
            switch (pc.getMajor()) {
                case 'D': {
                    pvxDropBox pd = (pvxDropBox) pc;
                    if (pd.getSelectedItem() != null)
                        bA = pd.getPvxSelectedItem();
                    else
                        pvxHost.synCan(11);
                    break;
                }
                case 'S': {
                    pvxSingleLine pf = (pvxSingleLine) pc;
                    bA = pf.getPvxText();
                    break;
                }
                case 'P': {
                    pvxPassLine pp = (pvxPassLine) pc;
                    bA = pp.getPvxText();
                    break;
                }
                case 'L': {
                    pvxListBox pl = (pvxListBox) pc;
                    bA = pl.getMultiSelValBytes();
                    break;
                }
                case 'H': {
                    pvxHtmlLine pv = (pvxHtmlLine) pc;
                    bA = pv.getPvxText();
                    break;
                }
                case 'l': {
                    bA = ((pvxVarListBox) highActiveCtrls.get(subject)).txtFld.getPvxText();
                    break;
                }
                case 'M': {
                    pvxMultiLine ta = (pvxMultiLine) pc;
                    bA = ta.getPvxText();
                    break;
                }
                case 'G':
                case '~': {
                    pvxTable tbl = (pvxTable) pc;
                    bA = tbl.getSelectTxt();
                    break;
                }
                case 'e': {
                    pvxTree tree = (pvxTree) pc;
                    bA = tree.getSelectTxt(-1);
                    break;
                }
                default: {
                }
            } /*switch*/
        }
        else { //non control texts
            // The name "ctl0" is not a control: it returns the top frame's title after three
            // header bytes, one byte per character with each character cut to its low byte;
            // without a top frame the result is null.
            if (subject.equalsIgnoreCase("ctl0")){
                PvxCanvas canvas = MainWin.highCanvas;
                TextPlaneView viewPort = canvas.getTextPlaneView();
                JFrame f = (JFrame)viewPort.getTopFrame();
                if (f != null) {
                    String title = f.getTitle();
                    int len = title.length();
                    byte[] titleBytes = new byte[3+len];
                    titleBytes[0] = 0;titleBytes[1] = (byte)-1;titleBytes[2] = (byte) -1;

                    for (int o = 0; o < len; o++) {
                        char theChar = title.charAt(o);
                        titleBytes[o+3] = (byte) theChar;
                    }
                    return titleBytes;
                }
            }
            else
                pvxHost.synCan(65);
        }
        return bA;
    }

    /**
     * @param id for what control value
     * @param ctrls which Hashtable to search
     * @throws NullPointerException
     */
    public byte[] readTxtCtrlBytes(String id, Hashtable ctrls) throws NullPointerException {
        // Returns the selected row of a drop box, list, table or tree; other majors get three zero
        // bytes.
        byte[] bA = new byte[3];

        if (ctrls.containsKey(id)) {
            PvxComponent pc = resolveScrollPane(id, ctrls);
            switch (pc.getMajor()) {
                case 'D': {
                    pvxDropBox pd = (pvxDropBox) pc;
                    bA = pd.getSelectedPvxRow();
                    break;
                }
                case 'L':
                case 'l': {
                    if (pc instanceof pvxVarListBox)
                        pc = (PvxComponent) ((pvxVarListBox) ctrls.get(id)).areaScrl1.getViewport().getView();
                    pvxListBox pl = (pvxListBox) pc;
                    bA = pl.getSelectPvxRow();
                    break;
                }
                case 'G':
                case '~': {
                    pvxTable tbl = (pvxTable) pc;
                    bA = tbl.getSelectedPvxRow();
                    break;
                }
                case 'e': {
                    pvxTree tree = (pvxTree) pc;
                    bA = tree.getSelectedPvxRow();
                    break;
                }
                default: {
                }
            }

        } else
            pvxHost.synCan(65);
        return bA;
    }

    /**
     * Returns the stored control, or the view of a stored scroll pane; the stored object must
     * itself be a PvxComponent for the first cast.
     */
    private static final PvxComponent resolveScrollPane(String subject, Hashtable ctrls) {
        PvxComponent pc = null;
        pc = (PvxComponent) ctrls.get(subject);
        if (pc instanceof JScrollPane)
            pc = (PvxComponent) ((JScrollPane) pc).getViewport().getView();
        return pc;
    }

    /**
     * @param bA the load message
     * @param id what control to load
     * @throws NullPointerException
     * @throws ArrayIndexOutOfBoundsException
     */
    public void loadTxtCtrl(byte[] bA, String id)
            throws NullPointerException, ArrayIndexOutOfBoundsException {
        // Bytes 2-3 hold an index and the text starts at byte 4; for a grid bytes 4-5 hold the
        // column and the text starts at 6.
        int i = JavXUtil.byteToInt(bA[2], bA[3]);
        if (highActiveCtrls.containsKey(id)) {
            PvxComponent c = (PvxComponent) highActiveCtrls.get(id);
            if (c instanceof pvxScrollPane) {
                c = (PvxComponent) ((JScrollPane) c).getViewport().getView();
            }
            if (c instanceof pvxVarListBox) {
                c = ((pvxVarListBox)c).getListBox();
            }
            // A list control that is not loading yet is started through load before the text is
            // added.
            if (c instanceof SwingListTextComponent){
                SwingListTextComponent stc = (SwingListTextComponent) c;
                if (!stc.isLoading())
                    stc.load((SwingDefaultTextPlaneView) getHighCanvas().getTextPlaneView());
            }
            String tmpString = "";
            byte major = c.getMajor();
            if ( major == 'G' ) {
                //grid: the column follows the row
                tmpString = JavXUtil.arrayToString(bA,6);
                int col = JavXUtil.byteToInt(bA[4],bA[5]);
                ((PvxGrid)c).loadXTxt(tmpString,i,col);
            }
            else {
                tmpString = JavXUtil.arrayToString(bA,4);
                switch (major) {
                    case 'D': {
                        ((pvxDropBox) highActiveCtrls.get(id)).loadTxt(tmpString,i);
                        break;
                    }
                    case 'l':
                    case 'L': {
                        ((pvxListBox)c).loadTxt(tmpString,i);
                        break;
                    }
                    // For a table an index of -1 is passed on as -3; a tree below gets the index
                    // less one.
                    case '~': {
                        //real table
                        if (i == -1)
                            i = -3;
                        ((pvxTable) c).loadTxt(tmpString,i);
                        break;
                    }
                    case 'e': {
                        ((pvxTree) c).loadTxt(tmpString,i-1);
                        break;
                    }
                    default: {
                    }
                } /*switch*/
            }
        } else
            pvxHost.synCan(65);
    }


	//Window for Telon panels

	/**
	 * Write text or indices to TXT Control, Single line, Multiline, List Box, Drop Box, Table.
	 * @param MsgStrg A single Terminal Message String
	 * @param Cntl The Telon Control
	 */

	public void writeTxtCtrl(byte [] MsgStrg, String Cntl) throws NullPointerException {
		// Byte 2 equal to -1 means select by the text from byte 4; otherwise bytes 2-3 hold a
		// 1-based index. Empty drop boxes, tables and lists ignore an index.
		if (highActiveCtrls.containsKey(Cntl)) {
			PvxComponent ctrl = (PvxComponent)highActiveCtrls.get(Cntl);
			String s = JavXUtil.arrayToString(MsgStrg,4);

			switch (ctrl.getMajor()) {
			case 68: //D Drop Box
				{
					pvxDropBox DropBox = (pvxDropBox)highActiveCtrls.get(Cntl);
     				if (MsgStrg[2] == -1) DropBox.setPvxSelectedItem(s);
     				else {
						if (DropBox.getModel().getSize() == 0) return;
						// Index 1 selects the first item; 0 is passed on as -1.
						DropBox.setPvxSelectedIndex(JavXUtil.byteToInt(MsgStrg[2],MsgStrg[3])-1);
					}
					break;
				}
			case 71: //G Table
			case 126://~ Table
				{
					pvxTable pvxTab = (pvxTable)((JScrollPane)highActiveCtrls.get(Cntl)).getViewport().getView();
					if (MsgStrg[2] == -1) pvxTab.setSelectedVal(s);
					else {
						int i = JavXUtil.byteToInt(MsgStrg[2],MsgStrg[3]) - 1;
						int rowCount = pvxTab.getRowCount();
						if (rowCount == 0) return;
						// Index 0 becomes -1 and clears the selection. An index past the last row
						// is reported with synCan(11) and nothing is selected.
						if (i == -1) pvxTab.clearSelection();
						else if (i < rowCount) {
							if (pvxTab.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) pvxTab.setRowSelectionInterval(i,i);
							else pvxTab.addRowSelectionInterval(i,i);
						}
						else pvxHost.synCan(11);
					}
					break;
				}
			case 72: //H Html Line
				{
					pvxHtmlLine htmlLine = (pvxHtmlLine)((JScrollPane)highActiveCtrls.get(Cntl)).getViewport().getView();
					// The HTML view is cleared first and then given the new text.
					htmlLine.setText("");
					htmlLine.setText(s);
					break;
				}
			case 108: //l Variable List Box: its list
			case 76: //L List Box
				{
					pvxListBox pvxList = ctrl instanceof pvxVarListBox ? ((pvxVarListBox)ctrl).getListBox()
							: (pvxListBox)((JScrollPane)highActiveCtrls.get(Cntl)).getViewport().getView();
					// Index 0 clears the selection; in a single-selection list an index replaces
					// the selection, otherwise it is added to it.
					if (MsgStrg[2] == -1) pvxList.setSelectedPvxValue(s);
					else {
						if (pvxList.getModel().getSize() == 0) return;
						int i = JavXUtil.byteToInt(MsgStrg[2],MsgStrg[3]) - 1;
						if (i == -1) pvxList.clearSelection();
						else if (pvxList.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) pvxList.setSelectedIndex(i);
						else pvxList.addSelectionInterval(i, i);
					}
					break;
				}
			case 77: //M Multiple Line Edit Box
				((pvxMultiLine)((JScrollPane)highActiveCtrls.get(Cntl)).getViewport().getView()).setText(s);
				break;
			case 80: //P Password
			((JTextComponent)highActiveCtrls.get(Cntl)).setText(s);
				break;
			case 83: //S Single Line Edit Box
				((pvxSingleLine)highActiveCtrls.get(Cntl)).setPvxText(s);
				break;
			case 101://e Tree
				{
					pvxTree pvxTre = (pvxTree)((JScrollPane)highActiveCtrls.get(Cntl)).getViewport().getView();
					if (MsgStrg[2] == -1) pvxTre.setSelectedVal(s);
					else pvxTre.setSelectionRow(JavXUtil.byteToInt(MsgStrg[2],MsgStrg[3]) - 1);
					pvxTre.repaint();
					break;
				}
			default:
				break;
			} //Switch
		}
		else pvxHost.synCan(65);
	} //writeTxtCtrl()


	/**
	 * Sets/Unsets READ_ONLY Flag of a Edit Box
	 * @param ActiveCntl The current Telon Control
	 * @param ActiveCtrls The Hashtable of active Components
	 * @param flag true = Editable, false = Read Only
	 */

	public void lockCtrl(String ActiveCntl, Hashtable ActiveCtrls, boolean flag) throws NullPointerException {
		// Multi-line boxes are reached through their pane and variable list boxes through their
		// text field; other text components are set directly, and non-text controls are passed
		// over by the ClassCastException catch.
		if (ActiveCtrls.containsKey(ActiveCntl)) {
			switch (((PvxComponent)ActiveCtrls.get(ActiveCntl)).getMajor()) {
			case 77:
				{
					((pvxMultiLine)((JScrollPane)ActiveCtrls.get(ActiveCntl)).getViewport().getView()).setEditable(flag);
					break;
				}
			case 108:
				((pvxVarListBox)ActiveCtrls.get(ActiveCntl)).txtFld.setEditable(flag);
				break;
			default:
				try {
					((JTextComponent)ActiveCtrls.get(ActiveCntl)).setEditable(flag);
				}
				catch (ClassCastException e) {}
				break;
			}
		}
		else pvxHost.synCan(65);
	} //lockCtrl()


	/**
	 * Sets the Focus flag in an active Component.
	 * @param ctrlName The TELON name of the Component.
	 * @param focusFlag The focus value to set.
	 */

	public void setFocusFlag(String ctrlName, int focusFlag) {
		// The name must be a key in highActiveCtrls; a scroll pane passes the flag on to its view.
		PvxComponent ctrl = (PvxComponent)highActiveCtrls.get(ctrlName);
		if (ctrl instanceof JScrollPane) {
			Component comp = ((JScrollPane)ctrl).getViewport().getView();
			if (comp instanceof PvxComponent) ctrl = (PvxComponent)comp;
		}
		ctrl.setFocusVal(focusFlag);
	}

	/**
	 * Add row or col.
	 * @param CtlName A jGrid control.
	 * @param ActCtls Active controls.
	 * @param Rows No of rows 2 add.
	 * @param Cols No of cols 2 add.
	 */

	public void gridAdd(String CtlName, Hashtable ActCtls, int Rows, int Cols) throws NullPointerException  {
		// Every grid command expects the key to hold a scroll pane whose view is a PvxGrid; a
		// missing key prints "Not a grid" and reports code 65.
		if (ActCtls.containsKey(CtlName)) {
			JScrollPane gridScrollPane = (JScrollPane)ActCtls.get(CtlName);
			JViewport vp = gridScrollPane.getViewport();
			PvxGrid grid = (PvxGrid)vp.getView();
			grid.AddRwCl(Rows,Cols);
		}
		else {
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
	}

	/**
	 * Delete row(s) or col(s).
	 * @param CtlName A jGrid control.
	 * @param ActCtls Active controls.
	 * @param Rows No of rows 2 delete
	 * @param Cols No of cols to delete.
	 */

	public void gridDel(String CtlName, Hashtable ActCtls, int Rows, int Cols) throws NullPointerException {
		if (ActCtls.containsKey(CtlName)) {
			JScrollPane gridScrollPane = (JScrollPane)ActCtls.get(CtlName);
			JViewport vp = gridScrollPane.getViewport();
			PvxGrid grid = (PvxGrid)vp.getView();
			// Zero rows and zero columns remove the whole grid control from the high window.
			if (Rows == 0 && Cols == 0) removeCtrl(CtlName, MainWin.highWindow);
			else grid.delRwCl(Rows,Cols);
		}
		else {
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
	}

	/**
	 * Clear Rows/Cols of grid control.
	 * @param CtlName A jGrid control.
	 * @param ActCtls Active controls.
	 * @param RowStart The Starting Row.
	 * @param ColStart The Starting Col.
	 * @param RowEnd The Last Row 2 Clear.
	 * @param ColEnd The Last Col 2 Clear.
	 */

	public void gridClear(String CtlName, Hashtable ActCtls, int RowStart, int ColStart, int RowEnd, int ColEnd) throws NullPointerException {
		if (ActCtls.containsKey(CtlName)) {
			JScrollPane gridScrollPane = (JScrollPane)ActCtls.get(CtlName);
			JViewport vp = gridScrollPane.getViewport();
			PvxGrid grid = (PvxGrid)vp.getView();
			grid.clearRwCl(RowStart,ColStart,RowEnd,ColEnd);
		}
		else {
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
	}

	/**
	 * Remove an active Component from the ActiveCtrls Hashtable.
	 * @param CuurCntl The name of the current Component as saved in the ActiveCtrls Hashtable
	 * @param win The window holding the Component, or null for the global controls
	 */

	public void removeCtrl(String CuurCntl, PvxBaseWindow win) {

		PvxWindow nWin = (PvxWindow)win;
		// The inherited removal runs first. A null window means the global controls, held on the
		// main window's layered pane.
		super.removeCtrl(CuurCntl, nWin);

		//Get Current Container
		Component nRem = null;

		Hashtable ActiveCtrls;
		Container  cont;

		if (nWin != null) {
			ActiveCtrls = nWin.getActiveCtrls();
			cont = nWin.getPvxCompContainer();
		}
		else {
			ActiveCtrls = globalCtrls;
			cont = MainWin.getRootPane().getLayeredPane();
		}

		if (ActiveCtrls.containsKey(CuurCntl)) {

			PvxComponent nComp = (PvxComponent)ActiveCtrls.get(CuurCntl);

			switch (nComp.getMajor()) {
			case 45:
			case 124: //Horrizontal Scrollbar
				// A window scroll bar gives back the size added for it: the character height for a
				// horizontal bar, the character width plus 7 for a vertical one.
				if (((pvxScroll)nComp).windowScroll) {
					if (nComp.getMajor() == 45) {
						MainWin.highWindow.addToHeight((-1) * MainWin.highCanvas.getTextPlaneModel().getCharHeight());
						MainWin.highWindow.setScrllHeight(false);
					}
					else {
						MainWin.highWindow.addToWidth((-1) * (MainWin.highCanvas.getTextPlaneModel().getCharWidth() + 7));
						MainWin.highWindow.setScrllWidth(false);
					}
				}
				nRem = (Component)ActiveCtrls.get(CuurCntl);
				nRem.setVisible(false);
				ActiveCtrls.remove(CuurCntl);
				cont.remove(nRem);
				break;

			case 49:
			case 71:
			case 126://Table, Grid
				// The pane is hidden and taken off the container, the table is cleared with
				// setToNull, and the viewport lets go of it.
				if (nComp instanceof pvxScrollPane) {
					pvxScrollPane tScroll = (pvxScrollPane)nComp;
					tScroll.setVisible(false);
					ActiveCtrls.remove(CuurCntl);
					cont.remove(tScroll);
	    			pvxTable tab = (pvxTable)tScroll.getViewport().getView();
	    			tab.setToNull();
	    			tScroll.getViewport().setView(null);
	    			nRem = tab;
				}
    			break;

			case 82:
    		case 114://Radio and Toggle Buttons
    			// Only member keys "Ctl<n>:<sub>" can be removed; a group key reports code 26.
    			if (CuurCntl.indexOf(":") == -1) {
    				pvxHost.synCan(26);
    				return;
    			}
    			final String cntlGrp = "Ctl";
    			JToggleButton tBut = (JToggleButton)ActiveCtrls.get(CuurCntl);
    			tBut.setVisible(false);
    			String strGCntl = "";
    			if (ActiveCtrls.get(CuurCntl) instanceof pvxRadio) strGCntl = cntlGrp + Integer.toString(((pvxRadio)tBut).ctlValue);
    			else strGCntl = cntlGrp + Integer.toString(((pvxToggle)tBut).ctlValue);
    			ButtonGroup gCntl = (ButtonGroup)ActiveCtrls.get(strGCntl);
    			gCntl.remove(tBut);
    			ActiveCtrls.remove(CuurCntl);
    			Enumeration newEnum = gCntl.getElements();
    			// The group entry goes with its last member.
    			if (!newEnum.hasMoreElements()) {
    				ActiveCtrls.remove(strGCntl);
    			}
    			if (tBut == getHighCtrl()) setHighCtrl(null);
    			cont.remove(tBut);
    			nRem = tBut;
    			break;

			default:
				nRem = (Component)ActiveCtrls.get(CuurCntl);
				nRem.setVisible(false);
				ActiveCtrls.remove(CuurCntl);
				cont.remove(nRem);
				break;
    		} //switch (nComp.getMajor())

			//Perhaps removed Comp is High Control remove & set high to null
			if (getHighCtrl() == nRem) setHighCtrl(null);
		} //if
		else pvxHost.synCan(65);
	} //removeCtrl()

	/**
	 * Read data from grid.
	 * @param startMsg The message bytes
	 * @param ActiveCtrls The active components
	 */

	public byte[] gridRead(byte[] startMsg, Hashtable ActiveCtrls) {
		// Bytes 0-1 name the grid and byte 2 picks the read: 0x20 reads, 0x4E ('N') reads the
		// next; other values report code 98.
		byte[] retByte = null;
		String nxtCntl = "Ctl" + Integer.toString(JavXUtil.byteToInt(startMsg[0],startMsg[1]));
		if (ActiveCtrls.containsKey(nxtCntl)) {
			byte readFn = startMsg[2];
			JScrollPane scrlPane = (JScrollPane)ActiveCtrls.get(nxtCntl);
			PvxGrid grid = (PvxGrid)scrlPane.getViewport().getView();
			switch (readFn) {
			case 0x20:
				retByte = grid.XRead();
				break;
			case 0x4E:
				retByte = grid.XReadNext();
				break;
			default:
				pvxHost.synCan(98);
				break;
			}
		}
		else {
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
		return retByte;
	} //gridRead

	/**
	 * Lock/unlock the cells in a grid
	 * @param CntlName The grid Name
	 * @param ActiveCtrls The active components
	 * @param Rows The number of rows to lock
	 * @param Cols The number of cols
	 * @param LockValue The lock flag
	 */

	public void gridLock(String CntlName, Hashtable ActiveCtrls, int Rows, int Cols, boolean LockValue) throws NullPointerException {
		if (ActiveCtrls.containsKey(CntlName)) {
			JScrollPane gridScroll = (JScrollPane)ActiveCtrls.get(CntlName);
			JViewport vp = gridScroll.getViewport();
			PvxGrid grid = (PvxGrid)vp.getView();
			grid.lockCells(Rows,Cols,LockValue);
		}
		else {
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
	}

	/**
	 * Write data to grid.
	 * @param startMsg The message bytes
	 * @param ActiveCtrls The active components
	 */

	public void gridWrite(byte[] startMsg, Hashtable ActiveCtrls) {
		// Bytes 2-3 and 4-5 are the two cell coordinates passed to XWrite, and the text starts at
		// byte 6.
		String nxtCntl = "Ctl" + Integer.toString(JavXUtil.byteToInt(startMsg[0],startMsg[1]));
		if (ActiveCtrls.containsKey(nxtCntl)) {
			JScrollPane grdPane = (JScrollPane)ActiveCtrls.get(nxtCntl);
			PvxGrid grid = (PvxGrid)grdPane.getViewport().getView();
			grid.XWrite(JavXUtil.byteToInt(startMsg[2],startMsg[3]),JavXUtil.byteToInt(startMsg[4],startMsg[5]),JavXUtil.arrayToString(startMsg,6));
		}
		else pvxHost.synCan(65);
	} //gridWrite

	/**
	 * Select row(s) in grid or get the cursor position in the grid
	 * @param startMsg The message bytes
	 * @param ActiveCtrls The active components
	 */

	public byte[] gridSelect(byte[] startMsg, Hashtable ActiveCtrls) {
		byte[] retByte = null;
		String nxtCntl = "Ctl" + Integer.toString(JavXUtil.byteToInt(startMsg[0],startMsg[1]));
		if (ActiveCtrls.containsKey(nxtCntl)) {
			byte readFn = startMsg[2];
			JScrollPane grdPane = (JScrollPane)ActiveCtrls.get(nxtCntl);
			PvxGrid grid = (PvxGrid)grdPane.getViewport().getView();
			// 0x20 moves to a cell using four two-byte numbers from byte 3; 0x4E and 0x52 read the
			// selection; 0x72 resets it; other values report code 98.
			switch (readFn) {
			case 0x20:
				grid.gotoCell(JavXUtil.byteToInt(startMsg[3],startMsg[4]),JavXUtil.byteToInt(startMsg[5],startMsg[6]),false,JavXUtil.byteToInt(startMsg[7],startMsg[8]),JavXUtil.byteToInt(startMsg[9],startMsg[10]));
				break;
			case 0x4E:
				retByte = grid.SelectReadNext();
				break;
			case 0x52:
				retByte = grid.SelectRead();
				break;
			case 0x72:
				grid.XSelectReset();
				break;
			default:
				pvxHost.synCan(98);
				break;
			}
		}
		else pvxHost.synCan(65);
		return retByte;
	} //gridSelect()

	/**
	 * Find data in the grid.
	 * @param CntlName The grid Name
	 * @param ActiveCtrls The active components
	 */

	public byte[] gridFind(String CntlName, Hashtable ActiveCtrls, int Rows, int Cols) throws NullPointerException {
		byte[] retArr = null;
		// Zero rows and columns report code 60 without a search.
		if (Rows == 0x00 && Cols == 0x00) pvxHost.synCan(60);
		else if (ActiveCtrls.containsKey(CntlName)) {
			JScrollPane gridScrollPane = (JScrollPane)ActiveCtrls.get(CntlName);
			JViewport vp = gridScrollPane.getViewport();
			PvxGrid grid = (PvxGrid)vp.getView();
			retArr = grid.XFind(Rows, Cols);
		}
		else pvxHost.synCan(65);
		return retArr;
	}

	/**
	 * Move the cursor to a cell of the grid, or to the grid itself when row and col are 0.
	 * @param CntlName The grid Name
	 * @param ActiveCtrls The active components
	 */

	public void gridGoto(String CntlName, Hashtable ActiveCtrls, int Rows, int Cols) throws NullPointerException {
		// gotoCtrl handles 0,0 with its own enabled and visible checks.
		if (Rows == 0x00 && Cols == 0x00) {
			gotoCtrl(CntlName, ActiveCtrls );
		}
		else if (ActiveCtrls.containsKey(CntlName)) {
			JScrollPane gridScrollPane = (JScrollPane)ActiveCtrls.get(CntlName);
			JViewport vp = gridScrollPane.getViewport();
			PvxGrid grid = (PvxGrid)vp.getView();
			grid.gotoCell(Rows,Cols,true);
		}
		else pvxHost.synCan(65);
	}


	/**
	 * Set the auto type flag of the grid.
	 * @param CntlName The grid Name
	 * @param ActiveCtrls The active components
	 */

	public void gridAuto(String CntlName, Hashtable ActiveCtrls) throws NullPointerException {
		if (ActiveCtrls.containsKey(CntlName)) {
			JScrollPane gridScrollPane = (JScrollPane)ActiveCtrls.get(CntlName);
			JViewport vp = gridScrollPane.getViewport();
			PvxGrid grid = (PvxGrid)vp.getView();
			grid.setAuto(true);
		}
		else pvxHost.synCan(65);
	}

	/**
	 * Find the JFrame a Component sits in.
	 * @param comp The Component.
	 * @return The enclosing JFrame, or null if there is none or an applet is reached first.
	 */

	public JFrame getTopFrame(Component comp) {
		JFrame topFrame = null;
		if (comp != null) {
			Container parent = comp.getParent();
			while (!(parent instanceof JFrame) && !(parent instanceof JApplet) && parent != null) parent = parent.getParent();
			if (parent instanceof JFrame) topFrame = (JFrame)parent;
			else topFrame = null;
		}
		return topFrame;
	}

	/**
	 * Move the focus to the Swing Component.
	 * @param CntlName Swing Component to focus on.
	 * @param ActiveCtrls The Hashtable the Ctrl is stored in
	 */

	public void gotoCtrl(String CntlName, Hashtable ActiveCtrls) throws NullPointerException {
		JComponent srcComp;

		if (ActiveCtrls.containsKey(CntlName)) {
			PvxComponent srcPvxComp = (PvxComponent)ActiveCtrls.get(CntlName);
			if (srcPvxComp instanceof JComponent) {
				srcComp = (JComponent)srcPvxComp;
				// A control that already has focus is left alone, and a disabled or hidden one
				// reports code 13; the switch then picks how focus is given.
				if (srcComp.hasFocus()) return;
				if (!srcComp.isEnabled() || !srcComp.isVisible()) {
					pvxHost.synCan(13);
					return;
				}
				srcComp.setRequestFocusEnabled(true);
			}
			switch (srcPvxComp.getMajor()) {

			case 68: //Drop Box
				((pvxDropBox)ActiveCtrls.get(CntlName)).requestFocus();
				return;

			case 71: //Grid
				((PvxGrid)((JScrollPane)ActiveCtrls.get(CntlName)).getViewport().getView()).gotoCell(false);
				return;

			case 82:
			case 114: //Radio and Toggle
				// A group key (no ':'): below the focus value 32000, code 13 is reported when no
				// member is enabled and visible, and the host is sent the focus value when no
				// member has focus; the first member then gets focus.
				if (CntlName.indexOf(':') == -1) {
					boolean hasFocus = false;
					boolean isEnabled = false;
					final int resetFocusFlag = 32000;
					pvxButtonGroup bGroup = (pvxButtonGroup)ActiveCtrls.get(CntlName);
					JToggleButton firstButton = (JToggleButton)bGroup.getElements().nextElement();
					int focusValue = 0;
					if (firstButton instanceof pvxRadio) focusValue = ((pvxRadio)firstButton).focusValue;
					if (focusValue < resetFocusFlag) {
						Enumeration e = bGroup.getElements();
						while (e.hasMoreElements()) {
							JToggleButton b = (JToggleButton)e.nextElement();
							hasFocus = b.hasFocus();
							if (b.isEnabled() && b.isVisible()) isEnabled = true;
							if (hasFocus) break;
						}
						if (!isEnabled) {
							pvxHost.synCan(13);
							return;
						}
						if (!hasFocus) pvxHost.sendCtl(focusValue);
					}
					((JToggleButton)bGroup.getElements().nextElement()).requestFocus();
					return;
				}
				break;

			case 108: //ListBox
				((pvxVarListBox)ActiveCtrls.get(CntlName)).txtFld.requestFocus();
				return;
			} //switch
			// Other controls, including single radio member keys, get focus directly, a scroll
			// pane through its view; a value that is not a JComponent reports code 65.
			try {
				JComponent comp = (JComponent)ActiveCtrls.get(CntlName);
				if (comp instanceof JScrollPane) ((JScrollPane)comp).getViewport().getView().requestFocus();
				else comp.requestFocus();
			} catch (ClassCastException e) {
				pvxHost.synCan(65);
			}
		}
		else pvxHost.synCan(65);
	} //gotoCtrl

	/**
	 * Focus update method.
	 * @param e Focus Event.
	 * @param c The Component whose focus changed.
	 */

	public void focusUpdate(FocusEvent e, PvxComponent c) {
		// On focus gain a non-empty message is shown in the status bar and kept in prevMess; on a
		// permanent loss prevMess is shown again and a signal-only button stops taking focus when
		// clicked. Temporary losses only reach the inherited handler.
		PvxCanvas cv = MainWin.highCanvas;
		String str = c.getMessage();

		if (str == null) str = "";
		StatusBar statBar = (StatusBar)cv.getTextPlaneView().getStatusBar();

		if (c.hasFocus()) {
			if (statBar != null) {
				if (!str.equals("")) {
					prevMess = str;
					statBar.setMessage(str);
				}
			}
		}
		else if (!e.isTemporary()) {
			if (statBar != null) {
				if (!str.equals("")) statBar.setMessage(prevMess);
			}
			if (c instanceof PvxButtonComponent) {
				if (((PvxButtonComponent)c).getSignalOnly() && c instanceof JComponent) {
					((JComponent)c).setRequestFocusEnabled(false);
				}
			}
		}
		super.focusUpdate(e, c);
	} //focusUpdate()

	public void invokeInEventQue(Runnable runner) throws Exception {
		// Off the event thread the runner is run there and waited for; on it, invokeAndWait would
		// throw an Error, so the inherited path runs instead.
		if (!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeAndWait(runner);
		else super.invokeInEventQue(runner);
	} //invokeInEventQue()

	/**
	 * Pervasive Classes getCurrentWindowContainer.
	 * @return A Container representing the current Window.
	 */

	public Container getCurrentWindowContainer() {
		return MainWin.highDesktop;
	}

	/**
	 * Method getHighCanvas.
	 * @return PvxCanvas
	 */

	public PvxCanvas getHighCanvas() {
		if (MainWin == null) return null;
		return MainWin.highCanvas;
	}

	/**
	 * Is this applet signed when run in browser.
	 */

	public boolean isSigned() {
		// Without a security manager the answer is false; with one it depends on
		// JavXUtil.checkTopLevelWindow.
		boolean ret = false;
		SecurityManager sm = System.getSecurityManager();
		if (sm != null && JavXUtil.checkTopLevelWindow(sm)) ret = true;
		return ret;
	}

	/**
	 * Initialize and display the window
	 * @param firstWin - first window
	 */

	public void initSession(PvxBaseWindow firstWin) {

		// The plaf flags follow the platform look-and-feel class, not the one in use.
		if (UIManager.getSystemLookAndFeelClassName().equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) windowPlaf = true;
		else if (UIManager.getSystemLookAndFeelClassName().equals("com.apple.mrj.swing.MacLookAndFeel")) macPlaf = true;

  		//Check if externalFonts are to be loaded.

		if (JavXUtil.params.containsKey("loadexternalfonts")) {
			// Each comma-separated font is looked up as a class resource, then as a URL, read as
			// TrueType, derived to 22-point plain and registered; a failure is printed and the
			// next font tried.
			String fontsToLoad = (String)JavXUtil.params.get("loadexternalfonts");
			StringTokenizer st = new StringTokenizer(fontsToLoad,",");

			while (st.hasMoreTokens()) {
				String fontFile = st.nextToken();
				try {
					URL url = this.getClass().getResource(fontFile);
					if (url == null) url = new URL(fontFile);
					InputStream in = url.openStream();
		      		Font f = Font.createFont(Font.TRUETYPE_FONT, in);
		      		f = f.deriveFont(Font.PLAIN, 22.0f);
		      		GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(f);
		      		in.close();
		      		System.out.println("Loaded Font: " + fontFile);
				} catch (Exception e) {
					 System.out.println("Error loading Font: " + fontFile);
					 System.out.println("Error Message: " + e.getMessage());
				}
			}
		}

		// The other methods depend on MainWin created here; a first window that is not a
		// SwingWindow gives a main window built without one.
		if (firstWin instanceof SwingWindow) MainWin = new MainWindow((SwingWindow)firstWin,(ConnectionControl)pvxHost);
		else MainWin = new MainWindow(null,(ConnectionControl)pvxHost);

		screenSize = MainWin.getToolkit().getScreenSize();
	}

	/**
	 * Terminates the main window and the first internal window.
	 * @param win - the current window, may be null.
	 */

	public void endSession(PvxBaseWindow win) {
		// Does nothing before initSession, and expects ActiveWindows to hold the internal frame
		// under "Window1".
		if (MainWin == null) return;
		MainWin.setVisible(false);
		MainWin.destroyNxtWind(255);
		JavXInternalFrame jifw = (JavXInternalFrame)ActiveWindows.get("Window1");
		ActiveWindows.remove("Window1");
		jifw.getCanvas().getTextPlaneView().removeAllListeners();
		jifw.setVisible(false);
		jifw.dispose();
		if (win != null && ((PvxWindow)win).getDeskTopContainer() != null) ((PvxWindow)win).getDeskTopContainer().remove(jifw);
		MainWin.dispose();
	}

	/**
	 * Gets the Number of Column characters and rows characters the windows frame
	 * can display and the current window can display.
	 * @param cnWin - current window object.
	 */

    public Point getViewableColumnsRow(PvxWindow cnWin) {

    	// Internal frames give their inner width in columns and their height below the top inset
    	// in rows. Top frames also lose the menu bar, status bar and, with a security manager
    	// failing checkTopLevelWindow, the applet warning bar; e.g. a 640x480 frame with side
    	// insets 4 and top 30, no bars, at 8x16 gives 79 columns and 28 rows. Otherwise 0,0.
    	final int scrlPane = 6;
    	final int toolTree = 18;

    	JavXDialogFrame dialFrame;
    	int columns = 0;
    	int rows = 0;

    	PvxCanvas highCanvas = getHighCanvas();
    	Insets borderWidth;

    	Frame frame = highCanvas.getTextPlaneView().getTopFrame();

    	if (frame != null) borderWidth = frame.getInsets();
    	else borderWidth = new Insets(0,0,0,0);

    	if (cnWin instanceof JavXInternalFrame) {
    		JavXInternalFrame p = (JavXInternalFrame)cnWin;
    		Insets in = p.getInsets();
    		columns = (p.getWidth() - (in.left + in.right)) / highCanvas.getTextPlaneModel().getCharWidth();
    		rows = (p.getHeight() - in.top) / highCanvas.getTextPlaneModel().getCharHeight();
    	}
    	else if (frame != null) {
    		columns = (frame.getWidth() - (borderWidth.left + borderWidth.right)) / highCanvas.getTextPlaneModel().getCharWidth();
			rows = (frame.getHeight() - borderWidth.top);

    		if (frame instanceof JavXDialogFrame) {
    			dialFrame = (JavXDialogFrame)frame;
	    		if (dialFrame.isDialWMnu()) rows -= dialFrame.getJMenuBar().getHeight();
	    		if (dialFrame.statBar) rows -= dialFrame.statusBar.getHeight();
    		}
    		else if (frame instanceof MainWindow) {
    			MainWindow mwFrame = (MainWindow)frame;
    			if (mwFrame.getMenuBar() != null) rows -= JavXUtil.MENUBAR_H;
    			if (mwFrame.statusBar != null) rows -= mwFrame.statusBar.getHeight();
    		}

    		SecurityManager sm = System.getSecurityManager();
    		if (sm != null && !JavXUtil.checkTopLevelWindow(sm)) rows -= MainWindow.appletWarningBar;
    		rows /= highCanvas.getTextPlaneModel().getCharHeight();
    	}
    	return new Point (columns,rows);
	} //getViewableColumnsRow()

	/**
	 * Get the PvxComponent object.
	 * @param comp The Component
	 * @param actionType The action flags
	 */

	public Obj getObj(PvxComponent comp, int status) {
		// A group is reported through its first member; an open drop-box list sets bit 1 of status
		// before the inherited method builds the object.
		if (comp instanceof ButtonGroup) {
			Enumeration e = ((ButtonGroup)comp).getElements();
			comp = (PvxComponent)e.nextElement();
		}
		else if (comp instanceof pvxDropBox) {
			//Flag an open drop box popup
			if (((pvxDropBox)comp).isPopupVisible()) status |= 1;
		}
		return super.getObj(comp, status);
	} //getObj()

	/**
	 * Show login dialog box.
	 * @param obj - the client object.
	 * @param loginMess - The message to display.
	 * @param privLogin - passed on to the login box.
	 * @param loginTitle - passed on to the login box.
	 */

	public void displayLoginBox(UserLogin obj, String loginMess, String privLogin, String loginTitle) {
		new loginBox(null, loginMess, false, obj, privLogin, loginTitle);
	}

	/**
	 * Read data from a scrollbar
	 * @param scrlBar - pvxScroll
	 * @return int The data
	 */

	public int readScrollBar(PvxComponent scrlBar, int pos, int min, int max) {
		return ((pvxScroll)scrlBar).getPvxValue(max, min, pos);
	}

	/**
	 * Write data to a scrollbar
	 * @param scrlBar - pvxScroll
	 */

	public void writeScrollBar(PvxComponent scrlBar, int scrlBarId, int updateData) {
		((pvxScroll)scrlBar).setPvxValue(scrlBarId, updateData);
	}


	/**
	 * With engLang the text sits left of the icon and the content is right-aligned; otherwise the
	 * text is right of the icon and the content left-aligned.
	 */
	public static final void pvxBitMapPostion(AbstractButton b, boolean engLang) {
		if (engLang) {
			b.setHorizontalTextPosition(SwingConstants.LEFT);
			b.setHorizontalAlignment(AbstractButton.RIGHT);
		} else {
			b.setHorizontalTextPosition(SwingConstants.RIGHT);
			b.setHorizontalAlignment(AbstractButton.LEFT);
		}
	}

	/**
	 * Sets the gap between icon and text. Without an icon only a check box or radio with LEADING
	 * text is handled, using the look-and-feel indicator, and the gap is all free width: width
	 * 100, text 40, icon 13, margins 4, insets 4 give 39. With an icon the gap is half the width
	 * plus half the text less text and icon: 50 + 20 - 56 = 14 for text 40, icon 16. Gaps of 0 or
	 * less are not applied.
	 */
	public static final void pvxTextIconLayout(AbstractButton b) {
		Icon ic = b.getIcon();
		boolean defaultIcon;
		if (ic == null) {
			if (b.getHorizontalTextPosition() != SwingConstants.LEADING)
				return;
			defaultIcon = true;
			if (b instanceof JCheckBox)
				ic = UIManager.getIcon("CheckBox.icon");
			else if (b instanceof JRadioButton)
				ic = UIManager.getIcon("RadioButton.icon");
			else
				defaultIcon = false;
		} else
			defaultIcon = false;
		if (ic == null){
			return;
		}
		String label = b.getText();
		if (label.equals(""))
			return;
		Font fnt = b.getFont();
		if (fnt == null)
			return;
		Insets margin = b.getMargin();
		if (margin == null)
			return;
		FontMetrics fm = b.getFontMetrics(fnt);
		int width = b.getWidth();
		int textWidth = fm.stringWidth(label);
		int iconWidth = ic.getIconWidth();
		Insets ins = b.getInsets();
		int insTot = ins.left + ins.right;
		int marTot = margin.left + margin.right;
		int gap;
		if (defaultIcon)
			gap = width - (textWidth + iconWidth) - marTot - insTot;
		else
			gap = width / 2 + textWidth / 2 - (textWidth + iconWidth);
		if (gap > 0){
			b.setIconTextGap(gap);
		}
	}

	/**
	 * Tries to obtain an image via a spec. A spec may be "" or a string like
	 * string= e.g. xx=yy.gif or stop, question, exclamation, info
	 */
	public Image getSysImage(String in, Component c) {
		// "kind=spec" loads spec and installs it in UIManager as the JOptionPane icon for stop,
		// question, exclamation or info, so later message boxes show it; a plain name loads the
		// look and feel's own icon from its icons folder.
		Image img = null;
		String idNam = "";
		int idx = in.indexOf('=');
		if (idx > 0) {
			String imageSpec = in.substring(idx + 1);
			String iconKind = in.substring(0, idx);
			ImageIcon loadedIcon = new ImageIcon(uniGetImage(imageSpec, false, c));
			if (iconKind.equals("stop"))
				idNam = "OptionPane.errorIcon";
			else if (iconKind.equals("question"))
				idNam = "OptionPane.questionIcon";
			else if (iconKind.equals("exclamation"))
				idNam = "OptionPane.warningIcon";
			else if (iconKind.equals("info"))
				idNam = "OptionPane.informationIcon";
			UIManager.put(idNam, loadedIcon);
			img = loadedIcon.getImage();
		} else {
			if (in.equals("stop"))
				idNam = "Error.gif";
			else if (in.equals("question"))
				idNam = "Question.gif";
			else if (in.equals("exclamation"))
				idNam = "Warn.gif";
			else if (in.equals("info"))
				idNam = "Inform.gif";
			if (idNam.length() > 0) {
				Class laf = UIManager.getLookAndFeel().getClass();
				java.net.URL url = laf.getResource("icons/" + idNam);
				if (url != null) {
					ImageIcon icon = new ImageIcon(url);
					img = icon.getImage();
				}
			}
		}
		// Null for an unknown plain name, or one the look and feel has no icon for.
		return img;
	}

	public TextPlaneView makeTextPlaneView(PvxCanvas parent, Component current,
			PvxHost host) {
		return new SwingDefaultTextPlaneView(parent, current, host);
	}

	public String[] getAvailableFontNames() {
		GraphicsEnvironment g = GraphicsEnvironment
		.getLocalGraphicsEnvironment();
		return g.getAvailableFontFamilyNames();
	}

	public String getFileBox(String defatlt, String title,
			boolean forSaving) {
		// An empty default starts the chooser in its default directory and an empty title keeps
		// the default title; cancelling returns "".
		String ret = "";
		if (defatlt.equals(""))
			defatlt = null;
		JFileChooser fch = new JFileChooser(defatlt);
		if (!title.equals(""))
			fch.setDialogTitle(title);
		int res;
		if (forSaving)
			res = fch.showSaveDialog(getHighCanvas().getTextPlaneView()
					.getTopFrame());
		else
			res = fch.showOpenDialog(getHighCanvas().getTextPlaneView()
					.getTopFrame());
		if (res == JFileChooser.APPROVE_OPTION)
			ret = fch.getSelectedFile().getAbsolutePath();
		return ret;
	}
}
