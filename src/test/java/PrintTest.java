/*
 * Checks that text written to the '*winprt*' file is printed when that file is closed. It compiles
 * stubs/PrinterStandIn.java into the temporary directory, loads it with its own class loader, and
 * gives the client a callback that passes the output directory and the whole print job to its main
 * method. The test opens a plain file on each side of the print file to check that handles don't
 * collide. It then writes two pages, closes the print handle, counts the pages in the PostScript
 * that was produced, and reads the plain file to show it stayed open.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Printing to '*winprt*', on the stand-in printer of stubs/ (this machine has none). */
class PrintTest {
	@TempDir
	static Path dir;

	@Test
	void printsWhatWasWrittenWhenThePrintFileCloses() throws Exception {
		// The system compiler gets the test's own class path, so the stub can use the classes
		// under test.
		File classes = dir.resolve("stub").toFile();
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d",
				classes.getPath(), "stubs/PrinterStandIn.java");
		// A fresh URLClassLoader is needed because the stub is compiled at run time and is not on
		// the test class path.
		Method printer = new URLClassLoader(new URL[] { classes.toURI().toURL() }).loadClass("PrinterStandIn")
				.getMethod("main", String[].class);
		File out = dir.resolve("out").toFile();
		// Checked exceptions from the reflective call are wrapped because the callback lambda
		// cannot throw them.
		HostSocket host = new HostSocket().startClient("program=print", all -> {
			try {
				printer.invoke(null, (Object) new String[] { out.getPath(), all });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		host.sendText("\u001b!w");
		String file = dir.resolve("a.txt").toString();
		Files.writeString(Path.of(file), "kept\n");
		int before = host.packet('F', 'O', HostSocket.bytes(32, 0, 0, 0, file.length(), file, 0, 0)).charAt(5);
		String open = host.packet('F', 'O', HostSocket.bytes(32, 0, 0, 0, 8, "*winprt*", 0, 0));
		int h = open.charAt(5);
		int after = host.packet('F', 'O', HostSocket.bytes(32, 0, 0, 0, file.length(), file, 0, 0)).charAt(5);
		assertTrue(h != before && h != after, "a print handle and an open file never share a number");
		// The text holds one ESC FF, so it should print as two pages; ESC LF sits between the
		// first two lines.
		String text = "first page\u001bLFsecond line\u001bFFpage two";
		assertEquals("ACK \u00ff\u00ff", host.packet('F', 'p', HostSocket.bytes(0, h, 0, text.length(), text)));
		assertEquals("ACK", host.packet('F', 'C', HostSocket.bytes(0, h)));
		// ISO-8859-1 maps each byte to one character, so the PostScript can be read as a string
		// whatever bytes it holds.
		String ps = Files.readString(new File(out, "printed-1.ps").toPath(), StandardCharsets.ISO_8859_1);
		// Splitting on the page marker gives one piece more than there are markers, so the count
		// is length - 1.
		assertEquals(2, ps.split("%%Page:").length - 1, "pages printed");
		assertEquals("ACK \u00ff\u00ffkept", host.packet('F', 'R', HostSocket.bytes(0, before, 0, 0)), "the file is still open");
	}
}
