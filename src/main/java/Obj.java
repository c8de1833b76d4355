/*
 * Packs a component's type, state and geometry into a 64-byte record for the host. The record
 * holds each value as a 16-bit word, high byte first. Bytes 0-3 hold the type code picked from the
 * component's major byte and the status flags. Bytes 4-11 hold the position and size in text-plane
 * character cells. Bytes 20-27 hold the screen position and pixel size. Bytes 28-35 hold the
 * position inside the frame, or the viewable columns and rows for a window text plane. All other
 * bytes stay zero.
 */
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

public class Obj {

    private byte[] value;
    PvxCanvas tp;
    PvxGUIManager guiMgr;

    /**
     * status carries flags from the caller, and the constructor ORs its own bits into it.
     */
    public Obj(PvxComponent c , PvxGUIManager gui_mgr, int status) {
	guiMgr = gui_mgr;
	int objType = 0;
	
	value = new byte[64];
	for(int i=0;i<value.length;i++)
	    value[i]  = 0;
	
	// Requires the manager to have a high canvas, since its text-plane model gives the character
	// cell size used below.
	tp = guiMgr.getHighCanvas();
	byte dtype=c.getMajor();
	int m2=0;

	// The top frame may be null; it is only used later for insets, with zero insets in that case.
	Frame tf = tp.getTextPlaneView().getTopFrame();
	switch (dtype) {
	case (byte)'B':
	case (byte)'b':  // DISPLAY BUTTON
	    // Components with major 'B' or 'b' must implement PvxButtonComponent or this cast throws;
	    // a selected button adds 0x0800.
	    if ( ((PvxButtonComponent)c).isSelected() )
		status |= 0x0800;
	    objType = 1;
	    break;

	case (byte)'T':
	case (byte)'t':  // DISPLAY TEXT
	    objType = 3;
	    break;

	case (byte)'C':
	case (byte)'c':  // DISPLAY CHECK BOX
	    objType = 2;
	    break;

	case (byte)'L' :  // DISPLAY LIST
	    objType = 4;
	    break;

	case (byte)'W' :  // DISPLAY LABEL
	    {
	    	status |= (0x80 | 0x20);
	    	m2 = 1;
		objType = 0;
		break;
	    }
	case (byte)'D':   // DISPLAY  MULTILINE TEXT
	    objType = 6;
	    break;

	case (byte)'S':   // DISPLAY HORIZONTAL SCROLL BAR
	case (byte)'H' :  // DISPLAY VERTICAL SCROLL BAR
    case (byte)'M' :  // DISPLAY VERTICAL SCROLL BAR
	    objType = 8;
	    break;

	case (byte)'e':   // DISPLAY TABLE
	    objType = 12;
	    break;

	case (byte)'~':   // DISPLAY MENU BAR
	    objType = 11;
	    break;

	case (byte)'|':   // DISPLAY POP UP
	    objType = 16;
	    break;
	case (byte)'l':
	    // DISPLAY HORIZONTAL SLIDER
	    objType = 5;
	    break;
	case (byte)0x52:
	case (byte)0x72:
	    // MEDIA Player
	    objType = 9;
	    break;
	case (byte)'G':
	    // Drawing Area
	    objType = 13;
		break;
	case (byte)'d' :
	    // dialogue 
	    objType = 7;
	    break;	    
	    
	case (byte)0x2D:
		// mouse pointer
		objType = 0x20;
		
		break;

	// Any major byte not listed maps to type 0, the same as a label, and so gets text-plane
	// geometry below.
	default:
	    objType = 0;
	}

	// c must also be an AWT Component, or this cast throws ClassCastException.
	Component cn = (Component)c;
	    if ( c.hasFocus() )  // DOES OBJECT HAVE FOCUS?
	    	status |= 0x0004;

	if (!cn.isEnabled())
	    status |= 0x8000;

	// Each value is stored high byte first, so 300 becomes 1 and 44; values beyond 16 bits lose
	// their upper bits.
	value[0]=(byte)((objType>>8) & 0xff);
	value[1]=(byte)(objType & 0xff);

	value[2]=(byte)((status>>8) & 0xff);
	value[3]=(byte)(status & 0xff);

	Rectangle r = cn.getBounds();
	int x=0, y = 0, w = 0, h = 0;

	// Type 0 takes its bounds from the whole text plane and keeps x and y at 0; with a character
	// height of 16, a 400-pixel plane gives h = 25.
	if (objType == 0)  // TEXT PLANE
	    {
		r = tp.getTextPlaneView().getImplComponent().getBounds();
		h = r.height / tp.getTextPlaneModel().getCharHeight();
	    }
	else {
	    x = (r.x / tp.getTextPlaneModel().getCharWidth());
	    y = (r.y / tp.getTextPlaneModel().getCharHeight());
	    h = r.height / tp.getTextPlaneModel().getCharHeight();
	}

	// Width is measured in character cells for every type, from whichever bounds r now holds.
	w = r.width / tp.getTextPlaneModel().getCharWidth();

	value[4]=(byte)((x>>8) & 0xff);
	value[5]=(byte)(x & 0xff);

	value[6]=(byte)((y>>8) & 0xff);
	value[7]=(byte)(y & 0xff);

	value[8]=(byte)((w>>8) & 0xff);
	value[9]=(byte)(w & 0xff);

	value[10]=(byte)((h>>8) & 0xff);
	value[11]=(byte)(h & 0xff);

	Point p;
	boolean visibility=cn.isVisible();
	boolean frame_visibility=true;

	Frame tff =	tp.getTextPlaneView().getTopFrame();

	if (tff != null)
		frame_visibility = tff.isVisible();
	// AWT's getLocationOnScreen throws when the component is not showing, so a hidden component or
	// hidden frame gets 0,0 instead.
	if (visibility && frame_visibility)
	    p = cn.getLocationOnScreen();
	else
	    p = new Point();
	

	x = p.x;
	y = p.y;
	// These are pixel sizes from r, so for type 0 they are the text plane's size, not the
	// component's.
	w = r.width;
	h = r.height;
	
	value[20]=(byte)((x>>8) & 0xff);
	value[21]=(byte)(x & 0xff);

	value[22]=(byte)((y>>8) & 0xff);
	value[23]=(byte)(y & 0xff);

	value[24]=(byte)((w>>8) & 0xff);
	value[25]=(byte)(w & 0xff);

	value[26]=(byte)((h>>8) & 0xff);
	value[27]=(byte)(h & 0xff);

	Insets insets;
	if (tf != null)
	    insets=tf.getInsets();
	else insets=new Insets(0,0,0,0);

	// A window's text plane reports its viewable columns and rows with a 0,0 origin instead of
	// pixel bounds.
	if (c instanceof PvxWindow && objType==0)
	   {
	   Point vc = guiMgr.getViewableColumnsRow((PvxWindow)c);
	   x=y=0;
	   w=vc.x;
	   h=vc.y;
	   }
	else
	   {
	   // Other components have their bounds shifted by the frame's left and top insets.
	   x=r.x+insets.left;
	   y=r.y+insets.top;
	   w=r.width;
	   h=r.height;
	   }

	value[28]=(byte)((x>>8) & 0xff);
	value[29]=(byte)(x & 0xff);

	value[30]=(byte)((y>>8) & 0xff);
	value[31]=(byte)(y & 0xff);

	value[32]=(byte)((w>>8) & 0xff);
	value[33]=(byte)(w & 0xff);

	value[34]=(byte)((h>>8) & 0xff);
	value[35]=(byte)(h & 0xff);
     
    }
	
    public byte[] getValue() { return value; }

}
