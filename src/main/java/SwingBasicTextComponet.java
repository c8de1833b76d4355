/*
 * A text component that also takes a property-list helper, a right-mouse listener for a menu
 * control number, and a hot key.
 */
import javax.swing.KeyStroke;

public interface SwingBasicTextComponet extends PvxTextComponent {
  public void setPropertyListHelper( PropertyListHelper propertyListHelperIn );

  public RightMouseListener getRightMouseListener();

  public void addRightMouseListener( int mnu_ctl ); 
  
  public String getHotKeyCh();
  public void setHotKeyCh(KeyStroke ks);
}
