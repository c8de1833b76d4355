import javax.swing.JOptionPane;

/*
* Option pane with a limited number of characters per line.
*/
public class PvxOptionPane extends JOptionPane {
    private int len;

    public PvxOptionPane(String message, int messageType, int optionType, Object[] options, int len) {
      super(message, messageType, optionType, null, options, null);    
      this.len = len;
      // The UI asked for the line length while the pane was built, before len was set.
      updateUI();
    }

    public int getMaxCharactersPerLineCount() {
        if (len < 1 || len > 100) {
          len = 100;
        }
        return len;
     }
}
