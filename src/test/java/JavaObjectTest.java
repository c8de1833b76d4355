import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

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
	void anObjectWithASizeIsShownAlsoAtTheTopEdge() throws Exception {
		// x 2, y 0, width 20, height 3 characters, in hundredths
		String id = LocalJobsTest.host.packet('Y', '&', HostSocket.bytes(0, 19, "javax.swing.JButton", 0, 0, 0, 200,
				0, 0, 0, 0, 0, 0, 7, 208, 0, 0, 1, 44)).substring(4);
		int ctl = (id.charAt(0) << 24) | (id.charAt(1) << 16) | (id.charAt(2) << 8) | id.charAt(3);
		Component c = (Component) HostSocket.mainWindow().guiManager.getHighActiveCtrls().get("Ctl" + ctl);
		assertTrue(HostSocket.edt(() -> c.isShowing()), "shown");
		assertEquals(20 * HostSocket.mainWindow().guiManager.getHighCanvas().getTextPlaneModel().getCharWidth(),
				c.getWidth());
	}

	@Test
	void fieldsAreReadByTheirRealNameAndAnUnknownNameIsError88() throws Exception {
		String p = LocalJobsTest.newObject("java.awt.Point").substring(4);
		assertEquals("ACK", LocalJobsTest.obj('W', 'N', p, "X", "5"));
		assertEquals("ACK 5", LocalJobsTest.obj('R', 'N', p, "x.GET()"));
		assertEquals("CAN 88", LocalJobsTest.obj('W', 'N', p, "Z", "5"), "not a field");
	}
}
