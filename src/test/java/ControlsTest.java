import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.*;

import org.junit.jupiter.api.Test;

/**
 * The host's control jobs: each control is made and driven by packets, the user's
 * clicks and keys go to the real component through the robot, and the answers and CTL events
 * come back on the session.
 */
class ControlsTest extends ControlTestBase {

	@Test
	void buttonsChecksRadiosAndTriStates() throws Exception {
		assertEquals("ACK", p('B', '&', btn(100, 0, 200, 200, "&Go", "", "", 0)));
		assertEquals("ACK", p('C', '&', btn(101, 0, 200, 400, "Check", "", "NY", 0)));
		assertEquals("ACK", p('R', '&', btn(102, 1, 200, 600, "One", "", "", 0)));
		assertEquals("ACK", p('R', '&', btn(102, 2, 200, 750, "Two", "", "", 0)));
		assertEquals("ACK", p('T', '&', btn(103, 0, 200, 900, "Tri", "", "ABC", 0)));
		assertEquals("ACK", p('b', '&', btn(104, 0, 200, 1100, "Global", "", "", 0)));
		show();
		AbstractButton go = (AbstractButton) ctl("100"), check = (AbstractButton) ctl("101");
		AbstractButton one = (AbstractButton) ctl("102:1"), two = (AbstractButton) ctl("102:2");

		assertEquals("ACK", p('B', 'S', b(w(100), 0, w(900)))); // focus value
		click(go);
		assertEquals(List.of("CTL 900", "CTL 100"), sync());
		assertEquals("ACK \u0001", p('B', 'R', w(100))); // activated by the mouse
		keys(KeyEvent.VK_ENTER);
		assertEquals(List.of("CTL 100"), sync());
		assertEquals("ACK \r", p('B', 'R', w(100)));

		click(check);
		assertEquals(List.of("CTL 101"), sync());
		assertEquals("ACK Y", p('C', 'R', w(101)));
		assertEquals("ACK", p('C', 'W', b(w(101), 0, "N")));
		assertFalse(check.isSelected());

		click(two);
		assertEquals(List.of("CTL 102"), sync());
		assertEquals("ACK \u0002\u0001", p('R', 'R', w(102)));
		assertEquals("ACK", p('R', 'N', b(w(102), 1)));
		assertTrue(one.isSelected());
		assertEquals("ACK", p('R', 'F', b(w(102), 1)));
		assertFalse(one.isSelected() || two.isSelected());

		click(ctl("103"));
		assertEquals(List.of("CTL 103"), sync());
		assertEquals("ACK B\u0001", p('T', 'R', w(103)));
		assertEquals("ACK", p('T', 'W', b(w(103), 0, "2")));
		assertEquals("ACK C\u0000", p('T', 'R', w(103)));

		assertEquals("ACK", p('B', 'D', w(100)));
		assertFalse(go.isEnabled());
		assertEquals("ACK", p('B', 'E', w(100)));
		assertEquals("ACK", p('B', 'h', w(100)));
		assertFalse(go.isVisible());
		assertEquals("ACK", p('B', 's', w(100)));
		assertEquals("ACK", p('B', 'G', w(100)));
		idle();
		assertTrue(HostSocket.edt(() -> go.hasFocus()));
		assertEquals("ACK", p('b', 'D', w(104)));
		assertFalse(ctl("104").isEnabled());
		assertEquals("ACK", p('b', '-', w(104)));
		assertEquals("ACK", p('B', '-', w(100)));
		assertNull(ctl("104"));
		assertNull(ctl("100"));
	}

	@Test
	void captionsWithAnImageInBracesAndOneIcon() throws Exception {
		String img = "{" + png() + "}"; // the first braces give the control's image, the second stay in its caption
		assertEquals("ACK", p('B', '&', btn(105, 0, 200, 2400, img + img + "Go", "", "", 0)));
		assertEquals("ACK", p('C', '&', btn(106, 0, 1400, 2400, img + img + "Check", "", "NY", 0)));
		assertEquals("ACK", p('R', '&', btn(107, 1, 2600, 2400, img + img + "One", "", "", 0)));
		assertEquals("ACK", p('T', '&', btn(108, 0, 3800, 2400, img + img + "Tri", "", "ABC", 0)));
		show();
		assertEquals(List.of("Go", "Check", "One", "Tri"), HostSocket.edt(() -> List.of(((AbstractButton) ctl("105")).getText(),
				((AbstractButton) ctl("106")).getText(), ((AbstractButton) ctl("107:1")).getText(),
				((AbstractButton) ctl("108")).getText())));
		Font f = ctl("105").getFont();
		ImageIcon[] one = { null };
		AbstractButton radio = HostSocket.edt(() -> new pvxRadio(109, img + "Radio", one, 0, "", f, 1, "", '~', (byte) 'R',
				main(), Color.WHITE, 0, false));
		assertEquals("Radio", radio.getText());
		assertNotNull(radio.getIcon());
		AbstractButton button = HostSocket.edt(() -> new pvxButton(109, "Plain", one, 0, "", f, "", '~', (byte) 'B', main(),
				false, 0));
		assertNull(button.getPressedIcon());
	}

