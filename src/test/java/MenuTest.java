import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Menu bar and popup menu packets ('N'): the menus the user sees, a choice made on them, and the
 * bytes sent back.
 */
class MenuTest {
	static final String BAR = "\0\24" + s("[&File,&Edit],F:[&Open=5,&Save=B,,&New,&Quit],FN:[&Text,&Image=9],E:[&Copy=D]");

	/** A 2-byte length and the string, as the host frames strings. */
	static String s(String t) {
		return "" + (char) (t.length() >> 8) + (char) (t.length() & 255) + t;
	}

	static byte[] latin1(String t) {
		return t.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}


	static void click(AbstractButton b) throws Exception {
		HostSocket.edt(() -> {
			b.doClick(0);
			return null;
		});
	}

	/** The newest session's main window (each test starts its own session in this JVM). */
	static MainWindow mainWindow() {
		return HostSocket.mainWindow();
	}

	/** The items of a menu or popup in order, a separator as "-", a submenu as "text>". */
	static List<String> items(Container m) {
		List<String> l = new ArrayList<>();
		for (Component c : m instanceof JMenu ? ((JMenu) m).getMenuComponents() : m.getComponents())
			l.add(c instanceof JSeparator ? "-" : ((JMenuItem) c).getText() + (c instanceof JMenu ? ">" : ""));
		return l;
	}

	/** Starts a session whose main window shows, once the resizes it reports (CTL -1105) are in. */
	static HostSocket session() throws Exception {
		HostSocket host = new HostSocket().startClient("program=demo");
		host.sendText("\u001b!w");
		for (int i = 0; i < 100 && (mainWindow() == null || !mainWindow().isShowing()); i++)
			Thread.sleep(50);
		return settle(host);
	}

	/** Lets the window's resizes (a menu bar's too) report before the test goes on. */
	static HostSocket settle(HostSocket host) throws Exception {
		Thread.sleep(300);
		HostSocket.edt(() -> null);
		host.packet('.', ' ', new byte[0]);
		return host;
	}

	/** The popup showing once the client has taken the 'N' '@' packet, other than the one before. */
	static JPopupMenu shownPopup(JPopupMenu before) throws Exception {
		for (int i = 0; i < 100; i++) {
			JPopupMenu p = ((SwingGUIManager) mainWindow().conCon.getPvxGuiManager()).popup;
			if (p != null && p != before && HostSocket.edt(p::isShowing)) return p;
			Thread.sleep(50);
		}
		throw new AssertionError("no popup showing");
	}

	@Test
	void menuBarChoiceSendsItsControlAndReadAnswersTheItemsId() throws Exception {
		try (HostSocket host = session()) {
			assertEquals("ACK", host.packet('N', '&', BAR));
			settle(host);
			JMenuBar bar = HostSocket.edt(() -> mainWindow().getJMenuBar());
			JMenu file = bar.getMenu(0);
			assertEquals(List.of("File>", "Edit>"), items(bar));
			assertEquals(List.of("Open", "Save", "-", "New>", "Quit"), items(file));
			assertEquals(List.of("Text", "Image"), items((JMenu) file.getMenuComponent(3)));
			assertEquals('F', file.getMnemonic());
			assertTrue(file.getItem(1).getFont().isBold());
			assertFalse(bar.getMenu(1).getItem(0).isEnabled());

			click(file.getItem(0));
			assertEquals("CTL 5", host.answer());
			click(file.getItem(4));
			assertEquals("CTL 20", host.answer());
			assertEquals("ACK FQ", host.packet('N', 'R', ""));
			// an item with a disposition but no number sends the bar's control, as one without '='
			click(file.getItem(1));
			assertEquals("CTL 20", host.answer());
			click(((JMenu) file.getMenuComponent(3)).getItem(1));
			assertEquals("CTL 9", host.answer());
			assertEquals("ACK FNI", host.packet('N', 'R', ""));
			assertEquals("CAN 65", host.packet('N', '&', BAR), "a bar's control is created once");
		}
	}

	@Test
	void menuListRules() throws Exception {
		try (HostSocket host = session()) {
			assertEquals("ACK", host.packet('N', '&', "\0\36" + s("[&File,&Edit,&Help=7],F:[&Print\tCtrl+P=B12],e:[A && &B,,&C]")));
			settle(host);
			JMenuBar bar = HostSocket.edt(() -> mainWindow().getJMenuBar());
			// a heading without a list is a plain item; an ID list may be keyed in lower case
			assertEquals(List.of("File>", "Edit>", "Help"), items(bar));
			JMenuItem print = bar.getMenu(0).getItem(0);
			assertEquals(List.of("Print    Ctrl+P"), items(bar.getMenu(0)));
			assertTrue(print.getFont().isBold());
			assertEquals(List.of("A & B", "-", "C"), items(bar.getMenu(1)));
			assertEquals('B', bar.getMenu(1).getItem(0).getMnemonic());

			click(print);
			assertEquals("CTL 12", host.answer());
			click((JMenuItem) bar.getComponent(2));
			assertEquals("CTL 7", host.answer());
			assertEquals("ACK H", host.packet('N', 'R', ""));
			click(bar.getMenu(1).getItem(0));
			assertEquals("CTL 30", host.answer());
			assertEquals("ACK EB", host.packet('N', 'R', ""));
			assertEquals("ACK", host.packet('N', 'R', ""), "read once");
		}
	}

