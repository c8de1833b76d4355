import java.net.Socket;

public interface PvxSSLSocketFactory {

  // For connecting to the PVX host
  Socket makePvxSSLSocket( String host , String program , int port );

}
