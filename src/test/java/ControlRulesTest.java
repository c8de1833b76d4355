import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.*;

import org.junit.jupiter.api.Test;

/** The rules the control jobs rest on: load indexes, EOM codes, property names, global groups. */
class ControlRulesTest extends ControlTestBase {

	static List<String> items(String ctl) throws Exception {
		Component c = ctl(ctl);
		return HostSocket.edt(() -> {
			List<String> l = new ArrayList<>();
			ListModel m = c instanceof JList ? ((JList) c).getModel() : ((JComboBox) c).getModel();
			for (int i = 0; i < m.getSize(); i++) l.add(m.getElementAt(i).toString());
			return l;
		});
	}

	static String load(int ctl, int index, String text) throws Exception {
		return p('L', '=', b(w(ctl), w(index), s(text)));
	}

	@Test
	void loadIndexesReplaceAppendInsertAndDelete() throws Exception {
		assertEquals("ACK", p('L', '&', txt(200, 200, 200, 1500, 500, '\0', 0, "", "", "", "", '\0', 0)));
		assertEquals("ACK", p('D', '&', txt(201, 1900, 200, 1500, 500, '\0', 0, "", "", "", "", '\0', 0)));
		assertEquals("ACK", p('L', '&', txt(202, 3600, 200, 2000, 600, '\0', 0, "e", "", "", "", '/', 0)));
		assertEquals("ACK", p('L', '&', txt(203, 5800, 200, 2000, 600, '\0', 0, "r", "[A]l4 [B]l4", "", "", '|', 0)));
		assertEquals("ACK", load(200, -1, "a|b|c|")); // -1: replace all, the last character splits
		assertEquals("ACK", load(200, 0, "d")); // 0: append
		assertEquals("ACK", load(200, 2, "x")); // n: insert before item n
		show();
		assertEquals(List.of("a", "x", "b", "c", "d"), items("200"));
		// outside a load an insert is announced at once, and the selection moves with its item
		assertEquals("ACK", p('L', 'W', b(w(200), 0xFF, 0xFF, s("a"))));
		HostSocket.edt(() -> {
			((pvxListBox) ctl("200")).loadTxt("y", 1);
			return null;
		});
		assertTrue(p('L', 'R', b(w(200), "S")).endsWith("\u00ff\u00ffa"));
		assertEquals("ACK", load(200, 1, ""));
		assertEquals("ACK", p('L', 'W', b(w(200), 0xFF, 0xFF, s("c"))));
		assertEquals("ACK", load(200, 1, "y")); // within a load too
		assertTrue(p('L', 'R', b(w(200), "S")).endsWith("\u00ff\u00ffc"));
		assertEquals("ACK", load(200, 1, ""));
		assertEquals("ACK", load(200, 2, "")); // "" with n: delete item n
		assertEquals(List.of("a", "b", "c", "d"), items("200"));
		assertEquals("ACK", load(200, -1, "")); // "" with -1: clear
		assertEquals(List.of(), items("200"));

		assertEquals("ACK", load(201, -1, "x;y;"));
		assertEquals("ACK", load(201, 1, "w"));
		assertEquals("ACK", load(201, 0, "z"));
		assertEquals(List.of("w", "x", "y", "z"), items("201"));
		assertEquals("ACK", load(201, 3, "")); // a drop box clears on any ""
		assertEquals(List.of(), items("201"));

		JTree tree = (JTree) ctl("202");
		assertEquals("ACK", load(202, -1, "A/A1;B;"));
		assertEquals("ACK", load(202, 0, "A/A2")); // 0 adds the branch under its matching nodes
		assertEquals("ACK", load(202, 4, "")); // n "" removes pvx row n: A, A1, A2, B
		assertEquals("ACK A/A2", p('L', 'F', b(w(202), w(3))));
		assertEquals("CAN 11", p('L', 'F', b(w(202), w(4))));
		assertEquals("ACK", load(202, -1, ""));
		assertEquals(0, tree.getModel().getChildCount(tree.getModel().getRoot()));

		JTable table = (JTable) ctl("203");
		assertEquals("ACK", load(203, -1, "1|2\n3|4\n"));
		assertEquals("ACK", load(203, 0, "5|6"));
		assertEquals("ACK", load(203, 1, "0|0"));
		assertEquals("ACK", load(203, 3, ""));
		assertEquals(List.of("0", "1", "5"), HostSocket.edt(() -> List.of(table.getValueAt(0, 0).toString().trim(),
				table.getValueAt(1, 0).toString().trim(), table.getValueAt(2, 0).toString().trim())));
	}