	@Test
	void onADialogueWithoutItsOwnBarEveryMenuCallFindsTheMainWindowsBar() throws Exception {
		try (HostSocket host = new HostSocket().startClient("program=demo")) {
			// window 2: a dialogue at 5,3 of 40x10 titled "Dlg", without the 'M' (menu bar) flag
			host.sendText("\u001b!w\u001bmn\u0014\15\0\5\0\3(\12\2\3Dlg\0\0");
			assertEquals("ACK", host.packet('N', '&', BAR));
			MainWindow w = mainWindow();
			assertTrue(w.highWindow instanceof JavXDialogFrame);
			assertEquals(null, ((JFrame) w.highWindow).getJMenuBar());
			JMenu file = HostSocket.edt(() -> w.getJMenuBar().getMenu(0));

			assertEquals("ACK", host.packet('N', 'D', s("FO,FQ")));
			assertFalse(file.getItem(0).isEnabled() || file.getItem(4).isEnabled());
			assertEquals("ACK", host.packet('N', 'E', s("#5")));
			assertTrue(file.getItem(0).isEnabled());
			assertEquals("ACK", host.packet('N', 'Y', s("FS")));
			assertTrue(file.getItem(1).isSelected());
			assertEquals("ACK", host.packet('N', 'N', s("FS")));
			assertFalse(file.getItem(1).isSelected());
			assertEquals("ACK", host.packet('N', 'G', ""));
			assertTrue(file.isSelected());
			assertEquals("ACK", host.packet('N', '-', ""));
			assertEquals(0, HostSocket.edt(() -> w.getJMenuBar().getMenuCount()));
			assertEquals("ACK", host.packet('N', 'r', ""));
			assertEquals(List.of(" "), items(w.getJMenuBar()));
			assertEquals("ACK", host.packet('N', 'c', ""));
			assertFalse(w.getJMenuBar().isVisible());
		}
	}

	@Test
	void popupAnswersItsPacketWithTheChoice() throws Exception {
		try (HostSocket host = session()) {
			// numbered ('N') at 5 x 3 characters: entries are numbered in order, separators skipped
			host.packetNoWait('N', '@', latin1("N\1\364\1\54" + s("[&Cut,&Copy,,&Paste]")));
			JPopupMenu p = shownPopup(null);
			assertEquals(List.of("Cut", "Copy", "-", "Paste"), items(p));
			TextPlaneModel m = mainWindow().highCanvas.getTextPlaneModel();
			Component view = mainWindow().highCanvas.getTextPlaneView().getImplComponent();
			Point at = HostSocket.edt(p::getLocationOnScreen);
			SwingUtilities.convertPointFromScreen(at, view);
			assertEquals(new Point(5 * m.getCharWidth(), 3 * m.getCharHeight()), at);
			click((JMenuItem) p.getComponent(3));
			assertEquals("ACK \0\3", host.reply());

			host.packetNoWait('N', '@', latin1(" \0\144\0\144" + s("[&Edit,&Find],E:[&Undo,&Redo]")));
			p = shownPopup(p);
			click(((JMenu) p.getComponent(0)).getItem(1));
			assertEquals("ACK ER", host.reply());

			// a numbered popup keeps given numbers and numbers the others level by level
			host.packetNoWait('N', '@', latin1("N\0\144\0\144" + s("[&A=40,&B,&E],B:[&C,&D]")));
			click(((JMenu) shownPopup(p).getComponent(1)).getItem(1));
			assertEquals("ACK \0\4", host.reply());
		}
	}

	@Test
	void anOtherEventFirstAnswersAnOpenPopupAndADroppedPopupNoLonger() throws Exception {
		try (HostSocket host = session()) {
			assertEquals("ACK", host.packet('N', '&', BAR));
			settle(host);
			JMenuItem quit = HostSocket.edt(() -> mainWindow().getJMenuBar().getMenu(0).getItem(4));
			host.packetNoWait('N', '@', latin1(" \0\144\0\144" + s("[&Cut,&Copy]")));
			JPopupMenu p = shownPopup(null);
			click(quit);
			assertEquals("ACK", host.answer());
			assertEquals("CTL 20", host.answer());

			host.packetNoWait('N', '@', latin1("N\0\144\0\144" + s("[&Cut,&Copy]")));
			p = shownPopup(p);
			click(quit);
			assertEquals("ACK \0\0", host.answer(), "a numbered popup answers number 0");
			assertEquals("CTL 20", host.answer());

			host.packetNoWait('N', '@', latin1(" \0\144\0\144" + s("[&Cut,&Copy]")));
			shownPopup(p);
			host.sendText("\u001bmn\3\1\377"); // drop all windows, which drops the popup
			SwingGUIManager g = (SwingGUIManager) mainWindow().conCon.getPvxGuiManager();
			for (int i = 0; i < 100 && g.popup != null; i++)
				Thread.sleep(50);
			click(quit);
			assertEquals("CTL 20", host.answer());
		}
	}
}
