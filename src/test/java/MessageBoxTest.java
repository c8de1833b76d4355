/*
 * Drives message boxes and file boxes end to end: a packet goes out without waiting, the test
 * polls for the modal dialog it opens, clicks or closes it on the event thread, and checks the
 * reply the client sends. find and button search a component tree depth first and return the first
 * match or null, and buttons collects every non-null button text in that same order. box frames
 * message, title and options as three length-prefixed strings built with MenuTest.s.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Message box (packet '?' 0x20) and file box (local call get_file_box): the modal dialog the user
 * sees, a button clicked on it, and the answer sent back.
 */
class MessageBoxTest {

	/**
	 * Depth first: a match nested in an earlier child is returned before a later sibling that
	 * matches.
	 */
	static <T extends Component> T find(Container c, Class<T> kind) {
		for (Component k : c.getComponents()) {
			if (kind.isInstance(k)) return kind.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, kind);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** The showing dialog that holds a component of the given kind. */
	static JDialog dialogWith(Class<? extends Component> kind) throws Exception {
		// Polls up to 100 times, 50 ms apart, because the dialog opens on another thread after
		// packetNoWait returns.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && find((JDialog) w, kind) != null) return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with a " + kind.getSimpleName());
	}

	static List<String> buttons(Container c) {
		List<String> l = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && ((AbstractButton) k).getText() != null) l.add(((AbstractButton) k).getText());
			if (k instanceof Container) l.addAll(buttons((Container) k));
		}
		return l;
	}

	static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
			AbstractButton b = k instanceof Container ? button((Container) k, text) : null;
			if (b != null) return b;
		}
		return null;
	}

	static void click(Container c, String text) throws Exception {
		AbstractButton b = button(c, text);
		assertNotNull(b, text);
		// invokeAndWait returns only after the click has been handled on the event thread.
		SwingUtilities.invokeAndWait(() -> b.doClick(0));
	}

	static byte[] box(String msg, String title, String options) {
		// ISO-8859-1 keeps each char one byte, matching the char counts in the length words that s
		// writes.
		return (MenuTest.s(msg) + MenuTest.s(title) + MenuTest.s(options)).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	@Test
	void messageBoxAnswersTheClickedButtonsWord() throws Exception {
		try (HostSocket host = new HostSocket().startClient("program=demo")) {
			host.sendText("\u001b!w");
			host.packetNoWait('?', 0x20, box("Save the file?", "Editor", "?,YESNOCANCEL"));
			JDialog d = dialogWith(JOptionPane.class);
			JOptionPane pane = find(d, JOptionPane.class);
			assertEquals("Editor", d.getTitle());
			assertEquals("Save the file?", pane.getMessage());
			assertEquals(JOptionPane.QUESTION_MESSAGE, pane.getMessageType());
			assertEquals(List.of("Yes", "No", "Cancel"), buttons(pane));
			click(d, "No");
			assertEquals("ACK NO", host.reply());
		}
	}

	@Test
	void optionWordsSetIconAndButtonsAndTheAnswerIsTheButtonsWord() throws Exception {
		// Each row holds the options, the expected message type, the button texts, the button to
		// click and the word expected back.
		Object[][] cases = { { "stop,YESNO", JOptionPane.ERROR_MESSAGE, List.of("Yes", "No"), "Yes", "YES" },
				{ "!,ABORT", JOptionPane.WARNING_MESSAGE, List.of("Abort", "Retry", "Ignore"), "Retry", "RETRY" },
				{ "info,RETRYCANCEL", JOptionPane.INFORMATION_MESSAGE, List.of("Retry", "Cancel"), "Cancel", "CANCEL" },
				{ "", JOptionPane.PLAIN_MESSAGE, List.of("OK"), "OK", "OK" },
				{ "exclamation, CANCEL", JOptionPane.WARNING_MESSAGE, List.of("OK", "Cancel"), "OK", "OK" } };
		try (HostSocket host = new HostSocket().startClient("program=demo")) {
			host.sendText("\u001b!w");
			for (Object[] c : cases) {
				host.packetNoWait('?', 0x20, box("m", "t", (String) c[0]));
				JDialog d = dialogWith(JOptionPane.class);
				assertEquals(c[1], find(d, JOptionPane.class).getMessageType(), (String) c[0]);
				assertEquals(c[2], buttons(d), (String) c[0]);
				click(d, (String) c[3]);
				assertEquals("ACK " + c[4], host.reply(), (String) c[0]);
			}
		}
	}

	@Test
	void closeBoxAndTimeoutAnswerTheButtonSetsWord() throws Exception {
		try (HostSocket host = new HostSocket().startClient("program=demo")) {
			host.sendText("\u001b!w");
			// Closing the box answers a word set by the options: NO for YESNO, YES for a lone YES,
			// OK for OK and CANCEL when only an icon is given.
			String[][] closed = { { "?,YESNO", "NO" }, { "stop,YES", "YES" }, { "OK", "OK" }, { "!", "CANCEL" } };
			for (String[] c : closed) {
				host.packetNoWait('?', 0x20, box("m", "t", c[0]));
				JDialog d = dialogWith(JOptionPane.class);
				// WINDOW_CLOSING is dispatched on the event thread, the event a close box sends.
				SwingUtilities.invokeAndWait(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
				assertEquals("ACK " + c[1], host.reply(), c[0]);
			}
			host.packetNoWait('?', 0x20, box("m", "t", "ABORT,TIM=1"));
			dialogWith(JOptionPane.class);
			// The time is taken once the dialog is seen, so more than 500 ms must pass before the
			// box closes itself and ABORT arrives.
			long t = System.currentTimeMillis();
			assertEquals("ACK ABORT", host.reply());
			assertTrue(System.currentTimeMillis() - t > 500);
		}
	}

	@Test
	void theMessageIsWrappedAtTheGivenLineLength() throws Exception {
		// Built directly on the event thread with a line length of 5, so each word of "one two
		// three" gets a label of its own.
		PvxOptionPane pane = HostSocket.edt(() -> new PvxOptionPane("one two three", JOptionPane.PLAIN_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null, 5));
		List<String> lines = new ArrayList<>();
		// Walks the tree breadth first, since pop takes from the head and addAll appends at the
		// tail.
		java.util.Deque<Component> todo = new java.util.ArrayDeque<>(List.of(pane));
		while (!todo.isEmpty()) {
			Component c = todo.pop();
			if (c instanceof JLabel && ((JLabel) c).getText() != null) lines.add(((JLabel) c).getText());
			if (c instanceof Container) todo.addAll(List.of(((Container) c).getComponents()));
		}
		assertEquals(List.of("one", "two", "three"), lines);
	}

	@Test
	void fileBoxAnswersTheChosenPathOrEmptyWhenCancelled() throws Exception {
		File dir = Files.createTempDirectory("filebox").toFile();
		File chosen = new File(dir, "caf\u00e9.txt"); // one byte a character in the answer
		try (HostSocket host = new HostSocket().startClient("program=demo")) {
			host.sendText("\u001b!w");
			// get_file_box gets three 'S' arguments: an empty one, the start directory and the
			// dialog title.
			host.packetNoWait('$', 'C', MenuTest.latin1(MenuTest.s("*windx.utl;get_file_box") + "S\0\0S"
					+ MenuTest.s(dir.getPath()) + "S" + MenuTest.s("Pick a file")));
			JDialog d = dialogWith(JFileChooser.class);
			JFileChooser fc = find(d, JFileChooser.class);
			assertEquals("Pick a file", d.getTitle());
			assertEquals(JFileChooser.OPEN_DIALOG, fc.getDialogType());
			// Both sides are made canonical so the directories compare equal even when the temp
			// path goes through a link.
			assertEquals(dir.getCanonicalFile(), fc.getCurrentDirectory().getCanonicalFile());
			SwingUtilities.invokeAndWait(() -> fc.setSelectedFile(chosen));
			click(d, "Open");
			assertEquals("ACK S" + MenuTest.s(chosen.getAbsolutePath()), host.reply());

			host.packetNoWait('$', 'C', MenuTest.latin1(MenuTest.s("*windx.utl;get_file_box_write")));
			d = dialogWith(JFileChooser.class);
			assertEquals(JFileChooser.SAVE_DIALOG, find(d, JFileChooser.class).getDialogType());
			click(d, "Cancel");
			// Cancel answers an 'S' with a zero length word, an empty string.
			assertEquals("ACK S\0\0", host.reply());
		}
	}
}
