import java.awt.event.FocusEvent;

/**
 * A control whose focus changes are passed on to its PvxFocusObservers.
 */
public interface PvxFocusSubject {
	public void addPvxFocusObserver(PvxFocusObserver o);
	public void removePvxFocusObserver(PvxFocusObserver o);
	public void notifyFocusObservers(FocusEvent e);
}
