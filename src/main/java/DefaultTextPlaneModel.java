import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Structure for Text and Graphics Plane.
 */
class DefaultTextPlaneModel
    implements TextPlaneModel
{
    //Mnemonics for the represented PVx functions.

    /**
     * Box
     */
    static final int MNEM_BOX = 0x01;

    /**
     * Window
     */
    static final int MNEM_WDW = 0x02;

    /**
     * Drop
     */
    static final int MNEM_DRP = 0x03;

    /**
     * Go To
     */
    static final int MNEM_GTO = 0x04;

    /**
     * Move
     */
    static final int MNEM_MVE = 0x05;

    /**
     * Screen
     */
    static final int MNEM_SCR = 0x06;

    /**
     * Mode
     */
    static final int MNEM_MDE = 0x07;

    /**
     * Images, including Icons.
     */
    static final int MNEM_G_PIC = 0x08;

    /**
     * Lines and traces.
     */
    static final int MNEM_G_LIN = 0x09;

    /**
     * Rectangles.
     */
    static final int MNEM_G_RCT = 0x0a;

    /**
     * Custom shapes.
     */
    static final int MNEM_G_PGN = 0x0b;

    /**
     * Pie.
     */
    static final int MNEM_G_PIE = 0x0c;

    /**
     * Circle.
     */
    static final int MNEM_G_CRC = 0x0d;

    /**
     * Arcs and Ellipses.
     */
    static final int MNEM_G_ARC = 0x0e;

    /**
     * Fields and Objects.
     */
    static final int MNEM_G_FLD = 0x0f;

    /**
     * Pen Attributes.
     */
    static final int MNEM_G_PEN = 0x10;

    /**
     * Fill Attributes.
     */
    static final int MNEM_G_FIL = 0x11;

    /**
     * Font Attributes.
     */
    static final int MNEM_G_FNT = 0x12;

    /**
     * Dialog
     */
    static final int MNEM_DLG = 0x14;

    /**
     * Frame Caption
     */
    static final int MNEM_CAPT = 0x15;

    /**
     * Show Frame
     */
    static final int MNEM_SHOW = 0x16;

    /**
     * Mouse Cursor
     */
    static final int MNEM_CURSOR = 0x17;

    /**
     * Message
     */
    static final int MNEM_MSG = 0x18;

    /**
     * Logical images.
     */
    static final int MNEM_G_IMG = 0x19;

    /**
     * Fonted text, Formatting and wrapping Text.
     */
    static final int MNEM_G_TXT = 0x1a;

    /**
     * Text Window
     */
    static final int MNEM_TXTWDW = 0x1b;

    /**
     * Frames
     */
    static final int MNEM_G_FRM = 0x1c;

    /**
     * Status bar definition.
     */
    static final int MNEM_MSGDEF = 0x1d;

    /**
     * Size
     */
    static final int MNEM_SIZE = 0x1e;

    /**
     * Indicates default justification.
     */
    static final int JUST_LEFT = 0x00;

    /**
     * Indicates centre justified text.
     */
    static final int JUST_CENTER = 0x01;

    /**
     * Indicates right justified text.
     */
    static final int JUST_RIGHT = 0x02;

    /**
     * Indicates numeric justification.
     */
    static final int JUST_NUMERIC = 0x03;

    /**
     * Fill Attributes.
     */
    static final int MNEM_G_FIL2 = 0x26;

    /**
     * Pen Attributes.
     */
    static final int MNEM_G_PEN2 = 0x27;

    /**
     * Generic option setting.
     */
    static final int MNEM_G_OPT = 0x28;

    /**
     * Fonted Text using the given font.
     */
    static final int MNEM_G_XTXT = 0x29;

    /**
     * Beep.
     */
    static final int MNEM_G_BEEP = 0x2a;

    /**
     * Foreground color set.
     */
    static final int MNEM_G_FCLR = 0x2b;

    /**
     * Background color set.
     */
    static final int MNEM_G_BCLR = 0x2c;

    //Fill pattern values.

    static final int FILLPATTERN_NO_FILL = 0x00;
    /**
     * Single-colour fill patterns run from 0 to 7; MNEM_G_FIL and MNEM_G_FIL2 add 8 when a second
     * colour arrives, so FILLPATTERN_HORIZONTAL (2) becomes GRADPATTERN_HORIZONTAL_GRADIENT (10).
     */
    static final int FILLPATTERN_SOLID_FILL = 0x01;
    static final int FILLPATTERN_HORIZONTAL = 0x02;
    static final int FILLPATTERN_VERTICAL = 0x03;
    static final int FILLPATTERN_CHECKBOARD = 0x04;
    static final int FILLPATTERN_DIAGONAL_FROM_BOTTOM_LEFT = 0x05;
    static final int FILLPATTERN_DIAGONAL_FROM_TOP_LEFT = 0x06;
    static final int FILLPATTERN_DIAGONAL_CHECKBOARD = 0x07;

    /**
     * Two-colour forms of the patterns above, each exactly 8 higher than its single-colour partner
     * at the same position.
     */
    static final int GRADPATTERN_NO_FILL = 0x08;
    static final int GRADPATTERN_SOLID_FILL = 0x09;
    static final int GRADPATTERN_HORIZONTAL_GRADIENT = 0x0A;
    static final int GRADPATTERN_VERTICAL_GRADIENT = 0x0B;
    static final int GRADPATTERN_CHECKBOARD = 0x0C;
    static final int GRADPATTERN_DIAGONAL_GRADIENT_FROM_BOTTOM_LEFT = 0x0D;
    static final int GRADPATTERN_DIAGONAL_GRADIENT_FROM_TOP_LEFT = 0x0E;
    static final int GRADPATTERN_DIAGONAL_CHECKBOARD = 0x0F;
    /**
     * Frame type stored by addDialFrm; addInternalFrm stores 4 for full-screen or text-window
     * frames and 1 otherwise, and getFrmType reports whichever was stored last.
     */
    static final int DIALOG_FRM_TYPE = 0x02;

    /**
     * A java.awt.Cursor type constant chosen by the MNEM_CURSOR mnemonic; setAllCursors is then
     * called with the matching predefined cursor.
     */
    int curCursor;

    Cursor dragCursor, dropCursor;

    /**
     * winDefPvxFont is the window's base graphics font, replaced or edited by the ESC G F escape;
     * defPvxFont is the font of the current logical image and is rebuilt when a logical image is
     * selected or removed, when the screen is cleared through scanR, or when a font mnemonic runs.
     */
    PvxFont winDefPvxFont,defPvxFont;

    /**
     * TextPlane fonts
     */
    Font font;
    /**
     * Metrics of the text-plane font; its height becomes fntHLine and its descent offSetH, so the
     * whole cell layout is derived from this object.
     */
    public FontMetrics fontM;

    /**
     * Graphics plane fonts
     */
    public FontMetrics gf_fontM;

    /**
     * Number of the window this plane belongs to; MNEM_GTO compares the requested window against
     * it, and the ESC W P and ESC W R drops only act when it is above 1.
     */
    private int windowNumbr;

    /**
     * argX and argY are this window's column and row offset in character cells, used by
     * initializeTextPlane and copyBaseWin to line this plane up with the planes of other windows;
     * fntHLine is the pixel height of one text row.
     */
    public int argX, argY, border, fntHLine;

    /**
     * Cursor row and column plus the scroll-region bounds; min values are inclusive and max values
     * are exclusive for writing, so text lands in rows minLineIx to maxLineIx - 1 and columns
     * minColumIx to maxColumIx - 1.
     */
    public int lineIx, minLineIx, maxLineIx, columIx, minColumIx, maxColumIx;

    /**
     * Width of one text plane character
     */
    public int w;

    /**
     * Width of one graphics plane character
     */
    public int gf_w;

    /**
     * Pixel height of one line in the graphics-plane font, refreshed together with gf_w whenever
     * the window default font changes.
     */
    public int gf_fontHLine;

    /**
     * Descent of the text-plane font; characters are drawn on a baseline this many pixels above
     * the bottom of their row.
     */
    public int offSetH;

    /**
     * Window size in character cells; every plane array is allocated winHeight rows by winWidth
     * columns, and the cursor must stay inside those limits.
     */
    public int winWidth, winHeight;

    /**
     * Pixel origin and size of the scroll region, kept in step with the min/max indexes by
     * setScroll and MNEM_SCR, and used as the default area for full-region repaints.
     */
    public int scrOffRow, scrOffCol, scrWinWidth, scrWinHeight;

    /**
     * Counts characters put on screen since the last doPaint, which resets it to zero.
     */
    public int chrCtr;

    /**
     * Frame kind recorded by addInternalFrm or addDialFrm and read back through getFrmType.
     */
    private int frmType;

    /**
     * Character in each cell, [row][column]; in cells whose option bits include graphicsOpt the
     * letter is not drawn as text but selects a box-drawing shape in paintPlane.
     */
    char[][] screenBuffer;
    /**
     * Colour table used by the pen and fill mnemonics, indexed directly by the number the host
     * sends.
     */
    Color[] screenColours;
    /**
     * Option bits per cell (reverse video, underline, dim, wrap, graphics and underscore masks
     * from JavXUtil), copied from curAttrbOpt each time a character is written.
     */
    int[][] attrbOpt;

    /**
     * Background and foreground colour per cell, parallel to screenBuffer and attrbOpt; every
     * shift, clear and copy moves all four arrays together so they stay aligned cell for cell.
     */
    Color[][] attrbBGCol;
    Color[][] attrbFGCol;

    /**
     * curAttrbOpt holds the option bits applied to the next written cell; defAttrbOpt is the set
     * restored by returnToDefault and used for rows that scroll or are inserted in.
     */
    int curAttrbOpt,defAttrbOpt;

    /**
     * Current and default cell colours, handled the same way as the option bits: the current pair
     * is written with each character, the default pair is restored on reset and used for blank
     * rows.
     */
    Color curAttrbBGCol,curAttrbFGCol,
        defAttrbBGCol,defAttrbFGCol;

    /**
     * Logical images in order; the entry at lnkedList.end is the current one, whose pen, fill and
     * font settings the graphics mnemonics read and write and to which addGoToList adds new
     * objects.
     */
    LinkedList lnkedList;

    /**
     * Mode flags: backgr makes the next foreground-colour escape set the background, dial and
     * textWin make the next window request a dialog or a text window, pvxPie marks a pie rather
     * than an arc, and cursorOn, cursorInsrt and cursorBlink describe the caret.
     */
    public boolean backgr, macPlaf, cursorBlink, print, dial, wTextAttrb, textWin, cursorOn, cursorInsrt, pvxPie,
        textwdw, defaultAmp, err_11_OnWrite;

    /**
     * ctrlAdded is set when controls are cleared from the scroll region and makes newWindow call
     * speedVisible instead of doPaint; dontInit is set by the clear-screen escape in scanR and
     * stops initializeTextPlane and copyBaseWin from copying text in.
     */
    private boolean ctrlAdded, dontInit;

    /**
     * repaint accumulates the area to redraw; it starts at the empty marker x = y = 2000000 with
     * negative width and height, which any real setRepaint call replaces and doPaint restores.
     */
    Rectangle repaint, clip = new Rectangle();

    /**
     * title is drawn on the top border of a text window; fs is the text-plane font name, used to
     * complete font specs that start with '-' and to build the plain font that measures line
     * ascent for graphics text.
     */
    protected String title,fs;

    /**
     * Source of incoming bytes for scanRead and specialMN, and supplier of the GUI manager.
     */
    PvxHost applet;

    /**
     * View that owns the drawing component; fonts, sizes, cursors and repaints all go through its
     * getImplComponent().
     */
    TextPlaneView canvas;

    /**
     * Top-level frame of the view, fetched from canvas.getTopFrame() the first time it is needed
     * and kept afterwards.
     */
    Frame tpFrame;

    /**
     * When set, sendToScreen, the ESC L F escape and xy cursor moves in scanRead are passed on to
     * this window's model.
     */
    PvxWindow debugwin;

    /**
     * Shared GUI manager that holds the window list, the starting attributes for new windows and
     * flags such as sxFlag and speedVisible.
     */
    PvxGUIManager guiManager;

    /**
     * Main constructor.
     */
    public DefaultTextPlaneModel(int argX, int argY, int winW, int winH, int planeBorder,
                           int[] menuArr, int windowNum, boolean textWdw, PvxHost viewer,
                           String title, boolean print, TextPlaneView canvas) {
        this.argX = argX;
        this.argY = argY;
        this.applet = viewer;
        // The view is kept first so every later font measurement and repaint in this constructor
        // can go through its component.
        this.canvas = canvas;
        // The GUI manager comes from the host and supplies the look-and-feel flag and the starting
        // attributes used below, so the host must be set before it is read.
        this.guiManager =(PvxGUIManager)applet.getPvxGuiManager();
        this.macPlaf = guiManager.macPlaf;
        this.title = title;
        this.print = print;

        // The list starts holding only the '*default*' logical image added further down.
        lnkedList = new LinkedList();

        chrCtr = 0;

        // The block-style insert cursor stays off until ESC C 2 turns it on.
        cursorInsrt = false;
        // an empty repaint area
        repaint = new Rectangle(2000000, 2000000, -2000000, -2000000);
        textwdw = textWdw;
        // Text-window attributes start off; ESC - W turns them on and ESC + W off again.
        wTextAttrb = false;
        windowNumbr = windowNum;
        border = planeBorder;
        winWidth = winW;
        winHeight = winH;
        // New windows inherit the attributes the GUI manager holds; newWindow stores this plane's
        // attributes there before asking for another window.
        curAttrbOpt = guiManager.curAttOpt;    //screen attributes
        curAttrbBGCol = guiManager.curAttBGCol;
        curAttrbFGCol = guiManager.curAttFGCol;
        // All four plane arrays share the same [winHeight][winWidth] shape, which the shift, clear
        // and copy code relies on.
        attrbBGCol = new Color[winHeight][winWidth];
        attrbFGCol = new Color[winHeight][winWidth];
        attrbOpt = new int[winHeight][winWidth];
        screenBuffer = new char[winHeight][winWidth];
        // The plane uses the GUI manager's shared colour table rather than a copy of its own.
        screenColours = PvxGUIManager.extendedScreenColours;

        // The graphics default is built as a spec string that joins the default graphics font name
        // and size with "--" for Font.decode, while the text plane uses a Font object directly.
        font = new Font(JavXUtil.getDefTextPlanFontName(),Font.PLAIN, JavXUtil.fontSze);
        winDefPvxFont = new PvxFont(JUST_LEFT, false,
            JavXUtil.getDefGraphicFontName()+"--"+JavXUtil.graphicFontSze, "", false, 0.0F);

        fs = JavXUtil.getDefTextPlanFontName();
        // Both fields start as the same object, so in-place edits to winDefPvxFont also show
        // through defPvxFont until defPvxFont is replaced.
        defPvxFont = winDefPvxFont;

        // The default logical image carries the window font; graphics added before any MNEM_G_IMG
        // selection go into it.
        ImageVector obj = new ImageVector("*default*");
        obj.fontObj = winDefPvxFont;
        lnkedList.addElement(obj);

        // get and store metrics for Text plane font.
        canvas.getImplComponent().setFont(font);
        // Text cell width is the width of 'm' and the height the font's line height; scrWinWidth
        // and scrWinHeight below come from them, e.g. 80 x 25 cells with w = 8 and fntHLine = 16
        // give 640 x 400 pixels.
        fontM = canvas.getImplComponent().getFontMetrics(font);
        w = fontM.charWidth('m');

        // get and store metrics for Graphics plane font.
        gf_fontM = canvas.getImplComponent().getFontMetrics(Font.decode(winDefPvxFont.fntSpecs));
        // The graphics-plane character width is measured on 'X' rather than 'm', so the two planes
        // may use different cell widths.
        gf_w = gf_fontM.charWidth('X');
        gf_fontHLine = gf_fontM.getHeight();

        // Text-plane row height; with w it maps cell (row, column) to pixel (column * w, row *
        // fntHLine).
        fntHLine = fontM.getHeight();

        offSetH = fontM.getDescent();

        // Every cell starts blank before any menu codes or border are written.
        for (int i = 0; i < winHeight; i++) {
            JavXUtil.fill(screenBuffer[i], 0, winWidth, ' ');
        }

        if (menuArr != null) {
            // Runs an optional code array through scanR; scanR returns the index of the last
            // element it consumed and i++ steps past it, so the empty loop body walks the array
            // one sequence at a time.
            for (int i = 0; i < menuArr.length; i = scanR(menuArr, i), i++) {
            }
        }

        // Uses the current attributes as they stand after the menu codes, which may have changed
        // them.
        for (int i = 0; i < winHeight; i++) {
            JavXUtil.fill(attrbOpt[i], 0, winWidth, curAttrbOpt);
            JavXUtil.fill(attrbBGCol[i], 0, winWidth, curAttrbBGCol);
            JavXUtil.fill(attrbFGCol[i], 0, winWidth, curAttrbFGCol);
        }//for i

        // These become the values returnToDefault restores and the ones used for rows that scroll
        // in.
        defAttrbOpt = curAttrbOpt;    //save current defaults
        defAttrbBGCol = curAttrbBGCol;
        defAttrbFGCol = curAttrbFGCol;

        // Text windows get a drawn border and title in the outer ring of cells.
        if (textwdw) {
            initTextWindowBox();
        }

        // Full-window pixel size; setScroll and MNEM_SCR later narrow these to the scroll region.
        scrWinWidth = (winWidth * w);
        scrWinHeight = (winHeight * fntHLine);

        // Marks the whole plane for repaint and sizes the component to exactly fit the cell grid.
        setRepaint(0,0,scrWinWidth,scrWinHeight);
        canvas.getImplComponent().setSize(scrWinWidth,scrWinHeight);

        // Adds an empty text object, type 8, built from the current font, colours and underscore
        // setting as the first entry of the default logical image.
        addGoToList(new graphicObj("", defPvxFont.fntSpecs, 0, 0, 0, 0,
            8, getUndrScr(), getAdjCurFG(), getAdjCurBG(), defPvxFont.imAmpl, "", false,
            0, defPvxFont.rotation));
        cursorOn = true;
    }


    /**
     * Draws the box of a text window and its title.
     */
    private void initTextWindowBox() {
        // Letters for the border, decoded by paintPlane when graphicsOpt is set: A top-left, B
        // top-right, C bottom-left and D bottom-right corner, E horizontal edge and F vertical
        // edge.
        String cornersOther = "ABCDEF";
        // OR keeps any other option bits on the cell and only adds graphicsOpt.
        attrbOpt[0][0] = attrbOpt[0][0] | JavXUtil.graphicsOpt;
        screenBuffer[0][0] = cornersOther.charAt(0);
        attrbOpt[0][winWidth - 1] = attrbOpt[0][winWidth - 1] | JavXUtil.graphicsOpt;
        screenBuffer[0][winWidth - 1] = cornersOther.charAt(1);
        attrbOpt[winHeight - 1][0] = attrbOpt[winHeight - 1][0] | JavXUtil.graphicsOpt;
        screenBuffer[winHeight - 1][0] = cornersOther.charAt(2);
        attrbOpt[winHeight - 1][winWidth - 1] = attrbOpt[winHeight - 1][winWidth - 1] | JavXUtil.graphicsOpt;
        screenBuffer[winHeight - 1][winWidth - 1] = cornersOther.charAt(3);
        // Top and bottom edges, skipping the corner cells already set.
        for (int i = 1; i < winWidth - 1; i++) {
            attrbOpt[0][i] = attrbOpt[0][i] | JavXUtil.graphicsOpt;
            screenBuffer[0][i] = cornersOther.charAt(4);
            attrbOpt[winHeight - 1][i] =
                attrbOpt[winHeight - 1][i] | JavXUtil.graphicsOpt;
            screenBuffer[winHeight - 1][i] = cornersOther.charAt(4);
        }
        // Left and right edges, again skipping the corners.
        for (int i = 1; i < winHeight - 1; i++) {
            attrbOpt[i][0] = attrbOpt[i][0] | JavXUtil.graphicsOpt;
            screenBuffer[i][0] = cornersOther.charAt(5);
            attrbOpt[i][winWidth - 1] = attrbOpt[i][winWidth - 1] | JavXUtil.graphicsOpt;
            screenBuffer[i][winWidth - 1] = cornersOther.charAt(5);
        }
        // The title overwrites the top edge starting at column 1, with graphicsOpt cleared so its
        // letters draw as text rather than as box pieces.
        if ( (title != null) && textwdw) {
            for (int i = 0; i < this.title.length(); i++) {
                if ( (attrbOpt[0][i + 1] & JavXUtil.graphicsOpt) != 0) {
                    attrbOpt[0][i + 1] = attrbOpt[0][i + 1] ^ JavXUtil.graphicsOpt;
                }
                screenBuffer[0][i + 1] = title.charAt(i);
            }
        }
    }


    /**
     *Cause the cursor to flash.
     */
    public void flashCursor() {
        // Toggles visibility; only the cursor's row is repainted, from the scroll region's left
        // edge across its width.
        if (cursorOn) {
            cursorOn = false;
        }
        else {
            cursorOn = true;
        }
        canvas.getImplComponent().repaint(scrOffCol, lineIx * fntHLine, scrWinWidth, fntHLine);
    }


    /**
     * Scans the PVx function passed to it and executes the PVx functions. Also handles
     * bonafide characters and draws the text onto the plane if required.
     * @param chrRcvd code to process
     */
    public void scanRead (int chrRcvd)
    {
        // Each escape sequence is ESC followed by a class byte and an action byte read from the
        // host; some actions then read further bytes.
        int extended1, extended2;

        switch (chrRcvd) {

            // These three reuse scanR's handling through a one-element array, so cursor movement
            // here matches array-driven input.
            case 8: //backspace, line feed and carriage return as scanR moves the cursor
            case 10:
            case 13:
                scanR(new int[] {chrRcvd}, 0);
                break;

            // Unknown class or action pairs are consumed and ignored, so the stream stays in step.
            case ConnectionControl.ESC_CHAR: //escape sequence
                extended1 = applet.read();
                extended2 = applet.read();

                switch (extended1) {  //switch escape code firstchar

                    case ('!'):
                        switch (extended2) {
                            case 'w':
                                canvas.speedVisible();
                                break;
                            default:
                        }
                        break;

                    // The '+' and '-' pairs switch the same flags in opposite directions; note
                    // that '-W' turns text-window attributes on and '+W' turns them off.
                    case ('+'):
                        switch (extended2) {
                            case 'E':
                                // tabAsEnter is a static on ConnectionControl, so this setting is
                                // not limited to this window.
                                ConnectionControl.tabAsEnter = true;
                                break;
                            case 'N':
                                err_11_OnWrite = true;
                                break;
                            case 'S':
                                // speedVisible lives on the shared GUI manager rather than on this
                                // plane.
                                guiManager.speedVisible = true;
                                break;
                            case 'W':
                                wTextAttrb = false;
                                textWin = false;
                                break;
                            default:
                        }
                        break;

                    case ('-'):
                        switch (extended2) {
                            case 'E':
                                ConnectionControl.tabAsEnter = false;
                                break;
                            case 'N':
                                err_11_OnWrite = false;
                                break;
                            case 'S':
                                guiManager.speedVisible = false;
                                break;
                            case 'W':
                                wTextAttrb = true;
                                textWin = true;
                                break;
                            default:
                        }
                        break;

                    // ESC R family: beep, restore default attributes, move right, and force an
                    // immediate repaint of the whole component.
                    case ('R'):
                        switch (extended2) {  //switch extended second code

                            case ('B')://beep
                                Toolkit.getDefaultToolkit().beep();
                                break;
                            case ('M')://default attributes
                                returnToDefault();
                                break;
                            case ('T')://cursor right
                                // Moving right past the last writable column wraps to the start of
                                // the next row, and from the last row back to the top-left of the
                                // scroll region.
                                if (columIx < (maxColumIx - 1)) {
                                    columIx++;
                                }
                                else {
                                    if (lineIx < (maxLineIx - 1)) {
                                        lineIx++;
                                        columIx = minColumIx;
                                    }
                                    else {
                                        lineIx = minLineIx;
                                        columIx = minColumIx;
                                    }
                                }
                                break;
                            case ('S'):
                                // Widens the pending area to the whole component and paints at
                                // once rather than waiting for the next doPaint.
                                setRepaint(0, 0, canvas.getImplComponent().getSize().width,
                                    canvas.getImplComponent().getSize().height);
                                doPaint();
                                break;

                            default:
                        }
                        break; //end case 'R'

                    case ( '@' ):
                    {
                        // ESC @ always reads one more byte, the column offset, before the action
                        // byte is examined.
                        int subCode1 = applet.read();
                        switch (extended2) {  //switch extended second code

                            case ('1')://cursor to x offset
                                // The offset is relative to the scroll region: with minColumIx = 1
                                // and offset 5 the cursor goes to absolute column 6; offsets below
                                // zero or at or past maxColumIx are ignored.
                                if (subCode1 < maxColumIx && subCode1 >= 0) {
                                    int column = subCode1 + minColumIx;//new col absolute
                                    if (column > maxColumIx) {
                                        column = maxColumIx;
                                    }

                                    // Marks the stretch of the row between the old and the new
                                    // column for repaint before the cursor moves.
                                    setRepaint( Math.min(column * w, columIx * w), lineIx * fntHLine,
                                        Math.max(column * w, columIx * w), fntHLine);
                                    columIx = column;
                                }
                                break;
                            case ('2')://cursor to xy offsets
                                int subCode2 = applet.read(); // the row byte, whether or not the column is taken
                                // Both coordinates must be in range or nothing moves; the row is
                                // clamped to the last writable row, so with minLineIx = 1 and
                                // maxLineIx = 24 an offset of 23 lands on row 23.
                                if (subCode1 < maxColumIx && subCode1 >= 0) {
                                    if (subCode2 <= maxLineIx && subCode2 >= 0) {
                                        int column = subCode1 + minColumIx; //new col absolute
                                        int row = subCode2 + minLineIx; //new line
                                        if (row >= maxLineIx) {
                                            row = maxLineIx - 1;
                                        }
                                        if (column > maxColumIx) {
                                            column = maxColumIx;
                                        }
                                        setRepaint(Math.min(column * w, columIx * w),
                                            Math.min(row * fntHLine, lineIx * fntHLine),
                                            Math.max(column * w, columIx * w),
                                            Math.max(row * fntHLine, lineIx * fntHLine));
                                        // The cursor moves only after the old and new positions
                                        // have been marked.
                                        columIx = column;
                                        lineIx = row;
                                        // With a debug window open, its model's cursor follows the
                                        // same move without bounds checks.
                                        if (debugwin != null) {
                                            debugwin.getCanvas().getTextPlaneModel().setColumIx(column);
                                            debugwin.getCanvas().getTextPlaneModel().setLineIx(row);
                                        }
                                    }
                                }
                                break;
                            default:
                        }
                        break; //end case '@'
                    }

                    // ESC B plus a digit sets the background from the screen table: '1' to '6'
                    // select entries 9 to 14, '9' to '>' select 1 to 6, and '0', '7', '8' and '?'
                    // select 0, 7, 8 and 15.
                    case ( 'B' ):
                        switch (extended2) {  //switch extended second code

                            case '0':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[0];
                                break;
                            case '1':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[9];
                                break;
                            case '2':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[10];
                                break;
                            case '3':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[11];
                                break;
                            case '4':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[12];
                                break;
                            case '5':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[13];
                                break;
                            case '6':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[14];
                                break;
                            case '7':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[7];
                                break;
                            case '8':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[8];
                                break;
                            case '9':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[1];
                                break;
                            case ':':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[2];
                                break;
                            case ';':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[3];
                                break;
                            case '<':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[4];
                                break;
                            case '=':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[5];
                                break;
                            case '>':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[6];
                                break;
                            case '?':
                                curAttrbBGCol = PvxGUIManager.extendedScreenColours[15];
                                break;

                            case ('K')://next foreground colour is for the background
                                backgr = true;
                                break;

                            case ('R')://inverse video on
                                // Reverse video on; ESC E R turns it off again.
                                curAttrbOpt |= JavXUtil.revVidOpt;
                                break;

                            // Steps left within the scroll region without wrapping, and marks the
                            // rest of the screen from one column before the cursor for repaint.
                            case ('S')://cursor left backspace
                                if (columIx > minColumIx) {
                                    columIx--;
                                    setRepaint((columIx - 1) * w, lineIx * fntHLine,
                                        scrWinWidth, scrWinHeight);
                                }
                                break;

                            case ('U')://underline on
                                curAttrbOpt |= JavXUtil.underlineOpt;
                                break;

                            case ('W')://wrap around on
                                // With wrap on, sendToScreen continues on the next row at the
                                // right edge instead of discarding characters.
                                curAttrbOpt |= JavXUtil.wrapOpt;
                                break;

                            default:
                        }
                        break;

                    // ESC C family: cursor shapes and several clears; clears fill with the current
                    // attributes, so a coloured background colours the cleared area.
                    case ( 'C' ):
                        switch (extended2) {  //switch extended second code

                            case '0': //cursor off
                                cursorOn = false;
                                cursorInsrt = false;
                                cursorBlink = false;
                                // Cursor-off stops the view's blink timer; the two visible shapes
                                // restart it.
                                canvas.stopCursorTimer();
                                break;
                            case '1': //normal cursor
                                cursorOn = true;
                                cursorInsrt = false;
                                cursorBlink = true;
                                canvas.startCursorTimer();
                                break;
                            case '2': //insert cursor
                                cursorOn = true;
                                cursorInsrt = true;
                                cursorBlink = true;
                                canvas.startCursorTimer();
                                break;
                            case ('E')://clear to end of screen
                                // If wrap is on and the cursor sits just past the last column, the
                                // clear starts at the beginning of the next row instead.
                                if (columIx == maxColumIx && ( (curAttrbOpt & JavXUtil.wrapOpt) != 0)) {
                                    incrmntLine();
                                }
                                // Blanks the current row from the cursor up to maxColumIx, then
                                // every later row of the region.
                                JavXUtil.fill(screenBuffer[lineIx], columIx, maxColumIx, ' ');
                                JavXUtil.fill(attrbOpt[lineIx], columIx, maxColumIx,
                                    curAttrbOpt);
                                JavXUtil.fill(attrbBGCol[lineIx], columIx, maxColumIx,
                                    curAttrbBGCol);
                                JavXUtil.fill(attrbFGCol[lineIx], columIx, maxColumIx,
                                    curAttrbFGCol);
                                for (int iz = lineIx + 1; iz < maxLineIx; iz++) {
                                    JavXUtil.fill(screenBuffer[iz], minColumIx, maxColumIx, ' ');
                                    JavXUtil.fill(attrbOpt[iz], minColumIx, maxColumIx, curAttrbOpt);
                                    JavXUtil.fill(attrbBGCol[iz], minColumIx, maxColumIx, curAttrbBGCol);
                                    JavXUtil.fill(attrbFGCol[iz], minColumIx, maxColumIx, curAttrbFGCol);
                                }
                                // The whole region is repainted because every row below the cursor
                                // may have changed.
                                setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                break;

                            // Which cells keep their characters is decided inside clearFG; the
                            // cursor then returns to the region's top-left.
                            case ('F')://clear fg
                                clearFG();
                                columIx = minColumIx;
                                lineIx = minLineIx;
                                setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                break;

                            case 'H'://cursor home
                                // Home is the scroll region's top-left, not the window's.
                                columIx = minColumIx;
                                lineIx = minLineIx;
                                break;

                            case ('L')://clear line
                                if (columIx == maxColumIx && ( (curAttrbOpt & JavXUtil.wrapOpt) != 0)) {
                                    incrmntLine();
                                }
                                JavXUtil.fill(screenBuffer[lineIx], columIx, maxColumIx, ' ');
                                JavXUtil.fill(attrbOpt[lineIx], columIx, maxColumIx,
                                    curAttrbOpt);
                                JavXUtil.fill(attrbBGCol[lineIx], columIx, maxColumIx,
                                    curAttrbBGCol);
                                JavXUtil.fill(attrbFGCol[lineIx], columIx, maxColumIx,
                                    curAttrbFGCol);
                                // The repaint also covers the row above, starting no higher than
                                // the top of the plane.
                                setRepaint(scrOffCol, Math.max( ( (lineIx - 1) * fntHLine), 0),
                                    scrWinWidth, fntHLine * 2);
                                break;

                            case ('R')://carriage return
                                // Carriage return keeps the row and repaints it so the cursor
                                // moves visibly.
                                columIx = minColumIx;
                                setRepaint(scrOffCol, lineIx * fntHLine, scrWinWidth, fntHLine);
                                break;

                            case ('S')://clear screen
                            {
                                clearScreen();
                                columIx = minColumIx;
                                lineIx = minLineIx;
                                lnkedList = new LinkedList();
                                ImageVector obj = new ImageVector("*default*");
                                obj.fontObj = winDefPvxFont;
                                lnkedList.addElement(obj); //add Default Font

                                setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                break;
                            }

                            default:
                        }
                        break; //end case 'C'

                    case ( 'D' ):
                        switch (extended2) {  //switch extended second code

                            // Clear to end of line: cells from the cursor up to the second-to-last
                            // writable column take the current attributes and the final writable
                            // column is reset to the defaults.
                            case ('C')://clear to eol
                                JavXUtil.fill(screenBuffer[lineIx], columIx, maxColumIx - 1, ' ');
                                JavXUtil.fill(attrbOpt[lineIx], columIx, maxColumIx - 1,
                                    curAttrbOpt);
                                JavXUtil.fill(attrbBGCol[lineIx], columIx, maxColumIx - 1,
                                    curAttrbBGCol);
                                JavXUtil.fill(attrbFGCol[lineIx], columIx, maxColumIx - 1,
                                    curAttrbFGCol);
                                screenBuffer[lineIx][maxColumIx - 1] = ' ';
                                attrbOpt[lineIx][maxColumIx - 1] = defAttrbOpt;
                                attrbBGCol[lineIx][maxColumIx - 1] = defAttrbBGCol;
                                attrbFGCol[lineIx][maxColumIx - 1] = defAttrbFGCol;
                                setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                break;
                            case 'F'://set default attributes
                                defAttrbOpt = curAttrbOpt;
                                defAttrbBGCol = curAttrbBGCol;
                                defAttrbFGCol = curAttrbFGCol;
                                break;
                            // Moves down a row, wrapping from the last row back to the first,
                            // without changing the column.
                            case 'N':
                                if (lineIx < (maxLineIx - 1)) {
                                    lineIx++;
                                }
                                else {
                                    lineIx = minLineIx;
                                }
                                setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                break;
                            // Records that controls were removed and asks the current window to
                            // remove those over the scroll region, passed as its left, top, right
                            // and bottom pixel edges.
                            case 'O':
                                setCtrlAdded(true);
                                guiManager.getHighWindow().
                                    scrlRemoveCtls(scrOffCol, scrOffRow,
                                    scrWinWidth + scrOffCol, scrWinHeight + scrOffRow);
                                break;
                            default:
                        }
                        break; //end case 'D'

                    // ESC E turns attribute bits off; OR then XOR clears the bit whether or not it
                    // was set, e.g. options 0b0110 with mask 0b0010 give 0b0110 and then 0b0100.
                    case ( 'E' ):
                        switch (extended2) {  //switch extended second code

                            case 'R':
                                curAttrbOpt = (curAttrbOpt | JavXUtil.revVidOpt) ^ JavXUtil.revVidOpt;
                                break;
                            case 'U':
                                curAttrbOpt = (curAttrbOpt | JavXUtil.underlineOpt) ^ JavXUtil.underlineOpt;
                                break;
                            case 'W':
                                curAttrbOpt = (curAttrbOpt | JavXUtil.wrapOpt) ^ JavXUtil.wrapOpt;
                                break;
                            default:
                        }
                        break; //end case 'E'

                    // ESC F plus '0' to '?' picks foreground entry 0 to 15 in character order, or
                    // a background if ESC B K came first.
                    case ( 'F' ):
                        switch (extended2) {  //switch extended second code

                            case '0':
                                checkSetFG(0);
                                break;
                            case '1':
                                checkSetFG(1);
                                break;
                            case '2':
                                checkSetFG(2);
                                break;
                            case '3':
                                checkSetFG(3);
                                break;
                            case '4':
                                checkSetFG(4);
                                break;
                            case '5':
                                checkSetFG(5);
                                break;
                            case '6':
                                checkSetFG(6);
                                break;
                            case '7':
                                checkSetFG(7);
                                break;
                            case '8':
                                checkSetFG(8);
                                break;
                            case '9':
                                checkSetFG(9);
                                break;
                            case ':':
                                checkSetFG(10);
                                break;
                            case ';':
                                checkSetFG(11);
                                break;
                            case '<':
                                checkSetFG(12);
                                break;
                            case '=':
                                checkSetFG(13);
                                break;
                            case '>':
                                checkSetFG(14);
                                break;
                            case '?':
                                checkSetFG(15);
                                break;

                            // Clears the screen and the logical images the same way as ESC C S.
                            case ('F')://clear screen
                            {
                                clearScreen();
                                columIx = minColumIx;
                                lineIx = minLineIx;
                                lnkedList = new LinkedList();
                                ImageVector obj = new ImageVector("*default*");
                                obj.fontObj = winDefPvxFont;
                                lnkedList.addElement(obj); //add Default Font
                                setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                break;
                            }

                            default:
                        }
                        break; //end case 'F'

                    case ( 'G' ):
                        switch (extended2) {  //switch extended second code

                            case 'E':
                                // XOR after the test only flips a bit known to be set, so it
                                // always clears box-drawing mode.
                                if ( (curAttrbOpt & JavXUtil.graphicsOpt) != 0) {
                                    curAttrbOpt = curAttrbOpt ^ JavXUtil.graphicsOpt;
                                }
                                break;

                            // Makes the current logical image's font the window default and
                            // re-measures the graphics-plane character size from it; the font
                            // object is shared, not copied.
                            case 'F':
                                winDefPvxFont = lnkedList.end.val.fontObj;
                                defPvxFont = winDefPvxFont;
                                gf_fontM = canvas.getImplComponent().getFontMetrics(Font.decode(winDefPvxFont.fntSpecs));
                                gf_w = gf_fontM.charWidth('X');
                                gf_fontHLine = gf_fontM.getHeight();
                                break;

                            case 'S':
                                // Box-drawing mode: following letters are drawn as line pieces by
                                // paintPlane.
                                curAttrbOpt |= JavXUtil.graphicsOpt;
                                break;

                            default:
                        }
                        break; //end case 'G'

                    case ( 'I' ):
                        switch (extended2) {  //switch extended second code

                            // Insert character: shifts the row right by one from the cursor,
                            // carrying each displaced cell forward in ch, attOpt, curBG and curFG;
                            // the cell at maxColumIx - 1 is lost and the cursor cell is blanked
                            // but keeps its attributes. For 'ABCD' with the cursor on B and
                            // maxColumIx 4 the row becomes 'A BC'.
                            case 'C':
                            {
                                char ch = screenBuffer[lineIx][columIx + 1];
                                screenBuffer[lineIx][columIx + 1] = screenBuffer[lineIx][columIx];
                                int attOpt = attrbOpt[lineIx][columIx + 1];
                                Color curBG = attrbBGCol[lineIx][columIx + 1];
                                Color curFG = attrbFGCol[lineIx][columIx + 1];
                                attrbOpt[lineIx][columIx + 1] = attrbOpt[lineIx][columIx];
                                attrbBGCol[lineIx][columIx + 1] = attrbBGCol[lineIx][columIx];
                                attrbFGCol[lineIx][columIx + 1] = attrbFGCol[lineIx][columIx];
                                int attOptNxt;
                                char chNxt;
                                Color curBGNxt, curFGNxt;
                                for (int i = columIx + 1; i < (maxColumIx - 1); i++) {
                                    chNxt = screenBuffer[lineIx][i + 1];
                                    screenBuffer[lineIx][i + 1] = ch;
                                    ch = chNxt;
                                    attOptNxt = attrbOpt[lineIx][i + 1];
                                    curBGNxt = attrbBGCol[lineIx][i + 1];
                                    curFGNxt = attrbFGCol[lineIx][i + 1];
                                    attrbOpt[lineIx][i + 1] = attOpt;
                                    attrbBGCol[lineIx][i + 1] = curBG;
                                    attrbFGCol[lineIx][i + 1] = curFG;
                                    attOpt = attOptNxt;
                                    curBG = curBGNxt;
                                    curFG = curFGNxt;
                                }
                                screenBuffer[lineIx][columIx] = ' ';
                                setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                break;
                            }
                            default:
                        }
                        break; //end case 'I'

                    case ( 'L' ):
                        switch (extended2) {  //switch extended second code

                            // Delete line: rows below the cursor move up one, copying only the
                            // scroll-region columns, and the last row of the region is blanked
                            // with the default attributes.
                            case 'D'://delete line
                                for (int i = lineIx; i < maxLineIx - 1; i++) {
                                    System.arraycopy(screenBuffer[i + 1], minColumIx,
                                                     screenBuffer[i], minColumIx, maxColumIx - minColumIx);
                                    System.arraycopy(attrbOpt[i + 1], minColumIx, attrbOpt[i],
                                                     minColumIx, maxColumIx - minColumIx);
                                    System.arraycopy(attrbBGCol[i + 1], minColumIx,
                                                     attrbBGCol[i], minColumIx, maxColumIx - minColumIx);
                                    System.arraycopy(attrbFGCol[i + 1], minColumIx,
                                                     attrbFGCol[i], minColumIx, maxColumIx - minColumIx);
                                }
                                JavXUtil.fill(screenBuffer[maxLineIx - 1], minColumIx, maxColumIx, ' ');
                                JavXUtil.fill(attrbOpt[maxLineIx - 1], minColumIx, maxColumIx,
                                    defAttrbOpt);
                                JavXUtil.fill(attrbBGCol[maxLineIx - 1], minColumIx, maxColumIx,
                                    defAttrbBGCol);
                                JavXUtil.fill(attrbFGCol[maxLineIx - 1], minColumIx, maxColumIx,
                                    defAttrbFGCol);
                                setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                break;

                            // Line feed moves to the start of the next row, or scrolls the region
                            // up when already on the last row.
                            case 'F'://line feed
                                // With a debug window open the line feed goes to its model instead
                                // of this one.
                                if (debugwin != null) {
                                    debugwin.getCanvas().getTextPlaneModel().lineFeed();
                                }
                                else {

                                    if (lineIx < (maxLineIx - 1)) {
                                        // Marks this row and the next for repaint before moving.
                                        setRepaint(scrOffCol, lineIx * fntHLine, scrWinWidth, fntHLine * 2);
                                        lineIx++;
                                        columIx = minColumIx;
                                    }
                                    else {
                                        // On the last row the region scrolls, which also returns
                                        // the column to the left edge.
                                        shuffleRows();
                                    }
                                }
                                break;

                            // Insert line: copies from the bottom up so no row is overwritten
                            // before it has moved; the last row of the region falls off and the
                            // cursor row is blanked with the defaults.
                            case 'I'://insert line
                                for (int i = maxLineIx - 1; i > lineIx; i--) {
                                    System.arraycopy(screenBuffer[i - 1], minColumIx,
                                                     screenBuffer[i], minColumIx, maxColumIx - minColumIx);
                                    System.arraycopy(attrbOpt[i - 1], minColumIx, attrbOpt[i],
                                                     minColumIx, maxColumIx - minColumIx);
                                    System.arraycopy(attrbBGCol[i - 1], minColumIx,
                                                     attrbBGCol[i], minColumIx, maxColumIx - minColumIx);
                                    System.arraycopy(attrbFGCol[i - 1], minColumIx,
                                                     attrbFGCol[i], minColumIx, maxColumIx - minColumIx);
                                }
                                JavXUtil.fill(screenBuffer[lineIx], minColumIx, maxColumIx, ' ');
                                JavXUtil.fill(attrbOpt[lineIx], minColumIx, maxColumIx, defAttrbOpt);
                                JavXUtil.fill(attrbBGCol[lineIx], minColumIx, maxColumIx, defAttrbBGCol);
                                JavXUtil.fill(attrbFGCol[lineIx], minColumIx, maxColumIx, defAttrbFGCol);
                                setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                break;

                            // Cursor left wraps to the last column of the previous row, and from
                            // the first row to the bottom-right of the region.
                            case 'T'://cursor left
                                if (columIx > minColumIx) {
                                    columIx--;
                                }
                                else {
                                    if (lineIx > minLineIx) {
                                        lineIx--;
                                        columIx = maxColumIx - 1;
                                    }
                                    else {
                                        lineIx = maxLineIx - 1;
                                        columIx = maxColumIx - 1;
                                    }
                                }
                                break;

                            default:
                        }
                        break; //end case 'L'

                    case ( 'S' ):
                        switch (extended2) {  //switch extended second code

                            case 'B'://dim on
                                // Dim changes how colours are painted, shifting them by 8 table
                                // entries in checkDimOpt.
                                curAttrbOpt |= JavXUtil.dimOpt;
                                break;

                            case 'F'://dim off
                                curAttrbOpt = (curAttrbOpt | JavXUtil.dimOpt) ^ JavXUtil.dimOpt;
                                break;

                            // sxFlag decides in newWindow whether a new window starts from the
                            // default attributes or from the current ones.
                            case 'N':
                                guiManager.sxFlag = false;
                                break;

                            // Restores the full-window region, which also homes the cursor.
                            case 'R':
                                setScroll(false);
                                break;

                            case 'X':
                                guiManager.sxFlag = true;
                                break;

                            default:
                        }
                        break;

                    case ( 'U' ):
                        switch (extended2) {  //Line Up
                            case 'P':
                            // Moves up a row, wrapping from the top row of the region to its
                            // bottom row.
                            if (lineIx > minLineIx) {
                                lineIx--;
                            }
                            else {

                                lineIx = maxLineIx -1 ;
                            }
                            break;

                            default:
                        }
                        break; //end case 'U'

                    case ( 'W' ):
                        switch (extended2) {  //switch extended second code

                            case 'C':
                            {
                                guiManager.cloneHighWin();
                                break;
                            }

                            case 'P':
                            case 'R':
                                {
                                    // Window 1 is never dropped by these escapes; speedVisible
                                    // runs before the drop, as in MNEM_DRP.
                                    if (windowNumbr > 1) {
                                        canvas.speedVisible();
                                        guiManager.destroyNxtWind(windowNumbr);
                                    }
                                    break;
                                }

                            case 'S':
                            {
                                // Asks the window list which window to switch to after the swap,
                                // then goes to it.
                                int winToGoTo = guiManager.winList.swapLastWindowWithFocus();
                                guiManager.gotoWindow(winToGoTo);
                                break;
                            }

                            default:
                        }
                        break; //end case 'W'

                    case ( 'm' ):
                    {
                        // ESC m is followed by the mnemonic number, then its argument count as one
                        // byte ('n') or four bytes ('x'); specialMN then reads that many arguments
                        // from the host.
                        int arrIx = applet.read();
                        switch (extended2) {  //switch extended second code

                            case 'n' ://macro with a one byte size
                                specialMN(arrIx, applet.read(), true, 0, null);
                                break;

                            case 'x' ://macro with a four byte size
                            {
                                int d1 = applet.read();
                                int d2 = applet.read();
                                int d3 = applet.read();
                                int d4 = applet.read();
                                // The four count bytes are combined by JavXUtil.fourBytesToInt.
                                int size = JavXUtil.fourBytesToInt( (byte) d1, (byte) d2, (byte) d3, (byte) d4);
                                specialMN(arrIx, size, true, 0, null);
                                break;
                            }

                            default:
                        }
                        break; //end case 'm'
                    }

                    default:
                }//switch extended first code
                break;

            default:
                // Any other code is a printable character written at the cursor.
                sendToScreen(chrRcvd);
        }
    }

    /**
     * Informs the TextPlane that a part of the screen has to be repainted. The new repaint
     * rectangle area is included with the first rectangle cumulatively.
     * @param x x-ordinate of the repaint area
     * @param y y-ordinate of the repaint area
     * @param width width of the repaint area
     * @param height height of the repaint area
     */
    public void setRepaint(int x, int y, int width, int height) {
        // The union is kept as left and top minimums and as right and bottom edges stored in width
        // and height: setRepaint(10, 20, 30, 5) on the empty marker leaves x 10, y 20, width 40
        // and height 25.
        repaint.x = Math.min(x, repaint.x);
        repaint.y = Math.min(y, repaint.y);
        repaint.width = Math.max(width + x, repaint.width);
        repaint.height = Math.max(height + y, repaint.height);
    }

    /**
     * Increments the line written to and shuffles the display up if necessary.
     */
    private void incrmntLine() {
        // On the last row the region scrolls up instead; shuffleRows also resets the column.
        if (lineIx == (maxLineIx - 1)) {
            shuffleRows();
        }
        else {
            columIx = minColumIx;
            lineIx++;
        }
    }


    /**
     * Clears only the foregrounds on the screen.
     */
    private void clearFG() {
        // Cells without the dim bit lose their character and take the current dim setting; dim
        // cells keep their character and stay dim. Every cell then takes the current reverse-video
        // bit and the current colours.
        for (int i = minLineIx; i < maxLineIx; i++) {
            for (int j = minColumIx; j < maxColumIx; j++) {
                if ((attrbOpt[i][j] & JavXUtil.dimOpt) == 0) {
                    screenBuffer[i][j] = ' ';
                    attrbOpt[i][j] = (attrbOpt[i][j] | JavXUtil.dimOpt) ^ JavXUtil.dimOpt | (curAttrbOpt & JavXUtil.dimOpt);
                }
                else {
                    attrbOpt[i][j] = attrbOpt[i][j] | JavXUtil.dimOpt;
                }
                attrbOpt[i][j] = (attrbOpt[i][j] | JavXUtil.revVidOpt) ^ JavXUtil.revVidOpt | (curAttrbOpt & JavXUtil.revVidOpt);
                attrbBGCol[i][j] = curAttrbBGCol;
                attrbFGCol[i][j] = curAttrbFGCol;
            }
        }//for i
        setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
    }

    /**
     * Clears the scroll region with the current attributes and redraws the
     * box of a text window.
     */
    private void clearScreen() {
        // Reverse video is cleared before filling, so the screen clears to normal video and later
        // text is not reversed either.
        curAttrbOpt = (curAttrbOpt | JavXUtil.revVidOpt) ^ JavXUtil.revVidOpt;
        // normal
        for (int i = minLineIx; i < maxLineIx; i++) {
            JavXUtil.fill(screenBuffer[i], minColumIx, maxColumIx, ' ');
            JavXUtil.fill(attrbOpt[i], minColumIx, maxColumIx, curAttrbOpt);
            JavXUtil.fill(attrbBGCol[i], minColumIx, maxColumIx, curAttrbBGCol);
            JavXUtil.fill(attrbFGCol[i], minColumIx, maxColumIx, curAttrbFGCol);
        }
        // The border ring is restored only for a text window whose region is the one
        // setScroll(true) makes, starting at row 1 and column 1.
        if (textwdw && minLineIx == 1 && minColumIx == 1) { //put box back
            // maxLineIx and maxColumIx are the border's own row and column here, since
            // setScroll(true) sets them to winHeight - 1 and winWidth - 1.
            int maxLstR = maxLineIx;
            int maxLstC = maxColumIx;
            JavXUtil.fill(attrbOpt[0], 0, maxLstC, curAttrbOpt);
            JavXUtil.fill(attrbBGCol[0], 0, maxLstC, curAttrbBGCol);
            JavXUtil.fill(attrbFGCol[0], 0, maxLstC, curAttrbFGCol);
            JavXUtil.fill(attrbOpt[maxLstR], 0, maxLstC, curAttrbOpt);
            JavXUtil.fill(attrbBGCol[maxLstR], 0, maxLstC, curAttrbBGCol);
            JavXUtil.fill(attrbFGCol[maxLstR], 0, maxLstC, curAttrbFGCol);
            JavXUtil.fill(attrbOpt[0], 0, maxLstR, curAttrbOpt);
            JavXUtil.fill(attrbBGCol[0], 0, maxLstR, curAttrbBGCol);
            JavXUtil.fill(attrbFGCol[0], 0, maxLstR, curAttrbFGCol);
            JavXUtil.fill(attrbOpt[0], 0, maxLstC, curAttrbOpt);
            JavXUtil.fill(attrbBGCol[0], 0, maxLstC, curAttrbBGCol);
            JavXUtil.fill(attrbFGCol[0], 0, maxLstC, curAttrbFGCol);
            // Left and right border columns take the current attributes before initTextWindowBox
            // redraws the border letters and title.
            for (int i = 0; i < maxLstR; i++) {
                attrbOpt[i][0] = curAttrbOpt;
                attrbBGCol[i][0] = curAttrbBGCol;
                attrbFGCol[i][0] = curAttrbFGCol;
                attrbOpt[i][maxLstC] = curAttrbOpt;
                attrbBGCol[i][maxLstC] = curAttrbBGCol;
                attrbFGCol[i][maxLstC] = curAttrbFGCol;
            }

            attrbOpt[maxLstR][maxLstC] = curAttrbOpt;
            attrbBGCol[maxLstR][maxLstC] = curAttrbBGCol;
            attrbFGCol[maxLstR][maxLstC] = curAttrbFGCol;
            // The border lies outside the scroll region, so the whole component is repainted.
            setRepaint(0,0,canvas.getImplComponent().getSize().width,canvas.getImplComponent().getSize().height);
            initTextWindowBox();
        }
        else {
            setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
        }
    }

    /**
     * Sets the given foreground color, or the background color if it was requested before.
     * @param colorVal index of the screen colour
     */
    private void checkSetFG(int colorVal) {

        // After ESC B K the next colour goes to the background instead, with 8 added except for 7:
        // 3 selects entry 11 while 7 stays 7. The flag is then cleared so only one code is
        // redirected.
        if (backgr) {
            if(colorVal != 7) colorVal = colorVal + 8;
            curAttrbBGCol = PvxGUIManager.extendedScreenColours[colorVal];
            backgr = !backgr; //backgr off
        }
        else {
            curAttrbFGCol = PvxGUIManager.extendedScreenColours[colorVal];
        }
    }


    /**
     * Shuffles the text up by one row.
     */
    private void shuffleRows()
    {
        // Scrolls the region up one row, copying only the region's columns; the top row is lost
        // and the bottom row is blanked with the default attributes. The row index stays put and
        // the column returns to the left edge.
        for (int i = minLineIx; i < maxLineIx - 1; i++) {
            System.arraycopy(screenBuffer[i + 1], minColumIx, screenBuffer[i],
                             minColumIx, maxColumIx - minColumIx);
            System.arraycopy(attrbOpt[i + 1], minColumIx, attrbOpt[i], minColumIx,
                             maxColumIx - minColumIx);
            System.arraycopy(attrbBGCol[i + 1], minColumIx, attrbBGCol[i],
                             minColumIx, maxColumIx - minColumIx);
            System.arraycopy(attrbFGCol[i + 1], minColumIx, attrbFGCol[i],
                             minColumIx, maxColumIx - minColumIx);
        }
        JavXUtil.fill(screenBuffer[maxLineIx - 1], minColumIx, maxColumIx, ' ');
        JavXUtil.fill(attrbOpt[maxLineIx - 1], minColumIx, maxColumIx, defAttrbOpt);
        JavXUtil.fill(attrbBGCol[maxLineIx - 1], minColumIx, maxColumIx, defAttrbBGCol);
        JavXUtil.fill(attrbFGCol[maxLineIx - 1], minColumIx, maxColumIx, defAttrbFGCol);
        columIx = minColumIx;
        setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);

    }

    /**
     * Processes some Macro and PvxForms commands.
     * @param objParam mnemonic
     * @param subti number of arguments
     * @param macro true if the arguments are read from the host
     * @param offSet index of the first argument in array
     * @param array arguments when not read from the host
     */
    private void specialMN(int objParam, int subti, boolean macro, int offSet, int[]array)
    {
        // Arguments come from the host when macro is true, or from array starting at offSet;
        // either way exactly subti values are taken, which callers rely on to advance their own
        // index.
        int vArgs[] = new int[subti];
        if(macro) {
            for (int i = 0; i < subti; i++) {
                vArgs[i] = applet.read();
            }
        }
        else {
            for (int i = 0; i < subti; i++) { //note offset
                vArgs[i] = array[offSet + i];
            }
        }

        // Each mnemonic reads vArgs by position; multi-byte numbers arrive high byte first, e.g.
        // bytes 1 and 44 give 300.
        switch (objParam) {
            case MNEM_BOX:
            {
                // The cursor is saved here and restored at the end, so drawing a box does not move
                // the text cursor.
                int savedCol = columIx;
                int savedLine = lineIx;
                // vArgs[7] is the title length; when under 255, the byte after the title gives the
                // length of a nested code block, which is copied out and run through scanR before
                // drawing, for example to set colours.
                if (vArgs[7] < 255) {
                    int objLenIx = 8 + vArgs[7];
                    int[] nestedParams = new int[vArgs[objLenIx]];
                    if (vArgs[objLenIx] < 255) {
                        int start = objLenIx + 1;
                        for (int nestedData = 0; nestedData < vArgs[start - 1]; nestedData++) {
                            nestedParams[nestedData] = vArgs[start + nestedData];
                        }
                        // Same empty-body walk as in the constructor: scanR returns its last index
                        // and c++ moves past it.
                        for (int c = 0; c < vArgs[start - 1]; c = scanR(nestedParams, c), c++) {
                        }
                    }
                }
                // Box pieces are written as letters with graphicsOpt set, through sendToScreen so
                // the usual wrap and repaint rules apply.
                curAttrbOpt |= JavXUtil.graphicsOpt; //box drawing characters
                // Box origin in cells relative to the scroll region; vArgs[4] and vArgs[5] are its
                // width and height in cells.
                int boxX = vArgs[0] * 256 + vArgs[1];
                int boxY = vArgs[2] * 256 + vArgs[3];
                // A box starting outside the region draws nothing.
                if (boxY < maxLineIx && boxX < maxColumIx) {
                    columIx = boxX + minColumIx;
                    lineIx = boxY + minLineIx;
                    // A box at least 2 by 2 draws A, a run of E and B on the top row, F at both
                    // sides of each inner row, and C, a run of E and D on the bottom row; each run
                    // stops at the region's right edge.
                    if (vArgs[4] > 1 && vArgs[5] > 1) {
                        sendToScreen('A');
                        for (int i = 0; i < vArgs[4] - 2 && columIx < maxColumIx; i++) {
                            sendToScreen('E');
                        }
                        if (columIx < maxColumIx) {
                            sendToScreen('B');
                        }
                        // Back to the box's left column on the next row for the sides.
                        columIx = boxX + minColumIx;
                        lineIx++;
                        if (lineIx < maxLineIx && columIx < maxColumIx) {
                            for (int i = 0; i < vArgs[5] - 2 && lineIx < maxLineIx - 1; i++) {
                                sendToScreen('F');
                                // Jumps to the right side: with width 10 the first F leaves the
                                // column one past the left side, and adding 8 puts it on the box's
                                // tenth and last column.
                                columIx = columIx + vArgs[4] - 2;
                                if (columIx < maxColumIx) {
                                    sendToScreen('F');
                                }
                                lineIx++;
                                columIx = boxX + minColumIx;
                            }
                            // The bottom edge is drawn only if the sides left a row for it.
                            if (lineIx < maxLineIx) {
                                sendToScreen('C');
                                for (int i = 0; i < vArgs[4] - 2 && columIx < maxColumIx; i++) {
                                    sendToScreen('E');
                                }
                                if (columIx < maxColumIx) {
                                    sendToScreen('D');
                                }
                            }
                        }
                        // A title shorter than 254 characters is written over the top edge from
                        // the second cell, as plain text, and limited to width - 1 characters.
                        if (vArgs[7] < 254) { //title
                            columIx = boxX + 1 + minColumIx;
                            lineIx = boxY + minLineIx;
                            // Graphics mode is switched off so the title letters print as text,
                            // not box pieces.
                            if ((curAttrbOpt & JavXUtil.graphicsOpt) != 0) {
                                curAttrbOpt ^= JavXUtil.graphicsOpt;
                            }
                            for (int i = 0; i < Math.min(vArgs[7], vArgs[4] - 1) && columIx < maxColumIx - 1; i++) {
                                sendToScreen(vArgs[i + 8]);
                            }
                        }
                    }
                    else if (vArgs[5] > 1) { //vertical line
                        for (int i = 0; i < vArgs[5]; i++) {
                            sendToScreen('F');
                            lineIx++;
                            if (lineIx > maxLineIx - 1) {
                                // Setting i past the count ends the loop once the region's bottom
                                // is passed.
                                i = vArgs[5] + 1;
                            }
                            columIx = boxX + minColumIx;
                        }
                    }
                    else if (vArgs[4] > 1) { //horizontal line
                        for (int i = 0; i < vArgs[4]; i++) {
                            sendToScreen('E');
                            if (columIx > maxColumIx - 1) {
                                // Likewise ends the run once the region's right edge is passed.
                                i = vArgs[4] + 1;
                            }
                            lineIx = boxY + minLineIx;
                        }
                        if (vArgs[7] < 254) {
                            columIx = boxX + 1 + minColumIx;
                            lineIx = boxY + minLineIx;
                            if ((curAttrbOpt & JavXUtil.graphicsOpt) != 0) {
                                curAttrbOpt ^= JavXUtil.graphicsOpt;
                            }
                            for (int i = 0; i < Math.min(vArgs[7], vArgs[4] - 2) && columIx < maxColumIx - 1; i++) {
                                sendToScreen(vArgs[i + 8]);
                            }
                        }
                    }
                    else {
                        // Anything smaller than 2 in both directions draws a single F cell.
                        sendToScreen('F');
                    }
                }
                // Box-drawing mode is switched off on exit, even if it was on before the call.
                if ((curAttrbOpt & JavXUtil.graphicsOpt) != 0) {
                    curAttrbOpt ^= JavXUtil.graphicsOpt;
                }
                columIx = savedCol;
                lineIx = savedLine;
                break;
            }

            case MNEM_DRP:
            {
                canvas.speedVisible();
                // vArgs[0] is the number of the window to destroy.
                int window = vArgs[0];
                guiManager.destroyNxtWind(window);
                break;
            }

            case MNEM_GTO:
            {
                int window = vArgs[0];

                // Asking for the window that is already this one does nothing.
                if (this.windowNumbr != window) {
                    canvas.speedVisible(); // sets speed -ed windows invisible
                    guiManager.gotoWindow(window); // goes to new window
                }
                break;
            }

            case MNEM_MVE:
            {
                // Two-byte signed coordinates: casting to short makes bytes 0xFF 0xF6 read as -10.
                short x = (short) (vArgs[0] << 8 | vArgs[1]);
                short y = (short) (vArgs[2] << 8 | vArgs[3]);
                canvas.speedVisible();
                // The GUI manager moves its current window; this plane's frame is then raised.
                guiManager.moveWindow(x, y);
                makeSureOnTop();
                break;
            }

            case MNEM_SCR:
            {
                int col1, row1, col2, row2;

                // Start column and row, then width and height of the new scroll region in cells.
                col1 = vArgs[0];
                row1 = vArgs[1];
                col2 = vArgs[2];
                row2 = vArgs[3];
                // Pixel origin and size of the region follow from the cell values and the text
                // cell size.
                scrOffCol = col1 * w; //scr start x-ordinate
                scrOffRow = row1 * fntHLine; //scr start y-ordinate
                scrWinWidth = (col2 * w); //scrWinWidth
                scrWinHeight = (row2 * fntHLine); //scrWinHeight
                minColumIx = col1;
                minLineIx = row1;
                // The region's exclusive ends are clamped to one less than the window size; col1 =
                // 2 and col2 = 50 in an 80-column window give writable columns 2 to 51.
                maxColumIx = Math.min(winWidth - 1, col1 + col2);
                maxLineIx = Math.min(winHeight - 1, row1 + row2);
                // The cursor homes to the region's top-left.
                columIx = minColumIx;
                lineIx = minLineIx;
                break;
            }

            case MNEM_MDE:
            {
                Color curFA, curBA;
                // Two arguments are foreground and background indexes, 255 meaning the default
                // colour.
                if (vArgs.length == 2) {
                    if (vArgs[0] == 255) { //default fg colour
                        // The masked value is not used again for the foreground, which simply
                        // takes the default colour.
                        vArgs[0] = vArgs[0] & 15;
                        curFA = defAttrbFGCol;
                    }
                    else {
                        curFA = PvxGUIManager.extendedScreenColours[vArgs[0]];
                    }
                    if (vArgs[1] == 255) { //default bg colour
                        vArgs[1] = vArgs[1] & 15;
                        curBA = defAttrbBGCol;
                    }
                    else {
                        curBA = PvxGUIManager.extendedScreenColours[vArgs[1]];
                    }
                    curAttrbFGCol = curFA;
                    // Background indexes other than 0, 7, 8 and 15 and up are swapped between the
                    // two halves of the table: 3 selects entry 11 and 10 selects entry 2. A 255
                    // was masked to 15 above, so it takes the default.
                    if ( (vArgs[1] == 7) || (vArgs[1] == 0) || (vArgs[1] >= 15) || (vArgs[1] == 8)) {
                        curAttrbBGCol = curBA;
                    }
                    else if (vArgs[1] < 8) {
                        curAttrbBGCol = PvxGUIManager.extendedScreenColours[vArgs[1] + 8];
                    }
                    else {
                        curAttrbBGCol = PvxGUIManager.extendedScreenColours[vArgs[1] - 8];
                    }
                }
                else if (vArgs.length == 3) {
                    // Three arguments add an attribute byte first: 0x02 turns on reverse video,
                    // 0x08 underline and 0x10 box drawing; bits are only added here, never
                    // cleared.
                    curFA = PvxGUIManager.extendedScreenColours[vArgs[1]];
                    curBA = PvxGUIManager.extendedScreenColours[vArgs[2]];
                    if ( (vArgs[0] & 2) != 0) { // (box attributes)
                        curAttrbOpt |= JavXUtil.revVidOpt;
                    }
                    if ( (vArgs[0] & 8) != 0) { // (box attributes)
                        curAttrbOpt |= JavXUtil.underlineOpt;
                    }
                    if ( (vArgs[0] & 0x10) != 0) { // (box attributes)
                        curAttrbOpt |= JavXUtil.graphicsOpt;
                    }
                    // Foreground indexes of 17 and above leave the foreground unchanged.
                    if (vArgs[1] < 17) { //setfgcolour
                        curAttrbFGCol = curFA;
                    }
                    // In this form only backgrounds 1 to 6 are moved up by 8; 8 and above are used
                    // as they are.
                    if ( (vArgs[2] == 7) || (vArgs[2] == 0)) {
                        curAttrbBGCol = curBA;
                    }
                    else if (vArgs[2] < 8) {
                        curAttrbBGCol = PvxGUIManager.extendedScreenColours[vArgs[2] + 8];
                    }
                    else {
                        curAttrbBGCol = curBA;
                    }

                }
                break;
            }

            case MNEM_G_PIC:
            {
                // Position and size arrive in sixteenths of a text cell width and are converted to
                // pixels; with w = 8 a value of 48 becomes 24.
                int ixl = getGraphUnits(JavXUtil.byteToShort(vArgs[0], vArgs[1]));
                int iyl = getGraphUnits(JavXUtil.byteToShort(vArgs[2], vArgs[3]));
                int idx = getGraphUnits(JavXUtil.byteToShort(vArgs[4], vArgs[5]));
                int idy = getGraphUnits(JavXUtil.byteToShort(vArgs[6], vArgs[7]));
                // The file name follows as a length byte at index 8 and that many characters.
                int fileNmarrLen = vArgs[8];
                int ix = 9;
                StringBuffer fileNm = new StringBuffer();
                for (int i = 0; i < fileNmarrLen; i++) {
                    fileNm.append((char) vArgs[i + ix]);
                }
                int imgOffst = 0;
                // Two bytes after the name, when present, give an offset into the image, high byte
                // first.
                if( (vArgs.length - 9) > fileNmarrLen) {//more args.
                    imgOffst = (vArgs[9 + fileNmarrLen] * 256) +
                        (vArgs[10 + fileNmarrLen]);
                }

                // The GUI manager loads the image by name for the view's component.
                Image img = guiManager.uniGetImage(fileNm.toString(), true, canvas.getImplComponent());
                // If the image cannot be loaded nothing is added or repainted.
                if (img != null) {
                    int imgW = img.getWidth(canvas.getImplComponent());
                    int imgH = img.getHeight(canvas.getImplComponent());
                    // Stored as type 1 with the image's own width and height as its source size.
                    addGoToList(new graphicObj(ixl, iyl, idx, idy, img, imgOffst, imgW,
                                               imgH, 1));
                    // Repaints the image's area, with the size values as width and height.
                    setRepaint(ixl, iyl, idx, idy);
                }
                break;
            }

            case MNEM_G_LIN:
            {
                // Arguments are coordinate words of two bytes each, alternating x and y; each word
                // becomes one pixel value, so 8 bytes give four pixel values.
                int pts[] = new int[vArgs.length / 2];
                for (int i = 0; i < vArgs.length; i += 2) {
                    int lt = vArgs[i] * 256 + vArgs[i + 1];
                    // Same conversion as getGraphUnits: 32 sixteenths with w = 8 is 16 pixels.
                    pts[i / 2] = (lt * w) / 16;
                }
                // The line takes the pen width, style and colour of the current logical image.
                addGoToList(new graphicObj(pts, 2,
                                           lnkedList.end.val.penWidth,
                                           lnkedList.end.val.penStyle,
                                           lnkedList.end.val.getPenColor()));
                // Lines and curves mark the whole component for repaint.
                setRepaint(0,0,canvas.getImplComponent().getSize().width,canvas.getImplComponent().getSize().height);
                break;
            }

            case MNEM_G_RCT:
            {
                int x1 = getGraphUnits(JavXUtil.byteToShort(vArgs[0], vArgs[1]));
                int y1 = getGraphUnits(JavXUtil.byteToShort(vArgs[2], vArgs[3]));
                int x2 = getGraphUnits(JavXUtil.byteToShort(vArgs[4], vArgs[5]));
                int y2 = getGraphUnits(JavXUtil.byteToShort(vArgs[6], vArgs[7]));

                // Corners may arrive in either order; they are sorted so x1, y1 is the top-left.
                if (x1 > x2) {
                    int tmp = x2;
                    x2 = x1;
                    x1 = tmp;
                }
                if (y1 > y2) {
                    int tmp = y2;
                    y2 = y1;
                    y1 = tmp;
                }
                // The size counts both corner pixels: x1 = 10 and x2 = 20 give width 11.
                int rw = x2 - (x1 - 1);
                int rh = y2 - (y1 - 1);
                // Rectangle type 3 takes the current image's fill pattern, both fill colours and
                // its pen.
                addGoToList(new graphicObj(x1, y1, rw, rh, 3,
                                           lnkedList.end.val.fillPattern,
                                           lnkedList.end.val.getFillColor(),
                                           lnkedList.end.val.getFillColor2(),
                                           lnkedList.end.val.penWidth,
                                           lnkedList.end.val.penStyle,
                                           lnkedList.end.val.getPenColor()));

                setRepaint(x1, y1, rw, rh);
                break;
            }

            case MNEM_G_PGN:
            {
                // Each point takes four bytes, an x word then a y word, so 24 bytes describe 6
                // points.
                int np = vArgs.length / 2 / 2; //no of points
                int[] xArr = new int[np];
                int[] yArr = new int[np];
                // Start values for the bounding box; the loops narrow them to the smallest and
                // largest x and y.
                int x1 = 1000000;
                int y1 = 1000000;
                int x2 = 0;
                int y2 = 0;

                // x words sit at offsets 0, 4, 8 and so on, y words at 2, 6, 10 in the second
                // loop.
                for (int i = 0; i < vArgs.length; i = i + 4) {
                    int co = getGraphUnits(JavXUtil.byteToShort(vArgs[i], vArgs[i + 1]));
                    xArr[i / 4] = co;
                    x1 = Math.min(x1, co);
                    x2 = Math.max(x2, co);
                }
                for (int i = 2; i < vArgs.length; i = i + 4) {
                    int co = getGraphUnits(JavXUtil.byteToShort(vArgs[i], vArgs[i + 1]));
                    yArr[i / 4] = co;
                    y1 = Math.min(y1, co);
                    y2 = Math.max(y2, co);
                }
                // Polygon type 4 with the current image's fill and pen.
                addGoToList(new graphicObj(xArr, yArr, np, 4,
                                           lnkedList.end.val.fillPattern,
                                           lnkedList.end.val.getFillColor(),
                                           lnkedList.end.val.getFillColor2(),
                                           lnkedList.end.val.penWidth,
                                           lnkedList.end.val.penStyle,
                                           lnkedList.end.val.getPenColor()));
                // Passed as the two corners; setRepaint adds the third and fourth values to x1 and
                // y1, so the marked area reaches at least the far corner.
                setRepaint(x1, y1, x2, y2);
                break;
            }

            // A pie sets pvxPie and continues into the arc code, which clears the flag after
            // building the pie.
            case MNEM_G_PIE:
                pvxPie = true;
            case MNEM_G_ARC:
            {
                float startAngle = 0.0F;
                float extent = 360.0F;
                float ratio = 1; //ratio of x radius to y radius
                // Centre and radius words, then optionally an x/y ratio in hundredths and a start
                // angle and extent in degrees; without them a full 360 degree shape with ratio 1
                // is built.
                int pieX1 = (vArgs[0] * 256) + vArgs[1];
                int pieY1 = (vArgs[2] * 256) + vArgs[3];
                int pieRad = (vArgs[4] * 256) + vArgs[5];
                if (vArgs.length == 8) {
                    ratio = ((vArgs[6] * 256) + vArgs[7]) / 100F;
                }
                else if (vArgs.length > 8) {
                    ratio = ((vArgs[6] * 256) + vArgs[7]) / 100F;
                    startAngle = (vArgs[8] * 256) + vArgs[9];
                    extent = (vArgs[10] * 256) + vArgs[11];
                }
                int cx = (pieX1 * w) / 16;
                int cy = (pieY1 * w) / 16;
                int pieRadius = (pieRad * w) / 16;
                // The ratio stretches x and shrinks y: radius 16 pixels with ratio 200 (2.00)
                // gives an x radius of 32 and a y radius of 8, so the bounding box is 64 by 16
                // around the centre.
                int xRadius = (int) (pieRadius * ratio);
                int yRadius = (int) (pieRadius / ratio);
                int xOffset = cx - xRadius;
                int yOffset = cy - yRadius;
                // Type 5 is a pie, filled and outlined with its two radius lines by renderIt; type
                // 7 is an outline-only arc.
                if (pvxPie) { //pie
                    addGoToList(new graphicObj(xOffset, yOffset,
                                              xRadius * 2,
                                              yRadius * 2,
                                              startAngle, extent, cx, cy,
                                              pieRadius, 5,
                                              lnkedList.end.val.fillPattern,
                                              lnkedList.end.val.getFillColor(),
                                              lnkedList.end.val.getFillColor2(),
                                              lnkedList.end.val.penWidth,
                                              lnkedList.end.val.penStyle,
                                              lnkedList.end.val.getPenColor()));
                    // Clears the marker so the next arc call draws an arc.
                    pvxPie = false;
                }
                else { //arc
                    addGoToList(new graphicObj(xOffset, yOffset, xRadius * 2,
                                              yRadius * 2,
                                              startAngle, extent, cx, cy,
                                              pieRadius, 7,
                                              lnkedList.end.val.fillPattern,
                                              lnkedList.end.val.getFillColor(),
                                              lnkedList.end.val.getFillColor2(),
                                              lnkedList.end.val.penWidth,
                                              lnkedList.end.val.penStyle,
                                              lnkedList.end.val.getPenColor()));
                }
                setRepaint(0,0,canvas.getImplComponent().getSize().width,canvas.getImplComponent().getSize().height);
                break;
            }

            case MNEM_G_CRC:
            {
                float ratio = 1;
                // An eight-byte argument block carries a ratio in its last two bytes, as for arcs.
                if (vArgs.length == 8) {
                    ratio = ((vArgs[vArgs.length - 2] * 256) +
                        vArgs[vArgs.length - 1]) / 100F;
                }
                // Centre and radius words in sixteenths of a cell width.
                int cx = getGraphUnits( (vArgs[0] * 256) + vArgs[1]);
                int cy = getGraphUnits( (vArgs[2] * 256) + vArgs[3]);
                int radius = getGraphUnits( (vArgs[4] * 256) + vArgs[5]);
                int xRadius = (int) (radius * ratio);
                int yRadius = (int) (radius / ratio);
                // Stored as the ellipse's bounding box with type 6.
                addGoToList(new graphicObj(cx - xRadius, cy - yRadius,
                                           xRadius * 2,
                                           yRadius * 2, 6,
                                           lnkedList.end.val.fillPattern,
                                           lnkedList.end.val.getFillColor(),
                                           lnkedList.end.val.getFillColor2(),
                                           lnkedList.end.val.penWidth,
                                           lnkedList.end.val.penStyle,
                                           lnkedList.end.val.getPenColor()));
                setRepaint(0,0,canvas.getImplComponent().getSize().width,canvas.getImplComponent().getSize().height);
                break; //circle
            }

            case MNEM_G_PEN:
            {
                // Three words: pen style, pen width and a screenColours index; they change the
                // current logical image's pen for objects added afterwards.
                int penStyl = (vArgs[0] * 256) + vArgs[1];
                float penW = (vArgs[2] * 256) + vArgs[3];
                int fgCol = (vArgs[4] * 256) + vArgs[5];
                lnkedList.end.val.penStyle = penStyl;
                lnkedList.end.val.penWidth = penW;
                lnkedList.end.val.setPenColor(screenColours[fgCol]);
                break;
            }

            case MNEM_G_PEN2:
            {
                int penStyl = (vArgs[0] * 256) + vArgs[1];
                float penW = (vArgs[2] * 256) + vArgs[3];
                // Like MNEM_G_PEN, but the colour is given as a text of vArgs[4] characters for
                // PvxGUIManager.getPvxColor.
                int colLen = vArgs[4];
                StringBuffer colStr = new StringBuffer();
                for (int i = 5; i < colLen + 5; i++) {
                    colStr.append( (char) vArgs[i]);
                }
                Color penCol = PvxGUIManager.getPvxColor(colStr.toString(), true);
                lnkedList.end.val.penStyle = penStyl;
                lnkedList.end.val.penWidth = penW;
                lnkedList.end.val.setPenColor(penCol);
                break;
            }

            case MNEM_G_FIL:
            {
                // A fill pattern word and a colour index word, optionally followed by a second
                // colour index word; a second colour moves the pattern into the gradient range by
                // adding 8.
                int fillWord = JavXUtil.byteToShort(vArgs[0], vArgs[1]);
                int fillCol = (vArgs[2] & 0xff) << 8 | vArgs[3];
                Color fillCol1 = screenColours[fillCol];
                Color fillCol2 = null;
                if (vArgs.length > 4) {
                    fillWord = fillWord + 8;
                    fillCol2 = screenColours[ ((vArgs[4] & 0xff) << 8) | vArgs[5]];
                }
                // A missing first colour defaults to white, and a missing second colour repeats
                // the table entry of the first index.
                if (fillCol1 == null) {
                    fillCol1 = Color.white;
                }
                if (fillCol2 == null) {
                    fillCol2 = screenColours[fillCol];
                }
                // Both colours and the pattern go to the current image for shapes added later.
                lnkedList.end.val.setFillColors(fillCol1, fillCol2);
                lnkedList.end.val.fillPattern = fillWord;
                break;
            }

            case MNEM_G_FIL2:
            {
                int fillWord = JavXUtil.byteToShort(vArgs[0], vArgs[1]);
                // Pattern word, then a colour name as a length byte and characters, then
                // optionally a second name in the same form, which again adds 8 to the pattern.
                int colLen = vArgs[2];
                int colStart = 3;
                Color fillCol = PvxGUIManager.getPvxColor(JavXUtil.intArrayToString(vArgs, colLen, colStart), true);
                Color fillCol2 = null;
                colStart = colStart + colLen;
                if (vArgs.length > colStart) {
                    int colLen2 = vArgs[colStart];
                    colStart++;
                    fillCol2 = PvxGUIManager.getPvxColor(JavXUtil.intArrayToString(vArgs, colLen2, colStart), true);
                    fillWord += 8;
                }
                lnkedList.end.val.fillPattern = fillWord;
                lnkedList.end.val.setFillColors(fillCol, fillCol2);
                break;
            }

            case MNEM_G_FNT:
            {
                int i;
                boolean isBold = false;
                // The current logical image gets a fresh PvxFont, whose justification, options and
                // spec are then filled in from the arguments.
                lnkedList.end.val.fontObj = new PvxFont();
                boolean isItalic = false;
                boolean isUnderline = false;
                float rotationFR = 0.0f;

                // Relative sizes are scaled from the text-plane font size.
                int fsize = font.getSize();

                int len = vArgs.length;
                StringBuffer fntSpecs = new StringBuffer();
                StringBuffer fntOpt = new StringBuffer();

                // A second byte of '^' or '~' makes this a look-and-feel change instead of a font.
                if ( ('^' != (char) vArgs[1]) && ('~' != (char) vArgs[1])) {

                    for (i = 1; i < len; i++) {
                        fntOpt.append( (char) vArgs[i]);
                    } //for i
                    int commaIx = fntOpt.toString().indexOf(',');
                    int code1Ix = fntOpt.toString().indexOf(1);
                    // Text with a comma and no byte of value 1 is a full option string, which
                    // PvxGUIManager.getFntOpt parses after it is given a two-byte length prefix.
                    if ( (commaIx != -1) && (code1Ix == -1)) {
                        int idx = vArgs[0];
                        byte b_auxStrToInt[] = new byte[idx + 2];
                        b_auxStrToInt[0] = (byte) (idx & 0xff00);
                        b_auxStrToInt[1] = (byte) (idx);
                        for (i = 1; i < len; i++) {
                            b_auxStrToInt[i + 1] = (byte) vArgs[i];
                        } //for i
                        fntSpecs = new StringBuffer(PvxGUIManager.getFntOpt(b_auxStrToInt, lnkedList.end.val,
                            0, Font.decode(defPvxFont.fntSpecs).getSize()));
                    }
                    else {
                        // Otherwise vArgs[0] characters of font name follow, then an optional size
                        // word.
                        for (i = 1; i < vArgs[0] + 1; i++) {
                            fntSpecs.append( (char) vArgs[i]);
                        }
                        int nwSz;
                        if (len > vArgs[0] + 1) {
                            // Negative sizes divided by -100 give the point size, positive ones
                            // are a percentage of the text font: -1200 gives 12, and 150 with a 12
                            // point font gives 18.
                            short sz = (short) ((vArgs[vArgs[0] + 1] * 256) + vArgs[vArgs[0] + 2]);
                            if (sz < 0) {
                                nwSz = sz * -1 / 100;
                            }
                            else {
                                nwSz = sz * fsize / 100;
                            }
                        }
                        else {
                            nwSz = fsize;
                        }
                        // The computed point size as text, appended to the spec after any style.
                        String fsz = "" + nwSz;
                        if (len > (vArgs[0] + 3)) {
                            // After the size word comes a count of option letters; each letter
                            // sets justification, ampersand, bold, italic, underline or wrap.
                            int fntOptArrLen = vArgs[ (vArgs[0] + 3)];
                            for (i = 0; i < fntOptArrLen; i++) {
                                switch (vArgs[ (vArgs[0] + 4) + i]) {
                                    case ('N'):
                                    case ('#'):
                                        // Justification letters set the image's alignment for
                                        // later text objects; with several letters the last one
                                        // wins.
                                        lnkedList.end.val.setJust(JUST_NUMERIC);
                                        break;
                                    case ('&'): //ampersand
                                        lnkedList.end.val.setAmp(true);
                                        break;
                                    case ('B'):
                                    case ('b'):
                                        isBold = true;
                                        break;
                                    case ('C'):
                                    case ('c'):
                                        lnkedList.end.val.setJust(JUST_CENTER);
                                        break;
                                    case ('I'):
                                    case ('i'):
                                        isItalic = true;
                                        break;
                                    case ('L'):
                                    case ('l'):
                                        lnkedList.end.val.setJust(JUST_LEFT);
                                        break;
                                    case ('R'):
                                    case ('r'):
                                        lnkedList.end.val.setJust(JUST_RIGHT);
                                        break;
                                    case ('U'):
                                    case ('_'):
                                        isUnderline = true;
                                        break;
                                    case ('W'): //wrap
                                        lnkedList.end.val.setWrap(true);
                                        break;
                                    default:
                                        // Any other letter is handed to setFntOpt.
                                        lnkedList.end.val.setFntOpt( (char) vArgs[ (vArgs[0] + 4) + i]);
                                        break;
                                } //switch
                            }
                            // Style suffixes build a Font.decode spec such as
                            // 'Serif-bolditalic-18' or 'Serif-italic-18'.
                            if (isBold == true) {
                                fntSpecs.append("-bold");
                            }
                            if (isItalic == true) {
                                if (isBold == true) {
                                    fntSpecs.append("italic");
                                }
                                else {
                                    fntSpecs.append("-italic");
                                }
                            }
                            fntSpecs.append('-');
                            fntSpecs.append(fsz);
                            // Underline is kept as the underscoreOpt bit of the current
                            // attributes, which getUndrScr reads when text objects are built.
                            if (isUnderline) {
                                curAttrbOpt |= JavXUtil.underscoreOpt;
                            }
                            else if ( (curAttrbOpt & JavXUtil.underscoreOpt) != 0) { //cancel graphics underline
                                curAttrbOpt = curAttrbOpt ^ JavXUtil.underscoreOpt;
                            }
                            // A rotation word may follow the option letters.
                            int idx = vArgs[0] + 3 + (vArgs[ (vArgs[0] + 3)] + 1);

                            if (len > idx) {
                                rotationFR = JavXUtil.byteToShort(vArgs[idx], vArgs[idx + 1]);
                            }

                        }
                        else {
                            // Without option letters the spec is just name and size, such as
                            // 'Serif-12'.
                            fntSpecs.append('-');
                            fntSpecs.append(fsz);
                        }

                    }

                    // An ampersand inside the spec sets the hot-key flag and is removed from the
                    // spec text.
                    int ampIx = fntSpecs.toString().indexOf('&');
                    if (ampIx != -1) {
                        lnkedList.end.val.setAmp(true);
                        StringBuffer f_fntSpecs = new StringBuffer(fntSpecs.toString().substring(0, ampIx));
                        f_fntSpecs.append(fntSpecs.toString().substring(ampIx + 1));
                        fntSpecs = f_fntSpecs;
                    }
                    // Rotation stays zero unless a rotation word was sent.
                    lnkedList.end.val.setRotation(rotationFR);

                    String lcFntStr = fntSpecs.toString();
                    // A spec starting with '-' has no name and borrows the name of the image's
                    // current spec: '-bold-12' with current 'Serif-10' becomes 'Serif-bold-12';
                    // when the current spec has no '-' after its first character, the text-plane
                    // font name fs is used.
                    if (lcFntStr.startsWith("-")) {
                        String currFntStrSpecs = lnkedList.end.val.getFntSpecs();
                        if (currFntStrSpecs != null) {
                            int idx = currFntStrSpecs.indexOf("-");
                            if (idx > 0) {
                                lcFntStr = currFntStrSpecs.substring(0, idx) + lcFntStr;
                            }
                            else {
                                lcFntStr = fs + lcFntStr;
                            }
                        }
                    }
                    // The finished spec is stored on the current image's font.
                    lnkedList.end.val.setFntSpecs(lcFntStr);


                    // defPvxFont becomes a separate copy of the finished settings.
                    defPvxFont = new PvxFont(lnkedList.end.val.getJust(),
                        lnkedList.end.val.getAmp(),
                        lnkedList.end.val.getFntSpecs(),
                        lnkedList.end.val.getFntOpt(),
                        lnkedList.end.val.getWrap(),
                        lnkedList.end.val.getRotation());
                }
                else { //look and feel
                    // The bytes after the marker name the look and feel; '^' also asks for debug
                    // initialisation.
                    String fs = "";
                    boolean initDebug = false;
                    if ( ('^' == (char) vArgs[1])) {
                        initDebug = true;
                    }
                    for (i = 2; i < len; i++) {
                        fs = fs + (char) vArgs[i];
                    }
                    guiManager.updateLookAndFeel(fs, initDebug);
                }
                break;
            } //font

            // Text window, dialog and plain window share one argument layout: the first two set a
            // flag and fall through to the window code, and a text-window request leaves dial
            // unset.
            case MNEM_TXTWDW:
                textWin = true;
            case MNEM_DLG:
                if (!textWin) {
                    dial = true; //dialog
                }
            case MNEM_WDW:
            {
                int[] attribs = null;
                String title1;
                // Layout: x and y words, width, height, frame option, title length, title, an
                // attribute block with its own length, then an extended block with its own length;
                // title lengths of 254 and up mean no title, and a block length of 255 means the
                // block is absent.
                if (vArgs[7] < 254) {
                    int objLenIx = 8 + vArgs[7];
                    if (vArgs[objLenIx] < 255) {
                        attribs = new int[vArgs[objLenIx]];
                        for (int nestedData = 0; nestedData < vArgs[objLenIx]; nestedData++) {
                            attribs[nestedData] = vArgs[objLenIx + 1 + nestedData];
                        }
                    }
                    // Title characters follow the length byte directly.
                    char[] buffer_ = new char[vArgs[7]];
                    for (int i = 0; i < vArgs[7]; i++) {
                        buffer_[i] = (char) vArgs[8 + i];
                    }
                    title1 = new String(buffer_);
                }
                else {
                    title1 = null;
                }

                // An absent extended block leaves an empty array rather than null.
                int[] attribs_extended = new int[0];
                int titleLen = vArgs[7];
                // The extended block's position depends on the blocks before it: with a
                // 5-character title and a 3-value attribute block its length sits at index 9 + 5 +
                // 3 = 17 and its values start at 18.
                if (titleLen < 255) {
                    int objLen = vArgs[8 + vArgs[7]];
                    if (objLen < 255) {
                        int extLen = vArgs[9 + vArgs[7] + vArgs[8 + vArgs[7]]];
                        if (extLen < 255) {
                            attribs_extended = new int[extLen];
                            for (int nestedData = 0; nestedData < extLen; nestedData++) {
                                attribs_extended[nestedData] = vArgs[nestedData + 10 + titleLen + objLen];
                            }
                        }
                    }
                    else {
                        int extLen = vArgs[9 + titleLen];
                        if (extLen < 255) {
                            attribs_extended = new int[extLen];
                            for (int nestedData = 0; nestedData < extLen; nestedData++) {
                                attribs_extended[nestedData] = vArgs[nestedData + 10 + titleLen];
                            }
                        }
                    }
                }
                else {
                    // When the title length byte is 255 the extended length sits at index 9.
                    int extLen = vArgs[9];
                    if (extLen < 255) {
                        attribs_extended = new int[extLen];
                        for (int nestedData = 0; nestedData < extLen; nestedData++) {
                            attribs_extended[nestedData] = vArgs[nestedData + 10];
                        }
                    }
                }

                // Coordinates are signed words, so negative positions survive.
                newWindow((short)(vArgs[0]<<8 | vArgs[1]), (short)(vArgs[2]<<8 | vArgs[3]), vArgs[4], vArgs[5],
                          title1, vArgs[6], attribs, attribs_extended);
                break;
            }

            case MNEM_CAPT:
            {
                String capt="";
                // The first argument byte is skipped; the rest is the caption text.
                for (int i = 1; i < vArgs.length; i++) {
                    capt = capt + "" + (char) vArgs[i];
                }

                // Without a top frame the caption is not set, and a NullPointerException while
                // setting it is ignored.
                try {
                    if(canvas.getTopFrame() != null) {
                        canvas.getTopFrame().setTitle(capt);
                    }
                }
                catch (NullPointerException npe) {
                }

                break;
            }

            case MNEM_SHOW: // Show Modal Window
            {
                // A signed state word is passed to the view's showFrm.
                int state = (vArgs[0] << 8) | vArgs[1];
                canvas.showFrm((short)state);
                break;
            }

            case MNEM_CURSOR:
                // Codes 0 to 5, 10 and 11 select predefined AWT cursors; any other code keeps the
                // previous choice, which is applied again.
                switch(vArgs[0]) {
                    case 0:
                        curCursor = Cursor.DEFAULT_CURSOR;
                        break;
                    case 1:
                        curCursor = Cursor.WAIT_CURSOR;
                        break;
                    case 2:
                        curCursor = Cursor.TEXT_CURSOR;
                        break;
                    case 3:
                        curCursor = Cursor.MOVE_CURSOR;
                        break;
                    case 4:
                        curCursor = Cursor.E_RESIZE_CURSOR;
                        break;
                    case 5:
                        curCursor = Cursor.HAND_CURSOR;
                        break;
                    case 10:
                        curCursor = Cursor.N_RESIZE_CURSOR;
                        break;
                    case 11:
                        curCursor = Cursor.E_RESIZE_CURSOR;
                        break;
                    default:
                }
                this.setAllCursors(Cursor.getPredefinedCursor(curCursor));
                break;

            case MNEM_MSG:
            {
                int char_ = 0;
                StringBuffer message = new StringBuffer();
                // A length byte, then the message with tabs widened to four spaces, then
                // optionally a two-byte display time.
                for (int i = 1; i < vArgs[0] + 1; i++) {
                    char_ = vArgs[i];
                    if (char_ == 9) {
                        message.append("    ");
                    }
                    else {
                        message.append( (char) char_);
                    }
                }
                int time = 0;
                // The time is read only when at least two bytes follow the message.
                if( vArgs.length > (vArgs[0] + 2) ) {
                    time = JavXUtil.byteToInt( (byte)vArgs[vArgs[0] + 1], (byte)vArgs[vArgs[0] + 2]);
                }
                canvas.setStatusBarMessage(message.toString(), time);
                break;
            }

            case MNEM_G_IMG: // PVX graphics image call.
            {
                // Sub-codes: 156 selects or creates a logical image, 158 removes one, 169 disables
                // and 170 enables one; names are read by arrNameToStr from a length at index 1.
                int imageType = vArgs[0];
                switch (imageType) {
                    case 156:
                    {
                        String imageFilNm = arrNameToStr(vArgs);
                        // An empty name selects the default image.
                        if (imageFilNm.equals(""))
                            imageFilNm = "*default*";

                        if (lnkedList == null) {
                            lnkedList = new LinkedList();
                        }

                        // If the list has been emptied the default image is recreated first.
                        if (lnkedList.isEmpty()) {
                            ImageVector obj = new ImageVector("*default*");
                            defPvxFont = new PvxFont(winDefPvxFont.justifi,
                                winDefPvxFont.imAmpl,
                                winDefPvxFont.fntSpecs,
                                winDefPvxFont.fntOpt,
                                winDefPvxFont.wrapFontedTxt,
                                winDefPvxFont.rotation);
                            obj.fontObj = winDefPvxFont;
                            lnkedList.addElement(obj); //add Default Font
                        }
                        // A new name gets a fresh image with the window font; an existing one is
                        // removed and added again, keeping its graphics, and defPvxFont copies its
                        // font.
                        if (lnkedList.contains(imageFilNm) == false) {
                            ImageVector obj = new ImageVector(imageFilNm);
                            obj.fontObj = winDefPvxFont;
                            defPvxFont = new PvxFont(winDefPvxFont.justifi,
                                winDefPvxFont.imAmpl,
                                winDefPvxFont.fntSpecs,
                                winDefPvxFont.fntOpt,
                                winDefPvxFont.wrapFontedTxt,
                                winDefPvxFont.rotation);
                            lnkedList.addElement(obj);
                        }
                        else {
                            ImageVector ldi = lnkedList.getEntry(imageFilNm);
                            defPvxFont = new PvxFont(ldi.fontObj.justifi,
                                ldi.fontObj.imAmpl,
                                ldi.fontObj.fntSpecs,
                                ldi.fontObj.fntOpt,
                                ldi.fontObj.wrapFontedTxt,
                                ldi.getRotation());
                            lnkedList.removeElement(imageFilNm);
                            lnkedList.addElement(ldi);
                        }
                        break;
                    }

                    case 158: // remove
                    {
                        String imageFilNm = arrNameToStr(vArgs);
                        // Removing a name that is not in the list only resets the font.
                        if ( (lnkedList != null) && lnkedList.contains(imageFilNm)) {
                            lnkedList.removeElement(imageFilNm);
                        }
                        // After a removal the font resets to a copy of the window default.
                        defPvxFont = new PvxFont(winDefPvxFont.justifi,
                            winDefPvxFont.imAmpl,
                            winDefPvxFont.fntSpecs,
                            winDefPvxFont.fntOpt,
                            winDefPvxFont.wrapFontedTxt,
                            winDefPvxFont.rotation);
                        break;
                    }

                    case 169: // disable
                    {
                        String imageFilNm = arrNameToStr(vArgs);
                        if ( (lnkedList != null) && lnkedList.contains(imageFilNm)) {
                            // Disabled images stay in the list and can be enabled again.
                            lnkedList.getEntry(imageFilNm).setEnabled(false);
                        }
                        break;
                    }

                    case 170: // enable
                    {
                        String imageFilNm = arrNameToStr(vArgs);
                        if ( (lnkedList != null) && lnkedList.contains(imageFilNm)) {
                            lnkedList.getEntry(imageFilNm).setEnabled(true);
                        }
                        break;
                    }

                    default:
                }
                // Every image sub-code, known or not, ends with a repaint of the scroll region.
                setRepaint(scrOffCol,scrOffRow,scrWinWidth,scrWinHeight);
                break;
            }

            case MNEM_G_TXT:
            case MNEM_G_XTXT:
            {
                int strArrLen, optArrLen, i;
                // Starts from the current image's text settings; options sent with this call
                // override them for this object only.
                int just = lnkedList.end.val.getJust();
                boolean ampersand = lnkedList.end.val.getAmp();
                String fntOption = lnkedList.end.val.getFntOpt();
                boolean wrapTxt = lnkedList.end.val.getWrap();
                float rotationFR = lnkedList.end.val.getRotation();
                StringBuffer txt = new StringBuffer();
                String fntOptAux = lnkedList.end.val.getFntOpt();

                StringBuffer istring = new StringBuffer();

                // Box corners in sixteenths of a cell width; x2 - x1 and y2 - y1 become the box
                // size, and a size of zero or less in both directions means unboxed text drawn at
                // x1, y1.
                int x1 = getGraphUnits((vArgs[0] & 0xff) << 8 | vArgs[1]);
                int y1 = getGraphUnits((vArgs[2] & 0xff) << 8 | vArgs[3]);
                int x2 = getGraphUnits((vArgs[4] & 0xff) << 8 | vArgs[5]);
                int y2 = getGraphUnits((vArgs[6] & 0xff) << 8 | vArgs[7]);
                int ix;
                // The extended form carries a four-byte text length so longer text fits; the plain
                // form a single byte.
                if (objParam == MNEM_G_XTXT) {
                    strArrLen = JavXUtil.fourBytesToInt( (byte) vArgs[8], (byte) vArgs[9],
                        (byte) vArgs[10], (byte) vArgs[11]);
                    ix = 12;
                }
                else {
                    strArrLen = vArgs[8];
                    ix = 9;
                }
                for (i = ix; i < strArrLen + ix; i++) { //text to string.
                    txt.append( (char) vArgs[i]);
                }
                String text = txt.toString();
                // An option string may follow the text, preceded by its length byte.
                int optStart = ix + 1 + strArrLen;
                // A missing or zero-length option string keeps the image's stored options.
                if (optStart < vArgs.length) {
                    optArrLen = vArgs[optStart - 1];
                    if (optArrLen != 0) {
                        for (i = optStart; i < optArrLen + optStart; i++) { //opt.
                            istring.append( (char) vArgs[i]);
                        }
                        fntOptAux = istring.toString();
                    }
                }
                // Options: ',n' sets rotation to n degrees, C, R and N or # set justification with
                // the later tests winning, & sets the hot key, S shading and W wrapping; 'CR,90'
                // gives right justification rotated 90 degrees.
                if (!fntOptAux.equals("")) {
                    // Options are matched case-insensitively by upper-casing first.
                    String cmp = (fntOptAux.toUpperCase(JavXUtil.local));
                    if (cmp.indexOf(",") != -1) {
                        String cmp1 = cmp.substring(cmp.indexOf(","));
                        StringBuffer digits = new StringBuffer();
                        for (i = 1; i < cmp1.length(); i++) {
                            char c = cmp1.charAt(i);
                            if (!Character.isDigit(c)) {
                                break;
                            }
                            digits.append(c);
                        }
                        if (digits.length() > 0) {
                            // Only the digits right after the first comma count: ',45x' gives 45
                            // and ',x' leaves the rotation unchanged.
                            rotationFR = Float.parseFloat(digits.toString());
                        }
                    }
                    if (cmp.indexOf("C") != -1) {
                        just = JUST_CENTER;
                    }
                    if (cmp.indexOf("R") != -1) {
                        just = JUST_RIGHT;
                    }
                    if ( (cmp.indexOf("N") != -1) || (cmp.indexOf("#") != -1)) {
                        just = JUST_NUMERIC;
                    }
                    if (cmp.indexOf("&") != -1) {
                        ampersand = true;
                    }
                    if (cmp.indexOf("S") != -1) {
                        // 'S' is appended to this object's options so renderIt shades it.
                        fntOption += "S";
                    }
                    if (cmp.indexOf("W") != -1) {
                        wrapTxt = true;
                    }

                }
                // Numeric justification shifts x1 so the decimal point falls where it would on a
                // grid of cells w wide: '12.5' with w = 8 and '12' measuring 14 pixels moves x1
                // right by 16 - 14 = 2. Text without a point aligns its end instead.
                if (just == JUST_NUMERIC) { //align on the decimal point
                    int pos = text.indexOf('.');
                    int len = text.length();
                    // Measured in the current image's font, against the fixed cell width w.
                    Font fnt = (Font.decode(lnkedList.end.val.getFntSpecs()));
                    FontMetrics fntM = canvas.getImplComponent().getFontMetrics(fnt);
                    if (pos == -1) {
                        x1 = x1 + (len * w) -
                            fntM.stringWidth(text);
                    }
                    else {
                        x1 = x1 + (pos * w) -
                            fntM.stringWidth(text.substring(0,pos) );
                    }

                }
                // Text object type 8 takes the current colours, adjusted for reverse video and
                // dim, and the underscore flag.
                addGoToList(new graphicObj(text,
                                           lnkedList.end.val.getFntSpecs(), x1, y1, x2 - x1,
                                           y2 - y1,
                                           8, getUndrScr(), getAdjCurFG(),
                                           getAdjCurBG(), ampersand, fntOption,
                                           wrapTxt, just, rotationFR));
                setRepaint(0,0,canvas.getImplComponent().getSize().width,canvas.getImplComponent().getSize().height);

                break;
            } //text

            case MNEM_G_FRM:
            {
                // A negative margin word means a sunken frame; the margin is then used as a
                // positive size.
                short margin = JavXUtil.byteToShort(vArgs[8], vArgs[9]);
                boolean raised = true;
                if (margin < 0) {
                    raised = false;
                    margin *= -1;
                }
                int eldx = getGraphUnits(JavXUtil.byteToShort(vArgs[0], vArgs[1]));
                int eldy = getGraphUnits(JavXUtil.byteToShort(vArgs[2], vArgs[3]));
                // Width is the right-edge value minus the left edge and the margin.
                int eldw = getGraphUnits(JavXUtil.byteToShort(vArgs[4], vArgs[5])) - eldx - margin;
                int eldh = getGraphUnits(JavXUtil.byteToShort(vArgs[6], vArgs[7]));
                StringBuffer strAux = new StringBuffer();
                // With a caption (length byte and characters) and ConnectionControl.pvx_frms set,
                // the frame is inset half a cell on the left and either lowered half a line with a
                // shorter height or, if no taller than one line, turned into a one-pixel rule.
                if (vArgs.length > 10) {
                    for (int i = 0; i < vArgs[10]; i++) {
                        strAux.append((char) vArgs[i + 11]);
                    }
                    if (ConnectionControl.pvx_frms) {
                        eldx += w / 2;
                        eldw -= w + 1;
                        if (eldh > fntHLine) {
                            eldh = eldh - (eldy - margin) - fntHLine;
                            eldy += fntHLine / 2;
                        }
                        else {
                            eldy += eldh - margin;
                            eldh = 1;
                        }
                    }
                }
                else if (eldh > fntHLine) {
                    // Without a caption a tall frame has its height reduced by y minus the margin,
                    // while a short one becomes a one-pixel horizontal rule inset half a cell.
                    eldh -= eldy - margin;
                }
                else {
                    eldx += w / 2;
                    eldw -= w + 1;
                    eldy += eldh - margin;
                    eldh = 1;
                }
                // Frame type 9 carries caption, margin, raised flag, background colour and the
                // image's font.
                addGoToList(new graphicObj(strAux.toString(), eldx, eldy, eldw, eldh, margin,
                                           raised, 9, getAdjCurBG(), lnkedList.end.val.getAmp(),
                                           lnkedList.end.val.getFntSpecs(),
                                           lnkedList.end.val.getFntOpt()));
                // At least one text line is repainted so the caption is covered.
                setRepaint(eldx, eldy, eldw, Math.max(eldh, fntHLine));
                break;
            }

            case MNEM_MSGDEF:
            {
                // Each pair of bytes is a status-bar part width in characters, converted to
                // pixels: 20 gives 160 with w = 8.
                int[] parts = new int[subti / 2];
                int ix = 0;
                for (int i = 0; i < subti; i += 2) {
                    parts[ix] = JavXUtil.byteToInt((byte) vArgs[i], (byte) vArgs[i + 1]) * w;
                    ix++;
                }
                canvas.defineStatusBar(parts);
                break;
            }

            case MNEM_SIZE:
            {
                // Column and row counts are passed to the view unchanged.
                short cols = JavXUtil.byteToShort(vArgs[0], vArgs[1]);
                short rows = JavXUtil.byteToShort(vArgs[2], vArgs[3]);
                canvas.sizeMN(cols, rows);
                break;
            }

            case MNEM_G_OPT:
            {
                // A tag (length byte and characters, upper-cased) and a value (length byte and
                // characters) set a named option; unknown tags are ignored.
                int tagLen = vArgs[0];
                String tag = JavXUtil.intArrayToString(vArgs, tagLen, 1).
                    toUpperCase(JavXUtil.local);

                // The value's length byte follows the tag directly.
                String val = JavXUtil.intArrayToString(vArgs, vArgs[tagLen + 1], tagLen + 1 + 1);

                // COLORn or COLOURn passes 'n,value' to setColourAtIndex: tag 'COLOR 3' with value
                // 'v' gives '3,v'.
                if (tag.startsWith("COLOR")) {
                    String valPart = "," + val;
                    valPart = valPart.trim();
                    String indexPart = tag.substring(5).trim();
                    indexPart = indexPart.trim();
                    PvxGUIManager.setColourAtIndex(indexPart + valPart);
                }
                else if (tag.startsWith("COLOUR")) {
                    String valPart = "," + val;
                    valPart = valPart.trim();
                    String indexPart = tag.substring(6).trim();
                    indexPart = indexPart.trim();
                    PvxGUIManager.setColourAtIndex(indexPart + valPart);
                }

                else if (tag.startsWith("LOOKANDFEEL")) {
                    guiManager.updateLookAndFeel(val, false);
                }

                else if(tag.startsWith("MAPFONTS")) {
                    // The boolean options treat 'false' in any case or '0' as off and anything
                    // else as on.
                    if(val.equalsIgnoreCase("false") ||
                        val.equals("0")) {
                        JavXUtil.mapFont = false;
                    }
                    else {
                        JavXUtil.mapFont = true;
                    }
                }

                else if(tag.startsWith("GRAPHICFONTSIZE")) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric size.
                    JavXUtil.graphicFontSze = Integer.parseInt(val.toString());
                }

                else if(tag.startsWith("GRAPHICFONTNAME")) {
                    // Font name and size options change JavXUtil globals; graphicFontSze is read
                    // when later planes are constructed.
                    JavXUtil.defGraphicFontName = val;
                }

                else if(tag.startsWith("TRACE")) {
                    if(val.equalsIgnoreCase("false") ||
                        val.equals("0")) {
                        JavXUtil.TRACE = false;
                    }
                    else {
                        JavXUtil.TRACE = true;
                    }
                }

                else if(tag.startsWith("SHOWCTLS")) {
                    if(val.equalsIgnoreCase("false") ||
                        val.equals("0")) {
                        JavXUtil.SHOWCTLS = false;
                    }
                    else {
                        JavXUtil.SHOWCTLS = true;
                    }
                }

                else if(tag.startsWith("GUIFACTORYCLASSNAME")) {
                    JavXUtil.params.put("guifactoryclassname", val);
                }

                else if(tag.startsWith("SHOWWAITDIALOG")) {
                    if(val.equalsIgnoreCase("false") ||
                        val.equals("0")){
                        JavXUtil.DIAL_BLOCK = false;
                    }
                    else {
                        JavXUtil.DIAL_BLOCK = true;
                    }
                }

                break;
            }

            case MNEM_G_BEEP:
            {
                // The sound name is a length byte at index 0 followed by its characters.
                canvas.playBeep(JavXUtil.intArrayToString(vArgs, vArgs[0], 1));
                break;
            }

            case MNEM_G_FCLR:
            {
                // More than two arguments hold a colour name; otherwise vArgs[1] indexes the
                // screen table, and a null entry leaves the colour unchanged.
                if(vArgs.length > 2) {
                    curAttrbFGCol = PvxGUIManager.getPvxColor(JavXUtil.intArrayToString(vArgs, vArgs[0], 1),false);
                }
                else { //use screen
                    int intCol = vArgs[1];
                    if (PvxGUIManager.extendedScreenColours[intCol] != null) {
                        curAttrbFGCol = PvxGUIManager.extendedScreenColours[intCol];
                    }
                }
                break;
            }

            case MNEM_G_BCLR:
            {
                // Same layout as the foreground form, but a null table entry is stored as it is;
                // getCurBGCol then reports white.
                if(vArgs.length > 2) {
                    curAttrbBGCol = PvxGUIManager.getPvxColor(JavXUtil.intArrayToString(vArgs, vArgs[0], 1), true);
                }
                else { //use screen
                    int intCol = vArgs[1];
                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[intCol];
                }
                break;
            }

            default:
        }
    }

    /**
     * Restores the foreground color, background color and attribute values to the defaults.
     */
    private void returnToDefault() {
        // Cells already written keep their attributes; only what is written next changes.
        curAttrbOpt = defAttrbOpt;
        curAttrbBGCol = defAttrbBGCol;
        curAttrbFGCol = defAttrbFGCol;
    }

    /**
     * Refreshes the text plane.
     */
    public void doPaint() {
        // Hands the accumulated area to the view and resets it to the empty marker so the next
        // setRepaint starts fresh; the character counter restarts too.
        canvas.repaint(repaint);
        repaint.x = 2000000;
        repaint.y = 2000000;
        repaint.width = -2000000;
        repaint.height = -2000000;
        chrCtr = 0;
    }

    /**
     * Instructs the TextPlane to use a narrow foreground viewport.
     * @param state boolean: If true, the narrow foreground is used.
     */
    public void setScroll(boolean state) {
        // True leaves a one-cell ring for the text-window border: in an 80 x 25 window text goes
        // in columns 1 to 78 and rows 1 to 23, starting w and fntHLine pixels in. False uses the
        // whole window. Either way the cursor homes.
        if (state) {
            minLineIx = 1;
            minColumIx = 1;
            maxLineIx = winHeight - 1;
            maxColumIx = winWidth - 1;
            lineIx = minLineIx;
            columIx = minColumIx;
            scrOffCol = w; //scr start x-ordinate
            scrOffRow = fntHLine; //scr start y-ordinate
            scrWinWidth = ( (winWidth - 2) * w); //scrWinWidth
            scrWinHeight = ( (winHeight - 2) * fntHLine); //scrWinHeight
        }
        else {
            minLineIx = 0;
            minColumIx = 0;
            maxLineIx = winHeight;
            maxColumIx = winWidth;
            lineIx = minLineIx;
            columIx = minColumIx;
            scrOffCol = 0; //scr start x-ordinate
            scrOffRow = 0; //scr start y-ordinate
            scrWinWidth = (winWidth * w); //scrWinWidth
            scrWinHeight = (winHeight * fntHLine); //scrWinHeight
        }
    }

    /**
     * Sends the character represented by the integer value passed in as a parameter
     * to the text plane for display and advances the screen counters.
     * @param chrRcvd character to put to screen
     */
    public void sendToScreen(int chrRcvd) {

        // With a debug window open, characters go only to its model, which is repainted at once.
        if(debugwin != null) {
            debugwin.getCanvas().getTextPlaneModel().sendToScreen(chrRcvd);
            debugwin.getCanvas().getTextPlaneView().getImplComponent().repaint();
            return;
        }

        chrCtr++;

        // With wrap off, characters past the right edge are discarded while the column keeps
        // counting up.
        if( (curAttrbOpt & JavXUtil.wrapOpt) == 0 && columIx >= maxColumIx) {
            columIx++;
            return;
        }

        // With wrap on, writing past the last column of the last row scrolls the region; anywhere
        // else it continues at the start of the next row.
        if (lineIx == (maxLineIx - 1) && columIx >= maxColumIx) { //at max lineIx.
            //full.
            shuffleRows();
        }
        else if (columIx >= maxColumIx) { //line full, reset col to min.
            columIx = minColumIx;
            lineIx++;
        }

        // The cell takes the character and the current option bits and colours.
        screenBuffer[lineIx][columIx] = (char) chrRcvd;
        attrbOpt[lineIx][columIx] = curAttrbOpt; //note attributes
        attrbBGCol[lineIx][columIx] = curAttrbBGCol;
        attrbFGCol[lineIx][columIx] = curAttrbFGCol;
        columIx++;

        // Marks this cell and the next for repaint so the cursor is redrawn too.
        setRepaint( (columIx - 1) * w, lineIx * fntHLine, w * 2, fntHLine);

        // With the insert cursor and wrap on, the cursor moves to the next row as soon as a row
        // fills, instead of waiting for the next character.
        if (cursorInsrt && ( (curAttrbOpt & JavXUtil.wrapOpt) != 0 && columIx >= maxColumIx)) {
            if (lineIx == (maxLineIx - 1) && columIx >= maxColumIx) { //at max lineIx.
                //full.
                shuffleRows();
            }
            else if (columIx >= maxColumIx) { //line full, reset col to min.
                columIx = minColumIx;
                lineIx++;
            }
        }
    }


    /**
     * Sets all cursors to the given cursor.
     * @param cursor Cursor to use
     */
    public void setAllCursors(Cursor cursor) {
        canvas.getImplComponent().setCursor(cursor);

        Enumeration enumeration = null;
        Cursor use = null;

        // Controls show a hand where the plane shows the default arrow; otherwise they get the
        // same cursor.
        if (cursor.getType() == Cursor.DEFAULT_CURSOR) {
            use = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        }
        else {
            use = cursor;
        }

        enumeration = guiManager.getHighActiveCtrls().elements();


        // Only the Component entries among the GUI manager's active controls are changed.
        while (enumeration.hasMoreElements()) {
            Object obj = enumeration.nextElement();
            if(obj instanceof Component) {
                Component ctrl = (Component) obj;
                ctrl.setCursor(use);
            }
        }

    }

    /**
     * Processes the PVx functions and characters.
     * @param objArray PVx functions and characters
     * @param index_ Index in the objArray to read functions and characters from
     * @return index of the last element used
     */
    public int scanR(int[] objArray, int index_)
    {
        // chrPos moves over every element a sequence uses and is returned pointing at its last
        // one: ESC @ 1 n starting at index 4 returns 7.
        int chrPos = index_;
        int extended1, extended2, intVal;
        intVal = objArray[chrPos];

        switch(intVal) {
            // Codes 0 and -3 are consumed and ignored.
            case -3:
            case 0x00:
                break;
            // Backspace moves left only; no cell is cleared.
            case 8: //backspace
                columIx--;
                break;
            // A raw line feed keeps the column; only the ESC L F escape in scanRead also resets
            // it.
            case 10: //line feed
                if (lineIx < (maxLineIx - 1)) {
                    lineIx++;
                }
                else {
                    shuffleRows();
                }
                break;
            case 13: //carriage return
                columIx = minColumIx;
                break;
            // Escape sequences take their class and action from the next two elements.
            case ConnectionControl.ESC_CHAR: //escape sequence
                chrPos++;
                extended1 = objArray[chrPos];
                chrPos++;
                extended2 = objArray[chrPos];

                switch (extended1) { //switch extended first code

                    case ( '@' ):
                        {
                            chrPos++;
                            // The column offset is consumed whatever the action code is.
                            int offsetVal = objArray[chrPos];
                            switch (extended2) {  //switch extended second code

                                case ('1')://cursor to x offset
                                    if (offsetVal < maxColumIx && offsetVal >= 0) {
                                        int column = offsetVal + minColumIx; //new col absolute
                                        if (column > maxColumIx) {
                                            column = maxColumIx;
                                        }

                                        columIx = column;
                                    }
                                    break;
                                case ('2')://cursor to xy offsets
                                    chrPos++;
                                    int subCode2 = objArray[chrPos]; // the row byte, whether or not the column is taken
                                    // The row offset must be below maxLineIx; no repaint is
                                    // requested here.
                                    if (offsetVal < maxColumIx && offsetVal >= 0) {
                                        if (subCode2 < maxLineIx && subCode2 >= 0) {
                                            int column = offsetVal + minColumIx; //new col absolute
                                            int row = subCode2 + minLineIx; //new line
                                            if (row >= maxLineIx) {
                                                row = maxLineIx - 1;
                                            }
                                            if (column > maxColumIx) {
                                                column = maxColumIx;
                                            }

                                            columIx = column;
                                            lineIx = row;
                                        }
                                    }
                                    break;
                                default:
                            }
                            break;
                        } //end case '@'

                    // Background codes map as in scanRead: '1' to '6' select entries 9 to 14 and
                    // '9' to '>' entries 1 to 6.
                    case ( 'B' ):
                        {
                            switch (extended2) {  //switch extended second code

                                case '0':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[0];
                                    break;
                                case '1':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[9];
                                    break;
                                case '2':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[10];
                                    break;
                                case '3':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[11];
                                    break;
                                case '4':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[12];
                                    break;
                                case '5':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[13];
                                    break;
                                case '6':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[14];
                                    break;
                                case '7':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[7];
                                    break;
                                case '8':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[8];
                                    break;
                                case '9':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[1];
                                    break;
                                case ':':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[2];
                                    break;
                                case ';':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[3];
                                    break;
                                case '<':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[4];
                                    break;
                                case '=':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[5];
                                    break;
                                case '>':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[6];
                                    break;
                                case '?':
                                    curAttrbBGCol = PvxGUIManager.extendedScreenColours[15];
                                    break;
                                case 'K': //next fg col value is for bg
                                    backgr = true;
                                    break;
                                case 'R': //inverse video on
                                    curAttrbOpt |= JavXUtil.revVidOpt;
                                    break;
                                case 'S'://cursor left backspace
                                    if (columIx > minColumIx) {
                                        columIx--;
                                        setRepaint((columIx - 1) * w, lineIx * fntHLine,
                                            scrWinWidth, scrWinHeight);
                                    }
                                    break;
                                case 'U': //underline on
                                    curAttrbOpt |= JavXUtil.underlineOpt;
                                    break;
                                case 'W': //wrap on
                                    curAttrbOpt |= JavXUtil.wrapOpt;
                                    break;
                                default:
                            }
                            break;
                        } //end case 'B'

                    case ( 'C' ):
                        {
                            switch (extended2) {  //switch extended second code

                                // The clear starts on the next row when wrap is on and the cursor
                                // is just past the last column.
                                case ('E')://clear to end of screen
                                    if (columIx == maxColumIx && ( (curAttrbOpt & JavXUtil.wrapOpt) != 0)) {
                                        incrmntLine();
                                    }
                                    JavXUtil.fill(screenBuffer[lineIx], columIx, maxColumIx, ' ');
                                    JavXUtil.fill(attrbOpt[lineIx], columIx, maxColumIx,
                                        curAttrbOpt);
                                    JavXUtil.fill(attrbBGCol[lineIx], columIx, maxColumIx,
                                        curAttrbBGCol);
                                    JavXUtil.fill(attrbFGCol[lineIx], columIx, maxColumIx,
                                        curAttrbFGCol);
                                    for (int iz = lineIx + 1; iz < maxLineIx; iz++) {
                                        JavXUtil.fill(screenBuffer[iz], minColumIx,
                                                         maxColumIx, ' ');
                                        JavXUtil.fill(attrbOpt[iz], minColumIx,
                                                    maxColumIx, curAttrbOpt);
                                        JavXUtil.fill(attrbBGCol[iz], minColumIx,
                                                    maxColumIx, curAttrbBGCol);
                                        JavXUtil.fill(attrbFGCol[iz], minColumIx,
                                                    maxColumIx, curAttrbFGCol);
                                    } //for iz
                                    setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                    break;

                                case ('F')://clear fg
                                    clearFG();
                                    columIx = minColumIx;
                                    lineIx = minLineIx;
                                    break;

                                case 'H'://cursor home
                                    columIx = minColumIx;
                                    lineIx = minLineIx;
                                    break;

                                case ('L')://clear line
                                    if (columIx == maxColumIx && ( (curAttrbOpt & JavXUtil.wrapOpt) != 0)) {
                                        incrmntLine();
                                    }
                                    JavXUtil.fill(screenBuffer[lineIx], columIx, maxColumIx, ' ');
                                    JavXUtil.fill(attrbOpt[lineIx], columIx, maxColumIx,
                                        curAttrbOpt);
                                    JavXUtil.fill(attrbBGCol[lineIx], columIx, maxColumIx,
                                        curAttrbBGCol);
                                    JavXUtil.fill(attrbFGCol[lineIx], columIx, maxColumIx,
                                        curAttrbFGCol);
                                    setRepaint(scrOffCol, Math.max( ( (lineIx - 1) * fntHLine), 0),
                                        scrWinWidth, fntHLine * 2);
                                    break;

                                case ('R')://carriage return
                                    columIx = minColumIx;
                                    break;

                                // Besides clearing, this version resets defPvxFont to a copy of
                                // the window font and sets dontInit, which stops later text-plane
                                // copies from other windows.
                                case ('S')://clear screen
                                {
                                    clearScreen();
                                    columIx = minColumIx;
                                    lineIx = minLineIx;
                                    lnkedList = new LinkedList();
                                    ImageVector obj = new ImageVector("*default*");
                                    obj.fontObj = winDefPvxFont;
                                    defPvxFont = new PvxFont(winDefPvxFont.justifi,
                                        winDefPvxFont.imAmpl,
                                        winDefPvxFont.fntSpecs,
                                        winDefPvxFont.fntOpt,
                                        winDefPvxFont.wrapFontedTxt,
                                        winDefPvxFont.rotation);
                                    lnkedList.addElement(obj); //add Default Font
                                    setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                    dontInit = true;
                                    break;
                                }
                                default:
                            } //end 'C'
                            break;
                        } //end case 'C'

                    case ( 'D' ):
                        {
                            switch (extended2) {  //switch extended second code

                                case ('C')://clear to eol
                                    JavXUtil.fill(screenBuffer[lineIx], columIx, maxColumIx - 1, ' ');
                                    JavXUtil.fill(attrbOpt[lineIx], columIx, maxColumIx - 1,
                                        curAttrbOpt);
                                    JavXUtil.fill(attrbBGCol[lineIx], columIx, maxColumIx - 1,
                                        curAttrbBGCol);
                                    JavXUtil.fill(attrbFGCol[lineIx], columIx, maxColumIx - 1,
                                        curAttrbFGCol);
                                    screenBuffer[lineIx][maxColumIx - 1] = ' ';
                                    attrbOpt[lineIx][maxColumIx - 1] = defAttrbOpt;
                                    attrbBGCol[lineIx][maxColumIx - 1] = defAttrbBGCol;
                                    attrbFGCol[lineIx][maxColumIx - 1] = defAttrbFGCol;
                                    setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                    break;
                                case 'F': //set default attributes
                                    defAttrbOpt = curAttrbOpt;
                                    defAttrbBGCol = curAttrbBGCol;
                                    defAttrbFGCol = curAttrbFGCol;
                                    break;
                                // Row down with wrap to the top; no repaint is requested.
                                case 'N':
                                    if (lineIx < (maxLineIx - 1)) {
                                        lineIx++;
                                    }
                                    else {
                                        lineIx = minLineIx;
                                    }
                                    break;
                                default:
                            }
                            break;
                        } //end case 'D'

                    case ( 'E' ):
                        {
                            switch (extended2) {  //switch extended second code

                                case 'R':
                                    curAttrbOpt = (curAttrbOpt | JavXUtil.revVidOpt) ^ JavXUtil.revVidOpt;
                                    break;
                                case 'U':
                                    curAttrbOpt = (curAttrbOpt | JavXUtil.underlineOpt) ^ JavXUtil.underlineOpt;
                                    break;
                                case 'W':
                                    curAttrbOpt = (curAttrbOpt | JavXUtil.wrapOpt) ^ JavXUtil.wrapOpt;
                                    break;
                                default:
                            }
                            break;
                        } //end case 'E'

                    case ( 'F' ):
                        {
                            switch (extended2) {  //switch extended second code

                                case ('0'):
                                    checkSetFG(0);
                                    break;
                                case ('1'):
                                    checkSetFG(1);
                                    break;
                                case ('2'):
                                    checkSetFG(2);
                                    break;
                                case ('3'):
                                    checkSetFG(3);
                                    break;
                                case ('4'):
                                    checkSetFG(4);
                                    break;
                                case ('5'):
                                    checkSetFG(5);
                                    break;
                                case ('6'):
                                    checkSetFG(6);
                                    break;
                                case ('7'):
                                    checkSetFG(7);
                                    break;
                                case ('8'):
                                    checkSetFG(8);
                                    break;
                                case ('9'):
                                    checkSetFG(9);
                                    break;
                                case (':'):
                                    checkSetFG(10);
                                    break;
                                case (';'):
                                    checkSetFG(11);
                                    break;
                                case ('<'):
                                    checkSetFG(12);
                                    break;
                                case ('='):
                                    checkSetFG(13);
                                    break;
                                case ('>'):
                                    checkSetFG(14);
                                    break;
                                case ('?'):
                                    checkSetFG(15);
                                    break;

                                // Skipped entirely for print planes.
                                case ('F')://clear screen
                                {
                                    if (print) {
                                        break;
                                    }
                                    clearScreen();
                                    columIx = minColumIx;
                                    lineIx = minLineIx;
                                    lnkedList = new LinkedList();
                                    ImageVector obj = new ImageVector("*default*");
                                    obj.fontObj = winDefPvxFont;
                                    defPvxFont = new PvxFont(winDefPvxFont.justifi,
                                        winDefPvxFont.imAmpl,
                                        winDefPvxFont.fntSpecs,
                                        winDefPvxFont.fntOpt,
                                        winDefPvxFont.wrapFontedTxt,
                                        winDefPvxFont.rotation);
                                    lnkedList.addElement(obj); //add Default Font
                                    setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                    break;
                                }

                                default:
                            }
                            break;
                        } //end case 'F'

                    case ( 'G' ):
                        {
                            switch (extended2) {  //switch extended second code

                                case ('E')://box drawing characters off
                                    if ( (curAttrbOpt & JavXUtil.graphicsOpt) != 0) {
                                        curAttrbOpt = curAttrbOpt ^ JavXUtil.graphicsOpt;
                                    }
                                    break;
                                // Copies the current image's font settings into the window default
                                // field by field, leaving its rotation unchanged, then re-measures
                                // the graphics character size.
                                case 'F': //set default font
                                    winDefPvxFont.justifi = lnkedList.end.val.getJust();
                                    winDefPvxFont.imAmpl = lnkedList.end.val.getAmp();
                                    winDefPvxFont.wrapFontedTxt = lnkedList.end.val.getWrap();
                                    winDefPvxFont.fntSpecs = lnkedList.end.val.getFntSpecs();
                                    winDefPvxFont.fntOpt = lnkedList.end.val.getFntOpt();
                                    gf_fontM = canvas.getImplComponent().getFontMetrics(Font.decode(winDefPvxFont.fntSpecs));
                                    gf_w = gf_fontM.charWidth('X');
                                    gf_fontHLine = gf_fontM.getHeight();
                                    break;
                                case ('S')://box drawing characters on
                                    curAttrbOpt |= JavXUtil.graphicsOpt;
                                    break;
                                default:
                            }
                            break;
                        } //end case 'G'

                    case ( 'I' ):
                        switch (extended2) {

                            case 'C':
                            {
                                char ch = screenBuffer[lineIx][columIx + 1];
                                screenBuffer[lineIx][columIx + 1] = screenBuffer[lineIx][columIx];
                                int attOpt = attrbOpt[lineIx][columIx + 1];
                                Color curBG = attrbBGCol[lineIx][columIx + 1];
                                Color curFG = attrbFGCol[lineIx][columIx + 1];
                                attrbOpt[lineIx][columIx + 1] = attrbOpt[lineIx][columIx];
                                attrbBGCol[lineIx][columIx + 1] = attrbBGCol[lineIx][columIx];
                                attrbFGCol[lineIx][columIx + 1] = attrbFGCol[lineIx][columIx];
                                int attOptNxt;
                                char chNxt;
                                Color curBGNxt, curFGNxt;
                                for (int i = columIx + 1; i < (maxColumIx - 1); i++) {
                                    chNxt = screenBuffer[lineIx][i + 1];
                                    screenBuffer[lineIx][i + 1] = ch;
                                    ch = chNxt;
                                    attOptNxt = attrbOpt[lineIx][i + 1];
                                    curBGNxt = attrbBGCol[lineIx][i + 1];
                                    curFGNxt = attrbFGCol[lineIx][i + 1];
                                    attrbOpt[lineIx][i + 1] = attOpt;
                                    attrbBGCol[lineIx][i + 1] = curBG;
                                    attrbFGCol[lineIx][i + 1] = curFG;
                                    attOpt = attOptNxt;
                                    curBG = curBGNxt;
                                    curFG = curFGNxt;
                                }
                                screenBuffer[lineIx][columIx] = ' ';
                                setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                break;
                            }
                            default:
                        }
                        break; //end case 'I'

                    case ( 'L' ):
                        switch (extended2) {
                            case 'D':
                                for (int i = lineIx; i < maxLineIx - 1; i++) {
                                    System.arraycopy(screenBuffer[i + 1], minColumIx,
                                                     screenBuffer[i], minColumIx, maxColumIx - minColumIx);
                                    System.arraycopy(attrbOpt[i + 1], minColumIx, attrbOpt[i],
                                                     minColumIx, maxColumIx - minColumIx);
                                    System.arraycopy(attrbBGCol[i + 1], minColumIx,
                                                     attrbBGCol[i], minColumIx, maxColumIx - minColumIx);
                                    System.arraycopy(attrbFGCol[i + 1], minColumIx,
                                                     attrbFGCol[i], minColumIx, maxColumIx - minColumIx);
                                }
                                JavXUtil.fill(screenBuffer[maxLineIx - 1], minColumIx,
                                                 maxColumIx, ' ');
                                JavXUtil.fill(attrbOpt[maxLineIx - 1], minColumIx, maxColumIx,
                                    defAttrbOpt);
                                JavXUtil.fill(attrbBGCol[maxLineIx - 1], minColumIx, maxColumIx,
                                    defAttrbBGCol);
                                JavXUtil.fill(attrbFGCol[maxLineIx - 1], minColumIx, maxColumIx,
                                    defAttrbFGCol);
                                setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                break;
                            // This line feed keeps the column.
                            case 'F'://line feed
                                if (lineIx < (maxLineIx - 1)) {
                                    lineIx++;
                                }
                                else {
                                    shuffleRows();
                                }
                                break;
                            case 'I':
                                for (int i = maxLineIx - 1; i > lineIx; i--) {
                                    System.arraycopy(screenBuffer[i - 1], minColumIx,
                                                     screenBuffer[i], minColumIx, maxColumIx - minColumIx);
                                    System.arraycopy(attrbOpt[i - 1], minColumIx, attrbOpt[i],
                                                     minColumIx, maxColumIx - minColumIx);
                                    System.arraycopy(attrbBGCol[i - 1], minColumIx,
                                                     attrbBGCol[i], minColumIx, maxColumIx - minColumIx);
                                    System.arraycopy(attrbFGCol[i - 1], minColumIx,
                                                     attrbFGCol[i], minColumIx, maxColumIx - minColumIx);
                                }
                                JavXUtil.fill(screenBuffer[lineIx], minColumIx, maxColumIx, ' ');
                                JavXUtil.fill(attrbOpt[lineIx], minColumIx, maxColumIx, defAttrbOpt);
                                JavXUtil.fill(attrbBGCol[lineIx], minColumIx, maxColumIx, defAttrbBGCol);
                                JavXUtil.fill(attrbFGCol[lineIx], minColumIx, maxColumIx, defAttrbFGCol);
                                setRepaint(scrOffCol, scrOffRow, scrWinWidth, scrWinHeight);
                                break;
                            case 'T':
                                if (columIx > minColumIx) {
                                    columIx--;
                                }
                                else {
                                    if (lineIx > minLineIx) {
                                        lineIx--;
                                        columIx = maxColumIx - 1;
                                    }
                                    else {
                                        lineIx = maxLineIx - 1;
                                        columIx = maxColumIx - 1;
                                    }
                                }
                                break;
                            default:
                        }
                        break;

                    case ( 'R' ):
                        switch (extended2) {
                            case 'B':
                                Toolkit.getDefaultToolkit().beep();
                                break; //beep
                            case 'M':
                                returnToDefault(); //set all default colours and attributes
                                break;
                            case 'T':
                                if (columIx < (maxColumIx - 1)) {
                                    columIx++;
                                }
                                else {
                                    if (lineIx < (maxLineIx - 1)) {
                                        lineIx++;
                                        columIx = minColumIx;
                                    }
                                    else {
                                        columIx = minColumIx;
                                        lineIx = minLineIx;
                                    }
                                }
                                break;
                            default:
                        }
                        break;

                    case ( 'S' ):
                        switch (extended2) {  //switch extended second code

                            case 'B': //dim text plane
                                curAttrbOpt |= JavXUtil.dimOpt;
                                break;
                            case 'F': //dim text plane off
                                curAttrbOpt = (curAttrbOpt | JavXUtil.dimOpt) ^ JavXUtil.dimOpt;
                                break;
                            case 'R': //turn off scrolling display mode, then as 'N'
                                setScroll(false);
                            case 'N':
                                guiManager.sxFlag = false;
                                break;
                            case 'X':
                                guiManager.sxFlag = true;
                                break;

                            default:
                        }
                        break;

                    case ( 'U' ):
                        switch (extended2) {

                            case 'P' :
                                if (lineIx > minLineIx) {
                                    lineIx--;
                                }
                                else {
                                    lineIx = maxLineIx - 1;
                                }
                                break;
                            default:
                        }
                        break;

                    case ( 'm' ):
                        {
                            chrPos++;
                            // ESC m: mnemonic number, then count (one element for 'n', four for
                            // 'x'), then the arguments, which specialMN reads from this same
                            // array.
                            int objParam = objArray[chrPos];
                            chrPos++;
                            switch (extended2) {  //switch extended second code

                                case 'n' ://macro with a one element size
                                {
                                    int subti = objArray[chrPos];
                                    chrPos++;
                                    specialMN(objParam, subti,false, chrPos, objArray);
                                    // Leaves chrPos on the last argument: with arguments starting
                                    // at 10 and subti = 3 it becomes 12.
                                    chrPos = chrPos + subti -1;
                                    break;
                                }

                                case 'x' ://macro with a four element size
                                {
                                    int d1 = objArray[chrPos];
                                    int d2 = objArray[chrPos + 1];
                                    int d3 = objArray[chrPos + 2];
                                    int d4 = objArray[chrPos + 3];
                                    int subti = JavXUtil.fourBytesToInt( (byte) d1, (byte) d2, (byte) d3, (byte) d4);
                                    // Skips the four count elements so chrPos points at the first
                                    // argument.
                                    chrPos += 4;
                                    specialMN(objParam, subti, false, chrPos, objArray);
                                    chrPos = chrPos + subti -1;
                                    break;
                                }

                                default:
                            }
                            break;
                        } //end case 'm'

                    default:
                }
                break;
            // Printable characters use one element and return with chrPos unchanged.
            default:
                sendToScreen(intVal);
                return chrPos;
        }//switch intVal
        return chrPos;
    }

    /**
     * Converts a server coordinate, given in sixteenths of a character width, to pixels.
     * @param gfVal server coordinate
     * @return pixel coordinate
     */
    public int getGraphUnits(float gfVal) {
        // Coordinates come in sixteenths of the text cell width: 40 with w = 8 gives 20 pixels.
        return( (int) (gfVal * w) / 16);
    }

    /**
     * Converts a pixel coordinate to a server coordinate in sixteenths of a character width.
     * @param gfVal pixel coordinate
     * @return server coordinate
     */
    public int getGraphUnitsForServer(float gfVal) {
        // Inverse of getGraphUnits: 20 pixels with w = 8 give 40; integer division drops any
        // remainder.
        return( (int) (gfVal * 16) / w);
    }

    /**
     * Adds a graphicObj to the current logical image in the LinkedList.
     * @param thisEl graphicObj
     */
    public void addGoToList(graphicObj thisEl) {

        // A missing or empty list first gets a default image holding a copy of the window font, so
        // there is always an end entry to add to.
        if (lnkedList == null) {
            lnkedList = new LinkedList();
        }

        if (lnkedList.isEmpty()) {
            ImageVector obj = new ImageVector("*default*");
            obj.fontObj = new PvxFont(winDefPvxFont.justifi,
                                       winDefPvxFont.imAmpl,
                                       winDefPvxFont.fntSpecs,
                                       winDefPvxFont.fntOpt,
                                       winDefPvxFont.wrapFontedTxt,
                                       winDefPvxFont.rotation);
            lnkedList.addElement(obj); //add Default Font
        }

        lnkedList.end.val.addElement(thisEl);

    }

    /**
     * Reads a name whose length is at index 1 and whose characters start at index 2.
     * @param arr int Array[]
     * @return the name
     */
    private String arrNameToStr(int[] arr) {
        String imageFilNm = "";

        // For {156, 3, 'a', 'b', 'c'} this returns "abc".
        for (int i = 2; i < arr[1] + 2; i++) {
            imageFilNm = imageFilNm + (char)arr[i];
        }

        return imageFilNm;
    }

    /**
     * Returns the real or adjusted currBG color for the screen
     * @return the real or adjusted currBG color for the screen
     */
    public Color getAdjCurBG() {
        Color result = null;
        // In reverse video the foreground colour, dimmed when dim is on, serves as the background.
        if ( (curAttrbOpt & JavXUtil.revVidOpt) != 0) {
            result = checkDimOpt(curAttrbFGCol, curAttrbOpt);
        }
        else {
            result = curAttrbBGCol;
        }
        return result;
    }

    /**
     * Returns the dim equivalent to the screen color passed in if the dim attribute is set.
     * @param currColor Color To dim
     * @param attrbOpt attributes
     * @return Dim equivalent to the passed in color
     */
    private Color checkDimOpt(Color currColor, int attrbOpt) {
        if ( (attrbOpt & JavXUtil.dimOpt) != 0) {
            // Dim shifts the colour's table index by 8 within 16 entries: 3 becomes 11 and 12
            // becomes 4. When the lookup returns -1 the colour is returned unchanged.
            int idx = PvxGUIManager.getIndexOfColor(currColor,16);
            if (idx != -1) {
                idx += 8;
                if (idx > 16) { //if over max index
                    idx -= 16;
                }
                return PvxGUIManager.extendedScreenColours[idx];
            }
        }
        return (currColor);
    }

    /**
     * Returns a boolean value indicating whether of not graphics text should be underscored.
     * @return boolean value indicating whether of not graphics text should be underscored
     */
    private boolean getUndrScr() {
        boolean usc = false;
        // Reads the underscoreOpt bit set by the font mnemonic's underline option.
        if ( (curAttrbOpt & JavXUtil.underscoreOpt) != 0) {
            usc = true;
        }
        return usc;
    }

    /**
     * Returns the Adjusted curFG for the screen.
     * @return the Adjusted curFG for the screen
     */
    public Color getAdjCurFG() {
        // Foreground with dim applied but no reverse-video swap.
        return ( (checkDimOpt(curAttrbFGCol, curAttrbOpt)));
    }

    /**
     * Ensures that this window remains on top.
     */
    public void makeSureOnTop() {
        // The frame is looked up once and kept.
        if(tpFrame == null) {
            tpFrame = canvas.getTopFrame();
        }

        if (tpFrame != null) {

            // Raises this frame only if no window is registered as on top or this is that window,
            // then moves focus to the drawing component if it lacks it.
            if ((PvxGUIManager.WINDOW_ON_TOP == null)
                   || (PvxGUIManager.WINDOW_ON_TOP == tpFrame) ) {
                tpFrame.toFront();
                if (!canvas.getImplComponent().hasFocus()) {
                    tpFrame.requestFocus();
                    canvas.getImplComponent().requestFocus();
                }
            }

        }
    }

    /**
     * Passes the current attributes on and asks the GUI manager for a new window.
     */
    private void newWindow(int x, int y, int width, int height, String caption, int frmOpt,
                           int[] attribs, int[] attribsExtended) {
        // With sxFlag set the new window starts from this plane's default attributes minus reverse
        // video, and a pending background request is dropped; otherwise it inherits the current
        // attributes.
        if (guiManager.sxFlag) {
            guiManager.curAttOpt = (defAttrbOpt | JavXUtil.revVidOpt) ^ JavXUtil.revVidOpt;
            guiManager.curAttBGCol = defAttrbBGCol;
            guiManager.curAttFGCol = defAttrbFGCol;
            backgr = false;
        }
        else {
            guiManager.curAttOpt = curAttrbOpt;
            guiManager.curAttBGCol = curAttrbBGCol;
            guiManager.curAttFGCol = curAttrbFGCol;
        }
        // Pending drawing is flushed before the new window appears; after controls were removed,
        // the view's speedVisible is called instead.
        if (isCtrlAdded()) {
            canvas.speedVisible();
        }
        else if (repaint.x != 2000000) {
            doPaint();
        }
        guiManager.addWindow(x, y, width, height, caption, frmOpt, attribs, attribsExtended, dial, textWin);
        // The dialog flag serves one request; textWin is kept only while text-window attributes
        // are on, as set by ESC - W.
        if (dial) {
            dial = false;
        }
        else if (textWin && !wTextAttrb) {
            textWin = false;
        }
    }

    /**
     * Same as the ESC L F escape: next row at the left edge, or a scroll on the last row; scanRead
     * calls it on the debug window's model.
     */
    public void lineFeed() {
        if (lineIx < (maxLineIx - 1)) {
            setRepaint(scrOffCol, lineIx * fntHLine, scrWinWidth, fntHLine * 2);
            lineIx++;
            columIx = minColumIx;
        }
        else {
            shuffleRows();
        }
    }

    /**
     * Read-only accessors for the cursor and region bounds; the max values are exclusive.
     */
    public int getMinLineIx() {
        return minLineIx;
    }

    public int getLineIx() {
        return lineIx;
    }

    public int getMaxLineIx() {
        return maxLineIx;
    }

    public int getMinColumnIx() {
        return minColumIx;
    }

    public int getColumnIx() {
        return columIx;
    }

    public int getMaxColumnIx() {
        return maxColumIx;
    }

    /**
     * Window size in character cells.
     */
    public int getWinWidth() {
        return winWidth;
    }

    public int getWinHeight() {
        return winHeight;
    }

    public int getWinNumber() {
        return windowNumbr;
    }

    public int getCurAttrbOpt() {
        return curAttrbOpt;
    }

    /**
     * Replaces the option bits used for the next written cell.
     */
    public void setCurAttrbOpt(int curAttrbOpt) {
        this.curAttrbOpt = curAttrbOpt;
    }

    /**
     * Pixel size of one text cell.
     */
    public int getCharWidth() {
        return w;
    }

    public int getCharHeight() {
        return fntHLine;
    }

    public Font getCurFont() {
        return font;
    }

    /**
     * Returns the live list, not a copy; its end entry is the current logical image.
     */
    public LinkedList getGraphicsList() {
        return lnkedList;
    }

    /**
     * Null colours read as black for the foreground and white for the background; the default
     * colours below fall back the same way.
     */
    public Color getCurFGCol() {
        if (curAttrbFGCol == null) {
            return Color.black;
        }
        return curAttrbFGCol;
    }

    public Color getCurBGCol() {
        if (curAttrbBGCol == null) {
            return Color.white;
        }
        return curAttrbBGCol;
    }

    public void setCurBGCol(Color curAttrbBGCol) {
        this.curAttrbBGCol = curAttrbBGCol;
    }

    public void setCurFGCol(Color curAttrbFGCol) {
        this.curAttrbFGCol = curAttrbFGCol;
    }

    public Color getDefFGCol() {
        if (defAttrbFGCol == null) {
            return Color.black;
        }
        return defAttrbFGCol;
    }

    public Color getDefBGCol() {
        if (defAttrbBGCol == null) {
            return Color.white;
        }
        return defAttrbBGCol;
    }

    /**
     * Sets the cursor without bounds checks or repaint; scanRead uses these to mirror moves into
     * the debug window.
     */
    public void setColumIx(int columIx) {
        this.columIx = columIx;
    }

    public void setLineIx(int lineIx) {
        this.lineIx = lineIx;
    }

    /**
     * Characters written since the last doPaint.
     */
    public int getCharCtr() {
        return chrCtr;
    }

    /**
     * True once any setRepaint has run since the last doPaint, because only the empty marker has x
     * = 2000000.
     */
    public boolean repaintRequired() {
        return repaint.x != 2000000;
    }

    public int getCurCursor() {
        return curCursor;
    }

    public void setCurCursor(int curCursor) {
        this.curCursor = curCursor;
    }

    /**
     * Informs the canvas that an internal frame should be added to it.
     * @param lFS Boolean: whether a full standard screen should be added
     * @param lWdw Boolean: whether a screen window should be added
     */
    public void addInternalFrm(boolean lFS, boolean lWdw) {
        // In debug mode the view gets its debug pop-up first.
        if (ConnectionControl.DEBUG) { // if debug
            canvas.addDebugPopUp(false);
        }
        // Full-screen frames and text windows use the bordered region with frame type 4; other
        // frames use type 1, bordered only if lWdw is set.
        if (lFS) {
            setScroll(true);
            frmType = 4;
        }
        else if (textwdw) {
            setScroll(true);
            frmType = 4;
        }
        else {
            if (lWdw) {
                setScroll(true);
            }
            else {
                setScroll(false);
            }
            frmType = 1;
        }

    }

    /**
     * Copies text between this plane and the planes of the other windows that it
     * covers or that cover it.
     * @param guiArr windows
     * @param left x-ordinate of this window
     * @param bottom y-ordinate of this window
     * @param minimumWidth width of this window
     * @param minimumHeight height of this window
     */
    public void initializeTextPlane(PvxWindow[] guiArr, int left, int bottom, int minimumWidth, int minimumHeight) {

        // Nothing is copied after the clear-screen escape in scanR has set dontInit.
        if(isDontInit()) return;

        int len = guiArr.length;

        if(tpFrame == null) tpFrame = canvas.getTopFrame();

        // Window positions are in pixels offset by a vertical origin, taken from the top frame
        // when it is a PvxWindow and from JavXUtil.WIN_Y otherwise.
        int vWinYOffset;
        if (tpFrame != null && tpFrame instanceof PvxWindow) {
            vWinYOffset = ((PvxWindow)tpFrame).getWIN_Y();
        }
        else {
            vWinYOffset = JavXUtil.WIN_Y;
        }

        // Walks the windows from last to first, skipping index 0, windows without a location and
        // this plane itself.
        for(int i = len - 1; i > 0; i--) {
            if (guiArr[i] != null) {
                PvxWindow ctrlWindow = guiArr[i];
                TextPlaneModel shrnkMod = null;
                TextPlaneModel modelNext = ctrlWindow.getCanvas().getTextPlaneModel();
                TextPlaneView cmpNext = ctrlWindow.getCanvas().getTextPlaneView();
                if (modelNext != this && guiArr[i].getLocation() != null) {

                    Point winLoc = guiArr[i].getLocation();
                    Dimension winSize = cmpNext.getImplComponent().getSize();
                    int nwRun = 0;
                    int topL = 0;
                    int topT = 0;
                    int runH = 0;
                    int destR = 0;
                    int destT = 0;
                    // Another window that starts at or before this one on both axes and is at
                    // least as large covers it, and the part under this plane's region is copied
                    // in. With argY = 5, the other window two 16-pixel rows below the origin and
                    // minLineIx = 1, source row 5 - 2 + 1 = 4 goes to destination row 1.
                    if ( (winLoc.x <= left) && (winLoc.y <= bottom) && (winSize.width >= minimumWidth) && (winSize.height >= minimumHeight)
                    ) { //copy the covered part of the other window to this one
                        shrnkMod = modelNext;

                        destR = minLineIx;
                        destT = minColumIx;
                        topL = argY - (winLoc.y - vWinYOffset) / shrnkMod.getCharHeight() + destR;
                        topT = argX - winLoc.x / shrnkMod.getCharWidth() + minColumIx;

                        runH = maxLineIx - minLineIx;
                        nwRun = maxColumIx - minColumIx;

                    }
                    else if ( (winLoc.x >= left) && (winLoc.y >= bottom) && (winSize.width <= minimumWidth) && (winSize.height <= minimumHeight)
                    ) { //copy the whole of the other window into this one
                        // A window that starts at or after this one and is no larger lies inside
                        // it, and all of it is copied to its own position relative to this window.
                        shrnkMod = modelNext;

                        destR = (winLoc.y - vWinYOffset) / shrnkMod.getCharHeight() - argY;
                        destT = winLoc.x / shrnkMod.getCharWidth() - argX;
                        topL = 0; //all
                        topT = 0; //all
                        runH = shrnkMod.getWinHeight();
                        nwRun = shrnkMod.getWinWidth();

                    }

                    // Windows with lower indexes are copied later, so their text ends up on top.
                    if (shrnkMod != null) {
                        copyTextPlane( (DefaultTextPlaneModel) shrnkMod, topL, topT, runH, nwRun, destR, destT);
                    }

                }

            }
        }

    }

    /**
     * Copy the base window over to this text plane
     */
    public void copyBaseWin() {

        // Copies the region's cells from the top frame's plane at the same screen position into
        // this plane's region.
        if(isDontInit()) return;

        int topL = minLineIx;
        int topT = minColumIx;
        int runH = maxLineIx - minLineIx;
        int nwRun = maxColumIx - minColumIx;

        // argX and argY move the source position into the base plane's coordinates: region row 1
        // in a window at row 5 reads base row 6.
        topL += argY;
        topT += argX;
        if( (canvas.getTopFrame() != null) && (canvas.getTopFrame() instanceof PvxWindow) ) {
            copyTextPlane(
                (DefaultTextPlaneModel)
                ((PvxWindow)(canvas.getTopFrame()))
                .getCanvas().getTextPlaneModel(), topL, topT, runH, nwRun, minLineIx, minColumIx);
        }

    }

    /**
     * Returns the winDefPvxFont object.
     * @return winDefPvxFont object
     */
    public PvxFont getWinDefPvxFont() {
        return winDefPvxFont;
    }

    /**
     * Gets the default PVX Font.
     */
    public PvxFont getDefPvxFont() {
        return defPvxFont;
    }

    /**
     * Adds a dialog frame to the text plane.
     */
    public void addDialFrm(boolean isDebug) {
        if(ConnectionControl.DEBUG) {
            canvas.addDebugPopUp(isDebug);
        }
        // Dialogs always use the bordered region.
        setScroll(true);
        frmType = DIALOG_FRM_TYPE;
    }

    public String getFS() {
        return fs;
    }

    public void setCtrlAdded(boolean ctrlAdded) {
        this.ctrlAdded = ctrlAdded;
    }

    public boolean isCtrlAdded() {
        return ctrlAdded;
    }

    /**
     * Paints the backgrounds, characters and box drawing characters of the text plane
     * inside the clip, and the cursor if requested.
     */
    public void paintPlane(Graphics g, Rectangle clip, boolean ctxtualCursor) {

        // Cell range to draw, from one cell before the clip's near edge to two cells past its far
        // edge, capped at the window size: clip x 16, width 80 and w = 8 give columns 1 to 13.
        int searchWidth = Math.min( (int) Math.rint(clip.width / w + clip.x / w + 2), winWidth);
        int searchLen = Math.min( (int) Math.rint( (clip.height / fntHLine) +
                                                             (clip.y / fntHLine)) + 2, winHeight);
        // Set when a scanned cell has box drawing or underline; while set, characters are drawn
        // cell by cell instead of in colour runs.
        boolean isAttrbxOnWLn = false;
        // nxt and nxtFg hold the colour of the run in progress and carry over from one row to the
        // next.
        Color nxt = attrbBGCol[0][0];
        Color nxtFg = PvxGUIManager.extendedScreenColours[0];

        // Rows start one above the clip's first row and stop two past its last, capped at
        // winHeight.
        for (int i = Math.max( (int) Math.rint(clip.y / fntHLine) - 1, 0); i < searchLen; i++) {
            int runY = i * fntHLine;
            int runX = 0;

            // backgrounds, in runs of the same colour
            for (int j = Math.max( (int) Math.rint(clip.x / w) - 1, 0); j < searchWidth; j++) {
                // Background pass: j is pushed on while cells share the run colour, then the run
                // is filled from runX up to column j.
                if ( ( (attrbOpt[i][j] & JavXUtil.graphicsOpt) != 0) || ( (attrbOpt[i][j] & JavXUtil.underlineOpt) != 0)) {
                    isAttrbxOnWLn = true;
                }
                Color bg;
                // Reverse video shows the foreground, dimmed if needed, as the background.
                if ( (attrbOpt[i][j] & JavXUtil.revVidOpt) != 0) { //inverse
                    bg = checkDimOpt(attrbFGCol[i][j], attrbOpt[i][j]);
                }
                else {
                    bg = attrbBGCol[i][j];
                }

                // Equal colours extend the run; such cells only update the box-drawing or
                // underline flag.
                while (nxt == bg && j < searchWidth - 1) {
                    j++;
                    if ( (attrbOpt[i][j] & JavXUtil.revVidOpt) != 0) {
                        bg = checkDimOpt(attrbFGCol[i][j], attrbOpt[i][j]);
                    }
                    else {
                        bg = attrbBGCol[i][j];
                    }
                    if ( ( (attrbOpt[i][j] & JavXUtil.graphicsOpt) == 0) && ( (attrbOpt[i][j] & JavXUtil.underlineOpt) == 0)) {
                        continue;
                    }
                    isAttrbxOnWLn = true;
                }

                // Before the last column the run is filled up to column j; at the last column the
                // final cell is filled too, in its own colour when it differs from the run.
                if(j != searchWidth - 1) {
                    // The run reaches the left edge of column j, the first cell whose colour
                    // differs.
                    int rWidth = (j * w) - runX;
                    g.setColor(nxt);
                    // With macPlaf set, colour 15 is drawn as a full-width fill striped with
                    // colour 7 in two-pixel bands every four pixels.
                    if(macPlaf && nxt == PvxGUIManager.extendedScreenColours[15]) {
                        int stripes = fntHLine / 2;
                        g.fillRect(runX, runY, canvas.getImplComponent().getSize().width, fntHLine);
                        g.setColor(screenColours[7]);
                        for (int m = 0, s = 0; m < stripes; m++, s += 4) {
                             g.fillRect(runX, runY + s, rWidth, 2);
                        }
                    }
                    else {
                        g.fillRect(runX, runY, rWidth, fntHLine);
                    }
                    // The next run starts where this one ended.
                    runX += rWidth;
                } else {
                    int rWidth = (j * w) - runX;
                    g.setColor(nxt);
                    if(macPlaf && nxt == PvxGUIManager.extendedScreenColours[15]) {
                        g.fillRect(runX, runY, canvas.getImplComponent().getSize().width, fntHLine);
                        int stripes = fntHLine / 2;
                        g.setColor(screenColours[7]);
                        for (int m = 0, s = 0; m < stripes; m++, s += 4) {
                            g.fillRect(runX, runY + s, rWidth, 2);
                        }
                    }
                    else if(bg != nxt) {
                        g.fillRect(runX, runY, rWidth, fntHLine);
                        g.setColor(bg);
                        // The last cell is filled separately in its own colour at the window's
                        // last column.
                        g.fillRect( (winWidth * w) - w, runY, w, fntHLine);
                    } else {
                        g.fillRect(runX, runY, rWidth + w, fntHLine);
                    }
                }
                // The differing colour opens the next run.
                nxt = bg;
            } //J

            // characters
            int runStart = 0;
            for (int j = Math.max( (int) Math.rint(clip.x / w) - 1, 0); j < searchWidth; j++) {
                int strtX = j * w;

                // Character pass, cell by cell: reverse video uses the background colour as ink,
                // and box-drawing letters become line segments through the cell centre.
                if (isAttrbxOnWLn) {
                    if ( (attrbOpt[i][j] & JavXUtil.revVidOpt) != 0) { //inverse
                        g.setColor(attrbBGCol[i][j]);
                    }
                    else {
                        g.setColor(checkDimOpt(attrbFGCol[i][j], attrbOpt[i][j]));
                    }
                    if ( (attrbOpt[i][j] & JavXUtil.graphicsOpt) != 0 && screenBuffer[i][j] != ' ') { //box drawing character
                        switch (screenBuffer[i][j]) {
                            case ('A'):
                                g.drawLine(strtX + (w / 2), runY + fntHLine, strtX + (w / 2),
                                           runY + (fntHLine / 2));
                                g.drawLine(strtX + (w / 2), runY + (fntHLine / 2),
                                           strtX + w, runY + (fntHLine / 2));
                                break;
                            case ('B'):
                                g.drawLine(strtX + (w / 2), runY + fntHLine, strtX + (w / 2),
                                           runY + (fntHLine / 2));
                                g.drawLine(strtX + (w / 2), runY + (fntHLine / 2),
                                           strtX - ( (w / 2) / 2), runY + (fntHLine / 2));
                                break;
                            case ('C'):
                                g.drawLine(strtX + (w / 2), runY + (fntHLine / 2),
                                           strtX + (w / 2), runY);
                                g.drawLine(strtX + (w / 2), runY + (fntHLine / 2),
                                           strtX + w, runY + (fntHLine / 2));
                                break;
                            case ('D'):
                                g.drawLine(strtX + (w / 2), runY + (fntHLine / 2),
                                           strtX + (w / 2), runY);
                                g.drawLine(strtX + (w / 2), runY + (fntHLine / 2),
                                           strtX - ( (w / 2) / 2), runY + (fntHLine / 2));
                                break;
                            case ('E'):
                                g.drawLine(strtX, runY + (fntHLine / 2),
                                           strtX + w, runY + (fntHLine / 2));
                                break;
                            case ('F'):
                                g.drawLine(strtX + (w / 2), runY + fntHLine,
                                           strtX + (w / 2), runY);
                                break;
                            case ('G'):
                                g.drawLine(strtX, runY + (fntHLine / 2),
                                           strtX + w, runY + (fntHLine / 2));
                                g.drawLine(strtX + (w / 2), runY + fntHLine,
                                           strtX + (w / 2), runY);
                                break;
                            case ('H'):
                                g.drawLine(strtX + (w / 2), runY + fntHLine, strtX + (w / 2),
                                           runY);
                                g.drawLine(strtX + (w / 2), runY + (fntHLine / 2),
                                           strtX + w, runY + (fntHLine / 2));
                                break;
                            case ('I'):
                                g.drawLine(strtX + (w / 2), runY + fntHLine, strtX + (w / 2),
                                           runY);
                                g.drawLine(strtX + (w / 2), runY + (fntHLine / 2),
                                           strtX - ( (w / 2) / 2), runY + (fntHLine / 2));
                                break;
                            case ('J'):
                                g.drawLine(strtX + (w / 2), runY + (fntHLine / 2),
                                           strtX + (w / 2), runY);
                                g.drawLine(strtX, runY + (fntHLine / 2),
                                           strtX + w, runY + (fntHLine / 2));
                                break;
                            case ('K'):
                                g.drawLine(strtX, runY + (fntHLine / 2),
                                           strtX + w, runY + (fntHLine / 2));
                                g.drawLine(strtX + (w / 2), runY + fntHLine, strtX + (w / 2),
                                           runY + (fntHLine / 2));
                                break;
                            default:
                                g.drawLine(strtX, runY + (fntHLine / 2),
                                           strtX + w, runY + (fntHLine / 2));
                                g.drawLine(strtX + (w / 2), runY + fntHLine, strtX + (w / 2),
                                           runY);
                                break;
                        }
                    }
                    else {
                        // Text sits on a baseline offSetH pixels above the bottom of its row.
                        g.drawChars(screenBuffer[i], j, 1, strtX, ( (i + 1) * fntHLine) - offSetH);
                    }
                    // The underline runs along the row's bottom pixel line.
                    if ( (attrbOpt[i][j] & JavXUtil.underlineOpt) != 0) { //underline
                        g.drawLine(strtX, runY + fntHLine - 1,
                                   strtX + w, runY + fntHLine - 1);
                    }
                }
                else {
                    // draw characters in runs of the same colour
                    Color run;
                    // Otherwise characters are drawn in runs of one ink colour: when the colour
                    // changes, the run from runStart up to j is drawn in the previous colour.
                    if ( (attrbOpt[i][j] & JavXUtil.revVidOpt) != 0) {
                        run = attrbBGCol[i][j];
                    }
                    else {
                        run = checkDimOpt(attrbFGCol[i][j], attrbOpt[i][j]);
                    }

                    while (nxtFg == run && j < searchWidth - 1) {
                        j++;
                        if ( (attrbOpt[i][j] & JavXUtil.revVidOpt) != 0) {
                            run = attrbBGCol[i][j];
                        }
                        else {
                            run = checkDimOpt(attrbFGCol[i][j], attrbOpt[i][j]);
                        }
                    }
                    // Reaching the last searched column leaves the rest to the draw after the
                    // loop.
                    if (j == searchWidth - 1) {
                        break;
                    }

                    g.setColor(nxtFg);
                    // Draws the characters of the finished run at their cell positions.
                    g.drawChars(screenBuffer[i], runStart, j - runStart, runStart * w,
                                ( (i + 1) * fntHLine) - offSetH);
                    runStart = j;
                    nxtFg = run;
                }
            } //J
            // Draws the final run of the row, from runStart to the end of the searched range.
            if (!isAttrbxOnWLn) {
                g.setColor(nxtFg);
                g.drawChars(screenBuffer[i], runStart, searchWidth - runStart, runStart * w,
                            ( (i + 1) * fntHLine) - offSetH);
            }
        } //i
        // The cursor is drawn only when asked for and currently visible: a thin vertical bar at
        // the cell's left edge, or a filled cell for the insert cursor, in the current foreground
        // colour.
        if (ctxtualCursor) {
            if (cursorOn) {
                if (! (cursorInsrt)) {

                    int modY = lineIx * fntHLine;
                    int modX = w * columIx;
                    g.setColor(curAttrbFGCol);
                    g.drawLine(modX, modY + 2, modX,
                               modY + fntHLine - 2);

                }

                else {
                    int modY = lineIx * fntHLine;
                    int modX = w * columIx;
                    g.setColor(curAttrbFGCol);
                    g.fillRect(modX, modY, w,
                               fntHLine);

                }
            } //if cursor on
        } //cursor
    }

    /**
     * Draws the graphicObj at the given index of the logical image.
     */
    public void renderIt(Graphics g2d, ImageVector ldi, int ctr) {
        // Draws one stored object; the type numbers match those given when specialMN built it: 1
        // image, 2 line, 3 rectangle, 4 polygon, 5 pie, 6 ellipse, 7 arc, 8 text, 9 frame.
        graphicObj go = (graphicObj) ldi.elementAt(ctr);
        int vType = go.getType();
        int fillPattern = go.getFillPattern();
        // The view sets the stroke from the object before any drawing.
        canvas.setG2DStroke(g2d, go);

        switch(vType) {
            case 1: // image
                // An image may need several draws; setCtr is called with each draw index before
                // its coordinates are read.
                for (int n = 0; n < go.getDrawsRequired(); n++) {
                    go.setCtr(n); //internal use
                    g2d.setColor(go.getPenColor());
                    canvas.drawG2DImage(g2d, go.getImage(), go.getX(), go.getY(),
                        go.getA(), go.getB(), go.getSrcX(), go.getSrcY(),
                        go.getSrcA(), go.getSrcB());
                }
                break;

            case 2: // Line trace
                // A pen width of 0 hides lines, outlines and arcs.
                if(go.getPenWidth() > 0 ) {
                    Color curPenCol = go.getPenColor();
                    // With macPlaf set, pens in colours 7 or 15 are special-cased: 7 draws in
                    // colour 15, and 15 keeps whatever colour the Graphics already has.
                    if (macPlaf &&
                        (curPenCol.equals(screenColours[7]) ||
                         curPenCol.equals(screenColours[15])
                        )) {
                        if (curPenCol.equals(screenColours[7])) { // override
                            g2d.setColor(screenColours[15]);
                        }
                    }
                    else {
                        g2d.setColor(curPenCol);
                    }

                    // getXorY hands out the stored coordinates one at a time, so each drawLine
                    // takes the next four; resetInd rewinds before and after.
                    go.resetInd();
                    for (int n = 0; n < go.getDrawsRequired(); n++) {
                        g2d.drawLine(go.getXorY(), go.getXorY(), go.getXorY(), go.getXorY());
                    }
                    go.resetInd();

                }
                break;

            case 3: // Rectangle
                // The view prepares the paint for the pattern; pattern 0 means outline only.
                canvas.setRectanglePattern(g2d, go, fillPattern);
                if (fillPattern != FILLPATTERN_NO_FILL) {
                    g2d.fillRect(go.getX(), go.getY(), go.getA(), go.getB());
                }
                // draw Border
                if(go.getPenWidth() > 0 ) {
                    g2d.setColor(go.getPenColor());
                    g2d.drawRect(go.getX(), go.getY(), go.getA(), go.getB());
                }
                break;

            case 4: // Custom shapes.
                canvas.setPattern(g2d, go, fillPattern);
                if (fillPattern != FILLPATTERN_NO_FILL) {
                    g2d.fillPolygon(go.getArray1(), go.getArray2(), go.getOption() );
                }
                if(go.getPenWidth() > 0 ) {
                    g2d.setColor(go.getPenColor());
                    g2d.drawPolygon(go.getArray1(), go.getArray2(), go.getOption() );
                }
                break;

            case 5: //Pie objects
                canvas.setPattern(g2d, go, fillPattern);
                if (fillPattern != FILLPATTERN_NO_FILL) {
                    // Pie arcs use the start angle and extent stored as the source values.
                    g2d.fillArc(go.getX(), go.getY(), go.getA(), go.getB(), go.getSrcX(), go.getSrcY() );
                }
                if(go.getPenWidth() > 0 ) {
                    g2d.setColor(go.getPenColor());
                    g2d.drawArc(go.getX(), go.getY(), go.getA(), go.getB(), go.getSrcX(), go.getSrcY() );
                    // Two radius lines from the stored coordinates close the pie outline.
                    g2d.drawLine(go.getXorY(), go.getXorY(), go.getXorY(), go.getXorY()); //start
                    g2d.drawLine(go.getXorY(), go.getXorY(), go.getXorY(), go.getXorY()); //end
                    go.resetInd();
                }
                break;

            case 6: // Circle
                canvas.setPattern(g2d, go, fillPattern);
                if (fillPattern != FILLPATTERN_NO_FILL) {
                    g2d.fillOval(go.getX(), go.getY(), go.getA(), go.getB());
                }
                if(go.getPenWidth() > 0 ) {
                    g2d.setColor(go.getPenColor());
                    g2d.drawOval(go.getX(), go.getY(), go.getA(), go.getB());
                }
                break;

            case 7: // Arc
                if(go.getPenWidth() > 0 ) {
                    g2d.setColor(go.getPenColor());
                    g2d.drawArc(go.getX(), go.getY(), go.getA(), go.getB(), go.getSrcX(), go.getSrcY() );
                }
                break;

            case 8: // Text
            {
                // Text object: decodes its font, applies rotation around its origin, draws focus
                // and shade options, then either one unboxed line or text clipped to its box.
                Font xfont = Font.decode(go.getFntSpecs());
                String text_ = go.getText();
                String goOption_ = go.getGoOption();
                FontMetrics fM = canvas.getImplComponent().getFontMetrics(xfont);
                int ix = text_.indexOf('&');
                boolean ampersand_;
                // The ampersand flag only counts when the text really contains '&'.
                if(ix == -1) { //reset amp flag according to text
                    ampersand_ = false;
                }
                else {
                    ampersand_ = go.getAmp();
                }

                int x_ = go.getX();
                int y_ = go.getY();
                int fitW_ = go.getA();
                int fitH_ = go.getB();
                float rotationXT_ = go.getRotation();
                int transX = 0;
                int transY = 0;
                int flg_alg = go.getJust();
                // Line ascent and underline use a plain font of the text plane's family at the
                // text's size.
                Font UNIFont = new Font(this.fs, Font.PLAIN, xfont.getSize());
                FontMetrics aht_fm = canvas.getImplComponent().getFontMetrics(UNIFont);
                if(rotationXT_ != 0) {
                    // 90 degrees becomes -pi/2; the rotation back after drawing uses the positive
                    // value.
                    double rotationXTG = rotationXT_ / 180.0f * Math.PI * -1.0; //rotate clockwise.
                    transX = x_;
                    transY = y_;
                    canvas.rotateG2D(g2d, rotationXTG, transX, transY);
                }
                g2d.setFont(xfont);
                if (! (goOption_.equals(""))) {

                    // Focus draws a grey dashed outline one pixel outside the text or its box;
                    // shade fills the same area with the fill colour behind the text.
                    if (goOption_.indexOf("F") != -1) { //focus
                        float vDashFocus[] = new float[2];
                        vDashFocus[0] = 2.0F;
                        vDashFocus[1] = 20.0F;
                        g2d.setColor(Color.gray);

                        int fcs1;
                        int fcs2;
                        if (fitW_ <= 0 && fitH_ <= 0) {
                            fcs1 = fM.stringWidth(text_) + 1;
                            fcs2 = fM.getHeight() + 1;
                        }
                        else {
                            fcs1 = fitW_ + 1;
                            fcs2 = fitH_ + 1;
                        }
                        canvas.drawG2DFocusLines(g2d, x_ - 1, y_ - 1,
                                fcs1, fcs2, vDashFocus, go.getPenWidth());
                    }
                    if (goOption_.indexOf("S") != -1) { //shade
                        g2d.setColor(go.getFillColor());
                        if (fitW_ <= 0 && fitH_ <= 0) {
                            g2d.fillRect(x_, y_, fM.stringWidth(text_), fM.getHeight());
                        }
                        else {
                            g2d.fillRect(x_, y_, fitW_, fitH_);
                        }
                    } //shade

                } //option not empty
                // The text itself is drawn in the pen colour.
                g2d.setColor(go.getPenColor());

                // One '&' is removed before drawing while ix still marks where it was, so '&File'
                // draws 'File' with the F underlined.
                if ( (ix != -1) && (ampersand_) && (ix < text_.length() - 1)) {
                    int nextAmp = text_.indexOf('&', ix + 1);
                    if (nextAmp != -1 && nextAmp != ix + 1) {
                        text_ = text_.substring(0, ix) + text_.substring(ix + 1);
                    }
                    else if (ix == 0) {
                        text_ = text_.substring(1);
                    }
                    else {
                        text_ = text_.substring(0, ix) + text_.substring(ix + 1);
                    }
                }

                // Unboxed: baseline one pixel below the line ascent from y, and centre or right
                // justification measured from x.
                if(fitW_ <= 0 && fitH_ <= 0) { //not boxed
                    int ln_ = y_ + canvas.getLineAscent(g2d, aht_fm, text_) + 1;
                    int widthOfStr = fM.stringWidth(text_);

                    // Centring is skipped for empty text.
                    if(flg_alg == JUST_CENTER && widthOfStr > 0) {
                        x_ = x_ - (widthOfStr / 2);
                    }
                    else if(flg_alg == JUST_RIGHT) {
                        x_ = x_ - (fM.stringWidth(text_));
                    }

                    g2d.drawString(text_, x_, ln_);
                    // The whole line is underlined for an underscore, or only the hot-key letter
                    // when the ampersand flag is on.
                    if(go.getUnderScore() || ampersand_) {
                        int x1;
                        int x2;
                        if(ampersand_) {
                            x1 = fM.stringWidth(text_.substring(0, ix)) + x_;
                            x2 = fM.charWidth(text_.charAt(Math.min(ix, text_.length() - 1))) + x1;
                        }
                        else {
                            x1 = x_;
                            x2 = x_ + fM.stringWidth(text_);
                        }
                        canvas.drawG2DUnderLine(g2d, aht_fm, x1, ln_, x2, text_);
                    }
                }

                else {
                    g2d.setFont(xfont);
                    // Boxed text is clipped to its box; setClip(null) removes the clip afterwards.
                    g2d.clipRect(x_, y_, fitW_, fitH_);
                    if(go.getWrap()) {
                        // Width of one space, used as the gap between words.
                        int ln_space_ = fM.charWidth(' ');
                        StringTokenizer sT = new StringTokenizer(text_, " ");
                        int ln_Width_ = 0;
                        int ln_run_ = y_;
                        boolean firstTime = true;
                        int strLen = 0;

                        // Left-justified wrapping places words left to right and starts a new line
                        // when the next word would pass fitW; the first word never causes a line
                        // break.
                        if(flg_alg == JUST_LEFT) {
                            while(sT.hasMoreTokens()) {

                                String tk = sT.nextToken();
                                int ln_read = fM.stringWidth(tk);
                                strLen += tk.length();

                                if (ln_Width_ + ln_read > fitW_) {
                                    if(!firstTime) {
                                        ln_run_ += aht_fm.getHeight();
                                    }
                                    ln_Width_ = 0;
                                }

                                // Only a hot key in the first word is underlined; once a later
                                // word reaches it the flag is cleared.
                                if( (ampersand_) && (ix < strLen)) {
                                    int txtLenAux;
                                    if(firstTime) {
                                        txtLenAux = ix;
                                    }
                                    else {
                                        ampersand_ = false;
                                        txtLenAux = strLen - ix;
                                    }
                                    drawFontedText( g2d, ln_Width_, x_, ln_run_, fitW_, fitH_,
                                                   flg_alg, tk, aht_fm, fM, true, go.getUnderScore(),
                                                   ampersand_, txtLenAux);
                                }
                                else {
                                    drawFontedText( g2d, ln_Width_, x_, ln_run_, fitW_, fitH_,
                                                   flg_alg, tk, aht_fm, fM, true, go.getUnderScore(),
                                                   ampersand_, 0);
                                }
                                // The next word starts after this one and a space.
                                ln_Width_ += ln_read + ln_space_;

                                if(firstTime) {
                                    firstTime = false;
                                }
                            } //whtokens
                        }
                        else {

                            // Other justifications first pack whole words into lines greedily,
                            // then draw each line with the width left over, so right-justified
                            // lines end at the box edge.
                            int ct = sT.countTokens();
                            String tkn[] = new String[ct]; //tokens in order of arrival
                            for (int ix1 = 0; ix1 < ct; ix1++) {
                                tkn[ix1] = sT.nextToken();
                            }
                            StringBuffer str = new StringBuffer();
                            // Starts one line above y because each line adds the line height
                            // before it is drawn.
                            ln_run_ -= aht_fm.getHeight(); //set above visible plane

                            int j = 0;
                            // Each pass of the outer loop builds and draws one line.
                            while(j < ct) { //proc. whole array length
                                ln_Width_ = fitW_;
                                String tknStr = "";
                                int tknWidth = 0;
                                int next_alg = 1;
                                str.delete(0, str.length());
                                for(; j < ct; j++) {
                                    tknStr = tkn[j] + " ";
                                    tknWidth = fM.stringWidth(tknStr);
                                    // A word plus its trailing space that no longer fits ends the
                                    // line: with fitW 100 and words measuring 45 and 40 pixels, 15
                                    // are left, and a third word of 30 starts the next line.
                                    if((ln_Width_ - tknWidth) < 0) {
                                        break;
                                    }
                                    ln_Width_ -= tknWidth; //new ln width
                                    str.append(tknStr);
                                    next_alg = 0;
                                }
                                if(next_alg != 0) { //a token wider than the line still takes one line
                                    str.append(tknStr);
                                    ln_Width_ -= tknWidth;
                                    j++;
                                }
                                // Drops the trailing space from the last packed word.
                                str.deleteCharAt(str.length() - 1);

                                // The spare width plus one space width equals fitW minus the
                                // line's width without its trailing space, the offset that pushes
                                // right-justified text to the right edge.
                                int lineOffset = ln_Width_ + ln_space_;
                                ln_run_ += aht_fm.getHeight();

                                // Hot-key underlining is not applied to these packed lines.
                                drawFontedText(g2d, lineOffset, x_, ln_run_, fitW_, fitH_, flg_alg,
                                  str.toString(), aht_fm, fM, true, go.getUnderScore(), false, 0);
                            }
                        }
                    } //if wrap
                    else { //if no wrap but boxed
                        // No wrap: the whole text is drawn once inside the box, with the hot-key
                        // position.
                        drawFontedText(g2d, 0, x_, y_, fitW_, fitH_, flg_alg, text_,
                                       aht_fm, fM, false, go.getUnderScore(), ampersand_, ix);
                    }

                    g2d.setClip(null);

                }
                // Undoes the rotation applied before drawing.
                if(rotationXT_ != 0) { //rotate back
                    canvas.rotateG2D(g2d, rotationXT_ / 180.0f * Math.PI, transX, transY);
                }
                break;
            }

            case 9: // Frame
            {
                // Frame: a positive pen draws that many nested 3D rectangles, using the boolean
                // from getUnderScore() for the 3D style; otherwise a dark and a white outline one
                // pixel apart are drawn and the caption offset becomes 2.
                int pen = (int)go.getPenWidth();
                boolean ampersand_ = go.getAmp();

                if (pen > 0) {
                    g2d.setColor(Color.lightGray);
                    for (int i1 = 0; i1 < pen; i1++) {
                        g2d.draw3DRect(go.getX() + i1, go.getY() + i1,
                        go.getA() + (pen) - (i1 * 2),
                        go.getB() + (pen) - (i1 * 2),
                        go.getUnderScore());
                    }
                }
                else {
                    pen = 2;
                    g2d.setColor(Color.darkGray);
                    g2d.drawRect(go.getX(), go.getY(), go.getA(), go.getB());
                    g2d.setColor(Color.white);
                    g2d.drawRect(go.getX()+1, go.getY()+1, go.getA(), go.getB());
                }

                String txt = go.getText();
                if(!txt.equals("")) {
                    Font box_xfont = Font.decode(go.getFntSpecs());
                    FontMetrics fh = canvas.getImplComponent().getFontMetrics(box_xfont);
                    g2d.setFont(box_xfont);

                    if(!macPlaf) {
                        g2d.setColor(go.getPenColor());
                    }
                    else { //on mac
                        g2d.setColor(Color.white);
                    }
                    // The caption first blanks a strip one text line high centred on the frame's
                    // top edge, then is drawn in the default foreground colour.
                    g2d.fillRect(go.getX() + pen, go.getY() - (fntHLine / 2),
                                     fh.stringWidth(go.getText()),
                                     fntHLine );
                    g2d.setColor(defAttrbFGCol);
                    int ampIx = txt.indexOf('&');

                    int ctHeight;

                    // Baseline: a third of a text line below the top under
                    // ConnectionControl.pvx_frms, otherwise ascent minus leading below it.
                    if(ConnectionControl.pvx_frms) {
                        ctHeight = go.getY() + (fntHLine / 3);
                    }
                    else {
                        ctHeight = go.getY() + fh.getAscent() - fh.getLeading();
                    }

                    // The letter after '&' is underlined and the '&' removed: 'E&xit' draws 'Exit'
                    // with the x underlined.
                    if ( (ampIx != -1) && (ampersand_) && (ampIx < txt.length() - 1)) {
                        int x_;
                        if(txt.length() > ampIx && txt.charAt(ampIx+1) == '&') {
                            x_ = fh.stringWidth(txt.substring(0, (ampIx+1))) + go.getX() + pen;
                        }
                        else {
                            x_ = fh.stringWidth(txt.substring(0, ampIx)) + go.getX() + pen;
                        }
                        int x2 = fh.charWidth(txt.charAt(ampIx + 1)) +
                            x_;
                        if (ampIx == 0) {
                            txt = txt.substring(1);
                        }
                        else {
                            txt = txt.substring(0, ampIx) + txt.substring(ampIx + 1);
                        }
                        g2d.drawLine(x_, ctHeight, x2, ctHeight);
                    }
                    g2d.drawString(txt, go.getX() + pen, ctHeight);
                }
                break;
            }

            default:
        }//end switch

    }


    /**
     * Draws one line of fonted text justified inside its box, with its underline.
     */
    private void drawFontedText(Graphics g2d, int flt, int x, int y, int fitW,
     int fitH, int flg, String strAux, FontMetrics lineFm, FontMetrics fh, boolean wrapText,
     boolean foot, boolean ats, int ampIx) {
     int y_;
     int x_ = 0;
     int fLen = fh.stringWidth(strAux);
         // Centred text sits in the middle of the box horizontally; unwrapped it is also centred
         // vertically, while wrapped lines use their own y. x 0, fitW 100 and a 40-pixel line give
         // x 30.
         if(flg == JUST_CENTER && (fLen > 0)) {
             if(wrapText) {
               y_ = y + (canvas.getLineAscent(g2d, lineFm, strAux) + 1);
             } else {
               y_ = y + (fitH / 2) +
               (canvas.getLineAscent(g2d, lineFm, strAux) / 2);
             }
             x_ = x + fitW - (fLen / 2) - (fitW / 2);
         }
         else if(flg == JUST_RIGHT) {
             // Right justification uses the offset flt from the wrap code, or the box's right edge
             // minus the text width when not wrapping.
             if(wrapText) {
                 x_ = x + flt;
             } else {
                 x_ = x + fitW - fLen;
             }
             y_ = y + (canvas.getLineAscent(g2d, lineFm, strAux) + 1);
         }
         else {
             // Left justification indents by flt, the running width of earlier words on the line.
             x_ = flt + x;
             y_ = y + (canvas.getLineAscent(g2d, lineFm, strAux) + 1);
         }
         g2d.drawString(strAux, x_, y_);
         // Underlines the whole line for an underscore, or only the hot-key character at ampIx
         // when ats is set.
         if(foot || ats) {
             int x2 = x_ + fh.stringWidth(strAux);
             if(ats) {
               x_ += fh.stringWidth(strAux.substring(0, ampIx));
               x2 = x_ + fh.charWidth(strAux.charAt(Math.min(ampIx, strAux.length() - 1)));
             }
             canvas.drawG2DUnderLine(g2d, lineFm, x_, y_, x2, strAux);
         }
}


    /**
     * Drops the references to the frame and the view.
     */
    public void setToNull() {
        tpFrame = null;
        canvas = null;
    }

