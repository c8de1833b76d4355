import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;

import javax.swing.JLayeredPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * What the GUI manager does with a control's packet: where it puts the control, what it answers
 * when a named picture or page cannot be had, and what it reads and writes on the control.
 */
class ControlManagerTest extends ControlTestBase {

	@Test
	void valueOfAGroupWithRadioAndToggleIsTheChosenMembersNumber() throws Exception {
		File png = png();
		assertEquals("ACK", p('R', '&', btn(240, 1, 200, 200, "One", "", "", 0)));
		assertEquals("ACK", p('R', '&', btn(240, 2, 200, 400, "{" + png + "}Two", "", "", 0)));
		show();
		assertEquals("ACK 0", prop(240, "Value", null));
		assertEquals("ACK", p('R', 'N', b(w(240), 2)));
		assertEquals("ACK 2", prop(240, "Value", null));
	}

	@Test
	void aPictureThatCannotBeHadIsReportedAndNoControlAdded() throws Exception {
		// "!sys_none" names no system picture; 'e' scales the picture to the control, 'B' splits a strip
		assertEquals("CAN 12", p('B', '&', btn(241, 0, 1400, 200, "{!sys_none}Scaled", "e", "", 0)));
		assertEquals("CAN 12", p('B', '&', btn(242, 0, 1400, 400, "{!sys_none}Strip", "B", "", 0)));
		assertNull(ctl("241"));
		assertNull(ctl("242"));
	}

	@Test
	void aPageThatCannotBeLoadedIsReportedAndNoControlAdded() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = closed.getLocalPort();
		}
		String url = "http://127.0.0.1:" + port + "/";
		assertEquals("CAN 12", p('M', '&', txt(243, 1400, 600, 2000, 300, '\0', 80, "", "", url, "", '\0', 0)));
		assertNull(ctl("243"));
	}

	@Test
	void aDropBoxOnTheFirstLineIsPutOnTheTextPlane() throws Exception {
		assertEquals("ACK", p('D', '&', txt(244, 3600, 0, 1500, 500, '\0', 0, "", "", "", "", '\0', 0)));
		show();
		assertTrue(HostSocket.edt(() -> ctl("244").getParent()) instanceof JLayeredPane);
	}

	@Test
	void indexZeroWrittenToAMultipleChoiceTableClearsItsSelection() throws Exception {
		// '#': several rows may be selected
		assertEquals("ACK", p('L', '&', txt(245, 3600, 800, 2000, 600, '\0', 0, "#", "[A]l4 [B]l4", "", "", '|', 0)));
		assertEquals("ACK", ControlRulesTest.load(245, -1, "1|2\n3|4\n"));
		show();
		JTable table = (JTable) ctl("245");
		assertEquals("ACK", p('L', 'W', w(245, 2)));
		assertEquals(1, (int) HostSocket.edt(() -> table.getSelectedRow()));
		assertEquals("ACK", p('L', 'W', w(245, 0)));
		assertEquals(-1, (int) HostSocket.edt(() -> table.getSelectedRow()));
	}

	@Test
	void aVerticalBarWithNoGeometryIsTheWindowsScrollBar() throws Exception {
		assertEquals("ACK", p('|', '&', b(w(246), w(0), w(0), w(0), w(0), s(""))));
		pvxScroll bar = (pvxScroll) ctl("246");
		assertTrue(bar.windowScroll);
		assertFalse(bar.spiner);
	}
}
