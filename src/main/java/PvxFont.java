/**
 * Font state of the graphics plane: the font spec string (in the "name-style-size" form that
 * Font.decode reads, e.g. "SansSerif-bold-12" or "SansSerif--10"), the text justification, the
 * '&' mnemonic flag, the extra option letters, word wrapping and the rotation in degrees. The
 * fields are public because the text plane model copies and updates them directly.
 */
public class PvxFont {
	/** Justification: DefaultTextPlaneModel.JUST_LEFT, JUST_CENTER, JUST_RIGHT or JUST_NUMERIC. */
	public int justifi;
	/** True when an '&' in the text marks an underlined mnemonic character. */
	public boolean imAmpl;
	/** Font spec string for Font.decode. */
	public String fntSpecs;
	/** Option letters not covered by the other fields (e.g. "S" shade, "F" focus); "" if none. */
	public String fntOpt;
	/** True when fonted text is word wrapped inside its box. */
	public boolean wrapFontedTxt;
	/** Rotation of the text in degrees, counter-clockwise. */
	public float rotation;

	/**
	 * A default font: left justified, no options, the default graphics font at the default
	 * graphics font size.
	 */
	public PvxFont() {
		this(0, false, defaultSpecs(), "", false, 0.0F);
	}

	public PvxFont(int justifi, boolean imAmpl, String fntSpecs, String fntOpt,
			boolean wrapFontedTxt, float rotation) {
		this.justifi = justifi;
		this.imAmpl = imAmpl;
		this.fntSpecs = fntSpecs;
		this.fntOpt = fntOpt;
		this.wrapFontedTxt = wrapFontedTxt;
		this.rotation = rotation;
	}

	/**
	 * The default graphics font spec, "name--size".
	 */
	private static String defaultSpecs() {
		return JavXUtil.getDefGraphicFontName() + "--" + JavXUtil.graphicFontSze;
	}
}