	@Test
	void textFields() throws Exception {
		com.sun.net.httpserver.HttpServer web = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", x -> {
			byte[] page = "<html>web page</html>".getBytes();
			x.getResponseHeaders().add("Content-Type", "text/html");
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		web.start();
		String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
		assertEquals("ACK", p('M', '&', txt(110, 1400, 200, 2000, 100, 'n', 5, "U", "", "abc", "", '\0', 0)));
		assertEquals("ACK", p('M', '&', txt(111, 1400, 400, 2000, 100, '\0', 8, "$", "", "pw", "", '\0', 0)));
		assertEquals("ACK", p('M', '&', txt(112, 1400, 600, 2000, 300, '\0', 80, "", "", "one", "", '\0', 0)));
		assertEquals("ACK", p('M', '&', txt(113, 1400, 1000, 2000, 300, '\0', 80, "", "", url, "", '\0', 0)));
		show();
		web.stop(0);
		JTextField line = (JTextField) ctl("110");
		assertEquals("pw", new String(((JPasswordField) ctl("111")).getPassword()));
		assertEquals(3, ((JTextArea) ctl("112")).getRows());
		assertTrue(((JEditorPane) ctl("113")).getText().contains("web page"));

		robot.keyPress(KeyEvent.VK_ALT); // the hot key Alt+n
		robot.keyPress(KeyEvent.VK_N);
		robot.keyRelease(KeyEvent.VK_N);
		robot.keyRelease(KeyEvent.VK_ALT);
		idle();
		assertTrue(HostSocket.edt(() -> line.hasFocus()));
		HostSocket.edt(() -> { line.setCaretPosition(3); return null; });
		keys(KeyEvent.VK_X, KeyEvent.VK_Y, KeyEvent.VK_Z, KeyEvent.VK_ENTER);
		assertEquals("ABCXY", line.getText());
		assertEquals(List.of("CTL 110"), sync());
		assertEquals("ACK \r\u00ff\u00ffABCXY", p('M', 'R', b(w(110), "S")));
		assertEquals("ACK \u0000\u00ff\u00ffpw", p('M', 'R', b(w(111), "S")));

		assertEquals("ACK", p('M', 'W', b(w(112), 0, 0, s("two"))));
		assertEquals("two", ((JTextArea) ctl("112")).getText());
		assertEquals("ACK", p('M', 'L', w(110)));
		assertFalse(line.isEditable());
		assertEquals("ACK", p('M', 'U', w(110)));
		assertTrue(line.isEditable());
		assertEquals("ACK", p('M', 'W', b(w(110), 0, 0, s("new"))));
		assertEquals("NEW", line.getText());
		assertEquals("ACK", p('M', 'W', b(w(113), 0, 0, s("<html>other</html>"))));
		assertTrue(((JEditorPane) ctl("113")).getText().contains("other"));
	}

