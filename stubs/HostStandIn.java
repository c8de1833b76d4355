/*
 * STAND-IN for the application host, which is not here. It listens on 127.0.0.1 only, plays a
 * script to each session and prints, one line each, what the client sends back. Beside the
 * script it works out each packet's frame and CRC-16, the bytes lost that 206 reports on a
 * reconnect, and whether a LOGIN carries the --user and --password it was given.
 *
 *   java -cp target/classes stubs/HostStandIn.java [options] SCRIPT
 *
 * Options: --port N (10000), --appserver, --user U --password P, --expired,
 * --ssl KEYSTORE --storepass PW, --next-script FILE. See README.md, "The stand-in host".
 *
 * Sessions without a handshake (the session port of a port request, spawn_rmt) are taken on
 * port N+1. Lines of the first session are printed bare, those of later ones after "[n] ".
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HostStandIn {
	static int port = 10000;
	static boolean appServer, expired;
	static String user, password, keyStore, storePass;
	static List<String> script, nextScript;
	static int sessions;
	static final Map<String, Session> dropped = new ConcurrentHashMap<>();
	static Method crc16;

	public static void main(String[] args) throws Exception {
		String scriptFile = null, next = null;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--port": port = Integer.parseInt(args[++i]); break;
			case "--appserver": appServer = true; break;
			case "--user": user = args[++i]; break;
			case "--password": password = args[++i]; break;
			case "--expired": expired = true; break;
			case "--ssl": keyStore = args[++i]; break;
			case "--storepass": storePass = args[++i]; break;
			case "--next-script": next = args[++i]; break;
			default: scriptFile = args[i];
			}
		}
		if (scriptFile == null) {
			System.err.println("usage: java -cp target/classes stubs/HostStandIn.java [--port N] [--appserver]"
					+ " [--user U --password P] [--expired] [--ssl KEYSTORE --storepass PW] [--next-script FILE] SCRIPT");
			System.exit(2);
		}
		script = Files.readAllLines(Paths.get(scriptFile), java.nio.charset.StandardCharsets.ISO_8859_1);
		nextScript = next == null ? new ArrayList<>()
				: Files.readAllLines(Paths.get(next), java.nio.charset.StandardCharsets.ISO_8859_1);
		// the client's own CRC (package-private, so called through reflection from this launcher)
		crc16 = Class.forName("ConnectionControl").getDeclaredMethod("getCrc16", byte[].class, int.class, int.class);
		crc16.setAccessible(true);
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		ServerSocket first;
		if (keyStore != null) {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(new FileInputStream(keyStore), storePass.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, storePass.toCharArray());
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(kmf.getKeyManagers(), null, null);
			first = sc.getServerSocketFactory().createServerSocket(port, 50, lo);
		} else
			first = new ServerSocket(port, 50, lo);
		ServerSocket plain = new ServerSocket(port + 1, 50, lo);
		System.out.println("# listening on " + port + (keyStore != null ? " (TLS)" : "") + ", sessions on " + (port + 1));
		new Thread(() -> {
			try {
				while (true) {
					Socket s = plain.accept();
					new Thread(() -> newSession(s, "").play()).start();
				}
			} catch (IOException e) {
			}
		}).start();
		while (true) {
			Socket s = first.accept();
			new Thread(() -> {
				try {
					if (appServer)
						handshake(s);
					else
						portRequest(s);
				} catch (IOException e) {
					say(null, "# " + e);
				}
			}).start();
		}
	}

	static synchronized Session newSession(Socket s, String id) {
		return new Session(++sessions, s, id, sessions == 1 ? script : nextScript);
	}

	static synchronized void say(Session s, String line) {
		System.out.println(s == null || s.n == 1 ? line : "[" + s.n + "] " + line);
	}

	/** Answers "program;connectString" with the port where sessions are taken. */
	static void portRequest(Socket s) throws IOException {
		String line = readLine(s.getInputStream());
		say(null, "PORT " + line);
		s.getOutputStream().write((port + 1 + "\r\n").getBytes("ISO-8859-1"));
		s.getOutputStream().flush();
		s.close();
	}

	/** The application host's request lines, until a session runs on this socket. */
	static void handshake(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		boolean loggedIn = user == null;
		String line;
		while ((line = readLine(in)) != null) {
			String[] p = line.split(" ", -1);
			String field = p.length > 2 ? p[1] : "", proto = " " + p[p.length - 1];
			List<String> f = decode(field);
			say(null, p[0] + " " + String.join("|", f));
			OutputStream out = s.getOutputStream();
			switch (p[0]) {
			case "SESSION":
				if (!loggedIn) {
					respond(out, "301 Login" + proto);
					break;
				}
				Session ses = newSession(s, "S" + (sessions + 1));
				respond(out, "200 " + ses.id + proto);
				respond(out, "205 Started" + proto);
				ses.play();
				return;
			case "LOGIN":
				if (user != null && !field.equals(AppClient.Encrypt(user + (char) 0x8a + password + (char) 0x8a)))
					respond(out, "405 Invalid" + proto);
				else if (expired)
					respond(out, "302 Expired" + proto);
				else {
					loggedIn = true;
					respond(out, "201 Accepted" + proto);
				}
				break;
			case "PASSWORD":
				loggedIn = true;
				respond(out, "201 Changed" + proto);
				break;
			case "CLIENT":
				respond(out, "205 Launched" + proto);
				newSession(s, f.get(0)).play();
				return;
			case "RECONNECT":
				Session d = dropped.remove(f.get(0));
				if (d == null) {
					respond(out, "429 Unknown session" + proto);
					break;
				}
				respond(out, "206 " + (Long.parseLong(f.get(2)) - d.received) + proto);
				d.sockets.add(s);
				return;
			}
		}
		s.close();
	}

	static void respond(OutputStream out, String line) throws IOException {
		out.write((line + "\r\n").getBytes("ISO-8859-1"));
		out.flush();
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0)
				return b.size() == 0 ? null : b.toString("ISO-8859-1");
			if (c != '\r')
				b.write(c);
		}
		return b.toString("ISO-8859-1");
	}

	/** The fields of a request (AppClient.Encrypt undone: hex of base-40 triples of hex digits). */
	static List<String> decode(String hex) {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i + 4 <= hex.length(); i += 4) {
			int v = Integer.parseInt(hex.substring(i, i + 4), 16);
			for (int d : new int[] { v / 1600, v / 40 % 40, v % 40 })
				if (d > 0)
					digits.append(d <= 10 ? (char) ('0' + d - 1) : (char) ('A' + d - 13));
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i + 2 <= digits.length(); i += 2)
			text.append((char) Integer.parseInt(digits.substring(i, i + 2), 16));
		return List.of(text.toString().split("\u008a", -1));
	}

	/** "\e", "\r", "\n", "\t", "\\", "\"" and "\xHH" in a script string. */
	static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 == s.length()) {
				b.append(c);
				continue;
			}
			c = s.charAt(++i);
			switch (c) {
			case 'e': b.append((char) 27); break;
			case 'r': b.append('\r'); break;
			case 'n': b.append('\n'); break;
			case 't': b.append('\t'); break;
			case 'x': b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	static int oneByte(String t) {
		return t.startsWith("x") && t.length() == 3 ? Integer.parseInt(t.substring(1), 16) : t.charAt(0);
	}

	static String hex(byte[] d) {
		StringBuilder b = new StringBuilder();
		for (byte x : d)
			b.append(b.length() > 0 ? " " : "").append(String.format("%02X", x & 0xff));
		return b.toString();
	}

	static class Session {
		final int n;
		final String id;
		final List<String> script;
		final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
		final BlockingQueue<Socket> sockets = new LinkedBlockingQueue<>();
		Socket sock;
		InputStream in;
		OutputStream out;
		Thread reader;
		volatile long received;
		volatile boolean dropping;

		Session(int n, Socket sock, String id, List<String> script) {
			this.n = n;
			this.id = id;
			this.script = script;
			attach(sock);
		}

		void attach(Socket s) {
			sock = s;
			try {
				in = s.getInputStream();
				out = s.getOutputStream();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			dropping = false;
			reader = new Thread(this::readClient);
			reader.start();
		}

		void play() {
			say(this, "# session " + n + (id.isEmpty() ? "" : " " + id));
			try {
				for (String line : script) {
					line = line.stripLeading();
					if (line.isEmpty() || line.startsWith("#"))
						continue;
					String cmd = line.split(" ", 2)[0], text = line.substring(Math.min(cmd.length() + 1, line.length()));
					String rest = text.trim();
					switch (cmd) {
					case "text": send(unescape(text).getBytes("ISO-8859-1")); break;
					case "bytes":
						for (String h : rest.split("\\s+"))
							out.write(Integer.parseInt(h, 16));
						out.flush();
						break;
					case "packet": packet(rest); break;
					case "wait": reader.join(Integer.parseInt(rest) * 1000L); break;
					case "sleep": Thread.sleep(Long.parseLong(rest)); break;
					case "drop":
						dropping = true;
						dropped.put(id, this);
						sock.close();
						say(this, "# dropped");
						Socket s = sockets.poll(120, TimeUnit.SECONDS);
						if (s == null)
							return;
						attach(s);
						say(this, "# reconnected");
						break;
					case "close": sock.close(); return;
					default: say(this, "# unknown command: " + line);
					}
				}
				reader.join();
			} catch (Exception e) {
				say(this, "# " + e);
			}
		}

		void send(byte[] b) throws IOException {
			out.write(b);
			out.flush();
		}

		/** MAJ MIN FIELD...: frames one packet and waits for its answer unless MAJ has bit 0x80. */
		void packet(String rest) throws Exception {
			List<String> t = new ArrayList<>();
			for (int i = 0; i < rest.length(); i++) {
				if (rest.charAt(i) == ' ')
					continue;
				int j = i;
				if (rest.startsWith("\"", i) || rest.startsWith("s\"", i)) {
					j = rest.indexOf('"', i) + 1;
					while (rest.charAt(j) != '"')
						j += rest.charAt(j) == '\\' ? 2 : 1;
					j++;
				} else
					while (j < rest.length() && rest.charAt(j) != ' ')
						j++;
				t.add(rest.substring(i, j));
				i = j;
			}
			int major = oneByte(t.get(0)), minor = oneByte(t.get(1));
			ByteArrayOutputStream d = new ByteArrayOutputStream();
			for (String f : t.subList(2, t.size())) {
				if (f.startsWith("\"") || f.startsWith("s\"")) {
					byte[] s = unescape(f.substring(f.indexOf('"') + 1, f.length() - 1)).getBytes("ISO-8859-1");
					if (f.startsWith("s")) {
						d.write(s.length >> 8);
						d.write(s.length);
					}
					d.write(s);
				} else {
					long v = f.startsWith("x") ? Long.parseLong(f.substring(1), 16) : Long.parseLong(f.substring(1));
					int size = f.startsWith("w") ? 2 : f.startsWith("d") ? 4 : 1;
					for (int k = size - 1; k >= 0; k--)
						d.write((int) (v >> (8 * k)));
				}
			}
			byte[] data = d.toByteArray();
			int crc = (Integer) crc16.invoke(null, data, data.length, 0);
			ByteArrayOutputStream p = new ByteArrayOutputStream();
			p.write(new byte[] { 0x16, 0x16, 0x16, 0x02, (byte) major, (byte) minor, (byte) (data.length >> 8),
					(byte) data.length, (byte) (crc >> 8), (byte) crc });
			p.write(data);
			replies.clear();
			send(p.toByteArray());
			if ((major & 0x80) == 0)
				while (replies.poll(1, TimeUnit.SECONDS) == null && reader.isAlive())
					;
		}

		int read() throws IOException {
			int c = in.read();
			if (c < 0)
				throw new IOException("closed");
			received++;
			return c;
		}

		/** Prints each thing the client sends, one line each; answers also go to replies. */
		void readClient() {
			try {
				while (true) {
					String line;
					int c = read();
					if (c == 0x16) {
						int k = read();
						if (k == 0x06 || k == 0x86) {
							int len = (read() << 8) | read();
							if (k == 0x86)
								len = (len << 16) | (read() << 8) | read();
							if (len == 0)
								line = "ACK";
							else {
								read();
								read();
								byte[] b = new byte[len];
								for (int i = 0; i < len; i++)
									b[i] = (byte) read();
								line = "ACK " + hex(b) + " \""
										+ new String(b, "ISO-8859-1").replaceAll("[\\x00-\\x1f\\x7f]", ".") + "\"";
							}
						} else if (k == 0x18)
							line = "CAN " + read();
						else if (k == 0x15)
							line = "NAK";
						else
							line = "SYN " + String.format("%02X", k);
						say(this, line);
						replies.add(line);
						continue;
					} else if (c == 0) {
						int k = read();
						if (k == 0x80)
							line = "CTL " + (short) ((read() << 8) | read());
						else if (k == 0xFF)
							line = "MOUSE " + String.format("%02X", read());
						else
							line = String.format("KEY 00 %02X %02X", k, read());
					} else
						line = String.format("KEY %02X", c);
					say(this, line);
				}
			} catch (IOException e) {
				if (!dropping)
					say(this, "# session " + n + " closed");
			}
		}
	}
}
