/**
 * A Swing window of the client (internal frame, dialogue frame, window without a title bar or
 * the applet) that can hold child windows.
 */
public interface SwingWindow extends PvxWindow {
	public JavXInternalFrame addChildWindow(int x, int y, int width, int height, String title,
			int[] colorArray, int rgbOrModeColor, boolean resizable, boolean closable,
			boolean maximizable, boolean iconifiable, boolean titleBar, int relY,
			boolean statusBarShow, boolean initResizable, boolean initBorderDrawn, PvxHost host);
}
