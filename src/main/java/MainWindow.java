/*
 * Builds the top-level JFrame that hosts the base text window and every later window, and switches
 * keyboard focus and the active canvas among them. The constructor makes the first
 * JavXInternalFrame, sizes it in character cells, and then places it either on an applet's desktop
 * or on this frame's own JDesktopPane, which also gets a toolbar and status bar. addWindow reads
 * flag characters to pick an internal frame or a dialog, registers it in guiManager.ActiveWindows
 * under "Window" plus its number, and then selects it. selectWindow keeps highCanvas, highWindow
 * and highDesktop in step, blocks other windows with glass panes, pushes the window onto the focus
 * stack and enables the toolbar. dropWn and destroyNxtWind tear windows down and reselect one,
 * while the PvxWindow methods hand off to the base internal frame.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyVetoException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Acts as the main PvxWindow and as an observer of the base canvas's view; most PvxWindow calls
 * are passed on to internalFrame.
 */
class MainWindow extends JFrame implements PvxWindow, MNEM_WObserver 
{ 
    /**
     * Set only when the first window passed to the constructor is a NetworkClientApplet; stays
     * null otherwise, and the applet branches check for that.
     */
    public  NetworkClientApplet applet;
    
    /**
     * desktop is this frame's own content pane; highDesktop is whichever desktop new internal
     * frames are added to, either desktop or the applet's desktop container.
     */
    JDesktopPane desktop, highDesktop;
    /**
     * Created only in standalone-frame mode, so it is null when the base window is embedded in an
     * applet; the resize listener checks for that.
     */
    StatusBar statusBar;
    Image wndxImg;
    /**
     * Window that currently holds focus; selectWindow and the dialog branches of addWindow replace
     * it, and its glass pane is shown when another window takes over.
     */
    SwingWindow highWindow;
    boolean read=true;
    /**
     * Base window size in character cells, read from the basewinwidth and basewinheight params.
     */
    int bsWidth, bsHeight;
    Point restoreXY;
    /**
     * Canvas of the active window; selectWindow and the dialog branches of addWindow repoint it,
     * and later focus requests go through it.
     */
    protected PvxCanvas highCanvas;
    Point loc;
    public JPanel toolBar;
    /**
     * True when the base window lives on the applet's desktop; in that case updateMNEM_W does not
     * reselect the window.
     */
    private boolean onAppletFrm;
    private Frame appletFrame;
    public Dimension screenSize; 
    ConnectionControl conCon;
    /**
     * Frame top plus bottom inset height, and an extra height set in configMyFrame; static, so
     * every instance shares them, and the resize listener refreshes FRM_INSETS_H.
     */
    static int FRM_INSETS_H, appletWarningBar;
    static boolean firstW;
    SwingGUIManager guiManager;
    JavXInternalFrame internalFrame;
    /**
     * Padding read from the ml_padding param; static and left unchanged unless that param has
     * exactly four values.
     */
    static Insets mlPad = null;    
    
