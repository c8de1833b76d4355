/**
 * Told when the text plane it watches has handled a window mnemonic (MNEM_W).
 */
public interface MNEM_WObserver {
	public void updateMNEM_W(MNEM_WSubject subject);
}