	@Test
	void listDropAndVariableListBoxes() throws Exception {
		assertEquals("ACK", p('L', '&', txt(120, 3600, 200, 1500, 500, '\0', 0, "", "", "", "", '\0', 0)));
		assertEquals("ACK", p('D', '&', txt(121, 3600, 800, 1500, 500, '\0', 0, "", "", "", "", '\0', 0)));
		assertEquals("ACK", p('l', '&', txt(122, 3600, 1100, 1500, 400, '\0', 0, "", "", "", "", '\0', 0)));
		assertEquals("ACK", p('L', '=', b(w(120), w(-1), s("a|b|c|"))));
		assertEquals("ACK", p('D', '=', b(w(121), w(-1), s("x|y|z|"))));
		assertEquals("ACK", p('l', '=', b(w(122), w(-1), s("p|q|"))));
		show();
		JList list = (JList) ctl("120");
		assertEquals(3, list.getModel().getSize());

		assertEquals("ACK", p('L', 'W', b(w(120), 0xFF, 0xFF, s("b")))); // by text
		assertEquals("ACK \u0001\u00ff\u00ffb", p('L', 'R', b(w(120), "S")));
		assertEquals("ACK", p('L', 'W', w(120, 3))); // by 1-based index
		assertEquals("ACK \u0000\u0000\u0003", p('L', 'R', b(w(120), "N")));
		assertEquals("ACK b", p('L', 'F', b(w(120), w(2))));
		assertEquals("ACK", p('L', 'W', b(w(120), 0xFF, 0xFF, s("b"))));
		Rectangle first = HostSocket.edt(() -> list.getCellBounds(0, 0));
		click(list, first.x + 5, first.y + first.height / 2, InputEvent.BUTTON1_DOWN_MASK); // the user picks "a"
		keys(KeyEvent.VK_TAB);
		assertEquals(List.of("CTL 120", "KEY 9"), sync());
		assertEquals("ACK \t\u00ff\u00ffa", p('L', 'R', b(w(120), "S")));

		JComboBox drop = (JComboBox) ctl("121");
		assertEquals("ACK", p('D', 'W', b(w(121), 0xFF, 0xFF, s("y"))));
		assertEquals("y", drop.getSelectedItem());
		assertEquals("ACK", p('D', 'W', w(121, 3)));
		assertEquals("ACK \u0000\u0000\u0003", p('D', 'R', b(w(121), "N")));
		assertEquals("ACK x", p('D', 'F', b(w(121), w(1))));
		click(drop);
		assertEquals(List.of("CTL 121"), sync());
		keys(KeyEvent.VK_ESCAPE);
		sync();
		assertEquals("ACK \u0001\u00ff\u00ffz", p('D', 'R', b(w(121), "S")));

		assertEquals("ACK", p('l', 'W', w(122, 2)));
		assertEquals("ACK \u0000\u00ff\u00ffq", p('l', 'R', b(w(122), "S")));
		assertEquals("ACK p", p('l', 'F', b(w(122), w(1))));
	}

	@Test
	void reportTableAndTree() throws Exception {
		assertEquals("ACK", p('L', '&', txt(130, 5300, 200, 2500, 500, '\0', 0, "r", "[Name]l8 [Age]r4", "", "", '|', 0)));
		assertEquals("ACK", p('L', '&', txt(131, 5300, 800, 2500, 600, '\0', 0, "e", "", "", "", '/', 0)));
		assertEquals("ACK", p('L', '=', b(w(130), w(-1), s("Ann|30\nBob|40\n"))));
		assertEquals("ACK", p('L', '=', b(w(131), w(-1), s("A/A1;A/A2;B;"))));
		show();
		JTable table = (JTable) ctl("130");
		assertEquals(2, table.getRowCount());
		assertEquals("Bob", table.getValueAt(1, 0).toString().trim());

		assertEquals("ACK", p('L', 'W', b(w(130), 0xFF, 0xFF, s("Bob"))));
		assertEquals("ACK \u0001\u0000\u0002", p('L', 'R', b(w(130), "N")));
		assertEquals("ACK", p('L', 'W', w(130, 1)));
		assertEquals("ACK \u0000\u00ff\u00ffAnn|30", p('L', 'R', b(w(130), "S")));
		assertEquals("ACK Bob|40", p('L', 'F', b(w(130), w(2))));
		assertEquals("CAN 11", p('L', 'F', b(w(130), w(3))));

		JTree tree = (JTree) ctl("131");
		assertEquals("ACK", p('L', 'W', b(w(131), 0xFF, 0xFF, s("A/A2"))));
		assertEquals("A2", tree.getSelectionPath().getLastPathComponent().toString());
		assertEquals("ACK \u0001\u0000\u0003", p('L', 'R', b(w(131), "N"))); // A, A1, A2, B
		assertEquals("ACK \u0000\u00ff\u00ffA/A2", p('L', 'R', b(w(131), "S")));
		assertEquals("ACK B", p('L', 'F', b(w(131), w(4))));
		assertEquals("CAN 11", p('L', 'F', b(w(131), w(5))));
		assertEquals("ACK", p('L', '=', b(w(131), w(0), s("C/C1"))));
		assertEquals("ACK C/C1", p('L', 'F', b(w(131), w(6))));
		assertEquals("ACK", prop(131, "SelectIndex", "1"));
		assertEquals("A", tree.getSelectionPath().getLastPathComponent().toString());
	}

