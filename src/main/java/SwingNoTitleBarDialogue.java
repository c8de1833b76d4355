/*
 * A borderless window owned by a JFrame that shows a character-cell text plane from a
 * DefaultPvxCanvas and holds controls and child internal frames in its layered pane. The
 * constructor builds the canvas, sizes the window from character cells in setUpFrame, places it in
 * pixels and hands its ActiveCtls table to the GUI manager as the high-active control set. Focus,
 * focusability and front-ordering calls are refused while PvxGUIManager.WINDOW_ON_TOP names
 * another window. Controls live in the MODAL_LAYER, where removeAllCtrl and scrlRemoveCtls find
 * and remove them. dispose releases the manager's references, the canvas and the window listener,
 * and most PvxComponent methods return fixed values.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JWindow;

/**
 * This is not really a Dialogue. It
 * provides a window with no title bar.
 */

public class SwingNoTitleBarDialogue extends JWindow implements SwingWindow, PvxComponent {


    /**
     * Holds the text plane model and view that the window reads its cell sizes from; dispose calls
     * setToNull on it and then clears the field.
     */
    public PvxCanvas canvas;
    public PvxCanvas owner;
    public PrintPlane printableCvs;




    JDesktopPane desktop;

    private boolean windScrllWidth = false;
    private boolean windScrllHeight = false;



    /**
     * Active controls keyed by id strings such as "Ctl12", with "Ctl12:3" for button sub-items;
     * the same object is registered with the GUI manager, and dispose sets the field to null, so
     * nothing may use it after dispose.
     */
    private Hashtable ActiveCtls = new Hashtable();


    /**
     * Requested size in character columns and rows; setUpFrame multiplies these by the plane's
     * character width and height to get pixels.
     */
    int argWidth, argHeight;

    int mnuBarCtl = -500000;


    /**
     * Becomes false in setUpFrame when the top-level window check fails under a security manager.
     */
    boolean secure = true;

    boolean resizable;

    boolean rszWScrl;

    boolean multiActive;

    PvxHost applet;

    /**
     * Pixel size right after setUpFrame; MyCompListener uses it as the largest size a resize may
     * keep.
     */
    int origWidth, origHeight;

    int retoreWidth, restoreHeight;

    JFrame parent;

    /** The TextPlaneModel of the canvas. */
    TextPlaneModel planeModel;
    /** The TextPlaneView of the canvas. */
    TextPlaneView planeView;
    pvxWindowListener pwl;

    /**
     * Position and size arguments are in character cells; the canvas has to be built before
     * planeModel and planeView are read, and both have to be set before setUpFrame, which reads
     * their cell sizes.
     */
    public SwingNoTitleBarDialogue(int xPos,int yPos, int width,int height,int[] cols,int options, boolean resizable,
                                 PvxHost applet, boolean multiActive, JFrame parent) {
        super(parent);
        this.parent = parent;
        this.resizable = resizable;
        rszWScrl = false;
        this.multiActive = multiActive;
        this.applet = applet;
        argWidth = width;
        argHeight = height;



        canvas = new DefaultPvxCanvas(xPos,yPos,argWidth,argHeight,2,cols,
                           options,resizable,"",this.applet);

        planeModel = canvas.getTextPlaneModel();
        planeView = canvas.getTextPlaneView();

        setUpFrame();


        pwl = new pvxWindowListener(this,this.applet);
        addWindowListener(pwl);
        // Converts cells to pixels: with 8-pixel columns, xPos 10 and a 2-pixel plane border, x is
        // 78; with 16-pixel rows, yPos 5 and a top inset of 0, y is 80.
        setLocation(planeModel.getCharWidth() * xPos - planeModel.getPlaneBorder(),
                    planeModel.getCharHeight() * yPos - getInsets().top);

        planeModel.addDialFrm(false);
        // Registers this window's own table, so removeAllCtrl and dispose can later tell by
        // identity whether the manager still points at it.
        this.applet.getPvxGuiManager().setHighActiveCtrls(ActiveCtls);

        // Taken after setUpFrame has called setSize, so these are the initial pixel dimensions.
        origWidth = getWidth();
        origHeight = getHeight();

        retoreWidth = origWidth;
        restoreHeight = origHeight;



        // Only windows that are not multi-active get a glass pane, and it starts hidden.
        if (!multiActive) {

            setGlassPane(new PvxGlassPane(applet));
            getGlassPane().setVisible(false);

        }

    }


