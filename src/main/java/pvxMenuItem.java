import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
    This class is for special handling of menuItems created with this class:
<ul>
<li>helps implement <pvx> disposition string info for menu items
<li>provides context for String processing of server messages w.r.t. hotkeys
<li>provides context for menuActionEvents and affects for those events
<li>registers focus events with interested observers
</ul>
*/

public class pvxMenuItem extends JMenuItem
        implements ActionListener, PvxComponent {

    /**
     * -1 means no number came from the heading. An '=' with a disposition but no number gives
     * DEF_MENU_CTL instead. setCtl replaces either, but not a number from the heading.
     */
    int ctlValue = -1;

    boolean hasFocus; //does this component have the focus.

    boolean onMenuBar;

    byte major = 78;

    String menItID = "";

    MainWindow applet;

    JFrame topFrame;

    ConcretePvxFocusSubject focusSubject;

    /**
     * Separate from pvxMenu.check; shared by all items and loaded only on first use.
     */
    static ImageIcon check; //icon used for "checked" menu item

    //gui manager for converting "check.gif" into a <pvx> BMP.
    PvxGUIManager guiMngr;

    public pvxMenuItem(String menuHeading, MainWindow applet, boolean onMenuBar) {

        String mnHKey;
        int txtLen, index;

        this.onMenuBar = onMenuBar;
        this.applet = applet;

        //Translate MNHotKey info, if any, into mnemonic key.
        mnHKey = getMNHotKey(menuHeading);

        //Show a tab in the text as spaces.
        index = mnHKey.indexOf('\t');
        // Only the first tab is replaced. This happens before the '=' search, so the split uses
        // the expanded text.
        if (index != -1)
            mnHKey = mnHKey.substring(0,index) + "    " + mnHKey.substring(index+1);

        //If we don't want to process any other <pvx> info, we are done.
        guiMngr = (PvxGUIManager)applet.conCon.getPvxGuiManager();
        // Example: "&Open\tCtrl+O=12" gives text "Open    Ctrl+O", mnemonic 'O' and control 12.
        index=mnHKey.indexOf('=');
        if (index == -1) {
            this.setText(mnHKey);
        } else {
            txtLen=mnHKey.length();
            this.setText(mnHKey.substring(0,index));
            if (txtLen > index+1) {
                char disposition = mnHKey.charAt(index+1);
                if (txtLen > index+1 && !Character.isDigit(disposition)) {
                    if (disposition == 'B' || disposition == 'b') {
                        this.setFont(this.getFont().deriveFont(Font.BOLD));
                    } else if (disposition == 'D' || disposition == 'd') {
                        this.setEnabled(false);
                    } else if (!onMenuBar && (disposition == 'C' || disposition == 'c')) {
                        if (check == null) check = new ImageIcon(guiMngr.getBMP("check.gif",false,this));
                        this.setIcon(check);
                    }
                    //Insure control number field included in "="...[value] format
                    if (disposition!='-') index++;
                    ctlValue = pvxMenu.getCtlForMnu(index, mnHKey);
                } else {
                    ctlValue = pvxMenu.getCtlForMnu(index, mnHKey);
                }
            }
        }

        this.setVisible(true);

        this.addFocusListener(new FocusEventHandler(this));

        this.addActionListener(this);

        this.addKeyListener(new pvxKeyListener(applet.conCon));

        //Set up array for observers and cause focus events to send info to observers.
        this.focusSubject = new ConcretePvxFocusSubject(this, applet.conCon, guiMngr);
    }

    /**
        Strips '&' hotkey markers from the text, sets the mnemonic and
        appends each hotkey character to menItID. "&&" stands for a literal '&'.
        @returns the text without the hotkey markers.
    */
    public String getMNHotKey(String menuText) {
        boolean scanning = true;
        int searchFrom = 0;
        while (scanning) {
            int ampPos = menuText.indexOf('&', searchFrom);
            if (ampPos < 0) {
                scanning = false;
            } else if (menuText.length() > ampPos+1) {
                if (menuText.charAt(ampPos+1) == '&') {
                    menuText = menuText.substring(0,ampPos) + menuText.substring(ampPos+1);
                } else {
                    char hotKey = menuText.charAt(ampPos+1);
                    menuText = menuText.substring(0,ampPos) + menuText.substring(ampPos+1);
                    this.setMnemonic(hotKey);
                    menItID = menItID + hotKey;
                }
                searchFrom = ampPos+1;
            } else {
                scanning = false;
            }
        }
        return menuText;
    }

    /**
        Removes this item's own ActionListener and all focus observers.
    */
    public void removeAllPvxListeners() {
        this.removeActionListener(this);
        focusSubject.removeAll();
    }

    protected void processFocusEvent(FocusEvent e) {
        // While a dialogue is the high window, focus events for menu-bar items are dropped unless
        // this item sits in that dialogue's frame.
        if (onMenuBar && applet.highWindow.isDialogue()) {
            if (getTopFrame() != (JFrame)applet.highWindow) return;
        }
        super.processFocusEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        // Mouse input from a frame other than the dialogue goes to the high canvas's text plane
        // component instead of to this item.
        if (getTopFrame() != null && applet.highWindow != null && onMenuBar &&  applet.highWindow.isDialogue() && getTopFrame() != (JFrame)applet.highWindow) {
            applet.highCanvas.getTextPlaneView().getImplComponent().dispatchEvent(e);
            return;
        }
        super.processMouseMotionEvent(e);
    }

    public void processMouseEvent(MouseEvent e) {
        if (getTopFrame() != null && applet.highWindow != null && onMenuBar && applet.highWindow.isDialogue() && getTopFrame() != (JFrame)applet.highWindow) {
            applet.highCanvas.getTextPlaneView().getImplComponent().dispatchEvent(e);
            return;
        }
        super.processMouseEvent(e);
    }

    /**
     * Caches the first JFrame ancestor. A JApplet or a missing parent gives null, which is not
     * cached, so the walk repeats on the next call.
     */
    public JFrame getTopFrame() {
        if (topFrame==null) {
            Container parContainer = getParent();
            while (!((parContainer instanceof JFrame) || (parContainer instanceof JApplet) || parContainer == null)) {
                parContainer = parContainer.getParent();
            }
            if (parContainer instanceof JFrame)
                topFrame = (JFrame)parContainer;
            else
                topFrame = null;
        }
        return topFrame;

    }

    /**
     * A number parsed from the heading is kept. menItId is prefixed each call, so parent "F" and
     * item "O" give "FO".
     */
    public void setCtl(int ctl, String menItId) {
        if (this.ctlValue == -1 || this.ctlValue == pvxMenu.DEF_MENU_CTL) {
            this.ctlValue = ctl;
        }
        this.menItID = menItId + this.menItID;
    }

    //-----------------------------------------------------------------------
    //-----------------Implement PvxComponent Interface----------------------
    //-----------------------------------------------------------------------

    public String getMessage() {
        return "";
    }

    public void setMessage(String message) {
    }

    public byte getMajor() {
        return this.major;
    }

    public String getProps() {
        return "";
    }

    public String getPropVal(String propName, boolean toServer) {
        return "";
    }

    public void setPropVal(String propsString, String stackPtr, boolean fromServer) {
    }

    public int getCtl() {
        return ctlValue;
    }

    public String getCtlString() {
        return "Ctl" + ctlValue;
    }

    /**
        Registers current MenuItem with the main window as the
        current high control.
    */
    public void registerCtl() {
        applet.setHighCtrl(this);
    }

    /**
        Tells the text plane's mouse handler which control
        lost focus last.
    */
    public void registerCtlLostFocus() {
        applet.highCanvas.getTextPlaneView().getMse().setLstCtrlToLoseFocus(this.ctlValue);
    }
    //-----------------------------------------------------------------------
    //-------------Implement ActionListener Interface------------------------
    //-----------------------------------------------------------------------

    public void actionPerformed(ActionEvent ae) {
        // Unlike pvxMenu, there is no check for the default value: the event is sent even when
        // ctlValue is -1 or DEF_MENU_CTL. chosenMnuItm is assigned only after the observers have
        // been notified.
        if (onMenuBar) {
            focusSubject.notifyCtlEventObservers(ctlValue);
            guiMngr.chosenMnuItm = menItID;
        } else {
            applet.conCon.sendPopupResponse(ctlValue, menItID);
        }
    }

    public boolean isFocusTraversable() {
        return true;
    }

    /**
        Handles "checked" MenuItems
    */
    public void setSelected(boolean b) {
        // Deselecting clears any icon, not only the check.
        if (b) {
            if (check == null) check = new ImageIcon(guiMngr.getBMP("check.gif",false,this));
            this.setIcon(check);
        } else {
            this.setIcon(null);
        }
        super.setSelected(b);
    }

    public void setAuto(boolean fAuto) {}

    public boolean getAuto() {
        return false;
    }
    public void setFocusVal(int focusVal) {}

    public int getFocusVal() {
        return 0;
    }
    public byte getEOM() {
        return 0;
    }
    public void setEOM(byte lastCar) {
    }
    public PropertyListHelper getPropertyListHelper() {
        return null;
    }


/**
 * hasFocus is tracked for every item, but only menu-bar items report focus changes to the main
 * window and the mouse handler.
 */
static class FocusEventHandler extends FocusAdapter {

    private final pvxMenuItem owner;

    FocusEventHandler(pvxMenuItem owner) {
        this.owner = owner;
    }

    public void focusGained(FocusEvent fe) {
        owner.hasFocus = true;
        if (owner.onMenuBar) owner.registerCtl();
    }

    public void focusLost(FocusEvent fe) {
        owner.hasFocus = false;
        if (owner.onMenuBar) owner.registerCtlLostFocus();
    }
}

}
