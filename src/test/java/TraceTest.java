import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

/**
 * The launch parameter startdebug=true traces the bytes each way on standard output.
 */
class TraceTest {
	@Test
	void startdebugPrintsTheBytesEachWay() throws Exception {
		// what each thread prints, apart: the window's resize events, traced on the event
		// thread, may come at any time and must not split the reader's lines
		Map<Thread, ByteArrayOutputStream> byThread = new ConcurrentHashMap<>();
		OutputStream out = new OutputStream() {
			public void write(int b) {
				byThread.computeIfAbsent(Thread.currentThread(), t -> new ByteArrayOutputStream()).write(b);
			}
		};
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
		List<String> t = new ArrayList<>();
		for (ByteArrayOutputStream o : byThread.values()) t.add(o.toString("ISO-8859-1"));
		assertTrue(t.stream().anyMatch(s -> s.contains("48-(H)") && s.contains("69-(i)")), "bytes in: " + t);
		assertTrue(t.stream().anyMatch(s -> s.contains("<< 06")), "the ACK out: " + t);
		host.close();
	}
}