    MainWindow(SwingWindow firstWin, ConnectionControl con)
    {
                // The frame stays hidden while the desktop, base window and bars are assembled
                // below.
                super("JavX");
                
                guiManager = (SwingGUIManager)con.getPvxGuiManager();
                firstW = true;
                setVisible(false);
                

                // The instanceof test also rejects null, so the explicit null check adds nothing
                // to the result.
                if(firstWin!=null  && (firstWin instanceof NetworkClientApplet))
                {
                    applet = (NetworkClientApplet) firstWin;
                }
                conCon = con;
                // The screen size is copied into JavXUtil so that other classes can read it.
                screenSize = getToolkit().getScreenSize();
                JavXUtil.screenWidth = screenSize.width;
                JavXUtil.screenHeight = screenSize.height;
                int baseW[] = null;
                desktop =  new JDesktopPane();
                // Outline drag mode draws only a rectangle while an internal frame is being
                // dragged.
                desktop.putClientProperty("JDesktopPane.dragMode", "outline");
                setContentPane(desktop);
                JMenuBar menuBar = new JMenuBar();
                menuBar.setBorderPainted(false);
                int alignment=1, x=0, y=0;
                boolean qModal=false, qFloat=false;

                String tmpStr;
                // adding param bsWith and bsHight
                bsWidth = Integer.parseInt(conCon.params.get("basewinwidth").toString());
                bsHeight = Integer.parseInt(conCon.params.get("basewinheight").toString());
                tmpStr = conCon.params.get("lookandfeel").toString();
                // The look and feel is set before any window is built, so the base frame and the
                // default button background read at the desktop step below use it.
                guiManager.updateLookAndFeel(tmpStr, false);
                internalFrame = new JavXInternalFrame(x, y, bsWidth, bsHeight,  null, 
                                    baseW, alignment, qModal, qFloat, true, true,
                                                   false, false, false, false, conCon );
                internalFrame.setBorder(null);
                // Converts cells to pixels. For example, a char width of 8 with bsWidth 80 and
                // 2-pixel left and right insets gives 8*80+4 = 644 pixels.
                int baseWidth = internalFrame.canvas.getTextPlaneModel().getCharWidth()* bsWidth;
                baseWidth +=  (internalFrame.getInsets().left + internalFrame.getInsets().right );
                int baseHeight = internalFrame.canvas.getTextPlaneModel().getCharHeight()* bsHeight;
                baseHeight += (internalFrame.getInsets().top + internalFrame.getInsets().bottom );

                // The base window sits directly under the toolbar strip at y = TOOLBAR_H.
                internalFrame.reshape(0, JavXUtil.TOOLBAR_H, baseWidth, baseHeight);
                // The key is built from winList's number for slot 0, in the same "Window"+n form
                // used by every ActiveWindows lookup below.
                guiManager.ActiveWindows.put("Window"+Integer.toString(guiManager.winList.getWindNumber(0)), internalFrame);

                highCanvas = internalFrame.canvas;

                // Uses applet mode when spawning into the applet is requested, or when the
                // onapplet param is "true" and spawnCtr is below 2; otherwise this frame shows the
                // window itself.
                if ((JavXUtil.isApplet  && conCon.spwEmbed) || 
                                                      (JavXUtil.isApplet && conCon.params.get("onapplet").toString().equalsIgnoreCase("true") 
                                                            && conCon.spawnCtr < 2 ))
                {

                    onAppletFrm = true;
                    configApplet(internalFrame);
                }
                else
                {
                    // The status bar must exist before configMyFrame runs, because that method
                    // sets its bounds and adds it to the desktop.
                    statusBar = new StatusBar(  "JavX (Ver:" + JavXUtil.JAVX_RELEASE + ")" , internalFrame.canvas, screenSize.width, internalFrame.canvas.getTextPlaneModel().getCharHeight());
                    configMyFrame(this, menuBar, internalFrame);
                }
                // Adding App params
                if(conCon.params.containsKey("ml_padding"))
                {
                    // The value must be four comma-separated integers, in the order top, left,
                    // bottom, right. Spaces around a value make parseInt throw, because the
                    // tokenizer splits only on commas.
                    String mlpadding = (String) conCon.params.get("ml_padding");          
                    StringTokenizer st = new StringTokenizer(mlpadding, ",");
                    //split the padding into top, left, bottom, right
                    if(st.countTokens() == 4)
                    {
                        int top, left, bottom, right; 
                        top =  Integer.parseInt(st.nextToken());
                        left =  Integer.parseInt(st.nextToken());
                        bottom =  Integer.parseInt(st.nextToken());
                        right =  Integer.parseInt(st.nextToken());
                        
                        mlPad = new Insets(top, left, bottom, right);
                    }
                    
                                        
                }
                
                // deafult JButton backGround 
                desktop.setBackground(new JButton().getBackground());

                // adding MNEM_WListener
                highWindow =  internalFrame;
                // The base canvas starts with cursor 0 and with its background flag off.
                highCanvas.getTextPlaneModel().setCurCursor(0);
                highCanvas.getTextPlaneModel().setBackgr(false);
                ((SwingDefaultTextPlaneView)highCanvas.getTextPlaneView()).addMNEM_WObserver(this);
                // The initial reselect runs only when an application client is connected; after
                // that, changes reach updateMNEM_W through the observer registered above.
                if(conCon.getAppClient()!=null)
                {
                    updateMNEM_W((SwingDefaultTextPlaneView)highCanvas.getTextPlaneView());
                }
           }


    /**
     * Called by the base canvas's view as its observer. In applet mode it does nothing, because
     * configApplet has already selected the frame on the applet's desktop.
     */
    public void updateMNEM_W(MNEM_WSubject subject)
    {
        // re-select the current window, dropping the previous canvas
        if(onAppletFrm==false)
        {
            selectWindow(highWindow, true);
        }
        return ;

    }

    /**
     * Embeds the base window in the applet: the applet takes its canvas, the frame joins the
     * applet's desktop, and it is selected without clearing oldCvs. The toolbar is an empty panel,
     * so en_DisToolBar has something to work on.
     */
    private void configApplet(final JavXInternalFrame iFrame )

    {
                toolBar= new JPanel();
                highDesktop = (JDesktopPane ) applet.getDeskTopContainer();
                applet.canvas = iFrame.canvas;
                applet.requestFocus();
                highDesktop.add(iFrame);
                // false keeps the previous canvas as guiManager.oldCvs rather than discarding it.
                selectWindow(iFrame, false);
                iFrame.toFront();                
                iFrame.canvas.getTextPlaneView().getImplComponent().requestFocus();
                try
                {
                    // setSelected may be vetoed; a veto or a failed cast is ignored and the frame
                    // stays in front without selection.
                    iFrame.setSelected(true);
                    highDesktop.moveToFront(iFrame);
                    
                }
                catch(PropertyVetoException pp)
                {
                }
                catch(ClassCastException ce)
                {
                }
    }

