/*
 * Plays a short silent WAVE file through the player named in the client's start parameters and
 * checks the answer to each 'm' command, including the CTL sent when the clip ends. A sound card
 * class is compiled at run time from stubs/sound into the temporary directory and loaded through a
 * class loader made the thread's context loader before the session starts. media frames a command
 * as a zero byte, a length and the text, then an optional two-byte control number for NOTIFY.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 'm' packet through the player named by multimediaplayerclassname, on the stand-in sound card
 * of stubs/sound (this machine has none).
 */
class MediaTest {
	@TempDir
	static Path dir;
	static HostSocket host;

	static String media(String command, int... ctl) throws Exception {
		// The control number goes high byte then low byte, so 700 gives 0x02 0xBC; with none the
		// body ends at the command text.
		String notify = ctl.length == 0 ? "" : "" + (char) (ctl[0] >> 8) + (char) (ctl[0] & 0xff);
		return host.packet('m', ' ', HostSocket.bytes(0, command.length(), command, notify));
	}

	@Test
	void playsAClipAndNotifiesItsEnd() throws Exception {
		File card = dir.resolve("card").toFile();
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", card.getPath(), "stubs/sound/StandInSoundCard.java");
		ClassLoader sound = new URLClassLoader(new URL[] { card.toURI().toURL(), new File("stubs/sound/").toURI().toURL() });
		Thread.currentThread().setContextClassLoader(sound); // before AWT starts: its threads take it
		File wav = dir.resolve("beep.wav").toFile();
		// 1600 bytes at 8000 samples a second, 8 bits mono, make the 0.2 s clip.
		byte[] silence = new byte[1600];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), new AudioFormat(8000, 8, 1, true, false),
				silence.length), AudioFileFormat.Type.WAVE, wav);

		host = new HostSocket().startClient("multimediaplayerclassname=ClipMediaPlayer");
		host.sendText("\u001b!w");
		assertEquals("ACK \0\0", media("OPEN " + wav + " ALIAS beep"));
		assertEquals("ACK \0\0", media("PLAY beep NOTIFY", 700));
		assertEquals("CTL 700", host.answer(), "sent when the 0.2 s clip has played");
		assertEquals("ACK \0\0", media("REWIND beep"));
		assertEquals("ACK \0\0", media("WINDOW other STATE SHOW CONTROLPANELCOMPONENT"), "no player, nothing to show");
		assertEquals("ACK \0\0", media("WINDOW other HANDLE"), "no view, nothing to place");
		assertEquals("ACK \0\0", media("WINDOW beep HANDLE"), "its view in the window");
		assertEquals("ACK \0\0", media("PUT beep DESTINATION AT 5 6 150 20"));
		assertEquals("ACK \0\0" + "5 6 150 20", media("WHERE beep"));
		assertEquals("CAN 11", media("PLAY other"));
		assertEquals("ACK \0\0", media("CLOSE beep"));
		assertEquals("CAN 12", media("OPEN " + dir.resolve("none.wav") + " ALIAS none"));
	}
}