public int getScrOffRow() {
   return scrOffRow;
}

public int getScrOffCol() {
   return scrOffCol;
}

public int getScrWinWidth() {
   return scrWinWidth;
}

public int getScrWinHeight() {
   return scrWinHeight;
}

public boolean isCursorBlink() {
    return cursorBlink;
}

    /**
     * Returns the border of the text plane.
     * @return The border of the text plane
     */
    public int getPlaneBorder() {
	return border;
}


    /**
     * Sets the screenBuffer char array.
     * @param screenBuffer The screenBuffer char array to set
     */
    public void setScreenBuffer(char[][] screenBuffer) {
	// Replaces the character grid only; the attribute arrays keep their shape, so a new grid has
	// to match winHeight by winWidth for painting and shifting.
	this.screenBuffer = screenBuffer;
}

    /**
     * Returns the screenBuffer char[][] array
     * @return char[][] array screenBuffer
     */
    public char[][] getScreenBuffer() {
   // Returns the live array; paintPlane reads the same array.
   return screenBuffer;
}


public Color[][] getAttrbBGCol() {
   return attrbBGCol;
}

public Color[][] getAttrbFGCol() {
   return attrbFGCol;
}

public int[][] getAttrbOpt() {
   return attrbOpt;
}

 /**
  * Copies a block of characters and attributes from another text plane into this one.
  */
 public void copyTextPlane(DefaultTextPlaneModel dtpm, int srcR, int srcT, int height, int width, int destR, int destT) {

     int d = 0; //counter

     int srcLen = dtpm.screenBuffer.length;
     int destLen = screenBuffer.length;

     // Copies only the source rows and columns that exist from srcR and srcT: height 30 from row
     // 20 of a 25-row source copies 5 rows.
     int rows = Math.min(height, dtpm.winHeight - srcR);
     int cols = Math.min(width, dtpm.winWidth - srcT);

     // Each copied row moves all four arrays together; the loop also stops at the end of either
     // plane, and a copy that runs past a row's end ends the copy through the caught exception,
     // keeping rows already copied.
     try {
         while (d < rows && srcR < srcLen && destR < destLen) {
             System.arraycopy(dtpm.screenBuffer[srcR], srcT, screenBuffer[destR], destT, cols);
             System.arraycopy(dtpm.attrbOpt[srcR], srcT, attrbOpt[destR], destT, cols);
             System.arraycopy(dtpm.attrbBGCol[srcR], srcT, attrbBGCol[destR], destT, cols);
             System.arraycopy(dtpm.attrbFGCol[srcR], srcT, attrbFGCol[destR], destT, cols);
             d++;
             srcR++;
             destR++;
         } //while
     }catch(IndexOutOfBoundsException e) {
     }
 }


