import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A session through NullGUIManager: files, local calls and objects answer as with Swing. */
class NoDisplayTest {
	@TempDir
	Path dir;

	@Test
	void localJobsAnswerWithoutADisplay() throws Exception {
		LocalJobsTest.host = new HostSocket().startClient("guifactoryclassname=NullGUIManagerFactory");
		HostSocket host = LocalJobsTest.host;
		File f = dir.resolve("n.txt").toFile();
		Files.writeString(f.toPath(), "line\n");
		int h = LocalJobsTest.open(' ', 0, f.getPath());
		assertEquals("ACK \u00ff\u00ffline", LocalJobsTest.read(h));
		assertEquals("ACK n.txt", LocalJobsTest.expr(h, "FILENAME"));
		assertEquals("ACK", host.packet('F', 'C', LocalJobsTest.word(h)));
		assertEquals("ACK N\0\0072200004", LocalJobsTest.call('C', "*windx.utl;get_tcb", 29));
		assertEquals("ACK NullGUIManagerFactory", LocalJobsTest.expr(0, "GUIFACTORYCLASSNAME"));
		String p = LocalJobsTest.newObject("java.awt.Point").substring(4);
		assertEquals("ACK", LocalJobsTest.obj('W', 'N', p, "X", "5"));
		assertEquals("ACK 5.0", LocalJobsTest.obj('R', 'N', p, "getX()"));
		String q = LocalJobsTest.newObject("java.awt.Point").substring(4);
		assertEquals("ACK", host.packet('Y', 0x2d, HostSocket.bytes(q)));
		assertEquals("CAN 65", LocalJobsTest.obj('R', 'N', q, "getX()"), "removed");
		assertEquals("ACK " + q, LocalJobsTest.newObject("java.awt.Point"), "its handle is taken again");
		assertEquals(224 + 4, host.packet('f', 'b', new byte[0]).length());
	}
}
