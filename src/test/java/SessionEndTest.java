/*
 * Runs the real client as a child process and follows each session until the process exits. Each
 * test starts it through HostSocket.startProcess, either with a JavX.properties file in the
 * temporary directory or with a parameter string. It then plays the host side on a HostSocket and
 * ends by closing the session, by force_quit, by refusing a reconnect, or by a TLS failure.
 * closeAndExpectExit covers the normal ending: exit code 0 and "Bye" in the client's out.txt.
 * startAndDrop and tlsListener build the start states that the reconnect and SSL tests share.
 */
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client in a child process, as a user starts it, until its session ends and the process
 * exits: started from JavX.properties, reconnected after a drop, over SSL.
 */
class SessionEndTest {
	/**
	 * A suffix on every host response line in the handshake; the responses here are built as code,
	 * text, then P.
	 */
	static final String P = " PVXAS/1.0";

	/**
	 * JUnit gives each test a fresh directory, so JavX.properties, the key stores and out.txt
	 * never carry over between tests.
	 */
	@TempDir
	File dir;

	/** Lets the client's session end by closing it; the process must exit with 0 after "Bye". */
	static void closeAndExpectExit(HostSocket host, Process p, File dir) throws Exception {
		// Closing the host's end of the session socket is what lets the client's session end.
		host.session.close();
		// The wait is bounded, so a client that hangs fails the test instead of blocking it.
		assertTrue(p.waitFor(20, SECONDS), "client exits");
		assertEquals(0, p.exitValue());
		assertTrue(Files.readString(new File(dir, "out.txt").toPath()).contains("Bye"));
	}

	@Test
	void startsFromJavXPropertiesAndEndsWhenTheHostCloses() throws Exception {
		try (HostSocket host = new HostSocket()) {
			// The client finds this file in its working directory; the port is the host's free
			// listener port, picked at run time.
			Files.writeString(new File(dir, "JavX.properties").toPath(),
					"port=" + host.portListener.getLocalPort() + "\nprogram=demo\nconnectstring=abc\n");
			Process p = HostSocket.startProcess(dir, null);
			try {
				host.answerPortRequest();
				assertEquals("demo;abc", host.portRequest);
				host.sendText("\u001b!wHello");
				assertEquals("ACK", host.packet('.', ' ', new byte[0]));
				closeAndExpectExit(host, p, dir);
			} finally {
				// The child is killed on every path, so a failed assertion leaves no client
				// running.
				p.destroyForcibly();
			}
		}
	}

	/**
	 * Starts a client on the application server in automatic reconnect mode, gives it session S1 and
	 * drops its socket; returns once the client connects again.
	 */
	static Process startAndDrop(HostSocket host, File dir) throws Exception {
		// applicationserver=true makes the client open with a session handshake on the same port,
		// which the following lines answer.
		Process p = HostSocket.startProcess(dir,
				"server=127.0.0.1;port=" + host.portListener.getLocalPort() + ";program=demo;applicationserver=true");
		try {
			host.acceptOn(host.portListener).requestLine();
			host.respond("200 S1" + P + "\r\n205 Go" + P + "\r\n\u001b!w");
			// Sends the *client;setclientinformation call before the drop, so the client has
			// session state when it reconnects.
			host.packet('$', 'C', HostSocket.bytes(0, 28, "*client;setclientinformation", "S", 0, 4, "demo", "S", 0, 4,
					"lead", "N", 0, 1, "3"));
			host.session.close(); // dropped
			// Waits for the client's next connection on the same listener; the caller then reads
			// the RECONNECT line from it.
			host.acceptOn(host.portListener);
			return p;
		} catch (Exception | Error e) {
			p.destroyForcibly();
			throw e;
		}
	}

	@Test
	void reconnectsAfterADropAndEndsAfterForceQuit() throws Exception {
		try (HostSocket host = new HostSocket()) {
			Process p = startAndDrop(host, dir);
			try {
				// The reconnect line carries session ID S1 from startAndDrop, in the same encoded
				// form the client uses elsewhere.
				assertTrue(host.requestLine().startsWith("RECONNECT " + AppClient.Encrypt("S1\u008a")));
				host.respond("206 0" + P);
				Thread.sleep(300); // the packet comes apart from the reply line, and is read whole
				assertEquals("ACK", host.packet('.', ' ', new byte[0]));
				String quit = "perform \"x;force_quit\"";
				// After force_quit the client must not reconnect, so the session close on the next
				// line should end the process.
				assertEquals("ACK", host.packet('$', 'E', HostSocket.bytes(0, quit.length(), quit)));
				closeAndExpectExit(host, p, dir); // no reconnect after force_quit
			} finally {
				p.destroyForcibly();
			}
		}
	}