	@Test
	void endOfMessageCodes() throws Exception {
		assertEquals("ACK", p('M', '&', txt(210, 200, 1000, 1500, 100, '\0', 20, "", "", "", "", '\0', 0)));
		assertEquals("ACK", p('C', '&', btn(211, 0, 1900, 1000, "Check", "", "", 0)));
		assertEquals("ACK", p('T', '&', btn(212, 0, 3100, 1000, "Tri", "", "", 0)));
		assertEquals("ACK", p('L', '&', txt(213, 4300, 1000, 1500, 500, '\0', 0, "", "", "", "", '\0', 0)));
		assertEquals("ACK", load(213, -1, "a|b|"));
		show();
		JTextField line = (JTextField) ctl("210");
		click(line);
		keys(KeyEvent.VK_A, KeyEvent.VK_F2); // F-key after a change: key code + 17, then the key
		assertEquals(List.of("CTL 210", "KEY 00 0 113"), sync());
		assertEquals("ACK \u0082\u00ff\u00ffa", p('M', 'R', b(w(210), "S")));
		click(line);
		keys(KeyEvent.VK_F2); // no change: 0 and no CTL
		assertEquals(List.of("KEY 00 0 113"), sync());
		assertEquals("ACK \u0000\u00ff\u00ffa", p('M', 'R', b(w(210), "S")));
		click(line);
		keys(KeyEvent.VK_TAB); // Tab without a change
		assertEquals(List.of("KEY 9"), sync());
		assertEquals("ACK \t\u00ff\u00ffa", p('M', 'R', b(w(210), "S")));
		Point at = HostSocket.edt(() -> line.getLocationOnScreen());
		robot.mouseMove(at.x + 5, at.y + 5);
		for (int i = 0; i < 2; i++) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		keys(KeyEvent.VK_END, KeyEvent.VK_B);
		click(ctl("211")); // a change, then the focus leaves
		assertEquals(List.of("CTL 210", "CTL 211"), sync());
		assertEquals("ACK \u0002\u00ff\u00ffab", p('M', 'R', b(w(210), "S"))); // double click

		assertEquals("ACK", p('C', 'G', w(211)));
		keys(KeyEvent.VK_TAB);
		sync();
		assertEquals("ACK \t", prop(211, "Eom", null));
		assertEquals("ACK", p('T', 'G', w(212)));
		keys(KeyEvent.VK_ENTER);
		assertEquals("ACK 0\r", p('T', 'R', w(212)));

		JList list = (JList) ctl("213");
		Rectangle cell = HostSocket.edt(() -> list.getCellBounds(1, 1));
		assertEquals("ACK", p('L', 'W', b(w(213), 0xFF, 0xFF, s("")))); // the host clears the choice
		click(list, cell.x + 5, cell.y + cell.height / 2, InputEvent.BUTTON1_DOWN_MASK);
		keys(KeyEvent.VK_TAB); // the user's choice is signalled on Tab
		assertEquals(List.of("CTL 213", "KEY 9"), sync());
		assertEquals("ACK \t\u00ff\u00ffb", p('L', 'R', b(w(213), "S")));
	}

	@Test
	void aSendingKeyOnAnUnchangedFieldSendsNothingLater() throws Exception {
		assertEquals("ACK", p('M', '&', txt(240, 200, 2000, 1500, 300, '\0', 20, "", "", "", "", '\0', 0)));
		assertEquals("ACK", p('M', '&', txt(241, 1900, 2000, 1500, 100, '\0', 20, "", "", "", "", '\0', 0)));
		show();
		click(ctl("240"));
		sync();
		keys(KeyEvent.VK_F2); // F2 without a change takes the focus to the text plane
		click(ctl("240"));
		keys(KeyEvent.VK_A, KeyEvent.VK_B); // back in the field, the typing sends nothing
		assertEquals(List.of("KEY 00 0 113"), sync());
		click(ctl("241"));
		keys(KeyEvent.VK_F2);
		click(ctl("241"));
		keys(KeyEvent.VK_A, KeyEvent.VK_B);
		assertEquals(List.of("CTL 240", "KEY 00 0 113"), sync()); // the edit of 240 is signalled as it is left
	}

