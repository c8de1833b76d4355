/**
 * Obj reads isSelected to set flag 0x0800 in a button's status block.
 */
public interface PvxButtonComponent
	extends
		PvxComponent
{
	public void setPropertyListHelper(PropertyListHelper propertyListHelper);
	public void doClick(int lastClick );
	public boolean getSignalOnly();
	public void setSignalOnly(boolean s);
	public boolean isSelected();
	public void setPvxState(String s);
}
