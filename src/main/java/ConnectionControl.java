/*
 * Runs one client session of a byte-stream GUI protocol over a socket. connect opens the socket
 * with retries, and handleConnection optionally logs in through AppClient and then loops on
 * readSyncPkt. readSyncPkt reads a header of three SYN bytes and STX, the major and minor codes, a
 * length and two check bytes, loads the payload into dta and hands this object to the GUI manager
 * so that run dispatches it. run reaches GUI, file, print, clipboard, media and local-command
 * handlers and answers through synAck, synAckFile or synCan, with the shared err and turbo flags
 * deciding whether its closing acknowledgement goes out. Stream failures end in freeUpFrame, which
 * reconnects or closes the session.
 */
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds one session's streams, counters and GUI manager. Several instances can be live at once,
 * and they share the static flags, the cached file factories and spawnCtr.
 */
public class ConnectionControl extends PvxHost {

	/**
	 * Major code of the last packet header read by readSyncPkt; values above 0x7f carry the turbo
	 * bit, which run strips.
	 */
	int major;

	/**
	 * Minor code of the last header, with the high bit already removed when it flagged a four-byte
	 * length.
	 */
	int minor;

	int retcode;

	/**
	 * Control number handed to the GUI manager for the PUT and WINDOW media commands.
	 */
	int MEDIA_PLAYER_CTL = 100001;

	/**
	 * Slots 0 to 254 marking channels in use, for instance by a print plane whose slot holds its
	 * own number; created on the first call to getFileNumber.
	 */
	int[] fileHandles;

	/**
	 * Payload of the last packet. It is left unchanged when a packet has no data, and the print
	 * path in run replaces it.
	 */
	byte[] dta;

	/**
	 * When not null, keeps the newest bytes written; it is handed to AppClient.reConnect so that a
	 * new connection can resend them.
	 */
	byte[] sentBuffer;

	char[] dataBuf;

	/**
	 * Static flags are shared by every session in the process; pvx_frms and DEBUG come from launch
	 * parameters and spwEmbed from spawn_rmt.
	 */
	public static boolean pvx_frms;

	public static boolean spwEmbed;

	public static boolean DEBUG;

	public static boolean RECORDING;

	public static boolean tabAsEnter;

	/**
	 * Number of live sessions; freeUpFrame decrements it under the class lock and ends the applet
	 * or the process when it reaches zero.
	 */
	public static int spawnCtr = 1;

	private AppClient appClient;

	public String host;

	public int port;

	private Socket client;

	private SocketUtil socketUtil;

	public BufferedReader intry;

	public BufferedOutputStream out;

	private URL urlConnection;

	public boolean webstart;

	public boolean Jkio;

	/**
	 * Keeps handleConnection reading packets; freeUpFrame clears it.
	 */
	public boolean readLoop;

	/**
	 * Set once run has already answered the current packet through synCan, synAck or synAckFile.
	 * It blocks any further cancel and run's closing acknowledgement, and is cleared in run's
	 * finally block.
	 */
	public boolean err;

	public boolean printIt;

	/**
	 * Set by force_quit or by major 'z'; it stops freeUpFrame from trying to reconnect.
	 */
	public boolean endSession;

	/**
	 * True while run handles a packet whose major code had its high bit set, or a major 'P'
	 * packet; no acknowledgement or cancel is sent for it.
	 */
	private boolean turbo;

	public PvxBaseWindow applet;

	public PvxBaseWindow spwner;

	Hashtable pvxBMPs = new Hashtable();

	Hashtable params = new Hashtable(15);

	/**
	 * PrintPlane objects keyed "Printable" plus the channel number, created when *winprt* is
	 * opened.
	 */
	Hashtable printPlanes;

	/**
	 * Counted only while an AppClient exists.
	 */
	public int recvBytes;

	/**
	 * Counts every byte written when sentBuffer exists, otherwise only while an AppClient exists;
	 * the count can exceed SENT_BUF_SIZE.
	 */
	public int sentBytes;

	/**
	 * Open local files indexed by channel; getFileNumber and getOpenLocalFileNumber start their
	 * search at 1, so index 0 is not handed out.
	 */
	AbstractPvxFile[] localFiles = new AbstractPvxFile[255];

	/**
	 * Factories are loaded by class name on first use and then cached statically for all sessions.
	 */
	static AbstractPvxFileFactory serialFactory;

	static AbstractPvxFileFactory kioFactory;

	static AbstractPvxFileFactory objectFactory;

	static String kioFactoryClassName;

	static String serialFactoryClassName;

	static String multiMediaPlayerClassName;

	static String objectReaderFactoryClassName;

	String guiFactoryClassName;

	AbstractGUIManagerFactory guiManagerFactory;

	GUIManagerI guiManager;

	AbstractMultiMediaPlayer multiMediaPlayer;

	/**
	 * Capacity of sentBuffer; write(int) uses the same size through its last index, 64999.
	 */
	static final int SENT_BUF_SIZE = 65000;

	// protocol characters
	static final int SYN = 0x16, STX = 0x02, ACK = 0x06, NAK = 0x15, CAN = 0x18, ESC_CHAR = 0x1B;

	public static JavXUtil javXUtil = JavXUtil.getInstance();

	/**
	 * Stores the endpoints. client may already be connected, in which case connect skips its retry
	 * loop. A null applet marks the whole process as standalone through the static isApplet.
	 */
	public ConnectionControl(String host, int port, PvxBaseWindow applet, Hashtable params, PvxBaseWindow spwner,
			Socket client) {

		if (applet == null) {
			JavXUtil.isApplet = false;
		} else {
			JavXUtil.isApplet = true;
			this.applet = applet;
		}

		this.client = client;
		this.host = host;
		this.port = port;
		this.spwner = spwner;

		// Launch parameters are read here so that connect can rely on the factory class names.
		setParams(params);
	}

	/**
	 * Prints fixed start-up lines to standard output.
	 */
	public static final void printReleaseInfo() {
		System.out.println("Starting JavX ");
		System.out.println("JavX Version: 2200004");
		System.out.println("Release Date: 7 March 2005");
	}

	/**
	 * Booleans follow new Boolean(String): only "true", in any case, gives true, so "yes" or "1"
	 * give false. startdebug is read after debug and wins when both exist, and it also turns on
	 * byte tracing. Absent keys get defaults, except objectReaderFactoryClassName, which keeps its
	 * earlier static value.
	 */
	private void setParams(Hashtable p) {
		params = p;

		if (params.containsKey("pvx_frms")) {
			pvx_frms = (new Boolean((String) params.get("pvx_frms"))).booleanValue();
		} else {
			pvx_frms = true;
		}

		if (params.containsKey("debug")) {
			DEBUG = (new Boolean(((String) params.get("debug")).trim())).booleanValue();
		}
		if (params.containsKey("startdebug")) {
			DEBUG = (new Boolean(((String) params.get("startdebug")).trim())).booleanValue();
			javXUtil.TRACE = DEBUG;
		}
		if (params.containsKey("webstart")) {
			webstart = (new Boolean(((String) params.get("webstart")).trim())).booleanValue();
		}
		if (params.containsKey("kiofactoryclassname")) {
			kioFactoryClassName = ((String) params.get("kiofactoryclassname")).trim();
		} else {
			kioFactoryClassName = "JkioFileFactory"; // default
		}
		if (params.containsKey("serialfactoryclassname")) {
			serialFactoryClassName = ((String) params.get("serialfactoryclassname")).trim();
		} else {
			serialFactoryClassName = "PvxSerialFileFactory"; // default
		}

		if (params.containsKey("guifactoryclassname")) {
			guiFactoryClassName = ((String) params.get("guifactoryclassname")).trim();
		} else {
			// Sentinel value that initGuiManager replaces with a factory found on the class path.
			guiFactoryClassName = "NO_GUI_MANGER_CLASSNAME";
		}

		if (params.containsKey("multimediaplayerclassname")) {
			multiMediaPlayerClassName = ((String) params.get("multimediaplayerclassname")).trim();
		} else {
			multiMediaPlayerClassName = "";
		}

		if (params.containsKey("objectreaderfactoryclassname")) {
			objectReaderFactoryClassName = ((String) params.get("objectreaderfactoryclassname")).trim();
		}

	}

	/**
	 * Must run after initGuiManager has set guiManager; an applet also becomes the top container.
	 */
	private void initSession() {

		guiManager.initSession(applet);

		if (applet != null) {
			guiManager.setTopContainer(applet);
		}
	}

