import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Java objects ('Y' packets) in a Swing session: where a new object is placed, and how its fields
 * are read and set by name. Requests go through LocalJobsTest's helpers.
 */
class JavaObjectTest {
	@BeforeAll
	static void start() throws Exception {
		LocalJobsTest.host = new HostSocket().startClient("program=objects");
		LocalJobsTest.host.sendText("\u001b!w");
	}

	@Test
	void fieldsAreReadByTheirRealNameAndAnUnknownNameIsError88() throws Exception {
		String p = LocalJobsTest.newObject("java.awt.Point").substring(4);
		assertEquals("ACK", LocalJobsTest.obj('W', 'N', p, "X", "5"));
		assertEquals("ACK 5", LocalJobsTest.obj('R', 'N', p, "x.GET()"));
		assertEquals("CAN 88", LocalJobsTest.obj('W', 'N', p, "Z", "5"), "not a field");
	}
}