    /**
     * Sets up standalone mode: a menu bar, a frame sized to fit the base window plus the bars, a
     * toolbar and status bar on the modal layer, and the window and component listeners.
     */
    private void configMyFrame(final JFrame jFrame, final JMenuBar menubar, final JavXInternalFrame iFrame )
    {
                setJMenuBar(menubar);
                getSize();
                
                loc = jFrame.getLocation();
                
                SecurityManager sm = System.getSecurityManager();
                // appletWarningBar becomes 22 only on Windows, with a security manager present,
                // when checkTopLevelWindow reports false; it is 0 in every other case.
                if(JavXUtil.isWindows)
                {
                    if((sm!=null))
                    {
                        if(!JavXUtil.checkTopLevelWindow(sm))
                        {
                            appletWarningBar = 22;
                        }
                        else
                        {
                            appletWarningBar = 0;
                        }
                    }
                    else
                    {
                        appletWarningBar = 0;
                        
                    }
                }
                else
                {
                    appletWarningBar = 0;
                }
               
                // pack makes the frame displayable, so the insets read on the next line are real
                // values rather than zeros.
                jFrame.pack();
                FRM_INSETS_H = jFrame.getInsets().top + jFrame.getInsets().bottom;
                int initHeight = JavXUtil.STATBAR_H + JavXUtil.TOOLBAR_H + JavXUtil.MENUBAR_H + FRM_INSETS_H;
                // Width is the internal frame width plus its insets plus one character width plus
                // 1. Height adds the status bar, toolbar, menu bar and frame inset heights.
                jFrame.setSize( iFrame.getSize().width + iFrame.getInsets().left+ iFrame.getInsets().right + highCanvas.getTextPlaneModel().getCharWidth()+ 1,
                               iFrame.getSize().height + iFrame.getInsets().top + iFrame.getInsets().bottom
                                + initHeight);


                // Moves the frame a sixth of the screen from its current spot and then clamps it
                // on screen. For example, on a 1200x900 screen starting at (0,0), the shift gives
                // (200,150). With a 1100-pixel-wide frame, x is clamped to min(200, 1200-1100) =
                // 100.
                loc.translate(screenSize.width/6, screenSize.height/6);
                loc.x = java.lang.Math.max(0, java.lang.Math.min(loc.x, screenSize.width-this.getWidth()));
                loc.y = java.lang.Math.max(0, java.lang.Math.min(loc.y, screenSize.height - getHeight()));
                jFrame.setLocation(loc.x, loc.y);
                // Closing is left to pvxWindowListener rather than Swing closing the frame on its
                // own.
                this.setDefaultCloseOperation ( WindowConstants.DO_NOTHING_ON_CLOSE);
                // toolBar
                toolBar = new JPanel();
                toolBar.reshape(0,0,getSize().width,JavXUtil.TOOLBAR_H );
                toolBar.setLayout(null);

                // The modal layer sits above the default layer that internal frames use, so the
                // toolbar and status bar are never covered by windows.
                desktop.add(toolBar,JLayeredPane.MODAL_LAYER);
                // The status bar y is the frame height minus the toolbar, status bar and inset
                // heights. With a height of 600, a toolbar of 30, a status bar of 20 and insets of
                // 30, that gives 520. It starts at x = -5 and spans the full screen width.
                statusBar.setBounds(-5, getSize().height - (JavXUtil.TOOLBAR_H + JavXUtil.STATBAR_H + FRM_INSETS_H ), 
                                                         (int)screenSize.getWidth(), JavXUtil.STATBAR_H);
                desktop.add(statusBar, JLayeredPane.MODAL_LAYER);
                highDesktop = desktop;

                desktop.add(iFrame);
                // listeners
                addWindowListener(new pvxWindowListener(this, conCon));
                // MyCompListener lays the bars out again and refreshes the shared heights whenever
                // the frame is resized.
                addComponentListener(new MyCompListener(this));
    }
    
    /**
     * Walks up to the outermost parent and caches it as a Frame. For this frame, which has no
     * parent, the loop does not run and the result is this window.
     */
    public Frame getAppletFrame()
    {
        if (appletFrame==null)
        {
            Component comp = this;
            while(comp.getParent()!=null)
            {
                comp = comp.getParent();
            }
            appletFrame = (Frame) comp;
            
        }
        return appletFrame;
    }
    
    
    public Image getMainWindowIcon()
    {
        return wndxImg;
    }
   
