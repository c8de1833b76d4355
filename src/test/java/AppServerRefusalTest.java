import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * A refused application-host session shows the refusal in a message box (after it the client
 * ends; the box is left open here so that this JVM lives on).
 */
class AppServerRefusalTest {

	@Test
	void refusalShowsItsMessage() throws Exception {
		try (HostSocket host = new HostSocket().startAppClient("program=demo")) {
			host.requestLine();
			host.respond("412 Denied PVXAS/1.0");
			Object shown = null;
			for (int i = 0; i < 100 && shown == null; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						shown = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
				Thread.sleep(100);
			}
			assertEquals("Access to Server has been Denied.", shown);
		}
	}
}
