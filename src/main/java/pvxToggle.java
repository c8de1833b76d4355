/*
 * Shows a toggle button for one member of a dialog control and reports its use to observers held
 * by a ConcretePvxFocusSubject. The constructor applies an options bit mask through scanOptions
 * (disabled, hidden, transparent, signal-only), picks two or four images depending on bit 0x80000,
 * and registers focus, action, key and optional right-click listeners. Each action event notifies
 * observers with ctlValue. A key press of Enter notifies them with 0, and arrow keys move focus
 * around the buttons of the ButtonGroup found by getPvxBtnGrp. The end-of-message byte stored by
 * the key handler is handed out once, either alone through getEOM or together with subId through
 * getChkState.
 */
import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * JToggleButton subclass.
 *
 */
public class pvxToggle extends JToggleButton implements SwingButtonComponent, ActionListener {
    /**
     * ctlValue is the dialog control number, subId identifies this button inside that control, and
     * major ('r' for a global toggle) picks the table its group is looked up in.
     */
    int ctlValue, options, subId;
    /**
     * sendctl is cleared by doClick on Mac and makes actionPerformed skip one action event;
     * hasFocus follows focus gained and lost events; signlOnly comes from option bit 0x200000 or
     * setSignalOnly.
     */
    boolean hasFocus, signlOnly, sendctl=true;
    String message, prevMess;
    /**
     * eom holds the pending end-of-message byte until getEOM reads it and resets it to 0.
     */
    byte major, eom;
    MainWindow applet;
    /**
     * Filled lazily by getPvxBtnGrp and reused afterwards.
     */
    ButtonGroup butGrp;
    /**
     * The text-plane mouse handler; setEnabled attaches it as a motion listener only while the
     * button is disabled.
     */
    TextPlaneMouseListener mlist;
    /**
     * Image name taken from braces in the text, or "" when setText loaded none.
     */
    String iconName;
    ConcretePvxFocusSubject focusSubject;
    RightMouseListener rml;
    PropertyListHelper plh;
    PvxGUIManager guiMngr;

    /**
     * Property reads and writes are passed on to this helper.
     */
    SwingButtonHelper btnHelper;

    public pvxToggle(int ctl, String intextStr, ImageIcon[] grpic, int opts, String ttip, Font fn, int num, String imess, char mnemonic, byte maj, MainWindow app, int rightClickSeq){//constructor
        super(); // the text is set below, once guiMngr is there for the image setText may load
        applet=app;
        // guiMngr must be set before setText, since text with a braced image name loads the image
        // through it.
        guiMngr=(PvxGUIManager)applet.conCon.getPvxGuiManager();
        setText(intextStr);
        options=opts;
        scanOptions();
        btnHelper=new SwingButtonHelper(this, options);
        setContentAreaFilled(true);
        
        // A trailing colon puts the text before the icon, left-aligned, and drops the colon, so
        // "Name:" shows as "Name". This runs before the icons below are set, because setText
        // removes any icon when the text has no braces.
        if(intextStr.endsWith(":")){
            setHorizontalTextPosition(SwingConstants.LEADING);
            setHorizontalAlignment(SwingConstants.LEFT);
            setText(intextStr.substring(0, intextStr.length()-1));
        }
        major=maj;
        subId = num;
        // Option bit 0x80000 selects a borderless four-image button: grpic[0] when disabled, [1]
        // normal, [2] under the mouse and [3] when selected, with the text centred over the image;
        // grpic then needs at least four entries.
        if((options & 0x80000) != 0) {
            setBorder(null);
            setDisabledIcon(grpic[0]);
            setIcon(grpic[1]);
            setRolloverIcon(grpic[2]);
            setSelectedIcon(grpic[3]);
            setHorizontalTextPosition(JToggleButton.CENTER);
        }else{
            // Otherwise grpic[0] is the normal icon and grpic[1] the selected one, each applied
            // only when non-null; grpic still needs at least two entries.
            if(grpic[0]!=null){
                setIcon(grpic[0]);
                setContentAreaFilled(true);
            }
            if(grpic[1]!=null){
                setSelectedIcon(grpic[1]);
            }
        }
        // A '~' means no mnemonic.
        if(mnemonic != '~') setMnemonic(mnemonic);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // ttip must not be null; an empty string leaves the button without a tooltip.
        if(!ttip.equals("")){
            setToolTipText(ttip);
        }
        setFont(fn);
        ctlValue=ctl;
        message=imess;
        addFocusListener(new FocusEventHandler(this));
        addActionListener(this);
        // Turns on key event delivery so that processKeyEvent below sees key presses.
        enableEvents(AWTEvent.KEY_EVENT_MASK); 
        addKeyListener(new pvxKeyListener(applet.conCon));
        addKeyListener(new KeyEventHandler(this));
        mlist=applet.highCanvas.getTextPlaneView().getMouseEventHandler();

        // A value of 0 means no right-mouse listener.
        if(rightClickSeq!=0) {
            this.rml=new RightMouseListener(rightClickSeq, applet);
            addMouseListener(this.rml);
        }

        focusSubject=new ConcretePvxFocusSubject(this, applet.conCon, guiMngr);
    }

