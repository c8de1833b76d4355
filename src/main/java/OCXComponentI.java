/**
 * Gives access to a control's underlying Java object and its container.
 */
public interface OCXComponentI {
	public Object getJavaComponent();
    public Object getImplContainer();
}
