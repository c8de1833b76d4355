/**
 * A text plane that tells its MNEM_WObservers when it has handled a window mnemonic.
 */
public interface MNEM_WSubject {
	public void addMNEM_WObserver(MNEM_WObserver o);
}
