/*
 * Defines what the GUI manager needs from a window: its lifecycle, visibility and front placement,
 * geometry and growth, scroll flags, repaint and layout, and access to its table of active
 * controls.
 */
import java.util.Hashtable;

public interface PvxBaseWindow {
	public void dispose();
	public void destroy();
	public void setSelectedFrame(PvxBaseWindow win);
	public boolean isDialogue();
	public boolean isDialWMnu();
	public boolean getScrllWidth();
	public boolean getScrllHeight();
	public Hashtable getActiveCtrls();
	public void setVisible(boolean visibility);
	public void removeAllCtrl(boolean removeToo);
	public void scrlRemoveCtls(int left, int top, int right, int bottom);
	
	public void addToWidth(int newWidth);
	public void addToHeight(int newHeight);
	
	public void repaint();
	
	public void validate();
	public void invalidate();
	public String getTitle();
	public void setLocation(int x, int y);
	public void setSize(int w, int h);
	public void setScrllWidth(boolean scrllWidth);
	public void setScrllHeight(boolean scrllHeight);
	public void toFront();

}