	@Test
	void aKeyAtTheLengthLimitKeepsTheEditToSignal() throws Exception {
		assertEquals("ACK", p('M', '&', txt(242, 3600, 2000, 1500, 300, '\0', 2, "", "", "", "", '\0', 0)));
		assertEquals("ACK", p('M', '&', txt(243, 5300, 2000, 1500, 100, '\0', 2, "", "", "", "", '\0', 0)));
		show();
		click(ctl("242"));
		sync();
		keys(KeyEvent.VK_A, KeyEvent.VK_B, KeyEvent.VK_C); // the C finds the field full
		click(ctl("243"));
		assertEquals(List.of("CTL 242"), sync());
	}

	@Test
	void signalOnExitSetByTheHost() throws Exception {
		assertEquals("ACK", p('M', '&', txt(244, 200, 2300, 1500, 100, '\0', 9, "", "", "", "", '\0', 0)));
		assertEquals("ACK", p('M', '&', txt(245, 1900, 2300, 1500, 100, '\0', 9, "$", "", "", "", '\0', 0)));
		show();
		click(ctl("244"));
		sync();
		assertEquals("ACK", prop(244, "SignalOnExit", "1"));
		assertEquals("ACK", prop(245, "SignalOnExit", "1"));
		click(ctl("245")); // each field is left without an edit
		click(ctl("244"));
		assertEquals(List.of("CTL 244", "CTL 245"), sync());
	}

	@Test
	void propertyNames() throws Exception {
		assertEquals("ACK", p('B', '&', btn(220, 0, 200, 1600, "Name", "", "", 0)));
		assertEquals("ACK", p('M', '&', txt(221, 1400, 1600, 1500, 100, '\0', 7, "", "", "v", "", '\0', 0)));
		show();
		String all = prop(220, "*", null);
		assertTrue(all.startsWith("ACK BackColor,BackColour,BitmapPosition,"), all);
		assertTrue(all.contains(",SignalOnly,Text,"), all);
		assertEquals("ACK 7", prop(221, "len", null)); // the control's own names ignore case too
		assertEquals("ACK v", p('Y', 'R', b(' ', w4(221), s("Value$")))); // not new: type suffix dropped
		assertEquals("ACK", prop(221, "NoSuchName", null));
		assertEquals("ACK", prop(221, "_PropList", "Value,Len,Visible"));
		assertEquals("ACK v,7,1,", prop(221, "_PropValues", null)); // the default separator
		assertEquals("CAN 65", prop(299, "Text", null));
	}

	@Test
	void globalRadioAndToggleGroupsTakeTheArrowKeys() throws Exception {
		File png = png();
		assertEquals("ACK", p('r', '&', btn(230, 1, 3100, 1600, "One", "", "", 0)));
		assertEquals("ACK", p('r', '&', btn(230, 2, 3100, 1750, "Two", "", "", 0)));
		assertEquals("ACK", p('r', '&', btn(231, 1, 4300, 1600, "{" + png + "}One", "", "", 0)));
		assertEquals("ACK", p('r', '&', btn(231, 2, 4300, 1800, "{" + png + "}Two", "", "", 0)));
		show();
		assertTrue(ctl("231:1") instanceof pvxToggle);
		for (int ctl : new int[] { 230, 231 }) {
			assertEquals("ACK", p('r', 'G', b(w(ctl), 1)));
			keys(KeyEvent.VK_DOWN);
			Component two = ctl(ctl + ":2");
			assertTrue(HostSocket.edt(() -> two.hasFocus()), "focus on the second button of " + ctl);
		}
		keys(KeyEvent.VK_SPACE, KeyEvent.VK_TAB);
		assertEquals(List.of("CTL 231", "KEY 9"), sync());
		assertEquals("ACK \u0002\t", p('r', 'R', w(231))); // the toggle's Tab
	}
}
