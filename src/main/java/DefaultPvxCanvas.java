import java.awt.Component;

public class DefaultPvxCanvas implements PvxCanvas{
	TextPlaneView   view;
	TextPlaneModel model; 
	public DefaultPvxCanvas(int width, int height, int x, int y,
						int clrDepth, int[] colors, int typeSetSize,
						boolean allClicks, PvxHost h) {
		this(width, height, x, y, clrDepth, colors, typeSetSize,
		  allClicks, h, null,false, null);		
	}
	public DefaultPvxCanvas(int width, int height, int x, int y,
						  int clrDepth, int[] colors, int typeSetSize,
						  boolean allClicks, String font, PvxHost h) {
		this(width, height, x, y, clrDepth, colors, typeSetSize,
		   allClicks, h, font,false, null);		
	}
	public DefaultPvxCanvas(int width, int height, int x, int y,
						  int clrDepth, int[] colors, int typeSetSize, boolean allClicks,
						  String font, PvxHost h, boolean eventsOnly) {
		this(width, height, x, y, clrDepth, colors, typeSetSize,
		  allClicks, h, font,eventsOnly, null);			
	}
	public DefaultPvxCanvas(int width, int height, int x, int y, int clrDepth, int[] colors,
						  int typeSetSize, boolean allClicks, Component father, PvxHost h) {
		this(width, height, x, y, clrDepth, colors, typeSetSize,
		  allClicks, h,null,false, father);		
	}
	public DefaultPvxCanvas(int width, int height, int x, int y,
						  int clrDepth, int[] colors, int typeSetSize, boolean allClicks,
						  PvxHost host, String font, boolean eventsOnly, Component father) {
		view = ((PvxGUIManager)host.getPvxGuiManager()).makeTextPlaneView(this,father,host);
		model = new DefaultTextPlaneModel(width, height, x,  y,
			 clrDepth,  colors, typeSetSize, allClicks, host, font, eventsOnly, view);
		view.setTextPlaneModel(model);
		view.setMse(this.createMSE());  //note the canvas itself is the root of the object heimrachy				
	}
	public void setToNull() {
		model.setToNull();
		view.stopCursorTimer(); // the cursor flashes through the model's canvas, now null
	}
	public MseI createMSE() { 
		return new Mse(this, PvxGUIManager.screenSize);		
	}
	public TextPlaneView getTextPlaneView() {				
		return view;
	}
	public TextPlaneModel getTextPlaneModel() {		
		return model;
	}	
}
