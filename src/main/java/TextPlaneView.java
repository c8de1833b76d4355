/*
 * Declares what a text-plane display surface provides to the rest of the program: insets and popup
 * coordinates, the cursor timer, status bar panels, debug windows, drag-and-drop state, and
 * drawing helpers that take a plain Graphics plus the shape, stroke or pattern to apply. A view is
 * paired with its TextPlaneModel through setTextPlaneModel and read back with getModel. Components
 * such as pvxButton get the view's shared mouse handler through getMouseEventHandler and attach it
 * to themselves, so events from those components can reach the same handler.
 */
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;

public interface TextPlaneView 
{
 public MseI getMse();
 
 public void setMse(MseI mse);
 
 public int getPopX(); 
 
 public int getPopY();
 
 public int getLeftInset();
 
 public int getRightInset();
 
 public int getTopInset();
 
 public int getBottomInset();
 
 public void repaint(Rectangle rect);
 
 public void stopCursorTimer();
 
 public void startCursorTimer();
 
 public void playBeep(String beepSound);
 
 public void showFrm(short showWhat);
 
 public void speedVisible();
 
 public void removeAllListeners();
 
 public int getFrameState();
 
 public Frame getTopFrame();
 
 public Component getImplComponent();
 
 public void setDragDrop(int dragFrom,int dropOn,int droppedCtl);
 
 public void sizeMN(int w,int h);
 
 public Component getStatusBar();
 
 public void setStatusBarMessage(String message,int panelNo);
 
 public void defineStatusBar(int[] panelSizes);
 
 /**
  * pvxButton attaches the returned handler as a mouse-motion listener only while the button is
  * disabled, and detaches it when the button is enabled again.
  */
 public TextPlaneMouseListener getMouseEventHandler();
 
 public void addDebugPopUp(boolean isMenuBar);
 
 public void setTextPlaneModel(TextPlaneModel model);
 
 public boolean hasFocusFlag();
 
 public void setToNull();
 
 /**
  * Stroke settings come from the given graphicObj; setPattern and setRectanglePattern take the
  * same object plus a lineToS value.
  */
 public void setG2DStroke(java.awt.Graphics gr, graphicObj curObj);
 
 public void setG2DPaint(java.awt.Graphics gr, Object o);
 
 public void drawG2DImage(java.awt.Graphics gr, java.awt.Image im,
  int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
  int sy2);
  
 public void drawG2DUnderLine(java.awt.Graphics gr, java.awt.FontMetrics fm, int x, int y, int endX,
		String utext);
		
	public void drawG2DFocusLines(java.awt.Graphics gr, int x, int y, int width, int height,float[] lens,float width2);
	
	public int getLineAscent(java.awt.Graphics gr, java.awt.FontMetrics fm,String textOut);
	
	public void rotateG2D(java.awt.Graphics gr, double radians, double x, double y);
	
	public void setPattern(java.awt.Graphics gr, graphicObj curObj, int lineToS);
	
	public void setRectanglePattern(java.awt.Graphics gr, graphicObj curObj, int lineToS);
 
 public void addDebugWin();
 
 public void removeDebugWin();
 
 public void addStatusBar(Object userData);

 public Component getPopupInvoker();

 public void setPopupInvoker(Component invoker, int x, int y);
 
 public Window getTopWindow();
 
	public boolean isMakeVisible();

	public void setMakeVisible(boolean makeVisible);

	public TextPlaneModel getModel();
 
 }
