/**
 * Defines what every control must offer: its major type byte and control number, its focus and
 * end-of-message values, its message, and named property access with a permanence flag.
 */
public interface PvxComponent {
	public PropertyListHelper getPropertyListHelper();
	public byte getMajor();	
	public int getCtl();
	public byte getEOM();
	public int getFocusVal();
	public String getProps();
	public String getCtlString();
	public String getMessage();
	public String getPropVal(String propName, boolean permFlag );
	public void setEOM(byte b);
	public void setFocusVal(int i);
	public void setMessage(String message );
	public void setPropVal(String propName, String propVal, boolean permFlag );
	public boolean hasFocus();
    public void removeAllPvxListeners();
}
// All the GUI components must have these
