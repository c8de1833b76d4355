import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

//supports adding to tree

public class pvxTree extends JTree implements ActionListener, SwingListTextComponent
{
int ctlValue;
int options;
int focusValue=0;
int findIndx;
int findRow;
int droppedOn;
int item;
int colSize[];
char colProp[];
char sep;
char sepload;
byte major;
boolean hasFocus;
boolean auto;
String message;
String prevMess;
String format;
KeyStroke key;
private MainWindow applet;
protected ConnectionControl conCon;
protected Vector nodeBMPs; //Images read from the format
DefaultMutableTreeNode pvxNodes; //root, passed in
TextPlaneMouseListener mlist;
boolean bmpsInData; //if nodes have bmp ref in them
ConcretePvxFocusSubject focusSubject;
RightMouseListener rml;
PropertyListHelper plh;
SwingListKeyEventHandler keh;//holds the key, mouse and selection listeners
PvxGUIManager guiMngr;

	public pvxTree(int ctlValue,String message,Font font,int options,
				String tip,KeyStroke hotKey,byte major,
				String format,int sep,MainWindow applet,DefaultMutableTreeNode pvxNodes
				,int mouseListenerOption)
	{ 
		super(new DefaultTreeModel(pvxNodes));
		super.setRootVisible(false);
		this.pvxNodes=pvxNodes;
		this.applet=applet;
		// guiMngr has to be set before scanFormat, which loads the node images through it.
		guiMngr=(PvxGUIManager)applet.conCon.getPvxGuiManager();
		conCon=applet.conCon;
		this.ctlValue=ctlValue;
		setFont(font);
		this.ctlValue=ctlValue;
		this.options=options;
		this.message=message;
		scanOptions();
		this.sep=(char)sep;
		scanFormat(format);
		this.major=major;
		getSelectionModel().setSelectionMode
   				(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setHotKeyCh(hotKey);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setVisible(true);
		// tip must not be null.
		if (!tip.equals("")) setToolTipText(tip);
		addFocusListener(new FocusEventHandler(this));     
		// keh holds the eom byte, so getEOM and getSelectTxt depend on it.
		keh=new SwingListKeyEventHandler(this,new pvxKeyListener(conCon,true));
		addKeyListener(keh);
		addMouseListener(keh);
		addTreeSelectionListener(keh);
		mlist=applet.highCanvas.getTextPlaneView().getMouseEventHandler();
		if (mouseListenerOption != 0){
			rml=new RightMouseListener(mouseListenerOption,applet);
			addMouseListener(rml);
		}
		focusSubject=new ConcretePvxFocusSubject(this,conCon,guiMngr);
	}
		
	/**	Removes the listeners added by this control
	*/
	public void removeAllPvxListeners(){
		removeKeyListener(keh);
		removeMouseListener(keh);
		removeTreeSelectionListener(keh);
		// mlist is only attached while disabled; removing a listener that is not attached has no
		// effect.
		removeMouseMotionListener(mlist);
		if (rml != null) removeMouseListener(rml);
		focusSubject.removeAll();
	}
	
	/**	Value(s) are string separated by sep
	*		We match node names level by level
	*		Parse string - array[]
	*		Start with root
	*		if the last name doesn't match signal an invalid selection
	*		blank clears the selection
	 * @param value
	 */
	public void setSelectedVal(String value){
		//check blank is clearSelection
		if (value.equals("")) {
			clearSelection();
			return;
		}
		StringTokenizer st = new StringTokenizer(value,"" + sep);
		String[] branch=new String[st.countTokens()];
		//split the value into node names
		for (int i=0,j=st.countTokens(); i < j; i++)
			branch[i] = new String(st.nextToken());
		int jj=branch.length;
		DefaultMutableTreeNode treeNode = pvxNodes;
		DefaultMutableTreeNode branchNode = treeNode;
		// Walks down one name per level and stops at the first name that does not match or at the
		// first leaf. The selection is made only if the node reached carries the last name. With
		// sep '/' and leaf B under A, "A/B/C" stops at B, "B" does not match "C", and 11 is
		// signalled.
		for(int i=0 ; i<jj ; i++) {
			branchNode=getChildWithString(treeNode,branch[i]);
			if (branchNode == null) {
				i=jj;
			} else {
				if (branchNode.getChildCount() == 0) {
					treeNode=branchNode;
					i=jj;
					continue;//stop at a leaf
				}
				treeNode=branchNode;
			}
		}
		TreePath newPath=new TreePath(treeNode.getPath());
		if (newPath.getLastPathComponent().toString().equals(branch[jj-1])){
			setSelectionPath(newPath);
		} else {
			conCon.synCan(11);
		}
	}

	/** Returns the sep separated path text of the indx'th pvx row as byte[]
	*	-1 uses the selected row
	*/
	public byte[] findTxt(int indx ){
		if (indx == -1){
			indx=getPvxMaxSelectionRow()-1;//1 based, 0 if none
		}else {
			indx=indx-1;//0 base calc
		}
		if (indx == -1) {conCon.synCan(11);return null;}
		TreeNode node = getNodeAtIndeX(indx);
		if (node == null) {
			conCon.synCan(11);
			return null;
		} else { //Build the pvx string
			Object[] userPath = ((DefaultMutableTreeNode)node).getUserObjectPath();
			Object path = null;
			int mAx = userPath.length;
			StringBuffer pv = new StringBuffer();
			// Starts at 1 to leave out the hidden root.
			for(int i=1 ; i<mAx ; i++) {
				if (userPath[i] instanceof TreeNode){
					pv.append(((DefaultMutableTreeNode)userPath[i]).toString()).append(sep);
				} else if (userPath[i] instanceof PvxNode){
					path = ((PvxNode)userPath[i]).toString();
					pv.append(path).append(sep);
				}
			}
			pv.deleteCharAt(pv.length()-1);//Remove last seperator
			return JavXUtil.getBytes(pv.toString());
		}  
	}
	
	/** Finds the node at the given pvx index, counting all nodes depth first
	*/
	private TreeNode getNodeAtIndeX(int indx)
	{
		// Rows here are pvx rows, not JTree rows: every node below the hidden root is counted
		// depth first, collapsed or not, starting at 1 for the root's first child. For root
		// children A (children A1, A2) and B, the rows are A=1, A1=2, A2=3, B=4, and
		// getNodeAtIndeX(2) returns A2. Passing -1 sets findRow to 0, which never matches, so the
		// walk ends with findIndx holding the total node count.
		int jAx = pvxNodes.getChildCount();
		//setup for recursive counting
		findRow=indx+1;
		findIndx=0;
		TreeNode node=null;
		if(jAx>0){
			for(int i=0;i<jAx;i++){
				findIndx++;
				node=getNodeAtPvxIndex(pvxNodes.getChildAt(i));
				if (node!=null) return node;
			}
		}
		return node;
	}
	
	/** Recursive search for the node at the pvx index
		findIndx & findRow are index count
		terminate condition is true when both value are the same
	 */
	public TreeNode getNodeAtPvxIndex(TreeNode tNode)
	{
		if(findIndx==findRow) return tNode;
		
		if(!tNode.isLeaf()) {  
			int jLen = tNode.getChildCount();
			if (jLen>0){
				for( int j=0;j < jLen;j++){
					findIndx++;
					TreeNode child=tNode.getChildAt(j);
					if(findIndx==findRow) return child;
					TreeNode node=getNodeAtPvxIndex(child);//get node & return if available
					if(node!=null) return node;// else keep looking
				}
			}
		}
		return null;//at leaf
	}
	
	/** Returns the indx'th row text as byte[] after the eom marker
	*	and two 0xff control bytes
	*/
	public byte[] getSelectTxt(int indx){
		if (indx == -1){
			indx=getPvxMaxSelectionRow();	
		}
		byte[] txta=findTxt(indx);//findTxt takes the 1 based row
		if (txta == null){ 
			 conCon.synCan(11);
			 return null;
		}
		// Layout is eom, 0xFF, 0xFF, then the text bytes.
		byte[] otputa=new byte[txta.length+3];//byte for eom & 2 for control
		System.arraycopy(txta,0,otputa,3,txta.length);
		otputa[0]=getEOM();
		otputa[1]=(byte)(-1);
		otputa[2]=(byte)(-1);
		return otputa;
	}

	/** Returns the pvx row of the selected node, 0 if none is selected
	*/
	public int getPvxMaxSelectionRow(){
		TreePath tPath = getSelectionPath();
		if (tPath != null){
			getNodeAtIndeX(-1);//counts all nodes
			int maxRows=findIndx;
			// Each probe resets the counters. On a match findIndx equals i+1, the 1-based pvx row
			// of the selection. The method returns 0 when nothing is selected.
			for (int i=0;i < maxRows;i++){
				TreeNode tNode=getNodeAtIndeX(i);
				if (tNode != null && tPath.getLastPathComponent() == tNode)
				  return findIndx;
			}
		}
		return 0;
	}

	/**  Reads the node bmps listed between the braces of the format
	*	and sets the tree icons from them
	 * @param format
	 */
	public void scanFormat(String format){
		this.format = format;
		if (format.indexOf('{') != -1){
			// The icon list lies between the first '{' and the last '}' and is split on '|'.
			String bmpList = format.substring(format.indexOf('{') + 1,format.lastIndexOf('}'));
			StringTokenizer st = new StringTokenizer(bmpList,"|");
			nodeBMPs =new Vector();
			String st1;
			DefaultTreeCellRenderer tCellR= new DefaultTreeCellRenderer();
			while (st.hasMoreTokens()) {
				st1=st.nextToken();
				Image img=guiMngr.uniGetImage(st1,true,this);
				nodeBMPs.addElement(img);
			}
			// Icon order by count: 1 icon is used everywhere; 2 gives leaf, then open and closed;
			// 3 to 6 give leaf, closed, open, and the rest are ignored. Any other count gets a
			// plain default renderer. Without '{' the current renderer is kept.
			switch (nodeBMPs.size()){
			case 3:
				//leaf;closed;opened
				tCellR.setLeafIcon(new ImageIcon((Image)(nodeBMPs.elementAt(0))));
				tCellR.setOpenIcon(new ImageIcon((Image)(nodeBMPs.elementAt(2))));
				tCellR.setClosedIcon(new ImageIcon((Image)(nodeBMPs.elementAt(1))));
				setCellRenderer(tCellR);
				break;
			case 2://leaf;opened and closed
				tCellR.setLeafIcon(new ImageIcon((Image)(nodeBMPs.elementAt(0))));
				tCellR.setOpenIcon(new ImageIcon((Image)(nodeBMPs.elementAt(1))));
				tCellR.setClosedIcon(new ImageIcon((Image)(nodeBMPs.elementAt(1))));
				setCellRenderer(tCellR);
				break;
			case 1://same icon for leaf,open,closed
			{
				ImageIcon icon = new ImageIcon((Image)nodeBMPs.elementAt(0));
				tCellR.setLeafIcon(icon);
				tCellR.setOpenIcon(icon);
				tCellR.setClosedIcon(icon);
				setCellRenderer(tCellR);
				break;
			}
			case 6:
			case 5:
			case 4://leaf,closed,open
				tCellR.setLeafIcon(new ImageIcon((Image)(nodeBMPs.elementAt(0))));
				tCellR.setOpenIcon(new ImageIcon((Image)(nodeBMPs.elementAt(2))));
				tCellR.setClosedIcon(new ImageIcon((Image)(nodeBMPs.elementAt(1))));
				setCellRenderer(tCellR);
				break;
			default:
				setCellRenderer(tCellR);
				break;
			}
		}
		//Root handles operate on option 2^18
		if ((JavXUtil.optShowTreeLines & options) != 0)
			setShowsRootHandles(true);
		else
			setShowsRootHandles(false);
		setEditable(false);
	}
    
    
	/** Decodes options bits
	 */
	 public void scanOptions(){

		// Bits only turn features on; a clear bit leaves the current state as it is.
		if ((options & JavXUtil.optNoBorder) != 0) {//no border
			setBorder(null);    
		}
		if ((options & JavXUtil.optDisabled) != 0) {//Disable
			setEnabled(false);
		}
		
		if ((options & JavXUtil.optAuto) != 0) {//Automatic for getfocus
			auto=true;    
		}
		if ((JavXUtil.optBmpInData & options) != 0)
			bmpsInData=true;
	}
  
	public void doClick(int x){}
  
	//access methods
	public void setAuto(boolean auto)
	{
		this.auto=auto;
	}
	public boolean getAuto(){
		return auto;
	}
	/**
	 * The hotkey is registered for the focused window, so it pulls focus to the tree when it does
	 * not already have it.
	 */
	public void actionPerformed(ActionEvent e){//for Hotkey
		if (!hasFocus){
			requestFocusInWindow();
		}
		keh.setChanged(false);
	}
	public byte getMajor(){
		return major;
	}
	/** register this control as the current control for the applet
	 */  
	public void registerCtl(){
		applet.setHighCtrl(this);
	}
	/** For the new MouseMotionLiserner; record we lost focus. See {@link TextPlaneMouseListener}
	 */
	public void registerCtlLostFocus(){
		applet.highCanvas.getTextPlaneView().getMse().setLstCtrlToLoseFocus(ctlValue);
	}
	/**	override to change motion listener; See {@link TextPlaneMouseListener}
	*/
	public void setEnabled(boolean val){
		// The guard keeps the motion listener from being added twice. While disabled, the text
		// plane mouse handler listens for motion on this tree, and enabling removes it.
		if (val != isEnabled()){
			// scanOptions can disable the tree from the constructor before mlist is assigned, so
			// the handler is fetched here.
			if (mlist == null)
				mlist=applet.highCanvas.getTextPlaneView().getMouseEventHandler();
			if (val)
				removeMouseMotionListener(mlist);
			else
				addMouseMotionListener(mlist);
			super.setEnabled(val);
		}
	}
	public int getCtl(){
		return ctlValue;
	}
	public String getProps(){
		return ",CurrentItem,DroppedOn,Fmt,Item,ItemCount,"
				+ "ItemText,SelectCount,SelectIndex,SelectItem,Sep,SepLoad"
				+ ",SignalOnExit,MouseOver,,Sort,Expanded,";
	}
	/** Get(prop), Read-Only return props based on that asigned
	*  to control (vs obj prop consts) from controls
	*/
	public String getPropVal(String prop,boolean droped){
		if (!pvxTable.tableProps.containsKey(prop))
			  return "";
		int pvxProp=((Integer)pvxTable.tableProps.get(prop)).intValue();
		switch (pvxProp){
		case pvxTable.SELECTITEM:
		case pvxTable.SELECTINDEX:
		case pvxTable.CURRENTITEM://selected row
			return ""+ getPvxMaxSelectionRow();
		case pvxTable.ITEMCOUNT://count of all nodes
			getNodeAtIndeX(-1);
			return ""+findIndx;
		case pvxTable.DROPPEDON:
			return ""+droppedOn;
		case pvxTable.ITEMTEXT:
			return JavXUtil.getString(findTxt(item));
		case pvxTable.SEP:
			return ""+sep;
		case pvxTable.FMT:  return format;
		case pvxTable.ITEM:return ""+item;
		case pvxTable.MOUSEOVER://mouse over
			if (keh.isMse_over())
				return "0";
			else
				return "-1";

		case pvxTable.SELECTCOUNT: //selection count
			if(getSelectionCount()!=0)
				return ""+getSelectionCount();
			return ""+0;  
		case pvxTable.SEPLOAD:return ""+sepload;
		case pvxTable.VALUE://path text of the selected row
		  // This uses JTree visible rows, not pvx rows, so it only counts expanded nodes.
		  int maxIndx = getMaxSelectionRow();
		  if(maxIndx != -1){
				Object[] o= getPathForRow(maxIndx).getPath();
				int oLen=o.length;
				StringBuffer pv=new StringBuffer();
				for(int i=1 ; i<oLen ; i++) {
					DefaultMutableTreeNode tNode = (DefaultMutableTreeNode)o[i];
					pv.append(tNode.toString()).append(sep);
				}
				pv.deleteCharAt(pv.length()-1);//Remove last seperator
				return pv.toString();
			}
			conCon.synCan(11);
			return "";
		}
		return "";
	}
	/** Set(prop,value,) does SetPvxProps for controls
	*
	*/
	public void setPropVal(String prop,String val,boolean loadingIgnored){
		if (!pvxTable.tableProps.containsKey(prop))	return;
		int pvxProp=((Integer)pvxTable.tableProps.get(prop)).intValue();
		
		switch (pvxProp){
		case pvxTable.SELECTITEM:
		case pvxTable.SELECTINDEX:
		case pvxTable.CURRENTITEM://select row
			if (Character.isDigit(val.charAt(0))){
				int indx=Integer.parseInt(val)-1;
				if (indx >= 0 ){
					TreeNode tNode=getNodeAtIndeX(indx);
					if (tNode != null) {
						if (tNode instanceof DefaultMutableTreeNode) {
							TreePath tPath=new TreePath(
													((DefaultMutableTreeNode)tNode).getPath());
							setSelectionPath(tPath);
						}
					}
				}
			}
			break;
		case pvxTable.SELECTCOUNT://selection count, only 0 supported
			if (Character.isDigit(val.charAt(0))){
				int cntMod=Integer.parseInt(val);
				if (cntMod == 0)
					clearSelection();
				else
					conCon.synCan(41);
			}
			break;		
		case pvxTable.SEP:
		case pvxTable.SEPLOAD://load separator also sets the separator
		  // The load separator also becomes the value separator.
		  if (pvxProp == pvxTable.SEPLOAD) sepload=val.charAt(0);
		  sep=val.charAt(0);
		  break;
		case pvxTable.ITEM:
			if (Character.isDigit(val.charAt(0))){
				item = Integer.parseInt(val);
			}
			break;
		case pvxTable.DROPPEDON:
			if (Character.isDigit(val.charAt(0))){
				droppedOn = Integer.parseInt(val);
			}
			break;
		case pvxTable.FMT:
			scanFormat(val);
			break;
		case pvxTable.EXPANDED://1 expands, otherwise collapses
			if (Character.isDigit(val.charAt(0))){
				int jmod=Integer.parseInt(val);
				if (jmod == 1){
					// getRowCount is read again on each pass, so rows shown by an expand are
					// expanded in turn and the whole tree opens.
					for(int i=0; i<getRowCount(); i++){
						expandRow(i);
					}
				} else {
					int row = getRowCount();
					clearSelection();
					for(int i=0; i<row; i++) {
						collapseRow(i); 
					}
				}
			}
			break;
		case pvxTable.ITEMTEXT:
			loadTxt(val,-1);
			break;
		case pvxTable.VALUE:
			conCon.synCan(11);
		}	
	}
  
	/**	ctl name is "Ctl" followed by the ctl value
	*/
	public String getCtlString(){
		return  new StringBuffer().append("Ctl").append(ctlValue).toString();
	}

	/**	Returns the selected row number (msb,lsb) after the
	*	eom marker in the first byte
	*	selected row must start a 1
	*/
	public byte[] getSelectedPvxRow(){
		int row=getPvxMaxSelectionRow();
		byte[] selecta=new byte[3];
  
		selecta[0]=getEOM();
		// The row is sent big endian in two bytes. For example, 300 becomes 0x01, 0x2C.
		selecta[1]=(byte)((row>>8) & 0xff);
		selecta[2]=(byte)(row & 0xff);
  
		return selecta;
	}
	
	public byte getEOM()
	{
		return keh.getEOM();
	}
	
	public void setEOM(byte eom)
	{
		keh.setEOM(eom);
	}

	///////////////////////////////////
	//Routines related to tree loading
	///////////////////////////////////

	/**
	* Loads the text into the tree
	* indx -2 replaces the tree, split by the last character of the text
	* indx -1 adds the branch below its matching nodes
	* otherwise inserts at the row; blank text removes the node at the row
	*/
	public void loadTxt(String text, int indx)
	{
		DefaultMutableTreeNode treeNode = pvxNodes;
		String strsep="";
		if (indx == -2){//replace		

			//blank text clears the tree
			if (text.equals("")) {
				treeNode.removeAllChildren();
				((DefaultTreeModel)getModel()).reload(treeNode);
				return;
			}
			//last character is the load separator
			sepload = text.charAt(text.length() - 1);
			strsep = "" + sepload;
		 
			treeNode.removeAllChildren();
			StringTokenizer st = new StringTokenizer(text,"" + strsep);
			String[] branch=new String[st.countTokens()];
			for (int i=0,j=st.countTokens(); i < j; i++) {
			   branch[i] = new String(st.nextToken());
			}
			//load each part as a branch
			int jMax=branch.length;
			for(int j=0 ; j<jMax ; j++) {
			  loadTxt(branch[j],-1);
			}
				
		} else {
			if (text.equals("")) {
				//blank text removes the node at indx
				TreeNode node=getNodeAtIndeX(indx);
				if(node != null && node instanceof DefaultMutableTreeNode)
					((DefaultTreeModel)getModel()).removeNodeFromParent((DefaultMutableTreeNode)node);
				return;
			}
		}
		// strsep is non-empty only after a replace, which has already loaded every part.
		if (strsep.equals("")){
			StringTokenizer st = new StringTokenizer(text,"" + sep);
			String[] branch=new String[st.countTokens()];
			for (int i=0,j=st.countTokens(); i < j; i++) {
				branch[i] = new String(st.nextToken());
			}
  
			if (indx == -1){
				if (pvxNodes.getChildCount() == 0){//Testing root
					addToNodes(branch,pvxNodes,indx);
				} else {
					//Move down the matching nodes
					int snIndx=0;
					treeNode = pvxNodes;
					int jMax=branch.length;
					DefaultMutableTreeNode branchNode = treeNode;
					for(int i=0 ; i<jMax ; i++) {
						branchNode=getChildWithString(treeNode,branch[i]);
						if (branchNode == null) {
							snIndx=i;
							i=jMax;
						} else {
							// Names left over after a matched leaf go under that leaf. For leaf B
							// under A, "A/B/C/D" adds C with child D under B.
							if (branchNode.getChildCount() == 0) {
								treeNode=branchNode;
								snIndx=i+1;
								i=jMax;
								continue;//stop at a leaf
							}
							treeNode=branchNode;
							snIndx=i+1;
						}
					}
					//keep the names not matched in the tree
					int mAx=(branch.length-snIndx);
					String[] nArray = new String[mAx];
					for (int i=0; i <mAx; i++) 
						nArray[i]=branch[i+snIndx];
					addToNodes(nArray,treeNode,indx);
				}
			} else {
				addToNodes(branch,pvxNodes,indx);//Specific row
			}
		}
	}

	/** Adds the branch below treeNode, or for indx other than -1
	* inserts it in place of the node at indx
	* @param branch node names
	* @param treeNode node to add to
	* @param indx row to insert at, -1 to add
	*/
	public void addToNodes(String[] branch,DefaultMutableTreeNode treeNode,
						int indx)
	{
		if (branch.length < 1) return;
		DefaultMutableTreeNode branchNode = null;
		// The selection path is captured before the model reload so it can be expanded and
		// scrolled back into view afterwards.
		TreePath tPath=getSelectionPath();//could be null
		
		if (indx == -1){
	    	branchNode=buildTreeBranch(branch,-1);
	    	treeNode.add(branchNode);
		} else {
			branchNode = (DefaultMutableTreeNode)getNodeAtIndeX(indx);
			if (branchNode !=null){
				DefaultMutableTreeNode parent=(DefaultMutableTreeNode)branchNode.getParent();
				int childInd=parent.getIndex(branchNode);
				//Look for the parent's name in the branch
				String siblingLabel=((PvxNode)(parent.getUserObject())).getName();
				int jMax=branch.length;          
				int snIndx=-1;
				// Searches from the end for the last occurrence of the parent's name. The names
				// after it are built as the new branch. Matching here ignores case.
				for(int j=(jMax-1) ; j>-1 ; j--) {
					String rLabel=branch[j];
					if (bmpsInData)
						rLabel=stripBmpFromData(rLabel);
					if (rLabel.equalsIgnoreCase(siblingLabel)){
						snIndx=j;
						j=0;//terminate
					}          
				}
				DefaultMutableTreeNode newNode;
				if (snIndx == -1){
					newNode=buildTreeBranch(branch,snIndx);
				} else {
					newNode=buildTreeBranch(branch,snIndx + 1);
				}
				// The new branch goes in at the position of the node at indx, which moves that
				// node down one place.
				parent.insert(newNode,childInd);
				branchNode=parent;
			} else conCon.synCan(11);
		}
		((DefaultTreeModel)getModel()).reload(treeNode);
		if (tPath!=null && (branchNode!=null)){
			expandPath(tPath);
			TreePath nPath=new TreePath(branchNode.getPath());
			scrollPathToVisible(nPath);
		}
	}

	/**
	 * Builds a chain of nodes and returns its top. Each PvxNode takes its array index. With row
	 * -1, {A,B,C} gives A with child B with child C; with row 1, B with child C. A one-name array,
	 * or a row at or past the last index, gives only the leaf.
	 */
	public DefaultMutableTreeNode buildTreeBranch(String[] branch,int row)
	{
		int jMax=branch.length-1;
		DefaultMutableTreeNode b=
			new DefaultMutableTreeNode
			(new PvxNode(jMax,branch[jMax],bmpsInData));
		DefaultMutableTreeNode branchNode=b;
		DefaultMutableTreeNode savNode;
		int node=row;
		if (jMax != 0 && (row < jMax)) {
			node=jMax - 1;
			b = new DefaultMutableTreeNode(new PvxNode(node,branch[node],bmpsInData));
			b.add(branchNode);
			savNode=b;
			branchNode=savNode;
			for(int i=node-1 ; i>=Math.max(row,0) ; i--) { 
				savNode=b;
				b = new DefaultMutableTreeNode(new PvxNode(i,branch[i],bmpsInData));
				b.add(savNode);
				branchNode=b;
			}
		}
		return branchNode;
	}
	/**	stripBmpFromData(String) e.g. "{!c:\\colados\\red_l.bmp}p1=7"
	* removes a leading bmp reference
	*/
	public String stripBmpFromData(String nA){
		// A name like "{!x.bmp}p1" becomes "p1". Without a '}' the name is left as it is.
		if (nA.startsWith("{!")){
			int is1 = nA.indexOf("}");
			if (is1 != -1){
				nA = nA.substring(is1 + 1);
			}
		}
		return nA;
	} 
	
	/** Finds childNode of name and element passed in
	* @param node Node to search children
	* @param nName name of Child looking for
	* @return DefaultMutableTreeNode if found, null if not found
	*/
	public DefaultMutableTreeNode getChildWithString(DefaultMutableTreeNode node,String nName)
	{
		int jLen = node.getChildCount();
		for( int j=0;j < jLen;j++){
				DefaultMutableTreeNode chnode=
					(DefaultMutableTreeNode)node.getChildAt(j);
			if (bmpsInData)
				nName=stripBmpFromData(nName);
			// Matching is case sensitive, and the first of any duplicate children wins.
			if (nName.equals(chnode.toString()))
				return chnode;
		}
		return null; //default
	}

	public boolean isManagingFocus(){
		return true;
	}
	
	public boolean isFocusTraversable(){
		return true;
	}

	/**	Returns Status Bar Message
	*/
	public String getMessage(){
		return message;
	}
	
	/**	Sets Status Bar Message
	*/
	public void setMessage(String val){
		message=val;
	}

	/**	Sets the value signalled when focus is gained
	*/
	public void setFocusVal(int val){
		focusValue=val;
	}
	
	/**	Returns the value signalled when focus is gained
	*/
	public int getFocusVal(){
		return focusValue;
	}
	/**	Returns if controls signals on exit
	*/
	public boolean getSignalOnLostFocus(){
		return (options & JavXUtil.optSignlExit) != 0;
	}
	
	/**	Sets or Clears the signalOnExit attribute
	* pass in true to set.
	*/	
	public void setSignalOnLostFocus(boolean val){
		options=JavXUtil.turnOnOrOffBit(val,options,JavXUtil.optSignlExit);
	}

	/**	Always false for this control
	*/	
	public boolean isLoading(){
		return false;
	}
	
	/**	Returns the right mouse listener
	*/
	public RightMouseListener getRightMouseListener(){
		return rml;
	}
	
	public void updateMNEM_W(MNEM_WSubject subject){
	}

	public void load(MNEM_WSubject subject)
	{
	}
  
	public PropertyListHelper getPropertyListHelper(){
		return plh;
	}

	public void setPropertyListHelper(PropertyListHelper plh){
		this.plh=plh;
	}
	
	public void setFocusSubject(ConcretePvxFocusSubject cecfs){
		this.focusSubject=cecfs;
	}
	
	public ConcretePvxFocusSubject getFocusSubject(){
		return focusSubject;
	}

	/** Set Hotkey character, replacing the one registered before
	 * @param oKey javax.swing.keystroke
	 */	 
	public void setHotKeyCh(KeyStroke oKey){
		// The earlier hotkey is dropped so only one stays registered.
		if (key != null){
			unregisterKeyboardAction(key);
		}
		key = oKey;
		registerKeyboardAction(this,key,JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	public String getHotKeyCh(){
		if (key == null)
			return "";
		return ""+(char)key.getKeyCode();
	}

	/** *Local* Focus Listener Class
	 */
	static class FocusEventHandler extends FocusAdapter{
		private final pvxTree tree;

		FocusEventHandler(pvxTree tree){
			this.tree = tree;
		}
		public void focusGained(FocusEvent fe){
			tree.hasFocus=true;
			tree.registerCtl();
			Component comp=tree.applet.highCanvas.getTextPlaneView().getStatusBar();
			if (comp != null && !tree.message.equals("")){
				//need to check for null if changing windows
				StatusBar mwmsg=(StatusBar)comp;
				// The previous message is kept so focusLost can restore it under the same
				// non-blank check.
				tree.prevMess=mwmsg.getMessage();
				mwmsg.setMessage(tree.message);
			}
			// The focus value is signalled only when focus comes from another control. Regaining
			// it right after this tree lost it is not signalled.
			if (tree.focusValue != 0){
				int lcFocaLoss=tree.applet.highCanvas.
						getTextPlaneView().getMse().getLstCtrlToLoseFocus();
				if (lcFocaLoss != tree.ctlValue) //not on self
					tree.focusSubject.notifyCtlEventObservers(tree.focusValue);
			}
			tree.keh.setChanged(false);
		}

		public void focusLost(FocusEvent fe){
			tree.hasFocus=false;

			// A temporary loss keeps the status message and does not signal exit.
			if (!fe.isTemporary()){
				Component comp=tree.applet.highCanvas.getTextPlaneView().getStatusBar();
				if (comp != null && !tree.message.equals("")){
					StatusBar mwmsg= (StatusBar)comp;
					mwmsg.setMessage(tree.prevMess);
				}
				if ((tree.options & JavXUtil.optSignlExit) != 0){//signal on exit
					tree.focusSubject.notifyCtlEventObservers(tree.ctlValue);
				}
			}
			tree.keh.setChanged(false);
			// Records this control so the next focusGained can tell a return to itself.
			tree.registerCtlLostFocus();
		}
	}//end FocusListener class

	/**	Adds a right mouse listener for the option
	*/
	public void addRightMouseListener(int option){
		rml=new RightMouseListener(option,applet);
		addMouseListener(rml);
	}

	/**	Records the 1 based row at the dropped location
	*/
	public void setDroppedOn(Point rslt){
		// getRowForLocation gives -1 off any row, so droppedOn becomes 0 there and otherwise holds
		// a 1-based visible row.
		droppedOn=getRowForLocation(rslt.x,rslt.y);
		droppedOn++;
	}

	/**	return result of droppedOn pt
	**/
	public int getDroppedOn(){
		return droppedOn;
	}
}
