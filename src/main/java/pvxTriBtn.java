/*
 * Shows a three-state button for a dialog control. Each action event it receives while focused or
 * signal-only moves the state 0→1→2→0, updates the image and notifies the focus subject's
 * control-event observers with ctlValue. The state is reported through a three-character table,
 * "012" by default, both by getTriState and by the VALUE property, along with an end-of-message
 * byte that Enter or Tab presses store and reading clears. Images come from the caller, or from
 * built-in state1, state2 and state3 images when none are given. If the caller gives images but no
 * second one, the icon stays fixed and paintComponent marks states 1 and 2 by drawing. A
 * programmatic doClick bypasses the state cycle.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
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

public class pvxTriBtn extends JButton implements SwingButtonComponent, ActionListener{
    
    /**
     * stateCtr is the current state, 0 to 2 after any click; focusValue is only stored and
     * returned by setFocusVal and getFocusVal.
     */
    int ctlValue, options, stateCtr, focusValue=0;//state counter
    /**
     * noImage is true when the caller gave no images and the built-in state images are used; swap
     * says whether each state shows its own icon.
     */
    boolean hasFocus, noImage, swap, signlOnly;
    /**
     * Characters reported for states 0, 1 and 2.
     */
    char[] tbl=new char[3];
    String message, prevMess;
    /**
     * The images for states 0, 1 and 2, in that order.
     */
    ImageIcon icn1, icn2, icn3;
    byte major, eom;
    /**
     * Background colour used to fill state 1 when the icon is not swapped.
     */
    Color bgCol;
    MainWindow applet;
    TextPlaneMouseListener mlist;
    
    String iconName;
    
    ConcretePvxFocusSubject focusSubject;
    RightMouseListener rml;
    PropertyListHelper plh;
    PvxGUIManager guiMngr;
    
    SwingButtonHelper btnHelper;
    
    public pvxTriBtn(int ctl, String intextStr, ImageIcon[] grpic, int opts, String ttip, Font fn, String imess, char mnemonic, byte maj, MainWindow app, int rightClickSeq, String table, boolean textbeside){//constructor
        super(); // the text is set below, once guiMngr is there for the image setText may load
        applet=app;
        guiMngr=(PvxGUIManager)applet.conCon.getPvxGuiManager();
        setText(intextStr);
        major=maj;
        icn1=grpic[0];
        icn2=grpic[1];
        icn3=grpic[2];
        setMargin(new Insets(0,0,0,0));
        noImage=false;
        swap=true;
        // With no caller images, the built-in state1.gif is used and the button paints neither its
        // background nor its border.
        if(icn1==null && icn2==null && icn3==null){
            icn1=new ImageIcon(guiMngr.getBMP("state1.gif", false, this));
            setOpaque(false);
            setBorderPainted(false);
            noImage=true;
        }else if(textbeside){
            setHorizontalAlignment(SwingConstants.CENTER);
            setHorizontalTextPosition(SwingConstants.RIGHT);
        }else{
            setHorizontalTextPosition(SwingConstants.LEFT);
            setHorizontalAlignment(SwingConstants.CENTER);
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        if(!ttip.equals("")){
            setToolTipText(ttip);
        }
        if(mnemonic != '~') setMnemonic(mnemonic);

        // Caller images without a second one turn swapping off, so the first image stays and
        // paintComponent marks states 1 and 2 instead; with built-in images, the state2 image is
        // loaded.
        if(icn2==null){
            if(noImage){
                icn2=new ImageIcon(guiMngr.getBMP("state2.gif", false, this));
            }else{
                swap=false;
                noImage=false;
            }
        }
        if(icn3==null){
            if(noImage) icn3=new ImageIcon(guiMngr.getBMP("state3.gif", false, this));
        }else{
            swap=true;
        }
        setFont(fn);
        ctlValue=ctl;
        options=opts;
        message=imess;

        // Must follow the assignment of options just above, since scanOptions reads it; it may
        // also disable the button before mlist is assigned.
        scanOptions();

        btnHelper=new SwingButtonHelper(this, options);
        // When icn1 is set, it replaces any image that setText loaded from braces in the text.
        if(icn1!=null) setIcon(icn1);

        stateCtr=0;
        addFocusListener(new FocusEventHandler(this));
        addActionListener(this);
        addKeyListener(new pvxKeyListener(applet.conCon));
        addKeyListener(new KeyEventHandler(this));
        mlist=applet.highCanvas.getTextPlaneView().getMouseEventHandler();
        // Captured once here, after the constructor's settings, for paintComponent.
        bgCol=getBackground();
        if(rightClickSeq!=0) {
            this.rml=new RightMouseListener(rightClickSeq, applet);
            addMouseListener(this.rml);
        }

        focusSubject=new ConcretePvxFocusSubject(this, applet.conCon, guiMngr);

        // The table maps states to reported characters. Fewer than three characters fall back to
        // "012", and characters after the third are ignored, so "NYX" reports 'N' in state 0.
        if(table.equals("")||table.length()<3){
            tbl[0]='0';
            tbl[1]='1';
            tbl[2]='2';
        }else{
            tbl[0]=table.charAt(0);
            tbl[1]=table.charAt(1);
            tbl[2]=table.charAt(2);
        }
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
        if(((options & 0x4) != 0)||
                ((options & 0x400000) != 0)) setBorderPainted(false);
        //transp---------------0x00100000
        if ((options & 0x100000) != 0) setOpaque(false);
        //signalonly-----------0x00200000
        if ((options & 0x200000) != 0) {
            signlOnly=true;
            setRequestFocusEnabled(false);
        }
    }
    
    /**
     * Byte 0 is the table character for the current state, such as '1' (49) in state 1 with the
     * default table, or -1 when stateCtr is outside 0 to 2. Byte 1 is the pending end-of-message
     * byte, which reading clears.
     */
    public byte[] getTriState(){
        byte[] pvxState = new byte[2];
        if((stateCtr>-1) && (stateCtr< tbl.length)) {
            pvxState[0] = (byte) (tbl[stateCtr]); 
        } else {
            pvxState[0]=(byte)-1;
        }
        pvxState[1] = getEOM();
        return pvxState;
    }

    public void actionPerformed(ActionEvent e){
        // Signal-only buttons do not take focus on click, so the flag lets them cycle without
        // focus.
        if(hasFocus || signlOnly){
            // Wraps 2 back to 0 through -1 and the increment; 0 goes to 1 and 1 to 2.
            if(stateCtr==2) stateCtr=-1;
            stateCtr++;
            invalidate();
            setPvxState(stateCtr);
            validate();
            focusSubject.notifyCtlEventObservers(ctlValue);
        }
    }

    public void setPvxState(int i){
        setPvxState(""+i);
    }
    
    public void setPvxState(String str){
        // Integer.parseInt throws NumberFormatException for non-numeric text. Values outside 0 to
        // 2 are stored without an icon change, and getTriState then reports -1 for them.
        stateCtr=Integer.parseInt(str);
        switch(stateCtr){
            case 0:
                // With caller images the icon changes only when swap is on; with built-in images
                // it always changes.
                if(!noImage){
                    if(swap) setIcon(icn1);
                }else{
                    setIcon(icn1);
                }
                break;
            case 1:    
                if(!noImage){
                    if(swap) setIcon(icn2);
                }else{
                    setIcon(icn2);
                }
                break;
            case 2:    
                if(!noImage){
                    if(swap) setIcon(icn3);
                }else{
                    setIcon(icn3);
                }
                break;
            default:
                break;
        }
    }

    public boolean isManagingFocus() {
        return true;
    }

    public boolean isFocusTraversable() {
        return true;
    }

    public byte getMajor() {
        return major;
    }
    
    /**
     * Read-and-clear: each stored byte is returned once, then 0 until another is set.
     */
    public byte getEOM(){
        byte ret=eom;
        eom=0;
        return ret;
    }

    public void setEOM(byte eom){
        this.eom=eom;
    }
    
    /**
     * Acts only on a real change; mlist is fetched lazily because scanOptions in the constructor
     * can disable the button before mlist is assigned.
     */
    public void setEnabled(boolean en){
        if(en!=isEnabled()){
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
        return ",BitmapPosition,HoverColour,Tbl,Text,";
    }

    /**
     * Same brace rule as the toggle: "{name}Label" loads the image named name and shows "Label",
     * while text without a '{' clears the icon.
     */
    public void setText(String nstr) {
        iconName="";
        int lc=nstr.indexOf('{');
        if(lc!=-1){
            int rc=nstr.indexOf('}');
            if(rc>lc+1){
                String ico=nstr.substring(lc+1, rc);
                Image imageloc = guiMngr.uniGetImage(ico.trim(), false, this);
                if(imageloc!=null){
                    this.iconName=ico;
                    setIcon(new ImageIcon(imageloc));
                }
                String str=nstr.substring(0, lc);
                nstr=str+nstr.substring(rc+1);
            }
        }else{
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

    public void setPropVal(String propname, String rhs, boolean fromFile){
        // pvxCheck.tableProps maps property names to codes: VALUE is the state and TBL is the table.
        // Other known codes are ignored, and unknown names go to the helper.
        if(pvxCheck.tableProps.containsKey(propname)){
            switch( ( ((Integer)(pvxCheck.tableProps.get(propname))).intValue() ) ){
                case pvxCheck.VALUE:         //state
                    setPvxState(rhs);
                    break;
                case pvxCheck.TBL:         //table properties
                    // Same rule as the constructor: fewer than three characters restore "012".
                    if(rhs.equals("")||rhs.length()<3){
                        tbl[0]='0';
                        tbl[1]='1';
                        tbl[2]='2';
                    }else{
                        tbl[0]=rhs.charAt(0);
                        tbl[1]=rhs.charAt(1);
                        tbl[2]=rhs.charAt(2);
                    }
                    break;
                default:
            }
        }else{
            btnHelper.setPropVal(propname, rhs, fromFile);
        }
    }
    
    public String getPropVal(String propname, boolean fromFile){
        String ret="";
        if(pvxCheck.tableProps.containsKey(propname)){
            switch( ( ((Integer)(pvxCheck.tableProps.get(propname))).intValue() ) ){
                case pvxCheck.VALUE:         //state
                    // VALUE gives the current state's table character, "1" in state 1 with the
                    // default table, and TBL gives all three characters, such as "012"; other
                    // table codes give "".
                    ret=""+tbl[stateCtr];
                    break;
                case pvxCheck.TBL:
                    ret=new String(tbl);
                    break;
                default:
            }
        }else{
            ret=btnHelper.getPropVal(propname, fromFile); 
        }
        return ret;
    }

    /**
     * The click runs with this button's action listener detached, so it neither advances the state
     * nor notifies observers.
     */
    public void doClick(int ms){
        removeActionListener(this);
        super.doClick(ms);
        addActionListener(this);
    }

    public String getCtlString(){
        // Carries no sub id: control 12 gives "Ctl12".
        return "Ctl"+ctlValue;
    }
    
    //need to override paintComponent , because we don't set opaque true all the time
    public void paintComponent(Graphics g){

        // Drawing happens only for caller images without swapping. State 1 fills with bgCol and
        // draws both diagonals as an X, and state 2 fills dark gray. Opacity is cleared first so
        // super.paintComponent keeps the fill and draws the icon and text over it; other states
        // restore opacity for a normal background.
        if(!noImage){
            if(!swap){
                switch (stateCtr){
                    case 1: 
                        setOpaque(false);
                        g.setColor(bgCol);
                        g.fillRect(0, 0, getWidth(), getHeight());
                        g.setColor(Color.darkGray);
                        g.drawLine(0, getHeight(), getWidth(), 0);
                        g.drawLine(0, 0, getWidth(), getHeight());
                        break;
                    case 2:
                        setOpaque(false);
                        g.setColor(Color.darkGray);
                        g.fillRect(0, 0, getWidth(), getHeight());
                        break;
                    default:
                        if(!isOpaque()) {
                            setOpaque(true);
                        }
                        break;
                }
            }
        }
        super.paintComponent(g);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String nmess) {
        message=nmess;
    }

    public void setFocusVal(int v) {
        focusValue=v;
    }

    public int getFocusVal() {
        return focusValue;
    }

    public boolean getSignalOnly() {
        return signlOnly;
    }

    public void setSignalOnly(boolean b) {
        signlOnly=b;
        // Keeps focus-on-click in step with the flag, as option 0x200000 does in scanOptions.
        setRequestFocusEnabled(!signlOnly);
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
     * Keeps hasFocus, which gates actionPerformed, in step with focus and forwards each gained or
     * lost event to the focusSubject observers.
     */
    static class FocusEventHandler extends FocusAdapter{
        private final pvxTriBtn owner;
        FocusEventHandler(pvxTriBtn owner){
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

    
    static class KeyEventHandler extends KeyAdapter{
        private final pvxTriBtn owner;
        KeyEventHandler(pvxTriBtn owner){
            this.owner=owner;
        }

        /**
         * Stores 13 for Enter and 9 for Tab as the pending end-of-message byte, and leaves it
         * unchanged for any other key.
         */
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
    
}
