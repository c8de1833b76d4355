/**
 * Factory that makes a new NullGUIManager, bound to the given host, on each call.
 */
public class NullGUIManagerFactory implements AbstractGUIManagerFactory {
	public GUIManagerI makeGUIManager(final PvxHost pvxHost) throws Exception {
		return new NullGUIManager(pvxHost);
	}
}
