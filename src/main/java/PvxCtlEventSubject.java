/**
 * A source of control events, passed on to its PvxEventObservers.
 */
public interface PvxCtlEventSubject {
	public void addPvxCtlEventObservers(PvxEventObserver o);
}
