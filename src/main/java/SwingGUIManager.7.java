import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * GUI Manager Class for the Java PVX Player Swing implementation.
 */

public class SwingGUIManager extends PvxGUIManager {

	//Window for Telon panels
	MainWindow MainWin;

	/**
	 * Write text or indices to TXT Control, Single line, Multiline, List Box, Drop Box, Table.
	 * @param MsgStrg A single Terminal Message String
	 * @param Cntl The Telon Control
	 */

	public void writeTxtCtrl(byte [] MsgStrg, String Cntl) throws NullPointerException {
		if (highActiveCtrls.containsKey(Cntl)) {
			PvxComponent ctrl = (PvxComponent)highActiveCtrls.get(Cntl);
			String s = JavXUtil.arrayToString(MsgStrg,4);

			switch (ctrl.getMajor()) {
			case 68: //D Drop Box
				{
					pvxDropBox DropBox = (pvxDropBox)highActiveCtrls.get(Cntl);
     				// -1 in byte 2 selects by the text from offset 4; otherwise bytes 2 and 3 hold
     				// a 1-based index, so 1 selects entry 0.
     				if (MsgStrg[2] == -1) DropBox.setPvxSelectedItem(s);
     				else {
						// An empty model ignores index writes without any error.
						if (DropBox.getModel().getSize() == 0) return;
						DropBox.setPvxSelectedIndex(JavXUtil.byteToInt(MsgStrg[2],MsgStrg[3])-1);
					}
					break;
				}
			case 71: //G Table
			case 126://~ Table
				{
					pvxTable pvxTab = (pvxTable)((JScrollPane)highActiveCtrls.get(Cntl)).getViewport().getView();
					if (MsgStrg[2] == -1) pvxTab.setSelectedVal(s);
					else {
						int i = JavXUtil.byteToInt(MsgStrg[2],MsgStrg[3]) - 1;
						int rowCount = pvxTab.getRowCount();
						if (rowCount == 0) return;
						// An index past the last row is reported with synCan(11) and nothing is
						// selected.
						if (i < rowCount) {
							// Single selection replaces the current row; other modes add this row
							// to the selection.
							if (pvxTab.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) pvxTab.setRowSelectionInterval(i,i);
							else pvxTab.addRowSelectionInterval(i,i);
						}
						else pvxHost.synCan(11);
					}
					break;
				}
			case 72: //H Html Line
				{
					pvxHtmlLine htmlLine = (pvxHtmlLine)((JScrollPane)highActiveCtrls.get(Cntl)).getViewport().getView();
					htmlLine.setText("");
					htmlLine.setText(s);
					break;
				}
			case 76: //L List Box
				{
					pvxListBox pvxList = (pvxListBox)((JScrollPane)highActiveCtrls.get(Cntl)).getViewport().getView();
					if (MsgStrg[2] == -1) pvxList.setSelectedPvxValue(s);
					else {
						if (pvxList.getModel().getSize() == 0) return;
						int i = JavXUtil.byteToInt(MsgStrg[2],MsgStrg[3]) - 1;
						// Index 0 becomes -1 and clears the selection.
						if (i == -1) pvxList.clearSelection();
						else if (pvxList.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) pvxList.setSelectedIndex(i);
						else pvxList.addSelectionInterval(i, i);
					}
					break;
				}
			case 77: //M Multiple Line Edit Box
				((pvxMultiLine)((JScrollPane)highActiveCtrls.get(Cntl)).getViewport().getView()).setText(s);
				break;
			case 80: //P Password
			((JTextComponent)highActiveCtrls.get(Cntl)).setText(s);
				break;
			case 83: //S Single Line Edit Box
				((pvxSingleLine)highActiveCtrls.get(Cntl)).setPvxText(s);
				break;
			case 101://e Tree
				{
					pvxTree pvxTre = (pvxTree)((JScrollPane)highActiveCtrls.get(Cntl)).getViewport().getView();
					if (MsgStrg[2] == -1) pvxTre.setSelectedVal(s);
					else pvxTre.setSelectionRow(JavXUtil.byteToInt(MsgStrg[2],MsgStrg[3]) - 1);
					pvxTre.repaint();
					break;
				}
			default:
				break;
			} //Switch
		}
		else pvxHost.synCan(65);
	} //writeTxtCtrl()