    public void removeAllPvxListeners(){

    }

    public String getTitle() {

        return "";

    }

     /**
      * Forwards the request only when no window is on top or this window is the one on top;
      * otherwise the request is silently dropped.
      */
     public void requestFocus () {

        if(PvxGUIManager.WINDOW_ON_TOP == null) {

            super.requestFocus();

        }

        else if( (PvxGUIManager.WINDOW_ON_TOP != null) && (PvxGUIManager.WINDOW_ON_TOP == this) ) {

            super.requestFocus();

        }

        else if( PvxGUIManager.WINDOW_ON_TOP != null && PvxGUIManager.WINDOW_ON_TOP != this){

            return;

        }

     }

	/**
	 * Returns the superclass result when no window or this window is on top, and false while
	 * another window is on top.
	 */
	public boolean requestFocusInWindow() {

     		if(PvxGUIManager.WINDOW_ON_TOP == null) {

          		return super.requestFocusInWindow();

     		}

			if( (PvxGUIManager.WINDOW_ON_TOP != null) && (PvxGUIManager.WINDOW_ON_TOP == this)) {

			          return super.requestFocusInWindow();

			}

			else if( PvxGUIManager.WINDOW_ON_TOP != null && PvxGUIManager.WINDOW_ON_TOP != this) {

			          return false;
			}

			return true;

	}


   /**
    * Reports the window as not focusable while another window is on top.
    */
   public boolean isFocusable() {

	   if(	( PvxGUIManager.WINDOW_ON_TOP != null ) && ( PvxGUIManager.WINDOW_ON_TOP != this )) {

			return false;

	   }

       return true;


   }

   /**
    * Ignored while another window is on top, so this window cannot be raised over it.
    */
   public void toFront()

		{

      		if(	( PvxGUIManager.WINDOW_ON_TOP != null ) && (PvxGUIManager.WINDOW_ON_TOP != this ) ) {

					return;

			}

	  		super.toFront();


       }


    /**
     * Called only from the constructor.
     * Adds the planeView (TextPlane Swing Object to top left),
     * sets the frame size with respect to added trimming
     * (if applicable).
     *
     */

    private void setUpFrame () {

        // The plane view is placed at this y offset, so it starts at the window's top edge.
        int topInset = 0;
        int secCheckTrim = 0;
        int extraAddGWidth = 0;


        Component comp = planeView.getImplComponent();

        // The plane sits in DEFAULT_LAYER, below the MODAL_LAYER that holds controls and child
        // frames, so those paint over the text.
        rootPane.getLayeredPane().add(comp,JLayeredPane.DEFAULT_LAYER);

        // With 8-pixel columns, 80 columns and a left inset of 0, the plane is 640 wide; with
        // 16-pixel rows and 25 rows it is 400 tall.
        comp.reshape(0,topInset,
                       planeModel.getCharWidth() * argWidth + getInsets().left,
                       planeModel.getCharHeight() * argHeight);


        //on a mac plaf the security manager check is skipped

        SecurityManager sm = System.getSecurityManager();

        if (sm != null &&
                (!((PvxGUIManager) applet.getPvxGuiManager()).macPlaf)) {

            if (JavXUtil.checkTopLevelWindow(sm)==false) {


                // When the window check fails, extra height is reserved: the MainWindow warning
                // bar height for resizable windows, JavXUtil.WIN_Y otherwise.
                if (resizable) {

                    secCheckTrim = MainWindow.appletWarningBar;

                } else {

                    secCheckTrim += JavXUtil.WIN_Y;

                }

                secure = false;



            }

        }



        // For 25 rows of 16 pixels, zero insets and no trim, the total height is 400.
        int totalHeight = (planeModel.getCharHeight() * argHeight) + getInsets().top + getInsets().bottom +
                              secCheckTrim;


        // The width comes from the plane view, which the reshape above has already sized.
        setSize(planeView.getImplComponent().getWidth(),totalHeight);


    }

