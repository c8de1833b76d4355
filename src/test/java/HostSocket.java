import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * The host's side of a session for tests: answers the client's port request, then frames
 * packets to the client's session socket and reads its answers.
 */
class HostSocket implements AutoCloseable {
	final ServerSocket portListener;
	final ServerSocket sessionListener;
	Socket session;
	/** Every session stays reachable, so that none is closed by the collector (see close()). */
	static final java.util.List<Socket> OPEN = new java.util.ArrayList<>();
	InputStream in;
	OutputStream out;
	String portRequest;
	final java.util.List<String> events = new java.util.ArrayList<>();

	HostSocket() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		portListener = new ServerSocket(0, 5, lo);
		sessionListener = new ServerSocket(0, 5, lo);
		portListener.setSoTimeout(20000);
		sessionListener.setSoTimeout(20000);
	}

	/** Starts the client as localNetworkClientTest does, with extra "name=value;" arguments. */
	HostSocket startClient(String args) throws Exception {
		return startClient(args, all -> localNetworkClientTest.main(new String[] { all }));
	}

	/** As startClient(args), but the client is started by launcher, given the whole argument. */
	HostSocket startClient(String args, java.util.function.Consumer<String> launcher) throws Exception {
		launch("server=127.0.0.1;port=" + portListener.getLocalPort() + ";" + args, launcher);
		return answerPortRequest();
	}

	private static void launch(String all, java.util.function.Consumer<String> launcher) {
		Thread t = new Thread(() -> launcher.accept(all), "client");
		t.setDaemon(true);
		t.start();
	}

	private HostSocket(ServerSocket portListener, ServerSocket sessionListener) {
		this.portListener = portListener;
		this.sessionListener = sessionListener;
	}

	/**
	 * Starts the client with applicationserver=true and extra arguments; its first connection
	 * (SESSION/LOGIN requests, then the session) becomes this session.
	 */
	HostSocket startAppClient(String args) throws Exception {
		launch("server=127.0.0.1;port=" + portListener.getLocalPort() + ";applicationserver=true;" + args,
				all -> localNetworkClientTest.main(new String[] { all }));
		return acceptOn(portListener);
	}

	/** Takes the client's next connection on listener as this session (e.g. a reconnect). */
	HostSocket acceptOn(ServerSocket listener) throws IOException {
		session = listener.accept();
		OPEN.add(session);
		session.setSoTimeout(20000);
		in = session.getInputStream();
		out = session.getOutputStream();
		return this;
	}

	/** Another session of the same client (spawned or launched), on its own HostSocket. */
	HostSocket next(ServerSocket listener) throws IOException {
		return new HostSocket(portListener, sessionListener).acceptOn(listener);
	}

	/**
	 * Starts localNetworkClientTest with arg (none if null) in a child process in dir, with the
	 * display inherited; its output goes to dir/out.txt.
	 */
	static Process startProcess(java.io.File dir, String arg, String... jvmOptions) throws IOException {
		return startProcess(dir, localNetworkClientTest.class, arg, jvmOptions);
	}

	/** As startProcess(dir, arg, ...), with main, a class of the client's or of the tests, as the main class. */
	static Process startProcess(java.io.File dir, Class<?> main, String arg, String... jvmOptions) throws IOException {
		java.util.List<String> cmd = new java.util.ArrayList<>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.addAll(java.util.List.of(jvmOptions));
		cmd.add("-cp");
		cmd.add(localNetworkClientTest.class.getProtectionDomain().getCodeSource().getLocation().getPath()
				+ java.io.File.pathSeparator + HostSocket.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		cmd.add(main.getName());
		if (arg != null) cmd.add(arg);
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new java.io.File(dir, "out.txt")).start();
	}

	/** Answers the port request of a client started otherwise and takes its session. */
	HostSocket answerPortRequest() throws IOException {
		try (Socket s = portListener.accept()) {
			portRequest = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1")).readLine();
			s.getOutputStream().write((sessionListener.getLocalPort() + "\n").getBytes("ISO-8859-1"));
			s.getOutputStream().flush();
		}
		return acceptOn(sessionListener);
	}

	/** One request line of an application-host session, without its CR LF. */
	String requestLine() throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = read()) != '\n';)
			if (c != '\r') b.append((char) c);
		return b.toString();
	}

	/** Sends one response line ("code text protocol") of an application host. */
	void respond(String line) throws IOException {
		sendText(line + "\r\n");
	}

	/** Sends text or escape bytes outside packets. */
	void send(byte... b) throws IOException {
		out.write(b);
		out.flush();
	}

	void sendText(String s) throws IOException {
		send(s.getBytes("ISO-8859-1"));
	}

	/** Sends one framed packet without waiting. */
	void packetNoWait(int major, int minor, byte[] data) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] { 0x16, 0x16, 0x16, 0x02, (byte) major, (byte) minor,
				(byte) (data.length >> 8), (byte) data.length });
		int crc = ConnectionControl.getCrc16(data, data.length, 0);
		b.write(crc >> 8);
		b.write(crc);
		b.write(data);
		send(b.toByteArray());
	}

	/**
	 * Sends one packet and returns its answer (see {@link #answer()}); events the client sends
	 * before it are kept in {@link #events}.
	 */
	String packet(int major, int minor, byte[] data) throws Exception {
		packetNoWait(major, minor, data);
		return reply();
	}

	/** What the client sends next, the main window's resize events (CTL -1105) left out. */
	String nextEvent() throws IOException {
		String a;
		while ((a = answer()).equals("CTL -1105"))
			;
		return a;
	}

	/** The next ACK, CAN or NAK; what comes before it is kept in {@link #events}. */
	String reply() throws IOException {
		String a;
		while (!(a = answer()).startsWith("ACK") && !a.startsWith("CAN") && !a.equals("NAK"))
			events.add(a);
		return a;
	}

	String packet(int major, int minor, String data) throws Exception {
		return packet(major, minor, data.getBytes("ISO-8859-1"));
	}

	int read() throws IOException {
		int c = in.read();
		if (c < 0) throw new IOException("client closed the session");
		return c;
	}

	/**
	 * Reads what the client sends next: "ACK" or "ACK <latin-1 data>", "CAN n", "NAK",
	 * "CTL n", "MOUSE ..." or "KEY ...".
	 */
	String answer() throws IOException {
		int c = read();
		if (c == 0x16) {
			int kind = read();
			if (kind == 0x06 || kind == 0x86) {
				int len = (read() << 8) | read();
				if (kind == 0x86) len = (len << 16) | (read() << 8) | read();
				if (len == 0) return "ACK";
				read();
				read();
				byte[] d = in.readNBytes(len);
				return "ACK " + new String(d, "ISO-8859-1");
			}
			if (kind == 0x18) return "CAN " + read();
			if (kind == 0x15) return "NAK";
			return "SYN " + kind;
		}
		if (c == 0) {
			int k = read();
			if (k == 0x80) return "CTL " + (short) ((read() << 8) | read());
			if (k == 0xFF) return "MOUSE " + read();
			return "KEY 00 " + k + " " + read();
		}
		return "KEY " + c;
	}

	static byte[] bytes(Object... parts) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (Object p : parts) {
			if (p instanceof String) b.write(((String) p).getBytes("ISO-8859-1"));
			else b.write(((Number) p).intValue());
		}
		return b.toByteArray();
	}

	/**
	 * Closes the listeners but leaves the session open: the client exits the process when its
	 * last session ends.
	 */
	public void close() throws IOException {
		portListener.close();
		sessionListener.close();
	}
	/** Runs c on the event dispatch thread and returns its result. */
	static <T> T edt(Callable<T> c) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) return c.call();
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> e = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.set(c.call());
			} catch (Exception x) {
				e.set(x);
			}
		});
		if (e.get() != null) throw e.get();
		return r.get();
	}
	/** The newest session's main window, or null. */
	static MainWindow mainWindow() {
		MainWindow w = null;
		for (java.awt.Frame f : java.awt.Frame.getFrames())
			if (f instanceof MainWindow) w = (MainWindow) f;
		return w;
	}

	/** Waits up to 5 seconds for expected main windows to show; answers how many show. */
	static int showingMainWindows(int expected) throws InterruptedException {
		int n = 0;
		for (int i = 0; i < 50; i++) {
			n = 0;
			for (java.awt.Frame f : java.awt.Frame.getFrames())
				if (f instanceof MainWindow && f.isShowing()) n++;
			if (n == expected) break;
			Thread.sleep(100);
		}
		return n;
	}
}
