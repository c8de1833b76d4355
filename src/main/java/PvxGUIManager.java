/*
 * Abstract base for a GUI manager that turns host commands into AWT work on the current ("high")
 * window: subclasses supply window creation, control handling, menus and look-and-feel, while this
 * class holds the shared state and the helpers built on top of them. Most instance methods reach
 * the current window's text plane model and view through getHighWindow or getHighCanvas, so those
 * must return a live window before these methods are called. Named controls of the current window
 * live in highActiveCtrls, and addJavaComponent, the media-player methods and getOBJValue all look
 * controls up there by name. Static helpers convert colour names to and from a shared palette and
 * parse length-prefixed font specs into strings that Font.decode accepts. Failures are mostly
 * reported to the host through pvxHost.synCan codes (12 for images, 65 for control names, 98 for
 * unsupported calls) rather than thrown.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

public abstract class PvxGUIManager implements PvxFocusObserver, ClipboardOwner, GUIManagerI
{
	/**
	 * Mixed-case property names shared by all controls; comnProps below keys the upper-case forms
	 * of most of them to the index constants that follow.
	 */
	public static String commonProps =
		"Auto,BackColour,BackColor,Col,Cols,CtlName,Enabled,Eom,Focus,Font,Height,hWnd,Key,Left,Line,Lines,Parent,TextColour,TextColor,Tip,Top,Value,Visible,Width,Msg,OnFocusCtl";

	/**
	 * Property index constants, used as the values in comnProps; British and American spellings
	 * get separate indices, for example BACKCOLOR is 0 and BACKCOLOUR is 1.
	 */
	final static int backcolor	= 0;
	final static int backcolour	= 1;
	final static int col		= 2;
	final static int cols		= 3;
	final static int ctlname	= 4;
	final static int enabled	= 5;
	final static int height		= 6;
	final static int hWnd		= 7;
	final static int key		= 8;
	final static int left		= 9;
	final static int line		= 10;
	final static int lines		= 11;
	final static int parent		= 12;
	final static int textcolor	= 13;
	final static int textcolour	= 14;
	final static int top		= 15;
	final static int value		= 16;
	final static int visible	= 17;
	final static int width		= 18;
	final static int auto		= 19;
	final static int bigJump	= 20;
	final static int currentItem= 21;
	final static int focus		= 22;
	final static int font		= 23;
	final static int MSG		= 24;
	final static int ONFOCUSCTL	= 25;
	final static int TEXT		= 26;
	final static int EOM		= 27;
	final static int TIP		= 28;
	final static int SIGNALONEXIT = 29;
	final static int MENUCTL	= 30;
	final static int SIGNALONLY	= 31;
	final static int _PROPVALUES	= 32;
	final static int _PROPLIST		= 33;
	final static int _PROPSEP		= 34;

	/**
	 * Name of the last chosen menu item; readMenuBar returns it once and resets it to empty, and
	 * empty means nothing has been chosen.
	 */
	public String	chosenMnuItm	= "";

	public static Color textCtrlColor;
	/**
	 * The sixteen base colours: indices 0 to 7 are black and full-intensity red, green, yellow,
	 * blue, magenta, cyan and white, and 8 to 15 are gray, the half-intensity versions and light
	 * gray; getPvxColor and getStrColor depend on this exact order.
	 */
	public static final Color[] screenColours =
	{
		new Color(0, 0, 0),
		new Color(255, 0, 0),
		new Color(0, 255, 0),
		new Color(255, 255, 0),
		new Color(0, 0, 255),
		new Color(255, 0, 255),
		new Color(0, 255, 255),
		new Color(255, 255, 255),
		new Color(128, 128, 128),
		new Color(128, 0, 0),
		new Color(0, 128, 0),
		new Color(128, 128, 0),
		new Color(0, 0, 128),
		new Color(128, 0, 128),
		new Color(0, 128, 128),
		new Color(192, 192, 192) };
	/**
	 * Shared palette of 255 slots; each constructor copies the base colours into slots 0 to 15,
	 * and the other slots stay null until setColourAtIndex fills them.
	 */
	public static Color[] extendedScreenColours = new Color[255];

	/**
	 * Maps upper-case property names to the Integer index constants above.
	 */
	public static final Hashtable comnProps = new Hashtable();

	/**
	 * Builds the name table once per class load; the font table is created empty here and only
	 * filled when getFntOpt first needs it.
	 */
	static
	{
		comnProps.put("AUTO", new Integer(auto));
		comnProps.put("BACKCOLOUR", new Integer(backcolour));
		comnProps.put("BACKCOLOR", new Integer(backcolor));
		comnProps.put("COL", new Integer(col));
		comnProps.put("COLS", new Integer(cols));
		comnProps.put("CTLNAME", new Integer(ctlname));
		comnProps.put("ENABLED", new Integer(enabled));
		comnProps.put("EOM", new Integer(EOM));
		comnProps.put("HEIGHT", new Integer(height));
		comnProps.put("HWND", new Integer(hWnd));
		comnProps.put("KEY", new Integer(key));
		comnProps.put("LEFT", new Integer(left));
		comnProps.put("LINE", new Integer(line));
		comnProps.put("LINES", new Integer(lines));
		comnProps.put("PARENT", new Integer(parent));
		comnProps.put("TEXTCOLOUR", new Integer(textcolour));
		comnProps.put("TEXT", new Integer(TEXT));
		comnProps.put("TEXTCOLOR", new Integer(textcolor));
		comnProps.put("TIP", new Integer(TIP));
		comnProps.put("TOP", new Integer(top));
		comnProps.put("VALUE", new Integer(value));
		comnProps.put("VISIBLE", new Integer(visible));
		comnProps.put("WIDTH", new Integer(width));

		comnProps.put("BIGJUMP", new Integer(bigJump));
		comnProps.put("CURRENTITEM", new Integer(currentItem));
		comnProps.put("FOCUS", new Integer(focus));
		comnProps.put("FONT", new Integer(font));
		comnProps.put("MSG", new Integer(MSG));
		comnProps.put("ONFOCUSCTL", new Integer(ONFOCUSCTL));

		comnProps.put("SIGNALONEXIT", new Integer(SIGNALONEXIT));
		comnProps.put("SIGNALONLY", new Integer(SIGNALONLY));

		comnProps.put("_PROPVALUES", new Integer(_PROPVALUES));
		comnProps.put("_PROPLIST", new Integer(_PROPLIST));
		comnProps.put("_PROPSEP", new Integer(_PROPSEP));

		mapedFonts = new Hashtable();
	}

	public boolean	speedVisible	= true;
	public boolean	macPlaf;
	public boolean	windowPlaf;
	public boolean	sxFlag;

	public boolean	paintPrev;
	public boolean	optionPanVis;					// When option panel is shown
	public boolean	popupVis;						// When popup menu is shown

	public int		curAttOpt		= JavXUtil.wrapOpt;
	public Color	curAttBGCol;
	/**
	 * The field initializer reads the shared palette before the constructor body copies the base
	 * colours into it, so the constructor assigns both current colours again.
	 */
	public Color	curAttFGCol		= extendedScreenColours[0];

	String			prevMess		= "";

	PvxCanvas      	oldCvs;
	Container 		applet;							// Applet as Frame
	PvxWindow	   	highWindow;
	PvxHost        	pvxHost;

	/**
	 * Controls of the current window keyed by control name; it is not created here and must be set
	 * through setHighActiveCtrls before addJavaComponent or the media methods run.
	 */
	Hashtable      	highActiveCtrls;
	Hashtable      	menuBars		= new Hashtable();
	Hashtable      	topMenu			= new Hashtable();
	ScndWindowList 	winList			= new ScndWindowList();

	/**
	 * setActiveWindows replaces this reference with the caller's table, so later changes made by
	 * the caller are visible here.
	 */
	Hashtable      	ActiveWindows	= new Hashtable();		// store active windows
	Hashtable      	globalCtrls		= new Hashtable();
 	public static Hashtable mapedFonts;							// font mapping table
 	
	/**
	 * Control that most recently gained focus, set through setHighCtrl from focusUpdate.
	 */
	private PvxComponent highCtl;

	OCXHelper ocxHelper = new OCXHelper();

	/**
	 * When set, focusUpdate raises this window after every focus change in which it does not hold
	 * focus itself.
	 */
	public static PvxWindow WINDOW_ON_TOP;

	public static Dimension screenSize;

	/**
	 * The palette copy makes slots 0 to 15 the base colours again, replacing any custom colours
	 * earlier put there; the current attribute colours then default to white background (7) on
	 * black text (0).
	 */
	public PvxGUIManager(PvxHost pvxHost)
	{
		this.pvxHost = pvxHost;

		System.arraycopy(screenColours, 0, extendedScreenColours, 0, screenColours.length);

		curAttBGCol = extendedScreenColours[7];
		curAttFGCol = extendedScreenColours[0];
	}


	/**
	 * A static method to convert a colour name specified as light/dark string into a PvxColour
	 */

	//--------------------------- static methods -----------------------------------

	public static final Color getPvxColor(String clrTxt, boolean dflPrference)
	{
		// Upper-casing once with the fixed locale makes the later equals and equalsIgnoreCase
		// comparisons behave alike.
		clrTxt = clrTxt.toUpperCase(JavXUtil.local);

		// Explicit form such as "RGB: 255,128,0" or "rgb: 10 20 30"; fewer than three values, or
		// any character that is not a digit (including a minus sign), leaves the result black, and
		// values above 255 make the Color constructor throw IllegalArgumentException.
		if (clrTxt.startsWith("RGB:"))
		{
			int redIx = 0, greenIx = 0, blueIx = 0;
			String rgbTxt = clrTxt.substring(4).trim();

			String sep = " ";

			// With any comma present the comma is the only separator, so "1, 2, 3" yields tokens
			// with spaces that trim removes below.
			if (rgbTxt.indexOf(',') != -1)
				sep = ",";

			StringTokenizer st = new StringTokenizer(rgbTxt, sep);

			int nToks = st.countTokens();

			if (nToks > 2)
			{
				String ss1 = st.nextToken().trim();
				String ss2 = st.nextToken().trim();
				String ss3 = st.nextToken().trim();

				String cmp = (new StringBuffer(ss1)).append(ss2).append(ss3).toString();
				boolean bVal = false;

				// The digit check runs over all three values joined, so one bad character in any
				// of them keeps all three at 0.
				for (int zz = 0; zz < cmp.length(); zz++)	/* Check if valid int */
				{
					if (!Character.isDigit(cmp.charAt(zz)))
						bVal = true;
				}

				if (!bVal)
				{
					redIx   = (new Integer(ss1)).intValue();
					greenIx = (new Integer(ss2)).intValue();
					blueIx  = (new Integer(ss3)).intValue();
				}
			}

			return new Color(redIx, greenIx, blueIx);
		}

		int i;

		// Fallback when no name below matches: white (7) when dflPrference is set, black (0)
		// otherwise.
		if (dflPrference)
			i = 7;
		else
			i = 0;

		// A bare colour gets a prefix from dflPrference: "red" becomes "LIGHT RED" (index 1) with
		// false and "DARK RED" (index 9) with true; "DEFAULT" becomes black with false and light
		// gray (15) with true.
		if (!clrTxt.startsWith("LIGHT") && !clrTxt.startsWith("DARK"))
		{
			if (dflPrference)
				clrTxt = "DARK " + clrTxt;
			else
				clrTxt = "LIGHT " + clrTxt;
		}

		// Both BLACK forms give 0 and both WHITE forms give 7; a name that already carries a
		// prefix but is unknown, such as "LIGHT ORANGE", keeps the fallback index from above.
		if (clrTxt.equalsIgnoreCase("LIGHT DEFAULT") ||
			clrTxt.equals("DARK BLACK") || clrTxt.equalsIgnoreCase("LIGHT BLACK"))
			i = 0;
		else if (clrTxt.equalsIgnoreCase("LIGHT RED"))
			i = 1;
		else if (clrTxt.equalsIgnoreCase("DARK RED"))
			i = 9;
		else if (clrTxt.equalsIgnoreCase("LIGHT GREEN"))
			i = 2;
		else if (clrTxt.equalsIgnoreCase("LIGHT YELLOW"))
			i = 3;
		else if (clrTxt.equalsIgnoreCase("LIGHT BLUE"))
			i = 4;
		else if (clrTxt.equalsIgnoreCase("DARK BLUE"))
			i = 12;
		else if (clrTxt.equalsIgnoreCase("LIGHT MAGENTA"))
			i = 5;
		else if (clrTxt.equalsIgnoreCase("LIGHT CYAN"))
			i = 6;
		else if (clrTxt.equalsIgnoreCase("LIGHT WHITE") || clrTxt.equalsIgnoreCase("DARK WHITE"))
			i = 7;
		else if (clrTxt.equalsIgnoreCase("DARK GRAY"))
			i = 8;
		else if (clrTxt.equalsIgnoreCase("DARK GREEN"))
			i = 10;
		else if (clrTxt.equalsIgnoreCase("DARK YELLOW"))
			i = 11;
		else if (clrTxt.equalsIgnoreCase("DARK MAGENTA"))
			i = 13;
		else if (clrTxt.equalsIgnoreCase("DARK CYAN"))
			i = 14;
		else if (clrTxt.equalsIgnoreCase("LIGHT GRAY") || clrTxt.equalsIgnoreCase("DARK DEFAULT"))
			i = 15;

		// The result is read from the shared palette, so a custom colour placed at an index from 0
		// to 15 changes what these names return.
		return extendedScreenColours[i];
	}


	/**
	 * Returns the index of a particular extended screen colour
	 */

	public static final int getIndexOfColor(Color cColor, int maxColors)
	{
		// Colours are compared by packed ARGB value and the lowest matching index wins; -1 means
		// no match within the first maxColors slots, which is capped at the 255-slot palette size.
		maxColors = Math.min(maxColors, extendedScreenColours.length);

		for (int loop = 0; loop < maxColors; loop++)
		{
			if (cColor.getRGB() == extendedScreenColours[loop].getRGB())
				return loop;
		}

		return -1;		/* Did not find colour specified */
	}


	/**
	 * Allows positions in the extendedScreenColours array to contain colours that
	 * are outside the range of the pre defined colours
	 */

	public static final void setColourAtIndex(String colData)
	{
		// Input is "index,description", for example "20,Light Red" puts Color(255,0,0) into slot
		// 20; an RGB description must use spaces, because this comma tokenizer ends the
		// description at its first comma, and a missing part makes nextToken throw
		// NoSuchElementException.
		StringTokenizer st = new StringTokenizer(colData, ",");

		String indexStr   = st.nextToken();			/* Eg: 0,Light Red */
		String colorDescr = st.nextToken();

		int colIndex = JavXUtil.stringToInt(indexStr);

		// A bare name is read with the LIGHT prefix, so "20,Blue" stores full-intensity blue.
		Color cNewColor = getPvxColor(colorDescr, false);

		extendedScreenColours[colIndex] = cNewColor;
	}

	/**
	 * The ff method return the color name at the particular color index
	 */
	public String getColourAtIndex(String colIndex)
	{
		// A slot that was never filled holds null, which getStrColor reports as "N/A".
		int index 			= JavXUtil.stringToInt(colIndex);
		Color color			= extendedScreenColours[index];
		String colourName	= getStrColor(color);
		return colourName;
	}

	/**
	 * This method will return the string equivalent for a color object
	 * Whenever new colors are added to the extendedScreenColors array, the corresponding values need to be
	 * added here as well.
	 */

	public static final String getStrColor(Color cColor)
	{
		if (cColor == null)
			return "N/A";		/* Colour not found */

		int z;

		// Only the base sixteen slots are searched, first match first, so names mirror
		// getPvxColor: "WHITE" read back through getPvxColor with false becomes "LIGHT WHITE",
		// index 7.
		for (z = 0; z < 16; z++)	/* Doesnt support extended array */
		{
			if (cColor.getRGB() == extendedScreenColours[z].getRGB())
			{
				switch (z)
				{
					case 0 : return "BLACK";
					case 1 : return "LIGHT RED";
					case 2 : return "LIGHT GREEN";
					case 3 : return "LIGHT YELLOW";
					case 4 : return "LIGHT BLUE";
					case 5 : return "LIGHT MAGENTA";
					case 6 : return "LIGHT CYAN";
					case 7 : return "WHITE";
					case 8 : return "DARK GRAY";
					case 9 : return "DARK RED";
					case 10: return "DARK GREEN";
					case 11: return "DARK YELLOW";
					case 12: return "DARK BLUE";
					case 13: return "DARK MAGENTA";
					case 14: return "DARK CYAN";
					case 15: return "LIGHT GRAY";
				}
			}
		}

		int rr = cColor.getRed();
		int gg = cColor.getGreen();
		int bb = cColor.getBlue();   /* Return RGB values */

		// Black only reaches this point when slot 0 no longer holds black.
		if (rr == 0 && gg == 0 && bb == 0)
			return "DEFAULT";

		// Example: Color(10,20,30) gives "RGB: 10 20 30", which getPvxColor parses back using the
		// space separator.
		return "RGB: " + rr + " " + gg + " " + bb;
	}

	/**
	 * Host code 98 marks a request that this manager does not support.
	 */
	public void notSupported()
		{ pvxHost.synCan(98); }

	public abstract boolean canAccessClipBoard();

	//------------------------------------------------------------------------------------------

	public void lostOwnership(Clipboard clipboard, Transferable transferable)
		{ System.out.println("Lost Clipboard ownership"); }

	/**
	 * The first two bytes give the text length and the text follows from offset 2; newline
	 * characters are converted before the text is put on the system clipboard with this manager as
	 * owner, so lostOwnership runs when another program replaces it.
	 */
	public void clipBoardWrite(byte[] data)
	{
		String s = JavXUtil.convertNewLineChar(
						JavXUtil.getString(data, 2, JavXUtil.byteToInt(data[0], data[1])));

		StringSelection ss = new StringSelection(s);

		Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
		// takes the clipboard instance and sets the selected object as content.
		c.setContents(ss, this);
	}

	public byte[] clipBoardRead()
	{
		// Null is returned when the clipboard is empty, holds no plain text, or the transfer
		// fails, in which case the stack trace is printed.
		byte[] b = null;
		
		Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();

		Transferable data = c.getContents(this);

		if((data != null) && data.isDataFlavorSupported(DataFlavor.stringFlavor))
		{
			try
			{
				String s = (String) data.getTransferData(DataFlavor.stringFlavor);

				return JavXUtil.getBytes(JavXUtil.convertNewLineChar(s));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return b;
	}

	public abstract void endSession(PvxBaseWindow baseWin);

	public abstract void initSession(PvxBaseWindow baseWin);

	//-------------------------------------------------------------------------------------------------

	public abstract boolean isSigned();

	//------------------------------ Login handling -------------------------------------------

	public abstract void displayLoginBox(UserLogin loginBox, String usrName, String host, String pass);

	//-----------------------------------------------------------------------------------------

	public abstract PvxBaseWindow getHighWindow();

	public abstract void          setHighWindow(PvxBaseWindow setWind);

	public abstract void          gotoWindow(int windNo);

	public abstract void          selectWindow(PvxWindow selectedWind, boolean state);

	public abstract void addWindow(int	wdwX, int wdwY, int wdwCol, int wdwRow,
		String txRef, int style, int[] attList, int []colList, boolean wdwDlg, boolean textWdw);

	//-------------------------------------------------------------------------------------------

	/* The following method destroys the next window. */

	public abstract void destroyNxtWind(int specifiedWindNo);

	/**
	 * Creates a window with the current window's character position, size, title and kind, then
	 * copies its text plane into the new one; the last step reads getHighCanvas again, so it
	 * depends on addWindow making the new window the current one.
	 */
	public void cloneHighWin() throws NullPointerException
	{
		int				yOffset;
		// Zero-filled array passed as both the attribute and the colour list of the new window.
		int[]			hbHandles 	= new int[255];		// Handles are always 0
		PvxCanvas       oldCanvas  	= getHighCanvas();
		Frame           fr 			= oldCanvas.getTextPlaneView().getTopFrame();
		Point           pp 			= new Point();
		PvxWindow       oldInio 	= (PvxWindow) this.getHighWindow();

		yOffset = 0;

		String tit 				= oldInio.getTitle();
		Point  originalLocation = oldInio.getLocation();

		// A titled graphic window adds 21 pixels before the pixel position is turned into lines.
		if (oldCanvas.getTextPlaneModel().isTextwdw() == false && (tit != null && tit.equals("") == false))
		{
			yOffset = 21;
		}

		if (fr != null && (!(fr instanceof PvxWindow)))
		{
		}

		TextPlaneModel textPlaneModel =	oldCanvas.getTextPlaneModel();

		// Takes off the frame offset for normal windows; moveWindow adds JavXUtil.WIN_Y back when
		// positioning.
		if (!oldInio.isDialogue())
			originalLocation.y -=  JavXUtil.WIN_Y;		// Compensate for frame

		// Integer division truncates: with a character height of 16 and an adjusted y of 75, a
		// title gives (75 + 21) / 16 = 6.
		originalLocation.x /= textPlaneModel.getCharWidth();
		originalLocation.y = (originalLocation.y + yOffset) / textPlaneModel.getCharHeight();

		addWindow(originalLocation.x, originalLocation.y, textPlaneModel.getWinWidth(),
					textPlaneModel.getWinHeight(), tit, 0, hbHandles,
					hbHandles, oldInio.isDialogue(), textPlaneModel.isTextwdw());

		getHighCanvas().getTextPlaneModel().cloneTextPlane(textPlaneModel);
	}

	public void setActiveWindows(Hashtable aw)
		{ ActiveWindows = aw; }          // copy windows.

	public Hashtable getActiveWindows()
		{ return ActiveWindows; }

	/**
		*moves a window
		*/
	public void moveWindow(int newX, int newY)
	{
		// Turns a character position into pixels: with a character width of 8, newX 3 gives x 24,
		// and y is newY times the character height plus JavXUtil.WIN_Y, minus 21 for dialogues
		// only.
		PvxWindow wdw = (PvxWindow) this.getHighWindow();
		String title = wdw.getTitle();
		int yOffset = 0;

		if (wdw.isDialogue())
			yOffset = 21;

		int newXPos = newX * wdw.getCanvas().getTextPlaneModel().getCharWidth();
		int newYPos = newY * wdw.getCanvas().getTextPlaneModel().getCharHeight() - yOffset
							+ JavXUtil.WIN_Y;

		wdw.setLocation(newXPos, newYPos);
	}

	public abstract PvxCanvas getHighCanvas();

   //-----------------------------------------------------------------------------------------
   public abstract Point getViewableColumnsRow(PvxWindow aWin);


	//-----------------------------------------------------------------------------------------

	public void addJavaComponent(boolean isPvxContainer, Object obj, String ctrlNm, int cols, int lns, int colmns, int ln)
	{
		// Two coordinate modes: when both size arguments are negative, all four values are pixels
		// whose absolute value is used, which is how windowMediaPlayer passes pixel sizes;
		// otherwise they are character columns and lines scaled by the character size.
		Component cc 			= null;
		PvxWindow aWdw 			= (PvxWindow) this.getHighWindow();		// Try to work on current plane
		TextPlaneModel highPlane = aWdw.getCanvas().getTextPlaneModel();

		int compX, compY, compW, compH;

		if ((colmns < 0) && (ln < 0))
		{
			compX = Math.max(cols, cols * -1);
			compY = Math.max(lns, lns * -1);
			compW = Math.max(colmns, colmns * -1);
			compH = Math.max(ln, ln * -1);
		}
		else
		{
			// Example in character mode: cols 2, a minimum column of 1 and a character width of 8
			// give compX = 16 + 8 = 24.
			int charWidth  = highPlane.getCharWidth();
			int charHeight = highPlane.getCharHeight();

			int minColumn 	= highPlane.getMinColumnIx();
			int minLine 	= highPlane.getMinLineIx();
			compX = cols * charWidth + minColumn * charWidth;
			compY = lns * charHeight;
			compW = colmns * charWidth;
			compH = ln * charHeight;
		}

		// A name that is already registered is rejected with host code 65 and nothing is added.
		if (!highActiveCtrls.containsKey(ctrlNm))
		{
			// Foreign objects are wrapped in a DefaultPvxComponent; the wrapper is placed on the
			// current component container only when isPvxContainer is set, and otherwise it is
			// only registered by name.
			if (!(obj instanceof PvxComponent))   // It is another AWT-Component
			{
				DefaultPvxComponent ocxPanel = new DefaultPvxComponent(obj, this);

				if (isPvxContainer)
				{
					Container container = this.getCurrentComponentContainer();

					// An object that is not an AWT Component (a bean, for example) gets a wrapper
					// with nothing inside it.
					if (obj instanceof Component)			// obj may be a Bean with BeanInfo.....
					{
						Component comp = (Component) obj;

						ocxPanel.setLayout(new BorderLayout());

						comp.setVisible(true);

						ocxPanel.add("Center", comp);
					}

					cc = ocxPanel;			// Keep an AWT-Reference on the ocx

					cc.setBounds(compX, compY, compW, compH);

					this.putComponentOnContainer(container, cc);

					// Bounds are set before the wrapper is added, and validate and repaint run
					// after it is shown, so the container lays out and draws the new child at
					// once.
					cc.setVisible(true);		// Attention order is important!

					container.validate();

					container.repaint();
				}
				else
					cc = ocxPanel;
			}
			else if (obj instanceof Component)		// It is already a PvxComponent
				cc = (Component) obj;

			// A PvxComponent that is not also a Component leaves cc null, and Hashtable.put then
			// throws NullPointerException.
			highActiveCtrls.put(ctrlNm, cc);
		}
		else
			pvxHost.synCan(65);
	}

  //-------------------------------------------------------------------------------------------------------
  public void putComponentOnContainer(Container lyout, Component cc)
	{ lyout.add(cc); }

  //-------------------------------------------------------------------------------------------------------


  public Obj getObj(PvxComponent ctl, int status)
  	{ return new Obj(ctl, this, status); }


  //--------------------------------------------------------------------------------------------------------------

  public byte[] getMSEValue()
  	{ return getHighCanvas().getTextPlaneView().getMse().getMseValue(); }


  //-------------------------------------------------------------------------------------------------------------

  public abstract Container getCurrentComponentContainer();

  public abstract Container getCurrentWindowContainer();

  //------------------------------------------------------------------------------------------------------------------

  public PvxComponent getHighCtrl()
  	{ return highCtl; }

  /**
   * The mouse handler is told the control number of the new high control before it is stored;
   * passing null clears highCtl without touching the mouse handler.
   */
  public void setHighCtrl(PvxComponent newHigh)
  {
  	if (newHigh != null)
		getHighCanvas().getTextPlaneView().getMse().setCurCtrl(newHigh.getCtl());

  	this.highCtl = newHigh;
  }

  /**
   * Returns the live table, so callers' changes affect later lookups here.
   */
  public Hashtable getHighActiveCtrls()
	{ return highActiveCtrls; }

  public void setHighActiveCtrls(Hashtable ctrls)
  	{ this.highActiveCtrls = ctrls; }

  public Hashtable getGlobalCtrls()
  	{ return globalCtrls; }

  public void setGlobalCtrls(Hashtable ctrls)
  	{ this.globalCtrls = ctrls; }

  //------------------------------------------------------------------------------------------------------------------

  public abstract void hideCtrl(String ctrl, Hashtable al) throws Exception;

  public abstract void showCtrl(String ctrl, Hashtable al) throws Exception;

  public abstract byte[] getTriState(String ctrl, Hashtable al) throws Exception;

  public abstract byte[] findInCtrl(String ctrl, int index) throws Exception;

  public abstract byte[] readTxtCtrl(String text) throws Exception;

  public abstract byte[] readTxtCtrlBytes(String ctrl, Hashtable al) throws Exception;

  public abstract int readScrollBar(PvxComponent ctl, int minval, int bigJump, int ptrSize);

  public abstract void writeScrollBar(PvxComponent ctl, int offset, int val);

  public abstract void loadTxtCtrl(byte[] specs, String defExt) throws Exception,
  											ArrayIndexOutOfBoundsException;

  public abstract void writeTxtCtrl(byte[] value, String text) throws Exception;

  public abstract void lockCtrl(String ctrl, Hashtable al, boolean val) throws Exception;

  public abstract void setFocusFlag(String ctrl, int fFlag) throws Exception;

  public abstract void gotoCtrl(String text, Hashtable al) throws Exception;

  public PvxFocusObserver getPvxFocusObserver() throws Exception
  	{ return this; }


  //---------------------------------------------------------------------------------------------------------------

  public abstract void addCtrl(byte[] ad, byte offst) throws Exception;

  public abstract void addTextCtrl(byte[] ad, byte offst) throws Exception;

  public abstract void addScrollBar(byte[] ad, byte offst) throws Exception;

  public void radioButtonOff(String str) throws Exception
  	{ notSupported(); }

  public void buttonON(String str, Hashtable al)
  	{ notSupported(); }

  public abstract void enableCtrl(String ctrl, boolean val, Hashtable al) throws Exception;

  public abstract void gridAdd(String ctrl, Hashtable al, int colAmnt, int lnAmnt) throws Exception;

  public abstract void gridDel(String ctrl, Hashtable al, int colAmnt, int lnAmnt)  throws Exception;

  public abstract void gridClear(String ctrl, Hashtable al, int colAmnt, int lnAmnt, int index, int index1) throws Exception;

  /**
   * The window argument is ignored; removal goes through the shared OCXHelper by name alone.
   */
  public void removeCtrl(String ctrl, PvxBaseWindow win)
	{ ocxHelper.removeCtrl(ctrl); }

  public abstract byte[] gridRead(byte[] ad, Hashtable al);

  public abstract void gridLock(String text, Hashtable al, int frstColumn, int lastColumn, boolean val) throws Exception;

  public abstract void gridWrite(byte[] val, Hashtable al);

  public abstract byte[] gridSelect(byte[] ptr, Hashtable al);

  public abstract byte[] gridFind(String text, Hashtable al, int i, int j) throws NullPointerException;

  public abstract void gridGoto(String text, Hashtable al, int j, int i) throws NullPointerException;

  public abstract void gridAuto(String ctrl, Hashtable al) throws NullPointerException;

  public abstract String getComponentPropertyValue(String id, Object cc, boolean promptForBoolean);

  public abstract void setComponentPropertyValue(String str, String str1, Object cc, boolean color);

  //--------------------------------------------------------------------------------------------------

  public String get_PROPSEP(Component cc)
  {
    // Components that are not PvxComponents, or that have no property list helper, give an empty
    // separator; get_PROPLIST follows the same rule.
    PropertyListHelper propHelper = null;
    String propSep = "";

		if (cc instanceof PvxComponent)
			propHelper = ((PvxComponent) cc).getPropertyListHelper();

  		if (propHelper != null)
  			propSep = propHelper.getPropSep();

	return propSep;
  }

  public String get_PROPLIST(Component cc)
  {
    String propList = "";
	PropertyListHelper propHelper = null;

		if (cc instanceof PvxComponent)
			propHelper = ((PvxComponent) cc).getPropertyListHelper();

  		if (propHelper != null)
  			propList = propHelper.getPropList();

  	return propList;
  }


  public String get_PROPVALUES(Component cc)
  {
  	// Reads every property in the helper's comma list and appends the separator after each value,
  	// the last one included: a list "Enabled,Visible$" with separator "|" gives value(Enabled) +
  	// "|" + value(Visible) + "|".
  	String propValues = "";
    PropertyListHelper propHelper = null;

		if (cc instanceof PvxComponent)
			propHelper = ((PvxComponent) cc).getPropertyListHelper();

		if (propHelper != null)
		{
			StringBuffer sb = new StringBuffer();

			String propList = propHelper.getPropList();
  			String propSep = propHelper.getPropSep();

			boolean promptForBoolean;

	  		StringTokenizer st = new StringTokenizer(propList, ",");

			String propertyName;

			while (st.hasMoreElements())
			{
				propertyName = st.nextToken();

				// The trailing '$' is stripped before the lookup, and promptForBoolean is passed
				// as false for that property.
				if (propertyName.endsWith("$"))   // means return "Yes", "No"
				{
					promptForBoolean = false;
					propertyName = propertyName.substring(0, propertyName.length() - 1);
				}
				else
					promptForBoolean = true;

				sb.append(getComponentPropertyValue(propertyName, cc, promptForBoolean));
				sb.append(propSep);
			}

			propValues = sb.toString();
		}

		return propValues;
  }


  //-------------------------------------------------------------------------------------------------------------

  public abstract void updateLookAndFeel(String s, boolean force);

  public abstract void setLookAndFeel(String s);

  //----------------------------- Messages & InputBox --------------------------------------------------------------

  public abstract Window getMainWindow();

  /**
   * Shows a retry/cancel box with window passed as the second argument and message as the third;
   * only an exact "RETRY" answer gives true, and null or any other answer gives false.
   */
  public boolean messageBox(String message, String window)
  {
  	boolean answer = false;

  	String optionalR = addOptionMsgBox("RETRYCANCEL", window, message);

  	if  (optionalR != null)
  	{
		if (optionalR.equals("RETRY"))
			answer = true;
	}

  	return answer;
  }

  public abstract String addOptionMsgBox(String optionS, String expl, String lyFIB);

  //---------------------- Menu bars -------------------------------------------

  public Hashtable getMenuBars()
  	{ return menuBars; }

  public void setMenuBars(Hashtable menuBars)
 	{ this.menuBars = menuBars; }

 	public abstract void addMenuBar(byte[] specs);

	public abstract void addPopupMenu(byte[] specs);

 	public abstract void menuEnable(String menuItem, boolean state);

 	public abstract void setMenuBarOn(String expl, boolean debug);

 	public abstract void removeMenuBar();

	/**
	 * Each chosen item is delivered once: the upper-cased bytes are returned and the stored item
	 * is cleared, so later calls return null until another item is chosen.
	 */
	public byte[] readMenuBar()
  {
    String menuItem = chosenMnuItm;

    byte[] retB = null;

    if (menuItem.equals("") == false)
	{
      byte[] b = new byte[menuItem.length()];

      // Upper-casing uses the default locale and getBytes the platform default charset.
      retB = menuItem.toUpperCase().getBytes();

      chosenMnuItm = "";
    }

    return retB;
  }

  public abstract void clearMenuBar();

  public abstract void gotoMenuBar();

  public abstract void destroyPopupMenu();

  public abstract char finalizeUpPopup();

  //------------------------------------ various ----------------------------------------------------------


  public abstract TextPlaneView makeTextPlaneView(PvxCanvas parent, Component current, PvxHost pvxHost);


  public String getLookAndFeelName()
  	{ return "AWT lookAndFeel"; }

  /**
   * Anything that is not a Container makes the cast throw ClassCastException.
   */
  public void setTopContainer(Object oo)   	 		// Set the frame (or applet)
  {
  	applet = (Container) oo;
  }

  public Container getTopContainer()
	{ return applet; }

  /**
   * Reads a two-byte length at indx followed by that many bytes in the form name[,size[,styles]]
   * and builds a Font.decode spec: "name-styles-size", "name--size" when no styles follow, or just
   * "name" when there is no comma; for example "arial,-12,BI" gives "arial-bolditalic-12".
   */
  public static final String getFntOpt(byte[] specs, ImageVector vecList, int indx, int defPts)
  {
  	int fCont = 0;

  	/* Vector list not null - use that */

  	if (vecList == null)
  	{
		// Without a caller's vector a fresh one is made, and only in that case are the bold,
		// italic and underline flags also recorded through setControlFntOpt.
		vecList = new ImageVector();
		vecList.resetFont();
		fCont = 1;
  	}

  	/* Template for Arial font 'Arial-bolditalic-size' */

  	int consumedBytes, crsz, szeIx1;
  	// The length counts only the spec bytes after the two length bytes, so the spec occupies indx
  	// + 2 up to indx + 1 + clen.
  	int clen  = JavXUtil.byteToInt(specs[indx], specs[indx + 1]);
  	StringBuffer sf = new StringBuffer();

  	// An empty spec gives an empty string, which the mapping step below leaves unchanged.
  	if (clen == 0)			/* Empty string */
  	{
  	    consumedBytes = 2;  /* Only the two byte length */
	}
  	else
  	{
  		// Characters before the first comma form the font name; the inner loops move szeIx1 on to
  		// the end of the spec, so the outer loop stops once size and styles are read.
  		for (szeIx1 = 0; szeIx1 < clen; szeIx1++)		/* Check if size specified */
  		{
  			if ((char) specs[indx + szeIx1 + 2] == ',')
  			{
				szeIx1++;				/* skip comma */

				String ff = "";

				for (; szeIx1 != clen; szeIx1++)
				{
					if ((char) specs[indx + szeIx1 + 2] == ',')
						break;

					ff += (char) specs[indx + szeIx1 + 2];
				}

				// Size rules: empty uses defPts, a negative value is taken as absolute points
				// ("-12" gives 12), and a positive value is multiplied by JavXUtil.graphicFontSze;
				// both are truncated to an int.
				if (ff.equals(""))
					crsz = defPts;			/* null entry */
				else
				{
					Float fl = new Float(ff);

					if (fl.floatValue() < 0)
						crsz = (int) (0 - fl.floatValue());
					else
						crsz = (int) (fl.floatValue() * JavXUtil.graphicFontSze);
				}

				ff = Integer.toString(crsz);

				// A comma after the size means style letters follow; otherwise the spec ends with
				// the size.
				if (szeIx1 != clen)		/* Points to ',' - styles follow */
				{
					String styles = "";

					szeIx1++;

					/* Figure out the styles */

					for (int i = szeIx1; i < clen; i++)
					{
				    	char cmd;

				    	int cmdIx = i + indx + 2;

			    		cmd = (char) specs[cmdIx];

				    	switch (cmd)
				    	{
				    		case 'B':                           /* Bold */
				    		case 'b':
								{
									styles += "bold";

									// Bold and italic add words that Font.decode recognises;
									// underline adds no text and is only recorded in the vector.
									if (fCont == 1)
										vecList.setControlFntOpt('B');
								}
								break;

							case 'I':
							case 'i':                           /* Italic */
								{
									styles += "italic";

									if (fCont == 1)
										vecList.setControlFntOpt('I');
								}
								break;

							case 'U':							/* underline */
							case 'u':
							case '_':
								{
									if (fCont == 1)
										vecList.setControlFntOpt('U');
								}
								break;

							// Justification, wrap and ampersand settings go on the vector whether
							// it was passed in or created here.
							case '#':
							case 'N':							/* New line at end of image */
								vecList.setJust(DefaultTextPlaneModel.JUST_NUMERIC);
								break;

							case 'C':							/* C - centered image */
							case 'c':
								vecList.setJust(DefaultTextPlaneModel.JUST_CENTER);
								break;

							case 'R':							/* R - right */
							case 'r':
								vecList.setJust(DefaultTextPlaneModel.JUST_RIGHT);
								break;

							case 'W':							/* W - Word wrap */
							case 'w':
								vecList.setWrap(true);
								break;

							case '&':							/* Ctrl '&' characters in text */
				    			vecList.setAmp(true);
								break;

							// Any unrecognised letter is handed to the vector as a raw font
							// option.
							default:
				    			vecList.setFntOpt((char) specs[cmdIx]);
				    			break;
				    	}

						// Keeps the outer index in step with i, so that it reaches clen when the
						// styles end.
						szeIx1++;
					}

					sf.append("-" + styles + "-" + ff);
				}
				else
					sf.append("--" + ff);
  			}
  			else
  				sf.append((char) specs[indx + szeIx1 + 2]);		/* Font name */
  		}

  		consumedBytes = clen + 2;
  	}

	indx += consumedBytes;

	//----------------------------------------------------------------------

	String szeString = sf.toString();

	// Mapping runs only when JavXUtil.mapFont is set; the table is filled on first use.
	if (JavXUtil.mapFont)
	{
		if (mapedFonts.isEmpty())
			initMapedFonts();

		int x;

		/* Map font if found */

		String tmpRef = szeString.toLowerCase(JavXUtil.local);

		// Only the part before the first '-' is looked up, in lower case, so a bare name with no
		// size, or an empty name, is returned unmapped.
		if ((x = tmpRef.indexOf('-')) > 0)		/* There is something before '-' xxxx-yyyyy */
		{
			tmpRef = tmpRef.substring(0, x);

			if (mapedFonts.containsKey(tmpRef))
			{
				String replFont = (String) mapedFonts.get(tmpRef);

				szeString = JavXUtil.replaceAll(szeString, tmpRef, replFont);
			}
		}
    }

	return szeString;
  }

	/**
	 * Runs the task at once on the calling thread.
	 */
	public void invokeInEventQue(Runnable runner) throws Exception
  	{ runner.run(); }


    //--------------------------------- FOCUS ---------------------------------------------------------

  public void focusUpdate(FocusEvent e, PvxComponent target)
  {
    // On a gain the target becomes the high control and its focus value is sent to the host; on a
    // permanent loss, text components flagged to signal send their own control number, and every
    // loss is recorded for the next gain.
    int ctlFld = target.getCtl();

	MseI mse = getHighCanvas().getTextPlaneView().getMse();

	// Without a mouse handler nothing is done, not even raising WINDOW_ON_TOP.
	if (mse == null)
		return;

	if (target.hasFocus())			// Element gained focus
	{
		int focusVal = target.getFocusVal();

		this.setHighCtrl(target);

   		 if (focusVal != 0)			// Only send if needed, otherwise waste of time
		 {
			// Stops a resend when focus comes back to the control that just lost it: if control 5
			// loses focus and then regains it, nothing is sent, while a gain by control 7 sends
			// control 7's focus value.
			if (mse.getLstCtrlToLoseFocus() != ctlFld)
			{
				pvxHost.sendCtl(focusVal);
			}
		}
	}
	else						// Element lost focus
	{
		if (!e.isTemporary())	// Only permanent focus losses are signalled
		{
			if (target instanceof PvxTextComponent)
			{
				if (((PvxTextComponent) target).getSignalOnLostFocus())
				{
					pvxHost.sendCtl(ctlFld);
				}
			}
		}

		// Recorded for temporary losses too, so a control that gets focus back after a temporary
		// loss sends nothing either.
		mse.setLstCtrlToLoseFocus(ctlFld);		// will be checked next time
	}

	// Runs after both branches so the pinned window is raised after any focus change it does not
	// own.
	if (WINDOW_ON_TOP != null && ((Component) WINDOW_ON_TOP).hasFocus() == false)
		WINDOW_ON_TOP.toFront();
  }


	//-------------------------------------------------------------------------------------------------------------

	public void getURLResource(String s) throws Exception
	{
		// Input is "url~target"; the lower-case copy is used only for the case-insensitive
		// "[resource]" test, and substring(10) drops those ten characters so that the rest is a
		// local file name.
		String s1 = s.toLowerCase(JavXUtil.local);
		int i = s.indexOf('~');
		boolean hasFile = false;
		String target = "_blank";

		if (i != -1)
		{
			target = s.substring(i + 1);
			s = s.substring(0, i);

			if (s1.substring(i + 1).startsWith("[resource]"))
			{
				target = target.substring(10);
				hasFile = true;
				System.out.println("target = " + target);
			}
		}

		// A malformed address throws MalformedURLException to the caller.
		URL url = new URL(s);

		// Frame targets and downloads apply only when running as an applet; otherwise the target
		// is dropped and the address goes to BrowserControl.
		if (JavXUtil.isApplet)
		{
			if (!hasFile)
				((Applet) ((ConnectionControl) pvxHost).applet).getAppletContext().showDocument(url, target);
			else
			{
				// Shows a wait cursor while the resource is downloaded and saved to a file named
				// by the target, resolved against the working directory.
				getHighCanvas().getTextPlaneView().getImplComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				DownloadResource sn = new DownloadResource(url);
				sn.download();
				sn.save(new File(target));
				getHighCanvas().getTextPlaneView().getImplComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
		else
			BrowserControl.displayURL(s);
	}



/**
 * Not supported here; subclasses may override it.
 */


	public Image getSysImage(String image, Component cc)
	{
		// Reports host code 98 and gives no image.
		notSupported();
		return null;
	}


	/**
	 * The method windowMediaPlayer handles the 'window N, ...etc commands for
	 * the media players
	 *
	 */

	public void windowMediaPlayer(StringTokenizer st, int nToks, String adr, AbstractMultiMediaPlayer amp, int dialIx)
	{
		// st is already past the first two tokens and nToks counts all of them; "HANDLE" embeds
		// the player's display as control "Ctl" + dialIx, and "STATE HIDE|SHOW
		// [CONTROLPANELCOMPONENT]" shows or hides either the player or just its control panel.
		String trmStr = "";

		if (nToks > 2)
		{
			trmStr = st.nextToken().trim();

			if (trmStr.equalsIgnoreCase("HANDLE"))		/* Set component to be within container */
			{
				int x = 0;
				int y = 0;

				Component displayComp = (Component) amp.getViewablePlayerComponet(adr);

				// Preferred size with minimums of 100 by 14; a display of 320 by 240 with a
				// 30-pixel control panel is placed at 0,0 as 320 by 210.
				int width  = displayComp == null ? 0 : Math.max(displayComp.getPreferredSize().width, 100);
				int height = displayComp == null ? 0 : Math.max(displayComp.getPreferredSize().height, 14);

//-----------------------------------------------------------------------------------------

				Component playerCompet = (Component) amp.getControlPanelComponent(adr);

				if (playerCompet != null)
				{
					Dimension playerSize = playerCompet.getPreferredSize();

					height = height - playerSize.height;
				}

				if (displayComp != null)
				{
					// Sizes are negated to select the pixel mode of addJavaComponent; if the panel
					// is at least as tall as the display, the height is no longer negative and the
					// values are read as character units instead.
					this.addJavaComponent(true, displayComp, "Ctl" + dialIx, x * -1, y * -1,
						width * -1, height * -1);

					if (playerCompet != null)
					{
						// The control panel is hidden while the display is embedded, and its
						// parent is laid out again.
						playerCompet.setVisible(false);		// Others should call validate manually

						Component bigParent = playerCompet.getParent();

						if (bigParent != null)
						{
							bigParent.validate();
							bigParent.repaint();
						}
					}

					displayComp.validate();
					displayComp.repaint();
				}
			}
			else if (trmStr.equalsIgnoreCase("STATE") && nToks > 3)
			{
				// Any word other than "HIDE" shows the component.
				boolean flag;

				if (st.nextToken().trim().equalsIgnoreCase("HIDE"))
					flag = false;
				else
					flag = true;

				Component cc = null;

				String sny = "";

				if (nToks > 4)
					sny = st.nextToken().trim();

				// An embedded control takes precedence over the player's own frame.
				if (highActiveCtrls.containsKey("Ctl" + dialIx))
					cc = (Component) highActiveCtrls.get("Ctl" + dialIx);
				else
					cc = (Component) amp.getPlayerFrame(adr);

				// With this keyword only the control panel's visibility changes, and the player
				// itself is laid out and repainted.
				if (sny.equalsIgnoreCase("CONTROLPANELCOMPONENT"))
				{
					Component playerCompet = (Component) amp.getControlPanelComponent(adr);

					if (playerCompet != null)
					{
						playerCompet.setVisible(flag);		// Others should call validate manually
						playerCompet.validate();

						Component bigParent = playerCompet.getParent();

						if (bigParent != null)
						{
							bigParent.validate();
							bigParent.repaint();
						}
					}

					if (cc != null)
					{
						cc.validate();
						cc.repaint();
					}
				}
				else if (cc != null)
					cc.setVisible(flag);
			}
		}
	}



/**
 * This method handles the 'destination at x y width height' part of the
 * 'put media' command
 *
 */

	public int putMediaPlayer(int retVal, StringTokenizer st, int nToks, String adr, AbstractMultiMediaPlayer amp, int dialIx)
	{
		// Handles "DESTINATION AT x y width height"; with four numbers each is parsed
		// (NumberFormatException propagates), and with fewer the component is placed at 0,0 with
		// the current plane's maximum column and line indices passed to setBounds unchanged.
		String trmStr = "";

		if (nToks > 2)
		{
			trmStr = st.nextToken().trim();

			if (trmStr.equalsIgnoreCase("DESTINATION"))
			{
				if (nToks > 3)
				{
					trmStr = st.nextToken().trim();

					if (trmStr.equalsIgnoreCase("AT"))
					{
						int x = 0, y = 0, width = 0, height = 0;

						if (nToks > 7)
						{
							x      = Integer.parseInt(st.nextToken().trim());
							y      = Integer.parseInt(st.nextToken().trim());
							width  = Integer.parseInt(st.nextToken().trim());
							height = Integer.parseInt(st.nextToken().trim());
						}
						else
						{
							width 	= ((PvxWindow) getHighWindow()).getCanvas().getTextPlaneModel().getMaxColumnIx();
							height 	= ((PvxWindow) getHighWindow()).getCanvas().getTextPlaneModel().getMaxLineIx();
						}

						Component cc = null;

						if (highActiveCtrls.containsKey("Ctl" + dialIx))
							cc = (Component) highActiveCtrls.get("Ctl" + dialIx);
						else
							cc = (Component) amp.getPlayerFrame(adr);

						// Returns 11 when neither an embedded control nor a player frame exists;
						// in every other case retVal comes back unchanged, including when the
						// tokens do not match.
						if (cc != null)
						{
							cc.setBounds(x, y, width, height);

							if (!cc.isVisible())
								cc.setVisible(true);

							cc.validate();
							cc.repaint();
						}
						else
							retVal = 11;
					}
				}
			}
		}

		// Unmatched or short commands leave the caller's value as it was.
		return retVal;
	}

	//-------------------------------------------------------------------------------------------------

	/**
	 * This method returns with the correct width text width or height of a label
	 *
	 */

	public int getTxWorH(byte[] labCall, boolean tOrH)
  	{
  		// labCall holds the label's length at bytes 2 and 3, and its font spec length at 8 + lt;
  		// the label text is measured in the chosen font and the result is converted to server
  		// graphic units.
  		int retX = 0;

		int lt = JavXUtil.byteToInt(labCall[2], labCall[3]);
  	int clen = JavXUtil.byteToInt(labCall[8 + lt], labCall[9 + lt]);

 	 	String idStr = JavXUtil.arrayToString(labCall, 2);

  		Font f;

  		// With no font spec the font of the last entry in the graphics list is used.
  		if (clen == 0)  /* empty font string */
  		{
	  		f = Font.decode(getHighCanvas().getTextPlaneModel().getGraphicsList().end.val.getFntSpecs());
		}
	  	else
	  	{
  			int idLen = JavXUtil.byteToInt(labCall[2], labCall[3]);
  			// Offset 6 + 2 + idLen is the same position as 8 + lt, and the default size comes from
  			// the plane's default font.
  			f = Font.decode(getFntOpt(labCall, null, 6 + 2 + idLen,
							Font.decode(getHighCanvas().getTextPlaneModel().getDefPvxFont().fntSpecs).getSize()));
		}

  		FontMetrics fm = getHighCanvas().getTextPlaneView().getImplComponent().getFontMetrics(f);
		int defSze = 0; // Not used

		// tOrH true measures the label width; false measures the font's line height.
		if (tOrH == true)
  			retX = getHighCanvas().getTextPlaneModel().getGraphUnitsForServer(fm.stringWidth(idStr));    // get text(label) width
  		else
  			retX = getHighCanvas().getTextPlaneModel().getGraphUnitsForServer(fm.getHeight());    // get label height

  		return retX;
  	}

	//---------------------------------------------- utilities for Graphics ------------------------------------------------------------------------


	public Image uniGetImage(String adr, boolean takeOverviouspvxContainer, Component cc)
	{
  		// Three address forms: "!name" is a bundled resource read through getBMP, an http or https
  		// address is fetched as a URL (failure reports host code 12 and gives null), and anything
  		// else is read as a file name; adr must not be empty.
  		Image retImg = null;

  		if (adr.charAt(0) == '!')
  			retImg = getBMP(adr.substring(1), takeOverviouspvxContainer, cc);
		else if (adr.regionMatches(0, "http://", 0, 7) || adr.regionMatches(0, "https://", 0, 7))
  		{
    		try
    		{
				retImg = waitForImage(new URL(adr), cc);
  			}
  			catch (Exception unEx)
  			{
  				pvxHost.synCan(12);
  			}
  		}
		else
			retImg = waitForImage(adr, cc);


		return retImg;
  	}


  /**
   * Loads an image from a URL and waits until it is loaded
   **/

  public Image waitForImage(URL imgUrl, Component cc) throws Exception
  {
    	// Blocks until the image loads or fails; a failure is only printed, and the image object
    	// is returned either way.
    	Image img = null;

    	img = cc.getToolkit().getImage(imgUrl);

    	MediaTracker tr = new MediaTracker(cc);

    	tr.addImage(img, 1);			// Wait for this one only
    	// InterruptedException from the wait reaches the caller through the throws clause.
    	tr.waitForID(1);

    	if (tr.isErrorAny() == true)
    		System.out.print("Error in MediaTracker: " + imgUrl);

  	return img;
  }

  /**
   *
   * Get the bmp resource file for whatever class you give it
   **/

  public Image getBMP(String resName, boolean takeOverviouspvxContainer, Component cc)
  {
    // A name without a dot is lower-cased and "sys_" names go to getSysImage, so "sys_Close" asks
    // for "close" and "Save" becomes "save.gif"; lookup tries a class resource first, then the
    // applet image base or the local "images/" folder.
    Image bitmap = null;

		if (resName.indexOf('.') < 0)	// No suffix
		{
			String tmpRef = resName.toLowerCase(JavXUtil.local);

			/* System image requested */

			if (tmpRef .startsWith("sys_"))
				return getSysImage(tmpRef.substring(4), cc);

			resName = tmpRef + ".gif";				// Try '.gif default'
		}

		// The resource is looked up relative to the runtime class, so a subclass in another
		// package resolves names from its own package.
		URL imgUrl = getClass().getResource(resName);

		try
		{
	    	if (imgUrl != null)
	    	{
				Toolkit tk = Toolkit.getDefaultToolkit();
		    	bitmap = tk.getImage(imgUrl);
		    	MediaTracker tr = new MediaTracker(cc);

		    	tr.addImage(bitmap, 1);			// Wait for this one only
		    	tr.waitForID(1);

		    	if (tr.isErrorAny() == true)
		    	  System.out.println(" cannot find image: " + resName);
			}
			else
			{
				// In an applet the image base is put directly in front of the name, so
				// getImageBase must end with a separator.
				if (JavXUtil.isApplet)
					bitmap = waitForImage(new URL(JavXUtil.getImageBase() + resName), cc);
		    	else
		        	bitmap = waitForImage("images/" + resName, cc);
		  	}
  		}
  		catch (Exception cnf)
  		{
  			pvxHost.synCan(12);
	    }


	return bitmap;
  }

  /**
  * a private wraper method for waitForImage(URL imgUrl, Component cc), but
  * it takes a string directly. This method will be used internally only.
  **/

  private Image waitForImage(String imgUrlSrt, Component cc)
  {
    // The string goes to Toolkit.getImage as a file name; errors report host code 12 and can still
    // return an image object that failed to load.
    Image bitmap = null;

    try
    {
    	Toolkit tk = cc.getToolkit();
    	bitmap = tk.getImage(imgUrlSrt);

    	MediaTracker tr = new MediaTracker(cc);

    	tr.addImage(bitmap, 1);			// Wait for this one only
    	tr.waitForID(1);

    	if (tr.isErrorAny() == true)
	  	System.out.println(" Can't find image: " + imgUrlSrt);
  	}
  	catch(Exception e)
  	{
	    pvxHost.synCan(12);
	  	System.out.println(" Error finding image: " + imgUrlSrt);
  	}

	return bitmap;
  }


  //------------------------------------------ Options panel method ---------------------------

  public void setOptionPanVis(boolean optionPanVis)
  	{ this.optionPanVis = optionPanVis; }

  public boolean isOptionPanVis()
  	{ return this.optionPanVis; }

  //----------------------------------------- Popup ----------------------------------------------

  public void setPopupVis(boolean popupVis)
  	{ this.popupVis = popupVis; }

  public boolean isPopupVis()
  	{ return this.popupVis; }

  //----------------------------------------------------------------------------------------------

  public boolean isWindowsTopFrameNull(PvxBaseWindow aWdw)
  	{ return ((PvxWindow) aWdw).getCanvas().getTextPlaneView().getTopFrame() == null; }

  /**
   * The five logical font names that AWT provides on every Java platform.
   */
  public String[] getAvailableFontNames()
  {
	String strA[] = {"Dialog", "DialogInput", "SansSerif", "Serif", "Monospaced"};

	return strA;
  }


  //-----------------------------------------------------------------------------------------------------------------

  public byte[] getFIBValue()
  {
  	TextPlaneModel textPlaneModel =  this.getHighCanvas().getTextPlaneModel();

  	FIB retFib = new FIB(textPlaneModel);

  	return retFib.getFIBValue();
  }

  public  byte[] getFINValue()
	{
  		FIN retFin = new FIN(this);

  		return retFin.getValue();
	}

  /**
   * lcs starts with a two-byte control name length; zero reads the current window itself as a
   * PvxComponent, otherwise ctlDef is looked up among the current controls, and an unknown name
   * reports host code 65 and returns null.
   */
  public byte[] getOBJValue(byte[] lcs, String ctlDef)
  {
	TextPlaneView current = this.getHighCanvas().getTextPlaneView();

	byte[] retB = null;

	current.speedVisible();

  	int clen = JavXUtil.byteToInt(lcs[0], lcs[1]);

  	if (clen == 0)		// No control name - use the window
	{
		PvxComponent pvxCtrl = (PvxComponent) getHighWindow();

  		Obj theObj = this.getObj(pvxCtrl, 0);
  		retB = theObj.getValue();
	}
  	else
	{
		if (getHighActiveCtrls().containsKey(ctlDef))
		{
			PvxComponent pvxCtrl = (PvxComponent) getHighActiveCtrls().get(ctlDef);

	  		Obj theObj = this.getObj(pvxCtrl, 0);
	  		retB = theObj.getValue();
		}
  		else
  			pvxHost.synCan(65);
  	}

	return retB;
  }

  //-------------------------------- methods that handle Pvx OCX tag in forms files -------------------------------------

  public void addPvxOCXListener(String theEvent, String cmd, String frmFldId)
  {
  	// Only wrappers made for foreign objects take listeners; unknown names and native controls are
  	// ignored without a report.
  	Object ctl = this.getHighActiveCtrls().get(cmd);
  	if (ctl instanceof DefaultPvxComponent)
  		((DefaultPvxComponent) ctl).addPvxListener(theEvent, frmFldId);
  }

  //--------------------------- focus on textPlaneView -------------------------------------------------------------------------------------

  public void focusOnTextPlane()
  {
	// Moves keyboard focus to the current window's text plane component.
	Component con = this.getHighCanvas().getTextPlaneView().getImplComponent();
	con.requestFocus();
  }


  //-------------------------------- Handle the keyboard mnemonics -------------------------------------------------------------------------------

  public void handleMnemonic(int indx)
  {
	TextPlaneModel tpm = this.getHighCanvas().getTextPlaneModel();
	tpm.scanRead(indx);
  }

  public boolean isRepaintRequired()
  {
	TextPlaneModel tpm = this.getHighCanvas().getTextPlaneModel();
	return tpm.repaintRequired();
  }

  public int getCharsSentToScreen()
  {
	TextPlaneModel tpm = this.getHighCanvas().getTextPlaneModel();
	return	tpm.getCharCtr();
  }

  public void doRepaint()
  {
    TextPlaneModel tpm = this.getHighCanvas().getTextPlaneModel();
	tpm.doPaint();
  }

  //----------------------- handle drag and drop ------------------------------------------------------------------------------

  public void setDragDrop(int dragFrom, int dropOn, int droppedCtl)
  {
    TextPlaneView canvas = getHighCanvas().getTextPlaneView();

	canvas.setDragDrop(dragFrom, dropOn, droppedCtl);
  }


  //--------------------------------- Methods used by ControlPanels -------------------------------------------------------------------

  public int addDefObject(Object obj, int xoffset, int yoffset, int width, int height)
  {
  	// Passes this manager in so that the helper can place the object; the int result is the
  	// helper's.
  	return ocxHelper.addDefObject(this, obj, xoffset, yoffset, width, height);
  }

	// The foll. method displays the window number at the
	// beginning of the window title.

	public void displayTitle(String windNoStr)
	{
		// Prepends the number to the current title each time, so calling it twice prefixes the
		// number twice; a window without a top frame is left as it is.
		Frame frame = this.getHighCanvas().getTextPlaneView().getTopFrame();

		String title;

		if (frame != null)
		{
			title = frame.getTitle();

			title = windNoStr + title;
			frame.setTitle(title);
		}
	}


	/**
	 * Keys are lower case because getFntOpt lower-cases the name before the lookup; names with
	 * spaces match since the whole part before the first '-' is the key.
	 */
	private static void initMapedFonts()
	{
		// Replace common window font strings with their equivalent in Java
		
		mapedFonts.put("ms sans serif", "SansSerif");
		mapedFonts.put("microsoft sans serif", "SansSerif");
		
		mapedFonts.put("microsoft serif", "Serif");
		mapedFonts.put("ms serif", "Serif");
		mapedFonts.put("times new roman", "Serif");
	
		mapedFonts.put("arial", "Dialog");

		mapedFonts.put("courier", "Monospaced");
		mapedFonts.put("courier new", "Monospaced");
	}
	
//------------------------------------------------------------------------------------------------------------------

		public String getObjectNameFromList()
		{
			// Empty string means no object was selected.
			return "";                    // Return no object selected
		}
		
	/**
	 * Opens a modal load or save dialog titled fUp, starting in the directory given by ext when
	 * ext is non-empty; returns directory plus file name, or an empty string when the dialog is
	 * cancelled.
	 */
	public String getFileBox(String ext, String fUp, boolean isOut)
	{
		java.lang.String file 	= "";
		
		FileDialog fDlg;
		
		Frame temp = this.getHighCanvas().getTextPlaneView().getTopFrame();
		
		fDlg = new FileDialog(temp, fUp);
		
		fDlg.setModal(true);
		
		if (!ext.equals(""))
			fDlg.setDirectory(ext);
		
		int i;
		
		if (isOut)
			i = FileDialog.SAVE;
		else
			i = FileDialog.LOAD;
		
		fDlg.setMode(i);
		fDlg.show();
			
		// show blocks until the user closes the dialog, because the dialog is modal.
		file = fDlg.getFile();

		if (file != null)
			file = fDlg.getDirectory() + file;
		else
			file = "";
			
		return file;
	}
};
