/*
 * Builds a Swing menu from a heading string that carries '&' hotkey markers and an optional '='
 * suffix holding a disposition letter and a control number, then reports its selection. The
 * constructor strips hotkeys through getMNHotKey, applies bold, disabled or check styling, and
 * pulls out the number with getCtlForMnu, which pvxMenuItem reuses. When chosen, a menu-bar menu
 * notifies focus-subject observers, while a popup menu sends a response through the MainWindow's
 * conCon; both use ctlValue and the hotkey characters gathered in menItID. While a dialogue is the
 * high window, a bar menu outside that dialogue's frame drops focus events and redirects mouse
 * events to the text plane.
 */
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenu;

public class pvxMenu
        extends JMenu
        implements ActionListener, PvxComponent {

    /**
     * Sentinel meaning no control number was parsed; actionPerformed ignores a menu that still
     * holds it.
     */
    static int DEF_MENU_CTL = 1000001;

    int ctlValue = DEF_MENU_CTL;

    boolean hasFocus; //does this component have the focus.

    boolean onMenuBar;

    byte major = 78;

    /**
     * Hotkey characters collected in order by getMNHotKey, sent along with the control number when
     * the menu is chosen.
     */
    String menItID = "";

    MainWindow applet;

    JFrame topFrame;

    ConcretePvxFocusSubject focusSubject;

    /**
     * Shared by every instance and built once, on the first 'C' disposition.
     */
    static ImageIcon check; //icon used for "checked" menu item

    //gui manager for converting "check.gif" into a <pvx> BMP.
    PvxGUIManager guiMngr;

    public pvxMenu(String menuHeading, MainWindow applet, boolean onMenuBar) {

        String mnHKey;
        int txtLen, index;

        this.onMenuBar = onMenuBar;
        this.applet = applet;

        guiMngr = (PvxGUIManager)applet.conCon.getPvxGuiManager();

        //Translate MNHotKey info, if any, into mnemonic key.
        mnHKey = getMNHotKey(menuHeading);

        //If we don't want to process any other <pvx> info, we are done.
        index=mnHKey.indexOf('=');
        // With no '=', the whole stripped heading becomes the label and ctlValue keeps
        // DEF_MENU_CTL; an '=' as the last character also leaves ctlValue unchanged.
        if (index == -1) {
            this.setText(mnHKey);
        } else {
            txtLen=mnHKey.length();
            this.setText(mnHKey.substring(0,index));
            if (txtLen > index+1) {
                char disposition = mnHKey.charAt(index+1);
                // A non-digit after '=' is a disposition flag; only B, D and C change the look,
                // with C applied only off the menu bar, and any other letter is just stepped over.
                if (!Character.isDigit(disposition)) {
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
                    // index was moved onto the flag so that parsing starts after it, while a '-'
                    // stays in place and is read as the sign: "Open=B12" gives 12 and "Quit=-5"
                    // gives -5.
                    ctlValue = getCtlForMnu(index,mnHKey);
                } else {
                    // A digit right after '=' starts the number itself, so "Save=7" gives 7.
                    ctlValue = getCtlForMnu(index,mnHKey);
                }
            }
        }

        this.setVisible(true);

        // The menu listens to itself, so its own selection runs actionPerformed.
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
            // Each '&' is removed and the next character kept; after "&&" the kept character is
            // the literal '&', which searchFrom then steps past. "Save && &Exit" becomes "Save &
            // Exit" with mnemonic 'E'. With several hotkeys, the last one sets the mnemonic, but
            // every one is appended to menItID.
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
                // A '&' as the last character stays in the text.
                scanning = false;
            }
        }
        return menuText;
    }

    /**
        Removes this menu's own ActionListener and all focus observers.
    */
    public void removeAllPvxListeners() {
        this.removeActionListener(this);
        focusSubject.removeAll();
    }

    /**
        A control-number can trail a field-disposition buffer. If it does,
        pick it out with this method.
        @returns the control number (if any) associated with this field,
        else DEF_MENU_CTL.
    */

    public static int getCtlForMnu(int curPos, String menEntry) {

        int i;

        String ctlString;
        int txtLen, ctlVal;

        menEntry = menEntry.trim();
        txtLen = menEntry.length();
        ctlVal = DEF_MENU_CTL;

        // A number can start only with a digit or a '-' directly after curPos.
        if (txtLen > curPos+1
        && (Character.isDigit(menEntry.charAt(curPos+1))
        || menEntry.charAt(curPos+1)=='-')) {
            //Control number follows. Pick up that ctl and continue.
            i=1;
            // The i==1 test admits that first character, and later characters must be digits or
            // '-'. For "Open=B12" with curPos 5, i stops at 3 and the substring from 6 to 8 is
            // "12".
            while (i+curPos < txtLen
            && (Character.isDigit(menEntry.charAt(curPos+i))
            || i==1 || menEntry.charAt(curPos+i)=='-'))
               i++;
            ctlString = menEntry.substring(curPos+1,curPos+i);
            if (!ctlString.equals("")) {
                ctlVal= Integer.parseInt(ctlString.trim());
            }
        }
        return ctlVal;
    }

    protected void processFocusEvent(FocusEvent e) {
        // While a dialogue is the high window, a bar menu outside the dialogue's frame ignores
        // focus changes.
        if (onMenuBar && applet.highWindow.isDialogue()) {
            if (getTopFrame() != (JFrame)applet.highWindow) return;
        }
        super.processFocusEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        // This is the same case as for focus: mouse motion goes to the text plane's component
        // instead of this menu.
        if (getTopFrame() != null && applet.highWindow != null && onMenuBar && applet.highWindow.isDialogue() && getTopFrame() != (JFrame)applet.highWindow) {
            applet.highCanvas.getTextPlaneView().getImplComponent().dispatchEvent(e);
            return;
        }
        super.processMouseMotionEvent(e);
    }

    public void processMouseEvent(MouseEvent e) {
        // Clicks are redirected the same way.
        if (getTopFrame() != null && applet.highWindow != null && onMenuBar && applet.highWindow.isDialogue() && getTopFrame() != (JFrame)applet.highWindow) {
            applet.highCanvas.getTextPlaneView().getImplComponent().dispatchEvent(e);
            return;
        }
        super.processMouseEvent(e);
    }


    public JFrame getTopFrame() {
        // Caches the first JFrame ancestor. Reaching a JApplet or running out of parents yields
        // null, which is not cached, so the walk repeats on the next call.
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

    //-----------------------------------------------------------------------
    //-----------------Implement PvxComponent Interface----------------------
    //-----------------------------------------------------------------------

    public byte getMajor() {
        return this.major;
    }

    public int getCtl() {
        return ctlValue;
    }

    public String getProps() {
        return "";
    }

    public String getPropVal(String propName, boolean toServer) {
        return "";
    }

    public void setPropVal(String propsString, String stackPtr, boolean fromServer) {
    }

    public String getMessage() {
        return "";
    }

    public void setMessage(String message) {
    }

    public String getCtlString() {
        return "Ctl" + ctlValue;
    }

    //-----------------------------------------------------------------------
    //-------------Implement ActionListener Interface------------------------
    //-----------------------------------------------------------------------

    public void actionPerformed(ActionEvent ae) {
        // A menu without a control number does nothing when chosen.
        if (ctlValue != DEF_MENU_CTL) {
            guiMngr.chosenMnuItm = menItID;
            // Bar menus notify observers with the control number, while popup menus report the
            // number and menItID through conCon.
            if (onMenuBar) {
                focusSubject.notifyCtlEventObservers(ctlValue);
                guiMngr.chosenMnuItm = menItID;
            } else {
                applet.conCon.sendPopupResponse(ctlValue, menItID);
            }
        }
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

    /**
     * Reports focus handling and focus traversal as enabled for this menu.
     */
    public boolean isManagingFocus() { return true;}
    public boolean isFocusTraversable() { return true;}
    public PropertyListHelper getPropertyListHelper() {
        return null;
    }
}
