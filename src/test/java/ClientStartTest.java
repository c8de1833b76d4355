import static org.junit.jupiter.api.Assertions.assertEquals;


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
			assertEquals(1, HostSocket.showingMainWindows(1), "main window showing");
		}
	}
}
