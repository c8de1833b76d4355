/**
 * Gives access to a text plane's view and model, and can create a mouse-state object.
 */
public interface PvxCanvas {
	public TextPlaneView getTextPlaneView();
	public TextPlaneModel	getTextPlaneModel();
	public MseI createMSE();
	public void setToNull();
}
