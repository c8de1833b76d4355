import javax.swing.JPopupMenu;

/**
 * The popup menu that the host shows with packet 'N' '@'. It keeps the popup's mode ('N' for a
 * numbered popup, whose answer is the entry's number) and whether its packet has been answered.
 */
public class PvxPopup extends JPopupMenu {
	MainWindow mainWindow;
	char numCtl = ' ';
	boolean responded;

	public PvxPopup(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public void setNumCtl(char numCtl) {
		this.numCtl = numCtl;
	}

	public char getNumCtl() {
		return numCtl;
	}

	public void setResponded(boolean responded) {
		this.responded = responded;
	}
}
