import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * <b>Purpose:</b> <br />
 * <br />
 * AppClient runs the request/response exchange of a client server session. <br />
 */
public class AppClient {
	BufferedOutputStream out;
	BufferedReader		 in;
	UserLogin			 userLogin = new UserLogin();
	boolean				 SecureSSL;
	boolean             jumpToLogin;
	String				 retMsg;
	String				 LeadProgram;
	private ConnectionControl conCon;
	//Protocol stuff
	public static final int  LOGIN			   = 1;
	public static final int  PASSWORD		   = 2;
	public static final int  SESSION		   = 3;
	public static final int  CLIENT			   = 4;
	public static final int  RECONNECT		   = 5;	
	public static final int  RECON_PROMPT	   = 1;
	public static final int  RECON_HIDDEN	   = 2;
	public static final int  RECON_AUTO	       = 3;
	//-------------------------------------SSl Protocol Vars----------
	public String			Server;
	public String			ClientProg;
	public String			ClientLabel;
	public String			protocol;
	public String			ServerName;
	public String			ServerSocket;	
	public String			SockOpt;
	public String			SessionID;
	public String			AppName;
	public String			ClientStartInDirectory;
	public String			ClientCMDOptions;
	public String			ClientArguments;
	public String			ClientFID;
	public String			ClientPID;
	public String			ClientWHnd;
	public String			ClientWHO;
	public String			ClientUID;
	public String			ClientNID;
	public String ClientDomain;
	public String ClientOS;
	public String ClientTCPProperties;
	public String ClientUSR1;
	public String ClientUSR2;
	public String ClientUSR3;
	public String ClientUSR4;
	public String ProvideXEXELocation;
	public String ClientINI;
	public String ClientLang;
	
	//-----
	public String		ServerDir;
	public String		Protocol;
	public int		ClientSoftwareVersion;
	public int		allowReconnect;       //0 no reconnect, 1 prompt, 2 hidden, 3 automatic
	String[] clientInfo = new String[14];
	private String Trecon = "Re-Connect";
	private String E_NOCONN	   = "The Server has Disconnected.";
	/**
		* Constructor AppClient<br>
		* <br>
		* Description:<br>
		* <br>
		* Reads the launch parameters and collects the local client properties.<br>
		* <br>
		* @param out stream to the server
		* @param in stream from the server
		* @param params launch parameters
		* @param conCon owning connection
		*/
	public AppClient(BufferedOutputStream out, BufferedReader in, Hashtable params, ConnectionControl conCon) {
		this.out = out;
		this.in  = in;
		this.conCon = conCon;		
		//----------Defaults
		ClientLang			  = "EN";
		ClientINI			  = "";
		ServerDir 			  = "*appserv/";
		ClientProg			  = "*client";
		Protocol			  = "PVXAS/1.0";
		String programName  = (String)params.get("program");
		if (params.get("login") != null && ((String)params.get("login")).equals("true"))
			jumpToLogin = true;
		else
			jumpToLogin = false;
		if (programName == null || programName.equals("")) {
			AppName = "console";
		} else {
			AppName = programName;
		}
		if (params.containsKey("clientfid"))
		   ClientFID = (String) params.get("clientfid");
		else
		   ClientFID = "T0";
		if (params.containsKey("clientstartindirectory"))
		   ClientStartInDirectory = (String) params.get("clientstartindirectory");
		else
		   ClientStartInDirectory = "";
		if (params.containsKey("clientcmdoptions"))
		   ClientCMDOptions = (String) params.get("clientcmdoptions");
		else
		   ClientCMDOptions = "";
		if (params.containsKey("clientarguments"))
		   ClientArguments = (String) params.get("clientarguments");
		else
		   ClientArguments = "";
		if (params.containsKey("clientusr1"))
		   ClientUSR1 = (String) params.get("clientusr1");
		else
		   ClientUSR1 = "";
		if (params.containsKey("clientusr2"))
		   ClientUSR2 = (String) params.get("clientusr2");
		else
		   ClientUSR2 = "";
		if (params.containsKey("clientusr3"))
		   ClientUSR3 = (String) params.get("clientusr3");
		else
		   ClientUSR3 = "";
		if (params.containsKey("clientusr4"))
		   ClientUSR4 = (String) params.get("clientusr4");
		else
		   ClientUSR4 = "";
		//---------Set client Properties
		Random rn = new Random();
		int ClientPID_i = rn.nextInt();
		if (ClientPID_i < 0){
      ClientPID_i *= -1;
		}
		ClientPID = "" + ClientPID_i;
		ClientWHnd = "";
		ClientINI = "";
		SecureSSL = false;
		ClientSoftwareVersion = 1500000;
		ClientOS = ClientWHO = "";
		ClientUID = ClientWHO;
		ClientNID = ClientDomain = ClientTCPProperties = "";
		try {
		  ClientOS = System.getProperty("os.name");
		  ClientWHO = System.getProperty("user.name");
		  ClientDomain =  "";
		  InetAddress localHost = InetAddress.getLocalHost();
		  ClientTCPProperties = new String(localHost.toString());
		} catch (SecurityException e) {
		} catch (UnknownHostException e) {
		}
		//---------------------------
	}

