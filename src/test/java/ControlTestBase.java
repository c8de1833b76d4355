import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.*;
import java.awt.event.InputEvent;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * A session for the control tests: the host's packets, and the user's clicks and keys through the
 * robot on the real components.
 */
abstract class ControlTestBase {
	static HostSocket host;
	static Robot robot;

	@BeforeAll
	static void start() throws Exception {
		host = new HostSocket().startClient("program=ctl");
		host.sendText("Controls\u001b!w");
		robot = new Robot();
		sync();
	}

	@AfterAll
	static void stop() throws Exception {
		host.close();
	}

	/** A blank 8x8 picture in a temporary file, for the images a caption names in braces. */
	static java.io.File png() throws java.io.IOException {
		java.io.File png = java.io.File.createTempFile("pic", ".png");
		png.deleteOnExit();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		return png;
	}

	// ---- packets -------------------------------------------------------------------------

	static byte[] b(Object... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (Object p : parts) {
			if (p instanceof byte[]) o.writeBytes((byte[]) p);
			else if (p instanceof String) o.writeBytes(((String) p).getBytes(StandardCharsets.ISO_8859_1));
			else o.write(p instanceof Character ? (Character) p : ((Number) p).intValue());
		}
		return o.toByteArray();
	}

	static byte[] w(int v) { return new byte[] { (byte) (v >> 8), (byte) v }; }

	static byte[] w4(int v) { return b(w(v >> 16), w(v)); }

	static byte[] s(String t) { return b(w(t.length()), t); }

	/** addCtrl: ctl, sub, x, y, width, height (hundredths of a cell), text, options, label, menu ctl. */
	static byte[] btn(int ctl, int sub, int x, int y, String text, String opts, String label, int menu) {
		return b(w(ctl), sub, w(x), w(y), w(1000), w(150), s(text), s("msg"), s(opts), s("tip"), s(label), s(""), w(menu));
	}

	/** addTextCtrl: ctl, x, y, width, height, hot key, length, options, format, value, tbl, separator, menu ctl. */
	static byte[] txt(int ctl, int x, int y, int wd, int h, char hot, int len, String opts, String fmt, String value,
			String tbl, char sep, int menu) {
		return b(w(ctl), w(x), w(y), w(wd), w(h), hot, w(len), s("msg"), s(""), s(opts), s(fmt), s(value), s("tip"),
				s(tbl), sep, w(menu));
	}

	/** The answer to a packet, with the CTL events sent before it kept for {@link #sync()}. */
	static String p(int major, int minor, byte[] data) throws Exception {
		return host.packet(major, minor, data);
	}

	/** What the client sent since the last call (window resizes left out). */
	static List<String> sync() throws Exception {
		idle();
		assertEquals("ACK", host.packet('.', ' ', new byte[0]));
		List<String> e = new ArrayList<>(host.events);
		host.events.clear();
		e.remove("CTL -1105");
		e.remove("CTL -1105");
		return e;
	}

	// ---- the client's side ---------------------------------------------------------------

	/**
	 * Waits for the robot's events to reach the client and be handled (Robot.waitForIdle can
	 * take seconds under Xvfb).
	 */
	static void idle() throws Exception {
		Toolkit.getDefaultToolkit().sync();
		for (int i = 0; i < 3; i++) {
			Thread.sleep(40);
			SwingUtilities.invokeAndWait(() -> {});
		}
	}


	static MainWindow main() {
		return HostSocket.mainWindow();
	}

	/** The control the window keeps under "Ctl"+name; a scroll pane gives its view. */
	static Component ctl(String name) throws Exception {
		return HostSocket.edt(() -> {
			Object o = main().conCon.getPvxGuiManager().getHighActiveCtrls().get("Ctl" + name);
			if (o == null) o = main().conCon.getPvxGuiManager().getGlobalCtrls().get("Ctl" + name);
			return o instanceof JScrollPane ? ((JScrollPane) o).getViewport().getView() : (Component) o;
		});
	}

	static void show() throws Exception {
		host.sendText("\u001b!w");
		sync();
		Thread.sleep(300);
	}

	/** Moves the mouse to x, y of c and clicks a button there. */
	static void click(Component c, int x, int y, int button) throws Exception {
		Point p = HostSocket.edt(() -> c.getLocationOnScreen());
		robot.mouseMove(p.x + x, p.y + y);
		idle();
		robot.mousePress(button);
		idle(); // held until the press (and the focus it asks for) is handled
		robot.delay(80);
		robot.mouseRelease(button);
		idle();
	}

	static void click(Component c) throws Exception {
		Dimension d = HostSocket.edt(() -> c.getSize());
		click(c, d.width / 2, d.height / 2, InputEvent.BUTTON1_DOWN_MASK);
	}

	static void keys(int... codes) throws Exception {
		for (int k : codes) {
			robot.keyPress(k);
			robot.keyRelease(k);
			idle();
		}
	}

	/** Reads (value null) or writes a property of a control through packet 'Y'. */
	static String prop(int ctl, String name, String value) throws Exception {
		byte[] head = b('N', w4(ctl), s(name));
		return value == null ? p('Y', 'R', head) : p('Y', 'W', b(head, s(value)));
	}

	/** A write by 1-based index: ctl, index, and an empty text. */
	static byte[] w(int a, int b) {
		return b(w(a), w(b), s(""));
	}
}