    /**
     * Detaches the action, motion and right-click listeners this button registered on itself and
     * empties focusSubject's observers.
     */
    public void removeAllPvxListeners(){
        removeActionListener(this);
        removeMouseMotionListener(mlist);
        if(rml!=null) removeMouseListener(rml);
        focusSubject.removeAll();
    }
       
    public void scanOptions(){
        //disabled-------------0x00000001
        //hidden---------------0x00000002
        if ((options & 0x1) != 0) setEnabled(false);
        if ((options & 0x2) != 0) setVisible(false);
        //bw-------------------0x00000004
        //autotrigger----------0x00400000
        if ((options & 0x4) == 0) {
            if((options & 0x400000) != 0) {
            }
        }
        //transp---------------0x00100000
        if ((options & 0x100000) != 0) {
            // Transparent: neither the component background nor the button content area is
            // painted.
            setOpaque(false);
            setContentAreaFilled(false);
        }
        //signalonly-----------0x00200000
        if ((options & 0x200000) != 0) {
            // Signal-only: a click does not take focus, and the flag is kept for getSignalOnly.
            signlOnly=true;
            setRequestFocusEnabled(false);
        }
    }

    /**
     * Only key presses are intercepted, and all four handled keys are consumed. Enter notifies
     * control-event observers with 0 rather than ctlValue, and the arrows move focus within the
     * group. Other presses, and all releases and typed events, go to the superclass as usual.
     */
    public void processKeyEvent(KeyEvent e){
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_ENTER:
                    focusSubject.notifyCtlEventObservers(0);
                    e.consume();
                    break;
                case KeyEvent.VK_DOWN:
                case KeyEvent.VK_RIGHT:
                    focusOn(true);
                    e.consume();
                    break;
                case KeyEvent.VK_UP:
                case KeyEvent.VK_LEFT:
                    focusOn(false);
                    e.consume();
                    break;
                default:
                    super.processKeyEvent(e);
            }
        }else{
            super.processKeyEvent(e);
        }
    }

    /**
     * The group is looked up under "Ctl" plus the control number, e.g. 12 gives "Ctl12", among the
     * global controls for major 'r' and the window's controls otherwise. It is
     * cached once found. A null result is not cached, so the lookup runs again on the next call.
     */
    public ButtonGroup getPvxBtnGrp() {
        if (butGrp == null) {
            PvxGUIManager gm=(PvxGUIManager)applet.conCon.getPvxGuiManager();
            butGrp = (ButtonGroup)(major=='r' ? gm.getGlobalCtrls() : gm.getHighActiveCtrls()).
                get("Ctl"+Integer.toString(ctlValue));
        }
        return butGrp;
    }

    /**
     * Moves focus in the group's enumeration order and wraps at both ends. With buttons A, B and
     * C, next from C goes to A and previous from A goes to C. The variable previous trails one
     * element behind during the walk.
     */
    private void focusOn(boolean isNext) {
        Enumeration buttons = getPvxBtnGrp().getElements();
        JComponent previous = null;

        while (buttons.hasMoreElements()){
            JComponent jc = (JComponent)buttons.nextElement();
            if (jc == this) {
                if (isNext) {
                    if (buttons.hasMoreElements()) {
                        jc = (JComponent)buttons.nextElement();
                    } else {
                        // This button is last, so a fresh enumeration supplies the first button.
                        jc = (JComponent)getPvxBtnGrp().getElements().nextElement();
                    }
                    jc.requestFocusInWindow();
                } else {
                    if (previous != null) {
                        previous.requestFocusInWindow();
                    } else {
                        while (buttons.hasMoreElements()) jc = (JComponent)buttons.nextElement();
                        jc.requestFocusInWindow();
                    }
                }
                // Stops once focus has been requested.
                break;
            } else {
                previous = jc;
            }
        }
    }
    
    public boolean isManagingFocus() {
        return true;
    }

    public boolean isFocusTraversable() {
        return true;
    }

    /**
     * A cleared sendctl swallows this one event and re-arms itself, so later clicks notify
     * observers with ctlValue again.
     */
    public void actionPerformed(ActionEvent e){
        if (sendctl) {
            focusSubject.notifyCtlEventObservers(ctlValue);
        } else {
            sendctl=true;
        }
    }
    
    /**
     * Two bytes: subId narrowed to a byte and the pending end-of-message byte, which reading
     * clears. For example, subId 3 after a Tab gives {3, 9}, and a second call gives {3, 0}.
     */
    public byte[] getChkState(){
        byte[] response = new byte[2];
        response[0] = (byte)subId;
        response[1] = getEOM();
        return response;
    }

    public byte getMajor() {
        return major;
    }

    /**
     * Acts only on a real change, so repeated setEnabled(false) calls do not add the motion
     * listener twice.
     */
    public void setEnabled(boolean en){
        if(en!=isEnabled()){
            // Fetched here too, because the constructor's scanOptions can disable the button
            // before mlist is assigned.
            if(mlist==null){
                mlist=applet.highCanvas.getTextPlaneView().getMouseEventHandler();
            }
            if(en){
                removeMouseMotionListener(mlist);
            }else{
                addMouseMotionListener(mlist);
            }
            super.setEnabled(en);
        }
    }

    public int getCtl() {
        return ctlValue; // dialog ctl number
    }

    public String getProps() {
        // Property names as one comma-separated string that also begins and ends with a comma.
        return ",BitmapPosition,HoverColour,Tbl,Text,";
    }


    /**
     * A braced image name in the text is loaded and shown as the icon, and the braces are cut out:
     * "{save.gif}Save" shows "Save" with that image, and "A{x}B" shows "AB". The name is trimmed
     * for loading but stored untrimmed in iconName.
     */
    public void setText(String nstr) {
        iconName="";
        int lc=nstr.indexOf('{');
        if(lc!=-1){
            int rc=nstr.indexOf('}');
            // Empty braces, a missing '}' or a '}' before the '{' leave the text as given and the
            // icon as it was.
            if(rc>lc+1){
                String ico=nstr.substring(lc+1, rc);
                Image imageloc = guiMngr.uniGetImage(ico.trim(), false, this);
                // When no image is found, the braced part is still removed and iconName stays "".
                if(imageloc!=null){
                    this.iconName=ico;
                    setIcon(new ImageIcon(imageloc));
                }
                String str=nstr.substring(0, lc);
                nstr=str+nstr.substring(rc+1);
            }
        }else{
            // Text without a '{' clears any current icon.
            if(getIcon()!=null) setIcon(null);
        }
        super.setText(nstr);
    }

    public void setIconName(String iconName) {
        this.iconName=iconName;
    }

    public String getIconName() {
        return iconName;
    }
    
    public String getPropVal(String propname, boolean fromFile){
        return btnHelper.getPropVal(propname, fromFile);
    }

    public void setPropVal(String propname, String rhs, boolean fromFile){
        btnHelper.setPropVal(propname, rhs, fromFile);
    }

    /**
     * Runs the click with this button's action listener detached, so a programmatic click sends no
     * control event. On Mac, sendctl is also cleared, which makes actionPerformed skip the next
     * event it receives.
     */
    public void doClick(int ms){
        if(JavXUtil.isMac) {
            sendctl=false;
        }
        removeActionListener(this);
        super.doClick(ms);
        addActionListener(this);
    }

    public String getCtlString(){
        // For example, control 12 with subId 3 gives "Ctl12:3".
        return "Ctl"+ctlValue+":"+subId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String nmess) {
        message=nmess;
    }

    public void setAuto(boolean v) {
    }

    public boolean getAuto() {
        return false;
    }
    public void setFocusVal(int v) {
    }

    public int getFocusVal() {
        return 0;
    }

    /**
     * Read-and-clear: each stored byte is returned once, then 0 until another is set.
     */
    public byte getEOM() {
        byte ret=eom;
        eom=0;
        return ret;
    }

    public void setEOM(byte eom){
        this.eom=eom;
    }

    public boolean getSignalOnly() {
        return signlOnly;
    }

    public void setSignalOnly(boolean b) {
        signlOnly=b;
        // Keeps focus-on-click in step with the flag, as option 0x200000 does in scanOptions.
        setRequestFocusEnabled(!signlOnly);
    }

    public void setPvxState(String state){
    }

    public RightMouseListener getRightMouseListener(){
        return rml;
    }

    public void addRightMouseListener(int option){
        // Keeps the new listener in rml so that removeAllPvxListeners can detach it.
        rml = new RightMouseListener(option, applet);
        addMouseListener(rml);
    }

    public PropertyListHelper getPropertyListHelper(){
       return plh;
    }

    public void setPropertyListHelper(PropertyListHelper plh){
        this.plh=plh;
    }

    /**
     * Stores 13 for Enter and 9 for Tab as the pending end-of-message byte, and leaves it
     * unchanged for any other key.
     */
    static class KeyEventHandler extends KeyAdapter{
        private final pvxToggle owner;
        KeyEventHandler(pvxToggle owner){
            this.owner=owner;
        }

        public void keyPressed(KeyEvent e){
            switch(e.getKeyCode()){
                case KeyEvent.VK_ENTER:
                    owner.setEOM((byte)13);
                    break;
                case KeyEvent.VK_TAB:
                    owner.setEOM((byte)9);
                    break;
                default:
            }
        }
    }

    /**
     * Keeps the owner's hasFocus in step with focus and forwards each gained or lost event to its
     * focusSubject observers.
     */
    static class FocusEventHandler extends FocusAdapter{
        private final pvxToggle owner;
        FocusEventHandler(pvxToggle owner){
            this.owner=owner;
        }

        public void focusGained(FocusEvent e){
            owner.hasFocus=true;
            owner.focusSubject.notifyFocusObservers(e);
        }

        public void focusLost(FocusEvent e){
            owner.hasFocus=false;
            owner.focusSubject.notifyFocusObservers(e);
        }
    }

       
}
