import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** An application-host session: SESSION, login box, LOGIN, password change, then the session. */
class AppServerLoginTest {
	static final String P = " PVXAS/1.0";

	/** Fills the next login box the client shows and presses OK. */
	static void fillLoginBox(String first, String second) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof loginBox && w.isShowing()) {
					loginBox b = (loginBox) w;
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
			fillLoginBox("bob", "pw");
			assertEquals("LOGIN " + AppClient.Encrypt("bob\u008apw\u008a") + P, host.requestLine());
			host.respond("302 Expired" + P);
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
}
