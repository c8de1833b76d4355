import java.awt.event.FocusEvent;

/**
 * Receives the focus changes of a host control.
 */
public interface PvxFocusObserver {
	public void focusUpdate(FocusEvent e, PvxComponent comp);
}