   /**
    * windNumber is first mapped through winList, and numbers of 255 or more create nothing. x, y,
    * w and h are in character cells. flags are characters that pick the close, size, zoom, header,
    * fixed-size and modal options, and isDialog chooses a dialog window rather than an internal
    * frame.
    */
   public void addWindow(int x, int y, int w,int h, String title,  
                         int windNumber, int []ctrlIds, 
                         int flags[], boolean isDialog, boolean isFloat)
   {
   
      windNumber = guiManager.winList.getWindNumber(windNumber);
      if(windNumber <255)
      {
          boolean clsButton=false, Alias=false, Title=false,
                            hasText = false, sizeBox=false, hasSps=false, winMenu=false;
          final char HAS_APPLET = 'a';
          final char NO_TITLE =  'c';
          final char CAN_ZOOM = 'z';
          final char HAS_HEADER = 'h';
          final char FIXED_SIZE = '*';
          final char MODAL = '&'; 
          boolean fixedSize=false, zoom=false, createDialogFrame=false, modal = false;
          int yPlus=0;
          int stayOnTop = 0, hasHdr = 0, noTitle = 0;
          // Unknown flag characters are ignored. 'c' (no title) only has an effect together with
          // the non-dialog and header-dialog branches below.
          if(flags.length >0 ) 
          {
              for (int i=0; i<flags.length; i++)
              {
                switch(flags[i])
                {
                    case 'M':
                       winMenu = true;
                       break;
                    case HAS_APPLET:
                    case 'A':
                       Alias = true;
                       break;
                    case '-':
                       sizeBox = true;
                       // A size box, a close button or a titled window sets yPlus; it is then
                       // subtracted from y and added to height, so the content keeps its cell
                       // position while the frame grows upward.
                       yPlus = 19;
                       break;
                    case 'C':
                    case 'X':
                       clsButton = true;
                       yPlus = 19;
                       break;
                    case NO_TITLE :
                       noTitle=1;
                       break;
                    case CAN_ZOOM:
                    case 'Z':
                       zoom = true;
                       break;
                    case HAS_HEADER :
                       hasHdr=1;
                       break;
                    case FIXED_SIZE:
                       fixedSize =true;
                       break;
                    case 'S':
                        hasSps = true;
                       break;
                    case MODAL:  // means modal
                        modal = true;
                        break;
                    default:
                       // do nothing
                    
                    
                 }
             }
            }
            // title decides whether the frame gets a title bar
            
            if(title==null)
            {
                Title =false;
            }
            else if(!title.equals(""))
            {
                hasText = true;                
                Title = true;
                if((!isFloat) && (hasHdr == 0 ))
                {
                    yPlus = 19;
                }
            }
            else if(!isFloat)
            {
                Title = true;
            }
            else
            {
               hasText = true;
            }
            JavXInternalFrame theChild;
                               
            // Alias windows ('a' or 'A') go on the applet's desktop without the WIN_Y offset;
            // without an applet they fall through to the ordinary branches.
            if(Alias && applet!=null) // Alias means window is std textplane window except menubar 
                                      // its a master window of an applet
            {
                    
                    theChild = new JavXInternalFrame( x,  y,  w,  h,  title,  ctrlIds,  windNumber,  
                                                                         zoom, clsButton,  sizeBox, sizeBox, hasText, hasSps,
                                                                         isFloat, Title, conCon);
                    final int ct = theChild.canvas.getTextPlaneModel().getCharWidth();
                    final int ch = theChild.canvas.getTextPlaneModel().getCharHeight();
                    
                    // Cells become pixels. For example, with a char width of 8, a char height of
                    // 16, x=2, y=3, w=40, h=10, yPlus=19 and 2-pixel insets, the result is baseX
                    // 16, baseY 48-19 = 29, width 320+4 = 324 and height 160+19+4 = 183. The 'S'
                    // flag adds 25 more.
                    int baseX = ct * x;
                    int baseY = 0;
                    
                    int baseWidth = (ct * w ) + (theChild.getInsets().left + theChild.getInsets().right);
                    int baseHeight = 0;
                    if(yPlus > 0)
                    {
                        baseY =  ((ch * y) - yPlus) ;
                        baseHeight =  (ch * h)+ yPlus + (theChild.getInsets().top + theChild.getInsets().bottom);
                        if(hasSps)
                        {
                            baseHeight += 25;
                            
                        }
                    }
                    else
                    {
                        baseY =  (ch * y);
                        baseHeight =  (ch * h)+ (theChild.getInsets().top + theChild.getInsets().bottom);
                        if(hasSps)
                        {
                            baseHeight += 25;
                        }                        
                    }
                    
                    theChild.reshape(baseX, baseY, baseWidth, baseHeight);
                    highDesktop = (JDesktopPane ) applet.getDeskTopContainer();
                    
                    highDesktop.add(theChild);
                    // The text plane is laid out against the windows on the desktop in focus-stack
                    // order, unless its model asks not to be initialised.
                    if(theChild.getCanvas().getTextPlaneModel().isDontInit() == false)
                    {   
                        Component []cList = highDesktop.getComponents();
                        PvxWindow[] pList = guiManager.winList.sortByFocusStack(cList);
                        theChild.getCanvas().getTextPlaneModel().initializeTextPlane(pList, baseX, baseY, baseWidth, baseHeight);
                    }
                    
                    guiManager.ActiveWindows.put("Window"+Integer.toString(windNumber), theChild);
                    selectWindow(theChild, false);           

            }
            else if(!isDialog)
            {
                       // A 'c' window is created as a child of the window that owns the current
                       // canvas, through that window's addChildWindow, and not as a desktop frame.
                       if(noTitle!=0)
                       {
                            theChild = (((SwingWindow)guiManager.ActiveWindows.get("Window"+Integer.toString(
                                   (highCanvas.getTextPlaneModel().getWinNumber())))).addChildWindow(x,y,w,h,title, 
                                      ctrlIds, windNumber, zoom, clsButton, sizeBox, sizeBox,hasText, 
                                   yPlus, hasSps, isFloat, Title,  conCon));
                       }
                       else
                       {
                           // When the active window is a dialogue, Window1 is reselected first
                           // with addToStack false, so the new frame opens from the main window
                           // without an extra focus-stack entry.
                           if(highWindow.isDialogue())
                           {
                              String strTmp = "Window"+Integer.toString(1);
                              if(guiManager.ActiveWindows.containsKey(strTmp))
                              {
                                 guiManager.paintPrev = true;
                                 selectWindow((SwingWindow)  guiManager.ActiveWindows.get(strTmp) , false, false);
                              }
                           }
                          
                           theChild = new JavXInternalFrame(x,y,w,h,title,  ctrlIds, windNumber,
                                                              zoom,clsButton, sizeBox, sizeBox,hasText, hasSps, 
                                                              isFloat, Title,  conCon);
                           int ct = theChild.canvas.getTextPlaneModel().getCharWidth();
                           int ch = theChild.canvas.getTextPlaneModel().getCharHeight();
                     
                           int baseX = ct * x;
                           int baseY = 0 ;
                    
                           int baseWidth = (ct * w  )+ (theChild.getInsets().left + theChild.getInsets().right);
                           int baseHeight = 0;
                    
                           if(yPlus > 0)
                           {
                               // Same conversion as the applet branch, plus JavXUtil.WIN_Y, so
                               // frames on this desktop sit below the area the offset reserves.
                               baseY =  ((ch * y) - yPlus) + JavXUtil.WIN_Y;
                               baseHeight = (ch * h)+ yPlus + (theChild.getInsets().top + theChild.getInsets().bottom);
                               if(hasSps)
                               {
                                 baseHeight += 25;
                               }
                           }
                           else
                           {
                               baseY =  (ch * y ) + JavXUtil.WIN_Y;
                               baseHeight = (ch * h)+ (theChild.getInsets().top + theChild.getInsets().bottom);
                               if(hasSps)
                               {
                               baseHeight += 25;
                              }
                           }                            
                     
                           theChild.reshape(baseX, baseY, baseWidth, baseHeight);
                           highDesktop.add(theChild);
                           theChild.moveToFront();
                           Component []cList = highDesktop.getComponents();
                           PvxWindow[] pList = guiManager.winList.sortByFocusStack(cList);
                           theChild.getCanvas().getTextPlaneModel().initializeTextPlane(pList, baseX, baseY, baseWidth, baseHeight);
                        }
                        guiManager.ActiveWindows.put("Window"+Integer.toString(windNumber), theChild);
                        theChild.setVisible(true);
                        theChild.toFront();
                        theChild.requestFocus();
                        // highCanvas still belongs to the previous window at this point;
                        // selectWindow on the next line moves it to the new child.
                        highCanvas.getTextPlaneView().getImplComponent().requestFocus();
                        selectWindow(theChild, false);                       
            }
            else
            {
                      // Each dialog branch saves the old canvas in guiManager.oldCvs, points
                      // highCanvas at the dialog, and shows the previous window's glass pane
                      // unless the dialog is modal. It then disables the toolbar and brings the
                      // dialog forward, or brings WINDOW_ON_TOP forward instead when one is set.
                      if(createDialogFrame)
                      {
                          GraphicsDevice gd =
                                   (GraphicsEnvironment.getLocalGraphicsEnvironment()).getDefaultScreenDevice();

                          SwingWindow dialogFrame;
                          dialogFrame =  new JavXDialogFrame(x,y,w,h,title, ctrlIds,  windNumber, zoom,clsButton, sizeBox,sizeBox,
                                     hasText, isFloat, hasSps, conCon, winMenu, zoom, fixedSize, gd);

                          guiManager.ActiveWindows.put("Window"+Integer.toString(windNumber), dialogFrame);
                      
                          guiManager.oldCvs = highCanvas;
                          highCanvas =  dialogFrame.getCanvas();
                          if(!modal && (highWindow instanceof JavXInternalFrame || highWindow instanceof JavXDialogFrame))
                          {
                             highWindow.getGlassPane().setVisible(true);
                          }
                          highWindow = dialogFrame;
                          en_DisToolBar(false);
                          dialogFrame.setVisible(true);
                          // A stay-on-top dialog is recorded in PvxGUIManager.WINDOW_ON_TOP and
                          // made non-focusable, so later dialogs bring it forward instead of
                          // taking focus themselves.
                          if (stayOnTop!= 0)
                          {
                              PvxGUIManager.WINDOW_ON_TOP = dialogFrame;
                              ((Component) dialogFrame).setFocusable(false);
                              PvxGUIManager.WINDOW_ON_TOP.toFront();
                              
                          }
                          else
                          {
                              if(PvxGUIManager.WINDOW_ON_TOP==null)
                              {
                              dialogFrame.toFront();                                                                                            
                              ((Component) dialogFrame).requestFocus();
                              highCanvas.getTextPlaneView().getImplComponent().requestFocus();
                              }
                              else
                              {
                                  PvxGUIManager.WINDOW_ON_TOP.toFront();                                  
                              }

                          }
                      }
                      else if(hasHdr!=0)
                      {
                          SwingWindow hdrDialog;
                
                          if(noTitle!=0)
                          {
                              JFrame pvxFrame = ((JFrame)highCanvas.getTextPlaneView().getTopFrame());
                              hdrDialog =  new SwingNoTitleBarDialogue(x,y,w,h,ctrlIds,  windNumber,isFloat,conCon, modal, pvxFrame);
                          }
                          else
                          {
                               hdrDialog = new JavXDialogFrame(x,y,w,h,title, ctrlIds,  windNumber, conCon, modal);
                          }
                          guiManager.ActiveWindows.put("Window"+Integer.toString(windNumber), hdrDialog);
                      
                          guiManager.oldCvs = highCanvas;
                          highCanvas =  hdrDialog.getCanvas();
                          if (!modal && (highWindow instanceof JavXInternalFrame ||
                                             highWindow instanceof JavXDialogFrame))
                          {                                               
                                 highWindow.getGlassPane().setVisible(true);
                          }
                          highWindow = hdrDialog;
                          en_DisToolBar(false);                         
                          hdrDialog.setVisible(true);
                             if(PvxGUIManager.WINDOW_ON_TOP==null)
                              {
                              hdrDialog.toFront();                                                                                            
                              ((Component) hdrDialog).requestFocus();
                              highCanvas.getTextPlaneView().getImplComponent().requestFocus();
                              }
                              else
                              {
                                  PvxGUIManager.WINDOW_ON_TOP.toFront();                                  
                              }
                      
                      }
                      else
                      {
                            SwingWindow innerDialog = new JavXDialogFrame(x,y,w,h,title, ctrlIds,  windNumber,
                                   clsButton,sizeBox, sizeBox,hasText, isFloat,hasSps, conCon, winMenu, zoom, fixedSize, modal);
                         
                           guiManager.ActiveWindows.put("Window"+Integer.toString(windNumber), innerDialog);
                      
                          guiManager.oldCvs = highCanvas;
                          highCanvas =  innerDialog.getCanvas();
                          if(!modal && (highWindow instanceof JavXInternalFrame
                                                     || highWindow instanceof JavXDialogFrame))
                          {
                              highWindow.getGlassPane().setVisible(true);
                          }
                          highWindow = innerDialog;
                          en_DisToolBar(false);                          
                          innerDialog.setVisible(true);
                          if(PvxGUIManager.WINDOW_ON_TOP==null)
                          {
                              innerDialog.toFront();                                                                                            
                              ((Component) innerDialog).requestFocus();
                              highCanvas.getTextPlaneView().getImplComponent().requestFocus();
                          }
                          else
                          {
                              PvxGUIManager.WINDOW_ON_TOP.toFront();                                  
                          }
                      }
             }
          }          
    }

