/**
 * A source of control events, passed on to its PvxEventObservers.
 */
public interface PvxCtlEventSubject {
	public void addPvxCtlEventObservers(PvxEventObserver o);
	public void removePvxCtlEventObservers(PvxEventObserver o);
	public void notifyCtlEventObservers(int keyCode);
}
