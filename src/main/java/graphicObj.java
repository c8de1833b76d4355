import java.awt.Color;
import java.awt.Image;

/**
 * One object of the graphics plane, as stored in an ImageVector and drawn by
 * DefaultTextPlaneModel.renderIt. The type says what it is and how the generic values read:
 * <ul>
 * <li>1 image: x, y, a, b are the destination corners and srcX, srcY, srcA, srcB the source
 * corners of the current draw (see setCtr); option is the picture option: 0 stretch the
 * image to the box, 1 tile it at natural size, 2 centre it at natural size, cropped to the
 * box. An empty box (both corners equal) draws the image at natural size.</li>
 * <li>2 line trace: the points are read in order with getXorY, four values per segment.</li>
 * <li>3 rectangle, 6 circle (ellipse): x, y, a, b are the bounding box and its size.</li>
 * <li>4 polygon: array1, array2 hold the x and y points and option their count; x, y, a, b
 * are the bounding box.</li>
 * <li>5 pie, 7 arc: x, y, a, b are the ellipse bounding box, srcX the start angle and srcY
 * the angular extent in degrees; for a pie getXorY gives the two radial lines (centre to
 * start point, centre to end point).</li>
 * <li>8 text: text in font fntSpecs at x, y; a, b is the box size (both 0 for an unboxed
 * text), pen color the text color, fill color the shade color.</li>
 * <li>9 frame: a 3D box x, y, a, b with a caption; the pen width is the margin (border
 * thickness), underScore says raised, the pen color is the caption background.</li>
 * </ul>
 */
public class graphicObj {
	private static final int IMAGE = 1;
	private static final int LINE = 2;
	private static final int PIE = 5;

	// Picture options of an image.
	private static final int PIC_STRETCH = 0;
	private static final int PIC_TILE = 1;
	private static final int PIC_CENTER = 2;
	private static final int PIC_NATURAL = -1;

	private int type;
	private int x, y, a, b;
	private int srcX, srcY, srcA, srcB;
	private int option;
	private int drawsRequired = 1;
	private int ctr;

	private int fillPattern;
	private Color fillColor, fillColor2, penColor;
	private float penWidth = 1.0F;
	private int penStyle;

	private int[] array1 = new int[0];
	private int[] array2 = new int[0];

	// Values handed out one by one by getXorY, and the read position.
	private int[] xOrY;
	private int ind, reads;

	private Image image;
	private int boxX1, boxY1, boxX2, boxY2, imgW, imgH, picMode, tileCols;

	private String text = "";
	private String fntSpecs;
	private String goOption = "";
	private boolean underScore, amp, wrap;
	private int just;
	private float rotation;

	/**
	 * Image (type 1) drawn into the box with corners (x1, y1) and (x2, y2).
	 *
	 * @param opt  picture option: 0 stretch, 1 tile, 2 centre
	 * @param imgW the image width, imgH the image height
	 */
	public graphicObj(int x1, int y1, int x2, int y2, Image img, int opt, int imgW, int imgH,
			int type) {
		this.type = type;
		this.image = img;
		this.option = opt;
		this.imgW = imgW;
		this.imgH = imgH;
		boxX1 = x1;
		boxY1 = y1;
		boxX2 = x2;
		boxY2 = y2;
		penColor = Color.black;
		initImage();
	}

	/**
	 * Line trace (type 2) through the points pts = {x0, y0, x1, y1, ...}. A single point draws
	 * a dot.
	 */
	public graphicObj(int[] pts, int type, float penWidth, int penStyle, Color penColor) {
		this.type = type;
		setPen(penWidth, penStyle, penColor);
		int n = (pts == null) ? 0 : pts.length / 2;
		xOrY = new int[n * 2];
		array1 = new int[n];
		array2 = new int[n];
		for (int i = 0; i < n; i++) {
			array1[i] = pts[i * 2];
			array2[i] = pts[i * 2 + 1];
			xOrY[i * 2] = array1[i];
			xOrY[i * 2 + 1] = array2[i];
		}
		setBounds(array1, array2, n);
		drawsRequired = (n == 1) ? 1 : Math.max(0, n - 1);
	}

