/*
 * Swing list control driven by a remote host: the host loads rows as separator-delimited text,
 * reads and sets named properties, and reads the selection back as bytes headed by an
 * end-of-message byte. Key, mouse and selection events go to a SwingListKeyEventHandler, which
 * also holds the changed flag and the EOM byte; getSelectPvxRow, getSelectedValue and
 * getSelValBytes clear that flag. Focus changes and hot-key actions are passed to a
 * ConcretePvxFocusSubject for its observers. While loading through an MNEM_W subject, the inner
 * model holds back insert events and fires one change event when the subject calls updateMNEM_W.
 */
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class pvxListBox extends JList implements ActionListener, SwingListTextComponent, MNEM_WObserver,
        ListSelectionListener {

    /**
     * ctlValue names the control to the host (Ctl plus the number) and is sent on hot-key events;
     * item is the 1-based row that ItemText reads and writes; droppedOn is a 1-based row, 0 for
     * none.
     */
    int ctlValue, options, height, focusValue = 0, item, droppedOn;

    byte major;

    // default Separator
    char sep = '\u008A', sepload = '\u008A';

    /**
     * addNull is set for multiple selection and makes each returned value end with sepload;
     * loading is true between load and updateMNEM_W.
     */
    boolean addNull, hasFocus, auto, SignalOnExit, listview, loading;

    /**
     * tbl, when not empty, gives each row a one-character value: the character at the row's index.
     */
    private String message, prevMess, tbl;

    KeyStroke key;

    pvxSingleLine txtBox;

    TextPlaneMouseListener mlist;

    SwingListKeyEventHandler keh;

    ConcretePvxFocusSubject focusSubject;

    RightMouseListener rml;

    PropertyListHelper plh;

    private MainWindow applet;

    /**
     * Font line height, used as the fixed row height in list view.
     */
    int defHeight;

    /**
     * defHeight is set before scanOptions because list view divides by it; scanOptions may call
     * setEnabled(false) before mlist is assigned, which is why setEnabled fetches mlist itself
     * when it is null.
     */
    public pvxListBox(int aCtlValue, int aHeight, String aMessage, Font aFontDesc, int aOptions, String aTip,
            String aTbl, KeyStroke key, byte aMajor, MainWindow applet, int leftRightctl) {
        this.major = aMajor;
        this.applet = applet;
        this.height = aHeight;
        this.tbl = aTbl;
        setModel(new SwingListBoxModel(this));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setFont(aFontDesc);
        defHeight = getFontMetrics(aFontDesc).getHeight();
        this.ctlValue = aCtlValue;
        this.options = aOptions;
        this.message = aMessage;
        setVisible(true);
        if (!aTip.equals(""))
            setToolTipText(aTip);
        scanOptions();
        setHotKeyCh(key);
        addFocusListener(new FocusEventHandler(this));
        // Built with isTextCtrl true, so any arrow, paging key, Home, End or plain character
        // passed to it is not sent to the host.
        pvxKeyListener pkl = new pvxKeyListener(this.applet.conCon, true);
        keh = new SwingListKeyEventHandler(this, pkl);
        addMouseListener(keh);
        addListSelectionListener(this);
        addListSelectionListener(keh);
        addKeyListener(keh);
        mlist = this.applet.highCanvas.getTextPlaneView().getMouseEventHandler();
        // A right-click listener is only added for a nonzero leftRightctl, which is why
        // removeAllPvxListeners checks rml for null.
        if (leftRightctl != 0) {
            rml = new RightMouseListener(leftRightctl, applet);
            addMouseListener(rml);
        }
        focusSubject = new ConcretePvxFocusSubject(this, this.applet.conCon,
                (PvxGUIManager) this.applet.conCon.getPvxGuiManager());
    }

    /**
     * Detaches the text-plane motion listener, the right-click listener, both selection listeners
     * and the focus observers; keh stays registered as mouse and key listener.
     */
    public void removeAllPvxListeners() {
        removeMouseMotionListener(mlist);
        if (rml != null) {
            removeMouseListener(rml);
        }
        removeListSelectionListener(this);
        removeListSelectionListener(keh);
        focusSubject.removeAll();
    }

    public void scanOptions() {
        // shown as a list view
        if ((options & JavXUtil.optListView) != 0) {
            // List view wraps rows into columns 100 pixels wide. Visible rows = (height -
            // scrollbar width) / row height; e.g. height 200, scrollbar 17 and defHeight 15 give
            // 183 / 15 = 12 rows.
            listview = true;
            setLayoutOrientation(JList.VERTICAL_WRAP);
            setFixedCellHeight(defHeight);
            setFixedCellWidth(100);
            int scrollWidth = UIManager.getDefaults().getInt("ScrollBar.width");
            setVisibleRowCount((height - scrollWidth) / defHeight);
        }
        if ((options & JavXUtil.optNoBorder) != 0) {
            setBorder(null);
        }
        if ((options & JavXUtil.optDisabled) != 0) {
            this.setEnabled(false);
        }
        // multiple selection
        if ((options & JavXUtil.optMultEntry) != 0) {
            // Multiple selection also sets addNull, which changes both the number in
            // getSelectPvxRow and the separator after each returned value.
            addNull = true;
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        } else {
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        // auto signal on hot key
        if ((options & JavXUtil.optAuto) != 0) {
            auto = true;
        }
    }

    public byte[] getSelectPvxRow() {
        // Three bytes: EOM, then a 16-bit big-endian number. With multiple selection it is the
        // count of selected rows; otherwise the selected index plus one, so 0 means nothing
        // selected. E.g. 300 gives 0x01, 0x2C.
        byte[] headerBytes = new byte[3];
        int nrSelect;
        if (addNull)
            nrSelect = getSelectedIndices().length;
        else
            nrSelect = getSelectedIndex() + 1;

        headerBytes[0] = getEOM();
        headerBytes[1] = (byte) ((nrSelect >> 8) & 0xFF);
        headerBytes[2] = (byte) (nrSelect & 0xFF);
        keh.setChanged(false);
        return headerBytes;
    }

    public byte getEOM() {
        return keh.getEOM();
    }

    public void setEOM(byte eom) {
        keh.setEOM(eom);
    }

    /**
     * Returns EOM, 0xFF, 0xFF and then the ISO-8859-1 bytes of the selected values. With multiple
     * selection each value ends with sepload and values are joined in index order, e.g. rows "a"
     * and "b" give a, sep, b, sep; nothing selected gives null. In single mode with nothing
     * selected the header is returned with no value bytes.
     */
    public byte[] getMultiSelValBytes() {
        List<byte[]> list = null;
        byte[] sbVec = null, headerBytes = null;
        if (addNull) {
            int indices[] = getSelectedIndices();
            int indLen = indices.length;

            if (indLen == 0) {
                return null;
            } else if (indLen < 2) {
                sbVec = getSelValBytes(getSelectedIndex());
            } else {
                // Two passes: collect each value to learn the total length, then copy them into
                // one array.
                int nrOfBytes = 0;
                list = new ArrayList<byte[]>();
                for (int i = 0; i < indLen; i++) {
                    byte[] sb = getSelValBytes(indices[i]);
                    nrOfBytes += sb.length;
                    list.add(sb);
                }
                Iterator iter = list.iterator();
                sbVec = new byte[nrOfBytes];
                int index = 0;
                while (iter.hasNext()) {
                    byte[] sb = (byte[]) iter.next();
                    int len = sb.length;
                    System.arraycopy(sb, 0, sbVec, index, len);
                    index += len;
                }

            }
        } else {
            sbVec = getSelValBytes(getSelectedIndex());
        }
        int length = sbVec.length;
        headerBytes = new byte[length + 3];
        headerBytes[0] = this.getEOM();
        // 0xFFFF in place of the selection count
        headerBytes[1] = (byte) 0xFF;
        headerBytes[2] = (byte) 0xFF;
        System.arraycopy(sbVec, 0, headerBytes, 3, length);
        return headerBytes;
    }

    private byte[] getSelValBytes(int sel) {
        // No selection: synCan(11) is called and an empty array comes back, so the caller sends
        // the header alone.
        if (sel == -1) {
            applet.conCon.synCan(11);
            return "".getBytes();
        }
        String s = (String) getModel().getElementAt(sel);
        if (s == null) {
            s = "";
        }
        // The separator is appended only with multiple selection, which lets the values joined in
        // getMultiSelValBytes be told apart.
        if (addNull) {
            s = s + sepload;
        }
        keh.setChanged(false);
        try {
            // ISO-8859-1 maps each char below 256 to one byte, so the separator char stays a
            // single byte.
            return s.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException aException) {
            return "".getBytes();
        }
    }

    /**
     * With tbl set, returns the tbl character at the selected index, e.g. tbl "YNM" and row 1 give
     * "N"; no selection or a row past the end of tbl gives null. The finally clears the changed
     * flag on every return path.
     */
    public Object getSelectedValue() {

        try {
            if (!tbl.equals("")) {
                int ind = getSelectedIndex();
                if (ind >= 0 && tbl.length() > ind) {
                    return "" + tbl.charAt(ind);
                } else {
                    return null;
                }
            } else {
                return super.getSelectedValue();
            }
        } finally {
            keh.setChanged(false);
        }
    }

    public void setSelectedPvxValue(String text) {
        // setPvxEvent(true) marks the selection changes below as made by the host; it is reset
        // before each return.
        keh.setPvxEvent(true);
        if (!tbl.equals("")) {
            // Finds the row by the value's position in tbl, e.g. tbl "YNM" and text "M" select row
            // 2. A value not in tbl, or one past the last row, falls back to matching the row
            // text, with scrolling.
            int ix = tbl.indexOf(text);
            if (ix == -1 || ix >= getModel().getSize()) {
                setSelectedValue(text, true);
            } else {
                // In multiple selection the row is added to the current selection rather than
                // replacing it.
                if (getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
                    setSelectedIndex(ix);
                } else {
                    addSelectionInterval(ix, ix);
                }
            }
        } else {
            if (!text.equals("")) {
                ListModel mod = getModel();
                int size = mod.getSize();
                // Selects the first row whose text equals the value exactly; if no row matches,
                // synCan(11) is called and the selection is left as it is.
                for (int i = 0; i < size; i++) {
                    String ite = (String) mod.getElementAt(i);
                    if (ite.equals(text)) {
                        if (getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
                            setSelectedIndex(i);
                        } else {
                            addSelectionInterval(i, i);
                        }
                        keh.setPvxEvent(false);
                        return;
                    }
                }
                applet.conCon.synCan(11);
            } else {
                clearSelection();
            }
        }
        keh.setPvxEvent(false);
        keh.setChanged(false);
    }

    public void addTextBox(pvxSingleLine text) {
        this.txtBox = text;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (txtBox != null) {
            // a row past the end of tbl has no value and leaves the text as it is
            if (!isSelectionEmpty() && getSelectedValue() != null)
                txtBox.setText(getSelectedValue().toString());
        }
    }

    public void actionPerformed(ActionEvent e) {
        // A hot key first pulls focus to the list; with auto set it also signals the control
        // number to the focus observers.
        if (!hasFocus)
            requestFocusInWindow();
        if (auto) {
            focusSubject.notifyCtlEventObservers(ctlValue);
            keh.setChanged(false);
        }
    }

    public byte getMajor() {
        return major;
    }

    public void setEnabled(boolean enable) {
        // Acts only on a real change, so this method does not add the motion listener twice. While
        // disabled, mouse motion over the list goes to the text-plane handler.
        if (enable != isEnabled()) {
            if (mlist == null) {
                mlist = applet.highCanvas.getTextPlaneView().getMouseEventHandler();
            }
            if (enable)
                removeMouseMotionListener(mlist);
            else
                addMouseMotionListener(mlist);

            super.setEnabled(enable);
        }
    }

    public int getCtl() {
        return ctlValue;
    }

    public String getProps() {
        // The property list starts and ends with a comma; list view adds Sort.
        String extra = "";
        if (listview)
            extra = extra + "Sort" + ',';
        return ",CurrentItem,DroppedOn,Fmt,Item,ItemCount,ItemText,SelectCount,SelectIndex,SelectItem,Sep,"
                + "SepLoad,SignalOnExit,MouseOver,Tbl," + extra;
    }

    public String getPropVal(String aPropType, boolean create) {

        // Names map to codes through pvxTable.tableProps; unknown names, and known ones not
        // handled here, give an empty string.
        if (pvxTable.tableProps.containsKey(aPropType)) {
            int propVal = ((Integer) pvxTable.tableProps.get(aPropType)).intValue();
            int ixOfTilde = 0;
            switch (propVal) {
            case pvxTable.SELECTITEM:
            case pvxTable.SELECTINDEX:
            case pvxTable.CURRENTITEM:
                // 1-based, so no selection reads as 0.
                return "" + (getSelectedIndex() + 1);
            case pvxTable.ITEMCOUNT:
                return "" + getModel().getSize();
            case pvxTable.ITEM:
                return "" + item;
            case pvxTable.DROPPEDON:
                return "" + droppedOn;
            case pvxTable.MOUSEOVER:
                // 0 while the pointer is over the list, -1 otherwise.
                if (keh.isMse_over()) {
                    return "0";
                }
                return "-1";
            case pvxTable.TBL:
                return tbl;
            case pvxTable.ITEMTEXT:
                // item is 1-based, so item 3 reads row index 2.
                return "" + getModel().getElementAt(item - 1);
            case pvxTable.SELECTCOUNT:
                if (getSelectedIndices() != null)
                    return "" + getSelectedIndices().length;
                else
                    return "" + sepload;
            case pvxTable.SEP:
                return "" + sep;
            case pvxTable.SEPLOAD:
                return "" + sepload;
            }

        }
        return "";
    }

    public void setPropVal(String aPropName, String aVal, boolean update) {
        if (pvxTable.tableProps.containsKey(aPropName)) {
            int aPropType = ((Integer) pvxTable.tableProps.get(aPropName)).intValue();
            switch (aPropType) {
            // ItemCount follows the row count and cannot be set.
            case pvxTable.ITEMCOUNT:
                break;
            case pvxTable.SELECTITEM:
            case pvxTable.SELECTINDEX:
            case pvxTable.CURRENTITEM:
                // Takes a 1-based number and ignores values out of range, e.g. "3" selects row
                // index 2 and "0" does nothing.
                if (Character.isDigit(aVal.charAt(0))) {
                    int ind = Integer.parseInt(aVal) - 1;
                    if (ind >= 0 && ind < getModel().getSize()) {
                        this.setSelectedIndex(ind);
                    }
                }
                break;
            case pvxTable.ITEM:
                item = JavXUtil.stringToInt(aVal);
                break;
            case pvxTable.ITEMTEXT:
                // Replaces row item: removes index item-1, then inserts the new text there, so
                // item 2 swaps row index 1. Out of range calls synCan(11). The insert also sets
                // sepload to the text's last character.
                if (item > 0 && item - 1 < getModel().getSize()) {
                    loadTxt("", item);
                    loadTxt(aVal, item);
                } else {
                    applet.conCon.synCan(11);
                }
                break;
            case pvxTable.DROPPEDON:
                droppedOn = JavXUtil.stringToInt(aVal);
                break;
            case pvxTable.SEP:
                // Sep and SepLoad keep only the first character of the value.
                sep = aVal.charAt(0);
                break;
            case pvxTable.SEPLOAD:
                sepload = aVal.charAt(0);
                break;
            case pvxTable.TBL:
                tbl = aVal;
                break;
            }
        }
    }

    public String getCtlString() {
        return "Ctl" + ctlValue;
    }

    public void doClick(int byt) {
    }

    /**
     * ind is -1 for the whole list, 0 to append, or a 1-based row. Empty text clears everything
     * (with -1) or removes row ind. Non-empty text always sets sepload to its last character.
     */
    public void loadTxt(String t, int ind) {
        DefaultListModel vec = (DefaultListModel) getModel();
        if (t.equals("")) {
            if (ind == -1) {
                clearSelection();
                vec.clear();
            } else {
                vec.removeElementAt(ind - 1);
            }
        } else {
            sepload = t.charAt((t.length() - 1));
            if (ind == -1) {
                // Whole-list text ends with its separator. E.g. "a|b|": next=1 gives row "a"; pos
                // moves to 2 and next=3 gives row "b"; pos 3 finds no further separator and the
                // empty tail is not added, leaving ["a","b"].
                vec.removeAllElements();
                int c = 0;
                int next = t.indexOf(sepload);
                if (next == -1) {
                    vec.insertElementAt(t, c);
                } else {
                    int pos = 0;
                    while (pos < t.length()) {
                        vec.insertElementAt(t.substring(pos, next), c);
                        c++;
                        pos = next;
                        next = t.indexOf(sepload, pos + 1);
                        if (next == -1) {
                            String last = t.substring(pos + 1, t.length());
                            if (!last.equals(""))
                                vec.insertElementAt(last, c);
                            pos = t.length();
                        }
                        pos++;
                    }
                }
            } else {
                if (ind == 0) {
                    vec.addElement(t);
                } else {
                    // 1-based position: ind 1 inserts before the first row.
                    ind = ind - 1;
                    vec.insertElementAt(t, ind);
                }
            }
        }
        keh.setChanged(false);
    }

    // JComponent Override methods of Focus
    public boolean isManagingFocus() {
        return true;
    }

    public boolean isFocusTraversable() {
        return true;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String aMess) {
        message = aMess;
    }

    public void setAuto(boolean aAuto) {
        auto = aAuto;
    }

    public boolean getAuto() {
        return auto;
    }

    public void setFocusVal(int focusVal) {
        this.focusValue = focusVal;
    }

    public int getFocusVal() {
        return focusValue;
    }

    public boolean getSignalOnLostFocus() {
        // True when SignalOnExit is set or keh reports a change since the flag was last cleared;
        // selection reads, loads and focus changes all clear it.
        if (SignalOnExit || keh.isChanged()) {
            return true;
        } else {
            return false;
        }
    }

    public void setSignalOnLostFocus(boolean aSig) {
        SignalOnExit = aSig;
    }

    /**
     * Called by the MNEM_W subject when loading ends: fires one change event over the stored
     * range, repaints, and ends the loading state so later inserts fire normally.
     */
    public void updateMNEM_W(MNEM_WSubject sub) {
        ((SwingListBoxModel) getModel()).pvxFireIntervalAdded();
        repaint();
        loading = false;
    }

    public void load(MNEM_WSubject subject) {
        // The loading guard keeps this list from registering with the subject more than once per
        // load.
        if (!loading) {
            loading = true;
            subject.addMNEM_WObserver(this);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public RightMouseListener getRightMouseListener() {
        return rml;
    }

    public void addRightMouseListener(int leftRightctl) {
        rml = new RightMouseListener(leftRightctl, applet);
        addMouseListener(rml);
    }

    public void setDroppedOn(Point p) {
        // locationToIndex gives -1 on an empty list, so droppedOn becomes 1-based with 0 meaning
        // no row.
        droppedOn = locationToIndex(p);
        droppedOn++;
    }

    public int getDroppedOn() {
        return droppedOn;
    }

    public PropertyListHelper getPropertyListHelper() {
        return plh;
    }

    public void setPropertyListHelper(PropertyListHelper aPlh) {
        plh = aPlh;
    }

    public void setFocusSubject(ConcretePvxFocusSubject obs) {
        focusSubject = obs;
    }

    public ConcretePvxFocusSubject getFocusSubject() {
        return focusSubject;
    }

    public void setHotKeyCh(KeyStroke key) {
        // The old stroke is unregistered first, so only one hot key triggers actionPerformed.
        if (this.key != null) {
            unregisterKeyboardAction(this.key);
        }
        this.key = key;
        registerKeyboardAction(this, this.key, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public String getHotKeyCh() {
        if (key == null) {
            return "";
        }
        // Key code shown as a character; for letter and digit keys the VK code equals the
        // character, e.g. VK_A is 'A'.
        return "" + (char) (key.getKeyCode());
    }

    public static class SwingListBoxModel extends DefaultListModel {
        Object source = this; // a load with no insert still ends with an event from the model

        /**
         * ixStart and ixEnd hold the range of the most recent insert made while loading; each
         * insert overwrites them.
         */
        int ixStart;

        int ixEnd;

        private final pvxListBox listBox;

        public SwingListBoxModel(pvxListBox listBox) {
            super();
            this.listBox = listBox;
        }

        protected void pvxFireIntervalAdded() {
            super.fireContentsChanged(source, ixStart, ixEnd); // the selection has moved already
        }

        /**
         * While the list is loading, the range is stored instead of firing; pvxFireIntervalAdded
         * sends it later. The selection moves with its item at once, so that a read during the
         * load answers the item the user chose.
         */
        protected void fireIntervalAdded(final Object source, final int ixStart, final int ixEnd) {
            // insertIndexInterval shifts selected indices at or after ixStart up by the inserted
            // count: inserting rows 1 to 2 moves a selection at 3 to 5.
            if (listBox.loading) {
                this.source = source;
                this.ixStart = ixStart;
                this.ixEnd = ixEnd;
                listBox.getSelectionModel().insertIndexInterval(ixStart, ixEnd - ixStart + 1, true);
            } else {
                super.fireIntervalAdded(source, ixStart, ixEnd);
                // Outside a load the stored range is reset to 0..0 after firing.
                this.ixStart = 0;
                this.ixEnd = 0;
            }
        }
    }

    /**
     * Keeps hasFocus, which actionPerformed reads, in step with real focus, and passes each focus
     * event to the focus observers.
     */
    static class FocusEventHandler extends FocusAdapter {
        private final pvxListBox listBox;

        FocusEventHandler(pvxListBox listBox) {
            this.listBox = listBox;
        }

        @Override
        public void focusGained(FocusEvent e) {
            listBox.hasFocus = true;
            listBox.focusSubject.notifyFocusObservers(e);
            // Cleared only after the observers run, so they still see whether the list changed.
            listBox.keh.setChanged(false);
        }

        @Override
        public void focusLost(FocusEvent e) {
            listBox.hasFocus = false;
            listBox.focusSubject.notifyFocusObservers(e);
            listBox.keh.setChanged(false);
        }
    }
}
