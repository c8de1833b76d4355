/*
 * Shows delimited text records in a Swing table whose columns are parsed from a format string. The
 * constructor calls initTableCols, which applies option bits in scanOptions and turns the format
 * into ColumnData entries and per-column property characters through scanFormat, doScan and
 * getColDta; setSize then installs renderers and widths. loadTxt passes text to doLoad and
 * loadRow, which write each value through the nested model's setValueAt into pvxRows, the row
 * store that the model, renderers and sort comparator all read. Between load and updateMNEM_W,
 * tableChanged merges model events into one range that is fired once. Properties go through
 * getPropVal and setPropVal.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class pvxTable extends JTable implements ActionListener, SwingListTextComponent, MNEM_WObserver {
    /**
     * Cell types are chosen per column by a parenthesised group in the format. The checkbox and
     * checkmark names all share the value 5, so pvxCellData handles every one of them through its
     * CELL_TYPE_CHECKBOX case.
     */
    public static final int CELL_TYPE_NORMAL = 1;
    public static final int CELL_TYPE_MULTI_LINE = 2;
    public static final int CELL_TYPE_ELLIPSIS = 3;
    public static final int CELL_TYPE_BUTTON = 4;
    public static final int CELL_TYPE_CHECKBOX = 5;
    public static final int CELL_TYPE_CHECKBOXRAISED = 5;
    public static final int CELL_TYPE_CHECKBOXRECESSED = 5;
    public static final int CELL_TYPE_CHECKMARK = 5;
    public static final int CELL_TYPE_CHECKMARKRAISED = 5;
    public static final int CELL_TYPE_CHECKMARKRECESSED = 5;
    public static final int CELL_TYPE_DROPBOX = 7;
    public static final int CELL_TYPE_DROPBOXHIDEBTN = 8;
    /**
     * Property codes. They are the values stored in tableProps and the case labels that getPropVal
     * and setPropVal switch on.
     */
    public static final int ITEMCOUNT = 9;
    public static final int SELECTITEM = 10;
    public static final int SELECTCOUNT = 11;
    public static final int CELL_TYPE_LOOKUP = 12;
    public static final int CELL_TYPE_LOOKUP_HIDE_BTN = 13;
    public static final int FMT = 14;
    public static final int SELECTINDEX = 15;
    public static final int ITEM = 16;
    public static final int CURRENTITEM = 17;
    public static final int ITEMTEXT = 18;
    public static final int SORT = 19;
    public static final int DROPPEDON = 20;
    public static final int EXPANDED = 21;
    public static final int SEP = 22;
    public static final int VALUE = 23;
    public static final int SEPLOAD = 24;
    public static final int MOUSEOVER = 25;
    public static final int TBL = 26;
    /**
     * Highlight modes read by PvxNormalCellRenderer through cellHiLight when a cell is selected or
     * has focus.
     */
    public static final int CELL_HILIGHT_NONE = 0;
    public static final int CELL_HILIGHT_FOCUS = 1;
    public static final int CELL_HILIGHT_CURRENT = 2;
    public static final int CELL_HILIGHT_CURRENT_FOCUS = 3;
    /**
     * Cell type for the next column to be created. A "(TYPE)" group in the format sets it, and
     * getColDta resets it to CELL_TYPE_NORMAL after each column, so a type applies to exactly one
     * column.
     */
    int fmtCellType;
    static final Border focusBorder;
    /**
     * Comma-delimited property names with a leading and a trailing comma, so a caller can search
     * for ",Name," without matching part of a longer name; getProps builds its answer from the
     * same text.
     */
    public static final String allTableProps = ",CurrentItem,DroppedOn,Fmt,Item,ItemCount,ItemText,SelectCount,SelectIndex,SelectItem,Sep,SepLoad,SignalOnExit,MouseOver,";
    /**
     * Looked up by doScan with the upper-cased type name from a "(TYPE:name)" format group; a name
     * that is not a key leaves the next column's cell type unchanged.
     */
    protected static final HashMap cellTypeMap;
    /**
     * Maps upper-case property names to the codes above. The lookup is case-sensitive, so
     * getPropVal returns "" and setPropVal does nothing for any key that is not written in upper
     * case.
     */
    public static final HashMap tableProps;
    /**
     * One-based row number set through the ITEM property; ITEMTEXT reads and replaces row item -
     * 1.
     */
    public int item;
    /**
     * Column that carries the icon, -3 until a '{' in the format sets it; loadRow compares each
     * column index against it.
     */
    public int picCol;
    public int ctlValue;
    public int options;
    public int columns;
    public int rows;
    public int focusValue;
    public int rwHite;
    public int cellHiLight;
    public int fntHLine;
    /**
     * Width of one character on the text plane. ColumnData multiplies format widths, which count
     * characters, by it to get pixels.
     */
    public int cnvW;
    public int defHeight;
    /**
     * Row last chosen by doSelect, or -1 when setSelectedVal has not found one.
     */
    public int selectedRx;
    /**
     * colProp holds one character per column taken from the format letter: 'B', 'N', 'S', 'P' or
     * '*'. loadRow never writes data into 'B' columns and getNewRow seeds 'N' columns with an
     * Integer.
     */
    int[] colSize;
    char[] colProp;
    byte major;
    /**
     * True between load and updateMNEM_W; while set, tableChanged gathers events instead of
     * passing them to JTable.
     */
    public boolean loading;
    /**
     * Set by the multiple-entry option. It allows multi-row selection, makes getSelectedPvxRow
     * report a count, and makes getRowVal end each non-empty value with a NUL byte.
     */
    public boolean addNull;
    public boolean SignalOnExit;
    public boolean gridview;
    public boolean hasFocus;
    public boolean auto;
    public boolean listview;
    public boolean reportview;
    public boolean icon;
    public boolean setup;
    /**
     * Tells the model's setValueAt to insert a fresh row at the target index on its next write. It
     * is cleared after that insertion so the remaining cells of the same record fill that row
     * instead of inserting more rows.
     */
    public boolean replace;
    /**
     * Set when '{' comes before any column. loadRow then reads the icon name before the cell text
     * instead of after it.
     */
    public boolean bmpFirst;
    public boolean ctrlEnabled;
    /**
     * Set while reading a cell whose escape codes include "BR", which swaps the foreground and
     * background colours of that cell.
     */
    public boolean br_mn;
    String message;
    String prevMess;
    /**
     * Icon name read from the first icon token when bmpFirst is set, held until the cell text
     * arrives; setImage clears it after use.
     */
    String imgIc;
    /**
     * When non-empty, characters of this string stand one per row: getSelectedValueStr returns the
     * character at the row index, and setSelectedVal finds a row by the position of the value in
     * this string.
     */
    String tbl;
    KeyStroke key;
    public MainWindow applet;
    String format;
    protected ArrayList tColumns;
    /**
     * sep separates columns in loaded text; sepload records the row separator of the last loadTxt
     * call.
     */
    char sep;
    char sepload;
    /**
     * Vector of PvxRow, each a Vector holding one pvxCellData per column. The model, both
     * renderers and the comparator index into it directly, so its row and column order must match
     * the table's.
     */
    protected Vector pvxRows;
    protected Vector pvxColData;
    protected TableModel pvTM;
    protected ConnectionControl conCon;
    int colNumb;
    int droppedOn;
    String colTitle;
    String colName;
    StringBuffer dateFormat;
    TextPlaneMouseListener mlist;
    SwingListKeyEventHandler keh;
    FocusEventHandler feh;
    protected ConcretePvxFocusSubject focusSubject;
    PvxCellDataCompare pvxCellDataCompare;
    /**
     * Row range and event type gathered by tableChanged while loading. updateMNEM_W fires them as
     * one event and then resets first to the row count and last to 0, so the next min and max
     * calls start from an empty range.
     */
    int tbmEvt_FirtstRow;
    int tbmEvt_LastRow;
    int tbmEvt_Type;
    RightMouseListener rml;
    ArrayList colPropList;
    PropertyListHelper plh;
    PvxNormalHeaderRenderer headRenderer;
    PvxGUIManager pmgr;

    public pvxTable(int ctlValue, int rows, String message, Font font, int options, String toolTip, KeyStroke keyStroke, byte major, String format, int columns, int sep, MainWindow applet, int useMouse, String tbl) {
        // JTable sizes a default model here; initTableCols replaces it with the table's own model.
        super(rows, columns);
        pvxCellDataCompare = new PvxCellDataCompare();
        headRenderer = new PvxNormalHeaderRenderer(this);
        fmtCellType = CELL_TYPE_NORMAL;
        tColumns = new ArrayList();
        // -3 marks that no icon column has been chosen yet.
        this.picCol = -3;
        this.focusValue = 0;
        this.cellHiLight = CELL_HILIGHT_FOCUS;
        this.selectedRx = -1;
        this.replace = true;
        this.ctrlEnabled = true;
        this.tbl = tbl;
        this.applet = applet;
        this.pmgr = (PvxGUIManager)this.applet.conCon.getPvxGuiManager();
        this.setFont(font);
        this.fntHLine = this.applet.highCanvas.getTextPlaneModel().getCharHeight();
        // Major 'G' takes its row height from the text plane's character height plus the intercell
        // gap; every other major uses the font's line height.
        if (major == 'G') {
            this.defHeight = this.fntHLine + this.getIntercellSpacing().height;
        }
        else {
            this.defHeight = this.getFontMetrics(font).getHeight();
        }
        // cnvW and defHeight must be set before initTableCols, because every ColumnData it creates
        // reads both.
        this.cnvW = this.applet.highCanvas.getTextPlaneModel().getCharWidth();
        this.setRowHeight(this.defHeight);
        this.icon = false;
        this.format = format;
        this.conCon = this.applet.conCon;
        this.ctlValue = ctlValue;
        this.options = options;
        this.message = message;
        this.major = major;
        this.sep = (char)sep;
        this.rows = rows;
        // Must come before setSize, which reads one ColumnData from tColumns for each column in
        // the model.
        this.initTableCols(columns);
        this.setSize();
        // Major '~' draws no grid lines; all others draw them.
        if (this.major == '~') {
            this.setShowGrid(false);
        }
        else {
            this.setShowGrid(true);
        }
        // Columns keep their format widths: auto-resizing is turned off below.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.setVisible(true);
        if (!toolTip.equals("")) {
            this.setToolTipText(toolTip);
        }
        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.feh = new FocusEventHandler(this);
        this.addFocusListener(this.feh);
        this.keh = new SwingListKeyEventHandler(this, new pvxKeyListener(this.applet.conCon, true));
        // Tables other than major 'G' get a hot key and the key handler's mouse and selection
        // listeners; every table gets its key listener further down.
        if (this.major != 'G') {
            this.setHotKeyCh(keyStroke);
            this.addMouseListener(this.keh);
            this.getSelectionModel().addListSelectionListener(this.keh);
        }
        this.mlist = this.applet.highCanvas.getTextPlaneView().getMouseEventHandler();
        // scanOptions may already have removed the header, hence the null check. The preferred
        // width is three screen widths so the header spans whatever columns the format produces.
        final JTableHeader tableHeader = this.getTableHeader();
        if (tableHeader != null) {
            tableHeader.setFont(font);
            tableHeader.setPreferredSize(new Dimension(JavXUtil.screenWidth * 3, this.defHeight));
            tableHeader.addMouseListener(this.keh);
            tableHeader.setReorderingAllowed(false);
        }
        // A non-zero useMouse installs the right-button listener, which getRightMouseListener
        // returns later.
        if (useMouse != 0) {
            this.rml = new RightMouseListener(useMouse, applet);
            this.addMouseListener(this.rml);
        }
        this.focusSubject = new ConcretePvxFocusSubject(this, this.applet.conCon, this.pmgr);
        this.addKeyListener(this.keh);
    }

    /**
     * Detaches the key listener, the text-plane mouse motion listener, the right-button listener
     * when one exists, and every observer of the focus subject.
     */
    public void removeAllPvxListeners() {
        this.removeKeyListener(this.keh);
        this.removeMouseMotionListener(this.mlist);
        if (this.rml != null) {
            this.removeMouseListener(this.rml);
        }
        this.focusSubject.removeAll();
    }

    /**
     * Only the stored heights change: existing cells keep their cHeight and the JTable row height
     * is not touched, so setFont calls setRowHeight right after this.
     */
    public void changeHeightOfAllRows(final int defHeight) {
        this.defHeight = defHeight;
        for (int size = this.tColumns.size(), i = 0; i < size; ++i) {
            ((ColumnData)this.tColumns.get(i)).cHeight = defHeight;
        }
    }

    /**
     * scanOptions runs first so selection mode, header removal and reportview are settled before
     * columns are built. The columns argument is only a starting value, because scanFormat sets
     * columns to the number of columns it finds.
     */
    public void initTableCols(int columns) {
        this.scanOptions();
        this.colNumb = 0;
        this.columns = columns;
        this.pvxRows = new Vector();
        this.tColumns.clear();
        this.scanFormat();
        final pvxTableModel dataModel = new pvxTableModel(this);
        this.pvTM = dataModel;
        this.setModel(dataModel);
    }

    public void addMouseListenerToHeaderInTable(final JTable table) {
        // A single click on a header sorts by that column in the direction opposite to the current
        // one, sorting pvxRows in place.
        table.setColumnSelectionAllowed(false);
        final MouseAdapter mouseClicked = new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent mouseEvent) {
                // getColumnIndexAtX gives -1 for a point past the last column, and the conversion
                // keeps -1, so such clicks are ignored below.
                final int column = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(mouseEvent.getX()));
                if (mouseEvent.getClickCount() == 1 && column != -1) {
                    pvxTable.this.doSort(column, !pvxTable.this.pvxCellDataCompare.sortAscending);
                    // A whole-table event is needed because rows moved; the header is repainted so
                    // its sort arrow follows the new column and direction.
                    pvxTable.this.tableChanged(new TableModelEvent(pvxTable.this.pvTM));
                    if (table.getTableHeader() != null) {
                        table.getTableHeader().repaint();
                    }
                }
            }
        };
        final JTableHeader tableHeader = table.getTableHeader();
        if (tableHeader != null) {
            tableHeader.addMouseListener(mouseClicked);
        }
    }

    /**
     * Call only when the control is being thrown away: afterwards rows, columns, the model link
     * and the connection are null, and methods that dereference them will throw.
     */
    public void setToNull() {
        this.removeFocusListener(this.feh);
        this.feh = null;
        this.setVisible(false);
        this.mlist = null;
        this.removeKeyListener(this.keh);
        this.keh = null;
        if (this.getTableHeader() != null) {
            this.getTableHeader().removeMouseListener(this.keh);
            this.setTableHeader(null);
        }
        this.removeMouseListener(this.keh);
        this.keh = null;
        this.pvTM = null;
        this.pvxColData = null;
        this.pvxRows = null;
        this.tColumns = null;
        this.applet = null;
        this.colProp = null;
        this.colSize = null;
        this.conCon = null;
    }

    /**
     * s starts with 'F' or 'B' followed by a digit; only that one digit is read. 'F' uses the
     * digit as the index, 'B' adds 8 to any digit above 0, so "B3" picks entry 11 and "B0" entry
     * 0. Any other input returns null, which callers treat as no colour. s needs at least two
     * characters.
     */
    private Color getCellCol(final String s) {
        Color screenColour=null;
        switch (s.charAt(0)) {
            case 'F': {
                if (Character.isDigit(s.charAt(1))) {
                    screenColour = PvxGUIManager.extendedScreenColours[Integer.parseInt(s.substring(1, 2))];
                    break;
                }
                break;
            }
            case 'B': {
                if (Character.isDigit(s.charAt(1))) {
                    int n = Integer.parseInt(s.substring(1, 2));
                    if (n > 0) {
                        n += 8;
                    }
                    screenColour = PvxGUIManager.extendedScreenColours[n];
                    break;
                }
                break;
            }
        }
        return screenColour;
    }

    public void setSize() {
        // One cell renderer is shared by every column, so the alignment set in the loop is
        // overwritten on each pass; what is drawn uses each cell's own align value in
        // getTableCellRendererComponent.
        final PvxNormalCellRenderer pvxNormalCellRenderer = new PvxNormalCellRenderer(this);
        this.headRenderer = new PvxNormalHeaderRenderer(this);
        for (int columnCount = this.getColumnCount(), i = 0; i < columnCount; ++i) {
            final TableColumn column = this.getColumnModel().getColumn(i);
            column.setHeaderRenderer(this.headRenderer);
            pvxNormalCellRenderer.setHorizontalAlignment(((ColumnData)this.tColumns.get(i)).cAlignment);
            column.setCellRenderer(pvxNormalCellRenderer);
            // List view shows only the first column; the others get zero width, which both
            // renderers answer with an empty component.
            if (this.listview && i > 0) {
                pvxNormalCellRenderer.setVisible(false);
                pvxNormalCellRenderer.setSize(0, 0);
                column.setMinWidth(0);
                column.setPreferredWidth(0);
            }
            else {
                final int cWidth = ((ColumnData)this.tColumns.get(i)).cWidth;
                column.setMinWidth(cWidth);
                column.setPreferredWidth(cWidth);
            }
        }
    }

    /**
     * Three bytes: the end-of-message byte, then a 16-bit number high byte first. With multiple
     * entry the number is the count of selected rows, otherwise the one-based selected row, so 0
     * means none. Row index 299 gives 300, sent as 0x01 0x2C.
     */
    public byte[] getSelectedPvxRow() {
        final byte[] array = new byte[3];
        int n;
        if (this.addNull) {
            n = this.getSelectedRowCount();
        }
        else {
            n = this.getSelectedRow();
            ++n;
        }
        array[0] = this.getEOM();
        array[1] = (byte)(n >> 8 & 0xFF);
        array[2] = (byte)n;
        this.keh.setChanged(false);
        return array;
    }

    /**
     * Rebuilds every column from format. The rows are dropped because their cells no longer fit
     * the new columns.
     */
    public void scanFormat() {
        this.pvxRows.removeAllElements();
        this.tColumns.clear(); // a new format replaces the columns
        this.colNumb = 0;
        this.colPropList = new ArrayList();
        this.colTitle = "";
        this.colName = "";
        this.dateFormat = new StringBuffer();
        final int length = this.format.length();
        this.fmtCellType = CELL_TYPE_NORMAL;
        // doScan returns the last character it consumed and ++i steps past it. For "[Name]L20,R8"
        // the title covers 0 to 5, 'L' reads "20" and stops on the comma at 9, which ++i skips,
        // then 'R' reads "8": two columns, 20 and 8 characters wide.
        for (int i = 0; i < length; i = this.doScan(length, i), ++i) {}
        // Each column letter adds one entry to colPropList and one ColumnData, so both lists line
        // up index for index with the columns.
        this.columns = this.tColumns.size();
        this.colProp = new char[this.columns];
        for (int j = 0; j < this.columns && j < this.colPropList.size(); ++j) {
            this.colProp[j] = (Character)this.colPropList.get(j);
        }
    }

    // Handles the format character at pos and returns the position of the last character consumed.
    private int doScan(int length, int pos) {
        // Characters without a case here, such as commas and spaces, are passed over unchanged.
        switch (this.format.charAt(pos)) {
            case 'c':
            case 'C': {
                this.colPropList.add(new Character('*'));
                pos = this.getColDta(this.format, pos + 1, SwingConstants.CENTER);
                break;
            }
            case 'b':
            case 'B': {
                this.colPropList.add(new Character('B'));
                pos = this.getColDta(this.format, pos + 1, SwingConstants.RIGHT);
                break;
            }
            case 'R':
            case 'r': {
                this.colPropList.add(new Character('*'));
                pos = this.getColDta(this.format, pos + 1, SwingConstants.RIGHT);
                break;
            }
            case 'n':
            case 'N':
            case '#': {
                // An L or R after N or # is consumed without changing the alignment, which stays
                // LEFT.
                if (length > pos + 1) {
                    final char upperCase = this.format.toUpperCase(JavXUtil.local).charAt(pos + 1);
                    if (upperCase == 'L' || upperCase == 'R') {
                        ++pos;
                    }
                }
                this.colPropList.add(new Character('N'));
                pos = this.getColDta(this.format, pos + 1, SwingConstants.LEFT);
                break;
            }
            case 'L':
            case 'l': {
                this.colPropList.add(new Character('*'));
                pos = this.getColDta(this.format, pos + 1, SwingConstants.LEFT);
                break;
            }
            case 'S': {
                this.colPropList.add(new Character('S'));
                pos = this.getColDta(this.format, pos + 1, SwingConstants.RIGHT);
                break;
            }
            case 'P': {
                this.colPropList.add(new Character('P'));
                pos = this.getColDta(this.format, pos + 1, SwingConstants.LEFT);
                break;
            }
            // Date letters outside a width collect in dateFormat and become part of the next
            // column's date format, which then makes doSort compare that column as dates.
            case 'd':
            case 'm':
            case 'y':
            case 'D':
            case 'M':
            case 'Y': {
                this.dateFormat.append(this.format.charAt(pos));
                break;
            }
            // "[text]" gives the title of the next column. The closing bracket must be present,
            // since a missing one makes indexOf return -1 and substring throw.
            case '[': {
                final int end = this.format.indexOf(']', pos);
                this.colTitle = this.format.substring(pos + 1, end);
                pos = end;
                break;
            }
            // The icon marker belongs to the column just before it. When no column exists yet,
            // column 0 takes the icon and bmpFirst is set. Everything up to '}' is skipped.
            case '{': {
                this.picCol = this.colNumb - 1;
                if (this.picCol == -1) {
                    this.bmpFirst = true;
                    this.picCol = 0;
                }
                this.icon = true;
                pos = this.format.indexOf('}', pos);
                break;
            }
            // "(TYPE:name)" sets the cell type and the name of the next column. "(CHECKBOX:Paid)"
            // gives type name "CHECKBOX" and column name "Paid"; without a colon the whole group
            // is the type name and the name stays empty.
            case '(': {
                final int end = this.format.indexOf(')', pos);
                final String group = this.format.substring(pos + 1, end);
                pos = end;
                final int colon = group.indexOf(':');
                final int subLength = group.length();
                this.colName = "";
                String typeName;
                if (colon == -1) {
                    typeName = group.substring(0, subLength).toUpperCase();
                }
                else {
                    typeName = group.substring(0, colon).toUpperCase();
                    this.colName = group.substring(Math.min(colon + 1, subLength), subLength);
                }
                if (pvxTable.cellTypeMap.containsKey(typeName)) {
                    this.fmtCellType = (Integer)pvxTable.cellTypeMap.get(typeName);
                    break;
                }
                break;
            }
        }
        return pos;
    }

    /**
     * Reads from index i up to a space, a comma or the end. Digits and '.' form the width and any
     * other character goes into the date format, so "8DMY" gives width 8 and date format "DMY". It
     * returns the index where reading stopped, which scanFormat's ++i steps past.
     */
    public int getColDta(final String s, int i, final int alignment) {
        float width = 0.0f;
        if (i < s.length()) {
            String string = "";
            int offset = 0;
            while (offset + i < s.length()) {
                final char char1 = s.charAt(i + offset);
                if (char1 == ' ' || char1 == ',') {
                    break;
                }
                if (!Character.isDigit(char1) && char1 != '.') {
                    this.dateFormat.append(char1);
                }
                else {
                    string = string + "" + char1;
                }
                ++offset;
            }
            // No digits means width 0, which the renderers draw as a hidden column.
            width = (string.equals("") ? 0.0f : Float.parseFloat(string));
            i = offset + i;
        }
        if (this.colName.equals("") && this.colTitle.equals("")) {
            this.colName = this.colTitle;
        }
        // The column takes the title, name, cell type and date format gathered since the previous
        // column. They are cleared below so none of them carries over to the next column.
        this.tColumns.add(new ColumnData(this.colTitle, this.colName, width, alignment, this.fmtCellType, this.dateFormat.toString()));
        this.fmtCellType = CELL_TYPE_NORMAL;
        ++this.colNumb;
        this.colTitle = "";
        this.colName = "";
        this.dateFormat.setLength(0);
        return i;
    }

    /**
     * An empty value clears the selection. Otherwise the first matching row is selected; when
     * nothing matches, synCan is called with 11.
     */
    public void setSelectedVal(final String s) {
        if (s.equals("")) {
            this.clearSelection();
            return;
        }
        final int rowCount = this.getRowCount();
        boolean found = false;
        this.selectedRx = -1;
        // Report view, major 'G' or no tbl: rows are matched on their stored row text, first by
        // prefix, then by a case-insensitive comparison of the whole text.
        if (this.reportview || this.major == 'G' || this.tbl == null || this.tbl.equals("")) {
            for (int i = 0; i < rowCount; ++i) {
                final String trueRowVal = this.getTrueRowVal(i);
                if (trueRowVal.startsWith(s) || trueRowVal.equalsIgnoreCase(s)) {
                    this.doSelect(i);
                    found = true;
                    break;
                }
            }
        }
        else {
            // Table-string mode: the position of the value in tbl is the row, so with tbl "ABC"
            // the value "B" selects the second row.
            final int index = this.tbl.indexOf(s);
            if (index > -1 && index < this.getModel().getRowCount()) {
                found = true;
                this.doSelect(index);
            }
        }
        if (!found) {
            this.conCon.synCan(11);
        }
    }

    private void doSelect(final int selectedRx) {
        // The key handler's pvx-event flag is set around the change, and the changed flag is
        // cleared afterwards, so a selection made here never makes lostFocus send a notification.
        this.keh.setPvxEvent(true);
        if (this.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
            this.setRowSelectionInterval(selectedRx, selectedRx);
        }
        else {
            this.addRowSelectionInterval(selectedRx, selectedRx);
        }
        this.selectedRx = selectedRx;
        this.keh.setPvxEvent(false);
        this.keh.setChanged(false);
    }

    /**
     * JTable rejects negative rows, so (-1, -1) is taken as a request to clear. Any call also
     * clears the key handler's changed flag.
     */
    public void setRowSelectionInterval(final int index0, final int index1) {
        this.keh.setChanged(false);
        if (index0 == -1 && index1 == -1) {
            this.clearSelection();
        }
        else {
            super.setRowSelectionInterval(index0, index1);
        }
    }

    /**
     * Reads the option bits into selection mode, enabled state and view flags. Report view needs
     * the table to be enabled; only then can a header click sort it.
     */
    private void scanOptions() {
        this.reportview = false;
        if ((this.options & JavXUtil.optNoBorder) != 0x0) {
            this.setBorder(null);
        }
        if ((this.options & JavXUtil.optDisabled) != 0x0) {
            this.setEnabled(false);
        }
        if ((this.options & JavXUtil.optMultEntry) != 0x0) {
            this.addNull = true;
            this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        else {
            this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        if ((this.options & JavXUtil.optAuto) != 0x0) {
            this.auto = true;
        }
        if ((this.options & JavXUtil.optListView) != 0x0) {
            this.listview = true;
        }
        if ((this.options & JavXUtil.optSignlExit) != 0x0) {
            this.SignalOnExit = true;
        }
        if ((this.options & JavXUtil.optReportView) != 0x0 && (this.options & JavXUtil.optDisabled) == 0x0) {
            this.reportview = true;
            if ((this.options & JavXUtil.optDisableSorting) == 0x0) {
                this.addMouseListenerToHeaderInTable(this);
            }
        }
        else if (this.major != 'G') {
            this.setTableHeader(null);
            this.setColumnSelectionAllowed(false);
        }
    }

    public void doClick(final int n) {
    }

    public void setAuto(final boolean auto) {
        this.auto = auto;
    }

    public boolean getAuto() {
        return this.auto;
    }

    /**
     * Action of the registered hot key: it moves focus to the table when the table does not
     * already hold it.
     */
    public void actionPerformed(final ActionEvent actionEvent) {
        if (!this.hasFocus) {
            this.requestFocusInWindow();
        }
    }

    public byte getMajor() {
        return this.major;
    }

    /**
     * Makes this table the applet's current control; focusGained calls it.
     */
    private void registerCtl() {
        this.applet.setHighCtrl(this);
    }

    /**
     * Records this control as the last to lose focus; focusGained compares against it before
     * sending a focus notification.
     */
    private void registerCtlLostFocus() {
        this.applet.highCanvas.getTextPlaneView().getMse().setLstCtrlToLoseFocus(this.ctlValue);
    }

    /**
     * While the table is disabled, the text-plane mouse handler listens on the table, its header
     * and an enclosing pvxScrollPane, so mouse events still reach the text plane; enabling removes
     * it again. Acting only when the state changes keeps it from being added twice.
     */
    public void setEnabled(final boolean ctrlEnabled) {
        if (ctrlEnabled != this.isEnabled()) {
            final TextPlaneMouseListener mouseEventHandler = this.applet.highCanvas.getTextPlaneView().getMouseEventHandler();
            if (ctrlEnabled) {
                Component component = this.getParent();
                while (component != null && !(component instanceof pvxScrollPane)) {
                    component = component.getParent();
                    if (component instanceof pvxScrollPane) {
                        component.removeMouseListener(mouseEventHandler);
                        component.removeMouseMotionListener(mouseEventHandler);
                    }
                }
                if (this.getTableHeader() != null) {
                    this.getTableHeader().removeMouseListener(mouseEventHandler);
                    this.getTableHeader().removeMouseMotionListener(mouseEventHandler);
                }
                this.removeMouseListener(mouseEventHandler);
                this.removeMouseMotionListener(mouseEventHandler);
            }
            else {
                Component component = this.getParent();
                while (component != null && !(component instanceof pvxScrollPane)) {
                    component = component.getParent();
                    if (component instanceof pvxScrollPane) {
                        component.addMouseListener(mouseEventHandler);
                        component.addMouseMotionListener(mouseEventHandler);
                    }
                }
                if (this.getTableHeader() != null) {
                    this.getTableHeader().addMouseListener(mouseEventHandler);
                    this.getTableHeader().addMouseMotionListener(mouseEventHandler);
                }
                this.addMouseListener(mouseEventHandler);
                this.addMouseMotionListener(mouseEventHandler);
            }
            this.ctrlEnabled = ctrlEnabled;
            super.setEnabled(ctrlEnabled);
        }
    }

    public int getCtl() {
        return this.ctlValue;
    }

    public String getProps() {
        // Report view adds Sort and Lock to the list, any other view adds Tbl.
        String s = ",CurrentItem,DroppedOn,Fmt,Item,ItemCount,ItemText,SelectCount,SelectIndex,SelectItem,Sep,SepLoad,SignalOnExit,MouseOver,";
        if (this.reportview) {
            s += ",Sort,Lock,";
        }
        else {
            s += ",Tbl,";
        }
        return s;
    }

    /**
     * Returns "" for unknown keys. Row numbers are one-based, so getSelectedRow() + 1 gives "0"
     * when nothing is selected.
     */
    public String getPropVal(final String key, final boolean flag) {
        if (pvxTable.tableProps.containsKey(key)) {
            switch ((Integer)pvxTable.tableProps.get(key)) {
                case SEP: {
                    return "" + this.sep;
                }
                case SEPLOAD: {
                    return "" + this.sepload;
                }
                case SORT: {
                    // The sort column is one-based and negative for descending: column index 2
                    // sorted descending gives "-3". Before any sort, nCol -1 gives "0".
                    int n = this.pvxCellDataCompare.nCol + 1;
                    if (!this.pvxCellDataCompare.sortAscending) {
                        n *= -1;
                    }
                    return "" + n;
                }
                case TBL: {
                    if (this.tbl == null) {
                        return "";
                    }
                    return this.tbl;
                }
                case CURRENTITEM:
                case SELECTINDEX:
                case SELECTITEM: {
                    return "" + (this.getSelectedRow() + 1);
                }
                case ITEM: {
                    return "" + this.item;
                }
                case ITEMCOUNT: {
                    return "" + this.getRowCount();
                }
                case SELECTCOUNT: {
                    return "" + this.getSelectedRowCount();
                }
                // Uses the one-based item, so item must be between 1 and the row count.
                case ITEMTEXT: {
                    return "" + this.getTrueRowVal(this.item - 1);
                }
                // The format is returned without its commas.
                case FMT: {
                    return this.format.replaceAll(",", "");
                }
                case DROPPEDON: {
                    return "" + this.droppedOn;
                }
                case MOUSEOVER: {
                    if (this.keh.isMse_over()) {
                        return "0";
                    }
                    return "-1";
                }
                case VALUE: {
                    final int selectedRow = this.getSelectedRow();
                    if (selectedRow > -1) {
                        return this.getSelectedValueStr(selectedRow);
                    }
                    break;
                }
            }
        }
        return "";
    }

    /**
     * Unknown keys are ignored. SEP, SEPLOAD and SORT read the first character, so their value
     * must be non-empty.
     */
    public void setPropVal(final String key, final String s, final boolean flag) {
        if (pvxTable.tableProps.containsKey(key)) {
            switch ((Integer)pvxTable.tableProps.get(key)) {
                case TBL: {
                    if (!this.reportview && this.major != 'G') {
                        this.tbl = s;
                        break;
                    }
                    break;
                }
                case SEP: {
                    this.sep = s.charAt(0);
                    break;
                }
                case SEPLOAD: {
                    this.sepload = s.charAt(0);
                    break;
                }
                case SORT: {
                    if ((this.options & JavXUtil.optDisableSorting) == 0x1) {
                        this.addMouseListenerToHeaderInTable(this);
                        this.options |= JavXUtil.optDisableSorting;
                    }
                    int n = 0;
                    boolean sortAscending = true;
                    // "3" sorts the column at index 2 ascending and "-3" the same column
                    // descending. Any other leading character leaves n at 0, which sorts the first
                    // column ascending.
                    if (Character.isDigit(s.charAt(0))) {
                        n = Integer.parseInt(s.trim());
                    }
                    else if (s.charAt(0) == '-') {
                        n = Integer.parseInt(s.substring(1).trim());
                        sortAscending = false;
                    }
                    if (n > 0) {
                        --n;
                    }
                    this.doSort(n, sortAscending);
                    // The whole-table event redraws the moved rows and the header repaint moves
                    // the arrow.
                    this.tableChanged(new TableModelEvent(this.pvTM));
                    if (this.getTableHeader() != null) {
                        this.getTableHeader().repaint();
                    }
                    break;
                }
                case ITEM: {
                    if (Character.isDigit(s.charAt(0))) {
                        this.item = Integer.parseInt(s);
                    }
                    break;
                }
                case DROPPEDON: {
                    if (Character.isDigit(s.charAt(0))) {
                        this.droppedOn = Integer.parseInt(s);
                    }
                    break;
                }
                case ITEMTEXT: {
                    // Deleting row item first and then loading at the same position with replace
                    // set makes the model insert the new text where the old row was.
                    if (this.item > 0 && this.item - 1 < this.getModel().getRowCount()) {
                        this.loadTxt("", this.item);
                        this.loadTxt(s, this.item);
                    }
                    else {
                        this.applet.conCon.synCan(11);
                    }
                    break;
                }
                case SELECTITEM: {
                    if (Character.isDigit(s.charAt(0))) {
                        Integer.parseInt(s);
                    }
                    break;
                }
                case FMT: {
                    // the new columns replace the old ones, in the model and in the view
                    this.format = s;
                    this.scanFormat();
                    super.tableChanged(new TableModelEvent(this.pvTM, TableModelEvent.HEADER_ROW));
                    this.setSize();
                    break;
                }
            }
        }
    }

    /**
     * Sorts pvxRows in place with the comparator's settings. nCol must be a valid column index. A
     * column with a date format is compared as dates. Every caller has to fire a table event
     * afterwards so the view catches up.
     */
    final void doSort(final int nCol, final boolean sortAscending) {
        this.pvxCellDataCompare.sortAscending = sortAscending;
        this.pvxCellDataCompare.nCol = nCol;
        final String cDateFormat = ((ColumnData)this.tColumns.get(nCol)).cDateFormat;
        if (!cDateFormat.equals("")) {
            this.pvxCellDataCompare.dateColumn = true;
            this.pvxCellDataCompare.dateFmt = cDateFormat;
        }
        else {
            this.pvxCellDataCompare.dateColumn = false;
            this.pvxCellDataCompare.dateFmt = "";
        }
        Collections.sort(this.pvxRows, this.pvxCellDataCompare);
    }

    public String getCtlString() {
        return "Ctl" + this.ctlValue;
    }

    /**
     * row selects the mode: -3 reloads the whole list one value per record, -1 reloads the whole
     * list, 0 appends, and n above 0 works at one-based row n. An empty s deletes everything or
     * just row n.
     */
    public void loadTxt(final String s, final int row) {
        final int startCol = (this.major == 'G') ? 1 : 0;
        int startRw = 0;
        boolean singleRecord = false;
        int rowIndex;
        // -3 marks single-record loading: rows are cleared as for -1, but loadRow puts each value
        // on its own row.
        if (row == -3) {
            rowIndex = -1;
            singleRecord = true;
        }
        else {
            rowIndex = row;
        }
        final int rowCount = this.getRowCount();
        if (s.equals("")) {
            if (rowIndex == -1) {
                this.clearSelection();
                this.pvxRows.removeAllElements();
            }
            else {
                this.pvxRows.removeElementAt(rowIndex - 1);
                this.tableChanged(new TableModelEvent(this.pvTM, rowIndex - 1, rowIndex - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
            }
            this.repaint();
        }
        else {
            this.replace = true;
            final char sep = this.sep;
            // When loading the whole list, the last character is the row separator.
            char rowSep;
            if (rowIndex != -1) {
                rowSep = sep;
            }
            else {
                // "a|1;b|2;" with sep '|' uses ';' as the row separator, giving rows "a|1" and
                // "b|2".
                rowSep = s.charAt(s.length() - 1);
            }
            if (rowIndex == -1) {
                this.clearSelection();
                this.pvxRows.removeAllElements();
            }
            else if (rowIndex == 0) {
                startRw = this.pvxRows.size();
                if (rowCount == 1 && this.setup) {
                    --startRw;
                    this.setup = false;
                    this.replace = false;
                }
            }
            else {
                startRw = rowIndex - 1;
            }
            this.doLoad(s, rowSep, sep, startCol, startRw, singleRecord);
            // Stored so the SEPLOAD property reports the row separator actually used.
            this.sepload = rowSep;
        }
        // Clearing the changed flag keeps a load from counting as a user change when focus leaves.
        this.keh.setChanged(false);
    }

    /**
     * The tokenizer also returns the separators, so a value token is followed by a separator token
     * that is skipped, and a separator on its own marks an empty column. Columns flagged 'B' are
     * stepped over and receive no data.
     */
    public void loadRow(final String rowText, final StringTokenizer stringTokenizer, final char rowSep, final char colSep, int col, int row, final boolean singleRecord) {
        final int columns = this.columns;
        boolean firstIconToken = true;
        pvxCellData iconData = null;
        while (stringTokenizer.hasMoreElements() && col < columns) {
            while (col < columns && this.colProp[col] == 'B') {
                ++col;
            }
            if (col == columns) {
                break;
            }
            String s = stringTokenizer.nextElement().toString();
            Color forGround = null;
            Color backGround = null;
            this.br_mn = false;
            // An empty value at the icon column after the first icon token still calls setImage,
            // with no icon name.
            if (s.equals("" + colSep)) {
                // an empty column: only the separator was read
                if (col == this.picCol && this.icon && !firstIconToken) {
                    if (this.bmpFirst) {
                        iconData = new pvxCellData(s);
                    }
                    this.setImage(col, row, "", iconData);
                    iconData = null;
                }
                ++col;
            }
            else {
                // skip the separator that follows the value
                if (stringTokenizer.hasMoreTokens()) {
                    stringTokenizer.nextToken();
                }
                // At the icon column the row holds two tokens. With bmpFirst the icon name comes
                // first and is kept in imgIc; otherwise the cell text comes first and is kept in
                // iconData. col goes back by one so the second token lands on the same column.
                if (col == this.picCol && this.icon && firstIconToken) {
                    if (this.bmpFirst) {
                        this.imgIc = s;
                    }
                    else {
                        iconData = new pvxCellData(s);
                    }
                    firstIconToken = false;
                    s = "";
                    --col;
                }
                else if (col == this.picCol && this.icon && !firstIconToken && !s.equals("")) {
                    if (this.bmpFirst) {
                        final pvxCellData cellData = new pvxCellData(s);
                        this.setImage(col, row, this.imgIc, cellData);
                    }
                    else {
                        this.setImage(col, row, s, iconData);
                    }
                    s = "";
                    iconData = null;
                }
                else {
                    // ESC sequences set the foreground (F) or background (B) colour; BR swaps them
                    for (int index = s.indexOf('\u001b'); index != -1; index = s.indexOf('\u001b')) {
                        final String substring = s.substring(1);
                        if (substring.charAt(0) == 'F') {
                            forGround = this.getCellCol(substring);
                        }
                        else if (substring.charAt(0) == 'B') {
                            if (substring.charAt(1) == 'R') {
                                this.br_mn = true;
                            }
                            else {
                                backGround = this.getCellCol(substring);
                            }
                        }
                        s = substring.substring(2);
                    }
                    // Uncoloured values are written as plain strings; coloured ones as a
                    // pvxCellData, whose colours the model copies into the stored cell.
                    if (forGround == null && backGround == null) {
                        this.setValueAt(s, row, col);
                    }
                    else {
                        final pvxCellData cellData = new pvxCellData(s);
                        if (this.br_mn) {
                            final Color color = backGround;
                            backGround = forGround;
                            forGround = color;
                        }
                        cellData.forGround = forGround;
                        cellData.backGround = backGround;
                        this.setValueAt(cellData, row, col);
                        iconData = null;
                    }
                }
                // In single-record mode every value is a row of its own: the row text is that
                // value and the next value starts on the next row at the first data column.
                if (singleRecord) {
                    ((PvxRow)this.pvxRows.elementAt(row)).setRowValue(s);
                    ++row;
                    if (this.major == 'G') {
                        col = 1;
                    }
                    else {
                        col = 0;
                    }
                }
                else {
                    ++col;
                }
            }
        }
        // For a normal record the whole line is kept as the row text, which selection values,
        // ITEMTEXT and setSelectedVal read later.
        if (!singleRecord) {
            ((PvxRow)this.pvxRows.elementAt(row)).setRowValue(rowText);
        }
    }

    public void doLoad(final String s, final char rowSep, final char colSep, final int startCol, final int startRow, final boolean singleRecord) {
        // When the row separator differs from the column separator the text is split into rows,
        // each loaded with its own tokenizer; otherwise the whole text goes to loadRow in one
        // call.
        if (rowSep != colSep) {
            final StringTokenizer stringTokenizer = new StringTokenizer(s, "" + rowSep);
            final int countTokens = stringTokenizer.countTokens();
            int row = startRow;
            boolean oneRecord = false;
            int col = startCol;
            for (int i = 0; i < countTokens; ++i) {
                final String str = stringTokenizer.nextElement().toString();
                this.loadRow(str, new StringTokenizer(str, "" + colSep, true), rowSep, colSep, col, row, oneRecord);
                ++row;
                // Rows after the first start at column 1 for major 'G' and column 0 for the
                // others.
                col = (this.major == 'G') ? 1 : 0;
            }
        }
        else {
            this.loadRow(s, new StringTokenizer(s, "" + rowSep, true), rowSep, colSep, startCol, startRow, singleRecord);
        }
    }

    /**
     * cellData must not be null. For column 0 the icon goes onto cellData itself. For any other
     * column the icon moves to column 0: a copy of the first cell's value gets the icon and
     * replaces it, and row must already exist.
     */
    public void setImage(final int col, final int row, final String iconName, final pvxCellData cellData) {
        ImageIcon imageIcon = null;
        if (!iconName.equals("")) {
            imageIcon = new ImageIcon(this.pmgr.uniGetImage(iconName, true, this));
        }
        if (col == 0) {
            String name = iconName;
            if (this.bmpFirst) {
                name = this.imgIc;
                this.imgIc = "";
            }
            cellData.setIcon(imageIcon);
            cellData.setIconName(name);
        }
        else {
            final String firstValue = ((pvxCellData)((Vector)this.pvxRows.elementAt(row)).elementAt(0)).getValue().toString();
            final pvxCellData firstCell = new pvxCellData(firstValue);
            firstCell.setIcon(imageIcon);
            firstCell.setIconName(iconName);
            this.setValueAt(firstCell, row, 0);
        }
        this.setValueAt(cellData, row, col);
    }

    public byte[] getSelectTxt() {
        byte[] rowVal = null;
        // Single selection, or at most one selected row: the reply carries one row value, and the
        // method returns null when nothing is selected.
        if (!this.addNull || this.getSelectedRows().length <= 1) {
            final int selectedRow = this.getSelectedRow();
            if (selectedRow == -1) {
                return null;
            }
            rowVal = this.getRowVal(selectedRow);
        }
        else {
            // Several rows: each value gets a NUL terminator from getRowVal and the values are
            // joined in selection order. Rows "ab" and "c" give "ab\0c\0", five bytes.
            final int[] selectedRows = this.getSelectedRows();
            final int length = selectedRows.length;
            final ArrayList rowValues = new ArrayList();
            int byteCount = 0;
            final int rowCount = this.getRowCount();
            for (int i = 0; i < length; ++i) {
                final int row = selectedRows[i];
                if (row < rowCount) {
                    final byte[] bytes = this.getRowVal(row);
                    byteCount += bytes.length;
                    rowValues.add(bytes);
                }
            }
            int offset = 0;
            final Iterator iterator = rowValues.iterator();
            rowVal = new byte[byteCount];
            while (iterator.hasNext()) {
                final byte[] bytes = (byte[])iterator.next();
                final int len = bytes.length;
                System.arraycopy(bytes, 0, rowVal, offset, len);
                offset += len;
            }
        }
        final int length = rowVal.length;
        // Reply layout: the end-of-message byte, two 0xFF bytes, then the row bytes, so two
        // selected rows "ab" and "c" make eight bytes.
        final byte[] reply = new byte[length + 3];
        reply[0] = this.getEOM();
        reply[1] = -1;
        reply[2] = -1;
        System.arraycopy(rowVal, 0, reply, 3, length);
        return reply;
    }

    public int getSelectedRow() {
        // Every read of the selection clears the key handler's changed flag, including reads made
        // through getPropVal.
        this.keh.setChanged(false);
        return super.getSelectedRow();
    }

    public String getTrueRowVal(final int index) {
        return ((PvxRow)this.pvxRows.elementAt(index)).getRowValue();
    }

    /**
     * Returns null past the last row and an empty array for an empty value, without the NUL even
     * when addNull is set. ISO-8859-1 turns each character up to 0xFF into one byte.
     */
    public byte[] getRowVal(final int row) {
        if (row >= this.getRowCount()) {
            return null;
        }
        String value = this.getSelectedValueStr(row);
        if (value.length() < 1) {
            return "".getBytes();
        }
        if (this.addNull) {
            value += '\0';
        }
        try {
            return value.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException ex) {
            return value.getBytes();
        }
    }

    private String getSelectedValueStr(int row) {
        String anObject = "";
        // In table-string mode the value is the character at the row's position, or "" for a row
        // beyond the end of tbl.
        if (this.tbl != null && !this.tbl.equals("")) {
            if (this.tbl.length() > row) {
                anObject = "" + this.tbl.charAt(row);
            }
        }
        else {
            anObject = ((PvxRow)this.pvxRows.elementAt(row)).getRowValue();
        }
        return anObject;
    }

    /**
     * rw is one-based, so findTxt(1) reads row 0. A row outside the table calls synCan with 11 and
     * returns null.
     */
    public byte[] findTxt(int rw) {
        --rw;
        this.keh.setChanged(false);
        if (rw >= 0 && this.getRowCount() > rw) {
            return this.getRowVal(rw);
        }
        this.conCon.synCan(11);
        return null;
    }

    public boolean isManagingFocus() {
        return true;
    }

    public boolean isFocusTraversable() {
        return true;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void gotoGridCell(final boolean b) {
    }

    /**
     * Notifies focus observers with ctlValue when SignalOnExit is set, or when the table is not in
     * auto mode and the user changed the selection.
     */
    public void lostFocus() {
        if (this.SignalOnExit) {
            this.getFocusSubject().notifyCtlEventObservers(this.ctlValue);
        }
        else if (!this.getAuto() && this.keh.isChanged()) {
            this.getFocusSubject().notifyCtlEventObservers(this.ctlValue);
        }
    }

    public void setFocusVal(final int focusValue) {
        this.focusValue = focusValue;
    }

    public int getFocusVal() {
        return this.focusValue;
    }

    /**
     * Copies the column's settings into a new cell and gives it black text on white.
     */
    public void setCellToColumnDefaults(final int col, final pvxCellData cellData) {
        final ColumnData columnData = (ColumnData)this.tColumns.get(col);
        cellData.setIcon(null);
        cellData.align = columnData.cAlignment;
        cellData.cellType = columnData.cCellType;
        cellData.unlocked = columnData.unlocked;
        cellData.cWidth = columnData.cWidth;
        cellData.cHeight = columnData.cHeight;
        cellData.forGround = Color.black;
        cellData.backGround = Color.white;
        cellData.iconName = columnData.iconName;
        cellData.icon = columnData.icon;
        cellData.text = columnData.text;
        cellData.font = columnData.cFont;
    }

    /**
     * One cell per column. 'N' columns start with Integer 0, so getColumnClass reports Integer for
     * such a column until a value is written into row 0.
     */
    public Vector getNewRow() {
        final PvxRow pvxRow = new pvxTable.PvxRow(this);
        for (int i = 0; i < this.columns; ++i) {
            pvxCellData cellData = null;
            switch (this.colProp[i]) {
                case 'S':
                case 'B': {
                    cellData = new pvxCellData(new String());
                    break;
                }
                case 'N': {
                    cellData = new pvxCellData(new Integer(0));
                    break;
                }
                default: {
                    cellData = new pvxCellData(new String());
                    break;
                }
            }
            this.setCellToColumnDefaults(i, cellData);
            pvxRow.add(cellData);
        }
        return pvxRow;
    }

    public boolean getSignalOnLostFocus() {
        if (this.SignalOnExit || this.keh.isChanged()) {
            return true;
        }
        return false;
    }

    public void setSignalOnLostFocus(final boolean signalOnExit) {
        this.SignalOnExit = signalOnExit;
    }

    /**
     * While loading, events are not passed on: the range grows to cover them and the last event's
     * type is kept. A whole-table event spans row 0 to Integer.MAX_VALUE, so one of them widens
     * the gathered range to the whole table.
     */
    public void tableChanged(final TableModelEvent tableModelEvent) {
        if (this.isLoading() && this.major != 'G') {
            this.tbmEvt_FirtstRow = Math.min(tableModelEvent.getFirstRow(), this.tbmEvt_FirtstRow);
            this.tbmEvt_LastRow = Math.max(tableModelEvent.getLastRow(), this.tbmEvt_LastRow);
            this.tbmEvt_Type = tableModelEvent.getType();
        }
        else {
            super.tableChanged(tableModelEvent);
        }
    }

    /**
     * Fires the gathered range as one event, then selects the row that was selected before, since
     * JTable may drop the selection when it handles a wide event.
     */
    @Override
    public void updateMNEM_W(final MNEM_WSubject mnem_WSubject) {
        this.loading = false;
        final int selectedRow = this.getSelectedRow();
        super.tableChanged(new TableModelEvent(this.pvTM, this.tbmEvt_FirtstRow, this.tbmEvt_LastRow, TableModelEvent.ALL_COLUMNS, this.tbmEvt_Type));
        this.tbmEvt_FirtstRow = this.getRowCount();
        this.tbmEvt_LastRow = 0;
        if (selectedRow > -1) {
            this.setRowSelectionInterval(selectedRow, selectedRow);
        }
    }

    /**
     * Only the first call of a batch registers this table as an observer; later calls made while
     * loading do nothing.
     */
    @Override
    public void load(final MNEM_WSubject mnem_WSubject) {
        if (!this.loading) {
            this.loading = true;
            mnem_WSubject.addMNEM_WObserver(this);
        }
    }

    public boolean isLoading() {
        return this.loading;
    }

    public RightMouseListener getRightMouseListener() {
        return this.rml;
    }

    public void addRightMouseListener(final int useMouse) {
        this.rml = new RightMouseListener(useMouse, this.applet);
        this.addMouseListener(this.rml);
    }

    /**
     * Stores the one-based row under the point; a point below the last row gives 0, since
     * rowAtPoint returns -1.
     */
    public void setDroppedOn(final Point point) {
        this.droppedOn = this.rowAtPoint(point);
        ++this.droppedOn;
    }

    public int getDroppedOn() {
        return this.droppedOn;
    }

    public PropertyListHelper getPropertyListHelper() {
        return this.plh;
    }

    public void setPropertyListHelper(final PropertyListHelper plh) {
        this.plh = plh;
    }

    public void setFocusSubject(final ConcretePvxFocusSubject focusSubject) {
        this.focusSubject = focusSubject;
    }

    public ConcretePvxFocusSubject getFocusSubject() {
        return this.focusSubject;
    }

    public byte getEOM() {
        return this.keh.getEOM();
    }

    public void setEOM(final byte eom) {
        this.keh.setEOM(eom);
    }

    public void setFont(final Font font) {
        // JTable's own construction sets the font before pvxRows and tColumns exist, and the
        // constructor sets it before pvxRows is built; the null checks skip the cell and column
        // update in those calls.
        if (this.major != 'G' && this.pvxRows != null && this.tColumns != null) {
            final int rowCount = this.getRowCount();
            final int columnCount = this.getColumnCount();
            if (!this.pvxRows.isEmpty()) {
                for (int i = 0; i < rowCount; ++i) {
                    final Vector vector = (Vector)this.pvxRows.elementAt(i);
                    for (int j = 0; j < columnCount; ++j) {
                        ((pvxCellData)vector.elementAt(j)).font = font;
                    }
                }
            }
            if (!this.tColumns.isEmpty()) {
                for (int k = 0; k < columnCount; ++k) {
                    ((ColumnData)this.tColumns.get(k)).cFont = font;
                }
                // The new row height comes from the font's line height and reaches the columns,
                // the JTable rows and the header.
                this.changeHeightOfAllRows(this.getFontMetrics(font).getHeight());
                this.setRowHeight(this.defHeight);
                final JTableHeader tableHeader = this.getTableHeader();
                if (tableHeader != null) {
                    tableHeader.setFont(font);
                    tableHeader.setPreferredSize(new Dimension(JavXUtil.screenWidth * 3, this.defHeight));
                }
            }
        }
        super.setFont(font);
    }

    public void setHotKeyCh(final KeyStroke key) {
        if (this.key != null) {
            this.unregisterKeyboardAction(this.key);
        }
        // The previous hot key is unregistered first, so only one stays active. The key works
        // while the window has focus.
        this.key = key;
        this.registerKeyboardAction(this, this.key, WHEN_IN_FOCUSED_WINDOW);
    }

    public String getHotKeyCh() {
        if (this.key == null) {
            return "";
        }
        // For letter keys the key code equals the upper-case letter, so a hot key on A gives "A".
        return "" + (char)this.key.getKeyCode();
    }

    static {
        // Keys in tableProps are upper case, matching the case-sensitive lookups in getPropVal and
        // setPropVal.
        focusBorder = BorderFactory.createLineBorder(Color.black);
        cellTypeMap = new HashMap();
        tableProps = new HashMap();
        pvxTable.tableProps.put("CURRENTITEM", new Integer(pvxTable.CURRENTITEM));
        pvxTable.tableProps.put("ITEM", new Integer(pvxTable.ITEM));
        pvxTable.tableProps.put("ITEMCOUNT", new Integer(pvxTable.ITEMCOUNT));
        pvxTable.tableProps.put("ITEMTEXT", new Integer(pvxTable.ITEMTEXT));
        pvxTable.tableProps.put("SELECTCOUNT", new Integer(pvxTable.SELECTCOUNT));
        pvxTable.tableProps.put("SELECTINDEX", new Integer(pvxTable.SELECTINDEX));
        pvxTable.tableProps.put("SELECTITEM", new Integer(pvxTable.SELECTITEM));
        pvxTable.tableProps.put("SORT", new Integer(pvxTable.SORT));
        pvxTable.tableProps.put("FMT", new Integer(pvxTable.FMT));
        pvxTable.tableProps.put("DROPPEDON", new Integer(pvxTable.DROPPEDON));
        pvxTable.tableProps.put("EXPANDED", new Integer(pvxTable.EXPANDED));
        pvxTable.tableProps.put("SEP", new Integer(pvxTable.SEP));
        pvxTable.tableProps.put("SEPLOAD", new Integer(pvxTable.SEPLOAD));
        pvxTable.tableProps.put("VALUE", new Integer(pvxTable.VALUE));
        pvxTable.tableProps.put("MOUSEOVER", new Integer(pvxTable.MOUSEOVER));
        pvxTable.tableProps.put("TBL", new Integer(pvxTable.TBL));
    }

    /**
     * Settings of one format column. getNewRow copies them into every new cell through
     * setCellToColumnDefaults, and the header renderer reads title, font, alignment and icon from
     * them.
     */
    class ColumnData {
        public Icon icon;
        public String cTitle;
        public String iconName;
        public String text;
        public String cName;
        public String cDateFormat;
        public int cAlignment;
        public int cCellType;
        public int cWidth;
        public int cHeight;
        public boolean unlocked;
        public boolean margin;
        public Font cFont;

        public ColumnData(final String cTitle, final String cName, final float width, final int cAlignment, final int cCellType, final String dateFormat) {
            this(cTitle, cName, width, cAlignment, cCellType);
            // Trimmed and upper-cased, so the comparator needs to look only for 'Y', 'M' and 'D'.
            this.cDateFormat = dateFormat.trim().toUpperCase(JavXUtil.local);
        }

        public ColumnData(final String cTitle, final String cName, final float width, final int cAlignment, final int cCellType) {
            this.iconName = "";
            this.text = "";
            this.cName = "";
            this.cDateFormat = "";
            this.cHeight = pvxTable.this.defHeight;
            this.unlocked = true;
            this.cFont = pvxTable.this.getFont();
            this.cTitle = cTitle;
            this.cName = cName;
            // Character width times the character width in pixels, truncated: 12.5 characters at 8
            // pixels gives 100.
            this.cWidth = (int)(width * pvxTable.this.cnvW);
            this.cAlignment = cAlignment;
            this.cCellType = cCellType;
        }
    }

    /**
     * One table cell: a value object plus colours, font, alignment, icon and size. eor stays true
     * until the model first writes a value into the cell.
     */
    class pvxCellData {
        public Icon icon;
        public Font font;
        public String iconName;
        public String altStr;
        public String text;
        public Color backGround;
        public Color forGround;
        public int align;
        public int cellType;
        public int cWidth;
        public int cHeight;
        public boolean unlocked;
        public boolean eor;
        private Object pvxDtaObj;

        public pvxCellData(final Object pvxDtaObj) {
            this.font = null;
            this.iconName = "";
            this.text = "";
            this.cHeight = pvxTable.this.defHeight;
            this.eor = true;
            // For tables other than major 'G', one colour code after an ESC in a string value is
            // taken out: "ESC B2abc" sets background entry 10 and keeps "abc". Two characters must
            // follow the ESC.
            if (pvxTable.this.major != 'G' && pvxDtaObj instanceof String) {
                final String s = (String)pvxDtaObj;
                final int index = s.indexOf('\u001b');
                if (index != -1) {
                    // two-character colour code after the ESC
                    final int start = index + 1;
                    final String substring = s.substring(start, start + 2);
                    if (substring.charAt(0) == 'F') {
                        this.forGround = pvxTable.this.getCellCol(substring);
                    }
                    else if (substring.charAt(0) == 'B') {
                        this.backGround = pvxTable.this.getCellCol(substring);
                    }
                    this.pvxDtaObj = s.substring(start + 2);
                    return;
                }
            }
            this.pvxDtaObj = pvxDtaObj;
        }

        @Override
        public String toString() {
            String s = this.pvxDtaObj.toString();
            // Checkbox cells give "1" for a true value and "0" for anything else; other cells give
            // their value's text.
            switch (this.cellType) {
                case CELL_TYPE_CHECKBOX: {
                    if (!s.equals("true")) {
                        s = "0";
                        break;
                    }
                    s = "1";
                    break;
                }
            }
            return s;
        }

        public void setIcon(final Icon icon) {
            this.icon = icon;
        }

        public void setIconName(final String iconName) {
            this.iconName = iconName;
        }

        public void setCellFont(final Font font) {
            this.font = font;
        }

        public Font getCellFont() {
            return this.font;
        }

        public String getIconName() {
            return this.iconName;
        }

        public void setValue(Object pvxDtaObj) {
            if (pvxDtaObj != null) {
                switch (this.cellType) {
                    // Checkbox cells store a Boolean. Text starting with a digit other than
                    // exactly "0" is true, so "5" and "00" are true while "", "0" and words are
                    // false; the original text is kept in altStr. A null value is stored as "".
                    case CELL_TYPE_CHECKBOX: {
                        if (pvxDtaObj instanceof Boolean) {
                            break;
                        }
                        this.altStr = pvxDtaObj.toString();
                        if (!this.altStr.equals("") && !this.altStr.equals("0") && Character.isDigit(this.altStr.charAt(0))) {
                            pvxDtaObj = new Boolean(true);
                            break;
                        }
                        pvxDtaObj = new Boolean(false);
                        break;
                    }
                }
                this.pvxDtaObj = pvxDtaObj;
            }
            else {
                this.pvxDtaObj = "";
            }
        }

        public Object getValue() {
            return this.pvxDtaObj;
        }
    }

    static class PvxNormalCellRenderer extends DefaultTableCellRenderer {
        private final pvxTable owner;

        PvxNormalCellRenderer(final pvxTable owner) {
            this.owner = owner;
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            final Component tableCellRendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The cell is found by view row and column in pvxRows, so the view must not be sorted
            // or reordered apart from pvxRows.
            final pvxCellData pvxCellData = (pvxCellData)((Vector)this.owner.pvxRows.elementAt(row)).elementAt(column);
            // Cells narrower than one pixel draw nothing at the row height.
            if (pvxCellData.cWidth < 1) {
                this.setSize(0, pvxCellData.cHeight);
                return this;
            }
            this.setFont(pvxCellData.font);
            this.setHorizontalAlignment(pvxCellData.align);
            // For a selected or focused cell, CURRENT paints light grey without a border,
            // CURRENT_FOCUS paints light grey and keeps the default border, FOCUS on major 'G'
            // draws the black line border. Any other case returns early with the default selection
            // colours and only the icon set.
            if (hasFocus || isSelected) {
                if (this.owner.cellHiLight == CELL_HILIGHT_CURRENT) {
                    tableCellRendererComponent.setBackground(Color.lightGray);
                    ((JComponent)tableCellRendererComponent).setBorder(null);
                }
                else if (this.owner.cellHiLight == CELL_HILIGHT_CURRENT_FOCUS) {
                    tableCellRendererComponent.setBackground(Color.lightGray);
                }
                else {
                    if (this.owner.cellHiLight != CELL_HILIGHT_FOCUS || this.owner.major != 'G') {
                        this.setIcon(pvxCellData.icon);
                        return tableCellRendererComponent;
                    }
                    this.setBorder(pvxTable.focusBorder);
                }
            }
            else if (!pvxCellData.unlocked && pvxCellData.backGround.equals(Color.white)) {
                tableCellRendererComponent.setBackground(Color.lightGray);
            }
            else {
                tableCellRendererComponent.setBackground(pvxCellData.backGround);
            }
            tableCellRendererComponent.setForeground(pvxCellData.forGround);
            this.setIcon(pvxCellData.icon);
            this.setText(pvxCellData.getValue().toString());
            return tableCellRendererComponent;
        }
    }

    static class PvxNormalHeaderRenderer extends DefaultTableCellRenderer {
        Color defColor;
        Border selectedBorder;
        int arrowState;
        static final int NO_ARROW = 0;
        static final int UP_ARROW = 1;
        static final int DOWN_ARROW = 2;
        private final pvxTable owner;

        PvxNormalHeaderRenderer(final pvxTable owner) {
            this.owner = owner;
            this.defColor = UIManager.getDefaults().getColor("TableHeader.background");
            this.selectedBorder = UIManager.getBorder("TableHeader.cellBorder");
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            // Columns one pixel wide or less show an empty header without a border.
            final ColumnData columnData = (ColumnData)this.owner.tColumns.get(column);
            if (columnData.cWidth <= 1) {
                this.setSize(0, this.owner.defHeight);
                this.setBorder(null);
                return this;
            }
            // JTable calls header renderers with row -1, so this branch only runs for major 'G'
            // when a real row is passed; it then draws from that row's cell.
            if (this.owner.major == 'G' && row >= 0) {
                final pvxCellData pvxCellData = (pvxCellData)((Vector)this.owner.pvxRows.elementAt(row)).elementAt(column);
                if (pvxCellData.font != null) {
                    this.setFont(pvxCellData.font);
                }
                this.setForeground(pvxCellData.forGround);
                if (!pvxCellData.unlocked && pvxCellData.backGround == Color.white) {
                    this.setBackground(this.defColor);
                }
                else {
                    this.setBackground(pvxCellData.backGround);
                }
                this.setText((String)pvxCellData.getValue());
                this.setBorder(this.selectedBorder);
            }
            else {
                this.setFont(columnData.cFont);
                this.setText(columnData.cTitle);
                this.setBackground(this.defColor);
                this.setHorizontalAlignment(columnData.cAlignment);
                this.setIcon(columnData.icon);
                // The arrow follows the comparator: up for ascending, down for descending, and
                // none on other columns or before any sort.
                if (this.owner.pvxCellDataCompare.nCol == column) {
                    if (this.owner.pvxCellDataCompare.sortAscending) {
                        this.arrowState = UP_ARROW;
                    }
                    else {
                        this.arrowState = DOWN_ARROW;
                    }
                }
                else {
                    this.arrowState = NO_ARROW;
                }
                this.setBorder(this.selectedBorder);
            }
            return this;
        }

        @Override
        public void paintComponent(final Graphics graphics) {
            // The arrow lies in a 20-pixel box 2 pixels from the right edge. On a 100 by 20
            // header, x is 78, top 2 and bottom 16, since bottom is the height minus 4.
            if (this.arrowState != NO_ARROW) {
                final int margin = 2;
                final int arrowWidth = 20;
                final int half = arrowWidth / 2;
                final int x = this.getWidth() - arrowWidth - margin;
                final int top = margin;
                final int bottom = this.getHeight() - top * 2;
                switch (this.arrowState) {
                    case DOWN_ARROW: {
                        graphics.setColor(Color.gray);
                        graphics.drawLine(x + half, bottom, x + arrowWidth, top);
                        graphics.setColor(Color.white);
                        graphics.drawLine(x, top, x + arrowWidth, top);
                        graphics.drawLine(x, top, x + half, top + bottom);
                        break;
                    }
                    case UP_ARROW: {
                        graphics.setColor(Color.white);
                        graphics.drawLine(x, bottom, x + half, top);
                        graphics.setColor(Color.gray);
                        graphics.drawLine(x, bottom, x + arrowWidth, bottom);
                        graphics.drawLine(x + half, top, x + arrowWidth, top + bottom);
                        break;
                    }
                }
            }
            super.paintComponent(graphics);
        }
    }

    /**
     * Adapts pvxRows and tColumns to JTable. The counts return 0 when these lists are null, as
     * they are after setToNull.
     */
    static class pvxTableModel extends AbstractTableModel {
        private static final int STR = 0;
        private static final int INT = 1;
        private final pvxTable owner;

        pvxTableModel(final pvxTable owner) {
            this.owner = owner;
        }

        @Override
        public int getColumnCount() {
            return this.owner.tColumns == null ? 0 : this.owner.tColumns.size();
        }

        @Override
        public int getRowCount() {
            return (this.owner.pvxRows == null) ? 0 : this.owner.pvxRows.size();
        }

        @Override
        public String getColumnName(final int column) {
            return ((ColumnData)this.owner.tColumns.get(column)).cTitle;
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            // Rows outside the store and missing cells read as "".
            if (row < 0 || row >= this.getRowCount()) {
                return "";
            }
            final Vector vector = (Vector)this.owner.pvxRows.elementAt(row);
            if (vector.size() > 0 && column < vector.size()) {
                return ((pvxCellData)vector.elementAt(column)).getValue();
            }
            return "";
        }

        @Override
        public Class getColumnClass(final int column) {
            // The class comes from row 0; for an empty table that row reads as "", so every column
            // reports String.
            return this.getValueAt(0, column).getClass();
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            return false;
        }

        /**
         * Three cases. A row past the end appends a new default row; with replace set, a new row
         * is inserted at the index and shifts later rows down; both clear replace. The target cell
         * is then written, so a new row gets the value twice. Loading "a|1" into an empty table
         * appends on the first cell and updates that row on the second.
         */
        @Override
        public void setValueAt(final Object o, final int row, final int column) {
            if (row >= this.owner.pvxRows.size()) {
                final Vector newRow = this.owner.getNewRow();
                final pvxCellData cell = (pvxCellData)newRow.elementAt(column);
                if (o instanceof pvxCellData) {
                    final pvxCellData given = (pvxCellData)o;
                    cell.setValue(given.getValue());
                    cell.forGround = given.forGround;
                    cell.backGround = given.backGround;
                    cell.icon = given.icon;
                    cell.iconName = given.iconName;
                }
                else {
                    cell.setValue(o);
                }
                this.owner.pvxRows.add(newRow);
                this.owner.replace = false;
            }
            else if (this.owner.replace) {
                final Vector newRow = this.owner.getNewRow();
                final pvxCellData cell = (pvxCellData)newRow.elementAt(column);
                if (o instanceof pvxCellData) {
                    final pvxCellData given = (pvxCellData)o;
                    cell.setValue(given.getValue());
                    cell.forGround = given.forGround;
                    cell.backGround = given.backGround;
                    cell.icon = given.icon;
                    cell.iconName = given.iconName;
                }
                else {
                    cell.setValue(o);
                }
                this.owner.pvxRows.insertElementAt(newRow, row);
                this.owner.replace = false;
            }
            // Only value, colours and icon are copied from a given pvxCellData; the cell keeps its
            // column's type, font and alignment.
            final pvxCellData cell = (pvxCellData)((Vector)this.owner.pvxRows.elementAt(row)).elementAt(column);
            if (o instanceof pvxCellData) {
                final pvxCellData given = (pvxCellData)o;
                cell.setValue(given.getValue());
                cell.forGround = given.forGround;
                cell.backGround = given.backGround;
                cell.icon = given.icon;
                cell.iconName = given.iconName;
            }
            else {
                cell.setValue(o);
            }
            cell.eor = false;
            // A whole-table event on every write; while loading, the owner's tableChanged folds it
            // into the gathered range.
            this.owner.tableChanged(new TableModelEvent(this));
        }
    }

    /**
     * Orders PvxRow objects on column nCol, using the state doSort sets just before sorting. nCol
     * -1 means no sort has happened yet.
     */
    class PvxCellDataCompare implements Comparator {
        boolean sortAscending;
        boolean dateColumn;
        String dateFmt;
        int nCol;

        PvxCellDataCompare() {
            this.sortAscending = false;
            this.dateColumn = false;
            this.dateFmt = "";
            this.nCol = -1;
        }

        public int compare(final Object o, final Object o2) {
            final PvxRow pvxRow = (PvxRow)o;
            final PvxRow pvxRow2 = (PvxRow)o2;
            final pvxCellData pvxCellData = (pvxCellData)pvxRow.elementAt(this.nCol);
            final pvxCellData pvxCellData2 = (pvxCellData)pvxRow2.elementAt(this.nCol);
            final String string = pvxCellData.toString();
            final String string2 = pvxCellData2.toString();
            final int length = string.length();
            final int length2 = string2.length();
            if (this.dateColumn) {
                // order of the year, month and day fields in the date format
                final char[] fieldOrder = new char[3];
                int fieldCount = 0;
                for (int i = 0; i < this.dateFmt.length() && fieldCount < 3; ++i) {
                    final char char1 = this.dateFmt.charAt(i);
                    switch (char1) {
                        case 'Y':
                        case 'M':
                        case 'D': {
                            boolean firstTime = true;
                            for (int j = 0; j < fieldOrder.length; ++j) {
                                if (fieldOrder[j] == char1) {
                                    firstTime = false;
                                }
                            }
                            if (firstTime) {
                                fieldOrder[fieldCount] = char1;
                            }
                            ++fieldCount;
                            break;
                        }
                    }
                }
                // The field separator is the first non-digit character of the first value; without
                // one, or with an empty value, the comparison falls through to the length test at
                // the end.
                String fieldSep = "";
                for (int k = 0; k < string.length(); ++k) {
                    if (!Character.isDigit(string.charAt(k))) {
                        fieldSep = "" + string.charAt(k);
                        break;
                    }
                }
                if (!fieldSep.equals("") && !string.equals("") && !string2.equals("")) {
                    final StringTokenizer stringTokenizer = new StringTokenizer(string, fieldSep);
                    final StringTokenizer stringTokenizer2 = new StringTokenizer(string2, fieldSep);
                    int year1 = 0;
                    int month1 = 0;
                    int day1 = 0;
                    int year2 = 0;
                    int month2 = 0;
                    int day2 = 0;
                    final DecimalFormat decimalFormat = new DecimalFormat("##00");
                    for (int l = 0; l < fieldOrder.length && stringTokenizer.hasMoreElements() && stringTokenizer2.hasMoreElements(); ++l) {
                        final String field1 = stringTokenizer.nextElement().toString().trim();
                        final String field2 = stringTokenizer2.nextElement().toString().trim();
                        switch (fieldOrder[l]) {
                            case 'Y': {
                                year1 = Integer.parseInt(field1);
                                year2 = Integer.parseInt(field2);
                                break;
                            }
                            case 'M': {
                                month1 = this.resolveMonth(field1);
                                month2 = this.resolveMonth(field2);
                                break;
                            }
                            case 'D': {
                                day1 = Integer.parseInt(field1);
                                day2 = Integer.parseInt(field2);
                                break;
                            }
                        }
                    }
                    // Year, month and day are joined as digits, each padded to at least two, into
                    // one integer, so later years sort after earlier ones, then months, then days.
                    final int date1 = Integer.parseInt(decimalFormat.format(year1) + decimalFormat.format(month1) + decimalFormat.format(day1));
                    final int date2 = Integer.parseInt(decimalFormat.format(year2) + decimalFormat.format(month2) + decimalFormat.format(day2));
                    if (this.sortAscending) {
                        return date1 - date2;
                    }
                    return date2 - date1;
                }
            }
            else {
                // Columns whose format letter was N compare as floats after
                // JavXUtil.formatNumeric; other columns compare character codes from the start.
                if (pvxTable.this.colPropList.size() >= this.nCol && ((Character)pvxTable.this.colPropList.get(this.nCol)).charValue() == 'N') {
                    final float float1 = Float.parseFloat(JavXUtil.formatNumeric(string));
                    final float float2 = Float.parseFloat(JavXUtil.formatNumeric(string2));
                    if (this.sortAscending) {
                        return Float.compare(float1, float2);
                    }
                    return Float.compare(float2, float1);
                }
                else {
                    final int min = Math.min(length, length2);
                    for (int i = 0; i < min; ++i) {
                        final char char1 = string.charAt(i);
                        final char char2 = string2.charAt(i);
                        if (char1 != char2) {
                            if (this.sortAscending) {
                                return char1 - char2;
                            }
                            return char2 - char1;
                        }
                    }
                }
            }
            // Values that agree on every shared character order by length, shorter first when
            // ascending.
            if (this.sortAscending) {
                return length - length2;
            }
            return length2 - length;
        }

        /**
         * Month words match on their first three English letters in any case and unknown words
         * give 0; text starting with a digit is parsed as the month number.
         */
        private int resolveMonth(final String s) {
            int month = 0;
            if (!Character.isDigit(s.charAt(0))) {
                final String upperCase = s.toUpperCase();
                if (upperCase.startsWith("JAN")) {
                    month = 1;
                }
                else if (upperCase.startsWith("FEB")) {
                    month = 2;
                }
                else if (upperCase.startsWith("MAR")) {
                    month = 3;
                }
                else if (upperCase.startsWith("APR")) {
                    month = 4;
                }
                else if (upperCase.startsWith("MAY")) {
                    month = 5;
                }
                else if (upperCase.startsWith("JUN")) {
                    month = 6;
                }
                else if (upperCase.startsWith("JUL")) {
                    month = 7;
                }
                else if (upperCase.startsWith("AUG")) {
                    month = 8;
                }
                else if (upperCase.startsWith("SEP")) {
                    month = 9;
                }
                else if (upperCase.startsWith("OCT")) {
                    month = 10;
                }
                else if (upperCase.startsWith("NOV")) {
                    month = 11;
                }
                else if (upperCase.startsWith("DEC")) {
                    month = 12;
                }
            }
            else {
                month = Integer.parseInt(s);
            }
            return month;
        }
    }

    /**
     * Keeps hasFocus, the status bar message and the focus notifications in step with Swing focus
     * changes.
     */
    static class FocusEventHandler extends FocusAdapter {
        private final pvxTable owner;

        FocusEventHandler(final pvxTable owner) {
            this.owner = owner;
        }

        @Override
        public void focusGained(final FocusEvent focusEvent) {
            // Acts only on a real change of focus. It shows this table's message in the status bar
            // and keeps the old one for focusLost. Observers hear focusValue only when it is
            // non-zero and this control was not the last to lose focus.
            if (!this.owner.hasFocus) {
                this.owner.hasFocus = true;
                this.owner.registerCtl();
                final Component statusBar = this.owner.applet.highCanvas.getTextPlaneView().getStatusBar();
                if (statusBar != null && !this.owner.message.equals("")) {
                    final StatusBar statusBar2 = (StatusBar)statusBar;
                    this.owner.prevMess = statusBar2.getMessage();
                    statusBar2.setMessage(this.owner.message);
                }
                if (this.owner.focusValue != 0 && this.owner.applet.highCanvas.getTextPlaneView().getMse().getLstCtrlToLoseFocus() != this.owner.ctlValue) {
                    this.owner.getFocusSubject().notifyCtlEventObservers(this.owner.focusValue);
                }
                this.owner.keh.setChanged(false);
            }
        }

        @Override
        public void focusLost(final FocusEvent focusEvent) {
            // A temporary loss keeps the status message and sends no exit notification, but the
            // table is still recorded as the last control to lose focus.
            if (!this.owner.isEditing()) {
                this.owner.hasFocus = false;
                if (!focusEvent.isTemporary()) {
                    final Component statusBar = this.owner.applet.highCanvas.getTextPlaneView().getStatusBar();
                    if (statusBar != null && !this.owner.message.equals("")) {
                        ((StatusBar)statusBar).setMessage(this.owner.prevMess);
                    }
                    this.owner.lostFocus();
                    this.owner.keh.setChanged(false);
                }
                this.owner.registerCtlLostFocus();
            }
        }
    }

    /**
     * A row of pvxCellData cells plus the raw text it was loaded from; selection values, ITEMTEXT
     * and setSelectedVal read that text, not the cells.
     */
    static class PvxRow extends Vector {
        public String rowValue;
        private final pvxTable owner;

        PvxRow(final pvxTable owner) {
            this.owner = owner;
        }

        public void setRowValue(final String rowValue) {
            this.rowValue = rowValue;
        }

        public String getRowValue() {
            return this.rowValue;
        }
    }
}
