import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The launch parameter startdebug=true traces the bytes each way on standard output (issue 4,
 * job 7).
 */
class TraceTest {
	@Test
	void startdebugPrintsTheBytesEachWay() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream was = System.out;
		HostSocket host;
		System.setOut(new PrintStream(out, true, "ISO-8859-1"));
		try {
			host = new HostSocket().startClient("program=trace;startdebug=true");
			host.sendText("Hi");
			assertEquals("ACK", host.packet('.', ' ', new byte[0]));
		} finally {
			System.setOut(was);
		}
		String t = out.toString("ISO-8859-1");
		assertTrue(t.contains("48-(H)") && t.contains("69-(i)"), "bytes in: " + t);
		assertTrue(t.contains("<< 06"), "the ACK out: " + t);
		host.close();
	}
}
