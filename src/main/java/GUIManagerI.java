/*
 * Declares the operations a GUI manager offers to the rest of the program. These cover session
 * start and end, login and title display, the clipboard, file dialogs, and windows and controls
 * held in Hashtables. Controls, grids, scroll bars and menus are read and written largely through
 * byte arrays. The interface also covers look-and-feel switching, media players, and byte-block
 * getters such as the FIB and FIN values. Hashtable and StringTokenizer are imported because they
 * appear in method signatures. No behaviour is fixed here, so every result depends on the
 * implementing class.
 */
import java.util.Hashtable;
import java.util.StringTokenizer;

public interface GUIManagerI {

	public String[] getAvailableFontNames();
	public String getObjectNameFromList();
    public String getFileBox(String title, String startAt, boolean isSave);
    public String getColourAtIndex(String aVal); 
    public boolean canAccessClipBoard();
    public void clipBoardWrite(byte[] toWrite);
    public byte[] clipBoardRead();
    public void endSession(PvxBaseWindow toShowOn);
    public void initSession(PvxBaseWindow toShowOn);
    public boolean isSigned();
    public void displayTitle(String title);
    public void displayLoginBox(UserLogin login, String userName, String password, String errorMsg);
    
    // Control for grabbing gui parts used by program
    
    public PvxBaseWindow getHighWindow();
    /**
     * Takes the window to act on, while most later control methods take a Hashtable of controls
     * instead.
     */
    public void removeCtrl(String ctrlName, PvxBaseWindow toUse);
    public void setHighWindow(PvxBaseWindow value);
        

    
    public Hashtable getActiveWindows(); // Hashtable of String window names as keys to PvxWindow as values
    public void focusOnTextPlane(); // Ensures GUI focus is on the graphics plane of the highlighted Window
    public void handleMnemonic(int toProc); // Activates a component with the mnemonic of value
    public boolean isRepaintRequired();
    public void doRepaint(); // Actually repaints the text plane
    public void setDragDrop(int dragFrom, int dropOn, int droppedCtl); // Sets drag and drop actions
    
    public PvxComponent getHighCtrl(); // Get high control
    public void setHighCtrl(PvxComponent toSet); // Set High control    
    public Hashtable getHighActiveCtrls(); // Get Active ctrls
    public void setHighActiveCtrls(Hashtable toSet); // Set Active ctrls for the window
    public Hashtable getGlobalCtrls(); // get global ctrls
    public void setGlobalCtrls(Hashtable toSet); 
    /**
     * This and many of the following control methods declare the checked Exception, so every
     * caller must catch it or declare it in turn.
     */
    public void hideCtrl(String ctrlName, Hashtable ctrlsToUse) throws Exception;
    public void showCtrl(String ctrlName, Hashtable ctrlsToUse) throws Exception;
    public byte[] getTriState(String ctrlName, Hashtable ctrlsToUse) throws Exception;
    public byte[] findInCtrl(String ctrlName, int row) throws Exception;
    public byte[] readTxtCtrl(String ctrlName) throws Exception;
    public byte[] readTxtCtrlBytes(String ctrlName, Hashtable ctrlsToUse) throws Exception;
    /**
     * The scroll-bar pair takes the PvxComponent itself rather than a control name, and neither
     * method declares an exception.
     */
    public int readScrollBar(PvxComponent aComp, int min, int max, int cLine);
    public void writeScrollBar(PvxComponent bar, int value, int size);
    /**
     * ArrayIndexOutOfBoundsException is unchecked and already covered by Exception, so listing it
     * adds no compile-time obligation for callers.
     */
    public void loadTxtCtrl(byte[] toWrite, String ctrlName) throws Exception, ArrayIndexOutOfBoundsException;
    public void writeTxtCtrl(byte[] arr, String ctrlName) throws Exception;
    public void lockCtrl(String ctrlName, Hashtable ctrlsToUse, boolean lock) throws Exception;
    public void setFocusFlag(String ctrlName, int aLen) throws Exception;
    public void gotoCtrl(String ctrlName, Hashtable ctrlsToUse) throws Exception;
    public void addCtrl(byte[] toUse, byte type) throws Exception;
    public void addTextCtrl(byte[] toUse, byte type) throws Exception;
    public void addScrollBar(byte[] toUse, byte type) throws Exception;
    public void radioButtonOff(String ctrlName) throws Exception;
    public void buttonON(String ctrlName, Hashtable ctrlsToUse);
    public void enableCtrl(String ctrlName, boolean enable, Hashtable ctrlsToUse) throws Exception;
    public void gridAdd(String name, Hashtable ctrlsToUse, int row, int col) throws Exception;
    public void gridDel(String name, Hashtable ctrlsToUse, int row, int col) throws Exception;
    public void gridClear(String name, Hashtable ctrlsToUse, int row, int col, int w, int h) throws Exception;
    /**
     * gridRead, gridWrite and gridSelect take their request as a byte array rather than a name and
     * coordinates, and they declare no exception.
     */
    public byte[] gridRead(byte[] toUse, Hashtable ctrlsToUse);
    public void gridLock(String name, Hashtable ctrlsToUse, int row, int col, boolean lock) throws Exception;
    public void gridWrite(byte[] toUse, Hashtable ctrlsToUse);
    public byte[] gridSelect(byte[] toUse, Hashtable ctrlsToUse);
    /**
     * gridFind, gridGoto and gridAuto declare only NullPointerException, which is unchecked, so
     * callers are not forced to handle it, unlike the grid methods above.
     */
    public byte[] gridFind(String name, Hashtable ctrlsToUse, int row, int col) throws NullPointerException;
    public void gridGoto(String name, Hashtable ctrlsToUse, int row, int col) throws NullPointerException;
    public void gridAuto(String name, Hashtable ctrlsToUse) throws NullPointerException;
    /**
     * Both property methods take the control as a plain Object rather than a PvxComponent, and
     * both take the fromController flag.
     */
    public String getComponentPropertyValue(String pName, Object aCtrl, boolean fromController);
    public void setComponentPropertyValue(String pName, String pValue, Object aCtrl, boolean fromController);
    public void updateLookAndFeel(String ctrlName, boolean fromController);
    public void setLookAndFeel(String laf);
    public boolean messageBox(String message, String title);
    public String addOptionMsgBox(String title, String options, String dfault);
    