    /**
     * Returns the live table, so callers see and change the same entries this window uses.
     */
    public Hashtable getActiveCtrls() {

        return ActiveCtls;

    }


    public PvxCanvas getCanvas(){

        return canvas;

    }


 	public boolean getResizable(){
      
      return resizable;

  	}


    public void setFrmSize(int width, int height){

       // Only the height is adjusted: the view's top inset and the window's top and bottom insets
       // are added to height, while width is used as given.
       setSize(width, height + planeView.getTopInset() + getInsets().top + getInsets().bottom);

    }

    /**
     * Gives access to the rootPane.
     * return rootPane
     */

    public JRootPane getRootPane() {

        return super.getRootPane();

    }

    /**
     * Adds a frame to the layeredPane
     *
     */

    public JavXInternalFrame addChildWindow(int x, int y,
                                            int width,
                                            int height,
                                            String title,
                                            int[] cols,
                                            int displayOptions,
                                            boolean resizable,
                                            boolean closable,
                                            boolean maximizable,
                                            boolean iconifiable,
                                            boolean titleBar,
                                            int relY,
                                            boolean statusBarShow,
                                            boolean initResizable,
                                            boolean initBorderDrawn,
                                            PvxHost applet) {


        // relY is not passed to the frame; it only shifts the pixel bounds set by the reshape
        // calls below.
        JavXInternalFrame frm = new JavXInternalFrame(
                                        x,
                                        y,
                                        width,
                    						            height,
                                        title,
                                        cols,
								        				        displayOptions,
								        				        resizable,
								        				        closable,
                                        maximizable,
                                        iconifiable,
								        				        titleBar,
								        				        statusBarShow,
                                        initResizable,
                				        				    initBorderDrawn,
                				        				    applet);

        // The child's own character size is used, not this window's.
        int charWidth = frm.canvas.getTextPlaneModel().getCharWidth();
        int charHeight = frm.canvas.getTextPlaneModel().getCharHeight();


        // A positive relY raises the frame by that many pixels and adds the same amount to
        // its height, so the bottom edge stays put. With 16-pixel rows, y 5, height 10 and
        // an offset of 20, the top is 60 and the height is 180 plus insets, ending at 240 as it would
        // without the offset.
        if(relY > 0) {

            // A status bar adds a fixed 25 pixels of height.
            if(statusBarShow) {

                frm.reshape(charWidth*x,
                              charHeight * y - (relY),
                              charWidth * width +
                              frm.getInsets().left + frm.getInsets().right,
                              charHeight * height + relY +
                              frm.getInsets().top + frm.getInsets().bottom + 25);

            }
            else {

                frm.reshape(charWidth*x,
                              charHeight * y - (relY),
                              charWidth * width +
                              frm.getInsets().left + frm.getInsets().right,
                              charHeight * height + relY +
                              frm.getInsets().top + frm.getInsets().bottom);


            }
        }
        else {

            // Without an offset, the top-left corner is the cell position times the child's
            // character size.
            if(statusBarShow) {

                frm.reshape(charWidth * x,
                              charHeight * y,
                              charWidth * width +
                              frm.getInsets().left + frm.getInsets().right,
                              charHeight * height +
                              frm.getInsets().top + frm.getInsets().bottom + 25);

            }
            else {

                frm.reshape(charWidth * x,
                              charHeight * y,
                              charWidth * width +
                              frm.getInsets().left + frm.getInsets().right,
                              charHeight * height +
                              frm.getInsets().top + frm.getInsets().bottom);


            }
        }
        // Child frames share MODAL_LAYER with controls, above the text plane.
        rootPane.getLayeredPane().add(frm,JLayeredPane.MODAL_LAYER);

        // Tells the plane model about the new frame's title bar and border flags.
        planeModel.addInternalFrm(titleBar,initBorderDrawn);

        return frm;

    }


