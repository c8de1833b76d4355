/**
 * A button with a right-mouse listener for a menu control number, plus an icon name.
 */
public interface SwingButtonComponent extends PvxButtonComponent {

  public RightMouseListener getRightMouseListener();

  public void addRightMouseListener( int mnu_ctl ); 
  public String getIconName();
}
