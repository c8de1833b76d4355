import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Does the browser's part for NetworkClientApplet and no more: puts the applet in a frame, answers
 * its "args" parameter, document base and applet context (showDocument opens the address with
 * BrowserControl), then calls init() and start(). Usage: java AppletFrame "server=...;port=..."
 */
public class AppletFrame implements AppletStub {
	final String args;
	/** The page's folder, the working directory: the client reads images from its images/. */
	final URL page;
	NetworkClientApplet applet;
	final AppletContext context = (AppletContext) Proxy.newProxyInstance(AppletContext.class.getClassLoader(),
			new Class<?>[] { AppletContext.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] a) {
					if (m.getName().equals("showDocument")) {
						try {
							BrowserControl.displayURL(a[0].toString());
						} catch (IOException e) {
							System.out.println("No browser to show " + a[0] + ": " + e.getMessage());
						}
					}
					return null;
				}
			});

	AppletFrame(String args) throws Exception {
		this.args = args;
		page = new File("").getAbsoluteFile().toURI().toURL();
	}

	public static void main(String[] a) throws Exception {
		new AppletFrame(a.length > 0 ? a[0] : "").run();
	}

	/** Shows the applet in its frame, then runs init() and start() as a browser does. */
	void run() {
		applet = new NetworkClientApplet();
		applet.setStub(this);
		JFrame frame = new JFrame("JavX applet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.setSize(800, 600);
		frame.setVisible(true);
		applet.init();
		applet.start();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return page;
	}

	public URL getCodeBase() {
		return page;
	}

	public String getParameter(String name) {
		return name.equalsIgnoreCase("args") ? args : null;
	}

	public AppletContext getAppletContext() {
		return context;
	}

	public void appletResize(int width, int height) {
	}
}
