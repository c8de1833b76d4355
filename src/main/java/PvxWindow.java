/*
 * A window giving its canvas, content and desktop containers, glass pane, implementing component,
 * location and WIN_Y value.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;

public interface PvxWindow extends PvxBaseWindow {
  /**
   * ScndWindowList reads the window number through this canvas's text plane model.
   */
  public PvxCanvas getCanvas();
  public Container getPvxCompContainer();

  public Container getDeskTopContainer();
  public Component getGlassPane();
  public Component getImplComponent();

  public Point getLocation();
  public int getWIN_Y();
}