    /**
     * Scans MODAL_LAYER and handles each PvxComponent there: it detaches listeners, clears the
     * manager's highlighted control if it matches, keeps global controls (removing them through
     * the manager only when secMethod is true), empties scroll panes and removes the rest;
     * components that are not PvxComponent stay in place.
     */
    public void removeAllCtrl(boolean secMethod) {


        // The array is a snapshot, so removing components inside the loop does not shift the
        // indices being walked.
        Component[] comps = rootPane.getLayeredPane().
                                      getComponentsInLayer(JLayeredPane.MODAL_LAYER.intValue());

        PvxComponent pvxc = applet.getPvxGuiManager().getHighCtrl();

        Hashtable globalCtls = applet.getPvxGuiManager().getGlobalCtrls();

        for(int i=0, d = comps.length; i < d; i++) {



               if(comps[i] instanceof PvxComponent) {

               	   PvxComponent ctrl = ((PvxComponent)comps[i]);

                   ctrl.removeAllPvxListeners();

                   if(pvxc == ctrl) {

                       applet.getPvxGuiManager().setHighCtrl(null);
                       pvxc = null;

                   }

                   //global controls stay in the layered pane; they are only
                   //removed through the GUI manager when secMethod is set
                   if(globalCtls.contains(ctrl) == true){

                       if(secMethod) {

                           applet.getPvxGuiManager().
                               removeCtrl(ctrl.getCtlString(),null);

                       }

                       continue;
                   }

                   // A scroll pane is hidden and its view detached before removal; a pvxTable view
                   // gets setToNull first.
                   if(comps[i] instanceof pvxScrollPane) {

                       pvxScrollPane s = ((pvxScrollPane)comps[i]);

                       s.setVisible(false);

                       if(s.getViewport().getView() instanceof pvxTable) {

                            ((pvxTable)s.getViewport().getView()).setToNull();

                       }

                       s.getViewport().setView(null);

                   }

                   rootPane.getLayeredPane().remove(comps[i]);

            }

        }

        if( ActiveCtls.isEmpty() == false ){

            ActiveCtls.clear();

        }


        // Clears the manager's high-active table only when it is this window's own table.
        if(applet.getPvxGuiManager().getHighActiveCtrls() == ActiveCtls) {

          applet.getPvxGuiManager().getHighActiveCtrls().clear();

        }


  }

  /**
   * The ctl passed in is not used by this implementation.
   */
    public void doClick(int ctl) {

    }


    /**
     * Calls the superclass only when there is no plane model or no control has been added;
     * otherwise this method paints nothing.
     */
    public void update(Graphics g){

        if(planeModel == null) {

            super.update(g);

        }
        else {

            if(planeModel.isCtrlAdded() == false) {

                super.update(g);

                return;

            }

        }

    }
    
    /**
     * Same rule as update: the superclass paints only without a model or before any control is
     * added.
     */
    public void paint(Graphics g) {

        if(planeModel == null) {

            super.paint(g);

        }

    	else {

            if(planeModel.isCtrlAdded() == false) {

                super.paint(g);

                    return;

            }

  		}

    }




