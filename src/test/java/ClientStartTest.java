import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;

import org.junit.jupiter.api.Test;

/**
 * The client as localNetworkClientTest starts it: port request, session socket, main window, and
 * the answer to a packet.
 */
class ClientStartTest {

	@Test
	void connectsShowsItsWindowAndAnswersAPacket() throws Exception {
		try (HostSocket host = new HostSocket().startClient("program=demo")) {
			assertEquals("demo;", host.portRequest);
			host.sendText("Hello\u001b!w");
			assertEquals("ACK", host.packet('.', ' ', new byte[0]));
			boolean shown = false;
			for (int i = 0; i < 50 && !shown; i++) {
				for (Frame f : Frame.getFrames())
					shown |= f instanceof MainWindow && f.isShowing();
				Thread.sleep(100);
			}
			assertTrue(shown, "main window showing");
		}
	}
}
