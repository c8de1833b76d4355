import java.io.IOException;

/**
 * Opens an address in the system's browser: through the Windows URL handler there, elsewhere
 * through xdg-open.
 */
public class BrowserControl {

	public static void displayURL(String url) throws IOException {
		String[] cmd;
		if (System.getProperty("os.name").startsWith("Windows"))
			cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		else
			cmd = new String[] { "xdg-open", url };
		Runtime.getRuntime().exec(cmd);
	}
}