    // MENU SECTION FOR GUI MANAGER
    
    public Hashtable getMenuBars();
    public void setMenuBars(Hashtable toSet);
    /**
     * Menu bars and popup menus are built from byte arrays, while menuEnable and setMenuBarOn
     * select their target by String name.
     */
    public void addMenuBar(byte[] arr);
    public void addPopupMenu(byte[] arr);
    public void menuEnable(String menuCmdName, boolean enable);
    public void setMenuBarOn(String menuBarName, boolean setMenuOn);
    public void removeMenuBar();
    public byte[] readMenuBar();
    public void clearMenuBar();
    public void gotoMenuBar();
    public void destroyPopupMenu();
    public char finalizeUpPopup();
    
    
    
    // END MENU SECTION
    
    // Name of the current Look and Feel
    public String getLookAndFeelName();
    
    public void setTopContainer(Object o);    
    
    /**
     * Declares Exception, so callers must catch it or declare it.
     */
    public void invokeInEventQue(Runnable toRun) throws Exception;
    
    public void getURLResource(String aStr) throws Exception;
    
    // Adds an object to the session
    public int addDefObject(Object component, int x, int y, int width, int height);
    
    
    /**
     * Both media-player methods take a StringTokenizer, an int i, the control type, the player and
     * an int permission value. putMediaPlayer also takes numParams and returns an int, while
     * windowMediaPlayer returns nothing.
     */
    public void windowMediaPlayer(StringTokenizer st, int i, String ctrlType, AbstractMultiMediaPlayer player, int jmfPermission);
    
    public int putMediaPlayer(int i, StringTokenizer st, int numParams, String ctrlType, AbstractMultiMediaPlayer player, int jmfPermission);
    
    public int getTxWorH(byte[] arr, boolean getWidth);
    
    public void setOptionPanVis(boolean optionPanVis);
    
    public boolean isOptionPanVis();
    
    public void setPopupVis(boolean popupVis);
    
    public boolean isPopupVis();
    
    public boolean isWindowsTopFrameNull(PvxBaseWindow key);
    
    /**
     * The block getters return raw byte arrays. FIB.getFIBValue returns a 224-byte block and
     * FIN.getValue a 41-byte block, each built from a TextPlaneModel.
     */
    public byte[] getMSEValue();
    
    public byte[] getFIBValue();
    
    public byte[] getFINValue();
    
    // Returns OBJ of resource
    public byte[] getOBJValue(byte[] resName, String thePath);
    
    // Attaches a named event handler to a control
    public void addPvxOCXListener(String eventName, String ctrlName, String handlerName);
    
    public int getCharsSentToScreen();
    
    /**
     * Takes a visibility flag, the object, a name, an x and y offset and a size, and returns
     * nothing, unlike addDefObject, which returns an int.
     */
    public void addJavaComponent(boolean isVisible, Object o, String name, int xoffset, int yoffset, int width, int height);
    
}