	@Test
	void anUnknownSessionEndsTheAutomaticReconnect() throws Exception {
		try (HostSocket host = new HostSocket()) {
			Process p = startAndDrop(host, dir);
			try {
				assertTrue(host.requestLine().startsWith("RECONNECT "));
				// A 429 answer to the RECONNECT request is enough to end the client; no further
				// handshake is sent.
				host.respond("429 Unknown session" + P);
				closeAndExpectExit(host, p, dir); // no further reconnect
			} finally {
				p.destroyForcibly();
			}
		}
	}

	/**
	 * Runs the JDK's keytool in dir with every store as PKCS12 under one shared password; a
	 * non-zero exit fails the test, and keytool's output goes to keytool.txt.
	 */
	static void keytool(File dir, String... args) throws Exception {
		java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of(System.getProperty("java.home") + "/bin/keytool"));
		cmd.addAll(java.util.List.of(args));
		cmd.addAll(java.util.List.of("-storetype", "PKCS12", "-storepass", "secret"));
		assertEquals(0, new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "keytool.txt")).start().waitFor());
	}

	/**
	 * A TLS listener on 127.0.0.1 whose certificate names san (a subjectAltName such as
	 * "ip:127.0.0.1"); the client's trust store, trust.p12 in dir, trusts it.
	 */
	ServerSocket tlsListener(String san) throws Exception {
		keytool(dir, "-genkeypair", "-alias", "host", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=" + san,
				"-keystore", "host.p12");
		keytool(dir, "-exportcert", "-alias", "host", "-keystore", "host.p12", "-file", "host.cer");
		// The exported certificate is imported into trust.p12, which startSslClient hands to the
		// client as its trust store.
		keytool(dir, "-importcert", "-noprompt", "-alias", "host", "-file", "host.cer", "-keystore", "trust.p12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(new File(dir, "host.p12")), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// Only key managers are needed on the listening side; null trust managers and a null
		// random leave the JSSE defaults.
		tls.init(kmf.getKeyManagers(), null, null);
		// Port 0 picks a free port; the listener is bound to loopback only, with a backlog of 5.
		ServerSocket listener = tls.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// accept() gives up after 20 seconds, so a client that never connects fails the test
		// instead of hanging it.
		listener.setSoTimeout(20000);
		return listener;
	}

	Process startSslClient(ServerSocket listener) throws Exception {
		// The trust store system properties go on the child JVM's command line, so only the client
		// process trusts this certificate.
		return HostSocket.startProcess(dir,
				"server=127.0.0.1;port=" + listener.getLocalPort() + ";program=demo;applicationserver=true;ssl=true",
				"-Djavax.net.ssl.trustStore=" + new File(dir, "trust.p12"), "-Djavax.net.ssl.trustStorePassword=secret");
	}

	@Test
	void sessionOverSsl() throws Exception {
		try (HostSocket host = new HostSocket(); ServerSocket listener = tlsListener("ip:127.0.0.1")) {
			Process p = startSslClient(listener);
			try {
				// Over TLS, the client still opens with a SESSION request, just as it does over a
				// plain socket.
				assertTrue(host.acceptOn(listener).requestLine().startsWith("SESSION "));
				host.respond("200 S1" + P + "\r\n205 Go" + P + "\r\n\u001b!w");
				assertEquals("ACK", host.packet('.', ' ', new byte[0]));
				closeAndExpectExit(host, p, dir);
			} finally {
				p.destroyForcibly();
			}
		}
	}

	@Test
	void sslRefusesACertificateForAnotherHostAndExitsWithAFailure() throws Exception {
		try (ServerSocket listener = tlsListener("dns:other.example")) {
			Process p = startSslClient(listener);
			try (Socket s = listener.accept()) {
				// The server side of the TLS handshake fails when the client aborts, so the first
				// read throws instead of returning a SESSION line.
				assertThrows(IOException.class, () -> s.getInputStream().read(), "no SESSION request");
				assertTrue(p.waitFor(20, SECONDS), "client exits");
				// The client's out.txt is the failure message, so a wrong exit code shows what the
				// client printed.
				assertNotEquals(0, p.exitValue(), Files.readString(new File(dir, "out.txt").toPath()));
			} finally {
				p.destroyForcibly();
			}
		}
	}
}
