/*
 * Interface to the character-cell text plane behind a window: it reports cell sizes, cursor and
 * line positions, fonts, colours and the screen buffer, and is told when dialogue frames, internal
 * frames and controls are added. The window code converts cell coordinates to pixels with
 * getCharWidth and getCharHeight and offsets its location by getPlaneBorder.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Provides an abstract interface between our server window creation and the object
 * that is responsible for providing a painting/drawing text signal.
 */

public interface TextPlaneModel {

void sendToScreen(int chrRcvd);
public void setColumIx(int val);
public void setLineIx(int val);
public boolean isTextwdw();
public int getCurAttrbOpt();
public void setCurAttrbOpt(int val);
public int getMinLineIx();
public int getLineIx();
public int getMaxLineIx();
public int getMinColumnIx();
public int getColumnIx();
public int getMaxColumnIx();
public int getScrOffRow();
public int getScrOffCol();
public int getScrWinWidth();
public int getScrWinHeight();
public int getPlaneBorder();
public void lineFeed();
public int getCharWidth();
public int getCharHeight();
public void doPaint();
public int getWinWidth();
public int getWinHeight();
public int getWinNumber();
public int getFrmType();

public abstract void scanRead(int chrRcvd);
public abstract int scanR(int[] scnHelperArray, int scnArrayOffSet);

public boolean repaintRequired();
public int getCharCtr();
public int getGraphUnitsForServer(float cueArg);
public Font getCurFont();
public PvxFont getWinDefPvxFont();
public PvxFont getDefPvxFont();
public String getFS();
public int getCurCursor();
public void setCurCursor(int cursor);
public boolean isCursorBlink();
public LinkedList getGraphicsList();
public Color getCurFGCol();
public void setCurFGCol(Color c);
public Color getCurBGCol();
public void setCurBGCol(Color c);
public Color getDefFGCol();
public Color getDefBGCol();
/**
 * SwingNoTitleBarDialogue calls addDialFrm(false) in its constructor and addInternalFrm with a
 * child's titleBar and initBorderDrawn values after adding each child frame.
 */
public void addDialFrm(boolean drawI);
public void addInternalFrm(boolean trueIt,boolean modalWdw);
public void setCtrlAdded(boolean val);
/**
 * While this returns true, SwingNoTitleBarDialogue's paint and update skip the superclass
 * painting.
 */
public boolean isCtrlAdded();

public void paintPlane(Graphics g, Rectangle clip,boolean drawpText);
public void renderIt(Graphics tdg,ImageVector gVec, int repStartIx);
public void flashCursor();
public void setToNull();
public void setAllCursors(Cursor cur);
public void makeSureOnTop();
public void setScreenBuffer(char[][] screenBuffer);
public char[][] getScreenBuffer();
public void cloneTextPlane(TextPlaneModel model);
public boolean isBackgr();
public void setBackgr(boolean yes);
public void copyBaseWin();
public void initializeTextPlane(PvxWindow[] guiArr, int left, int bottom,
                                     int minimumWidth, int minimumHeight);
public boolean isDontInit();

}