    /**
     * Removes a window: it drops the number from winList, pulls the window's controls off the
     * toolbar, hides and disposes the window, and reselects the window that last had focus while
     * discarding the old canvas. Nothing is torn down when the number is unknown or only one
     * window is left.
     */
    private void dropWn(int windNumber)
    {
      guiManager.winList.dropWindNum(windNumber);
      if((guiManager.ActiveWindows.containsKey("Window"+Integer.toString(windNumber))) && guiManager.ActiveWindows.size() >1)
      {

          SwingWindow prFrame = (SwingWindow) guiManager.ActiveWindows.get("Window"+Integer.toString(windNumber));
          Hashtable ht = prFrame.getActiveCtrls();
          Component [] jComp = toolBar.getComponents();
          int len = jComp.length;
          boolean repaintVal = false;
          for(int i=0; i<len; i++)
          {
              // Hashtable.contains tests values, so this matches toolbar components that are
              // registered as the window's active controls.
              if(ht.contains(jComp[i]))
              {
                  toolBar.remove(jComp[i]);
                  repaintVal = true;
              }
          }
          // The frame is repainted only when at least one toolbar control was removed.
          if(repaintVal)
          {
             repaint();
             
          }
          //important call
           prFrame.getCanvas().getTextPlaneView().setMakeVisible(false);
           prFrame.setVisible(false);
           prFrame.dispose();  

          guiManager.ActiveWindows.remove("Window"+Integer.toString(windNumber));

          // The next window comes from the focus history rather than the creation order.
          int lastHpVal = guiManager.winList.getLastWindowWithFocus();
          prFrame =  ((SwingWindow)guiManager.ActiveWindows.get("Window"+Integer.toString(lastHpVal)));
          
          selectWindow(prFrame, true);
          
          return ;
      }  

      return ; 
    }