	/**
	 * Builds guiManager from the named factory, creating the factory only once per instance. It
	 * returns false on any exception, including a missing class or one that is not an
	 * AbstractGUIManagerFactory.
	 */
	private boolean initGuiManager() {

		System.out.println("Loading " + guiFactoryClassName);
		try {
			if (guiManagerFactory == null) {
				if (guiFactoryClassName.equals("NO_GUI_MANGER_CLASSNAME")) {
					// Prefers the Swing factory when its class file can be found beside this
					// class, and falls back to the AWT factory.
					if (getClass().getResource("SwingGUIManagerFactory.class") != null) {
						guiFactoryClassName = "SwingGUIManagerFactory";
					} else {
						guiFactoryClassName = "AWTGUIManagerFactory";
					}
				}
				guiManagerFactory = (AbstractGUIManagerFactory) Class.forName(guiFactoryClassName).newInstance();
				// Records the chosen name so that a later FIN request for GUIFACTORYCLASSNAME in
				// run can return it.
				javXUtil.params.put("guifactoryclassname", guiFactoryClassName);
			}
			guiManager = guiManagerFactory.makeGUIManager(this);

			return true;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Synchronized because wait needs this object's monitor. Without a GUI manager the session
	 * cannot report anything, so an applet is destroyed and a standalone process exits with -1.
	 */
	public synchronized void connect() {

		err = false;

		if (initGuiManager() == false || guiManager == null) {
			System.out.println("Can't run without a GUIManager Factory");
			System.out.println("guiFactoryClassName: " + guiFactoryClassName + " not found");

			if (applet != null) {
				applet.destroy();
			} else {
				System.exit(-1);
			}
		}

		try {
			int ctr = 0;

			// Up to 100 attempts 250 ms apart, about 25 seconds. Only ConnectException is retried,
			// so an unknown host leaves through the outer catch at once.
			while (client == null && ctr < 100) {
				try {
					client = new Socket(host, port);
				} catch (ConnectException ce) {
					System.out.println("Trying to connect on Socket = " + port + " Attempt Number " + ctr);
					try {
						wait(250);
					} catch (InterruptedException ie) {
					}
				}
				ctr++;
			}
			if (client == null) {
				System.out.println(" Could not connect to host");
				guiManager.messageBox("Connection Error", "Unable to connect to host on Socket " + port);
				freeUpFrame();
				return;
			}
			// Disables Nagle's algorithm so that small protocol packets go out at once.
			client.setTcpNoDelay(true);
			handleConnection();
		} catch (UnknownHostException e) {
			System.out.println("Unknown host: " + host);
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("IOException: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Blocks this thread for the life of the session, until freeUpFrame clears readLoop.
	 */
	private void handleConnection() throws IOException {

		socketUtil = new SocketUtil(client);
		out = socketUtil.getBufferdOutputStream();
		intry = socketUtil.getBufferdReader();

		// Expects the applicationserver parameter to be present.
		if (((String) params.get("applicationserver")).equalsIgnoreCase("true")) {
			// spawn_rmt in run sets hthostspawn just before spawning, so the next session skips
			// the login step; removing the key makes it act only once.
			if (params.containsKey("hthostspawn") && ((String) params.get("hthostspawn")).equals("true")) {
				params.remove("hthostspawn");
			} else {
				appClient = new AppClient(out, intry, params, this);
				boolean launchOK = false;
				if (spawnCtr > 1) { // if we are a spawned session
					Vector callArgs = (Vector) params.get("callArgs");
					launchOK = appClient.launch(callArgs);
				} else {
					launchOK = appClient.connectToAppServer();
				}
				if (!launchOK) {
					System.out.println("Attempt to connect to ProvideX Application Server failed");
					if (appClient.retMsg != null) { // null: the user cancelled the login
						guiManager.messageBox("Error", appClient.retMsg);
					}
					freeUpFrame();
					return;
				} else {
					System.out.println("Connected to ProvideX Application Server");
				}
			}
		}

		// The GUI session starts only after any login succeeded; the read loop follows.
		initSession();

		readLoop = true;
		while (readLoop) {
			if (javXUtil.TRACE) {
				System.out.println("");
			}

			readSyncPkt();
		}
	}

	/**
	 * Replaces the streams in place, so later reads and writes use the new connection.
	 */
	public void setPipe(BufferedReader intry, BufferedOutputStream out, SocketUtil su) {
		this.intry = intry;
		this.out = out;
		this.socketUtil = su;
	}

	/**
	 * Plain acknowledgement with a zero length and no check bytes.
	 */
	public void synAck() {
		write(SYN);
		write(ACK);
		write(0);
		write(0);
		writeflush();
	}

	/**
	 * Fixed acknowledgement for file writes: SYN, ACK, a length of 2, then four constant bytes.
	 * write(-1) sends 0xFF because OutputStream.write keeps only the low eight bits.
	 */
	public void synAckFile() {
		write(SYN);
		write(ACK);
		write(0);
		write(2);
		write(0xB0);
		write(1);
		write(-1);
		write(-1);

		writeflush();
	}

	// version of synAck with args
	public void synAck(byte[] args) {
		// Lengths above 32767 use the marker 0x86, which is ACK with its high bit set, and a
		// four-byte length; other lengths use ACK and two bytes. A five-byte reply goes out as 16
		// 06 00 05, then the two check bytes from getCrc16, then the five bytes.
		int len = args.length;

		short s;
		if (len > 32767) {
			write(SYN);
			write(0x86);
			write((byte) (len >> 24 & 0xff));
			write((byte) (len >> 16 & 0xff));
			write((byte) (len >> 8 & 0xff));
			write((byte) len & 0xff);

		} else {
			s = (short) len;
			write(SYN);
			write(ACK);
			write((byte) (s >> 8));
			write((byte) (s >> 0));
		}

		// An empty reply carries no check bytes.
		if (len > 0) {
			int ch16 = getCrc16(args, len, 0);
			write((byte) ((ch16 >> 8) & 0xff));
			write((byte) (ch16 & 0xff));
		}
		write(args);

		writeflush();
	}

	public void synNak() {
		write(SYN);
		write(NAK);
		writeflush();
	}

	/**
	 * Sends at most one cancel per packet. Turbo packets get none, an earlier answer (err) blocks
	 * it, and a code equal to ignErr is dropped. Setting err stops run's closing synAck.
	 */
	public void synCan(int code) {
		if (!turbo && !err && code != javXUtil.ignErr) {
			write(SYN);
			write(CAN);
			write((byte) code);
			writeflush();
			err = true;
		}
		return;
	}

	/**
	 * Polls every 100 ms up to 400 times, about 40 seconds, and returns false if nothing arrives;
	 * an interrupt also ends the wait with false.
	 */
	public synchronized boolean waitForSynChar() throws IOException {
		if (intry.ready()) {
			return true;
		}
		try {
			int i = 0;
			while (i < 400) {
				wait(100);
				if (intry.ready()) {
					return true;
				}
				i++;
			}
		} catch (InterruptedException e) {
		}
		return false;
	}

	/**
	 * Peeks for SYN, SYN, STX and always resets to the mark, so the bytes stay in the stream for
	 * readSyncPkt.
	 */
	public boolean isSynPacket() {
		try {

			intry.mark(3);
			for (int i = 0; i < 2; i++) {
				if (waitForSynChar() && rawRead() == SYN) {
					// OK continue
				} else {
					return false;
				}
			}
			if (waitForSynChar() && rawRead() == STX) {
				return true;
			}
		} catch (IOException io) {
			return false;
		} finally {
			try {

				intry.reset();
			} catch (IOException i) {
			}
		}

		return false;
	}

	/**
	 * Reads one payload byte and skips a continuation header that can appear inside a long packet.
	 * After three SYN bytes and STX come the major and minor codes, a two-byte length and a
	 * two-byte offset; all are discarded and the next byte is returned. A shorter SYN run is not a
	 * header: the stream goes back to the mark and the first SYN is returned as data.
	 */
	public int read() {
		int data;
		try {
			intry.mark(4);
			int i = 1;
			data = rawRead();
			// Stops after four bytes and reads ahead only while bytes are buffered, so a SYN at
			// the end of the available input is returned as data.
			while (data == SYN && i < 4 && intry.ready()) {
				i++;
				data = rawRead();
			}
			if (i == 4 && data == STX) {
				if (javXUtil.TRACE) {
					System.out.print("-Split Packet ");
				}
				rawRead(); // skip maj min
				rawRead();
				int len = ((rawRead() & 0xff) << 8) | rawRead();
				int off = ((rawRead() & 0xff) << 8) | rawRead();
				data = rawRead();
			} else {
				if (i > 1) {
					if (appClient != null) {
						recvBytes = -i;
					}
					reset();
					data = rawRead();
				}
			}
			return data;
		} catch (IOException io) {
			return freeUpFrame();
		}
	}

	/**
	 * Reads at once when a byte is buffered; otherwise it waits through waitForData, which may
	 * send NAK and throw.
	 */
	public int nonBlockingRawRead() throws IOException {
		int data = -1;
		if (intry.ready()) {
			data = rawRead();
		} else {
			data = waitForData();
		}
		return data;
	}

	/**
	 * Checks every 500 ms up to 20 times, about 10 seconds. On timeout it sends SYN NAK and throws
	 * IOException for the caller to handle.
	 */
	public synchronized int waitForData() throws IOException {
		int i = 0;
		boolean ready = false;
		int data = -1;
		try {
			while (i < 20) {
				wait(500);
				ready = intry.ready();
				if (ready) {
					break;
				}
				i++;
			}
		} catch (InterruptedException e) {
		}
		if (ready) {
			data = rawRead();
		} else {
			synNak();
			throw new IOException();
		}
		return data;
	}

	/**
	 * Peeks whether the next four characters are spaces and resets, so nothing is consumed; a read
	 * failure ends the session.
	 */
	public boolean checkForTab() {
		try {
			intry.mark(4);
			if ((intry.read() == ' ') && (intry.read() == ' ') && (intry.read() == ' ') && (intry.read() == ' ')) {
				return true;
			}
		} catch (IOException io) {
			freeUpFrame();
		} finally {
			try {
				intry.reset();
			} catch (IOException i) {
			}
		}
		return false;
	}

	/**
	 * Returns -1 at end of stream, as BufferedReader.read does. An IOException goes to
	 * freeUpFrame, which returns either the first byte of a reconnected stream or -1.
	 */
	public int rawRead() {
		try {
			int byteRead = intry.read();
			if (appClient != null) {
				recvBytes++;
			}
			if (javXUtil.TRACE) {
				// Two-digit hex trace: byte 0x1A ORed with 0x100 gives 0x11A, printed as "11a",
				// and substring(1) leaves "1a"; the OR keeps a leading zero such as "05".
				System.out.print(Integer.toString((byte) byteRead & 0xff | 0x100, 16).substring(1));
				if (Character.isLetterOrDigit((char) byteRead)) {
					System.out.print("-(" + (char) byteRead + ") ");
				}
			}
			return byteRead;
		} catch (IOException io) {
			return freeUpFrame();
		}
	}

	/**
	 * Fills exactly length chars, looping because a single BufferedReader read may return fewer.
	 * Continuation reads fill from index readed, so callers pass offset 0, as readSyncPkt does. A
	 * stream that ends within the payload becomes EOFException and then freeUpFrame.
	 */
	public int read(char[] cbuf, int offset, int length) {
		try {
			int readed = intry.read(cbuf, offset, length);
			while (readed < length) {
				int more = readed < 0 ? -1 : intry.read(cbuf, readed, length - readed);
				if (more < 0) // the peer closed within the data
					throw new java.io.EOFException();
				readed += more;
			}

			if (appClient != null) {
				recvBytes += readed;
			}
			if (javXUtil.TRACE) {
				for (int k = 0; k < length; k++) {
					System.out.print(Integer.toString((byte) cbuf[k] & 0xff | 0x100, 16).substring(1));
					if (Character.isLetterOrDigit(cbuf[k])) {
						System.out.print("-(" + cbuf[k] + ") ");
					}
				}
				System.out.println("");
			}

			return readed;
		} catch (IOException io) {
			return freeUpFrame();
		}
	}

	/**
	 * mark and reset route stream failures to freeUpFrame, like the read and write helpers.
	 */
	public void mark(int i) {
		try {
			intry.mark(i);
		} catch (IOException io) {
			freeUpFrame();
		}
	}

	public void reset() {
		try {

			intry.reset();
		} catch (IOException io) {
			freeUpFrame();
		}
	}

	/**
	 * Records the byte in sentBuffer when it exists. Up to index 64999 the byte is stored at
	 * sentBytes; after that the buffer shifts left by one and the new byte takes the last slot, so
	 * the last slot always holds the newest byte.
	 */
	public void write(int data) {
		try {
			if (sentBuffer != null) {
				if (sentBytes > 64999) {
					System.arraycopy(sentBuffer, 1, sentBuffer, 0, 64999);
					sentBuffer[64999] = (byte) data;
				} else {
					sentBuffer[sentBytes] = (byte) data;
				}
				sentBytes++;
			} else {
				if (appClient != null) {
					sentBytes++;
				}
			}
			out.write(data);
			if (javXUtil.TRACE) {
				byte dat = (byte) data;
				System.out.println("");
				System.out.print("<< " + Integer.toString((dat & 0xff) | 0x100, 16).substring(1));
				if (Character.isLetterOrDigit((char) dat)) {
					System.out.println("-(" + (char) dat + ") ");
				} else
					System.out.println("");
			}
		} catch (IOException io) {
			freeUpFrame();
		}
	}

	/**
	 * Keeps sentBuffer holding the newest bytes. Data longer than the buffer keeps only its last
	 * 65000 bytes; otherwise, on overflow, the old contents shift left by the data length and the
	 * data goes at the end. For sentBytes 64990 and 20 new bytes, bytes 20 to 64999 move to 0 to
	 * 64979 and the data fills 64980 to 64999.
	 */
	public void write(byte[] data) {
		try {

			if (sentBuffer != null) {
				int dl = data.length;
				if (sentBytes + dl > SENT_BUF_SIZE) {
					if (dl > SENT_BUF_SIZE) {
						System.arraycopy(data, dl - SENT_BUF_SIZE, sentBuffer, 0, SENT_BUF_SIZE);
					} else {
						System.arraycopy(sentBuffer, dl, sentBuffer, 0, SENT_BUF_SIZE - dl);
						System.arraycopy(data, 0, sentBuffer, SENT_BUF_SIZE - dl, dl);
					}
				} else {
					System.arraycopy(data, 0, sentBuffer, sentBytes, dl);
				}
				sentBytes += dl;
			} else {
				if (appClient != null) {
					sentBytes += data.length;
				}
			}
			if (javXUtil.TRACE) {
				int len = data.length;
				byte dat;
				int i;
				String st;
				System.out.println("");
				System.out.print("<< ");
				for (i = 0; i < len; i++) {
					dat = data[i];
					st = Integer.toString((dat & 0xff) | 0x100, 16).substring(1);
					System.out.print(st);
					if (Character.isLetterOrDigit((char) dat)) {
						System.out.print("-(" + (char) dat + ") ");
					}
				}
				System.out.println("");
			}
			out.write(data);
		} catch (IOException io) {
			freeUpFrame();
		}
	}

	/**
	 * out is buffered, so nothing reaches the peer until this flush; every reply helper ends with
	 * it.
	 */
	public void writeflush() {
		try {
			out.flush();
		} catch (IOException io) {
			freeUpFrame();
		}
	}

	/**
	 * Handles every stream failure and end of stream. Unless the session was ended on purpose, it
	 * first asks AppClient to reconnect and resend sentBuffer, and on success returns the next
	 * byte of the new stream. Otherwise it closes both streams, tells the GUI manager, decrements
	 * spawnCtr and stops the read loop. The last session destroys the applet or exits the process;
	 * other sessions hand the applet's selection back to the spawning window. It returns -1 so
	 * that readers see end of stream.
	 */
	public int freeUpFrame() {
		if (!endSession) {
			// Requires appClient whenever sentBuffer is set, since allowReconnect is read from it.
			if (sentBuffer != null && appClient.allowReconnect != 0) {
				if (appClient.reConnect(sentBuffer)) {
					mark(2); // a caller may reset to read this byte again (after a line feed that ends the reply line)
					return rawRead();
				}
			}
		}

		try {
			intry.close();
			out.close();
			System.out.println("Bye");
			if (guiManager != null) {
				guiManager.endSession(applet);
			}

		} catch (IOException e) {
			System.out.println("IOException: " + e);
			e.printStackTrace();
		} catch (Exception e2) {
		} finally {
			// Class lock, because spawnCtr is static and shared by the threads of all sessions.
			synchronized (ConnectionControl.class) {
				spawnCtr--;
			}
			readLoop = false;
			if (spawnCtr == 0) {
				if (applet != null) {
					applet.destroy();
				} else {
					System.exit(0);
				}
			} else if (spwner != null && applet != null) {
				applet.setSelectedFrame(spwner);
			}
		}

		return -1;
	}

	/**
	 * Reports false instead of throwing when the stream fails.
	 */
	public boolean ready() {
		boolean rdy = false;
		try {
			rdy = intry.ready();
		} catch (IOException e) {
		}
		return rdy;
	}

	/**
	 * Reads one unit from the stream: either a full packet, dispatched later through run, or a
	 * single byte treated as a keystroke. It also triggers repaints, either when no input is
	 * waiting and a repaint is pending, or when input keeps arriving after 10000 characters were
	 * sent to the screen.
	 */
	public void readSyncPkt() {
		int data;

		try {
			if (!intry.ready()) {
				if (guiManager.isRepaintRequired()) {
					guiManager.doRepaint();
				}
			} else {
				if (guiManager.getCharsSentToScreen() >= 10000) {
					guiManager.doRepaint();
				}
			}
			// The mark lets a short SYN run be read again as ordinary input.
			intry.mark(3);
			int i = 1;
			data = rawRead();
			// i counts the bytes read; three SYN bytes and then STX leave i at 4 with data equal
			// to STX.
			while (data == SYN && waitForSynChar()) {
				i++;
				data = rawRead();
			}
			if (i == 4 && data == STX) {
				major = read();
				minor = read();
				// These reads go through read so that continuation headers inside the packet are
				// skipped.
				int dataLen = ((read() & 0xff) << 8) | read();
				// A minor code above 0x7f flags a four-byte length: the high bit is removed and
				// two more length bytes follow. Minor 0xC1 becomes 0x41, and length bytes 00 01
				// followed by 00 00 give 65536.
				if (minor > 0x7f) {
					minor = (byte) (minor - 0x80);
					dataLen = (dataLen & 0xffff) << 16 | ((read() & 0xff) << 8) | read();
				}

				// The two check bytes are consumed so that the payload starts at the right place.
				int crcCheck = ((read() & 0xff) << 8) | read();
				// Packets with major 0x50 ('P'), or 0xD0, which is the same code with the turbo
				// bit, take no payload here; run reads their following byte itself. A zero length
				// also leaves dta as the previous packet set it.
				if (dataLen != 0 && major != 0xd0 && major != 0x50) { // are we packet data ?
					dta = new byte[dataLen];
					char[] cbuf = new char[dataLen];
					read(cbuf, 0, dataLen);
					int ii = 0;
					for (ii = 0; ii < dataLen; ii++) {
						dta[ii] = (byte) cbuf[ii];
					}
				}

				// run, called through the GUI manager, reads the major, minor and dta fields set
				// above.
				guiManager.invokeInEventQue(this);
			} else {
				// i equal to 1 means the first byte was not SYN: -1 is end of stream, and anything
				// else goes to the GUI as a keystroke.
				if (i == 1) {
					if (data == -1) {
						// readLoop is already false when rawRead ended the session on an error
						if (readLoop && freeUpFrame() != -1) {
							reset(); // reconnected: read the new stream from its first byte
						}
					} else {
						guiManager.handleMnemonic(data);
					}
				} else {
					// A SYN run that was not a header: the stream goes back to the mark and its
					// first byte is handed on as a keystroke.
					if (appClient != null) {
						recvBytes = -i;
					}
					reset();
					guiManager.handleMnemonic(rawRead());
				}
			}
		} catch (java.lang.OutOfMemoryError e) {
			// Running out of memory, for instance when allocating a huge four-byte length, drops
			// this packet but keeps the loop going.
			System.out.println("OutOfMemoryError: " + e);

		} catch (IOException e) {
			System.out.println("IOException: " + e);
			e.printStackTrace();
			freeUpFrame();
		} catch (Exception e) {
			System.out.println("Exception: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Handles the packet set up by readSyncPkt and answers it. Each handler either leaves param
	 * for the closing synAck, answers by itself and sets err, or calls synCan.
	 * NullPointerException gives cancel code 65 and any other exception code 11. err is always
	 * cleared at the end so that the next packet starts fresh.
	 */
	public void run() {
		// called by guiManager.invokeInEventQue(this)

		try {

			byte[] param = null;
			turbo = false;

			byte maj;
			if (major > 0x7f) {
				maj = (byte) (major - 0x80);
				turbo = true;
			} else {
				maj = (byte) major;
			}

			byte min = (byte) minor;
			boolean didIt = false;

			dispatch: switch (maj) {

			// The reply is 'J' followed by the raw address bytes, so an IPv4 address gives a
			// five-byte reply.
			case ' ': { // local IP address
				byte[] address = InetAddress.getLocalHost().getAddress();
				byte[] addr = new byte[address.length + 1];
				addr[0] = 'J';
				for (int i = 0; i < address.length; i++) {
					addr[i + 1] = address[i];
				}
				param = addr;
				break;
			}

			case '$': { // local execution
				// Payload layout: a two-byte call-string length, the call string, then the
				// arguments. An argument normally has a type byte ('S' for a string, anything else
				// parsed as an Integer) and a two-byte length; a zero first byte is read as the
				// high byte of a bare two-byte length. A zero length gives a null argument.
				// Example: 'S' 00 03 "abc" adds "abc" and advances pos by 6.
				int callLen = javXUtil.byteToInt(dta[0], dta[1]);
				Vector callArgs = new Vector();
				String callStr = new String(dta, 2, callLen, "ISO-8859-1");
				// Call names are matched in lower case; callStr keeps the original case for
				// printing and for commands.
				String lcCallStr = callStr.toLowerCase(javXUtil.local);
				int pos = 2 + callLen;
				// argStart marks the argument block, which several replies echo back unchanged.
				int argStart = pos;
				while (pos < dta.length) {
					int argLen;
					if (dta[pos] == 0) {
						argLen = javXUtil.byteToInt(dta[pos], dta[pos + 1]);
					} else {
						argLen = javXUtil.byteToInt(dta[pos + 1], dta[pos + 2]);
					}
					if (argLen != 0) {
						if (dta[pos] == 'S') {
							callArgs.addElement(new String(dta, pos + 3, argLen));
						} else {
							callArgs.addElement(new Integer(new String(dta, pos + 3, argLen)));
						}
					} else {
						callArgs.addElement(null);
					}
					if (dta[pos] == 0) {
						pos += argLen + 2;
					} else {
						pos += argLen + 3;
					}
				}

				switch (min) {

				case 'C': {
					if (lcCallStr.equals("*windx.utl;get_val")) {
						if (!callArgs.isEmpty() && callArgs.firstElement() instanceof String) {
							// The reply echoes retLen bytes of the arguments and then appends an
							// 'S' value. A request 'S' 00 03 "who" is exactly six bytes, so for
							// the known names only that argument is echoed, followed by 'S', the
							// two-byte value length and the value. Other names echo all the
							// arguments and an empty value.
							String retVal = "";
							int retLen = dta.length - argStart;
							String valName = (String) callArgs.elementAt(0);
							if (!valName.equalsIgnoreCase("arg(-1)")) {
								if (valName.equalsIgnoreCase("who")) {
									// The user name is returned only for a standalone client that
									// was not web-started; otherwise a fixed name is returned.
									if (!javXUtil.isApplet && !webstart) {
										try {
											retLen = 6;
											retVal = System.getProperty("user.name");
										} catch (Exception e) {
											System.out.println(" e =" + e.getMessage());
										}
									} else {
										retLen = 6;
										retVal = "javx";
									}
								} else if (valName.equalsIgnoreCase("ssn")) {
									retLen = 6;
									retVal = "0" + "2200004".substring(0, 3) + "0010000000";
								} else if (valName.equalsIgnoreCase("rld")) {
									retLen = 6;
									retVal = "7 March 2005";
								}
							}
							param = new byte[retLen + (retVal.length() + 3)];
							System.arraycopy(dta, argStart, param, 0, retLen);
							byte[] bytes = retVal.getBytes();
							param[retLen] = 'S';
							param[retLen + 1] = (byte) ((bytes.length >> 8) & 0xff);
							param[retLen + 2] = (byte) bytes.length;
							System.arraycopy(bytes, 0, param, retLen + 3, bytes.length);
						}
					} else if (lcCallStr.startsWith("*windx.utl;get_file_box")) {
						// Names starting with get_file_box_write pass forWrite as true. Both
						// variants take optional text arguments in positions 2 and 3.
						boolean forWrite = false;
						if (lcCallStr.startsWith("*windx.utl;get_file_box_write")) {
							forWrite = true;
						}
						String boxArg1 = "";
						String boxArg2 = "";
						if (callArgs.size() > 1) {
							if (callArgs.elementAt(1) != null && callArgs.elementAt(1) instanceof String) {
								boxArg1 = (String) callArgs.elementAt(1);
							}
							if (callArgs.size() > 2 && callArgs.elementAt(2) != null
									&& callArgs.elementAt(2) instanceof String) {
								boxArg2 = (String) callArgs.elementAt(2);
							}
						}
						String fileBox = guiManager.getFileBox(boxArg1, boxArg2, forWrite);
						// The reply is 'S', a two-byte length and the text from the GUI manager.
						int len = fileBox.length();
						param = new byte[3 + len];
						param[0] = 'S';
						param[1] = (byte) ((len >> 8) & 0xff);
						param[2] = (byte) len;
						System.arraycopy(JavXUtil.getBytes(fileBox), 0, param, 3, len);
					} else if (lcCallStr.equals("*windx.utl;get_num") && !callArgs.isEmpty()
							&& callArgs.firstElement() instanceof String
							&& ((String) callArgs.elementAt(0)).equalsIgnoreCase("tcb(29)")) {
						// Fixed 20-byte reply: the argument "tcb(29)" echoed as 'S' 00 07, then
						// 'N' 00 07 and a seven-character number.
						param = new byte[20];
						param[0] = 'S';
						param[1] = 0;
						param[2] = 7;
						param[3] = 't';
						param[4] = 'c';
						param[5] = 'b';
						param[6] = '(';
						param[7] = '2';
						param[8] = '9';
						param[9] = ')';
						param[10] = 'N';
						param[11] = 0;
						param[12] = 7;
						System.arraycopy("2200004".getBytes("ISO-8859-1"), 0, param, 13, 7);
					} else if (lcCallStr.equals("*windx.utl;spawn_rmt")) {
						// The first argument must be a numeric port string for the new session.
						// The reply is sent before spawning, and err is set so that run does not
						// acknowledge twice; hthostspawn tells the new session to skip the login
						// step.
						String appName = (String) callArgs.elementAt(0);
						if (callArgs.size() > 1 && callArgs.elementAt(1) instanceof String) {
							if (((String) callArgs.elementAt(1)).equals("#EMBED")) {
								spwEmbed = true;
							}
						} else {
							spwEmbed = false;
						}
						param = new byte[dta.length - argStart];
						System.arraycopy(dta, argStart, param, 0, param.length);
						synAck(param);
						err = true;
						params.put("hthostspawn", "true");
						spawnClient(Integer.parseInt(appName), null);
					} else if (lcCallStr.equals("*windx.utl;get_tcb")) {
						// The argument must be an Integer; otherwise the cast throws and the outer
						// catch cancels with 11. Only 25 and 29 give answers other than "0".
						int instInt = (Integer) callArgs.elementAt(0);
						String tbRtn = "0";
						switch (instInt) {
						case 25:
							tbRtn = "500";
							break;
						case 29:
							tbRtn = "2200004";
							break;
						default:
							break;
						}
						int vrLen = tbRtn.length();
						param = new byte[3 + vrLen];
						param[0] = 'N';
						param[1] = (byte) ((vrLen >> 8) & 0xff);
						param[2] = (byte) (vrLen);
						System.arraycopy(tbRtn.getBytes(), 0, param, 3, vrLen);
					} else if (lcCallStr.equals("*windx.utl;get_addr")) {
						// InetAddress.toString gives "name/ip", which is reordered to
						// "ip;port;name", so "name/ip" with port 4000 becomes "ip;4000;name". With
						// no name the slash sits at 0 and the text is sent unchanged.
						String retStr = new String(InetAddress.getLocalHost().toString());

						int posBackSlash = retStr.indexOf('/');
						if (posBackSlash > 0) {
							retStr = retStr.substring(posBackSlash + 1) + ";" + port + ";"
									+ retStr.substring(0, posBackSlash);
						}

						int vrLen = retStr.length();
						param = new byte[vrLen + 3];
						param[0] = 'S';
						param[1] = (byte) ((vrLen >> 8) & 0xff);
						param[2] = (byte) (vrLen);

						for (int i = 0; i < vrLen; i++) {
							param[i + 3] = (byte) retStr.charAt(i);
						}
					} else if (lcCallStr.equals("*starttimer")) {
						Stopwatch.start();
					} else if (lcCallStr.equals("*stoptimer")) {
						Stopwatch.stop();
					} else if (lcCallStr.equals("*gettime")) {
						String elapsed = Long.toString(Stopwatch.getElapsedTime());
						// The length is packed as one char, so elapsed text of four digits gives
						// 'N', 0, 4 and the digits.
						param = ("N\0" + (char) elapsed.length() + elapsed).getBytes("ISO-8859-1");
					} else if (lcCallStr.startsWith("[system.out.println]")) {
						// Prints the text after the 20-character prefix, in its original case.
						System.out.println(callStr.substring(20));
					} else if (lcCallStr.equals("*client;getclientinformation")) {
						// Client information calls need an AppClient; without one the cancel code
						// is 65.
						if (appClient == null) {
							synCan(65);
						} else {
							param = appClient.getclientinformation(callArgs);
						}
					} else if (lcCallStr.equals("*client;setclientinformation")) {
						if (appClient == null) {
							synCan(65);
						} else {
							appClient.setclientinformation(callArgs);
							param = new byte[dta.length - argStart];
							System.arraycopy(dta, argStart, param, 0, param.length);
						}
					} else if (lcCallStr.equals("*client;launch")) {
						if (appClient == null) {
							synCan(65);
						} else {
							param = new byte[dta.length - argStart];
							System.arraycopy(dta, argStart, param, 0, param.length);
							// Acknowledges first, then spawns a session on this port, passing the
							// arguments through params for the new session's launch.
							synAck(param);
							err = true;
							spawnClient(getPort(), callArgs);
						}
					} else if (lcCallStr.startsWith("[java]")) {
						try {
							// Creates the named class with its no-argument constructor; any
							// failure cancels with 18.
							String className = callStr.substring(6);
							System.out.println("className :" + className);
							Class.forName(className).newInstance();
						} catch (ClassNotFoundException e) {
							synCan(18);
						} catch (Exception e) {
							synCan(18);
						}
					} else {
						System.out.println("Local Execution callStr: " + lcCallStr + " not recognized");
						synCan(98);
					}
					break;
				}

				case 'E': {
					// force_quit sets endSession so that the coming disconnect does not lead to a
					// reconnect; the arguments are echoed as the reply.
					if (lcCallStr.startsWith("perform") && lcCallStr.endsWith(";force_quit\"")) {
						endSession = true;
						param = new byte[dta.length - argStart];
						System.arraycopy(dta, argStart, param, 0, param.length);
						synAck(param);
						err = true;
					} else if (lcCallStr.startsWith("set_param")) {
						// Only 'bx' and 'b0' entries count. Each sets javXUtil.b0 to 1 unless it
						// is followed by =0, and the last one wins: "set_param 'bx'=0" gives 0,
						// and "'b0'" alone gives 1.
						String paramList = lcCallStr.substring(9);
						StringTokenizer st = new StringTokenizer(paramList, ",");
						while (st.hasMoreTokens()) {
							String tok = st.nextToken().trim();
							if (!tok.startsWith("'bx'") && !tok.startsWith("'b0'")) {
								continue;
							}
							int val = 0;
							if (tok.indexOf('=') > -1) {
								StringTokenizer st2 = new StringTokenizer(tok, "=");
								st2.nextToken();
								if (st2.hasMoreTokens() && !st2.nextToken().trim().equals("0")) {
									val = 1;
								}
							} else {
								val = 1;
							}
							javXUtil.b0 = val;
						}
					} else if (lcCallStr.startsWith("on event")) {
						// Expects "on event E from N preinput M": it listens for event E on
						// control CtlN and calls method M. Other shapes add nothing.
						String paramDta = callStr.substring(9);
						StringTokenizer st = new StringTokenizer(paramDta, " ");
						String eventToEnable = st.nextToken();
						if (st.nextToken().equalsIgnoreCase("from")) {
							String pvxocxCTL = "Ctl" + st.nextToken();
							if (st.nextToken().equalsIgnoreCase("preinput")) {
								String pvxocxMethod = st.nextToken();
								guiManager.addPvxOCXListener(eventToEnable, pvxocxCTL, pvxocxMethod);
							}
						}
					} else if (lcCallStr.startsWith("erase")) {
						// The name follows the six-character prefix; quotes become spaces and are
						// trimmed, so erase "a.txt" gives a.txt. A missing file cancels with 12.
						String fileName = callStr.substring(6).replace('"', ' ').trim();
						File file = new File(fileName);
						if (file.exists()) {
							file.delete();
						} else {
							synCan(12);
						}
					} else if (lcCallStr.startsWith("serial")) {
						// Creates an empty file, and cancels with 12 if the file already exists.
						String fileName = callStr.substring(6).replace('"', ' ').trim();
						File file = new File(fileName);
						if (file.exists()) {
							synCan(12);
						} else {
							file.createNewFile();
						}
					} else if (lcCallStr.startsWith("refile")) {
						// Empties an existing file by deleting and recreating it; a missing file
						// gives 12 and a directory gives 13.
						String fileName = callStr.substring(6).replace('"', ' ').trim();
						File file = new File(fileName);
						if (!file.exists()) {
							synCan(12);
						} else if (file.isDirectory()) {
							synCan(13);
						} else {
							file.delete();
							file.createNewFile();
						}
					}
					break;
				}

				case 'I': {
					// Runs callStr as an operating-system command; it is refused with 98 inside an
					// applet.
					if (javXUtil.isApplet) {
						synCan(98);
					} else {
						Runtime.getRuntime().exec(callStr);
					}
					break;
				}

				default: {
					synCan(98);
					break;
				}
				} // inner $ switch
				break;
			}

			case '*': {
				param = guiManager.getMSEValue();
				break;
			}

			case '+': { // clipboard
				// Read returns the clipboard bytes and write stores the payload; other minor codes
				// only get acknowledged.
				if (getPvxGuiManager().canAccessClipBoard()) {
					switch (min) {
					case 'R':
						param = getPvxGuiManager().clipBoardRead();
						break;
					case 'W':
						getPvxGuiManager().clipBoardWrite(dta);
						break;
					default:
						break;
					}
				} else {
					synCan(98);
				}
				break;
			}

			// Scroll bar, grid, text control and common control handlers are chained by
			// fall-through. Each group sets didIt when it handles the minor code; otherwise
			// control drops into the next group, ending in the 'B', 'C', 'R', 'T' handlers. A '-'
			// major with minor '=' therefore reaches the grid group's load handler.
			case '-':
			case '|':
				switch (min) {
				case '&': {
					guiManager.addScrollBar(dta, maj);
					didIt = true;
					break;
				}
				case 'R': {
					param = readScrollBar(dta);
					didIt = true;
					break;
				}
				case 'W': {
					writeScrollBar(dta);
					didIt = true;
					break;
				}
				default:
					break;
				}
				if (didIt) {
					break;
				}
				// not a scroll bar function: fall through to the grid functions

			case 'G':
				switch (min) {
				// Grid handlers take cell positions from two-byte values at dta[2] onward, read by
				// byteToInt.
				case 0x21: { // Select into array element
					param = guiManager.gridSelect(dta, guiManager.getHighActiveCtrls());
					didIt = true;
					break;
				}
				case '=': {
					guiManager.loadTxtCtrl(dta, javXUtil.getCtlString(dta, maj));
					didIt = true;
					break;
				}
				case 0x41: { // Array exist
					guiManager.gridAuto(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls());
					didIt = true;
					break;
				}
				case 0x46: { // Find an item in an array
					param = guiManager.gridFind(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls(),
							javXUtil.byteToInt(dta[2], dta[3]), javXUtil.byteToInt(dta[4], dta[5]));
					didIt = true;
					break;
				}
				case 0x47: { // goto an array element
					guiManager.gridGoto(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls(),
							javXUtil.byteToInt(dta[2], dta[3]), javXUtil.byteToInt(dta[4], dta[5]));
					didIt = true;
					break;
				}
				case 0x4c: {
					guiManager.gridLock(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls(),
							javXUtil.byteToInt(dta[2], dta[3]), javXUtil.byteToInt(dta[4], dta[5]), false);
					didIt = true;
					break;
				}
				case 0x52: { // Read an array element
					param = guiManager.gridRead(dta, guiManager.getHighActiveCtrls());
					didIt = true;
					break;
				}
				case 0x55: {
					guiManager.gridLock(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls(),
							javXUtil.byteToInt(dta[2], dta[3]), javXUtil.byteToInt(dta[4], dta[5]), true);
					didIt = true;
					break;
				}
				case 0x57: { // Write an array element
					guiManager.gridWrite(dta, guiManager.getHighActiveCtrls());
					didIt = true;
					break;
				}
				case 0x61: { // Add an array element
					guiManager.gridAdd(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls(),
							javXUtil.byteToInt(dta[2], dta[3]), javXUtil.byteToInt(dta[4], dta[5]));
					didIt = true;
					break;
				}
				case 0x63: { // Clear a part of the array
					guiManager.gridClear(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls(),
							javXUtil.byteToInt(dta[2], dta[3]), javXUtil.byteToInt(dta[4], dta[5]),
							javXUtil.byteToInt(dta[6], dta[7]), javXUtil.byteToInt(dta[8], dta[9]));
					didIt = true;
					break;
				}
				case 0x64: { // Delete an array element
					guiManager.gridDel(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls(),
							javXUtil.byteToInt(dta[2], dta[3]), javXUtil.byteToInt(dta[4], dta[5]));
					didIt = true;
					break;
				}
				default:
					break;
				}
				if (didIt) {
					break;
				}
				// not a grid function: fall through to the text control functions

			case 'D':
			case 'L':
			case 'M':
			case 'd':
			case 'l':
				switch (min) {
				case '&': {
					guiManager.addTextCtrl(dta, maj);
					didIt = true;
					break;
				}
				case 'F': {
					param = guiManager.findInCtrl(javXUtil.getCtlString(dta, maj),
							javXUtil.byteToInt(dta[2], dta[3]));
					didIt = true;
					break;
				}
				case 'R': {
					// dta[2] picks the reply form: 'S' for text, 'N' for bytes. A missing text
					// value is sent as 00 FF FF, and any other form leaves param null for a plain
					// acknowledgement.
					if (dta[2] == 'S') {
						param = guiManager.readTxtCtrl(javXUtil.getCtlString(dta, maj));
						if (param == null) {
							param = new byte[3];
							param[0] = 0;
							param[1] = (byte) (-1);
							param[2] = (byte) (-1);
						}
					} else if (dta[2] == 'N') {
						param = guiManager.readTxtCtrlBytes(javXUtil.getCtlString(dta, maj),
								guiManager.getHighActiveCtrls());
					}
					didIt = true;
					break;
				}
				case 'S': {
					setFocusFlg(dta, false);
					didIt = true;
					break;
				}
				case 'W': {
					guiManager.writeTxtCtrl(dta, javXUtil.getCtlString(dta, maj));
					didIt = true;
					break;
				}
				default:
					break;
				}
				if (didIt) {
					break;
				}
				// not a text control function: fall through to the common control functions

			case 'B':
			case 'C':
			case 'R':
			case 'T': {
				// Common control commands act on the top window's active controls.
				switch (min) {

				case '&': {
					guiManager.addCtrl(dta, maj);
					break;
				}

				case '-': {
					guiManager.removeCtrl(javXUtil.getCtlString(dta, maj), guiManager.getHighWindow());
					break;
				}

				case '=': {
					guiManager.loadTxtCtrl(dta, javXUtil.getCtlString(dta, maj));
					break;
				}

				case 'D': {
					guiManager.enableCtrl(javXUtil.getCtlString(dta, maj), false, guiManager.getHighActiveCtrls());
					break;
				}

				case 'E': {
					guiManager.enableCtrl(javXUtil.getCtlString(dta, maj), true, guiManager.getHighActiveCtrls());
					break;
				}

				case 'F': {
					guiManager.radioButtonOff(javXUtil.getCtlString(dta, maj));
					break;
				}

				case 'G': {
					guiManager.gotoCtrl(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls());
					break;
				}

				case 'L': {
					guiManager.lockCtrl(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls(), false);
					break;
				}

				case 'N': {
					guiManager.buttonON(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls());
					break;
				}

				case 'R': {
					// A null tri-state is sent as two zero bytes.
					param = guiManager.getTriState(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls());
					if (param == null) {
						param = new byte[2];
						param[0] = 0;
						param[1] = 0;
					}
					break;
				}

				case 'S': {
					setFocusFlg(dta, true);
					break;
				}

				case 'U': {
					guiManager.lockCtrl(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls(), true);
					break;
				}

				case 'W': {
					writeCtrl(dta, guiManager.getHighActiveCtrls());
					break;
				}

				case 'h': {
					guiManager.hideCtrl(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls());
					break;
				}

				case 's': {
					guiManager.showCtrl(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls());
					break;
				}

				default: {
					break;
				}
				} // inner BAB switch

				break;
			}

			case '.': {
				break;
			}

			// Enables each listed control, named Ctl plus its number, but only while the top
			// window has active controls; '>' below disables in the same way.
			case '<': {
				int ctrlCount = javXUtil.byteToInt(dta[0], dta[1]);
				for (int i = 0; i < ctrlCount; i++) {
					if (!guiManager.getHighActiveCtrls().isEmpty()) {
						int ctlNum = javXUtil.byteToInt(dta[i + 2], dta[i + 3]);
						String ctrlname = "Ctl";
						ctrlname = ctrlname + Integer.toString(ctlNum);
						guiManager.enableCtrl(ctrlname, true, guiManager.getHighActiveCtrls());
						i += 2;
					}
				}
				break;
			}

			case '>': {
				int ctrlCount = javXUtil.byteToInt(dta[0], dta[1]);
				for (int i = 0; i < ctrlCount; i++) {
					if (!guiManager.getHighActiveCtrls().isEmpty()) {
						int ctlNum = javXUtil.byteToInt(dta[i + 2], dta[i + 3]);
						String ctrlname = "Ctl";
						ctrlname = ctrlname + Integer.toString(ctlNum);
						guiManager.enableCtrl(ctrlname, false, guiManager.getHighActiveCtrls());
						i += 2;
					}
				}
				break;
			}

			case '?': { // message box
				switch (min) {
				case 0x20: {
					param = addMsgBox(dta, maj).getBytes();
					break;
				}
				default: {
					break;
				}
				}
				break;
			}

			// File channels: close, read, open, write and print write. Handlers that reply by
			// themselves leave through break dispatch; write and print write break only from the
			// inner switch and reach the shared write step below.
			case 'F': // file functions
				try {
					switch (min) {

					case 'C': { // FIO close
						// Closing a print channel prints its collected output and drops the plane;
						// the handle slot is freed in both cases.
						int fileNumber = javXUtil.byteToInt(dta[0], dta[1]);
						if (localFiles[fileNumber] != null) {
							localFiles[fileNumber].close(dta);
							localFiles[fileNumber] = null;
						} else {
							if (printPlanes != null
									&& printPlanes.containsKey("Printable" + Integer.toString(fileNumber))) {
								if (webstart) {
								}
								fileHandles[fileNumber] = 0;
								((PrintPlane) printPlanes.remove("Printable" + Integer.toString(fileNumber))).print();
							}
						}
						fileHandles[fileNumber] = 0;
						break dispatch;
					} // case 'C'

					case 'K':
					case 'R': { // FIO read
						int fileNumber = javXUtil.byteToInt(dta[0], dta[1]);
						if (localFiles[fileNumber] == null) {
							synCan(11);
							break dispatch;
						}
						byte[] b = localFiles[fileNumber].read(dta);
						if (b != null && b.length >= 1) {
							int len = b.length;
							param = new byte[len + 2];
							System.arraycopy(b, 0, param, 2, len);
							param[0] = (byte) '\uffff';
							param[1] = (byte) '\uffff';
							break dispatch;
						}
						synCan(11);
						break dispatch;
					} // case 'R'

					case 0x4f: { // FIO open
						// Picks the lowest channel from 1 upward that is free in both fileHandles
						// and localFiles.
						int open_handle = getFileNumber();
						int mode = dta[0];
						param = new byte[4];
						if (dta.length > 5 && open_handle < 255) {
							StringBuffer sb = new StringBuffer();
							int i = 0;
							for (i = 0; i < dta.length; i++) {
								sb.append((char) dta[i]);
							}
							// Payload bytes become chars one for one; the file name lies between
							// the first five bytes and the last two. A 20-byte payload gives the
							// name from index 5 to 17.
							String fileName = sb.toString().substring(5, sb.length() - 2);
							String lcFileName = fileName.toLowerCase(javXUtil.local);
							// *winprt* opens a print channel backed by a PrintPlane instead of a
							// file; the reply is the two-byte handle, then 4 and 0.
							if (lcFileName.equals("*winprt*") && javXUtil.isApplet == false) {
								param[0] = (byte) ((open_handle >> 8) & 0xff);
								param[1] = (byte) (open_handle);
								param[2] = (byte) (4);
								param[3] = 0;
								fileHandles[open_handle] = open_handle;
								if (webstart) {
								}
								if (printPlanes == null) {
									printPlanes = new Hashtable();
								}
								printPlanes.put("Printable" + open_handle, new PrintPlane(this));
								break dispatch;
							}
							// Only the modes ' ', 'P', 'L' and 'I' are accepted.
							if (mode != ' ' && mode != 'P' && mode != 'L' && mode != 'I') {
								synCan(12);
								break dispatch;
							}
							File newFile;
							AbstractPvxFileFactory tmpFileFactory = null;

							// Names starting with [java object] go to the object factory. Other
							// names must exist and go to the serial factory, as testForKio stays
							// false.
							if (lcFileName.startsWith("[java object]")) {
								if (objectFactory == null) {
									try {
										objectFactory = (AbstractPvxFileFactory) Class
												.forName(objectReaderFactoryClassName).newInstance();
									} catch (ClassNotFoundException cn) {
										System.out.println(
												"objectReaderFactoryClassName: " + objectReaderFactoryClassName
														+ " not found");
									}
								}
								tmpFileFactory = objectFactory;
							} else {
								newFile = new File(fileName);
								boolean testForKio = false;
								if (!newFile.exists()) {
									synCan(12);
									break dispatch;
								}
								if (newFile.isFile() && javXUtil.byteToInt(param[1], param[2]) < 0) {
								}
								if (testForKio) {
									if (kioFactory == null) {
										try {
											kioFactory = (AbstractPvxFileFactory) Class.forName(kioFactoryClassName)
													.newInstance();
										} catch (ClassNotFoundException cn) {
											System.out.println("KioFactoryClass: " + kioFactoryClassName + " not found");
										}
									}
									tmpFileFactory = kioFactory;

								} else {
									if (serialFactory == null) {
										try {
											serialFactory = (AbstractPvxFileFactory) Class
													.forName(serialFactoryClassName).newInstance();
										} catch (ClassNotFoundException cn) {
											System.out.println(
													"serialFactoryClass: " + serialFactoryClassName + " not found");
										}
									}
									tmpFileFactory = serialFactory;

								}
							}

							// A factory whose class could not be loaded stays null, which is
							// answered with 98.
							if (tmpFileFactory == null) {
								if (!err) {
									synCan(98);
								}
								break dispatch;
							}

							// The handle is chosen again after the factory step; 256 from
							// getOpenLocalFileNumber means every slot is taken.
							open_handle = getOpenLocalFileNumber();
							if (open_handle > 255) {
								synCan(12);
								break dispatch;
							}
							AbstractPvxFile newPvxFile = tmpFileFactory.makeFile(dta);
							if (newPvxFile == null) {
								synCan(12);
								break dispatch;
							}
							try {
								// The file enters localFiles only after open succeeds, so a failed
								// open takes no slot. The reply is the two-byte handle, then 4 and
								// 0.
								newPvxFile.open(dta);
								localFiles[open_handle] = newPvxFile;
								param[0] = (byte) ((open_handle >> 8) & 0xff);
								param[1] = (byte) (open_handle);
								param[2] = (byte) (4);
								param[3] = 0;
							} catch (Exception ex) {
								synCan(12);
							}
							break dispatch;
						}
						synCan(98);
						break dispatch;
					} // case 'O'

					case 'W': { // FIO write
						break;
					}

					case 'p': { // FIO print write
						// Turns escape sequences into control characters and rewrites the length
						// bytes before the text is routed.
						dta = formatDataForPrint(dta);
						String printable = "Printable" + javXUtil.byteToInt(dta[0], dta[1]);
						if (printPlanes != null && printPlanes.containsKey(printable)) {
							((PrintPlane) printPlanes.get(printable)).write(
									javXUtil.getString(dta, 4, javXUtil.byteToInt(dta[2], dta[3])));
							synAckFile();
							err = true;
							break dispatch;
						}

						// Without a print plane the data is written as a file record: the channel,
						// two spaces and six 0xFF bytes, then everything after the channel, which
						// makes the array 8 bytes longer.
						byte[] temp = new byte[dta.length + 8];
						temp[0] = dta[0];
						temp[1] = dta[1];
						temp[2] = '\u0020';
						temp[3] = '\u0020';
						temp[4] = (byte) '\uffff';
						temp[5] = (byte) '\uffff';
						temp[6] = (byte) '\uffff';
						temp[7] = (byte) '\uffff';
						temp[8] = (byte) '\uffff';
						temp[9] = (byte) '\uffff';

						System.arraycopy(dta, 2, temp, 10, dta.length - 2);
						dta = temp;
						break;
					}

					default: {
						break dispatch;
					}

					} // inner fio switch

					// Shared write step for 'W' and print writes: a missing channel cancels with
					// 11, otherwise synAckFile answers. err is set either way so that run adds
					// nothing.
					int fileNumber = javXUtil.byteToInt(dta[0], dta[1]);
					if (localFiles[fileNumber] == null) {
						synCan(11);
					} else {
						localFiles[fileNumber].write(dta);
						synAckFile();
					}
					err = true;
				} catch (IOException e) {
					// File errors arrive as IOException messages starting "PVXERROR: ", with the
					// code after those 10 characters. The end-of-file message is answered with a
					// two-byte number instead of a cancel. Other coded messages cancel with their
					// code, and uncoded ones with 11.
					if (e.getMessage().startsWith("PVXERROR: ")) {
						String msg = e.getMessage();
						if (msg.equals(JavXUtil.PVX_ERR_EOF)) {

							int nToWrite = javXUtil.stringToInt(msg.substring(10));
							param = new byte[2];
							param[0] = (byte) ((nToWrite >> 8) & 0xff);
							param[1] = (byte) ((nToWrite) & 0xff);

						} else {
							synCan(javXUtil.stringToInt(msg.substring(10)));
						}
					} else {
						synCan(11);
					}
				} catch (Exception e) {
					synCan(18);
				}
				break;

			case 'H': { // help or URL resource
				StringBuffer helpBuf = new StringBuffer();
				int helpLen = javXUtil.byteToInt(dta[0], dta[1]);
				for (int i = 0; i < helpLen; i++) {
					helpBuf.append((char) dta[i + 2]);
				}
				String helpStr = helpBuf.toString();
				String lcHelpStr = helpStr.toLowerCase(javXUtil.local);
				try {
					if (!lcHelpStr.startsWith("http://") && !lcHelpStr.startsWith("https://")
							&& !lcHelpStr.startsWith("ftp://")) {
						if (!javXUtil.isApplet) {
							Runtime.getRuntime().exec(helpStr);
						}
						break;
					}
					getPvxGuiManager().getURLResource(helpStr);
				} catch (Exception e) {
					System.out.println("System_Help error");
				}
				break;
			}

			case 'N': { // menu bar
				switch (min) {

				case '&': {
					guiManager.addMenuBar(dta);
					break;
				}

				case '-': {
					guiManager.removeMenuBar();
					break;
				}

				case '@': {
					guiManager.addPopupMenu(dta);
					break;
				}

				// Enable and disable take one menu name or a comma-separated list.
				case 'D': {
					menuBarDisable(dta);
					break;
				}

				case 'E': {
					menuBarEnable(dta);
					break;
				}

				case 'G': {
					guiManager.gotoMenuBar();
					break;
				}

				case 'N': {
					menuBarOnOff(dta, false);
					break;
				}

				case 'R': {
					param = guiManager.readMenuBar();
					break;
				}

				case 'Y': {
					menuBarOnOff(dta, true);
					break;
				}

				case 'c': {
					guiManager.clearMenuBar();
					break;
				}

				case 'r': {
					guiManager.addMenuBar(null);
					break;
				}

				default: {
					break;
				}

				}

				break;
			}

			case 'O': { // OBJ read value
				param = guiManager.getOBJValue(dta, javXUtil.getCtlString(dta, maj));
				break;
			}

			case 'P': {
				turbo = true;
				// 'P' packets carry no payload; the key that follows the header is read here and
				// passed on, and turbo suppresses the reply.
				guiManager.handleMnemonic(read());
				break;
			}

			case 'S': {
				switch (min) {
				case ' ': {
					// Ctl0 means the text plane rather than a control.
					if (javXUtil.getCtlString(dta, maj).equals("Ctl0")) {
						guiManager.focusOnTextPlane();
					} else if (!guiManager.getHighActiveCtrls().isEmpty()) {
						guiManager.gotoCtrl(javXUtil.getCtlString(dta, maj), guiManager.getHighActiveCtrls());
					}
					break;
				}
				case 'R': {
					// The reply is the current control number in two bytes, or 00 00 when no
					// control is current.
					param = new byte[2];
					if (guiManager.getHighCtrl() != null) {
						int ctl = guiManager.getHighCtrl().getCtl();
						param[0] = (byte) ((ctl >> 8) & 0xFF);
						param[1] = (byte) (ctl);
					} else {
						param[0] = 0;
						param[1] = 0;
					}
					break;
				}
				default: {
					break;
				}
				}
				break;
			}

			case 'Y': { // objects
				// Minor '-' removes the object whose four-byte number starts dta; an unknown
				// object cancels with 65.
				if (min == 0x2d) {
					int ctlDta = javXUtil.fourBytesToInt(dta[0], dta[1], dta[2], dta[3]);
					String ctlName = new StringBuffer().append("Ctl").append(Integer.toString(ctlDta)).toString();
					if (guiManager.getHighActiveCtrls().containsKey(ctlName)) {
						guiManager.removeCtrl(ctlName, guiManager.getHighWindow());
					} else {
						synCan(65);
					}
					break;
				}

				// Other minor codes read a type byte, where 'N' means new, and then a four-byte
				// object number.
				int objCtlNum = javXUtil.fourBytesToInt(dta[1], dta[2], dta[3], dta[4]);

				boolean isNew = false;
				if (dta[0] == 'N') {
					isNew = true;
				}
				switch (min) {
				case '&': {
					// Create: a two-byte name length, the name, then four four-byte sizes passed
					// to addDefObject. "*" asks the GUI manager for a name, "*ARRAY,int,10" makes
					// an int[10], "*VARIANT" makes a PvxVariant, and any other name is
					// instantiated as a class. The reply is the new id in four bytes, high byte
					// first.
					int objDta = javXUtil.byteToInt(dta[0], dta[1]);
					String tempArrStr = javXUtil.getString(dta, 2, objDta);
					int startIndex = objDta + 2;
					int arrSize1 = javXUtil.fourBytesToInt(dta[startIndex++], dta[startIndex++], dta[startIndex++],
							dta[startIndex++]);
					int arrSize2 = javXUtil.fourBytesToInt(dta[startIndex++], dta[startIndex++], dta[startIndex++],
							dta[startIndex++]);
					int arrSize3 = javXUtil.fourBytesToInt(dta[startIndex++], dta[startIndex++], dta[startIndex++],
							dta[startIndex++]);
					int arrSize4 = javXUtil.fourBytesToInt(dta[startIndex++], dta[startIndex++], dta[startIndex++],
							dta[startIndex++]);
					Object newObject = null;

					if (tempArrStr.equals("*")) {
						tempArrStr = guiManager.getObjectNameFromList();
					}

					if (tempArrStr.startsWith("*")) {

						if (tempArrStr.toUpperCase(javXUtil.local).startsWith("*ARRAY,")) { // array
							StringTokenizer star = new StringTokenizer(tempArrStr, ",");

							star.nextToken();
							String arrType = star.nextToken();
							int arrLen = Integer.parseInt(star.nextToken());

							String lcArrType = arrType.toLowerCase();

							if (lcArrType.equals("int")) {
								newObject = Array.newInstance(int.class, arrLen);
							} else if (lcArrType.equals("byte")) {
								newObject = Array.newInstance(byte.class, arrLen);
							} else if (lcArrType.equals("double")) {
								newObject = Array.newInstance(double.class, arrLen);
							} else if (lcArrType.equals("float")) {
								newObject = Array.newInstance(float.class, arrLen);
							} else if (lcArrType.equals("short")) {
								newObject = Array.newInstance(short.class, arrLen);
							} else if (lcArrType.equals("long")) {
								newObject = Array.newInstance(long.class, arrLen);
							} else if (lcArrType.equals("boolean")) {
								newObject = Array.newInstance(boolean.class, arrLen);
							} else {
								try {
									newObject = Array.newInstance(Class.forName(arrType), arrLen);
								} catch (ClassNotFoundException e) {
									System.out.println("Can't load class: " + arrType);
									synCan(65);
									// break leaves only the inner switch, so no id is built after
									// the cancel.
									break;
								}
							}

						} else if (tempArrStr.toUpperCase(javXUtil.local).startsWith("*VARIANT")) {
							newObject = new PvxVariant();
						}

					} else { // a class name
						try {
							newObject = Class.forName(tempArrStr).newInstance();
						} catch (ClassNotFoundException e) {
							System.out.println("Can't load class: " + tempArrStr);
							synCan(65);
							break;
						}
					}

					int newId = guiManager.addDefObject(newObject, arrSize1, arrSize2, arrSize3, arrSize4);
					param = new byte[4];
					param[0] = (byte) ((newId >> 24) & 0xff);
					param[1] = (byte) ((newId >> 16) & 0xff);
					param[2] = (byte) ((newId >> 8) & 0xff);
					param[3] = (byte) (newId);
					break;
				}
				case 'R': {
					// Attribute values travel as ISO-8859-1 bytes.
					param = getAttrb(objCtlNum, dta, false, isNew).getBytes("ISO-8859-1");
					break;
				}
				case 'W': {
					getAttrb(objCtlNum, dta, true, isNew);
					break;
				}
				default: {
					break;
				}
				} // inner Y switch

				break;
			}

			case 'b':
			case 'c':
			case 'r':
			// Lower-case majors repeat the common control commands against the global control
			// table instead of the top window's.
			case 't': {
				switch (min) {

				case '&': {
					guiManager.addCtrl(dta, maj);
					break;
				}

				case '-': {
					guiManager.removeCtrl(javXUtil.getCtlString(dta, maj), null);
					break;
				}

				case 'D': {
					guiManager.enableCtrl(javXUtil.getCtlString(dta, maj), false, guiManager.getGlobalCtrls());
					break;
				}

				case 'E': {
					guiManager.enableCtrl(javXUtil.getCtlString(dta, maj), true, guiManager.getGlobalCtrls());
					break;
				}

				case 'G': {
					guiManager.gotoCtrl(javXUtil.getCtlString(dta, maj), guiManager.getGlobalCtrls());
					break;
				}

				case 'L': {
					guiManager.lockCtrl(javXUtil.getCtlString(dta, maj), guiManager.getGlobalCtrls(), false);
					break;
				}

				case 'N': {
					guiManager.buttonON(javXUtil.getCtlString(dta, maj), guiManager.getGlobalCtrls());
					break;
				}

				case 'R': {
					param = guiManager.getTriState(javXUtil.getCtlString(dta, maj), guiManager.getGlobalCtrls());
					break;
				}

				case 'U': {
					guiManager.lockCtrl(javXUtil.getCtlString(dta, maj), guiManager.getGlobalCtrls(), true);
					break;
				}

				case 'W': {
					writeCtrl(dta, guiManager.getGlobalCtrls());
					break;
				}

				case 'h': {
					guiManager.hideCtrl(javXUtil.getCtlString(dta, maj), guiManager.getGlobalCtrls());
					break;
				}

				case 's': {
					guiManager.showCtrl(javXUtil.getCtlString(dta, maj), guiManager.getGlobalCtrls());
					break;
				}

				default: {

					break;
				}
				} // inner b, c, r, t switch

				break;
			}

			case 'f': { // system functions

				switch (min) {

				case 'b': {
					param = guiManager.getFIBValue();
					break;
				}

				case 'f': { // font names or font sizes
					// A zero in dta[2..3] asks for font names, anything else for sizes. Names skip
					// index 0 and any name containing '.', BOLD or ITALIC, and each kept name ends
					// with a comma. Sizes are sent as "4,5,...,127,".
					if (javXUtil.byteToInt(dta[2], dta[3]) == 0) {
						String[] availableFontNames = guiManager.getAvailableFontNames();
						int len = availableFontNames.length;
						StringBuffer fontList = new StringBuffer();
						for (int i = 1; i < len; i++) {
							if (availableFontNames[i].indexOf('.') < 0
									&& availableFontNames[i].toUpperCase(javXUtil.local).indexOf("BOLD") < 0
									&& availableFontNames[i].toUpperCase(javXUtil.local).indexOf("ITALIC") < 0) {
								fontList.append(availableFontNames[i] + ",");
							}
						}
						param = fontList.substring(0, fontList.length()).getBytes();
						break;
					}
					StringBuffer sizeList = new StringBuffer();
					for (int i = 4; i < 128; i++) {
						sizeList.append(Integer.toString(i));
						sizeList.append(',');
					}
					param = sizeList.toString().getBytes();
					break;
				}

				case 'h': {
					// Text width or height as a four-byte value, high byte first.
					int txWorH = guiManager.getTxWorH(dta, false);
					param = new byte[4];
					param[0] = (byte) ((txWorH >> 24) & 0xff);
					param[1] = (byte) ((txWorH >> 16) & 0xff);
					param[2] = (byte) ((txWorH >> 8) & 0xff);
					param[3] = (byte) txWorH;
					break;
				}

				case 'n': {// FIN text
					// Longer payloads hold a channel number and then an expression naming the
					// value wanted; the expression is matched in upper case.
					if (dta.length > 2) {
						int fileId = javXUtil.byteToInt(dta[0], dta[1]);
						String expr = javXUtil.getStrExprs(dta, 2);
						String tmpExpr = expr.toUpperCase(javXUtil.local);
						if (tmpExpr.startsWith("GETPARAM")) {
							// Drops "GETPARAM" and the following character, then lower-cases the
							// rest, so "GETPARAM DEBUG" looks up "debug". A missing key leaves
							// param null, which gets a plain acknowledgement.
							tmpExpr = tmpExpr.substring(9).toLowerCase(javXUtil.local);
							if (params.containsKey(tmpExpr)) {
								param = ((String) params.get(tmpExpr)).getBytes("ISO-8859-1");
							}
						} else if (tmpExpr.startsWith("DEFTEXTPLAN")) { // DEFTEXTPLANEFONTNAME, as the launch parameter
							param = javXUtil.getDefTextPlanFontName().getBytes("ISO-8859-1");
						} else if (tmpExpr.startsWith("GUIFACTORYCLASSNAME")) {
							tmpExpr = tmpExpr.toLowerCase(javXUtil.local);
							param = javXUtil.params.get(tmpExpr).toString().getBytes("ISO-8859-1");
						} else if (tmpExpr.startsWith("COLOR")) {
							tmpExpr = tmpExpr.substring(5).trim();
							param = guiManager.getColourAtIndex(tmpExpr).getBytes("ISO-8859-1");

						} else if (tmpExpr.startsWith("COLOUR")) {
							tmpExpr = tmpExpr.substring(6).trim();
							param = guiManager.getColourAtIndex(tmpExpr).getBytes("ISO-8859-1");

						} else if (tmpExpr.startsWith("FILENAME")) {
							// File name queries need an open channel; otherwise the cancel code is
							// 11.
							if (localFiles[fileId] == null) {
								synCan(11);
							} else {
								param = javXUtil.getBytes(localFiles[fileId].getName());
							}
						} else if (tmpExpr.equals("PATHNAME") || tmpExpr.equals("NAME")) {
							if (localFiles[fileId] == null) {
								synCan(11);
							} else {
								param = javXUtil.getBytes(localFiles[fileId].getAbsolutePath());
							}
						} else if (tmpExpr.startsWith("GETVMVENDOR")) {
							param = System.getProperty("java.vm.vendor").getBytes();
						} else if (tmpExpr.startsWith("GETVMVERSION")) {
							param = System.getProperty("java.vm.version").getBytes();
						} else if (tmpExpr.startsWith("GETVMNAME")) {
							param = System.getProperty("java.vm.name").getBytes();
						} else if (tmpExpr.startsWith("GETCLIENTVM")) {
							param = System.getProperty("java.vm.name").getBytes();
						} else if (tmpExpr.startsWith("GETCLIENTOS")) {
							param = javXUtil.clientOS.getBytes();
						} else if (tmpExpr.startsWith("GETLOOKANDFEEL")) {
							param = guiManager.getLookAndFeelName().getBytes();
						} else if (tmpExpr.startsWith("GETCLASSPATH")) {
							param = System.getProperty("java.class.path").getBytes();
						} else if (tmpExpr.startsWith("GETLIBRARYPATH")) {
							param = System.getProperty("java.library.path").getBytes();
						} else if (tmpExpr.startsWith("GETJAVAHOME")) {
							param = System.getProperty("java.home").getBytes();
						} else if (tmpExpr.startsWith("GETJAVAPROPERTY")) {
							// The key arrives upper-cased and is lower-cased for the lookup, so
							// "GETJAVAPROPERTY java.home" finds java.home. "*" lists every
							// property as "[Key: k] = v,"; an unknown key returns empty text.
							String propertyKey = tmpExpr.substring(15).trim();
							Properties sysProperties = System.getProperties();
							String propertyValue = "";
							if (propertyKey.equals("*")) {
								StringBuffer allProps = new StringBuffer();
								Enumeration sysPropEnum = sysProperties.propertyNames();
								while (sysPropEnum.hasMoreElements()) {
									Object key = sysPropEnum.nextElement();
									Object value = sysProperties.get(key);
									allProps.append("[Key: " + key + "] = " + value + ",");
								}

								propertyValue = allProps.toString();

							} else {
								if (sysProperties.containsKey(propertyKey.toLowerCase(javXUtil.local))) {
									propertyValue = (String) sysProperties.get(propertyKey.toLowerCase(javXUtil.local));
								}
							}
							param = propertyValue.getBytes("ISO-8859-1");
						} else if (tmpExpr.startsWith("ISAPPLET")) {
							// 0 for a standalone client, 1 for an applet, 2 for a signed applet.
							if (javXUtil.isApplet) {
								if (guiManager.isSigned()) {
									param = "2".getBytes();
								} else {
									param = "1".getBytes();
								}
							} else {
								param = "0".getBytes();
							}
						} else {
							param = guiManager.getFINValue();
						}
					} else {
						// With only a channel number, 0 asks for the screen's FIN value and other
						// numbers ask for that file's value.
						int open_handle = javXUtil.byteToInt(dta[0], dta[1]);
						if (open_handle == 0) {
							param = guiManager.getFINValue();
						} else if (localFiles[open_handle] == null) {
							synCan(11);
						} else {
							param = localFiles[open_handle].getFIN();
						}
					}
					break;
				}

				case 'w': {
					int txWorH = guiManager.getTxWorH(dta, true);
					param = new byte[4];
					param[0] = (byte) ((txWorH >> 24) & 0xff);
					param[1] = (byte) ((txWorH >> 16) & 0xff);
					param[2] = (byte) ((txWorH >> 8) & 0xff);
					param[3] = (byte) txWorH;
					break;
				}

				default: {

					break;
				}
				} // inner f switch
				break;
			}

			case 'h': {
				int ctrlCount = javXUtil.byteToInt(dta[0], dta[1]);
				for (int i = 0; i < ctrlCount; i++) {
					if (!guiManager.getHighActiveCtrls().isEmpty()) {
						int ctlNum = javXUtil.byteToInt(dta[i + 2], dta[i + 3]);
						String ctrlname = "Ctl";
						ctrlname = ctrlname + Integer.toString(ctlNum);
						guiManager.hideCtrl(ctrlname, guiManager.getHighActiveCtrls());
						i += 2;
					}
				}
				break;
			}

			case 'm': { // multimedia functions
				// Media commands need a configured player class. The player is created once and,
				// when it is an event subject, reports events back through ctlEventUpdate.
				if (!multiMediaPlayerClassName.equals("")) {
					if (multiMediaPlayer == null) {
						try {
							multiMediaPlayer = (AbstractMultiMediaPlayer) Class
									.forName(multiMediaPlayerClassName).newInstance();
							if (multiMediaPlayer instanceof PvxCtlEventSubject) {
								multiMediaPlayer.addPvxCtlEventObservers(this);
							}
						} catch (ClassNotFoundException cn) {
							System.out.println(
									"MultiMediaPlayer: " + multiMediaPlayerClassName + " not found");
						}
					}

					switch (min) {
					case 0x20: {
						int ctlNumber = 0;

						// Command text such as "OPEN name alias a", "PLAY name NOTIFY" or "SEEK
						// name TO 100", where the second word names the media. A non-zero result
						// from the player is sent as the cancel code.
						String argStr = javXUtil.getString(dta, 2, javXUtil.byteToInt(dta[0], dta[1]));

						StringTokenizer toks = new StringTokenizer(argStr, " ");
						int nToks = toks.countTokens();
						String tok1;
						String FName;
						if (nToks > 0) {
							tok1 = toks.nextToken().toUpperCase();
							if (nToks > 1) {
								FName = toks.nextToken().trim();
								if (tok1.equals("OPEN")) {
									String alias = "";

									if (nToks > 2) {
										alias = toks.nextToken().trim();
										if (alias.equalsIgnoreCase("alias")) {
											if (nToks > 3) {
												alias = toks.nextToken().trim();
											} else {
												alias = "";
											}
										}
									}
									ctlNumber = multiMediaPlayer.open(alias.equals("") ? FName : alias, FName);

								} else if (tok1.equals("CLOSE")) {
									ctlNumber = multiMediaPlayer.close(FName);
									guiManager.focusOnTextPlane();

								} else if (tok1.equals("PAUSE")) {
									ctlNumber = multiMediaPlayer.stop(FName);

								} else if (tok1.equals("PLAY")) {
									// Without NOTIFY the player gets -33000; with it, the last two
									// payload bytes give the time.
									int maxTime = -33000;

									if (nToks > 2 && toks.nextToken().trim().equalsIgnoreCase("NOTIFY")) {
										maxTime = javXUtil.byteToInt(dta[dta.length - 2], dta[dta.length - 1]);
									}

									ctlNumber = multiMediaPlayer.play(FName, maxTime);

								} else if (tok1.equals("PUT")) {
									ctlNumber = getPvxGuiManager().putMediaPlayer(ctlNumber, toks, nToks, FName,
											multiMediaPlayer, MEDIA_PLAYER_CTL);

								} else if (tok1.equals("WHERE")) {
									String locationOfPlayer = multiMediaPlayer.getLocationOfPlayer(FName);
									int len = locationOfPlayer.length();
									// The reply is two zero bytes followed by the location text.
									param = new byte[len + 2];

									param[0] = 0;
									param[1] = 0;

									System.arraycopy(locationOfPlayer.getBytes("ISO-8859-1"), 0, param, 2, len);

								} else if (tok1.equals("WINDOW")) {
									getPvxGuiManager().windowMediaPlayer(toks, nToks, FName, multiMediaPlayer,
											MEDIA_PLAYER_CTL);

								} else if (tok1.equals("REWIND")) {
									ctlNumber = multiMediaPlayer.seek(FName, 0);

								} else if (tok1.equals("SEEK")) {
									if (nToks > 2 && toks.nextToken().trim().equalsIgnoreCase("TO")) {
										if (nToks > 3) {
											int seekTo = Integer.parseInt(toks.nextToken().trim());
											ctlNumber = multiMediaPlayer.seek(FName, seekTo);
										}
									}
								} else if (tok1.equals("STOP")) {
									ctlNumber = multiMediaPlayer.stop(FName);

								}

							}
						}
						if (ctlNumber != 0) {
							synCan(ctlNumber);
						}
						break;
					}
					default: {
						break;
					}
					}
				}
				// Media requests always answer with data, two zero bytes by default.
				if (param == null) {
					param = new byte[2];
					param[0] = 0;
					param[1] = 0;
				}

				break;
			}

			case 's': {
				int ctrlCount = javXUtil.byteToInt(dta[0], dta[1]);
				for (int i = 0; i < ctrlCount; i++) {
					if (!guiManager.getHighActiveCtrls().isEmpty()) {
						int ctlNum = javXUtil.byteToInt(dta[i + 2], dta[i + 3]);
						String ctrlname = "Ctl";
						ctrlname = ctrlname + Integer.toString(ctlNum);
						guiManager.showCtrl(ctrlname, guiManager.getHighActiveCtrls());
						i += 2;
					}
				}
				break;
			}

			case 'z': {
				// Marks the session as ending so that freeUpFrame will not reconnect; the packet
				// is still acknowledged.
				endSession = true;
				break;
			}

			case '~': { // drag and drop
				if (min == 0x2b) {
					// Three two-byte values: the source, the target and the dropped control.
					int dragFrom = javXUtil.byteToInt(dta[0], dta[1]);
					int dropOn = javXUtil.byteToInt(dta[2], dta[3]);
					int droppedCtl = javXUtil.byteToInt(dta[4], dta[5]);

					guiManager.setDragDrop(dragFrom, dropOn, droppedCtl);
				}
				break;
			}

			default: {
				synCan(98);
				break;
			}
			} // outer switch

			// Closing reply unless the packet was turbo or already answered: param if a handler
			// set one, else a plain acknowledgement.
			if (!turbo && !err) {
				if (param != null) {
					synAck(param);
				} else {
					synAck();
				}
			}
		} catch (NullPointerException e) {
			synCan(65);
		} catch (Exception e) {
			synCan(11);
		} finally {
			err = false;
		}
	}

	/**
	 * Runs the new session on its own thread; callArgs reach it through this session's params
	 * table.
	 */
	public void spawnClient(int port, Vector callArgs) {
		if (callArgs != null) {
			params.put("callArgs", callArgs);
		}

		new ConnectionSpawner(this, port).start();
	}

	public boolean getIsApplet() {
		return javXUtil.isApplet;
	}

	/**
	 * Folds each byte into a 16-bit value seeded by accum. The byte is XORed with the value's low
	 * byte, its low and high nibbles index loTable and hiTable, and both entries are XORed into
	 * the value shifted right by eight. synAck sends the result high byte first. With len 0 it
	 * returns accum masked to 16 bits.
	 */
	static int getCrc16(byte[] msg, int len, int accum) {
		int[] loTable = { 0x0000, 0xC0C1, 0xC181, 0x0140, 0xC301, 0x03C0, 0x0280, 0xC241, 0xC601, 0x06C0, 0x0780, 0xC741,
				0x0500, 0xC5C1, 0xC481, 0x0440 };
		int[] hiTable = { 0x0000, 0xCC01, 0xD801, 0x1400, 0xF001, 0x3C00, 0x2800, 0xE401, 0xA001, 0x6C00, 0x7800, 0xB401,
				0x5000, 0x9C01, 0x8801, 0x4400 };
		int msgPos = 0;
		byte ch16;
		int crc16;
		int crcLo;
		int crcHi;
		crc16 = accum & 0xFFFF;

		while (len > 0) {
			ch16 = (byte) ((byte) (msg[msgPos++] ^ crc16) & 0xFFFF);
			crcLo = loTable[ch16 & 0xf];
			crcHi = hiTable[(ch16 >> 4) & 0xf];
			crc16 = ((crc16 >> 8) ^ crcLo ^ crcHi) & 0xFFFF;
			len--;
		}
		return crc16;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public int getNumBytesSent() {
		return sentBytes;
	}

	public int getNumBytesRecvd() {
		return recvBytes;
	}

	/**
	 * Creates 255 zeroed handle slots on first use and returns the lowest index from 1 upward that
	 * is free in both fileHandles and localFiles.
	 */
	public int getFileNumber() {

		if (fileHandles == null) {
			fileHandles = new int[255];
			JavXUtil.fill(fileHandles, 0, fileHandles.length, 0);
		}

		int i = 1;
		while ((fileHandles[i] != 0 || localFiles[i] != null) && i < 255) {
			i++;
		}
		return i;
	}

	/**
	 * Same scan without creating the slots; it returns localFiles.length plus one, that is 256,
	 * when every slot is taken, which the open handler tests for.
	 */
	public int getOpenLocalFileNumber() {
		int localFilesLen = localFiles.length;
		for (int i = 1; i < localFilesLen; i++) {
			if (localFiles[i] == null && fileHandles[i] == 0) {
				return i;
			}
		}
		return localFilesLen + 1;
	}

	/**
	 * Reads the message, title and icon in turn with getStrExprs, stepping past each by its length
	 * plus two. Formatting is applied after the step is taken, so the step uses the raw message
	 * length. An empty title becomes "Error", and the GUI manager's answer is returned for the
	 * reply.
	 */
	private String addMsgBox(byte[] dta, byte maj) {
		int idx = 0;
		int len = 0;
		String title;
		String msg;
		String icon;
		String ret;

		msg = javXUtil.getStrExprs(dta, idx);
		len = msg.length();
		idx += len + 2;
		msg = javXUtil.formatString(msg);

		title = javXUtil.getStrExprs(dta, idx);
		len = title.length();
		idx += len + 2;

		icon = javXUtil.getStrExprs(dta, idx);
		len = icon.length();
		idx += len + 2;

		if (title.equals("")) {
			title = "Error";
		}
		ret = guiManager.addOptionMsgBox(icon, msg, title);

		return ret;
	}

	/**
	 * Closes every local file with a null payload, ignoring failures, and empties each slot.
	 */
	public void closeAllFiles() {
		for (int index = 0; index < localFiles.length; index++) {
			if (localFiles[index] != null) {
				try {
					localFiles[index].close(null);
				} catch (Exception ex) {

				}
				localFiles[index] = null;
			}
		}
	}

	/**
	 * An 'N' result from finalizeUpPopup sends the control number in two bytes; otherwise the
	 * string is sent, or a plain acknowledgement when it is empty.
	 */
	public void sendPopupResponse(int ctrlConst, String str) {
		if (guiManager.finalizeUpPopup() == 'N') {
			byte[] param = new byte[2];
			param[0] = (byte) ((ctrlConst >> 8) & 0xff);
			param[1] = (byte) (ctrlConst & 0xff);
			synAck(param);
		} else if (str.equals("")) {
			synAck();
		} else {
			synAck(JavXUtil.getBytes(str));
		}
	}

	public void menuBarOnOff(byte[] data, boolean onOff) {
		int arrayIndex = 0;
		String arrayString = javXUtil.arrayToString(data, arrayIndex);
		guiManager.setMenuBarOn(arrayString, onOff);
	}

	/**
	 * Accepts a single menu name or a comma-separated list and disables each; menuBarEnable below
	 * works the same way.
	 */
	public void menuBarDisable(byte[] data) {
		int arrayIndex = 0;
		String arrayString = javXUtil.arrayToString(data, arrayIndex);
		if (arrayString.indexOf(',') != -1) {
			StringTokenizer menuToks = new StringTokenizer(arrayString, ",");
			int menuTokens = menuToks.countTokens();
			String curMenu;
			for (; menuTokens > 0; menuTokens--) {
				curMenu = menuToks.nextToken();
				guiManager.menuEnable(curMenu, false);
			}
		} else {
			guiManager.menuEnable(arrayString, false);
		}
	}

	public void menuBarEnable(byte[] data) {
		int arrayIndex = 0;
		String arrayString = javXUtil.arrayToString(data, arrayIndex);
		if (arrayString.indexOf(',') != -1) {
			StringTokenizer menuToks = new StringTokenizer(arrayString, ",");
			int menuTokens = menuToks.countTokens();
			String curMenu;
			for (; menuTokens > 0; menuTokens--) {
				curMenu = menuToks.nextToken();
				guiManager.menuEnable(curMenu, true);
			}
		} else {
			guiManager.menuEnable(arrayString, true);
		}
	}

	/**
	 * Only button components change; the new state is the single character at data[3]. Unknown
	 * controls and other kinds are left as they are.
	 */
	public void writeCtrl(byte[] data, Hashtable ctrlHashTbl) throws NullPointerException {
		PvxComponent tmpPvxCmp;
		String ctlname = "";
		String onStr = "";

		ctlname = javXUtil.getCtlString(data, major);

		if (ctrlHashTbl.containsKey(ctlname)) {
			tmpPvxCmp = (PvxComponent) ctrlHashTbl.get(ctlname);

			if (tmpPvxCmp instanceof PvxButtonComponent) {
				onStr = "" + (char) data[3];
				((PvxButtonComponent) tmpPvxCmp).setPvxState(onStr);
			}
		}
	}

	/**
	 * The control number comes from dta[0..1]; for major 'R' the byte at dta[2] is appended after
	 * a colon. Common controls (getOrSet true) read the flag from dta[3..4], text controls from
	 * dta[2..3]. A missing control cancels with 65.
	 */
	private void setFocusFlg(byte[] dta, boolean getOrSet) throws Exception {
		int focusFlag;
		Hashtable ctrlHashTbl = guiManager.getHighActiveCtrls();

		int ctlDta = javXUtil.byteToInt(dta[0], dta[1]);
		String ctlname = "Ctl";
		ctlname = ctlname.concat(Integer.toString(ctlDta));

		if (major == 0x52) {
			ctlname += ":" + dta[2];
		}

		if (getOrSet) {
			focusFlag = javXUtil.byteToInt(dta[3], dta[4]);
		} else {
			focusFlag = javXUtil.byteToInt(dta[2], dta[3]);
		}

		if (ctrlHashTbl.containsKey(ctlname)) {
			guiManager.setFocusFlag(ctlname, focusFlag);
		} else {
			synCan(65);
		}
	}

	/**
	 * Expects 14 bytes: a two-byte control number, then position, minimum and maximum as four-byte
	 * values. Other sizes return null, which run acknowledges plainly, and an unknown control
	 * cancels with 65. The GUI manager's answer comes back as four bytes, high byte first.
	 */
	private byte[] readScrollBar(byte[] dta) {
		Hashtable ctrlHashTbl = guiManager.getHighActiveCtrls();
		byte[] param = null;
		PvxComponent pvxCmp = null;
		int ctlDta = 0;
		String ctlname = "";
		int pos = 0;
		int min = 0;
		int max = 0;
		int datsiz = dta.length;
		if (datsiz == 14) {
			ctlDta = javXUtil.byteToInt(dta[0], dta[1]);
			pos = javXUtil.fourBytesToInt(dta[2], dta[3], dta[4], dta[5]);
			min = javXUtil.fourBytesToInt(dta[6], dta[7], dta[8], dta[9]);
			max = javXUtil.fourBytesToInt(dta[10], dta[11], dta[12], dta[13]);

			ctlname = "Ctl";
			ctlname = ctlname.concat(Integer.toString(ctlDta));

			pvxCmp = (PvxComponent) ctrlHashTbl.get(ctlname);
			if (pvxCmp != null) {
				param = new byte[4];
				ctlDta = 0;
				ctlDta = guiManager.readScrollBar(pvxCmp, pos, min, max);
				param[0] = (byte) ((ctlDta >> 24) & 0xff);
				param[1] = (byte) ((ctlDta >> 16) & 0xff);
				param[2] = (byte) ((ctlDta >> 8) & 0xff);
				param[3] = (byte) (ctlDta & 0xff);
			} else {
				synCan(65); // the scroll bar doesn't exist
			}
		}
		return param;
	}

	/**
	 * Expects 10 bytes: the control number, then position and width as four-byte values. Any other
	 * size, or an unknown control, cancels with 65.
	 */
	private void writeScrollBar(byte[] dta) {
		Hashtable ctrlHashTbl = guiManager.getHighActiveCtrls();
		int ctlDta = 0;
		int pos = 0;
		int swidth = 0;
		String ctlname = "";
		PvxComponent pvxCmp = null;
		int datsiz = dta.length;
		if (datsiz == 10) {
			ctlDta = javXUtil.byteToInt(dta[0], dta[1]);
			pos = javXUtil.fourBytesToInt(dta[2], dta[3], dta[4], dta[5]);
			swidth = javXUtil.fourBytesToInt(dta[6], dta[7], dta[8], dta[9]);

			ctlname = "Ctl";
			ctlname = ctlname.concat(Integer.toString(ctlDta));

			pvxCmp = (PvxComponent) ctrlHashTbl.get(ctlname);
			if (pvxCmp != null) {
				guiManager.writeScrollBar(pvxCmp, pos, swidth);
			} else {
				synCan(65); // the scroll bar doesn't exist
			}
		} else {
			synCan(65);
		}
	}

	/**
	 * Reads the attribute name at aByte[7], with its length from aByte[5..6], after the type byte
	 * and the object number. For existing objects the name is tidied: without a parenthesised part
	 * the last character is dropped, so "Text$" becomes "Text"; with one, the first '$' is
	 * removed, so "Item$(3)" becomes "Item(3)". Setters take the value that follows the name and
	 * ignore "*". An unknown object cancels with 65 and returns empty text.
	 */
	private String getAttrb(int objNum, byte[] aByte, boolean isSetter, boolean isNew) {
		String ctlname = "Ctl";
		ctlname = ctlname.concat(Integer.toString(objNum));

		String attrb;
		String value = "";
		Hashtable ctrlHashTbl = guiManager.getHighActiveCtrls();
		if (ctrlHashTbl.containsKey(ctlname)) {
			attrb = new String(aByte, 7, javXUtil.byteToInt(aByte[5], aByte[6]));

			if (!isNew && attrb.length() > 1) {
				int indxBP = -1;
				indxBP = attrb.indexOf('(');
				int indxEP = attrb.indexOf(')');
				if (indxBP == -1 || indxBP >= indxEP) {
					attrb = attrb.substring(0, attrb.length() - 1);
				} else {
					indxEP = attrb.indexOf('$');

					attrb = attrb.substring(0, indxEP) + attrb.substring(indxEP + 1);

				}
			}

			if (isSetter) {
				if (attrb.equals("*")) {
					return "";
				}

				int idx = 7 + javXUtil.byteToInt(aByte[5], aByte[6]);
				String param = javXUtil.arrayToString(aByte, idx);
				guiManager.setComponentPropertyValue(attrb, param,
						ctrlHashTbl.get(ctlname), isNew);

			} else {
				value = guiManager.getComponentPropertyValue(attrb, ctrlHashTbl.get(ctlname),
						isNew);
			}
		} else {
			synCan(65);
		}
		return value;
	}

	public void callObjectMethod(String methodName, String argStr, Object ctlObject, boolean recalcMethodName) {
		methodName.toUpperCase(javXUtil.local);
	}

	public AppClient getAppClient() {
		return appClient;
	}

	/**
	 * Called by the media player as an event observer; forwards the control number.
	 */
	public void ctlEventUpdate(int ctl) {
		sendCtl(ctl);
	}

	/**
	 * Sends 00 80 followed by the control number in two bytes, so 300 goes out as 00 80 01 2C.
	 * Nothing is sent while an option pane is showing, and an open popup is first closed with an
	 * empty response.
	 */
	public void sendCtl(int nextIndex) {

		if (guiManager.isOptionPanVis()) {
			return;
		}
		if (guiManager.isPopupVis()) {
			sendPopupResponse(0, "");
		}
		write(0);
		write(-128);
		write((byte) ((nextIndex >> 8) & 0xFF));
		write((byte) (nextIndex));
		writeflush();
	}

	public GUIManagerI getPvxGuiManager() {
		return guiManager;
	}

	/**
	 * Passing true suppresses run's closing acknowledgement and any further cancel for the current
	 * packet.
	 */
	public void doNotSynAck(boolean tf) {
		err = tf;
	}

	public Hashtable getParams() {
		return params;
	}

	/**
	 * Copies the payload, turning ESC C R into a carriage return, ESC F F into a form feed and ESC
	 * L F into the platform line end; other escape pairs are dropped. Bytes 2 and 3 are then set
	 * to the text length minus the four header bytes, so a four-byte header plus "AB" and ESC L F
	 * with isWindows set gives a length of 4.
	 */
	public byte[] formatDataForPrint(byte[] dta) {
		StringBuffer retText = new StringBuffer();

		int i = 0;
		int len = dta.length;
		for (i = 0; i < len; i++) {
			if (dta[i] == ESC_CHAR) {
				i++;
				byte choiceOne = dta[i++];
				byte choiceTwo = dta[i];

				switch (choiceOne) {
				case 'C':
					switch (choiceTwo) {
					case 'R':// carriage return
						retText.append('\r');
						break;
					default:
					}
					break;

				case 'F':
					switch (choiceTwo) {
					case 'F':// form feed
						retText.append('\f');
						break;
					default:
					}
					break;

				case 'L':
					switch (choiceTwo) {
					case 'F':// line feed in the platform's form
						if (javXUtil.isLinux) {
							retText.append('\n');
						} else if (javXUtil.isWindows) {
							retText.append('\r');
							retText.append('\n');
						} else if (javXUtil.isMac) {
							retText.append('\r');
						}
						break;
					default:
					}
					break;
				}
			} else {
				retText.append((char) dta[i]);
			}
		}

		len = retText.length() - 4;
		byte[] ret1 = javXUtil.getBytes(retText.toString());
		ret1[2] = (byte) (len >> 8 & 0xff);
		ret1[3] = (byte) (len & 0xff);

		return ret1;

	}

}
