/*
 * Drives the client through an application-host login against a HostSocket playing the host: each
 * request line is read and answered with a status line ending in the protocol tag. fillLoginBox
 * finds the showing loginBox, fills its two fields and presses OK on the event thread. The main
 * method runs that helper with empty strings in a child process, so the login gives an empty user
 * name.
 */
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An application-host session: SESSION, login box, LOGIN, password change, then the session. */
class AppServerLoginTest {
	static final String P = " PVXAS/1.0";

	/** Fills the next login box the client shows and presses OK. */
	static void fillLoginBox(String first, String second) throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, before failing.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof loginBox && w.isShowing()) {
					loginBox b = (loginBox) w;
					// invokeAndWait returns after doClick has run actionPerformed, which fills
					// UserLogin and disposes the box.
					SwingUtilities.invokeAndWait(() -> {
						b.first.setText(first);
						b.second.setText(second);
						b.ok.doClick();
					});
					return;
				}
			Thread.sleep(100);
		}
		throw new AssertionError("no login box");
	}

	@Test
	void logsInChangesThePasswordAndRunsTheSession() throws Exception {
		try (HostSocket host = new HostSocket().startAppClient("program=demo")) {
			assertEquals("SESSION " + AppClient.Encrypt("demo\u008aT0\u008a\u008a\u008a\u008a") + P, host.requestLine());
			host.respond("301 Login" + P);
			// The first box asks user name and password; the change box stays unchecked.
			fillLoginBox("bob", "pw");
			assertEquals("LOGIN " + AppClient.Encrypt("bob\u008apw\u008a") + P, host.requestLine());
			host.respond("302 Expired" + P);
			// After 302 the box asks the new password twice; both match, so OK is accepted and the
			// PASSWORD line pairs the first user name with it.
			fillLoginBox("new", "new");
			assertEquals("PASSWORD " + AppClient.Encrypt("bob\u008anew\u008a") + P, host.requestLine());
			host.respond("201 Changed" + P);
			assertTrue(host.requestLine().startsWith("SESSION "));
			// the session's bytes follow the last response at once
			host.respond("200 S1" + P + "\r\n205 Go" + P + "\r\n\u001b!wHello");
			assertEquals("ACK", host.packet('.', ' ', new byte[0]));
			assertEquals(1, HostSocket.showingMainWindows(1), "main window showing");
		}
	}

	/** The client, in a child process whose user leaves the login box's user name empty (Cancel). */
	public static void main(String[] args) throws Exception {
		Thread user = new Thread(() -> {
			try {
				// OK with an empty user name leaves UserLogin.user empty, the same value Cancel
				// leaves.
				fillLoginBox("", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread does not keep the child JVM alive if no box appears.
		user.setDaemon(true);
		user.start();
		localNetworkClientTest.main(args);
	}

	@Test
	void cancelledLoginEndsTheClientWithoutAMessage(@TempDir File dir) throws Exception {
		try (HostSocket host = new HostSocket()) {
			Process p = HostSocket.startProcess(dir, AppServerLoginTest.class,
					"server=127.0.0.1;port=" + host.portListener.getLocalPort() + ";program=demo;applicationserver=true");
			try {
				host.acceptOn(host.portListener).requestLine();
				host.respond("301 Login" + P);
				assertTrue(p.waitFor(20, SECONDS), "client exits (no box with the 301's text)");
				String out = Files.readString(new File(dir, "out.txt").toPath());
				// The captured output is the failure message, so a wrong exit code shows what the
				// client printed.
				assertEquals(0, p.exitValue(), out);
				assertTrue(out.contains("Bye") && !out.contains("Exception"), out);
			} finally {
				p.destroyForcibly();
			}
		}
	}
}
