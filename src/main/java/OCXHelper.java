/*
 * Hands out numeric handles for OCX controls and places them through the GUI manager. Handles live
 * in a static table keyed by "Ctl" plus the number, so all helper instances share one numbering.
 * addDefObject reserves a handle, then calls the manager's addJavaComponent with the scaled
 * geometry. removeCtrl frees the entry so that its number no longer counts.
 */
import java.util.Enumeration;
import java.util.Hashtable;

/*// OCX support */

public class OCXHelper {

	private static Hashtable  ocxHandles= new Hashtable();

	public int addDefObject(
		GUIManagerI  guiMgr,
		Object     testObj,
		int  xoffset,
		int yoffset,
		int width,
		int height)
	{
		// Allocation also records the handle in the table, so the handle is taken even before the
		// put below.
		int ocxHandle = getLowestFreeOcxHandle();
		// The string key, for example "Ctl-32001", is the name the manager and removeCtrl use for
		// the control.
		String handle = "Ctl" + ocxHandle;
		ocxHandles.put(handle, new Integer(ocxHandle));

		// Offsets and size are divided by 100, so an offset of 2500 becomes 25. A zero width or
		// height adds the control hidden, at 0,0 with zero size.
		if (width>0 && height>0)
			guiMgr.addJavaComponent(
			true,
			testObj,
			handle,
			xoffset/100,
			yoffset/100,
			width/100,
			height/100);
		else
			guiMgr.addJavaComponent(
			false,
			testObj,
			handle,
			0,
			0,
			0,
			0);
		return ocxHandle;
	}
	
	/**
	 * Returns one below the smallest handle in use and reserves it. With an empty table: -32000,
	 * then decremented to -32001. With -32001 present, the loop finds -32001 and returns -32002. A
	 * freed number above the minimum is not reused; emptying the table restarts at -32001.
	 */
	public int getLowestFreeOcxHandle(){
		int lowestHandle = -1;
		if(ocxHandles.isEmpty()){
			lowestHandle = -32000;
		}else{
			for (Enumeration e = ocxHandles.elements() ;
										e.hasMoreElements() ;) {
				int ocxHandle = ((Integer)e.nextElement()).intValue();
				if(ocxHandle < lowestHandle)
					lowestHandle = ocxHandle;
			}
		}
		if(lowestHandle <= -32000){
			lowestHandle--;
			String handle = "Ctl" + lowestHandle;
			ocxHandles.put(handle, new Integer(lowestHandle));
		}
		return lowestHandle;
	}
	
	public  void removeCtrl(String handle){
		// An unknown handle is ignored.
		if (ocxHandles.containsKey(handle)){
			ocxHandles.remove(handle);
		}
	}

}