    /**
     * Selects a window and also pushes it onto the focus stack.
     */
    public void selectWindow(final SwingWindow swtchWindow, boolean destoroyNxtWind)
    {
        selectWindow(swtchWindow, destoroyNxtWind, true);
    }
    /**
     * Makes swtchWindow active: it points highCanvas at its canvas, raises its frame, shows the
     * old window's glass pane and hides the new one's, optionally pushes it onto the focus stack,
     * and enables the toolbar only when the window's top frame is this MainWindow. destoroyNxtWind
     * true clears oldCvs; false keeps the previous canvas there.
     */
    public void selectWindow(final SwingWindow swtchWindow, boolean destoroyNxtWind, boolean addToStack)
    {
         // Off the event thread, the call re-runs itself on the event thread and waits for it to
         // finish; any failure only prints a message.
         if(!SwingUtilities.isEventDispatchThread())
        {
            try
               {
                  SwingUtilities.invokeAndWait(
                     new Runnable()
                        {
                           public void run()
                           {
                              selectWindow(swtchWindow, destoroyNxtWind, addToStack);
                           }
                        }
                      );
               }
               catch(Exception e)
               {
                  System.out.println(" Error in '!w' ");
               }      
        }
        else 
        {
            // Before switching, the old canvas's view is told to make itself visible quickly when
            // controls were added to it.
            if(highCanvas.getTextPlaneModel().isCtrlAdded())
            {
                highCanvas.getTextPlaneView().speedVisible();
            }
            if(destoroyNxtWind)
            {
                highCanvas = null;
                guiManager.oldCvs = null;
            }
            else
            {
                guiManager.oldCvs = highCanvas;
            }
            highCanvas = swtchWindow.getCanvas();
            Window currWindowFrame = highCanvas.getTextPlaneView().getTopFrame();
            // A canvas with a top frame lives in a real window: that window is raised, and for
            // non-JFrame windows with owned windows the canvas's top window gets focus. Without a
            // top frame, the window is taken to be on the applet's desktop.
            if(currWindowFrame!=null)
            {
                currWindowFrame.toFront();
                highDesktop = desktop;
                if( !(swtchWindow instanceof JFrame))
                {
                    if(currWindowFrame.getOwnedWindows().length>0)
                    {
                        currWindowFrame = highCanvas.getTextPlaneView().getTopWindow();
                        if(currWindowFrame!=null)
                        {
                            currWindowFrame.toFront();
                            currWindowFrame.requestFocus();
                        }
                    }
                }
            }
            else
            {
                if(applet!=null)
                {
                    applet.requestFocus();
                    highDesktop = (JDesktopPane ) applet.getDeskTopContainer();
                }
                
                swtchWindow.toFront();
               
            }
            // Internal frames are moved to the front of highDesktop and selected; a vetoed
            // selection is ignored.
            if(swtchWindow instanceof JavXInternalFrame)
            {
                try
                {
                    
                    JavXInternalFrame child = (JavXInternalFrame) swtchWindow;
                    highDesktop.moveToFront(child);
                    child.setSelected(true);
                    child.setVisible(true);
                   
                }
                catch(PropertyVetoException pp)
                {
                }
                catch(ClassCastException ce)
                {
                }
            }
            // The previous window's glass pane is shown before the new one's is hidden below.
            // When the same window is selected again, the hide runs last and leaves that window
            // unblocked, so these two steps must keep this order.
            if(highWindow instanceof JavXInternalFrame || highWindow instanceof JavXDialogFrame)
            {
                highWindow.getGlassPane().setVisible(true);
            }            
            if(currWindowFrame !=null)
            {
                // Focus is pushed into the canvas only when nothing in the frame holds it already,
                // so a focused control keeps its focus.
                if(currWindowFrame.getFocusOwner()==null)
                {                    
                    highCanvas.getTextPlaneView().getImplComponent().requestFocusInWindow();
                }
            }
            highWindow = swtchWindow;
            if(addToStack)
            {
                guiManager.winList.addToFocusStack(highCanvas.getTextPlaneModel().getWinNumber());
            }
            guiManager.setHighActiveCtrls(highWindow.getActiveCtrls());
            if(highWindow instanceof JavXInternalFrame || highWindow instanceof JavXDialogFrame)
            {
                highWindow.getGlassPane().setVisible(false);
            }
            // The toolbar belongs to this frame, so it is active only when the selected window is
            // shown directly in it.
            if(currWindowFrame instanceof MainWindow)
            {
                en_DisToolBar(true);
            }
            else
            {
                en_DisToolBar(false);
            }
        }
       
    }

