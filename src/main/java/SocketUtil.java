import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Wraps a connected socket: the reader and output stream the session uses, and the port request
 * that asks the host's listener for the port of a new session. The reader is made on first use,
 * so a socket wrapped twice is read by one reader only.
 */
public class SocketUtil {
	Socket sock;
	BufferedReader reader;
	BufferedOutputStream out;

	public SocketUtil(Socket sock) {
		this.sock = sock;
	}

	/**
	 * The socket's input as ISO-8859-1 characters, one a byte.
	 */
	public BufferedReader getBufferdReader() throws IOException {
		if (reader == null)
			reader = new BufferedReader(new InputStreamReader(sock.getInputStream(), "ISO-8859-1"));
		return reader;
	}

	public BufferedOutputStream getBufferdOutputStream() throws IOException {
		if (out == null)
			out = new BufferedOutputStream(sock.getOutputStream());
		return out;
	}

	/**
	 * Sends "program;connectString" as one line and answers the session port that the host
	 * sends back as one line, then closes this socket.
	 */
	public int getNtPort(String program, String connectString) throws IOException {
		BufferedOutputStream o = getBufferdOutputStream();
		o.write(JavXUtil.getBytes(program + ";" + connectString + "\n"));
		o.flush();
		String line = getBufferdReader().readLine();
		sock.close();
		if (line == null)
			throw new IOException("No port from host");
		return Integer.parseInt(line.trim());
	}
}
