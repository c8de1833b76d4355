import java.awt.Color;
import java.util.Vector;

/**
 * A named logical image of the graphics plane: the list of graphicObj drawn in order, plus the
 * current pen, fill and font state that new objects of this image are built with. The font
 * state lives in fontObj; the font getters and setters here read and change that object in
 * place. The image named "*default*" is the window's own graphics.
 */
public class ImageVector {
	/** Name of the logical image. */
	public String name;
	/** Current font state; replaced as a whole by the font mnemonic. */
	public PvxFont fontObj;
	/** Current fill pattern (DefaultTextPlaneModel.FILLPATTERN_* or GRADPATTERN_*). */
	public int fillPattern = 0;
	/** Current pen style: 0 and 1 solid, above 1 dashed. */
	public int penStyle = 0;
	/** Current pen width in pixels; 0 means no outline. */
	public float penWidth = 1.0F;

	private Vector<graphicObj> objects = new Vector<graphicObj>();
	private Color penColor = Color.black;
	private Color fillColor = Color.white;
	private Color fillColor2 = Color.white;
	private boolean enabled = true;

	/**
	 * An unnamed image with the default font, used as scratch space for font parsing.
	 */
	public ImageVector() {
		this("");
	}

	public ImageVector(String name) {
		this.name = name;
		fontObj = new PvxFont();
	}

	public String getVectorName() {
		return name;
	}

	// ---------------------------------------------------------------- the objects

	public void addElement(graphicObj obj) {
		objects.addElement(obj);
	}

	public graphicObj elementAt(int index) {
		return objects.elementAt(index);
	}

	public int size() {
		return objects.size();
	}

	/**
	 * A disabled image keeps its objects but is not drawn.
	 */
	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	// ---------------------------------------------------------------- pen and fill

	public Color getPenColor() {
		return penColor;
	}

	public void setPenColor(Color c) {
		penColor = c;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public Color getFillColor2() {
		return fillColor2;
	}

	/**
	 * Sets the fill color and the second (gradient end) color.
	 */
	public void setFillColors(Color c1, Color c2) {
		fillColor = c1;
		fillColor2 = c2;
	}

	// ---------------------------------------------------------------- font (kept in fontObj)

	/**
	 * Replaces the font state with a default PvxFont.
	 */
	public void resetFont() {
		fontObj = new PvxFont();
	}

	public String getFntSpecs() {
		return fontObj.fntSpecs;
	}

	public void setFntSpecs(String specs) {
		fontObj.fntSpecs = specs;
	}

	public String getFntOpt() {
		return fontObj.fntOpt;
	}

	/**
	 * Adds an option letter to the font options, once.
	 */
	public void setFntOpt(char opt) {
		if (fontObj.fntOpt.indexOf(opt) == -1)
			fontObj.fntOpt += opt;
	}

	/**
	 * Adds a control font style letter (B bold, I italic, U underline) to the font options,
	 * in upper case and once.
	 */
	public void setControlFntOpt(char opt) {
		setFntOpt(Character.toUpperCase(opt));
	}

	public int getJust() {
		return fontObj.justifi;
	}

	public void setJust(int just) {
		fontObj.justifi = just;
	}

	public boolean getAmp() {
		return fontObj.imAmpl;
	}

	public void setAmp(boolean amp) {
		fontObj.imAmpl = amp;
	}

	public boolean getWrap() {
		return fontObj.wrapFontedTxt;
	}

	public void setWrap(boolean wrap) {
		fontObj.wrapFontedTxt = wrap;
	}

	public float getRotation() {
		return fontObj.rotation;
	}

	public void setRotation(float rotation) {
		fontObj.rotation = rotation;
	}
}
