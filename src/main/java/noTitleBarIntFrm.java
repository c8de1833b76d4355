import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Internal frame UI without a title bar: no north pane is made, so the frame shows only its
 * border (if any) around the content. Resizing by the border still works when the frame is
 * resizable; with no title bar the frame cannot be dragged by the user.
 */
public class noTitleBarIntFrm extends BasicInternalFrameUI {
	public noTitleBarIntFrm(JInternalFrame b) {
		super(b);
	}

	protected JComponent createNorthPane(JInternalFrame w) {
		// No title pane. titlePane stays null, which BasicInternalFrameUI allows.
		return null;
	}
}
