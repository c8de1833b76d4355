import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Frame;

import org.junit.jupiter.api.Test;

/** The applet as the example host AppletFrame starts it: its session runs in its own desktop. */
class AppletStartTest {

	/** Starts the applet in the example host, as a page with args="server=..;port=..;" + args. */
	static AppletFrame startApplet(HostSocket host, String args) throws Exception {
		AppletFrame page = new AppletFrame("server=127.0.0.1;port=" + host.portListener.getLocalPort() + ";" + args);
		host.startClient(args, all -> page.run());
		return page;
	}

	/** "title: text" of each internal frame in the applet's desktop, front first. */
	static String desktop(AppletFrame page) {
		StringBuilder b = new StringBuilder();
		for (Component c : page.applet.getDeskTopContainer().getComponents()) {
			b.append(((JavXInternalFrame) c).getTitle() + ":");
			for (char[] row : ((JavXInternalFrame) c).getCanvas().getTextPlaneModel().getScreenBuffer())
				b.append(new String(row).trim().isEmpty() ? "" : " " + new String(row).trim());
			b.append("\n");
		}
		return b.toString();
	}

	@Test
	void startsInTheExampleAndShowsTheHostsTextAndWindowsInItsDesktop() throws Exception {
		try (HostSocket host = new HostSocket()) {
			AppletFrame page = startApplet(host, "program=demo;onapplet=true");
			assertEquals("demo;", host.portRequest);
			host.sendText("Hello\u001b!w\u001bmn\u0002\u0010\0\u0005\0\u0003\u001e\u0008\u0002\u0006Orders\0\0Open");
			assertEquals("ACK", host.packet('.', ' ', new byte[0]));
			Thread.sleep(500);
			assertEquals("Orders: Open\nnull: Hello\n", desktop(page));
			for (Frame f : Frame.getFrames())
				assertFalse(f instanceof MainWindow && f.isShowing(), "no frame of its own");
		}
	}
}
