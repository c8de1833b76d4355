/*
 * Drives one client for every test, with lookandfeel=motif, through raw bytes from the host
 * socket. After each chunk it waits for the client's ACK and then reads the result from the high
 * window's DefaultTextPlaneModel, the windows, the graphics list, an off-screen paint of the view,
 * or the events sent back. mn builds the ESC m n mnemonics, sync gives the ordering, and the
 * model, row, shapes and paint helpers read state back. The client, its windows and the palette
 * persist from test to test, so most tests start with CLEAR.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What the host writes outside packets: text and escapes into the high window's
 * cells, windows by mnemonic, graphics over the text, the status bar and options; and the keys
 * and mouse going back. All bytes come from a host socket; state is read from the model, the
 * windows, the graphics list, a painted image of the view, or the bytes sent back.
 */
class TextPlaneTest {
	/**
	 * The escape character that begins every sequence the tests send.
	 */
	static final String E = "\u001b";
	/** Whole plane, default attributes, cleared. */
	static final String CLEAR = E + "SR" + E + "RM" + E + "CS";
	/**
	 * PAL is the same array object as PvxGUIManager's, so a colour changed in place (COLOR5 below)
	 * shows here, and stays changed for any test that runs later.
	 */
	static final Color[] PAL = PvxGUIManager.extendedScreenColours;
	/**
	 * One host and client for the whole class, opened in start() and closed in stop().
	 */
	static HostSocket host;

	@BeforeAll
	static void start() throws Exception {
		// The motif look and feel set here is what optionsSetPaletteLookAndFeelFontsAndTrace
		// checks first.
		host = new HostSocket().startClient("program=plane;lookandfeel=motif");
		sync("Plane" + E + "!w");
	}

	@AfterAll
	static void stop() throws Exception {
		host.close();
	}

	/** ESC m n CODE LEN args: numbers are bytes, strings their characters. */
	static String mn(int code, Object... args) {
		// Each Integer becomes one character and each String is copied as it is; the length is the
		// character count, so mn(0x15, 0, "Caption") sends ESC m n, then 0x15, then 8, then the
		// eight characters.
		StringBuilder b = new StringBuilder();
		for (Object a : args)
			b.append(a instanceof String ? (String) a : String.valueOf((char) ((Integer) a).intValue()));
		return E + "mn" + (char) code + (char) b.length() + b;
	}

	/** Sends s and waits until the client has handled it; returns what it sent meanwhile. */
	static List<String> sync(String s) throws Exception {
		host.sendText(s);
		// The empty '.' packet is answered only after the client has handled the bytes sent before
		// it, so state read afterwards is up to date.
		assertEquals("ACK", host.packet('.', ' ', new byte[0]));
		// The events are copied, then cleared, so each sync returns only what arrived during that
		// call.
		List<String> e = new ArrayList<>(host.events);
		host.events.clear();
		e.removeIf(x -> x.equals("CTL -1105"));
		return e;
	}

	static MainWindow main() {
		return HostSocket.mainWindow();
	}

	static DefaultTextPlaneModel model() {
		// The high canvas is the current high window's, so after a window mnemonic these helpers
		// read that window's model.
		return (DefaultTextPlaneModel) main().guiManager.getHighCanvas().getTextPlaneModel();
	}

	static String row(int r) {
		// The row keeps trailing blanks, so callers trim it or take substrings at fixed columns.
		return new String(model().getScreenBuffer()[r]);
	}

	static List<graphicObj> shapes(String image) {
		List<graphicObj> l = new ArrayList<>();
		// Entries are grouped by image name; "*default*" holds the shapes drawn outside any named
		// logical image.
		ImageVector v = model().getGraphicsList().getEntry(image);
		for (int i = 0; i < v.size(); i++)
			l.add(v.elementAt(i));
		return l;
	}

	/** The high window's view as painted. */
	static BufferedImage paint() throws Exception {
		Component v = model().canvas.getImplComponent();
		BufferedImage img = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
		// The paint runs on the event thread, and invokeAndWait returns only after the image is
		// complete.
		SwingUtilities.invokeAndWait(() -> {
			Graphics g = img.getGraphics();
			v.paint(g);
		});
		return img;
	}

	static Color px(BufferedImage img, int x, int y) {
		return new Color(img.getRGB(x, y));
	}

	// ---- the jobs ----------------------------------------------------------------------