    /**
     * Enables or disables every toolbar child. It relies on toolBar being set, which both
     * configApplet and configMyFrame do.
     */
    private void en_DisToolBar(boolean enable)
    {
        Component [] jComp = toolBar.getComponents();
        int len =  jComp.length;
        for(int i=0; i<len ; ++i)
        {
            jComp[i].setEnabled(enable);
        }
    }

    /**
     * Numbers other than 255 close that one window. 255 resets the session to the main window: it
     * closes popups and files, drops every later window, clears controls, scroll space and the
     * menu bar, and leaves only global controls on the toolbar.
     */
    public void destroyNxtWind(int windowNumber)
    {
        if(windowNumber != 255)
        {
            dropWn(windowNumber);
        }
        else
        {
            // close popup menus
            guiManager.destroyPopupMenu();

            //close all the associated files
            conCon.closeAllFiles();

            SwingWindow mainWindow = ((SwingWindow)guiManager.ActiveWindows.get("Window"+Integer.toString(1)));
            // Without Window1 the reset stops here, before the final focus request.
            if(mainWindow==null)
            {
                  return ;
            }
            highCanvas =  mainWindow.getCanvas();
            int lastAdded = guiManager.winList.getLastWindowCreated();
            // Drops the most recently created window until only Window1 is left, or until winList
            // reports 255.
            while(lastAdded != 1 && lastAdded!=255)
            {
                dropWn(lastAdded);
                lastAdded = guiManager.winList.getLastWindowCreated();
            }
            mainWindow.removeAllCtrl(false);
            // code to remove nonglobal ctrls from Toolbar
            if(toolBar !=null)
            {
                boolean repaintVal = true;
                // After each removal, j is set to the component count to end the scan, and the
                // outer loop scans again from index 0 because the indices have shifted; it stops
                // when a full pass removes nothing.
                while(repaintVal)
                {
                    int lenTmp = toolBar.getComponentCount();
                    repaintVal = false;
                    if(lenTmp != 0)
                    {
                        for(int j=0; j< lenTmp ; ++j)
                        {
                            if(!guiManager.globalCtrls.contains(toolBar.getComponent(j)))
                            {
                                toolBar.remove(toolBar.getComponent(j));
                                repaintVal =true;
                                j=toolBar.getComponentCount();
                            }
                            
                        }
                    }
                }
            }
            // Gives back the space added for scroll bars: a char width plus 7 in width, and one
            // char height in height. The flags are then cleared so the space is not taken away
            // twice.
            if(mainWindow.getScrllWidth())
            {
                mainWindow.addToWidth(-1 * (highCanvas.getTextPlaneModel().getCharWidth()+ 7));
                mainWindow.setScrllWidth(false);
            }
            if(mainWindow.getScrllHeight())
            {
                mainWindow.addToHeight(-1 * highCanvas.getTextPlaneModel().getCharHeight());
                mainWindow.setScrllHeight(false);
            }
            
            JFrame topFrame = (JFrame)mainWindow.getCanvas().getTextPlaneView().getTopFrame();
            if(topFrame!=null)
            {
                // Passing null removes the menu bar from the main window's frame.
                guiManager.addMenuBar(null);
                topFrame.repaint();
                
            }
            else if (applet!=null)
            {
            }
            
        }
       // highCanvas now belongs to whatever window the drops last selected, or to Window1 when
       // nothing was dropped.
       highCanvas.getTextPlaneView().getImplComponent().requestFocus();
    }
   /**
    * Unknown window numbers are ignored. paintPrev is set before the switch, and the previous
    * canvas is kept as oldCvs.
    */
   public void gotoWindow(int windNumber) 
   {
      
      if(guiManager.ActiveWindows.containsKey("Window"+Integer.toString(windNumber)))
      {
          guiManager.paintPrev = true;          
          selectWindow(((SwingWindow)guiManager.ActiveWindows.get("Window"+Integer.toString(windNumber))), false);
      }
   }
   public void setHighCtrl(PvxComponent pvxComp )
    {
        guiManager.setHighCtrl(pvxComp);
    }

