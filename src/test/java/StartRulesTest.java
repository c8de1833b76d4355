/*
 * Checks the start protocol below the windows. First the port request goes to a real socket and
 * its reply is parsed into a port. Then the AppClient handshake runs against in-memory streams,
 * each response set giving a result and a message. Last, ConnectionControl's reply frames and CRC
 * are checked byte by byte. The tests don't share state; each builds its own AppClient or
 * ConnectionControl.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Socket;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/** The rules the start rests on: the port request, the host's response codes, the reply framing. */
class StartRulesTest {
	/**
	 * Unlike other tests, P here ends with CRLF, so each response string can be used as one whole
	 * line.
	 */
	static final String P = " PVXAS/1.0\r\n";

	@Test
	void portRequestCarriesProgramAndConnectString() throws Exception {
		try (HostSocket host = new HostSocket()) {
			// getParamArgs stores the parsed parameters where establishConnection reads them, so
			// it must run first.
			JavXUtil.getParamArgs(new StringTokenizer(
					"server=127.0.0.1;port=" + host.portListener.getLocalPort() + ";program=demo;connectString=abc", ";"));
			// establishConnection blocks until the port reply arrives, so it runs on another
			// thread while this one plays the host.
			CompletableFuture<ConnectionControl> cc = CompletableFuture.supplyAsync(() -> JavXUtil.establishConnection(null));
			try (Socket s = host.portListener.accept()) {
				assertEquals("demo;abc", new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1")).readLine());
				// The reply has a leading space and a CRLF; the client still reads it as port
				// 4321.
				s.getOutputStream().write(" 4321\r\n".getBytes("ISO-8859-1"));
				s.getOutputStream().flush();
				assertEquals(4321, cc.get().getPort());
			}
		}
	}

	/** Runs the handshake against the given response lines; returns what the client sent. */
	static String handshake(AppClient c, boolean expected, String responses) throws Exception {
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// Replacing both streams lets connectToAppServer run with no socket: output is captured
		// and responses come from the string.
		c.out = new BufferedOutputStream(sent);
		c.in = new BufferedReader(new StringReader(responses));
		assertEquals(expected, c.connectToAppServer(), responses);
		// ISO-8859-1 turns each byte sent into one character, so the encoded bytes compare exactly
		// with AppClient.Encrypt's output.
		return sent.toString("ISO-8859-1");
	}

	@Test
	void hostRefusalsAndACancelledLoginEndTheHandshake() throws Exception {
		Hashtable<String, String> params = new Hashtable<>();
		params.put("program", "demo");
		AppClient c = new AppClient(null, null, params, null);
		// With program=demo, the SESSION line carries the encoded program name; the 200 line's
		// text becomes the SessionID checked next.
		assertEquals("SESSION " + AppClient.Encrypt("demo\u008aT0\u008a\u008a\u008a\u008a") + P,
				handshake(c, true, "200 S9" + P + "205 Go" + P));
		assertEquals("S9", c.SessionID);
		// Each pair is a response set and the message retMsg must hold; the empty set ends the
		// stream with no answer at all, which gives the timeout message.
		String[][] refusals = { { "405 x" + P, "Invalid Login, Please Try Again" },
				{ "410 x" + P, "The Server has denied you Access. \n Reason: Interactive Console Access is Denied." },
				{ "200 S9" + P + "412 x" + P, "Access to Server has been Denied." },
				{ "", "Connection Timed Out waiting for your application to start" } };
		for (String[] r : refusals) {
			handshake(c, false, r[0]);
			assertEquals(r[1], c.retMsg);
		}
		handshake(c, false, "414 x" + P);
		handshake(c, false, "414 \tFull\u008aTry later" + P);
		assertEquals("    Full\nTry later", c.retMsg, "the host's text, a leading tab too");
		// without a program the session is the console's
		assertEquals("SESSION " + AppClient.Encrypt("console\u008aT0\u008a\u008a\u008a\u008a") + P,
				handshake(new AppClient(null, null, new Hashtable<>(), null), true, "200 S9" + P + "205 Go" + P));

		// login=true goes to the login box first; an empty user name (cancel) sends nothing
		params.put("login", "true");
		ConnectionControl cc = new ConnectionControl("127.0.0.1", 1, null, params, null, null);
		// A NullGUIManager is set so the login box can run without a display; with an empty user
		// name the handshake fails and sends nothing.
		cc.guiManager = new NullGUIManager(cc);
		assertEquals("", handshake(new AppClient(null, null, params, cc), false, "200 S9" + P + "205 Go" + P));
	}

	@Test
	void replyFramingAndCrc() throws Exception {
		// This is the usual CRC check input "123456789"; a change of polynomial or start value
		// would show here first.
		assertEquals(0xBB3D, ConnectionControl.getCrc16("123456789".getBytes("ISO-8859-1"), 9, 0));
		Hashtable<String, String> params = new Hashtable<>();
		ConnectionControl cc = new ConnectionControl("127.0.0.1", 1, null, params, null, null);
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		cc.out = new BufferedOutputStream(sent);

		cc.synAck(new byte[0]);
		// An empty body gives a four-byte frame, 16 06 and a zero two-byte length, with no CRC.
		assertEquals("16 06 00 00", hex(sent.toByteArray()));
		sent.reset();
		cc.synAck("123456789".getBytes("ISO-8859-1"));
		// For nine bytes the length is 00 09, then the CRC BB 3D, high byte first, then the body.
		assertEquals("16 06 00 09 BB 3D 31 32 33 34 35 36 37 38 39", hex(sent.toByteArray()));
		sent.reset();
		byte[] big = new byte[40000];
		cc.synAck(big);
		int crc = ConnectionControl.getCrc16(big, big.length, 0);
		// A 40000-byte body doesn't fit the short form; the second byte becomes 86 and the length
		// takes four bytes, 00 00 9C 40, since 40000 = 0x9C40.
		assertEquals("16 86 00 00 9C 40 " + hex(new byte[] { (byte) (crc >> 8), (byte) crc }),
				hex(Arrays.copyOf(sent.toByteArray(), 8)));
		// The header is eight bytes: two for the start, four for the length and two for the CRC,
		// with the body following.
		assertEquals(8 + big.length, sent.size());
		sent.reset();
		cc.synCan(12);
		cc.synCan(13); // one CAN a packet: the second is not sent
		// Only 12 (0x0C) appears, after 16 18.
		assertEquals("16 18 0C", hex(sent.toByteArray()));
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(s.length() > 0 ? " " : "").append(String.format("%02X", x & 0xff));
		return s.toString();
	}
}
