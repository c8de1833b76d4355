/*
 * Runs a client whose GUI factory is NullGUIManagerFactory and checks that jobs on Java objects
 * and the 'f' packets still answer without any window. It points LocalJobsTest's static host at
 * this session, so that class's helpers send their packets here. The test creates a Point, sets
 * and reads it by method and by field, removes a second Point and sees that its handle is issued
 * again, then checks the size and flag bytes of the 'f' replies.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A session through NullGUIManager: Java objects and the FIB answer as with Swing. */
class NoDisplayTest {
	@Test
	void localJobsAnswerWithoutADisplay() throws Exception {
		// LocalJobsTest.expr, obj and newObject all talk through LocalJobsTest.host, so it must be
		// set before any of them is called.
		LocalJobsTest.host = new HostSocket().startClient("guifactoryclassname=NullGUIManagerFactory");
		HostSocket host = LocalJobsTest.host;
		assertEquals("ACK NullGUIManagerFactory", LocalJobsTest.expr(0, "GUIFACTORYCLASSNAME"));
		String p = LocalJobsTest.newObject("java.awt.Point").substring(4);
		assertEquals("ACK", LocalJobsTest.obj('W', 'N', p, "X", "5"));
		assertEquals("ACK 5.0", LocalJobsTest.obj('R', 'N', p, "getX()"));
		assertEquals("ACK 5", LocalJobsTest.obj('R', 'N', p, "x"), "a field by its real name");
		String q = LocalJobsTest.newObject("java.awt.Point").substring(4);
		// After this packet carrying q, a read of q is refused and newObject hands out q again, as
		// the next two asserts show.
		assertEquals("ACK", host.packet('Y', 0x2d, HostSocket.bytes(q)));
		assertEquals("CAN 65", LocalJobsTest.obj('R', 'N', q, "getX()"), "removed");
		assertEquals("ACK " + q, LocalJobsTest.newObject("java.awt.Point"), "its handle is taken again");
		// The reply length is the 224-byte block plus the four-character "ACK " prefix.
		assertEquals(224 + 4, host.packet('f', 'b', new byte[0]).length());
		assertEquals("\n\3\7\20", host.packet('f', 'n', LocalJobsTest.word(0)).substring(4 + 20, 4 + 24),
				"the FIN's two flag words, high byte first");
	}
}
