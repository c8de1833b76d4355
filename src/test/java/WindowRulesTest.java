/*
 * Tests how launch options and the host's window escape change what the client builds. Each test
 * opens a session through HostSocket with its own launch string and sends an escape ending in
 * "!w", with fields built by TextPlaneTest.mn. It then waits for the client's ACK before it checks
 * the look and feel, the registered fonts or the main window's GUI manager. Those checks read
 * process-wide state (UIManager, the font registry, HostSocket.mainWindow()), so each one depends
 * on its session having been answered first.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * What a session's look and feel, fonts and windows do to what the GUI manager builds: each test
 * starts its own session and sends the host's escapes and packets.
 */
class WindowRulesTest {
	static final String E = TextPlaneTest.E;

	/** Sends s and waits until the client has handled it. */
	static void sync(HostSocket host, String s) throws Exception {
		host.sendText(s);
		assertEquals("ACK", host.packet('.', ' ', new byte[0]));
	}

	@Test
	void aCustomLookAndFeelIsTheNamedClass() throws Exception {
		try (HostSocket host = new HostSocket().startClient("program=demo;lookandfeel=motif")) {
			// The launch asks for motif, but the LOOKANDFEEL field with "custom" and a class name
			// is expected to win: Metal is installed and macPlaf stays false.
			sync(host, E + "!w" + TextPlaneTest.mn(0x28, 11, "LOOKANDFEEL", 46, "custom javax.swing.plaf.metal.MetalLookAndFeel"));
			assertEquals("Metal", UIManager.getLookAndFeel().getID());
			assertFalse(HostSocket.mainWindow().guiManager.macPlaf);
		}
	}

	@Test
	void aSystemPictureTheLookAndFeelLacksIsReported() throws Exception {
		try (HostSocket host = new HostSocket().startClient("program=demo;lookandfeel=javax.swing.plaf.nimbus.NimbusLookAndFeel")) {
			sync(host, E + "!w");
			assertEquals("Nimbus", UIManager.getLookAndFeel().getID());
			// Under Nimbus, a button whose text names the sys_stop picture is expected to be
			// refused with CAN 12 rather than acknowledged.
			assertEquals("CAN 12", host.packet('B', '&', ControlTestBase.btn(300, 0, 200, 200, "{!sys_stop}Stop", "", "", 0)));
		}
	}

	@Test
	void externalFontsAreRegistered() throws Exception {
		// a font of the machine's under a family name of its own
		Path ttf;
		try (Stream<Path> all = Files.walk(Path.of("/usr/share/fonts"))) {
			// Sorting makes the choice the same on every run; orElseThrow fails the test outright
			// where the folder holds no .ttf file.
			ttf = all.filter(p -> p.toString().endsWith(".ttf")).sorted().findFirst().orElseThrow();
		}
		Font given = Font.createFont(Font.TRUETYPE_FONT, ttf.toFile());
		String renamed = "Q" + given.getFamily().substring(1);
		String bytes = new String(Files.readAllBytes(ttf), StandardCharsets.ISO_8859_1);
		// Each name is rewritten in both Latin-1 and UTF-16BE, the two encodings a font's name
		// table may use. Only the first character is swapped for Q, so every string keeps its byte
		// length and the offsets in the file stay valid: a family "Abc" becomes "Qbc".
		for (String name : new String[] { given.getFamily(), given.getFontName() })
			for (java.nio.charset.Charset cs : new java.nio.charset.Charset[] { StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16BE })
				bytes = bytes.replace(new String(name.getBytes(cs), StandardCharsets.ISO_8859_1),
						new String(("Q" + name.substring(1)).getBytes(cs), StandardCharsets.ISO_8859_1));
		File font = File.createTempFile("font", ".ttf");
		font.deleteOnExit();
		Files.write(font.toPath(), bytes.getBytes(StandardCharsets.ISO_8859_1));
		// Proves the rewritten file really carries the new family before the client loads it, so a
		// failure further on points at the client.
		assertEquals(renamed, Font.createFont(Font.TRUETYPE_FONT, font).getFamily());
		try (HostSocket host = new HostSocket().startClient("program=demo;loadexternalfonts=" + font.toURI())) {
			sync(host, E + "!w");
			// Java falls back to "Dialog" for a family it does not know, so getting the new name
			// back shows the client registered the file.
			assertEquals(renamed, new Font(renamed, Font.PLAIN, 12).getFamily());
		}
	}

	@Test
	void aWindowScrollBarInADialogueWithAMenu() throws Exception {
		try (HostSocket host = new HostSocket().startClient("program=demo")) {
			// window 2: a dialogue at 5,3 of 40x10 titled "Dlg", with the 'M' (menu bar) flag
			sync(host, E + "!w" + TextPlaneTest.mn(0x14, 0, 5, 0, 3, 40, 10, 2, 3, "Dlg", 0, 1, "M"));
			MainWindow w = HostSocket.mainWindow();
			assertTrue(w.highWindow.isDialWMnu());
			// Control 301 is sent with four zero words and an empty string. Inside a dialogue that
			// has a menu bar, the test expects it to become a window scroll bar.
			assertEquals("ACK", host.packet('-', '&', ControlTestBase.b(ControlTestBase.w(301), ControlTestBase.w(0),
					ControlTestBase.w(0), ControlTestBase.w(0), ControlTestBase.w(0), ControlTestBase.s(""))));
			// The GUI manager keys the active controls as "Ctl" followed by the control number.
			assertTrue(((pvxScroll) w.guiManager.getHighActiveCtrls().get("Ctl301")).windowScroll);
		}
	}
}