  /** Removes all controls lying in the given scrolled area.
   */
  public void scrlRemoveCtls ( int x1,int y1,int x2,int y2) {

      // A control is removed when its x lies in x1..x2 and its y in y1-1 up to but not including
      // y2; with x1 0, y1 16, x2 640 and y2 48, a control at (8,15) goes and one at (8,48) stays.
      // Any component inside that area must implement PvxComponent, since it is cast without a
      // check.
      Component[] comps = rootPane.getLayeredPane().
                                    getComponentsInLayer(JLayeredPane.MODAL_LAYER.intValue());


            	  for(int i = 0, d = comps.length; i < d; i++)  {

        	  int compX = comps[i].getX();
        	  int compY = comps[i].getY();

        	  if( (compX >= x1) && ( compY >= y1 - 1) &&
        	  	  	(compX <= x2) && ((compY < y2 ) ) ) {

        			  // A control number of 12 gives the key "Ctl12".
        			  String id = "Ctl" + Integer.toString(((PvxComponent)comps[i]).getCtl());

        			 ((PvxComponent)comps[i]).removeAllPvxListeners();

        	  	 // For a button group, each radio or toggle entry keyed like "Ctl12:3" is removed
        	  	 // along with the group entry.
        	  	 if(ActiveCtls.get(id) instanceof ButtonGroup) {

        		 		ButtonGroup g = (ButtonGroup)ActiveCtls.get(id);

        			 	ActiveCtls.remove(id);

        	  	 	Enumeration e = g.getElements();

        			 	while( e.hasMoreElements() == true) {

        				 	JComponent b = (JComponent)e.nextElement();

        				 	if(b instanceof pvxRadio) {

        						pvxRadio r = (pvxRadio)b;
        						ActiveCtls.remove(id + ":" + Integer.toString(r.subId));

        				 	}

        				 	else if(b instanceof pvxToggle) {

        							pvxToggle pvxb = (pvxToggle)b;
        							ActiveCtls.remove(id + ":" + Integer.toString(pvxb.subId));

        				 	}

        			 	}



        	  	 }

        	  	 if(comps[i] instanceof pvxScrollPane) {

        				pvxScrollPane s = ((pvxScrollPane)comps[i]);

        				s.setVisible(false);

                        if(s.getViewport().getView() instanceof pvxTable) {

                            ((pvxTable)s.getViewport().getView()).setToNull();

                        }

        				s.getViewport().setView(null);

        	  	 }

        		  // Removing a key that is already gone, as for a button group, leaves the table
        		  // unchanged.
        		  ActiveCtls.remove(id);
        		  rootPane.getLayeredPane().remove(comps[i]);

        	  	 }
    	  }
      }

    public boolean isDialWMnu() {

            return false;

    }

		public void setOwner (PvxCanvas aCanvas) {

					owner = aCanvas;

		}


	/**
	 * Without a host only the superclass dispose runs; this also makes a second call do just that,
	 * since the first call sets applet to null.
	 */
	public void dispose () {

		if(applet == null){

		    super.dispose();

		    return;

		}


		// Controls are removed first, while applet and ActiveCtls are still set, because
		// removeAllCtrl uses both.
		removeAllCtrl(true);

        this.setVisible(false);


		// Manager references to this window's table and highlighted control are dropped before
		// ActiveCtls is set to null.
		if( applet.getPvxGuiManager().getHighActiveCtrls() != null &&  applet.getPvxGuiManager().getHighActiveCtrls() == ActiveCtls ) {

			applet.getPvxGuiManager().setHighActiveCtrls(null);

		}
		PvxComponent higC = applet.getPvxGuiManager().getHighCtrl();
		if( higC != null && ActiveCtls.contains( higC )  == true ) {

				applet.getPvxGuiManager().setHighCtrl(null);

		}
		ActiveCtls = null;

		canvas.setToNull();
		canvas = null;

		desktop = null;

		// The manager's high window is cleared whether or not it was this window.
		applet.getPvxGuiManager().setHighWindow(null);

		if( applet.getPvxGuiManager().getActiveWindows().contains(this) == true) {

						applet.getPvxGuiManager().getActiveWindows().remove(this);

		}

		applet = null;

		// The listener is detached before it is nulled, so no window event reaches it afterwards.
		removeWindowListener(pwl);

		pwl.setToNull();
		pwl = null;
		planeModel = null;
		planeView = null;

		super.dispose();

	}


      public boolean getScrllWidth() {

          return windScrllWidth;

      }

      public boolean getScrllHeight() {

          return windScrllHeight;

      }


