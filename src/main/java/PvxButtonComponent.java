/**
 * A control that can be clicked programmatically, reports whether it is selected, and holds a
 * signal-only flag and a state string.
 */
public interface PvxButtonComponent
	extends
		PvxComponent
{
	public void setPropertyListHelper(PropertyListHelper propertyListHelper);
	public void doClick(int pressTime );
	public boolean getSignalOnly();
	public void setSignalOnly(boolean signalOnly);
	public boolean isSelected();
	public void setPvxState(String state);
}