	@Test
	void textAndEscapesFillTheCellsWithTheCurrentAttributes() throws Exception {
		// ESC @ 2 takes a column and then a row, so (char)3 (char)2 puts XY at column 3 of row 2;
		// F4 sets foreground 4, BR and BU turn on reverse and underline, ER and EU turn them off
		// before Z, and C0 hides the cursor.
		sync(CLEAR + "AB" + E + "@2" + (char) 3 + (char) 2 + E + "F4" + E + "BR" + E + "BU" + "XY" + E + "ER"
				+ E + "EU" + "Z" + E + "C0");
		DefaultTextPlaneModel m = model();
		assertEquals("AB", row(0).trim());
		assertEquals("   XYZ ", row(2).substring(0, 7));
		assertEquals(PAL[4], m.getAttrbFGCol()[2][3]);
		assertEquals(0x11, m.getAttrbOpt()[2][4] & 0x11, "reverse and underline");
		assertEquals(0, m.getAttrbOpt()[2][5] & 0x11, "both off again");
		assertFalse(m.cursorOn);
		// ESC @ 1 takes only a column, so the cursor moves to column 4 of row 2; DC clears the Y
		// and Z, GS and GE write E as a box glyph (option bit 8), then ESC @ 2 0 0 goes home and
		// LI inserts a blank row 0.
		sync(E + "@1" + (char) 4 + E + "DC" + E + "GS" + "E" + E + "GE" + E + "@2" + (char) 0 + (char) 0 + E + "LI"
				+ E + "C1");
		assertEquals("   XE ", row(3).substring(0, 6), "cleared to the end, a box glyph, moved down by the inserted line");
		assertEquals(8, m.getAttrbOpt()[3][4] & 8);
		assertEquals("AB", row(1).trim());
		assertTrue(m.cursorOn);
		// The cursor is still on row 0, so this deletes the blank line that was inserted and AB
		// moves back up.
		sync(E + "LD");
		assertEquals("AB", row(0).trim(), "line deleted");
		// The backspace steps back onto the x and the o overwrites it.
		sync(CLEAR + "one\r\ntwx\bo");
		assertEquals("one", row(0).trim(), "carriage return and line feed move the cursor");
		assertEquals("two", row(1).trim(), "backspace steps back");
	}