	/*************************************************************************
	* Method setClientInformation
	*
	* Description:
	*
	* Sets a few of the client Properties
	* -----------------------------------
	* Notes:
	*         Method resides in Client CLASS
	*
	*************************************************************************/
	public void setclientinformation(Vector a) {
		if (a.elementAt(0) != null)
			this.AppName = "" +  a.elementAt(0);
		if (a.elementAt(1) != null)
			this.LeadProgram = "" + a.elementAt(1);
		if (a.elementAt(2) != null){
			Object val = a.elementAt(2);
			if (val instanceof Integer){
			  allowReconnect = ((Integer)a.elementAt(2)).intValue();
			} else if (val instanceof String && !val.toString().equals("") && Character.isDigit(val.toString().charAt(0))){
			  allowReconnect = Integer.parseInt(val.toString());
			}
			if (allowReconnect == 0){
				conCon.sentBuffer = null;
			}
			else if (conCon.sentBuffer == null){
		     conCon.sentBuffer = new byte[ConnectionControl.SENT_BUF_SIZE];
		  }
		}
	}

	/*************************************************************************
	* Method getClientInformation.
	*
	* Description:
	*
	* List all the client parameters
	* -----------------------------------
	* Notes:
	*         Method resides in CLient CLASS
	*
	*************************************************************************/
	public byte[] getclientinformation(Vector a) {      
		int len = a.size(), i, cnt, infoLen = 0;
		clientInfo[0] = ClientPID;//1-PID
		clientInfo[1] = ClientWHnd;//2-WHandle
		clientInfo[2]= ClientWHO; // who
		clientInfo[3] = ClientUID;//3-User Id
		clientInfo[4] = "EN";//4- User Language
		clientInfo[5] = ClientNID; //5-Network Id
		clientInfo[6] = ClientDomain;//6-Domain
		clientInfo[7] = ""+ClientSoftwareVersion;//7-Software Version
		clientInfo[8] = ClientOS;         //8-Operating System
		clientInfo[9] = ClientTCPProperties;
		clientInfo[10] = ClientUSR1;
		clientInfo[11] = ClientUSR2;
		clientInfo[12] = ClientUSR3;
		clientInfo[13] = ClientUSR4;
		for (i = cnt = infoLen = 0; i < len; i++) {
			infoLen += clientInfo[i].length();
		}
		byte[] temp = new byte[infoLen + (len * 3)];
		for (i = 0, cnt = 0, infoLen = 0; i < len; i++) {
			if (i == 7)
				temp[cnt++] = (byte)'N';
			else
				temp[cnt++] = (byte)'S';
			temp[cnt++] = (byte) ((clientInfo[i].length() >> 8) & 0xff);
			temp[cnt++] = (byte) ((clientInfo[i].length())  & 0xff);
			if (!clientInfo[i].equals("")) {
				System.arraycopy(clientInfo[i].getBytes(), 0, temp, cnt, clientInfo[i].length());
				cnt += clientInfo[i].length();
			}
		}
		return (temp);
	}