	@Test
	void scrollBars() throws Exception {
		assertEquals("ACK", p('-', '&', b(w(140), w(200), w(1400), w(2000), w(100), s(""))));
		assertEquals("ACK", p('|', '&', b(w(141), w(2400), w(1400), w(200), w(500), s(""))));
		assertEquals("ACK", p('|', '&', b(w(142), w(2700), w(1400), w(200), w(150), s(""))));
		show();
		JScrollBar bar = (JScrollBar) ctl("140");
		assertEquals(JScrollBar.VERTICAL, ((JScrollBar) ctl("141")).getOrientation());
		assertTrue(((pvxScroll) ctl("142")).spiner);

		assertEquals("ACK", p('-', 'W', b(w(140), w4(66000), w4(70000)))); // position, maximum
		assertEquals(66000, bar.getValue());
		assertEquals("ACK " + new String(w4(66000), "ISO-8859-1"), p('-', 'R', b(w(140), w4(0), w4(1), w4(70000))));
		assertEquals(70010, bar.getMaximum());
		Dimension d = HostSocket.edt(() -> bar.getSize());
		click(bar, d.width - 4, d.height / 2, InputEvent.BUTTON1_DOWN_MASK); // the right arrow
		assertEquals(List.of("CTL 140"), sync());
		assertEquals(66001, bar.getValue());
		assertEquals("ACK", p('|', '&', b(w(143), w(0), w(0), w(0), w(0), s(""))));
		assertTrue(((pvxScroll) ctl("143")).windowScroll);
		assertEquals("ACK", p('|', '-', w(143)));
	}

	@Test
	void scrollBarProperties() throws Exception {
		assertEquals("ACK", p('-', '&', b(w(144), w(200), w(1600), w(2000), w(100), s(""))));
		show();
		JScrollBar bar = (JScrollBar) ctl("144");
		assertEquals("ACK", p('-', 'W', b(w(144), w4(20), w4(50))));
		assertEquals("ACK 20", prop(144, "Value", null)); // reads and writes keep the range
		assertEquals("ACK", prop(144, "Value", "30"));
		assertEquals(30, bar.getValue());
		assertEquals(60, bar.getMaximum());
		assertEquals("ACK", prop(144, "SmallJump", "5"));
		assertEquals("ACK", prop(144, "BigJump", "7"));
		assertEquals("ACK 5", prop(144, "SmallJump", null));
		assertEquals("ACK 7", prop(144, "BigJump", null));
		Dimension d = HostSocket.edt(() -> bar.getSize());
		click(bar, d.width - 4, d.height / 2, InputEvent.BUTTON1_DOWN_MASK); // the right arrow
		assertEquals(List.of("CTL 144"), sync());
		assertEquals(35, bar.getValue());
	}

	@Test
	void listsOfControls() throws Exception {
		assertEquals("ACK", p('B', '&', btn(150, 0, 3000, 1600, "A", "", "", 0)));
		assertEquals("ACK", p('M', '&', txt(151, 4200, 1600, 700, 100, '\0', 9, "", "", "", "", '\0', 0)));
		assertEquals("ACK", p('L', '&', txt(152, 5000, 1600, 700, 300, '\0', 0, "", "", "", "", '\0', 0)));
		show();
		Component[] all = { ctl("150"), ctl("151"), ctl("152") };
		byte[] list = b(w(9), w(150), 0, w(151), 0, w(152), 0); // length in bytes, then a control and one byte each
		assertEquals("ACK", p('>', ' ', list));
		for (Component c : all) assertFalse(c.isEnabled(), c.getName());
		assertEquals("ACK", p('<', ' ', list));
		for (Component c : all) assertTrue(c.isEnabled());
		assertEquals("ACK", p('h', ' ', list));
		assertFalse(all[0].isVisible() || all[1].isVisible() || all[2].getParent().getParent().isVisible());
		assertEquals("ACK", p('s', ' ', list));
		assertTrue(all[0].isVisible() && all[1].isVisible() && all[2].getParent().getParent().isVisible());
	}

