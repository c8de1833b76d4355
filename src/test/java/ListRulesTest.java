import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.*;

import org.junit.jupiter.api.Test;

/** The rules of drop boxes, list boxes, tables and trees: item numbers, codes, formats, sorting, tree rows. */
class ListRulesTest extends ControlTestBase {

	static String load(int ctl, int index, String text) throws Exception {
		return ControlRulesTest.load(ctl, index, text);
	}

	/** The text of 1-based row n of a tree, as the host finds it. */
	static String find(int ctl, int n) throws Exception {
		return p('L', 'F', b(w(ctl), w(n)));
	}

	// ---- drop boxes and list boxes ---------------------------------------------------------

	@Test
	void dropBoxItemTextReplacesOnlyThatItem() throws Exception {
		assertEquals("ACK", p('D', '&', txt(300, 200, 200, 1500, 500, '\0', 0, "", "", "", "", '\0', 0)));
		assertEquals("ACK", load(300, -1, "a|b|c|"));
		assertEquals("ACK", prop(300, "Item", "2"));
		assertEquals("ACK", prop(300, "ItemText", "x"));
		assertEquals(List.of("a", "x", "c"), ControlRulesTest.items("300"));
	}

	@Test
	void editableDropBoxWithCodesAnswersNoCodeForTypedText() throws Exception {
		assertEquals("ACK", p('d', '&', txt(301, 1900, 200, 1500, 500, '\0', 0, "", "", "", "XYZ", '\0', 0)));
		assertEquals("ACK", load(301, -1, "a|b|c|"));
		show();
		JComboBox box = (JComboBox) ctl("301");
		click(box);
		keys(KeyEvent.VK_Q, KeyEvent.VK_ENTER); // text that is no item: no index, so no code
		sync();
		assertEquals(-1, (int) HostSocket.edt(box::getSelectedIndex));
		assertEquals("ACK \u0000\u00ff\u00ff", p('d', 'R', b(w(301), "S")));
	}

	@Test
	void varListBoxRowPastItsCodesLeavesTheText() throws Exception {
		assertEquals("ACK", p('l', '&', txt(302, 3600, 200, 1500, 600, '\0', 0, "", "", "", "Y", '\0', 0)));
		assertEquals("ACK", load(302, -1, "a|b|"));
		assertEquals("ACK", prop(302, "SelectIndex", "1"));
		assertEquals("ACK", prop(302, "SelectIndex", "2"));
		assertEquals(1, (int) HostSocket.edt(() -> ((pvxVarListBox) ctl("302")).getListBox().getSelectedIndex()));
		assertEquals("Y", HostSocket.edt(() -> ((pvxVarListBox) ctl("302")).txtFld.getText()));
	}

	@Test
	void listBoxClearedInABatchLetsTheBatchEnd() throws Exception {
		assertEquals("ACK", p('L', '&', txt(303, 5400, 200, 1500, 500, '\0', 0, "", "", "", "", '\0', 0)));
		JTable t = table(307, 5400, 2000, "[X]l4 [Y]l4");
		show();
		assertEquals("ACK", load(303, -1, "")); // the list's first load only clears it
		assertEquals("ACK", load(307, -1, "1|2\n3|4\n"));
		show(); // the table, told after the list, shows its rows
		assertEquals(2 * HostSocket.edt(t::getRowHeight), HostSocket.edt(t::getHeight));
	}

	// ---- tables ------------------------------------------------------------------------------

	/** Creates report table ctl at x, y with format fmt and column separator '|'. */
	static JTable table(int ctl, int x, int y, String fmt) throws Exception {
		assertEquals("ACK", p('L', '&', txt(ctl, x, y, 2400, 600, '\0', 0, "r", fmt, "", "", '|', 0)));
		return (JTable) ctl("" + ctl);
	}

	static String at(JTable t, int row, int col) throws Exception {
		return HostSocket.edt(() -> t.getValueAt(row, col).toString().trim());
	}

	@Test
	void tableFormatReplacesItsColumns() throws Exception {
		JTable t = table(304, 200, 1000, "[X]l4 [Y]l4");
		assertEquals("ACK", prop(304, "Fmt", "[X]l4 [Y]l4 [Z]l4"));
		assertEquals(3, (int) HostSocket.edt(t::getColumnCount));
		assertEquals("ACK", load(304, -1, "1|2|3\n"));
		assertEquals("3", at(t, 0, 2));
	}

	@Test
	void tableLoadStopsAtALastBlankColumn() throws Exception {
		JTable t = table(305, 2800, 1000, "[X]l4 [Y]l4");
		assertEquals("ACK", prop(305, "Fmt", "[X]l4 [Y]b4")); // a last column that takes no text
		assertEquals("ACK", load(305, -1, "x|y\n"));
		assertEquals("x", at(t, 0, 0));
	}

	@Test
	void numericColumnSortsValuesLessThanOneApart() throws Exception {
		JTable t = table(306, 5400, 1000, "[N]n6 [T]l4");
		assertEquals("ACK", load(306, -1, "0.5|a\n0.2|b\n0.9|c\n"));
		assertEquals("ACK", prop(306, "Sort", "1"));
		assertEquals(List.of("0.2", "0.5", "0.9"), List.of(at(t, 0, 0), at(t, 1, 0), at(t, 2, 0)));
	}

	// ---- trees -------------------------------------------------------------------------------

	/** Creates tree ctl (separator '/') loaded with A (child A1) and B: rows A=1, A1=2, B=3. */
	static void tree(int ctl, int x) throws Exception {
		assertEquals("ACK", p('L', '&', txt(ctl, x, 2000, 1500, 600, '\0', 0, "e", "", "", "", '/', 0)));
		assertEquals("ACK", load(ctl, -1, "A/A1;B;"));
	}

	@Test
	void treeFindOfRowMinusOneTakesTheSelectedRow() throws Exception {
		tree(310, 200);
		assertEquals("ACK", prop(310, "SelectIndex", "1"));
		assertEquals("ACK A", find(310, -1));
		String row = p('L', 'R', b(w(310), "N")); // end of message, then the row
		assertEquals("\u0000\u0001", row.substring(5), row);
		assertEquals("ACK \u0000\u00ff\u00ffA", p('L', 'R', b(w(310), "S")));
		assertEquals("ACK", prop(310, "SelectCount", "0"));
		assertEquals("CAN 11", find(310, -1));
	}

	@Test
	void treeInsertKeepsEveryNameAfterTheParent() throws Exception {
		tree(311, 1900);
		assertEquals("ACK", load(311, 2, "A/X/Y/Z")); // before A1, under A
		assertEquals("ACK A/X/Y/Z", find(311, 4));
		assertEquals("ACK A/A1", find(311, 5));
	}

	@Test
	void treeLoadOfAKnownPathAddsNothing() throws Exception {
		tree(312, 3600);
		assertEquals("ACK", load(312, 0, "A"));
		assertEquals("ACK 3", prop(312, "ItemCount", null));
	}
}
