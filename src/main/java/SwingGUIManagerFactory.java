/**
 * Swing implementation of the GUI factory; each call builds a new SwingGUIManager for the given
 * host.
 */
public class SwingGUIManagerFactory implements AbstractGUIManagerFactory {
  //******** FACTORY PATTERN MAKE SWING STUFF ***************************
  public GUIManagerI makeGUIManager(PvxHost hst) throws Exception {
    return new SwingGUIManager(hst);
  }
}
