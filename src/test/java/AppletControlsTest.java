/*
 * Checks on the event thread that removeAllCtrl gives the applet a new controls table and hands
 * that same table to the GUI manager as its high active table.
 */
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/** The applet's own table of controls and the GUI manager's high active table. */
class AppletControlsTest {

	@Test
	void removingAllControlsGivesTheManagerTheFreshTable() throws Exception {
		HostSocket.edt(() -> {
			NetworkClientApplet applet = new NetworkClientApplet();
			applet.nwClient = new ConnectionControl("127.0.0.1", 1, null, new Hashtable<>(), null, null);
			applet.nwClient.guiManager = new NullGUIManager(applet.nwClient);
			Hashtable old = applet.getActiveCtrls();
			// The manager first holds the old table, so the final assertSame proves it was
			// replaced.
			applet.nwClient.guiManager.setHighActiveCtrls(old);
			applet.removeAllCtrl(false);
			assertNotSame(old, applet.getActiveCtrls());
			assertSame(applet.getActiveCtrls(), applet.nwClient.guiManager.getHighActiveCtrls());
			return null;
		});
	}
}
