/*
 * Pairs a text-plane view with its model to make one canvas. The four shorter constructors fill in
 * a null title, false for print and a null father component, then pass everything to the full
 * constructor. That constructor gets the view from the host's GUI manager, builds the model around
 * the view, attaches the model back to the view and gives the view an Mse built on this canvas.
 * setToNull clears the model and then stops the view's cursor timer.
 */
import java.awt.Component;

public class DefaultPvxCanvas implements PvxCanvas{
	TextPlaneView   view;
	TextPlaneModel model; 
	public DefaultPvxCanvas(int x, int y, int width, int height,
						int border, int[] menuArr, int windowNum,
						boolean textWdw, PvxHost h) {
		this(x, y, width, height, border, menuArr, windowNum,
		  textWdw, h, null,false, null);		
	}
	public DefaultPvxCanvas(int x, int y, int width, int height,
						  int border, int[] menuArr, int windowNum,
						  boolean textWdw, String title, PvxHost h) {
		this(x, y, width, height, border, menuArr, windowNum,
		   textWdw, h, title,false, null);		
	}
	public DefaultPvxCanvas(int x, int y, int width, int height,
						  int border, int[] menuArr, int windowNum, boolean textWdw,
						  String title, PvxHost h, boolean print) {
		this(x, y, width, height, border, menuArr, windowNum,
		  textWdw, h, title,print, null);			
	}
	public DefaultPvxCanvas(int x, int y, int width, int height, int border, int[] menuArr,
						  int windowNum, boolean textWdw, Component father, PvxHost h) {
		this(x, y, width, height, border, menuArr, windowNum,
		  textWdw, h,null,false, father);		
	}
	public DefaultPvxCanvas(int x, int y, int width, int height,
						  int border, int[] menuArr, int windowNum, boolean textWdw,
						  PvxHost host, String title, boolean print, Component father) {
		// The view has to exist first because the model's constructor takes it, so the model can
		// only be attached afterwards through setTextPlaneModel.
		view = ((PvxGUIManager)host.getPvxGuiManager()).makeTextPlaneView(this,father,host);
		model = new DefaultTextPlaneModel(x, y, width,  height,
			 border,  menuArr, windowNum, textWdw, host, title, print, view);
		view.setTextPlaneModel(model);
		view.setMse(this.createMSE());  //note the canvas itself is the root of the object heimrachy				
	}
	public void setToNull() {
		model.setToNull();
		view.stopCursorTimer(); // the cursor flashes through the model's canvas, now null
	}
	public MseI createMSE() { 
		// Every call makes a new Mse for this canvas, sized by PvxGUIManager.screenSize.
		return new Mse(this, PvxGUIManager.screenSize);		
	}
	public TextPlaneView getTextPlaneView() {				
		return view;
	}
	public TextPlaneModel getTextPlaneModel() {		
		return model;
	}	
}