	/**
	 * Sets/Unsets READ_ONLY Flag of a Edit Box
	 * @param ActiveCntl The current Telon Control
	 * @param ActiveCtrls The Hashtable of active Components
	 * @param flag true = Editable, false = Read Only
	 */

	public void lockCtrl(String ActiveCntl, Hashtable ActiveCtrls, boolean flag) throws NullPointerException {
		if (ActiveCtrls.containsKey(ActiveCntl)) {
			switch (((PvxComponent)ActiveCtrls.get(ActiveCntl)).getMajor()) {
			case 77:
				{
					((pvxMultiLine)((JScrollPane)ActiveCtrls.get(ActiveCntl)).getViewport().getView()).setEditable(flag);
					break;
				}
			case 108:
				((pvxVarListBox)ActiveCtrls.get(ActiveCntl)).txtFld.setEditable(flag);
				break;
			// Controls that are not text components are skipped without any error.
			default:
				try {
					((JTextComponent)ActiveCtrls.get(ActiveCntl)).setEditable(flag);
				}
				catch (ClassCastException e) {}
				break;
			}
		}
		else pvxHost.synCan(65);
	} //lockCtrl()


	/**
	 * Sets the Focus flag in an active Component.
	 * @param ctrlName The TELON name of the Component.
	 * @param focusFlag The focus value to set.
	 */

	public void setFocusFlag(String ctrlName, int focusFlag) {
		PvxComponent ctrl = (PvxComponent)highActiveCtrls.get(ctrlName);
		if (ctrl instanceof JScrollPane) {
			Component comp = ((JScrollPane)ctrl).getViewport().getView();
			// A scroll pane passes the flag to its view when that view is a PvxComponent;
			// otherwise the pane itself keeps it.
			if (comp instanceof PvxComponent) ctrl = (PvxComponent)comp;
		}
		ctrl.setFocusVal(focusFlag);
	}

	/**
	 * Add row or col.
	 * @param CtlName A jGrid control.
	 * @param ActCtls Active controls.
	 * @param Rows No of rows 2 add.
	 * @param Cols No of cols 2 add.
	 */

