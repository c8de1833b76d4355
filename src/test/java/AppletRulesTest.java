import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDesktopPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** What differs when the client runs as the applet (JavXUtil.isApplet). */
class AppletRulesTest {

	@Test
	void answersSpawnsAndEndsAsAnApplet(@TempDir Path dir) throws Exception {
		HostSocket host = new HostSocket();
		AppletFrame page = AppletStartTest.startApplet(host, "program=demo;onapplet=true");
		host.sendText("\u001b!w");
		assertEquals("ACK 1", host.packet('f', 'n', HostSocket.bytes(0, 1, 0, 8, "ISAPPLET")));
		assertEquals("ACK S\0\3whoS\0\4javx", host.packet('$', 'C', HostSocket.bytes(0, 18, "*windx.utl;get_val", "S", 0, 3, "who")));
		assertEquals("CAN 98", host.packet('$', 'I', HostSocket.bytes(0, 2, "ls")));

		// 'H': a page goes to the browser's showDocument, a "[resource]" is downloaded to a file.
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", x -> {
			x.sendResponseHeaders(200, 4);
			x.getResponseBody().write("data".getBytes());
			x.close();
		});
		web.start();
		String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/help.txt";
		String res = url + "~[resource]" + dir.resolve("got.txt");
		assertEquals("ACK", host.packet('H', ' ', HostSocket.bytes(0, url.length() + 5, url + "~help")));
		assertEquals("ACK", host.packet('H', ' ', HostSocket.bytes(0, res.length(), res)));
		web.stop(0);
		assertEquals("data", Files.readString(dir.resolve("got.txt")));

		// A spawned session's end selects the spawner's Window1 again in the applet's desktop.
		JDesktopPane desktop = (JDesktopPane) page.applet.getDeskTopContainer();
		Object window1 = desktop.getAllFrames()[0];
		String port = Integer.toString(host.sessionListener.getLocalPort());
		assertEquals("ACK S\0" + (char) port.length() + port + "S\0\6#EMBED", host.packet('$', 'C',
				HostSocket.bytes(0, 20, "*windx.utl;spawn_rmt", "S", 0, port.length(), port, "S", 0, 6, "#EMBED")));
		try (java.net.Socket spawned = host.sessionListener.accept()) {
			spawned.getOutputStream().write("\u001b!w".getBytes());
			Thread.sleep(1000);
			assertEquals(2, desktop.getAllFrames().length);
			assertNotSame(window1, desktop.getSelectedFrame());
		}
		Thread.sleep(1000);
		assertEquals(1, desktop.getAllFrames().length);
		assertEquals(window1, desktop.getSelectedFrame());

		// The session's end removes its window and leaves the process running.
		host.session.close();
		Thread.sleep(1000);
		assertEquals(0, desktop.getAllFrames().length);
	}

	@Test
	void aDialogueWithoutABarTakesAMenuAndItsReset() throws Exception {
		try (HostSocket host = new HostSocket()) {
			AppletStartTest.startApplet(host, "program=demo;onapplet=true");
			// window 2: a dialogue at 5,3 of 40x10 titled "Dlg", without the 'M' (menu bar) flag
			host.sendText("\u001b!w\u001bmn\u0014\15\0\5\0\3(\12\2\3Dlg\0\0");
			assertEquals("ACK", host.packet('N', '&', MenuTest.BAR));
			assertEquals("ACK", host.packet('N', 'r', ""));
		}
	}
}
