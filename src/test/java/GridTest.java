/*
 * Drives the client's grid control end to end over one shared host session. Each test sends 'G'
 * packets (or 'Y' property packets) through the static host, then checks the answer and the Swing
 * table the client built, reading the table on the event dispatch thread. w, s and rc build the
 * packets' big-endian words and length-prefixed strings, and grid finds the table by its control
 * number. at, cell, key, type and click read the table or act on it. Model column 0 of the table
 * holds the row headers, so a host column is the same model column, while a host row is one more
 * than its model row.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The grid control (major 'G') as the client joins it: the host's packets, the table's cells,
 * the answers, and the user's keys and clicks on the real table. Rows and columns are 1-based;
 * a read answers end-of-message, row, column and text.
 */
class GridTest {
	/**
	 * A single session serves every test and is opened once in start. Grids stay in the client
	 * between tests, so each test uses its own control number.
	 */
	static HostSocket host;

	@BeforeAll
	static void start() throws Exception {
		host = new HostSocket().startClient("program=grid");
		host.sendText("\u001b!w");
		// No test runs until the client has answered an empty '.' packet with ACK.
		assertEquals("ACK", host.packet('.', ' ', new byte[0]));
	}

	static String w(int n) {
		// Keeps only the low 16 bits, high byte first: w(300) gives chars 1 and 44, and w(-1)
		// gives 255 and 255. Each char stays one byte because packet sends the string as
		// ISO-8859-1.
		return new String(new char[] { (char) (n >> 8 & 255), (char) (n & 255) });
	}

	/** A string after its 16-bit length. */
	static String s(String t) {
		// The length counts chars, which equals the byte count only while every char is below 256.
		return w(t.length()) + t;
	}

	/** Control, row and column words. */
	static String rc(int ctl, int row, int col) {
		return w(ctl) + w(row) + w(col);
	}

	static String g(int minor, String data) throws Exception {
		return host.packet('G', minor, data);
	}

	/** Creates grid ctl (separator ',', columns Name and Qty) and shows it as a host does. */
	static PvxGrid create(int ctl, String options) throws Exception {
		// The control word is followed by four more words, a zero byte, the separator ',', five
		// strings and a closing zero word. The format gives two columns, so with the row-header
		// column the table has three.
		assertEquals("ACK", g('&', w(ctl) + w(200) + w(100) + w(4000) + w(800) + "\0," + s("") + s("") + s(options)
				+ s("[Name]l10 [Qty]n5") + s("") + w(0)));
		host.sendText("\u001b!w");
		// Polls up to 50 times at 100 ms, about 5 seconds, until the table is showing.
		for (int i = 0; i < 50 && !HostSocket.edt(() -> grid(ctl).isShowing()); i++)
			Thread.sleep(100);
		return grid(ctl);
	}

	/** Creates grid ctl with rows "a b" and "c d". */
	static PvxGrid create2x2(int ctl) throws Exception {
		PvxGrid grid = create(ctl, "");
		assertEquals("ACK", g('=', rc(ctl, 1, 1) + s("a,b")));
		assertEquals("ACK", g('=', rc(ctl, 2, 1) + s("c,d")));
		return grid;
	}

	static PvxGrid grid(int ctl) {
		MainWindow w = HostSocket.mainWindow();
		if (w == null) return null;
		// A grid's entry is its scroll pane, whose view is the table. The method answers null when
		// there is no main window or no such control, as after the grid is deleted.
		Object pane = w.conCon.getPvxGuiManager().getHighActiveCtrls().get("Ctl" + ctl);
		return pane == null ? null : (PvxGrid) ((JScrollPane) pane).getViewport().getView();
	}


	/** The text the table shows at 1-based row and column. */
	static String at(PvxGrid grid, int row, int col) throws Exception {
		// Only the row is shifted: host row 2, column 1 reads model cell (1, 1). An empty cell
		// gives "" and a null value gives "null".
		return HostSocket.edt(() -> String.valueOf(grid.getValueAt(row - 1, col)));
	}

	/** A read's answer after its end-of-message byte, as "row,column,text". */
	static String cell(String answer) {
		assertTrue(answer.startsWith("ACK "), answer);
		// Skips "ACK " and the end-of-message byte: "ACK \r\0\1\0\2x" becomes "1,2,x".
		String d = answer.substring(5);
		return (d.charAt(0) << 8 | d.charAt(1)) + "," + (d.charAt(2) << 8 | d.charAt(3)) + "," + d.substring(4);
	}

