/*
 * Combines mouse and mouse-motion handling in one listener that is also told the current event and
 * can be handed out separately as either listener type.
 */
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public interface TextPlaneMouseListener extends MouseListener,MouseMotionListener
{
	public void setCurEvnt(MouseEvent curevnt);
	public MouseListener getMouseListener();
	public MouseMotionListener getMouseMotionListener();
}
