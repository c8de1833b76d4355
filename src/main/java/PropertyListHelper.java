/**
 * Holds a control's _PropList (comma-separated property names, a trailing '$' marks one set
 * without update) and _PropSep (the separator of the _PropValues string).
 */
public interface PropertyListHelper {
	public String getPropList();
	public void setPropList(String propList);
	public String getPropSep();
	public void setPropSep(String propSep);
}