/**
 * Makes this plane a copy of another: a new character grid, then the overlapping cells,
 * attributes, cursor, region and mode flags are taken from it.
 */
public void cloneTextPlane(TextPlaneModel textPlane) {
   DefaultTextPlaneModel obj = (DefaultTextPlaneModel)textPlane;
     // Only the character grid is reallocated; the attribute arrays are reused and overwritten
     // where the planes overlap.
     screenBuffer = new char[winHeight][winWidth];

     copyTextPlane(obj,0,0,Math.min(winHeight,obj.winHeight), Math.min(winWidth,obj.winWidth),0,0);


     curAttrbOpt = obj.curAttrbOpt;
     curAttrbBGCol = obj.curAttrbBGCol;
     curAttrbFGCol = obj.curAttrbFGCol;
     defAttrbOpt = obj.defAttrbOpt;
     defAttrbBGCol = obj.defAttrbBGCol;
     defAttrbFGCol = obj.defAttrbFGCol;

     columIx = obj.columIx;
     lineIx = obj.lineIx;

     minColumIx = obj.minColumIx;
     minLineIx= obj.minLineIx;
     maxColumIx = obj.maxColumIx;
     maxLineIx = obj.maxLineIx;

     scrOffCol = obj.scrOffCol;
     scrOffRow = obj.scrOffRow;
     scrWinWidth = obj.scrWinWidth;
     scrWinHeight = obj.scrWinHeight;

     dial = obj.dial;
     wTextAttrb = obj.wTextAttrb;

     textWin = obj.textWin;
     pvxPie = obj.pvxPie;
     textwdw = obj.textwdw;

}

public boolean isTextwdw() {
    return textwdw;
}

    public boolean isBackgr() {
        return backgr;
    }

    public void setBackgr(boolean backgr) {
        this.backgr = backgr;
    }

    public boolean isDontInit() {
        return dontInit;
    }

    public int getFrmType() {
	return frmType;
}
}
