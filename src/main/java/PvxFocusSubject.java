/**
 * A control whose focus changes are passed on to its PvxFocusObservers.
 */
public interface PvxFocusSubject {
}