      public void setScrllWidth(boolean yes) {

           windScrllWidth = yes;

      }

      public void setScrllHeight(boolean yes) {

           windScrllHeight = yes;

      }

      /**
       * invalidate, setSize and validate recompute the layout for the new width; a negative amount
       * shrinks the window.
       */
      public void addToWidth(int amount){

         invalidate();
         setSize(getSize().width + amount, getSize().height);
         validate();
         repaint();

      }

      public void addToHeight(int amount){

         invalidate();
         setSize(getSize().width, getSize().height + amount);
         validate();
         repaint();
      }

      public byte getMajor() {

   		return 87;

      }

      public int getCtl() {

   		return 0;

      }

        public String getProps() {

        	return "";
        }

        public String getPropVal(String prop, boolean continous) {

        	return "";
        }

        public void setPropVal(String prop, String val, boolean continous) {


        }



      public String getCtlString() {

   		return "0";

      }

      public boolean isDialogue() {

   		 return false;

      }

		public void setAuto (boolean yes) {

		}

		public boolean getAuto() {

               return false;

		}

		public void setFocusVal(int focus) {

       }

		public int getFocusVal(){

    		return 0;

		}



		public void setMessage (String aStr) {

		}

		public String getMessage() {

					return "";
		}

      /**
       * The layered pane is the container that removeAllCtrl and scrlRemoveCtls search for
       * controls.
       */
      public Container getPvxCompContainer() {

        return getRootPane().getLayeredPane();

      }

      public Container getDeskTopContainer() {

          // Reads the manager through applet, so it cannot be called after dispose has set applet
          // to null.
          return((PvxGUIManager)applet.getPvxGuiManager()).getCurrentWindowContainer();


      }

	  	/** Not used for this implementation.
		 */
		public void destroy() {

		}

		public void setSelectedFrame(PvxBaseWindow frm) {


		}

		/** Need to override super */
		public boolean isFocusTraversable() {
				return false;
		}

		/**
		  * Not applicable for this object.
		  */
		public byte getEOM() {
		  return 0;
		}

		public void setEOM(byte EOM) {

		}

		public PropertyListHelper getPropertyListHelper() {

				return null;

		}

        public Component getImplComponent() {

            return this;

        }

        public int getWIN_Y() {

                return JavXUtil.WIN_Y;

        }


  /**
   * Copies only the source and event id of the wrapped event, together with the owning window.
   */
  static class PvxCompEvent extends ComponentEvent {


      private final SwingNoTitleBarDialogue dialogue;

      PvxCompEvent(SwingNoTitleBarDialogue parent, ComponentEvent e) {

          super((Component)e.getSource(), e.getID());

          dialogue = parent;


      }

  }//end class PvxCompEvent


  /**
   * Keeps resizes within the original size and at least 112 pixels wide: with an original of 640
   * by 400, 700 by 300 becomes 640 by 300, 700 by 500 becomes 640 by 400, and 50 by 300 becomes
   * 112 by 300.
   */
  static class MyCompListener extends ComponentAdapter {

        private final SwingNoTitleBarDialogue dialogue;

        MyCompListener(SwingNoTitleBarDialogue parent) {

                dialogue = parent;

        }

     // Invoked when the component's size changes.
     public void componentResized(ComponentEvent e) {

          int w = e.getComponent().getWidth(), h = e.getComponent().getHeight();




            if( w > dialogue.origWidth&&
                h > dialogue.origHeight) {

                dialogue.setSize(Math.max(dialogue.origWidth,112), dialogue.origHeight);

            }
            else {

  				if( w > dialogue.origWidth) {

                        w = dialogue.origWidth;

                }

  				if( h > dialogue.origHeight) {

                        h = dialogue.origHeight;

  				}

                dialogue.setSize(Math.max(w,112), h);

            }




  		super.componentResized(e);

        // After each resize the host is sent control code -1105.
        dialogue.applet.sendCtl(-1105);


  }



 }//end class MyCompListener

}//end class
