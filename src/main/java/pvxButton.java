/*
 * A Swing button that reports activation as a control event carrying its ctlValue, sent through a
 * focus subject rather than left to plain action listeners. The constructor applies an options bit
 * mask in scanOptions (disabled, hidden, borderless, transparent, signal-only), installs up to
 * four state icons, and wires focus, key, action and right-click listeners. A click or Enter fires
 * the control only while the button has focus or is signal-only; FocusEventHandler keeps hasFocus
 * current and passes focus changes to the same subject. ativatedBy records the activating key and
 * is cleared to 0 by the first read through getEOM or getActivatedBy.
 */
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicButtonUI;

public class pvxButton extends JButton implements java.awt.event.ActionListener,SwingButtonComponent {
    /**
     * Each property name ends with a comma, the last one included, and getProps returns the string
     * unchanged.
     */
    public static final String props="BackColour,BackColor,BitmapPosition,Col,Cols,CtlName,Enabled,Eom,Focus,Font,Height,HoverColour,hWnd,"+
                                     "Key,Left,Line,Lines,Parent,Text,TextColour,TextColor,Top,Visible,Width,Msg,MenuCtl,OnFocusCtl,";
    int ctlValue,options;
    int focusValue;
    String message,prevMess;
    boolean hasFocus,makeVisible,signlOnly;
    /**
     * ativatedBy holds a key code as a byte: 13 after construction or Enter, 32 after Space, 0
     * once it has been read.
     */
    byte major,ativatedBy;
    MainWindow applet;
    ImageIcon[] icn;
    String iconName;
    pvxSingleLine qryLine;
    /**
     * The text plane's mouse handler, attached as a motion listener only while the button is
     * disabled.
     */
    TextPlaneMouseListener mlist;
    ConcretePvxFocusSubject focusSubject;
    RightMouseListener rml;
    PropertyListHelper plh;
    PvxGUIManager guiMngr;
    SwingButtonHelper btnHelper;

