/**
 * Handles one socket number on its own thread. It increments the shared spawn counter under the
 * ConnectionControl class lock, builds a new ConnectionControl from the owner's host and
 * parameters, and calls connect. In an applet, Window1 is recorded on the owner as the spawner
 * when its top frame is null, and otherwise null is recorded.
 */
class ConnectionSpawner  extends Thread {
    	private final int sock;
    	private final ConnectionControl owner;
    	ConnectionSpawner(ConnectionControl
    			 owner, int sockNo) {
	   this.owner = owner;
	   this.sock  = sockNo;
    	}
    	public void run() {    		
    		synchronized (ConnectionControl.class) {
    			ConnectionControl.spawnCtr++;
    		}
    		ConnectionControl conCon;
    		// concern with applet
	       //Window1 becomes the spawner when its top frame is null
			if (JavXUtil.isApplet) {
				PvxBaseWindow connectInWindow = (PvxBaseWindow)owner.guiManager.getActiveWindows().get("Window1");
				if (owner.guiManager.isWindowsTopFrameNull(connectInWindow)){
				  owner.spwner = connectInWindow;
				} else {
					owner.spwner = null;
				}
			  conCon = new ConnectionControl(owner.host, sock, owner.applet, owner.params, owner.spwner, null);	  
		} else {
			conCon = new ConnectionControl(owner.host, sock, null, owner.params, null, null);				
		}
			conCon.connect(); //Lets deal with this client
		}
}
