import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;
import javax.swing.text.JTextComponent;

/**
 * Swing GUI manager implementation.
 *
 *
 * @see PvxGUIManager
 * @see MainWindow
 */
public class SwingGUIManager extends PvxGUIManager {
    /**
     * Must be set before most methods run; only gotoMenuBar checks it for null.
     */
    MainWindow MainWin;
    PvxPopup popup = null;

    // ============ Menu item lookup methods ============

    public JMenuItem getMenuItem(String menID) {
        // With '#', the text after the first char is read as a control value, so '#' must come
        // first. Only top-level items and menus searched through getMenuWithCtl are tried. Names
        // compare case-insensitively. Returns null with no top frame or no match.
        PvxCanvas canvas = MainWin.highCanvas;
        TextPlaneView viewPort = (TextPlaneView)canvas.getTextPlaneView();
        JFrame f = (JFrame)viewPort.getTopFrame();
        if (f != null) {
            //Top frame has a MenuBar
            if ( menID.indexOf("#") != -1 ) {
                // "#n" addresses a menu entry by its control value
                int ctl = JavXUtil.stringToInt(menID.substring(1));
                JMenuBar mBar = f.getJMenuBar();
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
        // Only '#' ids may list several, comma-separated, e.g. "#3, #5"; a named id is looked up
        // whole. Every id must match an item, since a null lookup throws NullPointerException at
        // setEnabled.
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
        // Same id rules as menuEnable; every id must resolve to an item.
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

    // ============ Popup menu methods ============

    public void addPopupMenu(byte[] bA) {
        // Message layout: byte 0 is a mode char ('N' numbers the entries), bytes 1-4 hold x and y,
        // and menu text starts at byte 5. Each getMenuHash pass reads one bracketed group and
        // leaves the rest under "dataStr". The loop runs until at most one char is left, so each
        // pass must consume text.
        Hashtable popupMenu = new Hashtable();
        Hashtable popupMnuItms = new Hashtable();
        popup = null;
        int ctlValue = 1000001;
        char c = (char)bA[0];
        PvxCanvas hc = MainWin.highCanvas;
        TextPlaneView tpv = (TextPlaneView) hc.getTextPlaneView();
        TextPlaneModel tpm = hc.getTextPlaneModel();
        if (tpm.isCtrlAdded())
            tpv.speedVisible();
        float x = JavXUtil.byteToFloat(bA[1],bA[2]);
        float y = JavXUtil.byteToFloat(bA[3],bA[4]);
        // Position arrives in hundredths of a character cell: if byteToFloat yields 250 and
        // characters are 8 pixels wide, the popup lands 2.5 × 8 = 20 pixels across.
        x = x/100.0f;
        y = y/100.0f;
        x = x * tpm.getCharWidth();
        y = y * tpm.getCharHeight();
        int i = (int)x;
        int j = (int)y;
        int k = 5;
        String s = JavXUtil.arrayToString(bA,k);
        while ( s.length() > 1) {
            int i1 = s.indexOf(":[");
            // A ":[" after the first char marks item entries; otherwise the group is read as a
            // menu.
            if (i1 > 0) {
                int i0 = i1 + 1;
                getMenuHash(s,i0,false,popupMnuItms,false);
                s = (String)popupMnuItms.get("dataStr");
            }
            else {
                i1 = s.indexOf('[');
                getMenuHash(s,i1,true,popupMenu,false);
                s = (String)popupMenu.get("dataStr");
            }
        }
        // "dataStr" is only parse state and must not reach createMenuComponent as an entry.
        if (popupMnuItms.containsKey("dataStr"))
            popupMnuItms.remove("dataStr");
        if (popupMenu.containsKey("dataStr"))
            popupMenu.remove("dataStr");
        // 1000001 marks an entry with no control value yet; assignCtlsToPopup replaces it only in
        // mode 'N'.
        popup = (PvxPopup) createMenuComponent(popupMenu, popupMnuItms, ctlValue, false);
        if (c == 'N') {
            assignCtlsToPopup(0, popup.getSubElements());
            popup.setNumCtl((char)c);
        }
        // An exact (0,0) means no position was sent, so the popup opens at the point stored with
        // the invoker, which is cleared at the end.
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
        tpv.setPopupInvoker(null,0,0);
    }

    /**
     * Numbers every entry still holding 1000001, level by level: all entries of one level are
     * numbered before any child, and the highest number used is returned. For a popup A, B
     * (submenu with C, D), E it gives A=1, B=2, E=3, C=4, D=5.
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
                // A JPopupMenu level assigns no number. It only gathers its items for the next
                // call, which is where a submenu's children get numbered.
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
                    if (pm.ctlValue == 1000001)
                        pm.ctlValue = ++maxCtl;
                    if ( pm.getSubElements().length > 0) {
                        j += pm.getSubElements().length;
                        altMe.add(((pvxMenu)me[i]).getSubElements());
                    }
                }
                else if (me[i] instanceof pvxMenuItem) {
                    pmi = (pvxMenuItem)me[i];
                    if (pmi.ctlValue == 1000001)
                        pmi.ctlValue = ++maxCtl;
                }
            }
            if (altMe.size() > 0){
                // j holds the total number of gathered children here, so the copies below fill mE
                // exactly.
                MenuElement[] mE = new MenuElement[j];
                j = 0;
                for (int k=0; k < altMe.size(); k++) {
                    MenuElement[] tmpme = (MenuElement[])altMe.get(k);
                    System.arraycopy(tmpme,0,mE,j,tmpme.length);
                    j+= tmpme.length;
                }
                int newCtlv = assignCtlsToPopup(maxCtl, mE);
                return newCtlv;
            }
            else
                return maxCtl;
        }
        else
            return maxCtl;
    }

    public void destroyPopupMenu() {
        if (popup != null){
            popup.removeAll();
            popup.setVisible(false);
            popup = null;
        }
    }

    /**
     * Needs a popup from addPopupMenu that has not been destroyed, since popup is null otherwise.
     * Returns the char given to setNumCtl, which only a numbered popup receives here.
     */
    public char finalizeUpPopup() {
        setPopupVis(false);
        popup.setResponded(true);
        return popup.getNumCtl();
    }

    // ============ Menu bar methods ============

    public void gotoMenuBar() {
        if (MainWin!=null){
            PvxCanvas canvas = MainWin.highCanvas;
            TextPlaneView viewPort = (TextPlaneView)canvas.getTextPlaneView();
            JFrame f = (JFrame)viewPort.getTopFrame();
            if (f != null) {
                //Top frame has a MenuBar
                JMenuBar mBar = f.getJMenuBar();
                // getMenu(0) is null on an empty bar or when the first entry is not a JMenu.
                mBar.getMenu(0).setSelected(true);
            }
            else if (applet != null){
            }
        }
    }

    public void removeMenuBar() {
        PvxCanvas canvas = MainWin.highCanvas;
        TextPlaneView viewPort = (TextPlaneView)canvas.getTextPlaneView();
        JFrame f = (JFrame)viewPort.getTopFrame();
        if (f != null) {
            //Top frame has a MenuBar
            f.invalidate();
            JMenuBar mBar = f.getJMenuBar();
            mBar.removeAll();
            f.remove(mBar);
            // A fresh empty bar is installed instead of none, so later getJMenuBar calls here
            // still find a bar.
            JMenuBar mbar0 = new JMenuBar();
            f.setJMenuBar(mbar0);
            f.validate();
        }
    }

    public void clearMenuBar() {
        PvxCanvas canvas = MainWin.highCanvas;
        TextPlaneView viewPort = (TextPlaneView)canvas.getTextPlaneView();
        JFrame f = (JFrame)viewPort.getTopFrame();
        if (f != null) {
            JMenuBar mbar = f.getJMenuBar();

            if(mbar == null) {
                // Falls back to the main window's bar, and f follows so the same frame is changed.
                f = MainWin;
                mbar = MainWin.getJMenuBar();
            }
            if(mbar == null)
                return;

            // setMenuBar affects the AWT menu bar only; the JMenuBar stays attached, empty and
            // hidden.
            mbar.removeAll();
            mbar.setVisible(false);
            f.setMenuBar(null);
        }
    }

    public void radioButtonOff(String ctl) {
        if (highActiveCtrls.containsKey(ctl)) {
            Object ctlObj = highActiveCtrls.get(ctl);
            if ( ctlObj instanceof JToggleButton){
                JToggleButton ctrl = (JToggleButton)highActiveCtrls.get(ctl); //must be checkbox or radiobtn
                // A ButtonGroup ignores setSelected(false) on its selected button. So the button
                // leaves its group, found under the text before ':', is cleared, and rejoins.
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
        if (ctrls.containsKey(id)) {
            TextPlaneView tpw = (TextPlaneView)MainWin.highCanvas.getTextPlaneView();
            tpw.speedVisible();
            PvxComponent pc = (PvxComponent)ctrls.get(id);
            // 'G', 'L' and 'M' break to the scroll pane code below, and 'l' does too after its
            // text field. Every other kind is handled in default and returns.
            switch ( pc.getMajor() ) {
                case 'G':
                case 'L':
                case 'M':
                    break;

                case 'l':
                {
                    pvxVarListBox mln = (pvxVarListBox) ctrls.get(id);
                    pvxSingleLine f = mln.txtFld;
                    f.setEnabled(enbl);
                    f.setEditable(enbl);
                }
                break;

                default: {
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
            // For 'l' the list sits in areaScrl1, so both its text field and its list get the new
            // state.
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
        // A ButtonGroup is not a component, so each of its buttons is hidden. An unknown id is
        // ignored without a report to the host.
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
        // Mirrors hideCtrl: group buttons one by one, unknown ids ignored.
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
        byte[] out = null;
        char c = 'z';
        PvxComponent pc = null;


        // Returns null for an unknown id, an unhandled kind, or a group with no selected button. A
        // ButtonGroup entry is treated as 'R' and read from the map, since pc stays null then.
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
                                // Group members that are not pvxRadio must be pvxToggle.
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

    public byte[] findInCtrl(String id, int i) throws NullPointerException {
        byte[] bA = null;
        if (highActiveCtrls.containsKey(id)) {
            PvxComponent tmpCtl = null;
            tmpCtl = (PvxComponent) highActiveCtrls.get(id);
            switch (tmpCtl.getMajor()) {
                case 'D': {
                    pvxDropBox drpBox = (pvxDropBox) highActiveCtrls.get(id);
                    // Item numbers start at 1, so i = 1 reads item 0. i must be at least 1; a
                    // number past the end reports 11 and returns null.
                    i--;
                    if (drpBox.getItemCount() > i) {
                        Object tmpObj = drpBox.getItemAt(i);
                        String tmpStr = tmpObj.toString();
                        bA = tmpStr.getBytes();
                    } else
                        pvxHost.synCan(11);
                    break;
                }
                case 'G':
                case '~': {
                    // Tables and trees take the number unchanged.
                    JScrollPane textPane = (JScrollPane) highActiveCtrls.get(id);
                    pvxTable tbl = (pvxTable) textPane.getViewport().getView();
                    bA = tbl.findTxt(i);
                    break;
                }
                case 'l':
                case 'L': {
                    JScrollPane textPane;
                    if (tmpCtl.getMajor() == 'l'){
                        pvxVarListBox tmp = (pvxVarListBox)highActiveCtrls.get(id);
                        textPane = tmp.areaScrl1;
                    }else
                        textPane = (JScrollPane) highActiveCtrls.get(id);
                    pvxListBox tmpList = (pvxListBox) textPane.getViewport().getView();
                    DefaultListModel dlm = (DefaultListModel) tmpList.getModel();
                    // Same 1-based numbering and range rule as the drop box.
                    i--;
                    if (dlm.getSize() > i) {
                        Object tmpObj = dlm.getElementAt(i);
                        String tmpStr = tmpObj.toString();
                        bA = tmpStr.getBytes();
                    } else
                        pvxHost.synCan(11);
                    break;
                }
                case 'e': {
                    JScrollPane textPane = (JScrollPane) highActiveCtrls.get(id);
                    pvxTree tbl = (pvxTree) textPane.getViewport().getView();
                    bA = tbl.findTxt(i);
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
        byte[] bA = null;
        if (highActiveCtrls.containsKey(subject)) {
            // Scroll pane entries are unwrapped so each case casts the inner view.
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
                    // 'l' reads the text field of the map entry rather than pc.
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
                    pvxTree tbl = (pvxTree) pc;
                    bA = tbl.getSelectTxt(-1);
                    break;
                }
                default: {
                }
            } /*switch*/
        }
        else { //non control texts
            // "ctl0" is the window title: header 0, -1, -1, then one byte per char keeping only
            // its low 8 bits. For example, "Ab" gives {0, -1, -1, 65, 98}. Without a top frame
            // null is returned.
            if (subject.equalsIgnoreCase("ctl0")){
                PvxCanvas canvas = MainWin.highCanvas;
                TextPlaneView viewPort = (TextPlaneView)canvas.getTextPlaneView();
                JFrame f = (JFrame)viewPort.getTopFrame();
                if (f != null) {
                    String tt = f.getTitle();
                    int l = tt.length();
                    byte[] titleBytes = new byte[3+l];
                    titleBytes[0] = 0;titleBytes[1] = (byte)-1;titleBytes[2] = (byte) -1;

                    for (int o = 0; o < l; o++) {
                        char theChar = tt.charAt(o);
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
        // Unknown ids and unhandled kinds return these three zero bytes, not null.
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
                    // A var list box is swapped for the list shown inside areaScrl1.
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
                    pvxTree tbl = (pvxTree) pc;
                    bA = tbl.getSelectedPvxRow();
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
     * The map entry is cast to PvxComponent before the scroll pane check, so a wrapping pane must
     * itself be a PvxComponent. A missing id gives null.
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
        // The row sits in bytes 2-3 and is read before the id check, so bA needs at least 4 bytes
        // even for an unknown id.
        int i = JavXUtil.byteToInt(bA[2], bA[3]);
        if (highActiveCtrls.containsKey(id)) {
            PvxComponent c = (PvxComponent) highActiveCtrls.get(id);
            // Unwrapping comes before getMajor, so the inner component's kind picks the case
            // below.
            if (c instanceof pvxScrollPane) {
                c = (PvxComponent) ((JScrollPane) c).getViewport().getView();
            }
            if (c instanceof pvxVarListBox) {
                c = ((pvxVarListBox)c).getListBox();
            }
            if (c instanceof SwingListTextComponent){
                SwingListTextComponent stc = (SwingListTextComponent) c;
                // A list text component is loaded on first use, unless a load is already running.
                if (!stc.isLoading())
                    ((SwingListTextComponent) c).load((SwingDefaultTextPlaneView) getHighCanvas().getTextPlaneView());
            }
            String tmpString = "";
            byte myA = c.getMajor();
            if ( myA == 'G' ) {
                //grid: the column follows the row
                tmpString = JavXUtil.arrayToString(bA,6);
                int col = JavXUtil.byteToInt(bA[4],bA[5]);
                ((PvxGrid)c).loadXTxt(tmpString,i,col);
            }
            else {
                tmpString = JavXUtil.arrayToString(bA,4);
                // '~' turns row -1 into -3 and 'e' shifts its row down one; the other kinds pass i
                // unchanged.
                switch (myA) {
                    case 'D': {
                        ((pvxDropBox) highActiveCtrls.get(id)).loadTxt(tmpString,i);
                        break;
                    }
                    case 'l':
                    case 'L': {
                        ((pvxListBox)c).loadTxt(tmpString,i);
                        break;
                    }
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
}
