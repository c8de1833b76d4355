/**
 * Creates a GUIManagerI for a PvxHost; creation may throw any Exception.
 */
public interface AbstractGUIManagerFactory {
	abstract GUIManagerI makeGUIManager(PvxHost publicAPIRef)throws Exception;
}
