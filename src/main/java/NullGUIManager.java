/*
 * A GUI manager that draws nothing: nearly every interface method does nothing or returns null,
 * false, zero or an empty string, and invokeInEventQue runs its task at once on the calling
 * thread. The one working path is for OCX controls. addDefObject asks OCXHelper for a handle, and
 * OCXHelper calls back addJavaComponent, which wraps the object in a DefaultOCXComponent and
 * stores it in highActiveCtrls. Property reads and writes and listener registration then find the
 * control there, and removeCtrl drops it from both the helper and the table. The FIB, FIN, OBJ and
 * MSE getters return fixed byte blocks that are built on first use and then cached.
 */
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NullGUIManager implements GUIManagerI {

   PvxHost pvxHost;
   /**
    * Each of these four arrays is built by its getter on first request and then returned as the
    * same instance every time, so a change a caller makes to a returned array is seen by every
    * later caller.
    */
   private byte[] fibValue;
   private byte[] finValue;
   private byte[] objValue;
   private byte[] mseValue;

   /**
    * The handle numbers this helper hands out come from a static table in OCXHelper, so they are
    * shared across every manager instance.
    */
   OCXHelper    ocxHelper;
   /**
    * Maps "Ctl"-prefixed handle names to the DefaultOCXComponent wrappers created in
    * addJavaComponent; removeCtrl and addPvxOCXListener look controls up here by the same name.
    */
   private Hashtable highActiveCtrls;

   public NullGUIManager(final PvxHost pvxHost) {
      ocxHelper = new OCXHelper();
      highActiveCtrls = new Hashtable();
      this.pvxHost = pvxHost;
   }
   
   /**
    * Query methods like this one return null rather than an empty value, so a caller that uses the
    * result without checking fails with NullPointerException.
    */
   public String[] getAvailableFontNames() {
      return null;
   }

   public String getColourAtIndex(String message) {
      return null;
   }

   public boolean canAccessClipBoard() {
      return false;
   }

   public void clipBoardWrite(final byte data[]) {}
   
   public byte[] clipBoardRead() {
      return null;
   }

   public void endSession(final PvxBaseWindow win) {
   }

   public void initSession(final PvxBaseWindow win) {
   }

   public boolean isSigned() {
      return false;
   }

   public void displayLoginBox(final UserLogin login, final String prompt, final String detail,
         final String mns) {
   }

   public PvxBaseWindow getHighWindow() {
      return null;
   }

   public void setHighWindow(final PvxBaseWindow win) {
   }

   public Hashtable getActiveWindows() {
      return null;
   }

   public PvxComponent getHighCtrl() {
      return null;
   }

   public void setHighCtrl(final PvxComponent comp) {
   }

   /**
    * Returns the live table, not a copy, so entries a caller adds or removes change what this
    * manager sees.
    */
   public Hashtable getHighActiveCtrls() {
      return this.highActiveCtrls;
   }

   /**
    * Replaces the table reference, so later adds and removes go to the new table; a null table
    * makes addJavaComponent and removeCtrl throw NullPointerException.
    */
   public void setHighActiveCtrls(final Hashtable ht) {
      highActiveCtrls = ht;
   }

   public Hashtable getGlobalCtrls() {
      return null;
   }

   public void setGlobalCtrls(final Hashtable ht) {
   }

   public void hideCtrl(final String ctrl, final Hashtable ht) throws Exception {
   }

   public void showCtrl(final String ctrl, final Hashtable ht) throws Exception {
   }

   public byte[] getTriState(final String ctrl, final Hashtable ht) throws Exception {
      return null;
   }

   public byte[] findInCtrl(String functionKey, int funId) throws Exception {
      return null;
   }
   
   public byte[] readTxtCtrl(final String whatIsIt) throws Exception {
      return null;
   }

   public byte[] readTxtCtrlBytes(final String readInfo, final Hashtable ht) throws Exception {
      return null;
   }

   public int readScrollBar(final PvxComponent comp, final int maxv, final int minv, final int unis) {
      return 0;
   }

   public void writeScrollBar(final PvxComponent comp, final int maxv, final int minv) {
   }

   public void loadTxtCtrl(final byte[] loadInfo, final String mapName) throws Exception,
         ArrayIndexOutOfBoundsException {
   }

   public void writeTxtCtrl(final byte[] writeInfo, final String writeCtrl) throws Exception {
   }

   public void lockCtrl(String ctrlName, Hashtable ctrls, boolean lock) throws Exception {
     
   }

   public void setFocusFlag(final String ctrl, final int flag) throws Exception {
   }   

   public void gotoCtrl(final String ctrl, final Hashtable ht) throws Exception {
   }

   public void addCtrl(final byte[] data, final byte major) throws Exception {
   }

   public void addTextCtrl(final byte[] val, final byte type) throws Exception {
   }

   public void addScrollBar(final byte[] val, final byte type) throws Exception {
   }

   public void radioButtonOff(final String ctrl) throws Exception {
   }

   public void buttonON(final String ctrl, final Hashtable ht) {
   }

   public void enableCtrl(final String ctl, final boolean enable, final Hashtable ctrls)
         throws Exception {
   }

   public void gridAdd(final String ctrl, final Hashtable ht, final int val1, final int val2)
         throws Exception {
   }

   public void gridDel(final String ctrl, final Hashtable ht, final int val1, final int val2)
         throws Exception {
   }

   public void gridClear(final String ctrl, final Hashtable ht, final int val1, final int val2,
         final int val3, final int val4) throws Exception {
   }

   public byte[] gridRead(final byte[] val, final Hashtable ht) {
      return null;
   }

   public void gridLock(final String ctrl, final Hashtable ht, final int funid, final int col,
         final boolean readOnly) throws Exception {
   }

   public void gridWrite(final byte[] val, final Hashtable ht) {
   }

   public byte[] gridSelect(final byte[] val, final Hashtable ht) {
      return null;
   }

   public byte[] gridFind(final String ctrl, final Hashtable ht, final int funid, final int col)
         throws NullPointerException {
      return null;
   }

   public void gridGoto(final String ctrl, final Hashtable ht, final int row, final int col)
         throws NullPointerException {
   }

   public void gridAuto(final String ctrl, final Hashtable ht) throws NullPointerException {
   }
   
   public String getComponentPropertyValue(String propName, Object obj, boolean permFlag){
	   String propValue ="";
	   // Any object that is not a DefaultOCXComponent, null included, gives the empty string
	   // instead of an exception.
	   if (!(obj instanceof DefaultOCXComponent)){
		   return propValue;
	   }
	   
	   // The name "*" asks for the whole property list through getProps; any other name reads one
	   // property through getPropVal with the given permFlag.
	   if(propName.equals("*")){
		   propValue = propValue + ((PvxComponent)obj).getProps();
	   }else{
		   propValue = ((PvxComponent)obj).getPropVal(propName, permFlag);
	   }
	return propValue;
   }
   
   /**
    * Unlike the getter this does no type check, so obj must be a PvxComponent or the cast throws
    * ClassCastException.
    */
   public void setComponentPropertyValue(String propName, String propValue, Object obj, boolean permFlag){
	   ((PvxComponent)obj).setPropVal( propName, propValue, permFlag );
   }
   
   public void updateLookAndFeel(String name, boolean everething){
	   
   }
   public void setLookAndFeel(String s){
   }

   public boolean messageBox(String mes, final String ques) {
      return false;
   }

   public String addOptionMsgBox(String title, final String message, final String options) {
      return null;
   }

   public Hashtable getMenuBars() {
      return null;
   }

   public void setMenuBars(final Hashtable ht) {
   }

   public void addMenuBar(final byte[] data) {
   }

   public void addPopupMenu(final byte[] val) {
   }

   public void menuEnable(final String ctl, final boolean enabled) {
   }

   public void setMenuBarOn(final String ctrl, final boolean enable) {
   }

   public void removeMenuBar() {
   }

   public byte[] readMenuBar() {
      return null;
   }

   public void clearMenuBar() {
   }

   public void gotoMenuBar() {
   }

   public void destroyPopupMenu() {
   }

   public char finalizeUpPopup() {
      return 0;
   }

   public String getLookAndFeelName() {
      return null;
   }

   public void setTopContainer(final Object obj) {
   }

   public void invokeInEventQue(final Runnable event) throws Exception {
      // Runs the task at once on the calling thread rather than queuing it, so any exception it
      // throws reaches the caller.
      event.run();
   }

   public void getURLResource(final String resour) throws Exception {
   }

   public int addDefObject(final Object obj, final int xoffset, final int yoffset, final int width,
         final int height) {
      // The helper picks a free handle and calls back addJavaComponent on this manager, so the
      // control is in highActiveCtrls before this returns.
      return ocxHelper.addDefObject(this, obj, xoffset, yoffset, width, height);
   }

   /**
    * Frees the handle number in the helper and drops the control. pbw is not used.
    */
   public void removeCtrl(final String ctrl, final PvxBaseWindow pbw) {
      ocxHelper.removeCtrl(ctrl);
      highActiveCtrls.remove(ctrl);
   }

   public void windowMediaPlayer(final StringTokenizer wrdExct, final int count,
         final String readInfo, final AbstractMultiMediaPlayer player, final int fileType) {
   }

   public int putMediaPlayer(final int loop, final StringTokenizer wrdExct, final int media,
         final String mediaFile, final AbstractMultiMediaPlayer mediaPlayer, final int fileType) {
      return 0;
   }

   public int getTxWorH(final byte[] txData, final boolean isLine) {
      return 0;
   }

   public void setOptionPanVis(final boolean isVis) {
   }

   public boolean isOptionPanVis() {
      return false;
   }

   public void setPopupVis(final boolean isVis) {
   }

   public boolean isPopupVis() {
      return false;
   }

   public boolean isWindowsTopFrameNull(final PvxBaseWindow win) {
      return false;
   }	

	public byte[] getFIBValue() {
		// Lazy build: the first call fills the block and every later call returns the cached
		// array.
		if (fibValue == null) initFIB();
		return fibValue;
	}
	
	private void initFIB() {
		// A 224-byte block that starts zero-filled and gets the same fixed bytes on every build,
		// whatever state the manager is in.
		fibValue = new byte[224];
		JavXUtil.fill(fibValue, 0, fibValue.length, (byte)0);
		fibValue[3] = (byte) 'T';
		fibValue[4] = (byte) '0';
		fibValue[5] = (byte) ' ';
		fibValue[6] = (byte) ' ';
		fibValue[7] = (byte) ' ';
		fibValue[8] = (byte) ' ';
		fibValue[9] = (byte)15;
		fibValue[10] = (byte)0;
		fibValue[11] = (byte)16;
		fibValue[12] = (byte)16;
		fibValue[13] = 0;
		fibValue[14] = 0;
		fibValue[15] = 0;
		fibValue[16] = 0;
		fibValue[17] = 0;

		fibValue[18] = (byte)42;
		fibValue[19] = 0;

		fibValue[20] = 0;
		fibValue[212] = (byte)'W';
		fibValue[213] = (byte)'I';
		fibValue[214] = (byte)'N';
		fibValue[215] = (byte)'D';
		fibValue[216] = (byte)'O';
		fibValue[217] = (byte)'W';
		fibValue[218] = (byte)'S';
		fibValue[219] = (byte)' ';
		fibValue[220] = (byte)' ';
		fibValue[221] = (byte)' ';
		fibValue[222] = (byte)' ';
		fibValue[223] = (byte)' ';		
	}

	public byte[] getFINValue() {
		if (finValue == null) initFIN();
		return finValue;
	}
	
	private void initFIN() {
		int flag;
		int flag2;
		
		finValue = new byte[41];
		JavXUtil.fill(finValue, 0, finValue.length, (byte)0);
		finValue[11] = 16;
		flag = 0; // Type-8
		flag |= 1;		// Scroll Bar
		flag |= 2;		// Focus
		flag |= 0x200;	// Is Available
		flag |= 0x0800;	// Disabled
		
		flag2 = 0;		// Type Field
		flag2 |= 0x10;		// VDT
		flag2 |= 0x0100;	// VST
		flag2 |= 0x0200;	// Is Available
		flag2 |= 0x0400;	// Is String Or Numeric

		
		// Each 16-bit flag word is split high byte first; for flag, 1|2|0x200|0x800 = 0x0A03 gives
		// bytes 0x0A and 0x03.
		finValue[20] = (byte)((flag & 0xFF00) >> 8);
		finValue[21] = (byte)(flag & 0xFF);
		// For flag2, 0x10|0x100|0x200|0x400 = 0x0710 gives bytes 0x07 and 0x10.
		finValue[22] = (byte)((flag2 & 0xFF00) >> 8);
		finValue[23] = (byte)(flag2 & 0xFF);
		
		// Not set => Auto Insert New Object
		// Not set => Auto Tag
		// Not set & flag => Pass Thru
		finValue[24] = (byte)(6 | 1);
		finValue[27] = 3;
		finValue[32] = (byte)'C';
		finValue[33] = (byte)'O';
		finValue[34] = (byte)'N';
		finValue[36] = (byte)'J';
		finValue[37] = (byte)'A';
		finValue[38] = (byte)'V';
		finValue[39] = (byte)'X';
	}
	
	public byte[] getOBJValue(byte[] data,
			                  String txtString) {
		// Neither argument is read, so every call returns the same cached 64-byte block.
		if(objValue==null){
			objValue = new byte[64];
			JavXUtil.fill(objValue, 0, objValue.length, (byte)0);
			int objProperty = 0x8000 ; // 0x8000 text object, 0 for graphic object
			// 0x8000 split high byte first gives 0x80 at index 2 and 0x00 at index 3.
			objValue[2] = (byte)((objProperty>>8)&0xFF);
			objValue[3] = (byte)objProperty;
		}
		return objValue;
	}
	
	public byte[] getMSEValue() {
		if(mseValue == null){
			// A 32-byte block that is zero-filled and then given fixed values, built once and
			// cached like the others.
			mseValue = new byte[32];
			JavXUtil.fill(mseValue, 0, mseValue.length, (byte)0);
			
			mseValue[9] = 8;
			mseValue[10] = 14;
			mseValue[11] = 16;
			mseValue[12] = 16;
			mseValue[21] = 10;
			mseValue[26] = 4;
			mseValue[28] =  3;
			mseValue[30] = 1;
			mseValue[31] = 74;
		}
		return mseValue;
	}

	public void addPvxOCXListener(String eventName, String ctrlName, String handlerName){
		// Looks the control up by handle name; a name with no entry, or an entry that is not an
		// OCX wrapper, is ignored without error.
		Object obj = this.getHighActiveCtrls().get(ctrlName);
		if (obj instanceof DefaultOCXComponent){
			((DefaultOCXComponent)obj).addPvxListener(eventName, handlerName);
		}
	}

	public void focusOnTextPlane() {
		// Do nothing
		
	}

	public void handleMnemonic(int mnemonic) {
		// Do nothing
		
	}

	public boolean isRepaintRequired() {
		return false;
	}

	public void displayTitle(String msg) {
		//Do nothing
		
	}
	
	public  void doRepaint(){
		//Do nothing
		
	}
	public void setDragDrop(int dragFrom, int dropOn, int droppedCtl) {
		// Do nothing
	}
	
	public  void addToChrCtr(int newLength)
	{
		// Do nothing
	}
	
	public int getCharsSentToScreen() {
		return 0;
	}
	public void addJavaComponent(
		boolean isVisible,
		Object javaComponent,
		String ocxHandle,
		int xoffset,
		int yoffset,
		int ocxWidth,
		int ocxHeight) {
		
		// The first control added under a handle name wins, and a later add with the same name
		// never replaces it. The visibility, offset and size arguments are not used here.
		if(!highActiveCtrls.containsKey(ocxHandle)){
			DefaultOCXComponent ocxComponent
					 = new DefaultOCXComponent(javaComponent, this, pvxHost);
			highActiveCtrls.put(ocxHandle, ocxComponent);
		}else{
			// A control with that name is already there
			pvxHost.synCan(65);
		}
	}

	public String getObjectNameFromList(){
		return "";
	}

	public String getFileBox(String startFldrPath, String fileName, boolean mode) {
		return "";
	}
	
}
