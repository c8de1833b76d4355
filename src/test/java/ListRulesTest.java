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

	// ---- tables ------------------------------------------------------------------------------

	/** Creates report table ctl at x, y with format fmt and column separator '|'. */
	static JTable table(int ctl, int x, int y, String fmt) throws Exception {
		assertEquals("ACK", p('L', '&', txt(ctl, x, y, 2400, 600, '\0', 0, "r", fmt, "", "", '|', 0)));
		return (JTable) ctl("" + ctl);
	}

	static String at(JTable t, int row, int col) throws Exception {
		return HostSocket.edt(() -> t.getValueAt(row, col).toString().trim());
	}

	// ---- trees -------------------------------------------------------------------------------

	/** Creates tree ctl (separator '/') loaded with A (child A1) and B: rows A=1, A1=2, B=3. */
	static void tree(int ctl, int x) throws Exception {
		assertEquals("ACK", p('L', '&', txt(ctl, x, 2000, 1500, 600, '\0', 0, "e", "", "", "", '/', 0)));
		assertEquals("ACK", load(ctl, -1, "A/A1;B;"));
	}

}
