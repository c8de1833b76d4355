/*
 * A single-line Swing text field that turns user actions into numeric control events for its
 * observers. The constructor installs a LimitedPlainDocument whose listener sets changed, then
 * applies the option bits and attaches the hotkey, focus, key and mouse handlers. Those handlers
 * set an end-of-message byte (eom) and call fireCtl, which passes a control number to
 * focusSubject's observers. getPvxText then packs eom and the text into bytes. The nested handlers
 * share the changed, hasFocus, auto, ctlSent and ctlSend flags, and getEOM clears eom, so each end
 * action can be read only once.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;

public class pvxSingleLine extends JTextField implements DocumentListener,ActionListener,KeyListener,SwingBasicTextComponet
{
	/**
	 * ctlValue is the control number fireCtl sends for this field; focusValue, when nonzero, is
	 * fired on focus gain instead.
	 */
	int			ctlValue,focusValue=0;
	int			options;
	byte		major;
	/**
	 * Code of the last ending action (1 click, 2 double click, 9 tab, 13 enter, function keys); 0
	 * means none.
	 */
	private byte		eom=0;
	boolean		hasFocus,changed,write,auto,striptrl,editMode,ctlSent;
	/**
	 * Set by Tab or a function key to the current changed state; it decides whether keyPressed
	 * fires the control.
	 */
	boolean		ctlSend;
	String		message,prevMess,format;
	Hashtable	actions;
	pvxListBox	pvxList;
	protected boolean bspace,rArrow,delete,kEnd;
	/**
	 * Caret position saved on the last permanent focus loss; -1 until then.
	 */
	protected int	pos=-1;
	LimitedPlainDocument	ltd;
	MainWindow		applet;
	TextPlaneMouseListener	mlist;
	pvxKeyListener	pkl;
	TextFieldPropUtil	propUtil;
	ConcretePvxFocusSubject focusSubject;
	RightMouseListener rml;
	PropertyListHelper  plh;
	KeyStroke key;

	/*
	 *	used for:
	 		  single line
	 */

	public pvxSingleLine(int ctlVal,String message, Font fnt,int options,String tip,int maxChars,String text,String format,KeyStroke key,byte major,MainWindow applet,int rtMsCd)
	{
		this.applet=applet;
		this.format=format;
		this.options=options;
		setOpaque(true);
		this.major=major;

		// The document listener is added before setText(text), so the initial text already sets
		// changed; focusGained clears it again.
		ltd=new LimitedPlainDocument(0,options);
		setDocument(ltd);
		ltd.addDocumentListener(this);	//for limited plain

		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.ctlValue=ctlVal;
		setFont(fnt);
		this.message=message;
		setText(text);

		// Set pvx specific options
		if(!tip.equals("")) setToolTipText(tip);
		// scanOptions can call setEnabled before mlist is assigned below, so setEnabled fetches
		// the mouse handler itself when mlist is null.
		scanOptions();

		addFocusListener(new FocusEventHandler(this));
		addActionListener(this);
		// The stroke is registered with this field as its action listener, so pressing it anywhere
		// in the window reaches actionPerformed.
		setHotKeyCh(key);  	// Swing way to handle hotkeys

		// pkl receives the keys that enterListener does not finish handling itself.
		pkl=new pvxKeyListener(applet.conCon,true);
		addKeyListener(new enterListener(this));		//handle return,tab

		addMouseListener(new MouseEventHandler(this));
		mlist=applet.highCanvas.getTextPlaneView().getMouseEventHandler();

		propUtil=new TextFieldPropUtil(this,this.options,maxChars);
		if(rtMsCd!=0) {
			rml=new RightMouseListener(rtMsCd,applet);
			addMouseListener(rml);
		}
		// fireCtl depends on focusSubject, so control events can only be sent once this line has
		// run.
		focusSubject=new ConcretePvxFocusSubject(this,applet.conCon,(PvxGUIManager)applet.conCon.getPvxGuiManager());
	}
	
	public void removeAllPvxListeners()
	{
		removeActionListener(this);	//remove pvx low level action listener
		removeMouseMotionListener(mlist);	//remove pvx low level mouse listener
		if(rml!=null)
			removeMouseListener(rml);			//remove right mouse listner
		focusSubject.removeAll();			//pvx observers
	}
	
	public void setAuto(boolean auto) { this.auto=auto; }
	public boolean getAuto() { return auto; }
	/**
	 * Bit 0x80 right-aligns and wins over 0x100 (center). 0x001 disables, 0x800 makes read-only,
	 * 0x80000 drops the border, 0x002 hides, 0x1000 sets auto, 0x100000 trims text and 0x008 sets
	 * edit mode. The three flags are only ever set true here. For example, options 0x1080 gives a
	 * right-aligned auto field.
	 */
	public void scanOptions() {
		if( (options&0x80)!=0 )
			setHorizontalAlignment(RIGHT);
		else if( (options&0x100)!=0 )
			setHorizontalAlignment(CENTER);
		if( (options&0x001)!=0 )
			setEnabled(false);
		if( (options&0x800)!=0 )
			setEditable(false);
		if( (options&0x80000)!=0 )
			setBorder(null);
		if( (options&0x002)!=0 )
			setVisible(false);
		else
			setVisible(true);
		if( (options&0x1000)!=0 )
			auto=true;
		if( (options&0x100000)!=0 )
			striptrl=true;
		if( (options&0x008)!=0 )
			editMode=true;
		Insets mlPad=MainWindow.mlPad;
		if(mlPad!=null) setMargin(mlPad);
	}

	public byte getMajor() { return major; }
	/**
	 * Reading clears eom: after a double click the first call returns 2 and the next returns 0.
	 */
	public byte getEOM()
	{
		byte v=eom;
		eom=0;
		return v;
	}
	public void setEOM(byte b) { eom=b; }

	/**
	 * In auto mode the control fires before the text is replaced. changed is cleared afterwards
	 * because setText itself raises document events.
	 */
	public void setPvxText(String txt)
	{
		if(auto) fireCtl(ctlValue);
		if(striptrl) txt=txt.trim();

		setText(txt);
		setCaretPosition(0);
		changed=false;
	}

	public void addListBox(pvxListBox pv)
	{
		pvxList=pv;
		addKeyListener(new varListKeyListener(this));
	}

	public void registerCtl() { applet.setHighCtrl(this); }
	public void registerCtlLostFocus() { applet.highCanvas.getTextPlaneView().getMse().setLstCtrlToLoseFocus(ctlValue); }

	/**
	 * trim removes both leading and trailing whitespace, so length checks and getPvxText see the
	 * trimmed text when striptrl is set.
	 */
	public String	getText()
	{
		if(striptrl) return super.getText().trim();
		else return super.getText();
	}
	/**
	 * Layout: byte 0 is the consumed eom, bytes 1 and 2 are -1, then one byte per character with
	 * the high bits cut off. Example: "AB" with eom 9 gives {9,-1,-1,65,66}.
	 */
	public byte[] getPvxText()
	{
		String text=getText();
		int length=text.length();
		byte[] pvxb=new byte[length+3];

		pvxb[0]=getEOM();
		pvxb[1]=(byte)-1;
		pvxb[2]=(byte)-1;
		for(int i=0; i < length;i++)
			pvxb[i+3]=(byte) text.charAt(i);
		return pvxb;
	}
	public int getCtl() { return ctlValue; }
	public void setFocusVal(int val) { focusValue = val; }
	public int getFocusVal() { return focusValue; }
	/**
	 * The property names are comma-delimited with a leading and a trailing comma.
	 */
	public String getProps() { return ",Len,Lock,Nul,Scroll,Sep,SelectLength,SelectOffset,SelectText,SignalOnExit,Uppercase,"; }
	public String getPropVal(String prop,boolean isForPvx) { return propUtil.getPropVal(prop); }
	public void setPropVal(String prop,String value,boolean isForPvx) { propUtil.setPropVal(prop,value); }
	public String getCtlString(){ return new StringBuffer().append("Ctl").append(ctlValue).toString();	}
	
	/**
	 * This acts only on a real change of state: a disabled field gets the mouse-motion handler
	 * mlist, and enabling removes it.
	 */
	public void setEnabled(boolean b) {
		if(b!=isEnabled()) {
			if(mlist==null)
				mlist=applet.highCanvas.getTextPlaneView().getMouseEventHandler();
			if(b)
				removeMouseMotionListener(mlist);
			else
				addMouseMotionListener(mlist);
			super.setEnabled(b);
		}
	}


	/**
	 * This runs both for the hotkey and for JTextField's own Enter action.
	 */
	public void actionPerformed(ActionEvent e) {
		// We use hot keys for traversal so force necessary focus.
		if(!hasFocus) requestFocusInWindow();
	}

	private void adjustCaretForward(int len) {
	}

	private void adjustCaretBackward(int p) {
	}

	public boolean isManagingFocus() { return true; }
	public boolean isFocusTraversable() { return true; }

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message=message; }
	public void keyTyped(KeyEvent e) { }
	public void keyReleased(KeyEvent e) { }
	public void keyPressed(KeyEvent e) { }
	public void changedUpdate(DocumentEvent e) { }

	public void removeUpdate(DocumentEvent e)
	{ changed=true;	}
	public void insertUpdate(DocumentEvent e)
	{
		if(ltd!=null) changed=true;
	}

	/**
	 * Tracks focus, swaps the status-bar message and fires the control when focus is lost.
	 */
	static class FocusEventHandler extends FocusAdapter {
		private final pvxSingleLine owner;

		FocusEventHandler(pvxSingleLine texter) {
			owner=texter;
		}
		public void focusGained(FocusEvent e) {
			owner.hasFocus=true;
			owner.changed=false;
			owner.registerCtl();

			Component sMessView=owner.applet.highCanvas.getTextPlaneView().getStatusBar();

			// The status bar's current message is saved in prevMess so that a permanent focus loss
			// can restore it.
			if(sMessView!=null&&(!owner.message.equals("")))
			{
				StatusBar stsBar=(StatusBar)sMessView;
				owner.prevMess=stsBar.getMessage();
				stsBar.setMessage(owner.message);
			}

			// Focus returning to the control recorded as the last to lose focus skips the
			// selection and the focusValue event. In edit mode the caret goes to the end with an
			// empty selection; otherwise all text is selected.
			if(owner.applet.highCanvas.getTextPlaneView().getMse().getLstCtrlToLoseFocus()!= owner.ctlValue)
			{
				if(owner.editMode)
				{
					owner.setCaretPosition(owner.getText().length());
					owner.moveCaretPosition(owner.getText().length());
				}
				else
					owner.selectAll();
				if(owner.focusValue!=0) owner.fireCtl(owner.focusValue);
				
			}
		}

		/**
		 * A temporary loss only updates hasFocus and the bookkeeping at the end. A permanent loss
		 * restores the message and fires ctlValue unless it was already sent or auto is set. It
		 * fires when option 512 is set or the text changed, or otherwise when the linked list box
		 * reports a change.
		 */
		public void focusLost(FocusEvent e) {
			owner.hasFocus=false;
			if(!e.isTemporary()) {
				Component sMessView=owner.applet.highCanvas.getTextPlaneView().getStatusBar();
				if(sMessView!=null&&(!owner.message.equals("")))
				{
					((StatusBar)sMessView).setMessage(owner.prevMess);
				}
				if(!owner.ctlSent&&!owner.auto)
				{
					if(((owner.options&512)!=0)||owner.changed)
					{
						owner.fireCtl(owner.ctlValue);
					}
					else if(owner.pvxList!=null)
					{
						if(owner.pvxList.keh.isChanged())
							owner.fireCtl(owner.ctlValue);
					}
				}
				owner.pos=owner.getCaretPosition();
			}
			owner.registerCtlLostFocus();
			owner.ctlSent=false;
			// An empty field shows propUtil.nulStr; this setText marks changed, which the next
			// focusGained clears.
			if(owner.getText().equals("")&&owner.propUtil.nulStr!=null&&!owner.propUtil.nulStr.equals(""))
				owner.setText(owner.propUtil.nulStr);
		}
	}

	static class MouseEventHandler extends MouseInputAdapter {
		private final pvxSingleLine owner;

		MouseEventHandler(pvxSingleLine texter) {
			owner=texter;
		}

		/**
		 * A single click sets eom 1; a double click sets eom 2 and also fires the control in auto
		 * mode.
		 */
		public void mouseClicked(MouseEvent e)
		{
			if(e.getClickCount() > 1)
			{
				owner.setEOM((byte)2);
				if(owner.auto) owner.fireCtl(owner.ctlValue);
			}
			else
				owner.setEOM((byte)1);
		}
		public void mouseEntered(MouseEvent e) { }
		public void mouseExited(MouseEvent e) { }
		public void mousePressed(MouseEvent e) {	}
		public void mouseReleased(MouseEvent e) { }
	}

	static class enterListener	extends KeyAdapter {
		private final pvxSingleLine owner;

		enterListener(pvxSingleLine field) {
			owner=field;
		}

		/**
		 * When mxChr is nonzero and the text has reached it, typed characters other than backspace
		 * are dropped with a beep. This happens only when nothing is selected, since typing would
		 * replace a selection. For example, with mxChr 5 and "abcde", typing 'f' beeps.
		 */
		public void keyTyped(KeyEvent e)
		{
			int mxl=owner.propUtil.mxChr;
			if(mxl!=0)
				if(owner.getText().length() >= mxl)
				{
					if( (e.getKeyChar()!=KeyEvent.VK_BACK_SPACE)&&(owner.getSelectedText()==null))
					{
						e.consume();
						Toolkit.getDefaultToolkit().beep();
					}
				}
		}

		/**
		 * Alt combinations and bare Alt, Shift or Ctrl presses are ignored entirely.
		 */
		public void keyPressed(KeyEvent e)
		{
			int i=e.getKeyCode();
			if((!e.isAltDown())&&(i!=KeyEvent.VK_ALT)&&(i!=KeyEvent.VK_SHIFT)&&(i!=KeyEvent.VK_CONTROL) )
			{
				switch(i)
				{
					// In auto mode Tab goes straight to pkl without firing here; otherwise ctlSend
					// carries the changed state into the shared firing block below.
					case KeyEvent.VK_TAB:
						owner.setEOM((byte)9);
						if(owner.auto) {
							owner.ctlSend=false;
							owner.pkl.keyPressed(e);
							return;
						} else
							owner.ctlSend=owner.changed;
						break;

					case KeyEvent.VK_ENTER:
						// With tabAsEnter, Enter fires only if the field changed and is rewritten
						// into a Tab for pkl. Otherwise it sets eom 13, always fires and never
						// reaches pkl.
						if(ConnectionControl.tabAsEnter) {
							owner.setEOM((byte)9);
							if(owner.changed) owner.fireCtl(owner.ctlValue);
							e.setKeyChar('\t');
							e.setKeyCode(KeyEvent.VK_TAB);
							owner.changed=false;
							
						} else {
							owner.setEOM((byte)13);
							owner.fireCtl(owner.ctlValue);
							owner.changed=false;
							return;
						}						break;

					case KeyEvent.VK_F1:
					case KeyEvent.VK_F2:
					case KeyEvent.VK_F3:
					case KeyEvent.VK_F4:
					case KeyEvent.VK_F5:
					case KeyEvent.VK_F6:
					case KeyEvent.VK_F7:
					case KeyEvent.VK_F8:
					case KeyEvent.VK_F9:
					case KeyEvent.VK_F10:
					case KeyEvent.VK_F11:
					case KeyEvent.VK_F12:
						// eom is the key code plus 17: F1 (112) gives 129, which the byte cast
						// stores as -127.
						if(owner.changed)
							owner.setEOM((byte)(i+17));
						else
							owner.setEOM((byte)0);
						owner.ctlSend=owner.changed;
						break;
						
					case KeyEvent.VK_UP:
						
						// Up and Down send fixed negative command codes and skip pkl.
						owner.fireCtl(-1011);	//cursor up command
						return;
					
					case KeyEvent.VK_DOWN:
						owner.fireCtl(-1012);	//cursor down command
						return;
				}
				// ctlSend is set only by a sending key on a changed field, and the fire clears it.
				if(owner.auto||(owner.changed&&owner.ctlSend)) 
				{
					owner.fireCtl(owner.ctlValue);
					owner.changed=false;
					owner.ctlSend=false;
				}
				// Every key that falls through reaches pkl, including Tab, function keys and Enter
				// rewritten as Tab.
				owner.pkl.keyPressed(e);	//handle all other keys and key combinations.
				return;
			}
		}
	}

	/**
	 * Any key except Enter clears the linked list box's selection.
	 */
	static class varListKeyListener extends KeyAdapter {
		private final pvxSingleLine owner;
		varListKeyListener(pvxSingleLine field) { owner=field; }
		public void keyPressed(KeyEvent e)
		{	//put selection back to top.
			if(e.getKeyCode()!=KeyEvent.VK_ENTER)
				owner.pvxList.clearSelection();
		}
	}

	/**
	 * True whenever bit 512 is set; otherwise it reports whether the text changed.
	 */
	public boolean getSignalOnLostFocus() { return (options&512)!=0 ? true : changed; }
	public void setSignalOnLostFocus(boolean b) { options=JavXUtil.turnOnOrOffBit(b,options,512); }
	public boolean isLoading() { return false; }
	public RightMouseListener getRightMouseListener() { return rml; }
	public void addRightMouseListener(int rtMsCd) { rml=new RightMouseListener(rtMsCd,applet); addMouseListener(rml); }
	public PropertyListHelper getPropertyListHelper() { return plh; }
	public void setPropertyListHelper(PropertyListHelper plh) { this.plh=plh; }
	/**
	 * Any earlier stroke is unregistered first, so only one hotkey stays bound to this field.
	 */
	public void setHotKeyCh(KeyStroke key) {
		if(this.key!=null) {
			unregisterKeyboardAction(this.key);
		}
		this.key=key;
		registerKeyboardAction(this,this.key,WHEN_IN_FOCUSED_WINDOW);
	}
	public String getHotKeyCh() {
		if(key==null) return "";
		// The key code is cast straight to a char, so VK_A (65) gives "A".
		return new StringBuffer().append(((char)key.getKeyCode())).toString();
	}
	
	public void fireCtl(int ctl) {
		focusSubject.notifyCtlEventObservers(ctl);
	}

}
