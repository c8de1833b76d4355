/*
 * Abstract base for a host connection that runs as a thread body and observes events; it declares
 * byte writing, flushing and reading, the SYN acknowledge, refuse and cancel replies, popup and
 * control responses, plus access to the GUI manager, open files and parameters.
 */
import java.util.Hashtable;

public abstract class PvxHost implements Runnable ,PvxEventObserver {

  /**
   * PvxGlassPane casts this result to PvxGUIManager, so hosts used with that pane must return one.
   */
  public abstract GUIManagerI getPvxGuiManager();

  public abstract boolean ready();
  public abstract void write( byte b[] );
  public abstract void write( int b );
  public abstract void writeflush();

  public abstract void sendPopupResponse( int ctl, String data );
  public abstract void sendCtl( int ctl );

  public abstract void synAck();
  public abstract void synAck( byte[] data );
  public abstract void doNotSynAck( boolean doNotSynAck );

  public abstract void synNak();
  public abstract void synCan( int ctl );

  public abstract boolean isSynPacket();

  public abstract int read();

  public abstract boolean checkForTab();

  public abstract void run();

  // Close all the open files
  public abstract void closeAllFiles();

  // Returns the parameters hashtable
  public abstract Hashtable getParams();
}
