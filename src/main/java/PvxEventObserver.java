/**
 * Receives the control events (key codes) that a control's focus subject passes on.
 */
public interface PvxEventObserver {
	public void ctlEventUpdate(int keyCode);
}
