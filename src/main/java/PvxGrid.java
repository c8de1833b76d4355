import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;

/**
 * The grid control (major 'G'): a pvxTable whose cells the host addresses one at a time by row
 * and column, and which the user may edit. Rows and columns are 1-based. Model column 0 is the
 * "[ ]" row-header column, so data column c is model column c; row 0 stands for the column titles
 * and column 0 for the row headers. Rows grow as the host writes or loads past the last one.
 *
 * Reads answer the end-of-message byte, the 16-bit big-endian row and column of the cell, then
 * the cell text one byte per character (ISO-8859-1); row 0 and column 0 with no text mean "no
 * cell". A find answers the text bytes alone, as pvxTable.findTxt does.
 */
public class PvxGrid extends pvxTable {
    public static final Border gridBorder = BorderFactory.createLineBorder(Color.gray);
    /** Format of the row-header column that every grid format starts with. */
    static final String ROW_HEADER_FORMAT = "[ ]l4";
    static final int DEFAULT_COL_WIDTH = 10;

    Color gridBack = Color.white;
    Color gridFore = Color.black;
    /** Cells the user changed and XReadNext has not yet reported. */
    HashSet changedCells = new HashSet();
    /** Model position of the last cell SelectRead/SelectReadNext answered; -1 before the first. */
    int selReadRow = -1;
    int selReadCol = -1;
    int lastLeadRow = -1;
    int lastLeadCol = -1;
    /** Set while the client itself moves the current cell, so the move is not taken as the user's. */
    boolean pvxMove;
    /** Set while an edit is committed for a host read, so the commit sends nothing to the host. */
    boolean quietCommit;
    JTextField editField;
    DefaultCellEditor textEditor;