	/*************************************************************************
	* Method connectToAppServer.
	*
	* Description:
	*
	* Sends a SESSION request (or goes straight to the login when requested).
	* On 200 the returned text is kept as the session id and a 205 is expected
	* next. On 301 the user is asked to log in (and to change the password if
	* required) before trying again.
	*
	*************************************************************************/
	public boolean connectToAppServer() {
		try {
			int respone;
			if (this.jumpToLogin)
			  respone = 301;
			else {
			  sendRequest(SESSION);
			  respone = getResponse();
			}
			boolean ret = true;
			switch (respone) {
			  case 200:{ // Session ID
			    this.SessionID = retMsg;
			    // now lets read for a 205 or errors
				int resp = getResponse(); // 205 or error codes
				if (resp != 205)
					ret = checkForErrorReturnCode(resp);
				return ret;
			  }
			  case 301:{ // Login
				if (!doLogin())
				  return false;
				else {
					this.jumpToLogin = false;
					if (!userLogin.chgPass) {
						return connectToAppServer();
					} else {
						if (doPasswordChange()){
						  return connectToAppServer();
						} else
						  return false;
				    }
				}
			  }
			} //-------switch
			ret = checkForErrorReturnCode(respone);
			return ret;
		} catch (IOException E) {
			this.retMsg = E_NOCONN;
			return false;
		}
	}

		/**
		 * <b>method: Do Login</b><br>
		 * Prompts the user for name and password and sends the LOGIN request.
		 * <br>
		 * An empty user name (dialog cancelled) ends the login.
		 * @return
		 */
	private boolean doLogin() {
		int respone;
		this.conCon.getPvxGuiManager().displayLoginBox(userLogin,"Please Enter Your Password", "User Name:", "Password:");
		if (userLogin.user.equals("")) {
			this.retMsg = null;
			return false;
		}
		try {
			sendRequest(LOGIN);
			respone = getResponse();
		} catch (IOException E) {
			this.retMsg = E_NOCONN;
			return false;
		}
		return checkForErrorReturnCode(respone);
	}

		/**
		 * <b>method: checkForErrorReturnCode</b><br>
		 * Checks to see if a err code is set from the server
		 * <br>
		 * And changes the retMsg to the appropriate error message.
		 * @param respone
		 * @return
		 */
	private boolean checkForErrorReturnCode(int respone) {
		switch(respone) {
			case -1:
				this.retMsg = "Connection Timed Out waiting for your application to start";
				return false; //connection error
			case 302: // password change
				return doPasswordChange();
			case 405:
				this.retMsg = "Invalid Login, Please Try Again";
				return false;
			case 410:
				this.retMsg = "The Server has denied you Access. \n Reason: Interactive Console Access is Denied.";
				return false;
			case 412:
			  this.retMsg = "Access to Server has been Denied.";
			  return false;
			case 414: 
			case 415:
	 		case 420:
			case 421:
			case 424:
			case 425:
			case 426:
       case 501:
			case 502:
				return false;
			default:
				return true;
		}
	}

	/**
		* <b>method: doPasswordChange</b><br>
		* on  return code 302 a password change request was made
		* <br>
		* Prompts for the new password and sends the PASSWORD request.
		* @return
		*/
	private boolean doPasswordChange() {
		int respone;
		this.conCon.getPvxGuiManager().displayLoginBox(userLogin, "Please Change Your Password", "Password:", "Again");
		if (userLogin.user.equals("")) {
			this.retMsg = null;
			return false;
		}
		try {
			sendRequest(PASSWORD);
			respone = getResponse();
		} catch (IOException E) {
			this.retMsg = E_NOCONN;
			return false;
		}
		return checkForErrorReturnCode(respone);
	}