	/**
	 * Rectangle (type 3) or circle / ellipse (type 6) in the box x, y of width a and height b.
	 */
	public graphicObj(int x, int y, int a, int b, int type, int fillPattern, Color fillColor,
			Color fillColor2, float penWidth, int penStyle, Color penColor) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.a = a;
		this.b = b;
		setFill(fillPattern, fillColor, fillColor2);
		setPen(penWidth, penStyle, penColor);
	}

	/**
	 * Polygon (type 4) with the first np points of xArr, yArr.
	 */
	public graphicObj(int[] xArr, int[] yArr, int np, int type, int fillPattern, Color fillColor,
			Color fillColor2, float penWidth, int penStyle, Color penColor) {
		this.type = type;
		array1 = (xArr == null) ? new int[0] : xArr;
		array2 = (yArr == null) ? new int[0] : yArr;
		option = Math.max(0, Math.min(np, Math.min(array1.length, array2.length)));
		setBounds(array1, array2, option);
		setFill(fillPattern, fillColor, fillColor2);
		setPen(penWidth, penStyle, penColor);
	}

	/**
	 * Pie (type 5) or arc (type 7) of the ellipse in the box x, y, a, b, from startAngle over
	 * extent degrees (counter-clockwise from 3 o'clock), centred at (cx, cy).
	 *
	 * @param radius the radius given by the host, kept as the option value
	 */
	public graphicObj(int x, int y, int a, int b, float startAngle, float extent, int cx, int cy,
			int radius, int type, int fillPattern, Color fillColor, Color fillColor2,
			float penWidth, int penStyle, Color penColor) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.a = a;
		this.b = b;
		this.option = radius;
		srcX = Math.round(startAngle);
		srcY = Math.round(extent);
		setFill(fillPattern, fillColor, fillColor2);
		setPen(penWidth, penStyle, penColor);
		if (type == PIE) {
			double rx = a / 2.0;
			double ry = b / 2.0;
			double s = Math.toRadians(startAngle);
			double e = Math.toRadians(startAngle + extent);
			xOrY = new int[] { cx, cy,
					cx + (int) Math.round(rx * Math.cos(s)), cy - (int) Math.round(ry * Math.sin(s)),
					cx, cy,
					cx + (int) Math.round(rx * Math.cos(e)), cy - (int) Math.round(ry * Math.sin(e)) };
			drawsRequired = 2;
		}
	}

	/**
	 * Fonted text (type 8) at x, y, in a box of width a and height b (both 0 when not boxed).
	 *
	 * @param penColor  the text color
	 * @param fillColor the background, used for shading (option "S")
	 * @param goOption  option letters such as "S" (shade) and "F" (focus)
	 */
	public graphicObj(String text, String fntSpecs, int x, int y, int a, int b, int type,
			boolean underScore, Color penColor, Color fillColor, boolean amp, String goOption,
			boolean wrap, int just, float rotation) {
		this.type = type;
		this.text = (text == null) ? "" : text;
		this.fntSpecs = fntSpecs;
		this.x = x;
		this.y = y;
		this.a = a;
		this.b = b;
		this.underScore = underScore;
		this.penColor = penColor;
		this.fillColor = fillColor;
		this.fillColor2 = fillColor;
		this.amp = amp;
		this.goOption = (goOption == null) ? "" : goOption;
		this.wrap = wrap;
		this.just = just;
		this.rotation = rotation;
	}

	/**
	 * Frame (type 9): a 3D box x, y, a, b with border thickness margin and the caption text.
	 *
	 * @param raised  true for a raised, false for a sunken frame
	 * @param bgColor the caption background
	 */
	public graphicObj(String text, int x, int y, int a, int b, int margin, boolean raised,
			int type, Color bgColor, boolean amp, String fntSpecs, String fntOpt) {
		this.type = type;
		this.text = (text == null) ? "" : text;
		this.x = x;
		this.y = y;
		this.a = a;
		this.b = b;
		this.penWidth = Math.max(0, margin);
		this.underScore = raised;
		this.penColor = bgColor;
		this.fillColor = bgColor;
		this.fillColor2 = bgColor;
		this.amp = amp;
		this.fntSpecs = fntSpecs;
		this.goOption = (fntOpt == null) ? "" : fntOpt;
	}

	private void setFill(int fillPattern, Color fillColor, Color fillColor2) {
		this.fillPattern = fillPattern;
		this.fillColor = fillColor;
		this.fillColor2 = (fillColor2 == null) ? fillColor : fillColor2;
	}

	private void setPen(float penWidth, int penStyle, Color penColor) {
		// A stroke cannot have a negative width.
		this.penWidth = Math.max(0.0F, penWidth);
		this.penStyle = penStyle;
		this.penColor = (penColor == null) ? Color.black : penColor;
	}

	/**
	 * Sets x, y, a, b to the bounding box of the first n points.
	 */
	private void setBounds(int[] xs, int[] ys, int n) {
		if (n <= 0)
			return;
		int minX = xs[0], maxX = xs[0], minY = ys[0], maxY = ys[0];
		for (int i = 1; i < n; i++) {
			minX = Math.min(minX, xs[i]);
			maxX = Math.max(maxX, xs[i]);
			minY = Math.min(minY, ys[i]);
			maxY = Math.max(maxY, ys[i]);
		}
		x = minX;
		y = minY;
		a = maxX - minX;
		b = maxY - minY;
	}

	/**
	 * Works out how many draws the picture needs and prepares the first one.
	 */
	private void initImage() {
		if (image == null || imgW <= 0 || imgH <= 0) {
			// Nothing known to draw.
			drawsRequired = 0;
			picMode = PIC_STRETCH;
			x = boxX1;
			y = boxY1;
			a = boxX2;
			b = boxY2;
			return;
		}
		if (boxX1 == boxX2 && boxY1 == boxY2)
			picMode = PIC_NATURAL;
		else if (option == PIC_TILE)
			picMode = PIC_TILE;
		else if (option == PIC_CENTER)
			picMode = PIC_CENTER;
		else
			picMode = PIC_STRETCH;
		drawsRequired = 1;
		if (picMode == PIC_TILE) {
			int boxW = Math.abs(boxX2 - boxX1);
			int boxH = Math.abs(boxY2 - boxY1);
			tileCols = (boxW + imgW - 1) / imgW;
			int tileRows = (boxH + imgH - 1) / imgH;
			drawsRequired = tileCols * tileRows;
		}
		setCtr(0);
	}

	/**
	 * Selects draw n of this object (0 to getDrawsRequired() - 1). For an image this sets the
	 * destination and source corners of that draw, e.g. the n-th tile of a tiled picture.
	 */
	public void setCtr(int n) {
		ctr = n;
		if (type != IMAGE || drawsRequired == 0)
			return;
		int left = Math.min(boxX1, boxX2);
		int right = Math.max(boxX1, boxX2);
		int top = Math.min(boxY1, boxY2);
		int bottom = Math.max(boxY1, boxY2);
		switch (picMode) {
		case PIC_NATURAL:
			setImageDraw(boxX1, boxY1, boxX1 + imgW, boxY1 + imgH, 0, 0, imgW, imgH);
			break;
		case PIC_TILE: {
			int dx1 = left + (n % tileCols) * imgW;
			int dy1 = top + (n / tileCols) * imgH;
			// The last column and row are cut at the box edge.
			int dx2 = Math.min(dx1 + imgW, right);
			int dy2 = Math.min(dy1 + imgH, bottom);
			setImageDraw(dx1, dy1, dx2, dy2, 0, 0, dx2 - dx1, dy2 - dy1);
			break;
		}
		case PIC_CENTER: {
			int ix = left + ((right - left) - imgW) / 2;
			int iy = top + ((bottom - top) - imgH) / 2;
			int dx1 = Math.max(ix, left);
			int dy1 = Math.max(iy, top);
			int dx2 = Math.min(ix + imgW, right);
			int dy2 = Math.min(iy + imgH, bottom);
			setImageDraw(dx1, dy1, dx2, dy2, dx1 - ix, dy1 - iy, dx2 - ix, dy2 - iy);
			break;
		}
		default: // stretch the whole image over the box
			setImageDraw(boxX1, boxY1, boxX2, boxY2, 0, 0, imgW, imgH);
			break;
		}
	}

	private void setImageDraw(int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
			int sy2) {
		x = dx1;
		y = dy1;
		a = dx2;
		b = dy2;
		srcX = sx1;
		srcY = sy1;
		srcA = sx2;
		srcB = sy2;
	}

	/**
	 * Number of draws the object needs: tiles of a picture, segments of a line trace, radial
	 * lines of a pie; 1 for the other types.
	 */
	public int getDrawsRequired() {
		return drawsRequired;
	}

	/**
	 * Returns the next coordinate of a line trace or of the pie's radial lines, alternately x
	 * and y. For a trace every four reads give one segment x1, y1, x2, y2, and the end point of
	 * a segment is read again as the start of the next one. Call resetInd before the first read.
	 */
	public int getXorY() {
		if (xOrY == null || xOrY.length == 0)
			return 0;
		int v = xOrY[ind % xOrY.length];
		ind++;
		reads++;
		if (type == LINE && reads == 4) {
			reads = 0;
			ind -= 2;
		}
		return v;
	}

	/**
	 * Starts getXorY again at the first coordinate.
	 */
	public void resetInd() {
		ind = 0;
		reads = 0;
	}

	public int getType() {
		return type;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getA() {
		return a;
	}

	public int getB() {
		return b;
	}

	public int getSrcX() {
		return srcX;
	}

	public int getSrcY() {
		return srcY;
	}

	public int getSrcA() {
		return srcA;
	}

	public int getSrcB() {
		return srcB;
	}

	public int getOption() {
		return option;
	}

	public int[] getArray1() {
		return array1;
	}

	public int[] getArray2() {
		return array2;
	}

	public Image getImage() {
		return image;
	}

	public int getFillPattern() {
		return fillPattern;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public Color getFillColor2() {
		return fillColor2;
	}

	public Color getPenColor() {
		return penColor;
	}

	public float getPenWidth() {
		return penWidth;
	}

	public int getPenStyle() {
		return penStyle;
	}

	public String getText() {
		return text;
	}

	public String getFntSpecs() {
		return fntSpecs;
	}

	public String getGoOption() {
		return goOption;
	}

	public boolean getUnderScore() {
		return underScore;
	}

	public boolean getAmp() {
		return amp;
	}

	public boolean getWrap() {
		return wrap;
	}

	public int getJust() {
		return just;
	}

	public float getRotation() {
		return rotation;
	}
}