	@Test
	void propertiesByName() throws Exception {
		assertEquals("ACK", p('B', '&', btn(160, 0, 200, 2200, "&Save", "", "", 0)));
		assertEquals("ACK", p('M', '&', txt(161, 1400, 2200, 1000, 100, '\0', 9, "", "", "abc", "", '\0', 0)));
		assertEquals("ACK", p('L', '&', txt(162, 2600, 2200, 1000, 300, '\0', 0, "", "", "", "", '\0', 0)));
		assertEquals("ACK", p('C', '&', btn(163, 0, 3800, 2200, "C", "", "NY", 0)));
		assertEquals("ACK", p('D', '&', txt(164, 5000, 2200, 1000, 300, '\0', 0, "", "", "", "XYZ", '\0', 0)));
		assertEquals("ACK", p('L', '=', b(w(162), w(-1), s("a|b|c|"))));
		show();
		assertEquals("ACK &Save", prop(160, "Text", null));
		assertEquals("ACK", prop(160, "text", "&Open"));
		assertEquals("Open", ((AbstractButton) ctl("160")).getText());
		assertEquals("ACK abc", prop(161, "Value", null));
		assertEquals("ACK", prop(161, "Value", "xyz"));
		assertEquals("ACK xyz", prop(161, "VALUE", null));
		assertEquals("ACK", prop(161, "Enabled", "0"));
		assertEquals("ACK 0", prop(161, "Enabled", null));
		assertEquals("ACK", prop(161, "Visible", "0"));
		assertEquals("ACK 0", prop(161, "Visible", null));
		assertEquals("ACK", prop(161, "BackColour", "RGB: 255 0 0"));
		assertEquals(Color.RED, ctl("161").getBackground());
		assertEquals("ACK", prop(161, "TextColour", "RGB: 0 0 255"));
		assertEquals(Color.BLUE, ctl("161").getForeground());
		assertEquals("ACK", prop(160, "Tip", "Saves"));
		assertEquals("Saves", ((JComponent) ctl("160")).getToolTipText());
		assertEquals("ACK Saves", prop(160, "Tip", null));
		assertEquals("ACK", prop(160, "Msg", "Saves the file"));
		assertEquals("ACK Saves the file", prop(160, "Msg", null));
		assertEquals("ACK", prop(160, "Left", "30"));
		assertEquals("ACK", prop(160, "Width", "90"));
		assertEquals(new Rectangle(30, ctl("160").getY(), 90, ctl("160").getHeight()), ctl("160").getBounds());
		assertEquals("ACK 30", prop(160, "Left", null));
		assertTrue(prop(160, "Font", null).startsWith("ACK "));
		assertEquals("ACK", prop(162, "CurrentItem", "2"));
		assertEquals("ACK 2", prop(162, "CurrentItem", null));
		assertEquals("ACK 3", prop(162, "ItemCount", null)); // the list's own property
		assertEquals("ACK", prop(163, "Tbl", "FT"));
		assertEquals("ACK FT", prop(163, "Tbl", null));
		assertEquals("ACK XYZ", prop(164, "Tbl", null));
		assertEquals("ACK", prop(161, "_PropSep", "|"));
		assertEquals("ACK", prop(161, "_PropList", "Value,Len"));
		assertEquals("ACK xyz|9|", prop(161, "_PropValues", null));
		assertEquals("ACK", prop(161, "_PropValues", "new|4"));
		assertEquals("ACK 4", prop(161, "Len", null));

		String obj = p('O', ' ', w(160));
		assertEquals(4 + 64, obj.length());
		assertEquals("\u0000\u0001", obj.substring(4, 6)); // a button
		assertEquals("ACK", p('S', ' ', w(160)));
		idle();
		assertEquals("ACK \u0000\u00a0", p('S', 'R', new byte[0]));
	}

	@Test
	void rightClickMenusAndDragAndDrop() throws Exception {
		assertEquals("ACK", p('B', '&', btn(170, 0, 5800, 1550, "Menu", "", "", 900)));
		assertEquals("ACK", p('L', '&', txt(171, 5800, 1750, 900, 350, '\0', 0, "", "", "", "", '\0', 0)));
		assertEquals("ACK", p('L', '&', txt(172, 6800, 1750, 900, 350, '\0', 0, "", "", "", "", '\0', 0)));
		assertEquals("ACK", p('L', '=', b(w(171), w(-1), s("a|b|"))));
		assertEquals("ACK", p('L', '=', b(w(172), w(-1), s("c|d|"))));
		show();
		click(ctl("170"), 5, 5, InputEvent.BUTTON3_DOWN_MASK);
		assertTrue(sync().contains("CTL 900"));
		assertEquals("ACK", prop(171, "MenuCtl", "901"));
		click(ctl("171"), 5, 5, InputEvent.BUTTON3_DOWN_MASK);
		assertTrue(sync().contains("CTL 901"));

		assertEquals("ACK", p('~', 0x2B, b(w(171), w(172), w(950)))); // drag from, drop on, ctl to send
		Component a = ctl("171"), z = ctl("172");
		Point from = HostSocket.edt(() -> a.getLocationOnScreen()), to = HostSocket.edt(() -> z.getLocationOnScreen());
		robot.mouseMove(from.x + 5, from.y + 5);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 10; i++) {
			robot.mouseMove(from.x + 5 + (to.x - from.x) * i / 10, to.y + 25);
			robot.delay(20);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		assertTrue(sync().contains("CTL 950"));
		assertEquals("ACK 2", prop(172, "DroppedOn", null));
	}
}