		/**
		 * <b>method: launch</b><br>
		 * Sends the CLIENT request and expects a 205 in return.
		 * @param a session id, ini path, state
		 * @return
		 */
	public boolean launch(Vector a) {
		char state = 'R';
		if (a.size() > 0)
			if (a.elementAt(0) != null)
			this.SessionID = "" + a.elementAt(0);
		if (a.size() > 1)
			if (a.elementAt(1) != null)
			this.ClientINI = "" + a.elementAt(1);
		if (a.size() > 2)
			if (a.elementAt(2) != null)
			state = a.elementAt(2).toString().charAt(0);
		switch (state) {
			default:
				try {
					sendRequest(CLIENT);
					int respone = getResponse();
					if (respone != 205)
						return false;
				} catch (IOException E) {
				  conCon.freeUpFrame();
					return false;
				}
		}
		return true;
	}

	/**
	 * <b>method: reConPrompt</b><br>
	 * Call this method to prompt for reconnect with the given message.
	 * The method returns true or false depending if the user choose to reconnect or not.
	 * @param eString
	 * @return
	 */
	public boolean reConPrompt(String eString) {
		  return this.conCon.getPvxGuiManager().messageBox(Trecon,eString);
	}

	/**
	 * <b>method: reConnect</b><br>
	 * Attempts to reconnect and, on success, resends the bytes the server lost
	 * and returns true.
	 * @param usersbytes
	 * @return
	 */
	public synchronized boolean reConnect(byte[] usersbytes) {
		boolean succ = false;		
		boolean tryAgain = true;
		SocketUtil sc = null;
		String oldTitle = "";
		if (this.allowReconnect == this.RECON_AUTO){
			this.conCon.getPvxGuiManager().displayTitle("Re-Connectiog ");
		}
		else
			tryAgain = reConPrompt(this.E_NOCONN);
		int err = 0;
		int tries = 0;		
		while (tryAgain){
			tries++;
			try {
			  Socket sock = new Socket(this.conCon.getHost(), conCon.getPort());												
			  sc = new SocketUtil(sock);
			  this.out = sc.getBufferdOutputStream();
			  this.in = sc.getBufferdReader();
			  sendRequest(RECONNECT);
			  err = getResponse();			  
			} catch (IOException E) {				
				err =  -1;  //connection error			
				try {
				    this.wait(2000);					
				  	if (tries == 30){
				  		//ask the user if want to try again...
				  		tryAgain = reConPrompt("Unable to Connect Retry?");
				  	}
				} catch(java.lang.InterruptedException e1){}
			}
			switch(err){
				case 206:
				  this.conCon.setPipe(in, out, sc);				  
				  int lost = Integer.parseInt(this.retMsg);
				  int pos = this.conCon.getNumBytesSent() - lost;
				  try{
				    this.out.write(usersbytes,pos,lost); //resend what the server lost
				    this.out.flush();
				    this.conCon.getPvxGuiManager().displayTitle(oldTitle);
				    if (this.allowReconnect == this.RECON_PROMPT)
				      reConPrompt("Reconnected to host");
				    return true;
				  } catch(IOException e){}
				  continue;
		    case -2:			  
			  case -1: // server sock err
			  	//ask the user if want to try again...
			  	if (this.allowReconnect == this.RECON_PROMPT)
			  	  tryAgain = reConPrompt(retMsg + ". Try again?");
			  	break;
			  case 429: // unknown session
			  default: // or another refusal: tried again only if the user asks
			  	tryAgain = this.allowReconnect == this.RECON_PROMPT && reConPrompt(retMsg + ". Try again?");
			  	break;
			}
		}
		return succ;
	}

	/*************************************************************************
	* Method getResponse.
	*
	*
	* Description:
	*
	*************************************************************************/
	//Returns response code and sets retMsg to return text message
	public synchronized int getResponse() throws IOException {
		int firstSpace, lastSpace;
		int Code;
		String line;
		line = in.readLine();
		if (line != null) {     
		  firstSpace = line.indexOf((char)0x20);
		  lastSpace  = line.lastIndexOf((char)0x20);
		  Code	   = Integer.parseInt(line.substring(0, firstSpace));
		  retMsg	   = JavXUtil.formatString(line.substring(firstSpace + 1, lastSpace));
		} else
		  return -1;
		return Code;
	}

