import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * This class is a class that can be used to display messages to the user.
 */

public class StatusBar extends JPanel{

  public JLabel statusLbl[];
  private PvxCanvas canvas;
  private String message = "";
  int lblCtr, messWidth, width;
  int[] curStatLblsSize; // The latest request for the status bar label format
  

  /** Constructs the status bar
   * @param message The initial message.
   * @param canvas The canvas the status bar belongs to.
   * @param width The width of the status bar.
   * @param height The height of the status bar.
   */
  public StatusBar(String message,PvxCanvas canvas, int width, int height) { 

      // Left align the components
      ((FlowLayout)this.getLayout()).setAlignment(FlowLayout.LEFT);

      this.width = width;

      lblCtr = 0;
      this.canvas = canvas;
      this.message = message;
      SoftBevelBorder softBevelBorder = new SoftBevelBorder(BevelBorder.LOWERED);

      this.setSize(this.width, height);
      messWidth = this.width - 1;

      Dimension labelSize = new Dimension(messWidth,this.canvas.getTextPlaneModel().getCharHeight());
      statusLbl  = new JLabel[4];
      statusLbl[0] = new JLabel(this.message);
      statusLbl[0].setBorder(softBevelBorder);

      Font textFont = Font.decode(this.canvas.getTextPlaneModel().getWinDefPvxFont().fntSpecs); 
      statusLbl[0].setFont(textFont);
      statusLbl[0].setPreferredSize(labelSize);
      this.add(statusLbl[0]);

      addComponentListener(new MyCompListener(this));

      this.canvas.getTextPlaneView().addStatusBar(this);
  }

  /* This function creates the different fields in the status area
  */
  public void defStatus(int[] statusFormat) {
      Font textFont = Font.decode(canvas.getTextPlaneModel().getWinDefPvxFont().fntSpecs);
      SoftBevelBorder softBevelBorder;

      if (statusFormat == null) return;

      curStatLblsSize = new int[statusFormat.length];
      System.arraycopy(statusFormat,0,curStatLblsSize,0,curStatLblsSize.length);

      this.removeAll();

      if (canvas.getTextPlaneView().getTopFrame() != null) {
          Frame topFrame = canvas.getTextPlaneView().getTopFrame();
          messWidth = topFrame.getWidth();
          messWidth -= topFrame.getInsets().left + topFrame.getInsets().right;
      } else {
          messWidth = canvas.getTextPlaneModel().getScrWinWidth();
      }

      int accTot = 0, status = 0, labelsTot = 0;
      int borderW = 0;
      this.invalidate();

      // Have the messages been used previously?
      String mess = "";

      int length = statusFormat.length;
      if (statusLbl.length <= length) statusLbl = Arrays.copyOf(statusLbl, length + 1);
      // Create the entries on the statusbar for the lengths of the data fields
      for (int i = 0; i < length; i++) {
        // Use the previous message if available
        if (statusLbl[i] != null) mess = statusLbl[i].getText();
        else mess = "";

        statusLbl[i] = new JLabel(mess);
        softBevelBorder = new SoftBevelBorder(BevelBorder.LOWERED);
        statusLbl[i].setBorder(softBevelBorder);
        statusLbl[i].setFont(textFont);

        // Negative positions are relative to the right edge
        if (statusFormat[i] < 0) {
          statusFormat[i] += messWidth;
        } 
        status = statusFormat[i] - accTot;
        accTot += status;

        // create each of the appropriate status bar defined widths
        Dimension labelSize = new Dimension(status,canvas.getTextPlaneModel().getCharHeight());
        statusLbl[i].setPreferredSize(labelSize);
        statusLbl[i].setMinimumSize(new Dimension(2,canvas.getTextPlaneModel().getCharHeight()));
        statusLbl[i].setMaximumSize(labelSize);
        this.add(statusLbl[i]);

        // Get the insets (borders)
        labelsTot += labelSize.width; 
        borderW += (statusLbl[i].getInsets().left + statusLbl[i].getInsets().right); 
      }

      // If we still have room, allocate a new label
      int rest = messWidth - (labelsTot + borderW);
      if (rest > 0) {
        // Use the previous message if available
        if (statusLbl[length] != null) mess = statusLbl[length].getText();
        else mess = "";

        statusLbl[length] = new JLabel(mess);
        softBevelBorder = new SoftBevelBorder(BevelBorder.LOWERED);
        statusLbl[length].setBorder(softBevelBorder);
        statusLbl[length].setFont(textFont);

        Dimension labelSize = new Dimension(rest,canvas.getTextPlaneModel().getCharHeight());
        statusLbl[length].setPreferredSize(labelSize);
        this.add(statusLbl[length]);
      }

      this.revalidate();
  }

  public String getMessage() {
      return statusLbl[0].getText();
  }
  public void setMessage(String mess) {
      if (mess != null) setMessage(mess, 0);
  }

  /**  This method sets the message label on the status bar of the specified field.
  * @param mess  The message to display in the statusbar.
  * @param labelNum The index of the label.
  */
  public void setMessage(String mess, int labelNum) {
      // Could have colours in it
      int pos = mess.indexOf((char)ConnectionControl.ESC_CHAR);
      while (pos > -1) {
          String escString = mess.substring(pos + 1,pos + 3);

          if (escString.startsWith("F")) {
              statusLbl[labelNum].setForeground(getColor(escString));
          } else if (escString.startsWith("B")) {
              statusLbl[labelNum].setBackground(getColor(escString));
          }
          mess = mess.substring(pos + 3);
          pos = mess.indexOf((char)ConnectionControl.ESC_CHAR);
      }
      statusLbl[labelNum].setText(mess);
  }

  public Color getColor(String escString) {
      int color = 0;
      char ch1 = escString.charAt(0);
      char ch2 = escString.charAt(1);

      // Background colours
      if (ch1 == 'B') {
        if (ch2 > '0' && ch2 < '7') {
          color = ch2 - '('; 
        } else if (ch2 > '9' && ch2 < '>') {
          // Higher colours (high intensity)
          color = ch2 - '8'; 
        } else {
          switch (ch2) {
              case '8' : color = 8;
                         break;
              case '7' :
              case '0' : String sNum = new StringBuffer().append("").append(ch2).toString();
                         color = Integer.parseInt(sNum);
                         break;
              case '?' : color = 15;
                         break;
          }
        }
      // Foreground colours
      } else if (ch1 == 'F') {
        color = ch2 - '0'; 
      }
  
      return PvxGUIManager.extendedScreenColours[color];
  }


  static class MyCompListener extends ComponentAdapter {
    private final StatusBar statusBar;

    MyCompListener(StatusBar statusBar) {
          this.statusBar = statusBar;
      }

    // Rebuild the status fields for the new size
    public void componentResized (ComponentEvent e) {
        super.componentResized(e);
        statusBar.defStatus(statusBar.curStatLblsSize);
    }
  }
}
