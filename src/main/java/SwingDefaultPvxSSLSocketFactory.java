import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SwingDefaultPvxSSLSocketFactory implements PvxSSLSocketFactory {
  
  /**
   * Completes the handshake before returning, so certificate, host name or protocol failures
   * surface here; on any failure the error is printed and null returned.
   */
  public Socket makePvxSSLSocket(String remoteIpAddr, String program, int remotePort) {
    SSLSocket ret = null;
    
    SSLContext sc;
    try{
      KeyManager[] km = null;
      
      sc = SSLContext.getInstance("SSL");  
      // null trust managers: use the platform's default certificate validation
      sc.init(km, null, new SecureRandom());
      SSLSocketFactory factory = sc.getSocketFactory(); 
      
      ret = (SSLSocket)factory.createSocket(remoteIpAddr, remotePort);
      ret.setUseClientMode(true);
      // the certificate must name the host connected to
      SSLParameters sp = ret.getSSLParameters();
      sp.setEndpointIdentificationAlgorithm("HTTPS");
      ret.setSSLParameters(sp);
      ret.startHandshake();
      
    }
    catch (Exception e) {
      System.out.println("Unknown SSL error: " + e.getMessage());
      return null;
    }
    
    return ret;
  }
  
}
