/**
 * Adds to PvxComponent an auto flag and a signal-on-lost-focus flag, each readable and settable.
 */
public interface PvxTextComponent extends PvxComponent {

  public boolean getAuto();
  public boolean getSignalOnLostFocus();

  public void setAuto( boolean auto );
  public void setSignalOnLostFocus( boolean signal );

}