    public pvxButton(int ctlValue,String text,ImageIcon[] icn,int options,String mess,Font f,String promptMess,
                     char mnem,byte major,MainWindow applet,boolean iconLeft,int rightClickSeq) {
        // icn must have at least one element. With option 0x080000 it needs four. Text and icon are
        // set below, once guiMngr is there for the icon that setText may load.
        super();
        focusValue=0;
        // Starts as if Enter had activated the button, so an EOM read before any key press yields
        // 13.
        ativatedBy=13;
        setFont(f);
        this.applet=applet;
        guiMngr=(PvxGUIManager)this.applet.conCon.getPvxGuiManager();
        setText(text);
        // setText may already have set an icon from a {name} in the text; a non-null icn[0]
        // replaces it.
        if(icn[0]!=null)
            setIcon(icn[0]);
        if(rightClickSeq!=0) {
            rml=new RightMouseListener(rightClickSeq,applet);
            addMouseListener(rml);
        }
        // Alignment is changed only when the button shows both an icon and text.
        if(icn[0]!=null&&!text.equals("")) {
            if(iconLeft) {
                setHorizontalAlignment(SwingConstants.LEFT);
                setHorizontalTextPosition(SwingConstants.RIGHT);
            }
            else {
                setHorizontalTextPosition(SwingConstants.LEFT);
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        }
        this.icn=icn;
        this.options=options;
        scanOptions();
        // The helper gets the options only after scanOptions has applied them.
        btnHelper=new SwingButtonHelper(this,this.options); // get a helper to deal with several problems
        this.major=major;
        // This branch replaces the icon set from icn[0] above: icn[0] becomes the disabled image
        // and icn[1] the normal one.
        if((this.options&0x080000)!=0) { // four-state icon button: disabled, normal, rollover, pressed
            setFocusPainted(true);
            setBorder(null);
            setDisabledIcon(this.icn[0]);
            setIcon(this.icn[1]);
            setRolloverIcon(this.icn[2]);
            setPressedIcon(this.icn[3]);
            setHorizontalTextPosition(SwingConstants.CENTER);
        }
        else {
            // Without the four-state option, a second icon is used only as the pressed image.
            if(this.icn.length>1&&this.icn[1]!=null)
                setPressedIcon(this.icn[1]);
        }
        setMargin(new Insets(0,0,0,0));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        if(!mess.equals(""))
            setToolTipText(mess);
        // '~' means no mnemonic.
        if(mnem!='~')
            setMnemonic(mnem);
        this.ctlValue=ctlValue;
        message=promptMess;
        addFocusListener(new FocusEventHandler(this));
        addKeyListener(new KeyEventHandler(this));
        addActionListener(this);
        // pvxKeyListener receives the same key events as KeyEventHandler.
        addKeyListener(new pvxKeyListener(this.applet.conCon));
        // setEnabled fetches this handler on its own, because scanOptions can call
        // setEnabled(false) before this line has run.
        mlist=this.applet.highCanvas.getTextPlaneView().getMouseEventHandler();
        focusSubject=new ConcretePvxFocusSubject(this,this.applet.conCon, guiMngr);
    }

    /**
     * Removes the action, motion and right-click listeners and the focus subject's observers; the
     * focus and key listeners stay attached.
     */
    public void removeAllPvxListeners() {
        removeActionListener(this);
        removeMouseMotionListener(mlist);
        if(rml!=null)
            removeMouseListener(rml);
        focusSubject.removeAll();
    }

    @Override
    public void setBounds(int x,int y,int width,int height) {
        super.setBounds(x,y,width,height);
        SwingGUIManager.pvxTextIconLayout(this);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        SwingGUIManager.pvxTextIconLayout(this);
    }

    private void scanOptions() {
        if((options&0x00000001)!=0)
            setEnabled(false);
        if((options&0x00000002)!=0) // set visible false
            setVisible(false);
        // Either bit removes the border; on the Windows look and feel under XP a basic button
        // border is set first and then left unpainted.
        if((options&0x00000004)!=0||(options&0x00400000)!=0) { // remove border
            if(UIManager.getLookAndFeel().getName().toLowerCase().equals("windows")&&JavXUtil.clientOS.endsWith("XP"))
                setBorder(BasicBorders.getButtonBorder());
            setBorderPainted(false);
        }
        // Under the Windows look and feel on XP the basic button UI is installed so that
        // setOpaque(false) has an effect.
        if((options&0x00100000)!=0) { // transparent
            if(UIManager.getLookAndFeel().getName().toLowerCase().equals("windows")&&JavXUtil.clientOS.endsWith("XP"))
                setUI(new BasicButtonUI());
            setOpaque(false);
        }
        // A signal-only button cannot take focus when clicked, so actionPerformed and Enter fire
        // it without checking hasFocus.
        if((options&0x00200000)!=0) { // signal only and never has focus
            signlOnly=true;
            setRequestFocusEnabled(false);
        }
    }

    public byte getMajor() {
        return(major);
    }

    @Override
    public void doClick(int pressTime) {
        removeActionListener(this);
        super.doClick(pressTime);
        addActionListener(this);
    }

    public int getCtl() {
        return(ctlValue);
    }

    public String getProps() {
        return props;
    }

    public String getPropVal(String prop,boolean toScript) {
        return btnHelper.getPropVal(prop,toScript);
    }

    public void setPropVal(String property,String value,boolean onlySwing) {
        btnHelper.setPropVal(property,value,onlySwing);
    }

    public String getCtlString() {
        return "Ctl"+ctlValue;
    }

    /**
     * A mouse click on an ordinary button that does not have focus does nothing here.
     */
    public void actionPerformed(ActionEvent ae) {
        if(hasFocus||signlOnly) // in case of buttons that don't get focus
            fireCtl(ctlValue);
    }

    public void setIconName(String name) {
        iconName=name;
    }

    public String getIconName() {
        return iconName;
    }

    @Override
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

    public boolean isManagingFocus() {
        return(true);
    }

    public boolean isFocusTraversable() {
        return(true);
    }

    /**
     * Returns the stored key as a one-character string and then clears it, e.g. after Enter the
     * first call gives "\r" and the next gives "\0".
     */
    public String getActivatedBy() {
        String activator=""+(char)ativatedBy;
        ativatedBy=0;
        return(activator);
    }

    public String getMessage() {
        return(message);
    }

    public void setMessage(String val) {
        message=val;
    }

    public boolean getSignalOnly() {
        return(signlOnly);
    }

    public void setSignalOnly(boolean val) {
        // A signal-only button is also kept from taking focus when clicked, and clearing the flag
        // allows it again.
        signlOnly=val;
        setRequestFocusEnabled(!signlOnly);
    }

    @Override
    public void setText(String val) {
        iconName="";
        int beginBit=val.indexOf('{');
        if(beginBit!=-1) {
            int endBit=val.indexOf('}');
            if(endBit>beginBit+1) {
                String nxtIcn=val.substring(beginBit+1,endBit);
                // The name is trimmed for the lookup, but iconName keeps the untrimmed form.
                Image im=guiMngr.uniGetImage(nxtIcn.trim(),false,this);
                if(im!=null) {
                    iconName=nxtIcn;
                    this.setIcon(new ImageIcon(im));
                }
                val=val.substring(0,beginBit)+val.substring(endBit+1);
            }
        }
        else if(this.getIcon()!=null)
            setIcon(null);
        super.setText(val);
        SwingGUIManager.pvxTextIconLayout(this);
    }

    public void setFocusVal(int val) {
        focusValue=val;
    }

    public int getFocusVal() {
        return(focusValue);
    }

    public void setPvxState(String prop) { // no-op
    }

    /**
     * Read-and-clear: the next call returns 0 until setEOM or a key press stores a new code.
     */
    public byte getEOM() {
        byte retVal=ativatedBy;
        ativatedBy=0;
        return retVal;
    }

    public void setEOM(byte key) {
        ativatedBy=key;
    }

    public RightMouseListener getRightMouseListener() {
        return rml;
    }

    /**
     * Replaces the stored reference that removeAllPvxListeners uses to remove the right-click
     * listener.
     */
    public void addRightMouseListener(int pressRef) {
        rml=new RightMouseListener(pressRef,applet);
        addMouseListener(rml);
    }

    public PropertyListHelper getPropertyListHelper() {
        return plh;
    }

    public void setPropertyListHelper(PropertyListHelper plh) {
        this.plh=plh;
    }

    private void fireCtl(int ctlVal) {
        focusSubject.notifyCtlEventObservers(ctlValue); // always reports this button's own ctlValue
    }

    /**
     * Enter records 13 and fires under the same focus rule as actionPerformed; Space only records
     * 32 and leaves any firing to actionPerformed.
     */
    static class KeyEventHandler extends KeyAdapter {
        private final pvxButton button;

        KeyEventHandler(pvxButton button) {
            this.button=button;
        }

        @Override
        public void keyPressed(KeyEvent ke) {
            if(ke.getKeyCode()==KeyEvent.VK_ENTER) {
                button.ativatedBy=13;
                if(button.hasFocus||button.signlOnly) // in case of buttons that don't get focus
                    button.fireCtl(button.ctlValue);
            }
            else if(ke.getKeyCode()==KeyEvent.VK_SPACE) {
                button.ativatedBy=32;
            }
        }
    }

    /**
     * Keeps hasFocus in step with real focus, because actionPerformed and Enter test it before
     * firing.
     */
    static class FocusEventHandler extends FocusAdapter
    {
        private final pvxButton button;

        FocusEventHandler(pvxButton button)
        {
            this.button=button;
        }

        @Override
        public void focusGained(FocusEvent e) {
            button.hasFocus=true;
            button.focusSubject.notifyFocusObservers(e);
        }

        @Override
        public void focusLost(FocusEvent e) {
            button.hasFocus=false;
            button.focusSubject.notifyFocusObservers(e);
        }
    }
}