    public PvxGrid(int ctlValue, int rows, String message, Font font, int options, String toolTip, KeyStroke keyStroke, byte major, String format, int columns, int sep, MainWindow applet, int useMouse) {
        super(ctlValue, rows, message, font, options, toolTip, keyStroke, major, format, columns, sep, applet, useMouse, "");
        // The row-header column is never edited, and the header renderer greys its cells.
        if (!this.tColumns.isEmpty()) {
            ((ColumnData)this.tColumns.get(0)).unlocked = false;
        }
        // Cells are selected one at a time or as one block; 0x2000 allows several blocks.
        this.setCellSelectionEnabled(true);
        this.setSelectionMode(this.addNull ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        this.editField = new JTextField();
        this.editField.setBorder(BorderFactory.createLineBorder(Color.black));
        this.editField.setFont(font);
        this.textEditor = new DefaultCellEditor(this.editField);
        final EditKeyHandler editKeys = new EditKeyHandler(this);
        // The edit is committed before the key handler decides what to send, so a changed cell
        // counts. The key handler therefore goes back on after it.
        this.removeKeyListener(this.keh);
        this.addKeyListener(editKeys);
        this.addKeyListener(this.keh);
        this.editField.addKeyListener(editKeys);
        this.editField.addKeyListener(this.keh);
        this.editField.addFocusListener(new EditFocusHandler(this));
        final CellMoveHandler moves = new CellMoveHandler(this);
        this.getSelectionModel().addListSelectionListener(moves);
        this.getColumnModel().getSelectionModel().addListSelectionListener(moves);
        this.addMouseListener(new GridMouseHandler(this));
    }

    /**
     * Turns a grid format into the comma-separated column list pvxTable scans. Spaces and commas
     * both separate columns and runs of them count once; a title "[..]" or type "(..)" stays
     * joined to the column it names, and bracketed text is copied unchanged. For example
     * "[ ]l4,[Name] l20  n5" gives "[ ]l4,[Name]l20,n5".
     */
    public static String prepFormat(final String format) {
        final StringBuffer out = new StringBuffer();
        boolean sepPending = false;
        final int length = format.length();
        for (int i = 0; i < length; ++i) {
            final char ch = format.charAt(i);
            if (ch == ' ' || ch == ',') {
                if (out.length() > 0) {
                    final char last = out.charAt(out.length() - 1);
                    sepPending = last != ']' && last != ')';
                }
                continue;
            }
            if (sepPending) {
                out.append(',');
                sepPending = false;
            }
            char close = 0;
            if (ch == '[') {
                close = ']';
            }
            else if (ch == '(') {
                close = ')';
            }
            else if (ch == '{') {
                close = '}';
            }
            if (close != 0) {
                final int end = format.indexOf(close, i);
                if (end == -1) {
                    // An unclosed group is closed here, so scanning never runs past the end.
                    out.append(format.substring(i)).append(close);
                    break;
                }
                out.append(format, i, end + 1);
                i = end;
            }
            else {
                out.append(ch);
            }
        }
        return out.toString();
    }

    /**
     * Column 0 takes the header renderer, which for 'G' draws each row's header cell.
     */
    public void setSize() {
        super.setSize();
        if (this.getColumnCount() > 0) {
            this.getColumnModel().getColumn(0).setCellRenderer(this.headRenderer);
        }
    }

    /**
     * New cells of data columns take the grid colours instead of black on white.
     */
    public void setCellToColumnDefaults(final int col, final pvxCellData cellData) {
        super.setCellToColumnDefaults(col, cellData);
        if (col > 0 && this.gridBack != null) {
            cellData.backGround = this.gridBack;
            cellData.forGround = this.gridFore;
        }
    }

    // ---------------------------------------------------------------- editing by the user

    /**
     * A data cell may be edited unless it is locked or the grid is disabled.
     */
    public boolean isCellEditable(final int row, final int column) {
        final int col = this.convertColumnIndexToModel(column);
        if (col < 1 || !this.isEnabled() || this.pvxRows == null || row < 0 || row >= this.pvxRows.size() || col >= this.tColumns.size()) {
            return false;
        }
        return this.cell(row, col).unlocked;
    }

    public TableCellEditor getCellEditor(final int row, final int column) {
        if (this.textEditor != null) {
            return this.textEditor;
        }
        return super.getCellEditor(row, column);
    }

    /**
     * The edited text goes straight into the cell (not through the model, whose setValueAt
     * inserts rows while replace is set).
     */
    public void editingStopped(final ChangeEvent changeEvent) {
        final TableCellEditor cellEditor = this.getCellEditor();
        if (cellEditor != null) {
            final Object value = cellEditor.getCellEditorValue();
            final int row = this.editingRow;
            final int col = this.convertColumnIndexToModel(this.editingColumn);
            this.removeEditor();
            this.userEdit(row, col, value);
        }
    }

    /**
     * A changed cell is kept for XReadNext. In auto mode the control number is sent at once;
     * otherwise the key handler's changed flag is set, so Enter, Tab, a function key or losing
     * focus sends it.
     */
    void userEdit(final int row, final int col, final Object value) {
        if (this.pvxRows == null || row < 0 || row >= this.pvxRows.size() || col < 1 || col >= this.tColumns.size()) {
            return;
        }
        final pvxCellData cellData = this.cell(row, col);
        final String before = cellData.toString();
        cellData.setValue(value);
        this.cellUpdated(row, col);
        if (before.equals(cellData.toString())) {
            return;
        }
        this.changedCells.add(cellData);
        if (this.quietCommit || this.keh == null) {
            return;
        }
        if (this.getAuto()) {
            this.keh.setEOM((byte)0);
            this.getFocusSubject().notifyCtlEventObservers(this.ctlValue);
        }
        else {
            this.keh.setChanged(true);
        }
    }

    /**
     * Commits a running edit. For host reads (signal false) the change is only recorded.
     */
    void commitEdit(final boolean signal) {
        if (this.isEditing() && this.getCellEditor() != null) {
            final boolean wasQuiet = this.quietCommit;
            this.quietCommit = !signal;
            try {
                if (!this.getCellEditor().stopCellEditing()) {
                    this.removeEditor();
                }
            }
            finally {
                this.quietCommit = wasQuiet;
            }
        }
    }

    /**
     * Drops a running edit without keeping it, before the host changes cells or structure.
     */
    void dropEdit() {
        if (this.isEditing()) {
            this.removeEditor();
        }
    }

    /**
     * Enter moves here (through the key handler) when no cell is being edited: to the next
     * unlocked data cell to the right, then on the following rows. At the last one nothing moves.
     * With edit set, editing starts in the new cell. In auto mode the move is signalled as the
     * key handler signals a keyboard move of a grid: the focus value when one is set, otherwise
     * the control number, with end-of-message 0.
     */
    public void gotoGridCell(final boolean edit) {
        if (this.pvxRows == null) {
            return;
        }
        this.commitEdit(true);
        final int dataCols = this.tColumns.size() - 1;
        final int rowCount = this.pvxRows.size();
        int row = this.leadRow();
        int col = this.leadCol();
        if (row < 0) {
            row = 0;
            col = 0;
        }
        else if (col < 0) {
            col = 0;
        }
        while (true) {
            ++col;
            if (col > dataCols) {
                col = 1;
                ++row;
            }
            if (row >= rowCount || dataCols < 1) {
                return;
            }
            if (this.cell(row, col).unlocked) {
                break;
            }
        }
        this.moveTo(row, col);
        if (this.getAuto() && this.keh != null) {
            this.keh.setEOM((byte)0);
            if (this.focusValue != 0) {
                this.getFocusSubject().notifyCtlEventObservers(this.focusValue);
            }
            else {
                this.getFocusSubject().notifyCtlEventObservers(this.ctlValue);
            }
        }
        if (edit) {
            this.startEdit(row, col);
        }
    }

    // ---------------------------------------------------------------- host jobs

    /**
     * Loads text at a cell. Text holding the grid separator fills the following columns of the
     * row, one value each (values past the last column are dropped, a trailing separator adds
     * nothing). Row 0 loads column titles, column 0 starts at the row header. Leading ESC colour
     * codes are taken as pvxTable.loadRow takes them.
     */
    public void loadXTxt(final String text, final int row, final int col) {
        if (this.pvxRows == null) {
            return;
        }
        if (row < 0 || col < 0 || col >= this.tColumns.size()) {
            this.conCon.synCan(11);
            return;
        }
        this.dropEdit();
        final Vector values = new Vector();
        if (this.sep != 0 && text.indexOf(this.sep) != -1) {
            int start = 0;
            int end;
            while ((end = text.indexOf(this.sep, start)) != -1) {
                values.add(text.substring(start, end));
                start = end + 1;
            }
            if (start < text.length()) {
                values.add(text.substring(start));
            }
        }
        else {
            values.add(text);
        }
        for (int i = 0; i < values.size() && col + i < this.tColumns.size(); ++i) {
            this.putText(row, col + i, (String)values.elementAt(i));
        }
        this.keh.setChanged(false);
    }

    /**
     * Writes one cell. Row 0 sets a column title and column 0 a row header; the rows grow to
     * reach row. A column past the last answers synCan(11).
     */
    public void XWrite(final int row, final int col, final String text) {
        if (this.pvxRows == null) {
            return;
        }
        if (row < 0 || col < 0 || col >= this.tColumns.size()) {
            this.conCon.synCan(11);
            return;
        }
        this.dropEdit();
        this.putText(row, col, text);
    }

    /**
     * The current cell (row, column, text); none gives row 0, column 0.
     */
    public byte[] XRead() {
        if (this.pvxRows == null) {
            return null;
        }
        this.commitEdit(false);
        final int row = this.leadRow();
        final int col = this.leadCol();
        if (row < 0 || col < 0) {
            return this.cellReply(0, 0, "");
        }
        return this.cellReply(row + 1, col, this.cell(row, col).toString());
    }

    /**
     * The next cell the user changed, in row then column order, which is then no longer counted
     * as changed. When none is left, row 0, column 0.
     */
    public byte[] XReadNext() {
        if (this.pvxRows == null) {
            return null;
        }
        this.commitEdit(false);
        if (!this.changedCells.isEmpty()) {
            final int rowCount = this.pvxRows.size();
            final int colCount = this.tColumns.size();
            for (int row = 0; row < rowCount; ++row) {
                for (int col = 1; col < colCount; ++col) {
                    final pvxCellData cellData = this.cell(row, col);
                    if (this.changedCells.remove(cellData)) {
                        return this.cellReply(row + 1, col, cellData.toString());
                    }
                }
            }
            // cells of deleted rows or columns
            this.changedCells.clear();
        }
        return this.cellReply(0, 0, "");
    }

    /**
     * The text of one cell, bytes only (row 0 a column title, column 0 a row header). A cell
     * outside the grid answers synCan(11).
     */
    public byte[] XFind(final int row, final int col) {
        if (this.pvxRows == null) {
            return null;
        }
        if (row == 0 && col == 0) {
            this.conCon.synCan(60);
            return null;
        }
        this.commitEdit(false);
        if (row < 0 || col < 0 || row > this.pvxRows.size() || col >= this.tColumns.size()) {
            this.conCon.synCan(11);
            return null;
        }
        return this.textBytes(this.cellText(row, col));
    }

    /**
     * The first selected data cell, in row then column order; SelectReadNext goes on from it.
     */
    public byte[] SelectRead() {
        this.selReadRow = -1;
        this.selReadCol = -1;
        return this.SelectReadNext();
    }

    /**
     * The selected data cell after the one read last. When none is left, row 0, column 0, and
     * so on until a new selection or XSelectReset.
     */
    public byte[] SelectReadNext() {
        if (this.pvxRows == null) {
            return null;
        }
        this.commitEdit(false);
        final int rowCount = this.pvxRows.size();
        final int colCount = this.tColumns.size();
        int row = Math.max(this.selReadRow, 0);
        int col = (this.selReadRow < 0) ? 1 : this.selReadCol + 1;
        for (; row < rowCount; ++row, col = 1) {
            for (; col < colCount; ++col) {
                if (this.isCellSelected(row, this.convertColumnIndexToView(col))) {
                    this.selReadRow = row;
                    this.selReadCol = col;
                    return this.cellReply(row + 1, col, this.cell(row, col).toString());
                }
            }
        }
        this.selReadRow = rowCount;
        this.selReadCol = 0;
        return this.cellReply(0, 0, "");
    }

    /**
     * Clears the selection, and SelectReadNext starts again from the first selected cell.
     */
    public void XSelectReset() {
        if (this.pvxRows == null) {
            return;
        }
        final boolean wasMove = this.pvxMove;
        this.pvxMove = true;
        try {
            this.clearSelection();
        }
        finally {
            this.pvxMove = wasMove;
        }
        this.selReadRow = -1;
        this.selReadCol = -1;
    }

    /**
     * Focuses the grid at its current cell, or at the first data cell when there is none. With
     * edit set, editing starts there.
     */
    public void gotoCell(final boolean edit) {
        if (this.pvxRows == null) {
            return;
        }
        int row = this.leadRow();
        int col = this.leadCol();
        if ((row < 0 || col < 1) && this.pvxRows.size() > 0 && this.tColumns.size() > 1) {
            row = Math.max(row, 0);
            col = 1;
            this.moveTo(row, col);
        }
        this.requestFocus();
        if (edit && row >= 0 && col > 0) {
            this.startEdit(row, col);
        }
    }

    /**
     * Moves the current cell to (row, col) and focuses the grid. Row 0 keeps the current row
     * (or the first) and column 0 the current column (or the first). With edit set, editing
     * starts in the cell. A cell outside the grid answers synCan(11).
     */
    public void gotoCell(final int row, final int col, final boolean edit) {
        if (this.pvxRows == null) {
            return;
        }
        int r = row - 1;
        int c = col;
        if (row == 0) {
            r = Math.max(this.leadRow(), 0);
        }
        if (col == 0) {
            c = Math.max(this.leadCol(), 1);
        }
        if (r < 0 || r >= this.pvxRows.size() || c < 1 || c >= this.tColumns.size()) {
            this.conCon.synCan(11);
            return;
        }
        this.commitEdit(false);
        this.moveTo(r, c);
        this.requestFocus();
        if (edit) {
            this.startEdit(r, c);
        }
    }

    /**
     * Selects the block from (row, col) to (row2, col2). A start of 0 takes the whole dimension
     * (all rows, or all data columns); an end of 0 or before the start ends at the start, and an
     * end past the last is cut to the last. The first cell becomes the current cell. Focus stays
     * where it is unless edit is set, which also starts editing the first cell. A start outside
     * the grid answers synCan(11).
     */
    public void gotoCell(final int row, final int col, final boolean edit, final int row2, final int col2) {
        if (this.pvxRows == null) {
            return;
        }
        final int[] rows = this.span(row, row2, this.pvxRows.size());
        final int[] cols = this.span(col, col2, this.tColumns.size() - 1);
        if (rows == null || cols == null) {
            this.conCon.synCan(11);
            return;
        }
        this.commitEdit(false);
        final boolean wasMove = this.pvxMove;
        this.pvxMove = true;
        try {
            // The second index is the lead, so the block's first cell is the current cell.
            this.getSelectionModel().setSelectionInterval(rows[1] - 1, rows[0] - 1);
            this.getColumnModel().getSelectionModel().setSelectionInterval(this.convertColumnIndexToView(cols[1]), this.convertColumnIndexToView(cols[0]));
        }
        finally {
            this.pvxMove = wasMove;
        }
        this.selReadRow = -1;
        this.selReadCol = -1;
        this.scrollRectToVisible(this.getCellRect(rows[0] - 1, this.convertColumnIndexToView(cols[0]), true));
        if (edit) {
            this.requestFocus();
            this.startEdit(rows[0] - 1, cols[0]);
        }
    }

    /**
     * Sets whether the user may edit cells: one cell, a whole row (column 0), a whole column
     * (row 0, also for rows added later) or the whole grid (both 0). Outside the grid answers
     * synCan(11).
     */
    public void lockCells(final int row, final int col, final boolean unlocked) {
        if (this.pvxRows == null) {
            return;
        }
        final int rowCount = this.pvxRows.size();
        final int colCount = this.tColumns.size();
        if (row < 0 || col < 0 || row > rowCount || col >= colCount) {
            this.conCon.synCan(11);
            return;
        }
        this.dropEdit();
        final int firstRow = (row == 0) ? 0 : row - 1;
        final int lastRow = (row == 0) ? rowCount - 1 : row - 1;
        final int firstCol = (col == 0) ? 1 : col;
        final int lastCol = (col == 0) ? colCount - 1 : col;
        if (row == 0) {
            for (int c = firstCol; c <= lastCol; ++c) {
                ((ColumnData)this.tColumns.get(c)).unlocked = unlocked;
            }
        }
        for (int r = firstRow; r <= lastRow; ++r) {
            for (int c = firstCol; c <= lastCol; ++c) {
                this.cell(r, c).unlocked = unlocked;
            }
        }
        this.repaint();
    }

    /**
     * Inserts an empty row before row and an empty column before column col (0 adds none). Past
     * the end the grid grows until that row or column exists. A new column is as wide as the one
     * it pushes right (or the last data column, or 10 characters) and left aligned.
     */
    public void AddRwCl(final int row, final int col) {
        if (this.pvxRows == null) {
            return;
        }
        if (row < 0 || col < 0) {
            this.conCon.synCan(11);
            return;
        }
        this.dropEdit();
        if (col > 0) {
            int dataCols = this.tColumns.size() - 1;
            if (col <= dataCols) {
                this.insertColumn(col);
            }
            else {
                while (dataCols < col) {
                    this.insertColumn(++dataCols);
                }
            }
            this.columnsChanged();
        }
        if (row > 0) {
            final int rowCount = this.pvxRows.size();
            if (row <= rowCount) {
                this.pvxRows.insertElementAt(this.blankRow(), row - 1);
                this.tableChanged(new TableModelEvent(this.pvTM, row - 1, row - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
            }
            else {
                this.growRows(row);
            }
        }
    }

    /**
     * Deletes row and data column col (0 deletes none). Outside the grid answers synCan(11) and
     * deletes nothing.
     */
    public void delRwCl(final int row, final int col) {
        if (this.pvxRows == null) {
            return;
        }
        if (row < 0 || col < 0 || row > this.pvxRows.size() || col >= this.tColumns.size()) {
            this.conCon.synCan(11);
            return;
        }
        this.dropEdit();
        if (row > 0) {
            final Vector gone = (Vector)this.pvxRows.elementAt(row - 1);
            this.changedCells.removeAll(gone);
            this.pvxRows.removeElementAt(row - 1);
            this.tableChanged(new TableModelEvent(this.pvTM, row - 1, row - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
        }
        if (col > 0) {
            this.tColumns.remove(col);
            this.colPropList.remove(col);
            for (int r = 0; r < this.pvxRows.size(); ++r) {
                final Vector cells = (Vector)this.pvxRows.elementAt(r);
                this.changedCells.remove(cells.elementAt(col));
                cells.removeElementAt(col);
            }
            this.columnsChanged();
        }
        this.selReadRow = -1;
        this.selReadCol = -1;
    }

    /**
     * Empties the text of the block from (row, col) to (row2, col2), spanned as for a selection:
     * a start of 0 takes all rows or all data columns, an end of 0 or before the start ends at
     * the start. Colours and locks stay. A start outside the grid answers synCan(11).
     */
    public void clearRwCl(final int row, final int col, final int row2, final int col2) {
        if (this.pvxRows == null) {
            return;
        }
        if (this.pvxRows.size() == 0 && (row == 0 || row == 1)) {
            return;
        }
        final int[] rows = this.span(row, row2, this.pvxRows.size());
        final int[] cols = this.span(col, col2, this.tColumns.size() - 1);
        if (rows == null || cols == null) {
            this.conCon.synCan(11);
            return;
        }
        this.dropEdit();
        for (int r = rows[0] - 1; r < rows[1]; ++r) {
            for (int c = cols[0]; c <= cols[1]; ++c) {
                final pvxCellData cellData = this.cell(r, c);
                cellData.setValue("");
                this.changedCells.remove(cellData);
            }
            this.syncRowValue(r);
        }
        this.tableChanged(new TableModelEvent(this.pvTM, rows[0] - 1, rows[1] - 1));
    }

    // ---------------------------------------------------------------- colours, font, properties

    /**
     * Colour of every data cell, now and for cells made later: background when back is set,
     * text otherwise. Per-cell colours are replaced.
     */
    public void setXColour(final Color colour, final boolean back) {
        if (colour == null) {
            return;
        }
        if (back) {
            this.gridBack = colour;
            if (this.editField != null) {
                this.editField.setBackground(colour);
            }
        }
        else {
            this.gridFore = colour;
            if (this.editField != null) {
                this.editField.setForeground(colour);
            }
        }
        if (this.pvxRows != null) {
            for (int r = 0; r < this.pvxRows.size(); ++r) {
                final Vector cells = (Vector)this.pvxRows.elementAt(r);
                for (int c = 1; c < cells.size(); ++c) {
                    if (back) {
                        ((pvxCellData)cells.elementAt(c)).backGround = colour;
                    }
                    else {
                        ((pvxCellData)cells.elementAt(c)).forGround = colour;
                    }
                }
            }
        }
        this.repaint();
    }

    public Color getXColour(final boolean back) {
        return back ? this.gridBack : this.gridFore;
    }

    /**
     * Font of every cell, title and later cell. Rows get taller when the font needs it; they
     * never get shorter than the text-plane line.
     */
    public void setNewCellFont(final Font font) {
        if (font == null || this.pvxRows == null) {
            return;
        }
        this.dropEdit();
        for (int r = 0; r < this.pvxRows.size(); ++r) {
            final Vector cells = (Vector)this.pvxRows.elementAt(r);
            for (int c = 0; c < cells.size(); ++c) {
                ((pvxCellData)cells.elementAt(c)).font = font;
            }
        }
        for (int c = 0; c < this.tColumns.size(); ++c) {
            ((ColumnData)this.tColumns.get(c)).cFont = font;
        }
        this.setFont(font);
        this.editField.setFont(font);
        final int height = this.getFontMetrics(font).getHeight() + this.getIntercellSpacing().height;
        if (height > this.defHeight) {
            this.changeHeightOfAllRows(height);
            for (int r = 0; r < this.pvxRows.size(); ++r) {
                final Vector cells = (Vector)this.pvxRows.elementAt(r);
                for (int c = 0; c < cells.size(); ++c) {
                    ((pvxCellData)cells.elementAt(c)).cHeight = height;
                }
            }
            this.setRowHeight(height);
        }
        final JTableHeader tableHeader = this.getTableHeader();
        if (tableHeader != null) {
            tableHeader.setFont(font);
            tableHeader.repaint();
        }
        this.repaint();
    }

    public String getProps() {
        return pvxTable.allTableProps + ",Column,Row,";
    }

    /**
     * Row and Column give the current cell (1-based, 0 for none), SignalOnExit "1" or "0", and
     * Fmt the format without the row-header column. Other names are pvxTable's.
     */
    public String getPropVal(final String key, final boolean flag) {
        final String name = key.toUpperCase(JavXUtil.local);
        if (name.equals("SIGNALONEXIT")) {
            return this.SignalOnExit ? "1" : "0";
        }
        if (name.equals("ROW")) {
            return "" + ((this.leadCol() < 0) ? 0 : this.leadRow() + 1);
        }
        if (name.equals("COLUMN")) {
            return "" + ((this.leadRow() < 0) ? 0 : Math.max(this.leadCol(), 0));
        }
        if (name.equals("FMT")) {
            String dataFormat = this.format;
            if (dataFormat.startsWith(PvxGrid.ROW_HEADER_FORMAT)) {
                dataFormat = dataFormat.substring(PvxGrid.ROW_HEADER_FORMAT.length());
            }
            return dataFormat.replaceAll(",", "");
        }
        return super.getPropVal(name, flag);
    }

    /**
     * SignalOnExit takes "0" for off and anything else for on; Row and Column move the current
     * cell; Fmt rebuilds the columns and empties the grid. Other names are pvxTable's.
     */
    public void setPropVal(final String key, final String value, final boolean flag) {
        final String name = key.toUpperCase(JavXUtil.local);
        if (name.equals("SIGNALONEXIT")) {
            this.SignalOnExit = !value.trim().equals("0");
            return;
        }
        if (name.equals("ROW") || name.equals("COLUMN")) {
            final int n;
            try {
                n = Integer.parseInt(value.trim());
            }
            catch (NumberFormatException ex) {
                this.conCon.synCan(11);
                return;
            }
            // The current cell moves without taking the focus; a cell outside answers
            // synCan(11).
            final int row = name.equals("ROW") ? n - 1 : Math.max(this.leadRow(), 0);
            final int col = name.equals("COLUMN") ? n : Math.max(this.leadCol(), 1);
            if (this.pvxRows == null || row < 0 || row >= this.pvxRows.size() || col < 1 || col >= this.tColumns.size()) {
                this.conCon.synCan(11);
                return;
            }
            this.commitEdit(false);
            this.moveTo(row, col);
            return;
        }
        if (name.equals("FMT")) {
            this.dropEdit();
            this.format = PvxGrid.prepFormat(PvxGrid.ROW_HEADER_FORMAT + "," + value);
            this.scanFormat();
            ((ColumnData)this.tColumns.get(0)).unlocked = false;
            this.changedCells.clear();
            this.columnsChanged();
            return;
        }
        super.setPropVal(name, value, flag);
    }

    // ---------------------------------------------------------------- helpers

    pvxCellData cell(final int row, final int col) {
        return (pvxCellData)((Vector)this.pvxRows.elementAt(row)).elementAt(col);
    }

    /**
     * Text at grid position (row, col): row 0 is a column title.
     */
    String cellText(final int row, final int col) {
        if (row == 0) {
            return ((ColumnData)this.tColumns.get(col)).cTitle;
        }
        return this.cell(row - 1, col).toString();
    }

    /**
     * Model row of the current cell, -1 for none.
     */
    int leadRow() {
        final int row = this.getSelectionModel().getLeadSelectionIndex();
        if (this.pvxRows == null || row < 0 || row >= this.pvxRows.size()) {
            return -1;
        }
        return row;
    }

    /**
     * Model column of the current cell, -1 for none.
     */
    int leadCol() {
        final int column = this.getColumnModel().getSelectionModel().getLeadSelectionIndex();
        if (column < 0 || column >= this.getColumnCount()) {
            return -1;
        }
        return this.convertColumnIndexToModel(column);
    }

    /**
     * 1-based first and last of a span in 1..count, or null when the start is outside.
     */
    int[] span(final int start, final int end, final int count) {
        if (start < 0 || start > count || count < 1) {
            return null;
        }
        if (start == 0) {
            return new int[] { 1, count };
        }
        return new int[] { start, Math.min(Math.max(end, start), count) };
    }

    void moveTo(final int row, final int col) {
        final int column = this.convertColumnIndexToView(col);
        final boolean wasMove = this.pvxMove;
        this.pvxMove = true;
        try {
            this.changeSelection(row, column, false, false);
        }
        finally {
            this.pvxMove = wasMove;
        }
        this.selReadRow = -1;
        this.selReadCol = -1;
        this.scrollRectToVisible(this.getCellRect(row, column, true));
    }

    void startEdit(final int row, final int col) {
        if (this.editCellAt(row, this.convertColumnIndexToView(col))) {
            final Component editor = this.getEditorComponent();
            if (editor != null) {
                editor.requestFocus();
                if (editor instanceof JTextField) {
                    ((JTextField)editor).selectAll();
                }
            }
        }
    }

    /**
     * Sets the text at grid position (row, col), growing the rows to reach row. Leading ESC
     * codes set the colours as in pvxTable.loadRow: "F"/"B" and a digit pick the text or
     * background colour, "BR" swaps them.
     */
    void putText(final int row, final int col, String text) {
        if (row == 0) {
            final ColumnData columnData = (ColumnData)this.tColumns.get(col);
            columnData.cTitle = text;
            if (col < this.getColumnCount()) {
                this.getColumnModel().getColumn(this.convertColumnIndexToView(col)).setHeaderValue(text);
            }
            if (this.getTableHeader() != null) {
                this.getTableHeader().repaint();
            }
            return;
        }
        this.growRows(row);
        Color fore = null;
        Color back = null;
        boolean swap = false;
        while (text.length() >= 3 && text.charAt(0) == '\u001b') {
            final String code = text.substring(1, 3);
            if (code.charAt(0) == 'F') {
                fore = PvxGrid.cellColour(code);
            }
            else if (code.charAt(0) == 'B') {
                if (code.charAt(1) == 'R') {
                    swap = true;
                }
                else {
                    back = PvxGrid.cellColour(code);
                }
            }
            text = text.substring(3);
        }
        final pvxCellData cellData = this.cell(row - 1, col);
        if (swap) {
            final Color oldFore = (fore != null) ? fore : cellData.forGround;
            fore = (back != null) ? back : cellData.backGround;
            back = oldFore;
        }
        if (fore != null) {
            cellData.forGround = fore;
        }
        if (back != null) {
            cellData.backGround = back;
        }
        cellData.setValue(text);
        cellData.eor = false;
        this.changedCells.remove(cellData);
        this.cellUpdated(row - 1, col);
    }

    /**
     * The colour for a two-character code, as pvxTable takes it: "F" and digit d is entry d,
     * "B" and d is entry d+8 (but "B0" entry 0). Other codes give null.
     */
    static Color cellColour(final String code) {
        if (code.length() < 2 || !Character.isDigit(code.charAt(1))) {
            return null;
        }
        int n = code.charAt(1) - '0';
        if (code.charAt(0) == 'B' && n > 0) {
            n += 8;
        }
        else if (code.charAt(0) != 'F' && code.charAt(0) != 'B') {
            return null;
        }
        return PvxGUIManager.extendedScreenColours[n];
    }

    Vector blankRow() {
        final Vector row = this.getNewRow();
        ((PvxRow)row).setRowValue("");
        return row;
    }

    void growRows(final int count) {
        final int first = this.pvxRows.size();
        if (count <= first) {
            return;
        }
        while (this.pvxRows.size() < count) {
            this.pvxRows.add(this.blankRow());
        }
        this.tableChanged(new TableModelEvent(this.pvTM, first, count - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    }

    /**
     * Adds an empty left-aligned column at model index col, with a cell in every row.
     */
    void insertColumn(final int col) {
        int width = 0;
        if (col < this.tColumns.size() && col > 0) {
            width = ((ColumnData)this.tColumns.get(col)).cWidth;
        }
        else if (this.tColumns.size() > 1) {
            width = ((ColumnData)this.tColumns.get(this.tColumns.size() - 1)).cWidth;
        }
        final float chars = (width > 0 && this.cnvW > 0) ? (float)width / this.cnvW : PvxGrid.DEFAULT_COL_WIDTH;
        final ColumnData columnData = new ColumnData("", "", chars, SwingConstants.LEFT, CELL_TYPE_NORMAL, "");
        final Font font = ((ColumnData)this.tColumns.get(0)).cFont;
        if (font != null) {
            columnData.cFont = font;
        }
        this.tColumns.add(col, columnData);
        this.colPropList.add(col, new Character('*'));
        for (int r = 0; r < this.pvxRows.size(); ++r) {
            final pvxCellData cellData = new pvxCellData("");
            this.setCellToColumnDefaults(col, cellData);
            ((Vector)this.pvxRows.elementAt(r)).insertElementAt(cellData, col);
        }
    }

    /**
     * After columns are added or removed: the column properties, the JTable columns, their
     * widths and renderers, and the row texts follow the new columns.
     */
    void columnsChanged() {
        this.columns = this.tColumns.size();
        this.colProp = new char[this.columns];
        for (int i = 0; i < this.columns && i < this.colPropList.size(); ++i) {
            this.colProp[i] = (Character)this.colPropList.get(i);
        }
        final boolean wasMove = this.pvxMove;
        this.pvxMove = true; // the selection JTable resets is the client's own move
        try {
            this.tableChanged(new TableModelEvent(this.pvTM, TableModelEvent.HEADER_ROW));
        }
        finally {
            this.pvxMove = wasMove;
        }
        this.setSize();
        for (int r = 0; r < this.pvxRows.size(); ++r) {
            this.syncRowValue(r);
        }
        this.selReadRow = -1;
        this.selReadCol = -1;
    }

    void cellUpdated(final int row, final int col) {
        this.syncRowValue(row);
        this.tableChanged(new TableModelEvent(this.pvTM, row, row, col));
    }

    /**
     * A row's text (read as the row's value by pvxTable) is its data cells, each followed by the
     * separator.
     */
    void syncRowValue(final int row) {
        final Vector cells = (Vector)this.pvxRows.elementAt(row);
        final StringBuffer text = new StringBuffer();
        for (int c = 1; c < cells.size(); ++c) {
            text.append(cells.elementAt(c).toString());
            if (this.sep != 0) {
                text.append(this.sep);
            }
        }
        ((PvxRow)cells).setRowValue(text.toString());
    }

    byte[] textBytes(final String text) {
        try {
            return text.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException ex) {
            return text.getBytes();
        }
    }

    /**
     * End-of-message byte, row and column as 16-bit big-endian values, then the text. For
     * example row 2, column 3, "ab" with end-of-message 13 gives 0D 00 02 00 03 61 62.
     */
    byte[] cellReply(final int row, final int col, final String text) {
        final byte[] textBytes = this.textBytes(text);
        final byte[] reply = new byte[5 + textBytes.length];
        reply[0] = this.getEOM();
        reply[1] = (byte)(row >> 8 & 0xFF);
        reply[2] = (byte)row;
        reply[3] = (byte)(col >> 8 & 0xFF);
        reply[4] = (byte)col;
        System.arraycopy(textBytes, 0, reply, 5, textBytes.length);
        return reply;
    }

    /**
     * A user move of the current cell goes to the key handler as a selection change, so in auto
     * mode a keyboard move signals as it does for other lists (the focus value for a grid when
     * set). Moving does not count as changing the grid: the changed flag is kept as it was.
     */
    void cellMoved() {
        if (this.pvxRows == null) {
            return;
        }
        final int row = this.leadRow();
        final int col = this.leadCol();
        if (!this.pvxMove) {
            this.selReadRow = -1;
            this.selReadCol = -1;
        }
        if (row == this.lastLeadRow && col == this.lastLeadCol) {
            return;
        }
        this.lastLeadRow = row;
        this.lastLeadCol = col;
        if (this.pvxMove || this.keh == null || this.keh.isPvxEvent() || this.isLoading()) {
            return;
        }
        final boolean changed = this.keh.isChanged();
        this.keh.valueChanged();
        this.keh.setChanged(changed);
    }

    static class CellMoveHandler implements ListSelectionListener {
        private final PvxGrid owner;

        CellMoveHandler(final PvxGrid owner) {
            this.owner = owner;
        }

        public void valueChanged(final ListSelectionEvent listSelectionEvent) {
            if (!listSelectionEvent.getValueIsAdjusting()) {
                this.owner.cellMoved();
            }
        }
    }

    /**
     * Tab and the function keys commit a running edit before the key handler sees them, so the
     * handler knows whether the grid changed.
     */
    static class EditKeyHandler extends KeyAdapter {
        private final PvxGrid owner;

        EditKeyHandler(final PvxGrid owner) {
            this.owner = owner;
        }

        public void keyPressed(final KeyEvent keyEvent) {
            final int code = keyEvent.getKeyCode();
            if (code == KeyEvent.VK_TAB || (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12)) {
                this.owner.commitEdit(true);
            }
        }
    }

    /**
     * While a cell is edited the editor holds the focus and the grid's own focus handler ignores
     * the change. When the editor loses it to something outside the grid, the grid's focus loss
     * is handled once the edit is committed, so a change is signalled as on leaving the grid.
     */
    static class EditFocusHandler extends FocusAdapter {
        private final PvxGrid owner;

        EditFocusHandler(final PvxGrid owner) {
            this.owner = owner;
        }

        public void focusLost(final FocusEvent focusEvent) {
            final Component opposite = focusEvent.getOppositeComponent();
            if (focusEvent.isTemporary() || opposite == this.owner) {
                return;
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    final PvxGrid grid = EditFocusHandler.this.owner;
                    if (grid.feh != null && grid.hasFocus && !grid.isEditing() && !grid.isFocusOwner()) {
                        grid.feh.focusLost(new FocusEvent(grid, FocusEvent.FOCUS_LOST, false, opposite));
                    }
                }
            });
        }
    }

    /**
     * Gives the key handler the mouse state it keeps (pressed, over the grid). A press on a row
     * header selects that row's data cells.
     */
    static class GridMouseHandler extends MouseAdapter {
        private final PvxGrid owner;

        GridMouseHandler(final PvxGrid owner) {
            this.owner = owner;
        }

        public void mousePressed(final MouseEvent mouseEvent) {
            if (this.owner.keh != null) {
                this.owner.keh.mousePressed(mouseEvent);
            }
            final Point point = mouseEvent.getPoint();
            if (this.owner.columnAtPoint(point) == 0 && this.owner.rowAtPoint(point) >= 0 && this.owner.getColumnCount() > 1) {
                this.owner.getColumnModel().getSelectionModel().setSelectionInterval(this.owner.getColumnCount() - 1, 1);
            }
        }

        public void mouseEntered(final MouseEvent mouseEvent) {
            if (this.owner.keh != null) {
                this.owner.keh.mouseEntered(mouseEvent);
            }
        }

        public void mouseExited(final MouseEvent mouseEvent) {
            if (this.owner.keh != null) {
                this.owner.keh.mouseExited(mouseEvent);
            }
        }
    }
}