   /**
    * The frame itself is never a focus-traversal stop, so keyboard input reaches the canvas
    * components inside it.
    */
   public boolean isFocusTraversable()
   {
    return false;
   }
   // PvxWindow interface methods
   public Container getPvxCompContainer()
   {
        return internalFrame.getPvxCompContainer();
    
   }
   public Container getDeskTopContainer()
   {
     return internalFrame.getDeskTopContainer();
    
   }
   public Component getGlassPane()
   {    
     return internalFrame.getGlassPane();
   }

   public Component  getImplComponent()
   {
        // The frame itself is the component that represents this window.
        return  this;
   }
   /**
    * The main frame reports itself as a dialogue with a window menu, unlike the internal frames it
    * hosts.
    */
   public boolean isDialogue()
   {
       return true;
   }
   public boolean getScrllWidth()
   {
       return internalFrame.getScrllWidth();
   }
   public boolean getScrllHeight()
   {
       return internalFrame.getScrllHeight();
   }
   public void setScrllWidth(boolean val)
   {
       internalFrame.setScrllWidth(val);
   }
   public void setScrllHeight(boolean val)
   {
       internalFrame.setScrllHeight(val);
   }
   public boolean isDialWMnu()
   {
       return true;
   }
   public void removeAllCtrl(boolean val)
   {
       internalFrame.removeAllCtrl(val);
   }
   public void setSelectedFrame(PvxBaseWindow selectedWindow)
   {    
       internalFrame.setSelectedFrame(selectedWindow);
   }

   public Hashtable getActiveCtrls()
   {
       return internalFrame.getActiveCtrls();
   }
   public PvxCanvas getCanvas()
   {
       return internalFrame.getCanvas();
   }
   public void scrlRemoveCtls(int xp, int yp, int currCol, int currRow)
   {      
       internalFrame.scrlRemoveCtls(xp, yp, currCol, currRow);
   }
   public void addToWidth(int width)
   {
       internalFrame.addToWidth(width);
   }
   public void addToHeight(int height)
   {     
       internalFrame.addToHeight(height);
   }
   /**
    * This window has no teardown of its own; the base internal frame is managed through dropWn and
    * destroyNxtWind.
    */
   public void destroy()
   {
   }
   /**
    * Every window shares the one static WIN_Y offset that addWindow applies to internal frames.
    */
   public int getWIN_Y()
   {
       return JavXUtil.WIN_Y;
   }
     /**
      * Static so that it keeps only an explicit owner reference; componentResized reads the
      * owner's bars and updates the shared static heights that later layouts use.
      */
     static class MyCompListener extends ComponentAdapter
     {

         private final MainWindow owner;

         MyCompListener(MainWindow owner)
         {
             this.owner = owner;
         }

         public void componentResized(ComponentEvent e)
         {
            // The static heights are re-read from the real components, because a look-and-feel or
            // font change can alter them after configMyFrame.
            FRM_INSETS_H = owner.getInsets().top + owner.getInsets().bottom;
            if(owner.toolBar!=null)
            {
                JavXUtil.TOOLBAR_H = owner.toolBar.getHeight();
                owner.toolBar.reshape(0, 0,owner.getSize().width, JavXUtil.TOOLBAR_H);
            }
            if(owner.getJMenuBar()!=null)
            {
                JavXUtil.MENUBAR_H = owner.getJMenuBar().getHeight();
            }
            if(owner.statusBar!=null)
            {
            JavXUtil.STATBAR_H = owner.statusBar.getHeight();
            // Keeps the status bar pinned to the bottom using the same formula as configMyFrame,
            // with the refreshed heights.
            owner.statusBar.setLocation(-5, owner.getSize().height - (JavXUtil.STATBAR_H + JavXUtil.TOOLBAR_H + FRM_INSETS_H));
            }
            // Sends control code -1105 through the connection after every resize.
            owner.conCon.sendCtl(-1105);
         }
 
}
}
