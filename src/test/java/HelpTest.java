/*
 * Checks both branches of the 'H' packet with the client running in its own JVM: an address must
 * show up in the browser log, and other text runs as a command that creates a file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 'H' packet: an address for the browser, else a command. */
class HelpTest {
	@TempDir
	Path dir;

	static String help(HostSocket host, String s) throws Exception {
		// bytes writes each number as a single byte, so 0 followed by the length forms a valid
		// 16-bit length only below 256 chars.
		return host.packet('H', ' ', HostSocket.bytes(0, s.length(), s));
	}

	static boolean appears(File f, String text) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 seconds; with "" it only waits for the file to
		// exist.
		for (int i = 0; i < 100 && !(f.exists() && Files.readString(f.toPath()).contains(text)); i++)
			Thread.sleep(100);
		return f.exists() && Files.readString(f.toPath()).contains(text);
	}

	/** The client in a child JVM with the stand-in browser of stubs/ first on its PATH. */
	@Test
	void opensAnAddressInTheBrowserAndRunsOtherText() throws Exception {
		File log = dir.resolve("browser.log").toFile();
		// The one-element array lets the launcher lambda hand the process back for the finally
		// block.
		Process[] client = new Process[1];
		HostSocket host = new HostSocket().startClient("program=help", all -> {
			ProcessBuilder pb = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
					"localNetworkClientTest", all).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
			// With the stubs directory first on the child's PATH, a program there is found before
			// the system's; XDG_OPEN_LOG names the log the test reads.
			pb.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
			pb.environment().put("XDG_OPEN_LOG", log.getPath());
			try {
				client[0] = pb.start();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		try {
			host.sendText("\u001b!w");
			assertEquals("ACK", help(host, "https://example.com/Help.html"));
			// The log must hold the address followed by a newline.
			assertTrue(appears(log, "https://example.com/Help.html\n"), "the browser was asked for the address");
			File ran = dir.resolve("Ran").toFile();
			// Text that is not an address runs as a command, and the new file shows that it ran.
			assertEquals("ACK", help(host, "touch " + ran));
			assertTrue(appears(ran, ""), "the command ran");
		} finally {
			client[0].destroy();
		}
	}
}