	/** A user's key, sent where the focus is. */
	static void key(int code, char ch) throws Exception {
		HostSocket.edt(() -> {
			// The events go to whichever component holds the focus, which is the cell editor
			// during an edit.
			Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			long t = System.currentTimeMillis();
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, t, 0, code, ch));
			// A KEY_TYPED event must carry VK_UNDEFINED (0) as its key code. Keys with no
			// character, such as Pause, send no typed event.
			if (ch != KeyEvent.CHAR_UNDEFINED) c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, t, 0, 0, ch));
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, t, 0, code, ch));
			return null;
		});
	}

	static void type(String text) throws Exception {
		for (char ch : text.toCharArray())
			key(KeyEvent.getExtendedKeyCodeForChar(ch), ch);
	}

	/** A user's left click on a 1-based cell. */
	static void click(PvxGrid grid, int row, int col) throws Exception {
		HostSocket.edt(() -> {
			// Aims at the centre of the cell's rectangle, with the same row shift as at.
			Rectangle r = grid.getCellRect(row - 1, col, false);
			long t = System.currentTimeMillis();
			// The release carries no button mask because the button is no longer down; the press
			// and the click carry BUTTON1_DOWN_MASK.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				grid.dispatchEvent(new MouseEvent(grid, id, t, id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
						r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	static boolean focused(Callable<Component> c) throws Exception {
		for (int i = 0; i < 30; i++) {
			// Polls up to 30 times at 100 ms, about 3 seconds.
			if (HostSocket.edt(() -> c.call() != null && c.call().isFocusOwner())) return true;
			Thread.sleep(100);
		}
		return false;
	}

	// ---------------------------------------------------------------- one test a job

	@Test
	void createsAGridAndLoadsCells() throws Exception {
		PvxGrid grid = create(10, "");
		assertSame(PvxGrid.gridBorder, ((JScrollPane) grid.getParent().getParent()).getBorder());
		// Three columns: the row headers plus Name and Qty.
		assertEquals(3, HostSocket.edt(grid::getColumnCount));
		assertEquals("Name", HostSocket.edt(() -> grid.getColumnModel().getColumn(1).getHeaderValue()));
		// Loading row 2 of an empty grid grows it to two rows, and "ab,7" splits at ',' into
		// columns 1 and 2.
		assertEquals("ACK", g('=', rc(10, 2, 1) + s("ab,7")));
		assertEquals(2, HostSocket.edt(grid::getRowCount));
		assertEquals("ab 7", at(grid, 2, 1) + " " + at(grid, 2, 2));
		// Row 0 holds the titles, so this renames column 2.
		assertEquals("ACK", g('=', rc(10, 0, 2) + s("Amount")));
		assertEquals("Amount", HostSocket.edt(() -> grid.getColumnModel().getColumn(2).getHeaderValue()));
	}

	@Test
	void writesAndReadsTheCurrentCell() throws Exception {
		PvxGrid grid = create(11, "");
		assertEquals("ACK", g('W', rc(11, 1, 2) + s("x")));
		assertEquals("x", at(grid, 1, 2));
		// Before any 'G' there is no current cell, so a read with " " answers row 0, column 0 and
		// no text.
		assertEquals("0,0,", cell(g('R', w(11) + " ")));
		g('G', rc(11, 1, 2));
		assertEquals("1,2,x", cell(g('R', w(11) + " ")));
		// The host's own write is not returned by "N".
		assertEquals("0,0,", cell(g('R', w(11) + "N")));
	}

	@Test
	void selectsABlockAndReadsItCellByCell() throws Exception {
		PvxGrid grid = create2x2(12);
		// The words after " " are start row, start column, end row and end column.
		assertEquals("ACK", g('!', w(12) + " " + w(1) + w(1) + w(2) + w(2)));
		assertTrue(HostSocket.edt(() -> grid.isCellSelected(1, 2)));
		// "R" starts at the block's first cell, and each "N" moves along the row and then to the
		// next row, answering 0,0 past the end.
		assertEquals("1,1,a", cell(g('!', w(12) + "R")));
		assertEquals("1,2,b", cell(g('!', w(12) + "N")));
		assertEquals("2,1,c", cell(g('!', w(12) + "N")));
		assertEquals("2,2,d", cell(g('!', w(12) + "N")));
		assertEquals("0,0,", cell(g('!', w(12) + "N")));
		assertEquals("ACK", g('!', w(12) + "r"));
		assertEquals(0, HostSocket.edt(grid::getSelectedRowCount));
		assertEquals("0,0,", cell(g('!', w(12) + "R")));
	}

	@Test
	void findsACellAndGoesToIt() throws Exception {
		PvxGrid grid = create2x2(13);
		assertEquals("ACK b", g('F', rc(13, 1, 2)));
		assertEquals("ACK Name", g('F', rc(13, 0, 1)));
		// Cell (0,0), where the titles and row headers meet, is refused with 60.
		assertEquals("CAN 60", g('F', rc(13, 0, 0)));
		assertEquals("ACK", g('G', rc(13, 2, 2)));
		// Host cell (2,2) is model row 1, column 2, and going to an editable cell starts an edit
		// there.
		assertEquals("true 1 2", HostSocket.edt(() -> grid.isEditing() + " " + grid.getEditingRow() + " " + grid.getEditingColumn()));
		assertTrue(focused(grid::getEditorComponent));
		assertEquals("ACK", g('G', rc(13, 0, 0)));
		assertTrue(focused(() -> grid));
	}

	@Test
	void locksAndUnlocksCells() throws Exception {
		PvxGrid grid = create2x2(14);
		// Column 0 stands for the whole row: both cells of host row 1 are locked, while row 2
		// stays editable.
		assertEquals("ACK", g('L', rc(14, 1, 0)));
		assertEquals("false false true", HostSocket.edt(() -> grid.isCellEditable(0, 1) + " " + grid.isCellEditable(0, 2) + " " + grid.isCellEditable(1, 1)));
		assertEquals("ACK", g('U', rc(14, 1, 2)));
		assertTrue(HostSocket.edt(() -> grid.isCellEditable(0, 2)));
	}

	@Test
	void addsDeletesAndClearsRowsAndColumns() throws Exception {
		PvxGrid grid = create2x2(15);
		// An empty row goes in before row 2, so "c" moves to row 3.
		assertEquals("ACK", g('a', rc(15, 2, 0)));
		assertEquals("3 a  c", HostSocket.edt(grid::getRowCount) + " " + at(grid, 1, 1) + " " + at(grid, 2, 1) + " " + at(grid, 3, 1));
		// Row 0 stands for a whole column: a column goes in before column 1 and shifts "a" to
		// column 2.
		assertEquals("ACK", g('a', rc(15, 0, 1)));
		assertEquals("4 a", HostSocket.edt(grid::getColumnCount) + " " + at(grid, 1, 2));
		// With both numbers set, 'd' drops row 2 and column 1 together: 4 columns become 3 and 3
		// rows become 2.
		assertEquals("ACK", g('d', rc(15, 2, 1)));
		assertEquals("3 2 c d", HostSocket.edt(grid::getColumnCount) + " " + HostSocket.edt(grid::getRowCount) + " " + at(grid, 2, 1) + " " + at(grid, 2, 2));
		// Column 0 with end words of 0 takes the whole of row 1.
		assertEquals("ACK", g('c', rc(15, 1, 0) + w(0) + w(0)));
		assertEquals("||c|d", at(grid, 1, 1) + "|" + at(grid, 1, 2) + "|" + at(grid, 2, 1) + "|" + at(grid, 2, 2));
		assertEquals("ACK", g('d', rc(15, 0, 0)));
		assertNull(grid(15));
	}

	@Test
	void autoSignalsEachCommittedEditAtOnce() throws Exception {
		PvxGrid grid = create2x2(16);
		assertEquals("ACK", g('A', w(16)));
		assertTrue(HostSocket.edt(grid::getAuto));
		g('G', rc(16, 1, 1));
		assertTrue(focused(grid::getEditorComponent));
		type("z");
		key(KeyEvent.VK_ENTER, '\n');
		// The committed edit sends the control's number as a CTL event.
		assertEquals("CTL 16", host.nextEvent());
		assertEquals("1,1,z", cell(g('R', w(16) + "N")));
		host.sendText("\u001b!w"); // the load ends
		assertEquals("ACK", host.packet('.', ' ', new byte[0]));
		// events holds what arrived before each reply, so after clearing it only what the next
		// packets bring is left.
		host.events.clear();
		key(KeyEvent.VK_PAUSE, KeyEvent.CHAR_UNDEFINED); // a key that moves nothing
		assertEquals("ACK", g('a', rc(16, 0, 1)));
		assertFalse(host.events.contains("CTL 16"), "no event for the host's own column");
	}

	@Test
	void theUsersEditsAreSignalledAndReadBack() throws Exception {
		PvxGrid grid = create2x2(17);
		g('G', rc(17, 1, 1));
		assertTrue(focused(grid::getEditorComponent));
		type("z");
		key(KeyEvent.VK_ENTER, '\n');
		assertEquals("CTL 17", host.nextEvent());
		String read = g('R', w(17) + "N");
		// Char 4 is the end-of-message byte, 13 when Enter ended the edit.
		assertEquals(13, read.charAt(4));
		assertEquals("1,1,z", cell(read));
		// Enter outside an edit moves on and edits; a click commits without a signal, and the
		// next Enter signals it.
		key(KeyEvent.VK_ENTER, '\n');
		// From the edit at model (0,1), Enter moves to model (0,2), host row 1, column 2, and
		// starts editing there.
		assertEquals("true 0 2", HostSocket.edt(() -> grid.isEditing() + " " + grid.getEditingRow() + " " + grid.getEditingColumn()));
		type("y");
		// The click commits "y" and ends the edit but sends no event.
		click(grid, 2, 2);
		assertFalse(HostSocket.edt(grid::isEditing));
		key(KeyEvent.VK_ENTER, '\n');
		assertEquals("CTL 17", host.nextEvent());
		assertEquals("1,2,y", cell(g('R', w(17) + "N")));
		// Each changed cell is read once, so after both reads "N" answers 0,0.
		assertEquals("0,0,", cell(g('R', w(17) + "N")));
	}

	@Test
	void aNewFormatReplacesTheColumns() throws Exception {
		PvxGrid grid = create2x2(19);
		// One format column plus the row headers makes two columns.
		assertEquals("ACK", host.packet('Y', 'W', " " + w(0) + w(19) + s("Fmt$") + s("[Who]l10")));
		assertEquals(2, HostSocket.edt(grid::getColumnCount));
		assertEquals("Who", HostSocket.edt(() -> grid.getColumnModel().getColumn(1).getHeaderValue()));
	}

	@Test
	void propertiesSetColoursFontAndTheCurrentCell() throws Exception {
		PvxGrid grid = create2x2(18);
		assertEquals("ACK", host.packet('Y', 'W', " " + w(0) + w(18) + s("BackColour$") + s("Light Red")));
		// The colour's name is read back in upper case.
		assertEquals("ACK LIGHT RED", host.packet('Y', 'R', " " + w(0) + w(18) + s("BackColour$")));
		assertEquals(PvxGUIManager.extendedScreenColours[1], HostSocket.edt(() -> grid.cell(1, 2).backGround));
		assertEquals("ACK", host.packet('Y', 'W', " " + w(0) + w(18) + s("Row$") + s("2")));
		assertEquals("ACK 2", host.packet('Y', 'R', " " + w(0) + w(18) + s("Row$")));
		// Setting Row$ makes row 2 current, and the read answers column 1 there.
		assertEquals("2,1,c", cell(g('R', w(18) + " ")));
		int height = HostSocket.edt(grid::getRowHeight);
		assertEquals("ACK", host.packet('Y', 'W', " " + w(0) + w(18) + s("Font$") + s("Dialog,40")));
		assertTrue(HostSocket.edt(grid::getRowHeight) > height);
	}

	// ---------------------------------------------------------------- rules

	@Test
	void rowZeroIsTheTitlesColumnZeroTheRowHeadersAndRowsGrow() throws Exception {
		PvxGrid grid = create(20, "");
		// Writing row 3 of an empty grid grows it to three rows; column 0 is the row header.
		assertEquals("ACK", g('W', rc(20, 3, 0) + s("third")));
		assertEquals("ACK", g('W', rc(20, 0, 1) + s("Who")));
		assertEquals(3, HostSocket.edt(grid::getRowCount));
		assertEquals("ACK third", g('F', rc(20, 3, 0)));
		assertEquals("ACK Who", g('F', rc(20, 0, 1)));
		// Only two columns exist, so column 3 is refused with 11.
		assertEquals("CAN 11", g('W', rc(20, 1, 3) + s("x")));
		// Reads and moves past the last row are refused and do not grow the grid.
		assertEquals("CAN 11", g('F', rc(20, 4, 1)));
		assertEquals("CAN 11", g('G', rc(20, 4, 1)));
		assertEquals(3, HostSocket.edt(grid::getRowCount));
	}

	@Test
	void aRangeStartOfZeroTakesAllAndItsEndIsCut() throws Exception {
		PvxGrid grid = create2x2(21);
		// A start row of 0 takes every row; with start column 2 and both end words 0, the block is
		// column 2 alone.
		assertEquals("ACK", g('!', w(21) + " " + w(0) + w(2) + w(0) + w(0)));
		assertEquals("1,2,b", cell(g('!', w(21) + "R")));
		assertEquals("2,2,d", cell(g('!', w(21) + "N")));
		assertEquals("0,0,", cell(g('!', w(21) + "N")));
		// Start row 2, column 1, with end column 9 cut to the last column, 2: row 2 is cleared and
		// row 1 is kept.
		assertEquals("ACK", g('c', rc(21, 2, 1) + w(1) + w(9)));
		assertEquals("a|b||", at(grid, 1, 1) + "|" + at(grid, 1, 2) + "|" + at(grid, 2, 1) + "|" + at(grid, 2, 2));
		// Row 3 lies past the two rows, and column 3 past the two columns, so both requests are
		// refused.
		assertEquals("CAN 11", g('c', rc(21, 3, 1) + w(0) + w(0)));
		assertEquals("CAN 11", g('!', w(21) + " " + w(1) + w(3) + w(0) + w(0)));
	}

	@Test
	void lockedCellsRefuseTheUsersKeysAndEnterPassesThem() throws Exception {
		PvxGrid grid = create2x2(22);
		// Row 0 locks all of column 2.
		assertEquals("ACK", g('L', rc(22, 0, 2)));
		// The row added after the lock is locked in column 2 too.
		assertEquals("ACK", g('a', rc(22, 3, 0)));
		assertFalse(HostSocket.edt(() -> grid.isCellEditable(2, 2)));
		// A locked cell takes no edit, so the focus stays on the table and typed keys leave "b".
		g('G', rc(22, 1, 2));
		assertFalse(HostSocket.edt(grid::isEditing));
		assertTrue(focused(() -> grid));
		type("z");
		assertEquals("b", at(grid, 1, 2));
		key(KeyEvent.VK_ENTER, '\n');
		// Enter passes from host (1,2) to the next cell, row 2, column 1 (model 1,1), and edits
		// it.
		assertEquals("true 1 1", HostSocket.edt(() -> grid.isEditing() + " " + grid.getEditingRow() + " " + grid.getEditingColumn()));
		assertEquals("CAN 11", g('L', rc(22, 4, 0)));
	}

	@Test
	void tabOrLeavingTheGridSignalsAPendingEdit() throws Exception {
		PvxGrid grid = create2x2(23);
		g('G', rc(23, 1, 1));
		assertTrue(focused(grid::getEditorComponent));
		type("z");
		key(KeyEvent.VK_TAB, '\t');
		assertEquals("CTL 23", host.nextEvent());
		String read = g('R', w(23) + "N");
		// The end-of-message byte is 9 because Tab ended the edit.
		assertEquals(9, read.charAt(4));
		assertEquals("1,1,z", cell(read));
		g('G', rc(23, 2, 1));
		assertTrue(focused(grid::getEditorComponent));
		type("y");
		// Moving the focus to the text plane's component ends the pending edit, which is then
		// signalled.
		HostSocket.edt(() -> grid.applet.highCanvas.getTextPlaneView().getImplComponent().requestFocusInWindow());
		assertEquals("CTL 23", host.nextEvent());
		assertEquals("2,1,y", cell(g('R', w(23) + "N")));
	}
}
