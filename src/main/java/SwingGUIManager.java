import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class SwingGUIManager  extends PvxGUIManager {
	MainWindow MainWin;
	PvxPopup popup=null;
	int rmnByte;
	
	public SwingGUIManager(PvxHost host) {
		super(host);
		// The guard keeps ",MenuCtl," from being appended twice, so the list keeps one
		// comma-delimited entry per name.
		if (!super.commonProps.endsWith(",MenuCtl,")) {
			super.commonProps= super.commonProps +  ",MenuCtl," ;
		}
		// Code 30 is handled by the MENUCTL branch of setComponentPropertyValue.
		comnProps.put("MENUCTL",new Integer(30));	
	}

	/**
	 *  Return if applet can access clip Board
	 */
	public boolean canAccessClipBoard() {
		// With no security manager installed, clipboard access is always reported as allowed.
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			try {
				sm.checkSystemClipboardAccess();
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
			// Only SwingWindow instances can be passed here, otherwise the cast throws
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
		// The new high window must be a SwingWindow, otherwise the cast throws.
		MainWin.highWindow = (SwingWindow)newHighWindow;
	}
	
	/**
	 * Set MainWindow for this port
	 */
	public void setMainWindow(MainWindow mainWin)
	{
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
		// The current high window must be a PvxWindow for this cast to succeed.
		return ((PvxWindow)getHighWindow()).getPvxCompContainer();
	}

	/**
	 * Default set property of a component to a value  . 
	 */
	public void setComponentPropertyValue(String prop,String val ,Object un,boolean getUpdatePrint){
		Component targ=null;    
		Rectangle bounds;
    	// Lookups in comnProps use the upper-cased name. The original spelling is still kept in
    	// prop for DefaultPvxComponent.
    	String key = prop.toUpperCase(JavXUtil.local);
    	// For a button group, ID changes the group itself. Every other property goes to the button
    	// that getPvxButtonFromGroup returns.
    	if (un instanceof pvxButtonGroup){
    		pvxButtonGroup group=(pvxButtonGroup) un;
    		if (key.equals("ID")){
    			group.setCurId(JavXUtil.stringToInt(val) );
    			return;
    		}
    		targ= getPvxButtonFromGroup(group);
    	}else{
    		targ=(Component) un;
    	}    	
		// The code stored for a known key picks the branch. Keys not in comnProps are passed on to
		// the component's own setPropVal.
		if (comnProps.containsKey(key)) {
			switch (((Integer) comnProps.get(key)).intValue()) {
			case 2:
				bounds=targ.getBounds();
				// The column is given in characters, so a value of "2.5" with a char width of 8
				// puts x at 20 pixels.
				bounds.x=(int)(Float.parseFloat(val)* MainWin.highCanvas.getTextPlaneModel().getCharWidth());
				targ.setBounds(bounds);
			   	break;
			case 0:
			case 1:
				String c=val.toUpperCase(JavXUtil.local);
				if (targ instanceof pvxScrollPane) {
                    // A scroll pane forwards colours to its viewport's view, not to the pane
                    // itself.
                    targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                }
				if (targ instanceof PvxGrid) {
            		if(c.equals("DEFAULT")){
            			((PvxGrid)targ).setXColour(textCtrlColor,true);
            		}else{
            			((PvxGrid)targ).setXColour(getPvxColor(c,true),true);
            		}
            	}
            	// DEFAULT gives buttons extendedScreenColours[15] and every other component
            	// textCtrlColor.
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
                bounds=targ.getBounds();
			 	bounds.width=(int)(Float.parseFloat(val)*MainWin.highCanvas.getTextPlaneModel().getCharWidth());
			 	targ.setBounds(bounds);
			 	break;
             
			case 6:
				if(targ instanceof pvxDropBox) {
					((pvxDropBox)targ).setMaximumRowCount(1);
					((pvxDropBox)targ).setMaximumRowCount((int)Float.parseFloat(val)/MainWin.highCanvas.getTextPlaneModel().getCharHeight());
				} else{
					bounds=targ.getBounds();
					// Components other than drop boxes take the height in pixels.
					bounds.height=(int) Float.parseFloat(val);
					targ.setBounds(bounds);
				}
             	break;

			case 13:
			case 14:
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
                bounds=targ.getBounds();
				// Unlike the character-based x branch, this one takes pixels.
				bounds.x=(int)Float.parseFloat(val);
				targ.setBounds(bounds);
			    break;	
			case 5:
                    if(targ instanceof pvxScrollPane) {
                        targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                    }
					// The value is compared as a number, so "1" and "1.0" enable and any other
					// number disables. Non-numeric text throws NumberFormatException.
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
				// Only the first character is used, so an empty value throws
				// StringIndexOutOfBoundsException.
				if (targ instanceof AbstractButton) {
					((AbstractButton)targ).setMnemonic(val.charAt(0));
				} else if (targ instanceof SwingBasicTextComponet) {
					((SwingBasicTextComponet)targ).setHotKeyCh(getHotKey(val.charAt(0)));
				}
				break;
			case 30:
				RightMouseListener TPmLst=null;
				if (targ instanceof SwingButtonComponent){
					TPmLst=((SwingButtonComponent)targ).getRightMouseListener();
				}else if(targ instanceof SwingBasicTextComponet){
					TPmLst=((SwingBasicTextComponet)targ).getRightMouseListener();
					
				}
				int menuCtl=Integer.parseInt(val);
				// A listener that already exists is reused and only gets its menu control number
				// updated, so a component never gets a second one.
				if (null==TPmLst){
					if (targ instanceof SwingButtonComponent){
						((SwingButtonComponent)targ).addRightMouseListener(menuCtl);
					}else if (targ instanceof SwingBasicTextComponet){
						((SwingBasicTextComponet)targ).addRightMouseListener(menuCtl);
					}
				}else{
					TPmLst.mnu_ctl=menuCtl;
				} 		
				break;
			case 26:
				if (targ instanceof AbstractButton) {
					AbstractButton ab=((AbstractButton)targ);
					// '~' means no mnemonic was given
					char mHot='~';
					// Only the first '&' is looked at. "&Save" shows "Save" with mnemonic 'S', and
					// a trailing '&' is left in the text.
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
					// A '~' after '&' is removed like any other '&' pair, but no mnemonic is set
					// for it.
					if (mHot!='~') {
                        ab.setMnemonic(mHot);
                    }
				} else {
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
					// A pvxRadio only reaches here when un was a pvxButtonGroup, so this cast
					// relies on that. The first radio whose subId matches is selected.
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
                    if(Float.parseFloat(val)==1){
						targ.setVisible(true);
					} else {
                        targ.setVisible(false);
                    }
				break;
	
			case 15:
				bounds=(targ.getBounds());
				bounds.y=(int)Float.parseFloat(val);
				targ.setBounds(bounds);
				break;	
				
			case 18:
                bounds=(targ.getBounds());
				bounds.width=(int)Float.parseFloat(val);
				targ.setBounds(bounds);
			   	break;

			case 19:
				if(targ instanceof pvxScrollPane) {
					targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
				}
				if (targ instanceof PvxTextComponent) {
					boolean b=false;
					// Any non-zero integer turns auto on, and non-numeric text throws.
					if (Integer.parseInt(val)!=0){
						b=true;
					}
					((PvxTextComponent)targ).setAuto(b);
				} else { 
                    pvxHost.synCan(88);
                }
			   	break;

			case 10:
				bounds=targ.getBounds();
				int i=(0);
				// leave room for the menu bar of a dialog with a menu
				if (MainWin.highWindow.isDialWMnu()) {
                    i+=JavXUtil.MENUBAR_H;
                }
				// The row is given in characters, so row 3 with a char height of 16 gives y = 48,
				// plus MENUBAR_H for a dialog with a menu.
				bounds.y=(int) (Float.parseFloat(val)*MainWin.highCanvas.getTextPlaneModel().getCharHeight())+i;
				targ.setBounds(bounds);
			    break;
			    
			case 11:
				if (targ instanceof pvxDropBox) {
						((pvxDropBox) targ).setMaximumRowCount(1);
						((pvxDropBox) targ).setMaximumRowCount(
							(int) Float.parseFloat(val));
				} else if(targ instanceof JTextField){ 
					 // This leaves the switch without changing a text field's height. The
					 // revalidate and repaint below still run.
					 break;			
				}
				else{
					bounds=targ.getBounds();
					// The height is given in character rows. For a scroll pane the border's top
					// and bottom insets are added so the view still shows the full rows. For
					// example, 3 rows × 16 with a 1-pixel border gives 50.
					bounds.height=(int) (Float.parseFloat(val)*MainWin.highCanvas.getTextPlaneModel().getCharHeight());
					i=0;
					if (targ instanceof pvxScrollPane) {
						Insets dd=(null);
						 Border b=((pvxScrollPane)targ).getBorder();
						 if (b!=null) {
							 dd=b.getBorderInsets(targ);
							 i=dd.top+dd.bottom;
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
				if (val.equals("1")) {
					targ.requestFocus();
				}	 
			    break;
	
			case 23:
				if(targ instanceof pvxScrollPane) {
                    targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                }
				try {
					Font t;
	
					// font options are passed as a length-prefixed byte buffer
					byte[] dd= new byte[2+val.length()];
					i=val.length();
					dd[0]=(byte) ((i>>8)&0xFF00);
					dd[1]=(byte) ((i)&0xFF);
					// ISO-8859-1 encodes one byte per char, so the byte count always equals
					// val.length() and the copy fills the buffer exactly.
					System.arraycopy(val.getBytes("ISO-8859-1"), 0, dd, 2, i);
					t=Font.decode(getFntOpt(dd, null, 0, MainWin.highCanvas.getTextPlaneModel().getCurFont().getSize()));

					if (targ instanceof PvxGrid) {
					    ((PvxGrid)targ).setNewCellFont(t);
					} else {
					    targ.setFont(t);
					}
				} catch (UnsupportedEncodingException ex) {}
				break;
	
			case 24:
				if(targ instanceof pvxScrollPane) {
                    targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
                }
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
					// The incoming index is 1-based, so "1" selects the first row or item. Major
					// codes not listed here are ignored.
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
				if (targ instanceof pvxScroll) {
					((pvxScroll)targ).setBlockIncrement(Integer.parseInt(val));
				}
			    break;
			    
			case 27:
				if (targ instanceof PvxComponent) {
					((PvxComponent)targ).setEOM(Byte
							.parseByte(val));
				}
			    break;
			case 28:
				if (targ instanceof JComponent)
				{
					JComponent jcomp = (JComponent) targ ;
					jcomp.setToolTipText(val);
					// The tooltip is also copied to the scroll pane's view, so it appears over the
					// content as well as the pane.
					if(jcomp instanceof JScrollPane)
					{	Component jsComp = ((JScrollPane)jcomp).getViewport().getView(); 
						if (jsComp instanceof JComponent)
							((JComponent)jsComp).setToolTipText(val);
					}
				}
			    break;			
			case 29:
				// A grid inside a scroll pane takes this property through its own setPropVal,
				// under the upper-cased key.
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
					// Names and values are paired in order, and pairing stops at the shorter list.
					// For example, names "A,B$" with separator "|" and value "1|2" set A=1 with
					// update and B=2 without.
					StringTokenizer names=new StringTokenizer(propList, ",");
					StringTokenizer values=new StringTokenizer(val, propSep);
					while (names.hasMoreElements() && values.hasMoreElements()) {
						String name=names.nextToken().toString();
						String value=values.nextToken().toString();
						boolean update;
						// a trailing '$' marks a property set without update
						if (name.endsWith("$")) {
							update=false;
							name=name.substring(0, name.length()-1);
						} else {
							update=true;
						}
						// Each nested call resolves, revalidates and repaints on its own. It
						// receives the resolved component, not the original button group.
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
			
			// Every coded property ends by revalidating and repainting targ. That may be a scroll
			// pane's view rather than the object passed in.
			targ.invalidate();
			targ.validate();
			targ.repaint();
		} else {
			// For uncoded properties the target must implement PvxComponent. A DefaultPvxComponent
			// receives the name in its original case.
			if(targ instanceof pvxScrollPane) {
                targ=(JComponent) ((pvxScrollPane)targ).getViewport().getView();
            }else if (targ instanceof DefaultPvxComponent){
				key=prop;
			}			
			
			((PvxComponent)targ).setPropVal(key,val,getUpdatePrint);
		}
	}
	
}