	/*************************************************************************
	* Methods SendRequest.
	*
	* Description:
	*       sends the request to the server as "REQUEST data protocol", where the
	* data part is encoded with Encrypt.
	*************************************************************************/
	public void sendRequest(int reqType) throws IOException {
		String req = "", data = "";
        switch (reqType) {
            case LOGIN: {
            	req = "LOGIN";
            	data  = this.userLogin.user + (char)0x8a
            	                   + this.userLogin.pass + (char)0x8a;
            	break;
            }
            case PASSWORD: {
            	req = "PASSWORD";
            	data  = this.userLogin.user + (char)0x8a
  	                   + this.userLogin.pass + (char)0x8a;
              	break;  
            }
            case SESSION: {
            	req = "SESSION";
              	data  = this.AppName + (char)0x8a
            	        +this.ClientFID + (char)0x8a
                    	+this.ClientStartInDirectory + (char)0x8a
                        +this.ClientCMDOptions + (char)0x8a
                        +this.ClientArguments + (char)0x8a;
              break;  
            }
            case CLIENT: {
            	req = "CLIENT";
            	data  = this.SessionID + (char)0x8a;
              break;  
            }
            case RECONNECT: {
            	  req = "RECONNECT";
              	data  = this.SessionID + (char)0x8a
            	                   + this.ClientPID + (char)0x8a
            	                   + "" + this.conCon.getNumBytesSent() + (char)0x8a
            	                   + ""+this.conCon.getNumBytesRecvd() + (char)0x8a
            	                   + this.ClientTCPProperties + (char)0x8a;
              break;  
            }
        }
        data = AppClient.Encrypt(data);
        String msg = req + " " + data + " " + Protocol;
        out.write(msg.getBytes());
        out.write(13);
        out.write(10);
        out.flush();
	}

	/**
	 * Hex-encodes the string, packs the hex digits three at a time into
	 * base-40 values and hex-encodes the packed result.
	 */
	public static String Encrypt(String key) {
		char[] a = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F',};
		int kl = key.length();
		int hl = kl * 2;
		char[] x = new char[hl];
		int ptr = 0;
		for (int i = 0; i < kl; i++) {
			int ch = (int) key.charAt(i);
			x[ptr++] = a[(ch >> 4) & 0x0F];
			x[ptr++] = a[ch & 0x0F];
		}
		char[] ch40 = new char[(((hl + 2) / 3) * 2)];
		int c40 = 0, cnt = 0, i = 0, j = 0;
		while (true) {
			char c;
			if (hl > 0) {
				c = x[j++];
				hl--;
			} else {
				if (cnt == 0)
					break;
				c = ' '; // pad the last group
			}
			int chval;
			if (Character.isDigit(c)) {
				chval = c - 48 + 1;
			} else if (Character.isLetter(c)) {
				chval = (char) ((c | 0x20) + 13 - 97);
			} else {
				switch (c) {
				case '$':
					chval = 12;
					break;
				case '-':
					chval = 11;
					break;
				case '.':
					chval = 39;
					break;
				default:
					chval = 0;
				}
			}
			c40 = ((c40 * 40) + chval);
			if (++cnt == 3) {
				ch40[i++] = ((char) (c40 >> 8));
				ch40[i++] = ((char) (c40 & 0xff));
				c40 = cnt = 0;
			}
		}
		char[] x1 = new char[i * 2];
		ptr = 0;
		for (int i2 = 0; i2 < i; i2++) {
			char ch = ch40[i2];
			x1[ptr++] = a[(ch >> 4) & 0x0F];
			x1[ptr++] = a[ch & 0x0F];
		}
		return new String(x1, 0, i * 2);
	}
}
