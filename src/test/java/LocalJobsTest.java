/*
 * Runs one client session, started once before all tests, through packets for local files, local
 * calls, the clipboard, system values and Java objects, and checks each ACK or CAN answer string.
 * Static helpers build the packet bodies: word makes a big-endian two-byte length, call frames a
 * '$' local call with typed arguments, and open, read, write and close wrap the 'F' file packets
 * around the handle taken from the open answer. Every test shares the static host, so session
 * state such as the base-zero setting carries from one test to the next; setParamSetsBaseZero sets
 * it back, and the object tests remove the points they check.
 */
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Local files, local calls, the clipboard, system values and Java objects, in one session. */
class LocalJobsTest {
	/**
	 * The one session shared by every test in the class, set once in start.
	 */
	static HostSocket host;
	/**
	 * Because the field is static, JUnit makes a single temporary directory for the whole class
	 * rather than one per test.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		// The start parameter program=local is what systemValues later reads back through GETPARAM
		// program.
		host = new HostSocket().startClient("program=local");
		host.sendText("\u001b!w");
	}

	/**
	 * Keeps only the low 16 bits of n, high byte first: 300 gives 0x01 0x2C, and 70000 gives 0x11
	 * 0x70 because the bits above 16 are dropped.
	 */
	static byte[] word(int n) {
		return new byte[] { (byte) (n >> 8), (byte) n };
	}

