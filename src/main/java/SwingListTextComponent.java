import java.awt.Point;

/**
 * A list-like host control (list box, report table, tree, grid) that loads its data from the
 * text plane after a window mnemonic and accepts drops.
 */
public interface SwingListTextComponent extends SwingBasicTextComponet {
	public boolean isLoading();
	public void load(MNEM_WSubject subject);
	public ConcretePvxFocusSubject getFocusSubject();
	public void setDroppedOn(Point p);
}