	public void gridAdd(String CtlName, Hashtable ActCtls, int Rows, int Cols) throws NullPointerException  {
		if (ActCtls.containsKey(CtlName)) {
			JScrollPane gridScrollPane = (JScrollPane)ActCtls.get(CtlName);
			JViewport vp = gridScrollPane.getViewport();
			PvxGrid grid = (PvxGrid)vp.getView();
			grid.AddRwCl(Rows,Cols);
		}
		else {
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
	}

	/**
	 * Delete row(s) or col(s).
	 * @param CtlName A jGrid control.
	 * @param ActCtls Active controls.
	 * @param Rows No of rows 2 delete
	 * @param Cols No of cols to delete.
	 */

	public void gridDel(String CtlName, Hashtable ActCtls, int Rows, int Cols) throws NullPointerException {
		if (ActCtls.containsKey(CtlName)) {
			JScrollPane gridScrollPane = (JScrollPane)ActCtls.get(CtlName);
			JViewport vp = gridScrollPane.getViewport();
			PvxGrid grid = (PvxGrid)vp.getView();
			// Both counts 0 removes the whole grid from the high window instead of deleting rows
			// or columns.
			if (Rows == 0 && Cols == 0) removeCtrl(CtlName, MainWin.highWindow);
			else grid.delRwCl(Rows,Cols);
		}
		else {
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
	}

	/**
	 * Clear Rows/Cols of grid control.
	 * @param CtlName A jGrid control.
	 * @param ActCtls Active controls.
	 * @param RowStart The Starting Row.
	 * @param ColStart The Starting Col.
	 * @param RowEnd The Last Row 2 Clear.
	 * @param ColEnd The Last Col 2 Clear.
	 */

	public void gridClear(String CtlName, Hashtable ActCtls, int RowStart, int ColStart, int RowEnd, int ColEnd) throws NullPointerException {
		if (ActCtls.containsKey(CtlName)) {
			JScrollPane gridScrollPane = (JScrollPane)ActCtls.get(CtlName);
			JViewport vp = gridScrollPane.getViewport();
			PvxGrid grid = (PvxGrid)vp.getView();
			grid.clearRwCl(RowStart,ColStart,RowEnd,ColEnd);
		}
		else {
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
	}

	/**
	 * Remove an active Component from the ActiveCtrls Hashtable.
	 * @param CuurCntl The name of the current Component as saved in the ActiveCtrls Hashtable
	 * @param win The window holding the Component, or null for the global controls
	 */

	public void removeCtrl(String CuurCntl, PvxBaseWindow win) {

		PvxWindow nWin = (PvxWindow)win;
		super.removeCtrl(CuurCntl, nWin);

		//Get Current Container
		Component nRem = null;

		Hashtable ActiveCtrls;
		Container  cont;

		// A null window means the global controls, which sit on the main window's layered pane.
		if (nWin != null) {
			ActiveCtrls = nWin.getActiveCtrls();
			cont = nWin.getPvxCompContainer();
		}
		else {
			ActiveCtrls = globalCtrls;
			JLayeredPane p = MainWin.getRootPane().getLayeredPane();
			cont = p;
		}

		if (ActiveCtrls.containsKey(CuurCntl)) {

			PvxComponent nComp = (PvxComponent)ActiveCtrls.get(CuurCntl);

			switch (nComp.getMajor()) {
			case 45:
			case 124: //Horrizontal Scrollbar
				// Only scrollbars attached to the window grew it, so only they shrink it back.
				// Major 45 takes one character height off the height; 124 takes character width
				// plus 7 off the width, e.g. 8 + 7 = 15 pixels.
				if (((pvxScroll)nComp).windowScroll) {
					if (nComp.getMajor() == 45) {
						MainWin.highWindow.addToHeight((-1) * MainWin.highCanvas.getTextPlaneModel().getCharHeight());
						MainWin.highWindow.setScrllHeight(false);
					}
					else {
						MainWin.highWindow.addToWidth((-1) * (MainWin.highCanvas.getTextPlaneModel().getCharWidth() + 7));
						MainWin.highWindow.setScrllWidth(false);
					}
				}
				nRem = (Component)ActiveCtrls.get(CuurCntl);
				nRem.setVisible(false);
				ActiveCtrls.remove(CuurCntl);
				cont.remove(nRem);
				break;

			case 49:
			case 71:
			case 126://Table, Grid
				// Anything other than a pvxScrollPane is left in place and nRem stays null.
				if (nComp instanceof pvxScrollPane) {
					pvxScrollPane tScroll = (pvxScrollPane)nComp;
					tScroll.setVisible(false);
					ActiveCtrls.remove(CuurCntl);
					cont.remove(tScroll);
	    			pvxTable tab = (pvxTable)tScroll.getViewport().getView();
	    			tab.setToNull();
	    			tScroll.getViewport().setView(null);
	    			// The table, not its pane, is compared against the high control below.
	    			nRem = tab;
				}
    			break;

			case 82:
    		case 114://Radio and Toggle Buttons
    			// A name without ':' is a whole group, which cannot be removed here.
    			if (CuurCntl.indexOf(":") == -1) {
    				pvxHost.synCan(26);
    				return;
    			}
    			final String cntlGrp = "Ctl";
    			JToggleButton tBut = (JToggleButton)ActiveCtrls.get(CuurCntl);
    			tBut.setVisible(false);
    			String strGCntl = "";
    			// The group is stored under "Ctl" plus the button's ctlValue, e.g. ctlValue 7
    			// gives "Ctl7".
    			if (ActiveCtrls.get(CuurCntl) instanceof pvxRadio) strGCntl = cntlGrp + Integer.toString(((pvxRadio)tBut).ctlValue);
    			else strGCntl = cntlGrp + Integer.toString(((pvxToggle)tBut).ctlValue);
    			ButtonGroup gCntl = (ButtonGroup)ActiveCtrls.get(strGCntl);
    			gCntl.remove(tBut);
    			ActiveCtrls.remove(CuurCntl);
    			Enumeration newEnum = gCntl.getElements();
    			// The group entry goes once its last button has been removed.
    			if (!newEnum.hasMoreElements()) {
    				ActiveCtrls.remove(strGCntl);
    			}
    			if (tBut == getHighCtrl()) setHighCtrl(null);
    			cont.remove(tBut);
    			nRem = tBut;
    			break;

			default:
				nRem = (Component)ActiveCtrls.get(CuurCntl);
				nRem.setVisible(false);
				ActiveCtrls.remove(CuurCntl);
				cont.remove(nRem);
				break;
    		} //switch (nComp.getMajor())

			//Perhaps removed Comp is High Control remove & set high to null
			if (getHighCtrl() == nRem) setHighCtrl(null);
		} //if
		else pvxHost.synCan(65);
	} //removeCtrl()

	/**
	 * Read data from grid.
	 * @param startMsg The message bytes
	 * @param ActiveCtrls The active components
	 */

	public byte[] gridRead(byte[] startMsg, Hashtable ActiveCtrls) {
		byte[] retByte = null;
		// Bytes 0 and 1 give the control number, e.g. 12 becomes "Ctl12".
		String nxtCntl = "Ctl" + Integer.toString(JavXUtil.byteToInt(startMsg[0],startMsg[1]));
		if (ActiveCtrls.containsKey(nxtCntl)) {
			byte readFn = startMsg[2];
			JScrollPane scrlPane = (JScrollPane)ActiveCtrls.get(nxtCntl);
			PvxGrid grid = (PvxGrid)scrlPane.getViewport().getView();
			// 0x20 reads, 0x4E reads next; any other code gives synCan(98) and null is returned.
			switch (readFn) {
			case 0x20:
				retByte = grid.XRead();
				break;
			case 0x4E:
				retByte = grid.XReadNext();
				break;
			default:
				pvxHost.synCan(98);
				break;
			}
		}
		else {
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
		return retByte;
	} //gridRead

	/**
	 * Lock/unlock the cells in a grid
	 * @param CntlName The grid Name
	 * @param ActiveCtrls The active components
	 * @param Rows The number of rows to lock
	 * @param Cols The number of cols
	 * @param LockValue The lock flag
	 */

	public void gridLock(String CntlName, Hashtable ActiveCtrls, int Rows, int Cols, boolean LockValue) throws NullPointerException {
		if (ActiveCtrls.containsKey(CntlName)) {
			JScrollPane gridScroll = (JScrollPane)ActiveCtrls.get(CntlName);
			JViewport vp = gridScroll.getViewport();
			PvxGrid grid = (PvxGrid)vp.getView();
			grid.lockCells(Rows,Cols,LockValue);
		}
		else {
			System.out.println("Not a grid");
			pvxHost.synCan(65);
		}
	}

	/**
	 * Write data to grid.
	 * @param startMsg The message bytes
	 * @param ActiveCtrls The active components
	 */

	public void gridWrite(byte[] startMsg, Hashtable ActiveCtrls) {
		String nxtCntl = "Ctl" + Integer.toString(JavXUtil.byteToInt(startMsg[0],startMsg[1]));
		if (ActiveCtrls.containsKey(nxtCntl)) {
			JScrollPane grdPane = (JScrollPane)ActiveCtrls.get(nxtCntl);
			PvxGrid grid = (PvxGrid)grdPane.getViewport().getView();
			// Bytes 2-3 are the row, 4-5 the column, and the cell text starts at offset 6.
			grid.XWrite(JavXUtil.byteToInt(startMsg[2],startMsg[3]),JavXUtil.byteToInt(startMsg[4],startMsg[5]),JavXUtil.arrayToString(startMsg,6));
		}
		else pvxHost.synCan(65);
	} //gridWrite

	/**
	 * Select row(s) in grid or get the cursor position in the grid
	 * @param startMsg The message bytes
	 * @param ActiveCtrls The active components
	 */

	public byte[] gridSelect(byte[] startMsg, Hashtable ActiveCtrls) {
		byte[] retByte = null;
		String nxtCntl = "Ctl" + Integer.toString(JavXUtil.byteToInt(startMsg[0],startMsg[1]));
		if (ActiveCtrls.containsKey(nxtCntl)) {
			byte readFn = startMsg[2];
			JScrollPane grdPane = (JScrollPane)ActiveCtrls.get(nxtCntl);
			PvxGrid grid = (PvxGrid)grdPane.getViewport().getView();
			// Only 0x4E and 0x52 return data; 0x20 moves to a cell from four 16-bit values at
			// bytes 3 to 10, 0x72 resets, and the rest give null.
			switch (readFn) {
			case 0x20:
				grid.gotoCell(JavXUtil.byteToInt(startMsg[3],startMsg[4]),JavXUtil.byteToInt(startMsg[5],startMsg[6]),false,JavXUtil.byteToInt(startMsg[7],startMsg[8]),JavXUtil.byteToInt(startMsg[9],startMsg[10]));
				break;
			case 0x4E:
				retByte = grid.SelectReadNext();
				break;
			case 0x52:
				retByte = grid.SelectRead();
				break;
			case 0x72:
				grid.XSelectReset();
				break;
			default:
				pvxHost.synCan(98);
				break;
			}
		}
		else pvxHost.synCan(65);
		return retByte;
	} //gridSelect()

	/**
	 * Find data in the grid.
	 * @param CntlName The grid Name
	 * @param ActiveCtrls The active components
	 */

	public byte[] gridFind(String CntlName, Hashtable ActiveCtrls, int Rows, int Cols) throws NullPointerException {
		byte[] retArr = null;
		// Row and column both 0 are rejected with synCan(60) before the grid is looked up.
		if (Rows == 0x00 && Cols == 0x00) pvxHost.synCan(60);
		else if (ActiveCtrls.containsKey(CntlName)) {
			JScrollPane gridScrollPane = (JScrollPane)ActiveCtrls.get(CntlName);
			JViewport vp = gridScrollPane.getViewport();
			PvxGrid grid = (PvxGrid)vp.getView();
			retArr = grid.XFind(Rows, Cols);
		}
		else pvxHost.synCan(65);
		return retArr;
	}

	/**
	 * Move the cursor to a cell of the grid, or to the grid itself when row and col are 0.
	 * @param CntlName The grid Name
	 * @param ActiveCtrls The active components
	 */

	public void gridGoto(String CntlName, Hashtable ActiveCtrls, int Rows, int Cols) throws NullPointerException {
		// Row and column both 0 move focus to the grid control itself rather than to a cell.
		if (Rows == 0x00 && Cols == 0x00) {
			gotoCtrl(CntlName, ActiveCtrls );
		}
		else if (ActiveCtrls.containsKey(CntlName)) {
			JScrollPane gridScrollPane = (JScrollPane)ActiveCtrls.get(CntlName);
			JViewport vp = gridScrollPane.getViewport();
			PvxGrid grid = (PvxGrid)vp.getView();
			grid.gotoCell(Rows,Cols,true);
		}
		else pvxHost.synCan(65);
	}


	/**
	 * Set the auto type flag of the grid.
	 * @param CntlName The grid Name
	 * @param ActiveCtrls The active components
	 */

	public void gridAuto(String CntlName, Hashtable ActiveCtrls) throws NullPointerException {
		if (ActiveCtrls.containsKey(CntlName)) {
			JScrollPane gridScrollPane = (JScrollPane)ActiveCtrls.get(CntlName);
			JViewport vp = gridScrollPane.getViewport();
			PvxGrid grid = (PvxGrid)vp.getView();
			grid.setAuto(true);
		}
		else pvxHost.synCan(65);
	}

	/**
	 * Find the JFrame a Component sits in.
	 * @param comp The Component.
	 * @return The enclosing JFrame, or null if there is none or an applet is reached first.
	 */

	public JFrame getTopFrame(Component comp) {
		JFrame topFrame = null;
		if (comp != null) {
			Container parent = comp.getParent();
			while (!(parent instanceof JFrame) && !(parent instanceof JApplet) && parent != null) parent = parent.getParent();
			if (parent instanceof JFrame) topFrame = (JFrame)parent;
			else topFrame = null;
		}
		return topFrame;
	}

	/**
	 * Move the focus to the Swing Component.
	 * @param CntlName Swing Component to focus on.
	 * @param ActiveCtrls The Hashtable the Ctrl is stored in
	 */

	public void gotoCtrl(String CntlName, Hashtable ActiveCtrls) throws NullPointerException {
		JComponent srcComp;

		if (ActiveCtrls.containsKey(CntlName)) {
			PvxComponent srcPvxComp = (PvxComponent)ActiveCtrls.get(CntlName);
			if (srcPvxComp instanceof JComponent) {
				srcComp = (JComponent)srcPvxComp;
				// Already focused means nothing to do, and no host error is raised.
				if (srcComp.hasFocus()) return;
				if (!srcComp.isEnabled() || !srcComp.isVisible()) {
					pvxHost.synCan(13);
					return;
				}
				// Re-enables focus requests that focusUpdate turns off for signal-only buttons.
				srcComp.setRequestFocusEnabled(true);
			}
			switch (srcPvxComp.getMajor()) {

			case 68: //Drop Box
				((pvxDropBox)ActiveCtrls.get(CntlName)).requestFocus();
				return;

			case 71: //Grid
				((PvxGrid)((JScrollPane)ActiveCtrls.get(CntlName)).getViewport().getView()).gotoCell(false);
				return;

			case 82:
			case 114: //Radio and Toggle
				// A name without ':' addresses the button group rather than one button.
				if (CntlName.indexOf(':') == -1) {
					boolean hasFocus = false;
					boolean isEnabled = false;
					final int resetFocusFlag = 32000;
					pvxButtonGroup bGroup = (pvxButtonGroup)ActiveCtrls.get(CntlName);
					JToggleButton firstButton = (JToggleButton)bGroup.getElements().nextElement();
					int focusValue = 0;
					// Only a radio carries a focus value; a toggle group keeps 0.
					if (firstButton instanceof pvxRadio) focusValue = ((pvxRadio)firstButton).focusValue;
					// At 32000 or above the group check and the host notification are skipped and
					// focus goes straight to the first button.
					if (focusValue < resetFocusFlag) {
						Enumeration e = bGroup.getElements();
						while (e.hasMoreElements()) {
							JToggleButton b = (JToggleButton)e.nextElement();
							hasFocus = b.hasFocus();
							if (b.isEnabled() && b.isVisible()) isEnabled = true;
							// Stops at the focused button, so isEnabled only covers buttons up to
							// that one.
							if (hasFocus) break;
						}
						if (!isEnabled) {
							pvxHost.synCan(13);
							return;
						}
						// The host is told of focus entering the group before the first button
						// takes it.
						if (!hasFocus) pvxHost.sendCtl(focusValue);
					}
					((JToggleButton)bGroup.getElements().nextElement()).requestFocus();
					return;
				}
				break;

			case 108: //ListBox
				((pvxVarListBox)ActiveCtrls.get(CntlName)).txtFld.requestFocus();
				return;
			} //switch
			try {
				JComponent j = (JComponent)ActiveCtrls.get(CntlName);
				// A scroll pane cannot usefully hold focus, so its view is given it.
				if (j instanceof JScrollPane) ((JScrollPane)j).getViewport().getView().requestFocus();
				else ((JComponent)ActiveCtrls.get(CntlName)).requestFocus();
			} catch (ClassCastException e) {
				pvxHost.synCan(65);
			}
		}
		else pvxHost.synCan(65);
	} //gotoCtrl

	/**
	 * Focus update method.
	 * @param e Focus Event.
	 * @param c The Component whose focus changed.
	 */

	public void focusUpdate(FocusEvent e, PvxComponent c) {
		PvxCanvas cv = MainWin.highCanvas;
		String str = c.getMessage();

		if (str == null) str = "";
		StatusBar statBar = (StatusBar)cv.getTextPlaneView().getStatusBar();

		if (c.hasFocus()) {
			if (statBar != null) {
				if (!str.equals("")) {
					prevMess = str;
					statBar.setMessage(str);
				}
			}
		}
		else if (!e.isTemporary()) {
			if (statBar != null) {
				if (!str.equals("")) statBar.setMessage(prevMess);
			}
			if (c instanceof PvxButtonComponent) {
				// Signal-only buttons stop taking focus from mouse clicks once they lose it
				// permanently.
				if (((PvxButtonComponent)c).getSignalOnly() && c instanceof JComponent) {
					((JComponent)c).setRequestFocusEnabled(false);
				}
			}
		}
		super.focusUpdate(e, c);
	} //focusUpdate()

	public void invokeInEventQue(Runnable runner) throws Exception {
		// invokeAndWait throws when called on the dispatch thread, so it is used only off it, and
		// then blocks until runner has run.
		if (!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeAndWait(runner);
		else super.invokeInEventQue(runner);
	} //invokeInEventQue()

	/**
	 * Pervasive Classes getCurrentWindowContainer.
	 * @return A Container representing the current Window.
	 */

	public Container getCurrentWindowContainer() {
		return MainWin.highDesktop;
	}

	/**
	 * Method getHighCanvas.
	 * @return PvxCanvas
	 */

	public PvxCanvas getHighCanvas() {
		// Null before initSession has built the main window.
		if (MainWin == null) return null;
		return MainWin.highCanvas;
	}

	/**
	 * Is this applet signed when run in browser.
	 */

	public boolean isSigned() {
		boolean ret = false;
		SecurityManager sm = System.getSecurityManager();
		// No security manager means false. A window that passes the top-level check shows without
		// a warning banner.
		if (sm != null && sm.checkTopLevelWindow(MainWin)) ret = true;
		return ret;
	}

	/**
	 * Initialize and display the window
	 * @param firstWin - first window
	 */

	public void initSession(PvxBaseWindow firstWin) {

		if (UIManager.getSystemLookAndFeelClassName().equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) windowPlaf = true;
		else if (UIManager.getSystemLookAndFeelClassName().equals("com.apple.mrj.swing.MacLookAndFeel")) macPlaf = true;

  		//Check if externalFonts are to be loaded.

		if (JavXUtil.params.containsKey("loadexternalfonts")) {
			String fontsToLoad = (String)JavXUtil.params.get("loadexternalfonts");
			StringTokenizer st = new StringTokenizer(fontsToLoad,",");

			while (st.hasMoreTokens()) {
				String t = st.nextToken();
				try {
					URL url = this.getClass().getResource(t);
					// Each comma-separated entry is tried as a class resource first, then as a
					// URL.
					if (url == null) url = new URL(t);
					InputStream in = url.openStream();
		      		Font f = Font.createFont(Font.TRUETYPE_FONT, in);
		      		f = f.deriveFont(Font.PLAIN, 22.0f);
		      		in.close();
		      		System.out.println("Loaded Font: " + t);
				} catch (Exception e) {
					 System.out.println("Error loading Font: " + t);
					 System.out.println("Error Message: " + e.getMessage());
				}
			}
		}

		// Any first window that is not a SwingWindow gets a main window built with null.
		if (firstWin instanceof SwingWindow) MainWin = new MainWindow((SwingWindow)firstWin,(ConnectionControl)pvxHost);
		else MainWin = new MainWindow(null,(ConnectionControl)pvxHost);

		// Needs MainWin to exist, so it has to run after the main window is built.
		screenSize = MainWin.getToolkit().getScreenSize();
	}

	/**
	 * Terminates the main window and the first internal window.
	 * @param win - the current window, may be null.
	 */

	public void endSession(PvxBaseWindow win) {
		if (MainWin == null) return;
		MainWin.setVisible(false);
		MainWin.destroyNxtWind(255);
		// "Window1" is taken to be present; its listeners are removed before the frame is
		// disposed.
		JavXInternalFrame jifw = (JavXInternalFrame)ActiveWindows.get("Window1");
		ActiveWindows.remove("Window1");
		jifw.getCanvas().getTextPlaneView().removeAllListeners();
		jifw.setVisible(false);
		jifw.dispose();
		if (win != null && ((PvxWindow)win).getDeskTopContainer() != null) ((PvxWindow)win).getDeskTopContainer().remove(jifw);
		MainWin.dispose();
	}

	/**
	 * Gets the Number of Column characters and rows characters the windows frame
	 * can display and the current window can display.
	 * @param cnWin - current window object.
	 */

    public Point getViewableColumnsRow(PvxWindow cnWin) {

    	final int scrlPane = 6;
    	final int toolTree = 18;

    	JavXDialogFrame dialFrame;
    	int columns = 0;
    	int rows = 0;

    	PvxCanvas highCanvas = getHighCanvas();
    	Insets borderWidth;

    	Frame frame = highCanvas.getTextPlaneView().getTopFrame();

    	if (frame != null) borderWidth = frame.getInsets();
    	else borderWidth = new Insets(0,0,0,0);

    	if (cnWin instanceof JavXInternalFrame) {
    		JavXInternalFrame p = (JavXInternalFrame)cnWin;
    		Insets in = p.getInsets();
    		columns = (p.getWidth() - (in.left + in.right)) / highCanvas.getTextPlaneModel().getCharWidth();
    		rows = (p.getHeight() - in.top) / highCanvas.getTextPlaneModel().getCharHeight();
    	}
    	else if (frame != null) {
    		columns = (frame.getWidth() - (borderWidth.left + borderWidth.right)) / highCanvas.getTextPlaneModel().getCharWidth();
			// Rows stay in pixels until every bar is subtracted, then divide once. Height 600, top
			// inset 30, menu 20, status 22 gives 528/16 = 33 rows.
			rows = (frame.getHeight() - borderWidth.top);

    		if (frame instanceof JavXDialogFrame) {
    			dialFrame = (JavXDialogFrame)frame;
	    		if (dialFrame.isDialWMnu()) rows -= dialFrame.getJMenuBar().getHeight();
	    		if (dialFrame.statBar) rows -= dialFrame.statusBar.getHeight();
    		}
    		else if (frame instanceof MainWindow) {
    			MainWindow mwFrame = (MainWindow)frame;
    			if (mwFrame.getMenuBar() != null) rows -= JavXUtil.MENUBAR_H;
    			if (mwFrame.statusBar != null) rows -= mwFrame.statusBar.getHeight();
    		}

    		SecurityManager sm = System.getSecurityManager();
    		// A window that fails the top-level check carries the applet warning banner, so its
    		// height is not usable for text.
    		if (sm != null && !sm.checkTopLevelWindow(frame)) rows -= MainWindow.appletWarningBar;
    		rows /= highCanvas.getTextPlaneModel().getCharHeight();
    	}
    	return new Point (columns,rows);
	} //getViewableColumnsRow()

	/**
	 * Get the PvxComponent object.
	 * @param comp The Component
	 * @param actionType The action flags
	 */

	public Obj getObj(PvxComponent comp, int actionType) {
		// A button group is replaced by its first button, so the group must hold at least one.
		if (comp instanceof ButtonGroup) {
			Enumeration e = ((ButtonGroup)comp).getElements();
			comp = (PvxComponent)e.nextElement();
		}
		else if (comp instanceof pvxDropBox) {
			//Flag an open drop box popup
			if (((pvxDropBox)comp).isPopupVisible()) actionType |= 1;
		}
		return super.getObj(comp, actionType);
	} //getObj()

	/**
	 * Show login dialog box.
	 * @param obj - the client object.
	 * @param loginMess - The message to display.
	 * @param privLogin - passed on to the login box.
	 * @param loginTitle - passed on to the login box.
	 */

	public void displayLoginBox(UserLogin obj, String loginMess, String privLogin, String loginTitle) {
		new loginBox(null, loginMess, false, obj, privLogin, loginTitle);
	}

	/**
	 * Read data from a scrollbar
	 * @param scrlBar - pvxScroll
	 * @return int The data
	 */

	public int readScrollBar(PvxComponent scrlBar, int scrlBarId, int whichElev, int forwardBackward) {
		return ((pvxScroll)scrlBar).getPvxValue(scrlBarId, whichElev, forwardBackward);
	}

	/**
	 * Write data to a scrollbar
	 * @param scrlBar - pvxScroll
	 */

	public void writeScrollBar(PvxComponent scrlBar, int scrlBarId, int updateData) {
		((pvxScroll)scrlBar).setPvxValue(scrlBarId, updateData);
	}
} //class
