import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * spawn_rmt and *client;launch open further sessions, each with its own window; a spawned session
 * ending closes its window while the first goes on.
 */
class SpawnSessionTest {
	static final String P = " PVXAS/1.0";

	@Test
	void spawnedAndLaunchedSessionsOpenTheirOwnWindows() throws Exception {
		try (HostSocket host = new HostSocket().startAppClient("program=demo")) {
			host.requestLine();
			host.respond("200 S1" + P + "\r\n205 Go" + P + "\r\n\u001b!w");
			String port = "" + host.sessionListener.getLocalPort();
			assertEquals("ACK S\0" + (char) port.length() + port, host.packet('$', 'C',
					HostSocket.bytes(0, 20, "*windx.utl;spawn_rmt", "S", 0, port.length(), port)));
			HostSocket spawned = host.next(host.sessionListener); // no handshake
			spawned.sendText("\u001b!w");
			assertEquals("ACK", spawned.packet('.', ' ', new byte[0]));

			assertEquals("ACK S\0\2S1", host.packet('$', 'C', HostSocket.bytes(0, 14, "*client;launch", "S", 0, 2, "S1")));
			HostSocket launched = host.next(host.portListener);
			assertEquals("CLIENT " + AppClient.Encrypt("S1\u008a") + P, launched.requestLine());
			launched.respond("205 Go" + P + "\r\n\u001b!w");
			assertEquals("ACK", launched.packet('.', ' ', new byte[0]));
			assertEquals(3, HostSocket.showingMainWindows(3));

			spawned.session.close();
			assertEquals(2, HostSocket.showingMainWindows(2));
			assertEquals("ACK", host.packet('.', ' ', new byte[0]));

			launched.session.setSoLinger(true, 0); // a reset, not an orderly close
			launched.session.close();
			assertEquals(1, HostSocket.showingMainWindows(1));
			assertEquals("ACK", host.packet('.', ' ', new byte[0]), "the first session goes on");

			// a refused launch shows its message and ends only its own session
			assertEquals("ACK S\0\2S1", host.packet('$', 'C', HostSocket.bytes(0, 14, "*client;launch", "S", 0, 2, "S1")));
			HostSocket refused = host.next(host.portListener);
			refused.requestLine();
			refused.respond("412 Denied" + P);
			MessageBoxTest.click(MessageBoxTest.dialogWith(JOptionPane.class), "Cancel");
			assertThrows(IOException.class, () -> {
				while (true) refused.read();
			});
			Thread.sleep(1000); // time for a wrong read loop on the closed session to end the client
			assertEquals("ACK", host.packet('.', ' ', new byte[0]), "the first session goes on");
		}
	}
}