	@Test
	void keysAndMouseGoBackToTheHost() throws Exception {
		Component v = model().canvas.getImplComponent();
		// Each key listener is called directly, not through focus, so every listener on the view
		// gets all four keys.
		SwingUtilities.invokeAndWait(() -> {
			for (KeyListener k : v.getKeyListeners()) {
				k.keyTyped(new KeyEvent(v, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a'));
				k.keyTyped(new KeyEvent(v, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
				k.keyPressed(new KeyEvent(v, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t'));
				k.keyPressed(new KeyEvent(v, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_F5,
						KeyEvent.CHAR_UNDEFINED));
			}
			// A left press and release at pixel 9,9; the host is told 1 for the press and 129 for
			// the release.
			v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 9, 9, 1, false,
					MouseEvent.BUTTON1));
			v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_RELEASED, 0, 0, 9, 9, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals("KEY 97", host.nextEvent());
		assertEquals("KEY 13", host.nextEvent(), "Enter");
		assertEquals("KEY 9", host.nextEvent(), "Tab");
		// A function key is reported in its own form, with the shift state and the key code of F5.
		assertEquals("KEY 00 1 " + KeyEvent.VK_F5, host.nextEvent(), "Shift F5");
		assertEquals("MOUSE 1", host.nextEvent(), "left press");
		assertEquals("MOUSE 129", host.nextEvent(), "left release");
	}

	@Test
	void windowsOpenMoveCloseAndDrop() throws Exception {
		// window 0x02 at 10,5, 30x8 cells, next free number, title "Win", no objects, flags C z
		sync(mn(0x02, 0, 10, 0, 5, 30, 8, 0, 3, "Win", 255, 2, "Cz") + "in win");
		JavXInternalFrame win = (JavXInternalFrame) main().highWindow;
		assertEquals("Win", win.getTitle());
		assertEquals("in win", row(1).trim());
		int n = model().getWinNumber(), cw = model().getCharWidth();
		sync(mn(0x05, 0, 20, 0, 6) + mn(0x1e, 0, 40, 0, 10) + mn(0x15, 0, "Caption") + mn(0x17, 1));
		assertEquals(20 * cw, win.getX(), "moved to column 20");
		// The frame's width includes its left and right insets, on top of 40 columns at cw pixels
		// each.
		assertEquals(40 * cw + win.getInsets().left + win.getInsets().right, win.getWidth(), "sized to 40 columns");
		assertEquals("Caption", main().getTitle());
		assertEquals(java.awt.Cursor.WAIT_CURSOR, model().canvas.getImplComponent().getCursor().getType());
		// The close action doesn't remove the window here; the client reports CTL -1999 and the
		// host decides.
		SwingUtilities.invokeAndWait(() -> win.doDefaultCloseAction());
		assertEquals("CTL -1999", host.nextEvent(), "the user closes it");
		SwingUtilities.invokeAndWait(() -> win.setSize(win.getWidth() + 8, win.getHeight()));
		// answer() is used because sync would filter out this event.
		assertEquals("CTL -1105", host.answer(), "the user resizes it");
		sync(mn(0x17, 0) + mn(0x16, 255, 255));
		assertFalse(main().isVisible(), "show state -1 hides");
		sync(mn(0x16, 0, 1));
		assertTrue(main().isVisible());
		// a child window without title bar (flag c)
		sync(mn(0x02, 0, 2, 0, 2, 10, 4, 0, 255, 255, 1, "c"));
		JavXInternalFrame child = (JavXInternalFrame) main().highWindow;
		assertSame(win.getLayeredPane(), child.getParent());
		assertTrue(child.getUI() instanceof noTitleBarIntFrm);
		// dialogue 0x14, one with header and no title (flags h c), text window 0x1b
		sync(mn(0x14, 0, 5, 0, 3, 20, 6, 0, 3, "Dlg", 255, 0));
		JavXDialogFrame dlg = (JavXDialogFrame) main().highWindow;
		assertTrue(dlg.isShowing());
		// A closing event on the dialogue is reported as CTL -1999, the same as on the internal
		// frame.
		SwingUtilities.invokeAndWait(() -> dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING)));
		assertEquals("CTL -1999", host.nextEvent());
		// Flags h and c give the dialogue class with no title bar.
		sync(mn(0x14, 0, 5, 0, 3, 20, 6, 0, 255, 255, 2, "hc"));
		assertTrue(main().highWindow instanceof SwingNoTitleBarDialogue);
		sync(mn(0x1b, 0, 2, 0, 2, 20, 6, 0, 2, "Tw", 255, 0));
		// Row 0 of the text window shows its frame with the title Tw in it.
		assertEquals("TwE", row(0).substring(1, 4), "boxed with its title");
		// goto, swap, clone and drop
		sync(mn(0x04, n));
		assertSame(win, main().highWindow, "goto");
		sync(E + "WS");
		assertEquals("TwE", row(0).substring(1, 4), "swapped with the window before");
		sync(E + "WC");
		assertEquals("TwE", row(0).substring(1, 4), "cloned");
		assertNotSame(win, main().highWindow);
		sync(E + "WP");
		// Afterwards only Window1 is left, and the dialogue is gone as well.
		sync(mn(0x03, 255));
		assertFalse(dlg.isShowing());
		assertEquals(List.of("Window1"), new ArrayList<>(main().guiManager.getActiveWindows().keySet()));
		assertEquals(1, model().getWinNumber());
	}

	@Test
	void graphicsAreListedAndDrawnOverTheText() throws Exception {
		// Every pixel of the 2 by 2 PNG is pure red, so any pixel sampled inside the stretched
		// picture must be red.
		File f = File.createTempFile("pic", ".png");
		BufferedImage pic = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		pic.setRGB(0, 0, 0xff0000);
		pic.setRGB(1, 0, 0xff0000);
		pic.setRGB(0, 1, 0xff0000);
		pic.setRGB(1, 1, 0xff0000);
		javax.imageio.ImageIO.write(pic, "png", f);
		String fn = f.getPath();
		// units are sixteenths of a character width
		sync(CLEAR + mn(0x10, 0, 1, 0, 1, 0, 2) + mn(0x11, 0, 1, 0, 4)
				+ mn(0x0a, 0, 16, 0, 16, 0, 160, 0, 160) // rectangle
				+ mn(0x08, 1, 0, 0, 16, 1, 128, 0, 160, fn.length(), fn) // picture stretched
				+ mn(0x09, 0, 0, 3, 0, 1, 0, 3, 0) // line
				+ mn(0x0b, 0, 0, 4, 0, 0, 64, 4, 0, 0, 32, 4, 64) // polygon
				+ mn(0x0d, 1, 0, 4, 0, 0, 32) + mn(0x0e, 2, 0, 4, 0, 0, 32) + mn(0x0c, 3, 0, 4, 0, 0, 32)
				+ mn(0x1c, 0, 16, 5, 0, 5, 0, 6, 0, 0, 2, 5, "Frame")
				+ mn(0x12, 5, "Serif", 0, 100) + mn(0x1a, 0, 16, 6, 64, 0, 0, 0, 0, 2, "Hi")
				+ mn(0x29, 0, 16, 7, 0, 0, 0, 0, 0, 0, 0, 0, 2, "Yo", 0)
				+ mn(0x19, 156, 3, "top") + mn(0x11, 0, 1, 0, 2) + mn(0x0a, 0, 200, 0, 16, 0, 232, 0, 48));
		List<Integer> types = new ArrayList<>();
		for (graphicObj g : shapes("*default*"))
			types.add(g.getType());
		// *default* has ten entries in the order sent, from the rectangle to the 0x29 text; the
		// "top" rectangle is not among them.
		assertEquals(List.of(3, 1, 2, 4, 6, 7, 5, 9, 8, 8), types);
		// Entry 8 is the "Hi" text, drawn after 0x12 set Serif.
		assertEquals("Serif", java.awt.Font.decode(shapes("*default*").get(8).getFntSpecs()).getFamily());
		BufferedImage img = paint();
		int w = model().getCharWidth();
		assertEquals(PAL[4], px(img, 5 * w, 5 * w), "filled rectangle");
		assertEquals(new Color(0xff0000), px(img, 17 * w, 5 * w), "picture");
		// Column 13 row 2 lies inside the "top" rectangle (columns 12.5 to 14.5, rows 1 to 3),
		// which was filled in colour 2.
		assertEquals(PAL[2], px(img, 13 * w, 2 * w), "logical image drawn");
		sync(mn(0x19, 169, 3, "top"));
		img = paint();
		// Once hidden, that pixel matches column 60, where nothing was drawn.
		assertEquals(px(img, 60 * w, 2 * w), px(img, 13 * w, 2 * w), "hidden");
		sync(mn(0x19, 158, 3, "top"));
		assertFalse(model().getGraphicsList().contains("top"), "removed");
	}

	@Test
	void statusBarTakesFieldsHostMessagesAndTheFocusedControlsMessage() throws Exception {
		StatusBar sb = main().statusBar;
		// 0x1d sets the field widths to 10, 20, 30 and 40 columns; a message without an index goes
		// to field 0, and the trailing 0,3 and 0,4 pick fields 3 and 4.
		sync(mn(0x1d, 0, 10, 0, 20, 0, 30, 0, 40) + mn(0x18, 5, "first") + mn(0x18, 4, "four", 0, 3)
				+ mn(0x18, 4, "last", 0, 4));
		assertEquals(10 * model().getCharWidth(), sb.statusLbl[0].getPreferredSize().width);
		assertEquals("first", sb.statusLbl[0].getText());
		assertEquals("four", sb.statusLbl[3].getText());
		assertEquals("last", sb.statusLbl[4].getText(), "the fifth field");
		// a text control with the message "msg" gets the focus
		// ctl, x, y, width, height, hot key, length, message, "", options, format, value, tip, table, separator, menu
		byte[] ctl = HostSocket.bytes(0, 120, 7, 208, 3, 232, 7, 208, 0, 100, 0, 0, 8, 0, 3, "msg", 0, 0, 0, 0, 0, 0,
				0, 2, "ab", 0, 0, 0, 0, 0, 0, 0);
		assertEquals("ACK", host.packet('M', '&', ctl));
		sync(E + "!w");
		Component c = (Component) main().guiManager.getHighActiveCtrls().get("Ctl120");
		// A focus request may not take effect at once, so it is repeated up to 50 times at 100 ms,
		// about five seconds, until field 0 shows the message.
		for (int i = 0; i < 50 && !"msg".equals(sb.statusLbl[0].getText()); i++) {
			SwingUtilities.invokeAndWait(() -> c.requestFocus());
			Thread.sleep(100);
		}
		assertEquals("msg", sb.statusLbl[0].getText());
	}

	@Test
	void optionsSetPaletteLookAndFeelFontsAndTrace() throws Exception {
		assertEquals("Motif", UIManager.getLookAndFeel().getID(), "launch parameter");
		// Each 0x28 option is a name length and name, then a value length and value; COLOR5 as
		// Light Red changes PAL[5] in place.
		sync(mn(0x28, 6, "COLOR5", 9, "Light Red") + mn(0x28, 11, "LOOKANDFEEL", 5, "metal")
				+ mn(0x28, 15, "GRAPHICFONTSIZE", 2, "14") + mn(0x28, 5, "TRACE", 1, "1"));
		assertEquals(new Color(255, 0, 0), PAL[5]);
		assertEquals("Metal", UIManager.getLookAndFeel().getID());
		assertEquals(14, JavXUtil.graphicFontSze);
		assertTrue(JavXUtil.TRACE);
		sync(mn(0x28, 5, "TRACE", 1, "0") + mn(0x28, 8, "MAPFONTS", 1, "1") + mn(0x12, 0, "^motif")
				+ mn(0x12, 12, "Courier New,") + mn(0x1a, 0, 16, 0, 16, 0, 0, 0, 0, 1, "c"));
		assertFalse(JavXUtil.TRACE);
		assertEquals("Motif", UIManager.getLookAndFeel().getID());
		// Switching the look and feel back must not give the base window a title bar.
		assertTrue(main().internalFrame.getUI() instanceof noTitleBarIntFrm, "the base window keeps no title bar");
		List<graphicObj> s = shapes("*default*");
		assertEquals("Monospaced", java.awt.Font.decode(s.get(s.size() - 1).getFntSpecs()).getFamily());
	}

	// ---- the rules they rest on --------------------------------------------------------

	@Test
	void escapesAndMnemonicLengthsAreDecoded() throws Exception {
		// a row past the bottom lands on the last row; a column past the right leaves the cursor
		// where it is, its row byte taken
		sync(CLEAR + E + "@2" + (char) 2 + (char) 25 + "q" + E + "@1" + (char) 6 + "r" + E + "@2" + (char) 90 + "Zt");
		// Row 25 is clamped to 24, so q lands at column 2; r goes to column 6; the row byte 90
		// swallows Z and the cursor stays, so t follows r at column 7.
		assertEquals("  q   rt ", row(24).substring(0, 9));
		// ESC m x: four length bytes; this text needs the high word
		StringBuilder t = new StringBuilder();
		for (int i = 0; i < 70000; i++)
			t.append((char) ('a' + i % 26));
		// The 70000-character text needs more than 16 bits: len is 8 + 4 + 70000 + 1 = 70013 =
		// 0x1117D, sent as 00 01 11 7D, and the text length 70000 = 0x11170, sent as 00 01 11 70.
		int len = 8 + 4 + t.length() + 1;
		sync(E + "mx" + (char) 0x29 + (char) 0 + (char) 1 + (char) (len >> 8 & 0xff) + (char) (len & 0xff)
				+ "\0\20\0\40\0\0\0\0" + (char) 0 + (char) 1 + (char) (t.length() >> 8 & 0xff)
				+ (char) (t.length() & 0xff) + t + "\0" + "s");
		List<graphicObj> s = shapes("*default*");
		assertEquals(t.length(), s.get(s.size() - 1).getText().length());
		// The s after the mnemonic lands at column 8 only if exactly len bytes were consumed.
		assertEquals("  q   rts", row(24).substring(0, 9), "nothing left over in the text");
		// TXT options ending in ","
		sync(mn(0x1a, 0, 16, 0, 16, 0, 0, 0, 0, 2, "Hi", 2, "C,"));
		s = shapes("*default*");
		assertEquals("Hi", s.get(s.size() - 1).getText());
		assertEquals(DefaultTextPlaneModel.JUST_CENTER, s.get(s.size() - 1).getJust());
	}

	@Test
	void coloursMapFromEscapesAndMode() throws Exception {
		sync(CLEAR + E + "B1a" + E + "B9b" + E + "BK" + E + "F2c" + E + "BK" + E + "F7d" + mn(0x07, 4, 1) + "e"
				+ mn(0x07, 255, 255) + "f" + E + "F3" + E + "RMg");
		Color[] bg = model().getAttrbBGCol()[0], fg = model().getAttrbFGCol()[0];
		assertEquals(PAL[9], bg[0], "ESC B 1 is the light colour 9");
		assertEquals(PAL[1], bg[1]);
		assertEquals(PAL[10], bg[2], "ESC B K then ESC F 2 sets background 2 + 8");
		assertEquals(PAL[7], bg[3], "but 7 stays 7");
		assertEquals(PAL[4], fg[4]);
		assertEquals(PAL[9], bg[4], "mode background 1 shows as 9");
		// Column 70 was never written, so it holds the default colours to compare with.
		assertEquals(List.of(fg[70], bg[70]), List.of(fg[5], bg[5]), "255 gives the defaults");
		assertEquals(fg[70], fg[6], "ESC R M goes back to them");
	}

	@Test
	void modeWithAttributesSetsOnlyTheOnesAsked() throws Exception {
		// ESC R M after each character resets the attributes, so each cell shows only the
		// attribute asked for in its own mode.
		sync(CLEAR + mn(0x07, 2, 4, 1) + "r" + E + "RM" + mn(0x07, 8, 4, 1) + "u" + E + "RM");
		int[] opt = model().getAttrbOpt()[0];
		assertEquals(0x10, opt[0] & 0x19, "reverse alone");
		assertEquals(1, opt[1] & 0x19, "underline alone");
	}

	@Test
	void scrollRegionBoundsWritingClearingAndScrolling() throws Exception {
		sync(CLEAR + E + "@2" + (char) 0 + (char) 2 + "L" + E + "@2" + (char) 79 + (char) 3 + "R"
				+ mn(0x06, 40, 2, 39, 3) + E + "BW" + "a" + E + "LF" + "b" + E + "LF" + "c" + E + "LF" + "d");
		assertEquals("b", row(2).substring(40, 41), "scrolled up inside the region");
		assertEquals("d", row(4).substring(40, 41));
		assertEquals("L", row(2).substring(0, 1), "left of the region untouched");
		assertEquals("R", row(3).substring(79), "right of the region untouched");
		// The 42 characters wrap after 39 columns: 0 to 8 fill row 2 from column 40, and 9xy
		// continue on row 3.
		sync(E + "CS" + "0123456789012345678901234567890123456789xy");
		assertEquals("012345678901234567890123456789012345678 |R", row(2).substring(40) + "|" + row(3).substring(79),
				"wrapped at the region's edge");
		assertEquals("9xy ", row(3).substring(40, 44));
		assertEquals("L", row(2).substring(0, 1), "clearing keeps outside");
		// The z at column 0 of row 0 lies outside the old region, so it shows the region is gone.
		sync(E + "SR" + E + "EW" + "z");
		assertEquals("z", row(0).substring(0, 1), "ESC S R gives the whole plane back");
	}

	@Test
	void fillsAndEllipseRatiosAreDrawnAsAsked() throws Exception {
		sync(CLEAR + mn(0x10, 0, 1, 0, 0, 0, 0) + mn(0x11, 0, 2, 0, 4) + mn(0x0a, 0, 16, 0, 16, 0, 160, 0, 160)
				+ mn(0x0c, 2, 0, 0, 80, 0, 32) + mn(0x0d, 2, 0, 0, 80, 0, 32, 0, 150) + mn(0x0e, 2, 0, 0, 80, 0, 32, 0, 50));
		BufferedImage img = paint();
		int w = model().getCharWidth();
		List<Color> seen = new ArrayList<>();
		for (int y = 2 * w; y < 4 * w; y++)
			seen.add(px(img, 4 * w, y));
		// Rows 2 to 4 of column 4 are inside the rectangle, which is filled with pattern 2 in
		// colour 4; finding both colours shows it is hatched rather than solid.
		assertTrue(seen.contains(PAL[4]) && seen.contains(Color.white), "horizontal bands, not solid: " + seen);
		List<graphicObj> s = shapes("*default*");
		// The radius 32 is in sixteenths, so it is two columns in pixels; with w = 8, r = 16, the
		// 1.50 ratio gives 48 by 20, and the 0.50 ratio gives 16 by 64.
		int r = 32 * w / 16;
		// Index 0 is the rectangle, so the three ellipses are entries 1 to 3 in the order sent.
		assertEquals(List.of(2 * r, 2 * r), List.of(s.get(1).getA(), s.get(1).getB()), "pie without ratio is round");
		assertEquals(List.of(2 * (int) (r * 1.5), 2 * (int) (r / 1.5)), List.of(s.get(2).getA(), s.get(2).getB()),
				"circle ratio 1.50");
		assertEquals(List.of(2 * (r / 2), 2 * (r * 2)), List.of(s.get(3).getA(), s.get(3).getB()), "arc ratio 0.50");
	}
}