	/**
	 * A local call: its text, then each argument as 'S' (a String) or 'N' (anything else), a length
	 * word and its text, or 0 0 for null.
	 */
	static String call(int minor, String call, Object... args) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The length word counts chars and ISO-8859-1 writes one byte per char, so the two agree
		// only for text below U+0100.
		b.write(word(call.length()));
		b.write(call.getBytes(ISO_8859_1));
		for (Object a : args) {
			// A null argument has no type byte at all, just the zero length word.
			if (a == null) {
				b.write(word(0));
				continue;
			}
			// Any non-String, such as an Integer or a StringBuilder, goes as 'N' with its toString
			// text; argumentsOfLocalCalls shows the client answers CAN 11 when that text is not a
			// number.
			b.write(a instanceof String ? 'S' : 'N');
			b.write(word(a.toString().length()));
			b.write(a.toString().getBytes(ISO_8859_1));
		}
		// The minor picks the kind of call: these tests use 'C' for local calls, 'E' for file and
		// parameter commands and 'I' to run a system command.
		return host.packet('$', minor, b.toByteArray());
	}

	static String openAnswer(int mode, int type, String name) throws Exception {
		// Returns the raw answer so a test can check the CAN of a failed open, while open asserts
		// success.
		return host.packet('F', 'O', HostSocket.bytes(mode, 0, type, 0, name.length(), name, 0, 0));
	}

	/** Opens a file and returns its handle, the first word of the answer "handle 4 0". */
	static int open(int mode, int type, String name) throws Exception {
		// An answer of "ACK \0", the handle char, then "\4\0" passes; handle 3 arrives as "ACK
		// \0\3\4\0" and charAt(5) gives 3, so only handles below 256 pass the first check.
		String a = openAnswer(mode, type, name);
		assertEquals("ACK \0", a.substring(0, 5), a);
		assertEquals("\4\0", a.substring(6));
		return a.charAt(5);
	}

	static String write(int h, String text) throws Exception {
		return host.packet('F', 'W', HostSocket.bytes(0, h, 0, 0, 0, 0, 0, 0, 0, 0, 0, text.length(), text));
	}

	static String read(int h) throws Exception {
		return host.packet('F', 'R', HostSocket.bytes(0, h, 0, 0));
	}

	static String close(int h) throws Exception {
		// The handle goes as a plain big-endian word with no other fields.
		return host.packet('F', 'C', word(h));
	}

	/** 'f' 'n' with a file handle (0: the screen) and an expression. */
	static String expr(int h, String e) throws Exception {
		return host.packet('f', 'n', HostSocket.bytes(0, h, 0, e.length(), e));
	}

	static String newObject(String name) throws Exception {
		// The answer after "ACK " is the object id that obj and the 'Y' 0x2d removal take.
		return host.packet('Y', '&', HostSocket.bytes(0, name.length(), name, "\0".repeat(16)));
	}

	/** 'Y' read or write: kind 'N' by reference, else by value; then the id and the name. */
	static String obj(int minor, int kind, String id, String attr, String... value) throws Exception {
		// A written value is a zero byte, a one-char length and the text, so it fits only values
		// up to 255 chars; with no value the body ends at the attribute name.
		String v = value.length == 0 ? "" : "\0" + (char) value[0].length() + value[0];
		return host.packet('Y', minor, HostSocket.bytes(kind, id, 0, attr.length(), attr, v));
	}

	static String fib() throws Exception {
		// The answer is 224 bytes after "ACK "; setParamSetsBaseZero reads a window number from
		// its char at 4 + 88.
		return host.packet('f', 'b', new byte[0]);
	}

	@Test
	void textFileIsReadToItsEndNamedAndClosed() throws Exception {
		File f = dir.resolve("a.txt").toFile();
		Files.writeString(f.toPath(), "one\ntwo\n");
		int h = open(' ', 0, f.getPath());
		// Each read returns one line without its newline, after the two bytes 0xFF 0xFF, while the
		// end answers \0 and then the error number.
		assertEquals("ACK \u00ff\u00ffone", read(h));
		assertEquals("ACK \u00ff\u00fftwo", read(h));
		assertEquals("ACK \0\2", read(h), "end of file is error 2");
		assertEquals("ACK a.txt", expr(h, "FILENAME"));
		assertEquals("ACK " + f.getAbsolutePath(), expr(h, "PATHNAME"));
		// 'f' 'n' with only the handle and no expression answers the file's 64-byte FIN, whose
		// first four bytes after "ACK " hold the size, 8 for "one\ntwo\n".
		String fin = host.packet('f', 'n', word(h));
		assertEquals(4 + 64, fin.length());
		assertEquals("\0\0\0\10", fin.substring(4, 8), "the size in the file's FIN");
		assertEquals("ACK", close(h));
		// Once closed the handle is unknown, so reading it answers CAN 11.
		assertEquals("CAN 11", read(h));
	}

	@Test
	void fileModesKeepEmptyOrLockTheFile() throws Exception {
		File f = dir.resolve("m.txt").toFile();
		Files.writeString(f.toPath(), "keep\n");
		int h = open(' ', 0, f.getPath());
		assertEquals("CAN 13", write(h, "x"), "a plain open only reads a text file");
		close(h);
		h = open('L', 0, f.getPath());
		assertEquals("ACK \u00ff\u00ffkeep", read(h));
		assertEquals("ACK \u00ff\u00ff", write(h, "more\u008a"));
		close(h);
		assertEquals("keep\nmore\n", Files.readString(f.toPath(), ISO_8859_1), "LOCK keeps and adds");
		h = open('P', 0, f.getPath());
		write(h, "new\u008a");
		close(h);
		assertEquals("new\n", Files.readString(f.toPath(), ISO_8859_1), "PURGE empties");
		h = open('I', 0, f.getPath());
		assertEquals("CAN 13", write(h, "x"), "INPUT only reads");
		close(h);
		assertEquals("CAN 11", write(h, "x"));
		assertEquals("ACK", host.packet('.', ' ', new byte[0]), "a failed write answers only CAN");
		// Mode 'X' on a file that exists and a plain open of a missing path both answer CAN 12.
		assertEquals("CAN 12", openAnswer('X', 0, f.getPath()));
		assertEquals("CAN 12", openAnswer(' ', 0, dir.resolve("none").toString()));
	}

	@Test
	void binaryFilesAndDirectoriesEndWithError2() throws Exception {
		File b = dir.resolve("d/b.bin").toFile();
		b.getParentFile().mkdir();
		Files.write(b.toPath(), new byte[] { 1, 2, 3 });
		// Type 2 reads the binary file in blocks of 2 bytes, so its 3 bytes come as one full block
		// and then a block starting with the leftover byte.
		int h = open(' ', 2, b.getPath());
		assertEquals("ACK \u00ff\u00ff\1\2", read(h), "a block of 2 bytes");
		assertTrue(read(h).startsWith("ACK \u00ff\u00ff\3"));
		assertEquals("ACK \0\2", read(h));
		close(h);
		// Opening the directory itself reads its entries' names, one per read, here only b.bin.
		h = open(' ', 0, b.getParent());
		assertEquals("ACK \u00ff\u00ffb.bin", read(h));
		assertEquals("ACK \0\2", read(h));
		close(h);
	}

	@Test
	void eraseSerialAndRefile() throws Exception {
		File e = dir.resolve("e.txt").toFile();
		assertEquals("ACK", call('E', "serial \"" + e + "\""));
		assertTrue(e.exists());
		assertEquals("CAN 12", call('E', "serial \"" + e + "\""), "it exists");
		Files.writeString(e.toPath(), "abc");
		assertEquals("ACK", call('E', "refile \"" + e + "\""));
		assertEquals(0, e.length());
		assertEquals("CAN 13", call('E', "refile \"" + dir + "\""), "a directory");
		assertEquals("ACK", call('E', "erase \"" + e + "\""));
		assertFalse(e.exists());
		assertEquals("CAN 12", call('E', "erase \"" + e + "\""), "it is gone");
	}

	@Test
	void localCalls() throws Exception {
		String user = System.getProperty("user.name");
		// get_val echoes its argument as 'S' and adds the value, the user name, with a zero high
		// byte in its length word, so this expects a name under 256 chars.
		assertEquals("ACK S\0\3whoS\0" + (char) user.length() + user, call('C', "*windx.utl;get_val", "who"));
		assertEquals("ACK S\0\7tcb(29)N\0\0072200004", call('C', "*windx.utl;get_num", "tcb(29)"));
		assertEquals("ACK N\0\0072200004", call('C', "*windx.utl;get_tcb", 29));
		String addr = InetAddress.getLocalHost().getHostAddress();
		assertTrue(call('C', "*windx.utl;get_addr").contains(addr + ";"), "address;port;name");
		byte[] ip = InetAddress.getLocalHost().getAddress();
		// A ' ' ' ' packet answers 'J' and the host's raw address bytes, read back in ISO-8859-1
		// so each byte is one char.
		assertEquals("ACK J" + new String(ip, ISO_8859_1), host.packet(' ', ' ', new byte[0]));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped so the println the client makes lands in printed, and the finally
		// puts the old stream back even if the assert fails.
		System.setOut(new PrintStream(printed, true));
		try {
			assertEquals("ACK", call('C', "[System.out.println]Hello World"));
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Hello World"), printed.toString());
		assertEquals("ACK", call('C', "[java]java.util.ArrayList"));
		assertEquals("CAN 18", call('C', "[java]no.Such"));
		assertEquals("ACK", call('C', "*starttimer"));
		Thread.sleep(50);
		assertEquals("ACK", call('C', "*stoptimer"));
		String t = call('C', "*gettime");
		// substring(7) skips "ACK N\0" and the one-char length, leaving the elapsed time, which
		// must cover the 50 ms sleep.
		assertTrue(t.startsWith("ACK N\0") && Long.parseLong(t.substring(7)) >= 50, t);
		File ran = dir.resolve("Ran").toFile();
		// The call answers before the command has finished, so the loop polls up to 50 times, 100
		// ms apart, for the file to appear.
		assertEquals("ACK", call('I', "touch " + ran));
		for (int i = 0; i < 50 && !ran.exists(); i++)
			Thread.sleep(100);
		assertTrue(ran.exists(), "the command ran as given");
		assertEquals("CAN 98", call('C', "*no;such"));
	}

	@Test
	void argumentsOfLocalCalls() throws Exception {
		assertEquals("ACK N\0\003500", call('C', "*windx.utl;get_tcb", 25), "'N' is a number");
		assertEquals("ACK S\0\3abc\0\0N\0\00212S\0\0", call('C', "*windx.utl;get_val", "abc", null, 12),
				"other names echo their arguments, a null one too, and add an empty string");
		assertEquals("CAN 11", call('C', "*windx.utl;get_tcb", new StringBuilder("x")), "'N' must be a number");
	}

	@Test
	void setParamSetsBaseZero() throws Exception {
		// Reads the window number first, so the check holds whatever base the session had; setting
		// B0 back to 0 at the end leaves later tests unchanged.
		int window = fib().charAt(4 + 88);
		assertEquals("ACK", call('E', "set_param 'B0'=1"));
		assertEquals(window - 1, fib().charAt(4 + 88), "window numbers from 0");
		assertEquals("ACK", call('E', "set_param 'B0'=0"));
		assertEquals(window, fib().charAt(4 + 88));
	}

	@Test
	void clipboard() throws Exception {
		// The body is the length bytes 0 and 7 then the text, which the client puts on the system
		// clipboard.
		assertEquals("ACK", host.packet('+', 'W', HostSocket.bytes(0, 7, "copy me")));
		assertEquals("copy me", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("x\ny"), null);
		assertEquals("ACK x\r\ny", host.packet('+', 'R', new byte[0]), "lines end in CR LF");
	}

	@Test
	void systemValues() throws Exception {
		assertEquals(4 + 224, fib().length());
		assertEquals(4 + 41, host.packet('f', 'n', word(0)).length(), "the screen's FIN");
		assertEquals(4 + 32, host.packet('*', ' ', new byte[0]).length(), "MSE");
		assertEquals("ACK local", expr(0, "GETPARAM program"));
		assertEquals("ACK Monospaced", expr(0, "DEFTEXTPLANEFONTNAME"));
		assertEquals("ACK SwingGUIManagerFactory", expr(0, "GUIFACTORYCLASSNAME"));
		assertEquals("ACK BLACK", expr(0, "COLOUR 0"));
		assertEquals("ACK Metal", expr(0, "GETLOOKANDFEEL"));
		assertEquals("ACK " + System.getProperty("java.version"), expr(0, "GETJAVAPROPERTY java.version"));
		assertEquals("ACK 0", expr(0, "ISAPPLET"));
		// An 'f' 'f' body of four zero bytes lists font names; with the last byte 1 it lists sizes
		// instead.
		assertTrue(host.packet('f', 'f', new byte[4]).contains(",Monospaced,"), "font names");
		assertTrue(host.packet('f', 'f', HostSocket.bytes(0, 0, 0, 1)).startsWith("ACK 4,5,6,"), "font sizes");
		// Only the order of the two width answers and the 8-char length of the short one are
		// checked, not the widths themselves.
		String wide = host.packet('f', 'w', HostSocket.bytes(0, 0, 0, 6, "Hello!", "\0".repeat(6)));
		String narrow = host.packet('f', 'w', HostSocket.bytes(0, 0, 0, 2, "Hi", "\0".repeat(6)));
		assertTrue(wide.compareTo(narrow) > 0 && narrow.length() == 8, wide + " > " + narrow);
		assertEquals(8, host.packet('f', 'h', HostSocket.bytes(0, 0, 0, 2, "Hi", "\0".repeat(6))).length());
	}

	@Test
	void javaObjects() throws Exception {
		// substring(4) drops "ACK ", leaving the object id.
		String button = newObject("javax.swing.JButton").substring(4);
		assertEquals("ACK", obj('R', 'N', button, "setText(\"Go\")"));
		assertEquals("ACK Go", obj('R', 'S', button, "getText()$"));
		// The control number is chars 2 and 3 of the id read as a signed 16-bit value, so an id
		// with the high bit set gives a negative number.
		int ctl = (short) ((button.charAt(2) << 8) | button.charAt(3));
		assertEquals("ACK", call('E', "on event java.awt.event.ActionListener from " + ctl + " preinput 500"));
		// Events already queued are cleared so the list holds only what doClick sets off.
		host.events.clear();
		assertEquals("ACK", obj('R', 'N', button, "doClick()"));
		assertEquals("[CTL 500]", host.events.toString(), "the listener's event");
		String array = newObject("*ARRAY,int,3").substring(4);
		// Writing "1,7" to VAL puts 7 at index 1, which VAL.GET(1) then reads back.
		assertEquals("ACK", obj('W', 'N', array, "VAL", "1,7"));
		assertEquals("ACK 7", obj('R', 'N', array, "VAL.GET(1)"));
		String variant = newObject("*VARIANT").substring(4);
		assertEquals("ACK E", obj('R', 'S', variant, "type$"));
		String point = newObject("java.awt.Point").substring(4);
		assertEquals("ACK", obj('W', 'N', point, "X", "5"));
		assertEquals("ACK", obj('R', 'N', point, "translate(2,3)"));
		// X is set to 5 and translated by 2, giving 7.0 since getX returns a double.
		assertEquals("ACK 7.0", obj('R', 'N', point, "getX()"));
		// Minor 0x2d with only the id removes the object, after which reads of it answer CAN 65.
		assertEquals("ACK", host.packet('Y', 0x2d, HostSocket.bytes(point)));
		assertEquals("CAN 65", obj('R', 'N', point, "getX()"), "removed");
		assertEquals("CAN 65", newObject("no.Such"));
	}

	@Test
	void objectIdsKeepTheirHighWord() throws Exception {
		String id = null;
		// Each pass makes another Point until char 2 of its id is below 0x80; the id found must
		// still reach its object, so its high word arrives unchanged.
		while (id == null || id.charAt(2) >= 0x80) // down to -32769, 0xFFFF7FFF
			id = newObject("java.awt.Point").substring(4);
		assertEquals("ACK 0.0", obj('R', 'N', id, "getX()"));
		assertEquals("ACK", host.packet('Y', 0x2d, HostSocket.bytes(id)));
	}
}
