/*
 * Reads and writes named properties of a Swing text component, such as the length limit,
 * selection, lock state, null string, scroll-bar mode, upper-case flag and separator. The static
 * dynProps table maps upper-case property names to integer codes, and getPropVal and setPropVal
 * switch on those codes. Names missing from the table read as "" and are ignored when set,
 * including SIGNALONEXIT, which avalProps lists but dynProps does not. Each instance keeps the
 * component, its options, a stored maximum length and the null string, and finds the enclosing
 * scroll pane once and caches it.
 */
import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;

import javax.swing.JScrollPane;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Get and sets some key componet attributes
 * for JTextField,JPasswordField, JTextArea, JTextPane. Uses a HashTable
 * to make the actaul switch on which property to get and set.
 *
 * We only add the properties that we have implemented.
 */


public class TextFieldPropUtil {

    /**
     * Each name is enclosed by commas, so a search for ",Sep," matches only Sep and not part of a
     * longer name.
     */
    public static final String avalProps =
        ",Len,Lock,Nul,Scroll,Sep,SelectLength,SelectOffset,SelectText,SignalOnExit,Uppercase,";


    //values used for case switch
    private static final int LEN = 1;
    private static final int SELECTLENGTH = 2;
    private static final int SELECTOFFSET = 3;
    private static final int SELECTTEXT = 5;
    private static final int LOCK = 6;
    private static final int NUL = 7;
    private static final int SCROLL = 8;
    private static final int UPPERCASE = 10;
    private static final int SEP = 11;


    /**
     * Keys are upper case and Hashtable lookups are case-sensitive, so "Len" is not found but
     * "LEN" is.
     */
    public static final Hashtable dynProps = new Hashtable();


    static {

        dynProps.put("LEN",new Integer(LEN));
        dynProps.put("LOCK",new Integer(LOCK));
        dynProps.put("NUL",new Integer(NUL));
        dynProps.put("SCROLL",new Integer(SCROLL));
        dynProps.put("SELECTLENGTH",new Integer(SELECTLENGTH));
        dynProps.put("SELECTOFFSET",new Integer(SELECTOFFSET));
        dynProps.put("SELECTTEXT",new Integer(SELECTTEXT));
        dynProps.put("SEP",new Integer(SEP));
        dynProps.put("UPPERCASE",new Integer(UPPERCASE));


    }

    JTextComponent txtField;
    JScrollPane scroll;
    /**
     * mxChr is only stored and reported through LEN here; this class does not apply it to the
     * text.
     */
    int options, mxChr;
    // The null string value, initially the field's text.
    String nulStr;




    public TextFieldPropUtil(JTextComponent txtField, int options, int mxChr) {

        this.txtField = txtField;
        this.options = options;
        this.mxChr = mxChr;
        String inVal = this.txtField.getText();
        // A null text value gives an empty null string.
        if (inVal != null) {
            nulStr = inVal;
        }
        else {
            nulStr="";
        }
    }

    /**
     * Finds the enclosing scroll pane of the text component.
     * This gives us the scroll bar state info.
     */
    private JScrollPane getPvxtScrollPane() {
        // Once found, the scroll pane is cached; while none is found the parent chain is walked
        // again on each call.
        if(scroll == null) {


            Container par = txtField.getParent();


           // Climbs the parents until a JScrollPane or the top of the hierarchy is reached.
           while( (par instanceof JScrollPane == false) &&
                   (par != null) ) {

               par = par.getParent();

           }

           if(par instanceof JScrollPane) {

               scroll  =(JScrollPane)par;

           }


        }

        return scroll;

    }

    /**
     * Returns "" for an unknown name or when a case has nothing to report.
     */
    public String getPropVal(String prop) {

        String retVal = "";


        if(dynProps.containsKey(prop)) {

             switch(((Integer)dynProps.get(prop)).intValue()) {


                case LEN:

                    retVal = Integer.toString(mxChr);
                    break;

                case SELECTOFFSET:

                    // getSelectedText is null when nothing is selected, and the offset is then
                    // reported as "0".
                    if(txtField.getSelectedText() == null) {

                        return"0";

                    }

                    int retIx = txtField.getSelectionStart();

                    // A negative start is replaced by the text length.
                    if(retIx < 0) {

                        retIx = txtField.getText().length();

                    }

                    retVal = Integer.toString(retIx);
                    break;

                case SELECTLENGTH:

                    if(txtField.getSelectedText() == null) {

                        return"0";

                    }

                    // A selection from 3 to 8 gives "5".
                    retVal = Integer.toString(txtField.getSelectionEnd() - txtField.getSelectionStart());
                    break;

                case SELECTTEXT:

                    // Without a selection the result stays "".
                    if(txtField.getSelectedText() == null) {

                        break;

                    }

                    retVal = txtField.getSelectedText();
                    break;


                case LOCK:			//0 = editable, 1 = locked

                    if(txtField.isEditable()) {

                        retVal = "0";
                        break;


                    }

                    retVal = "1";
                    break;

                case NUL:

                    retVal = nulStr;

                    break;

               // Scroll modes are "0" none, "1" vertical only, "2" horizontal, "3" both; with no
               // enclosing scroll pane the result stays "".
               case SCROLL:



                   if(getPvxtScrollPane() == null) {


                   }
                   else {

                       int vsp = scroll.getVerticalScrollBarPolicy();
                       int policy = scroll.getHorizontalScrollBarPolicy();

                       String scrollMode = nulStr;

                       // A horizontal bar that is shown or shown as needed gives "3" only with an
                       // always-shown vertical bar, otherwise "2"; with no horizontal bar, any
                       // vertical bar gives "1" and none gives "0". An unlisted policy leaves the
                       // null string as the result.
                       switch(policy) {

                           case JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED:
                           case JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS:

                               if(vsp == JScrollPane.VERTICAL_SCROLLBAR_ALWAYS) {
                                   scrollMode = "3";
                                   break;
                               }

                               scrollMode="2";
                               break;




                           case JScrollPane.HORIZONTAL_SCROLLBAR_NEVER:
                               if((vsp == JScrollPane.VERTICAL_SCROLLBAR_ALWAYS) ||
                                       (vsp == JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED)) {

                                   scrollMode = "1";

                               }
                               else {

                                   scrollMode = "0";

                               }

                               break;

                       }


                       retVal = scrollMode;

                   }
                   break;
                   

                case UPPERCASE:

                    Document doc = txtField.getDocument();

                    if(doc instanceof LimitedPlainDocument) {

                        LimitedPlainDocument pd = (LimitedPlainDocument)doc;

                        // Bit 0x40 of the document's options is reported as "1" when set and "0"
                        // when clear; other document types give "".
                        if((pd.getOptions()&0x40) != 0) {

                            retVal="1";

                        }
                        else {

                            retVal="0";

                        }

                    }

                    break;

                case SEP:

                    if(txtField instanceof pvxMultiLine) {

                        pvxMultiLine pMul = (pvxMultiLine)txtField;
                        // The separator character is returned as a one-character string.
                        retVal = "" + (char)pMul.sep;

                    }

                    break;

                default:

                    break;


            }


        }

        return retVal;

    }

    /**
     * Numeric values are read with Integer.parseInt, so a non-numeric value for LEN, SELECTOFFSET
     * or SELECTLENGTH throws NumberFormatException.
     */
    public void setPropVal(String prop, String inVal) {

        if(dynProps.containsKey(prop)) {

            switch(((Integer)dynProps.get(prop)).intValue()) {

                case LEN:

                    mxChr = Integer.parseInt(inVal);
                    break;


                case SELECTOFFSET:
                    txtField.setSelectionStart(Integer.parseInt(inVal));
                    break;

                case SELECTLENGTH:

                    // The length counts from the current selection start, so the offset must be
                    // set first: offset 4 then length 3 puts the end at 7.
                    txtField.setSelectionEnd(Integer.parseInt(inVal) + txtField.getSelectionStart());
                    break;

                case SELECTTEXT:

                    String longStr = txtField.getText();

                    int start;

                    // Matches ignoring case with JavXUtil.local and selects the first hit: "World"
                    // in "Hello world" selects 6 to 11. With no match the selection is unchanged.
                    if((start = longStr.toUpperCase(JavXUtil.local).indexOf(inVal.toUpperCase(JavXUtil.local))) != -1) {


                        txtField.select(start,
                                         start + inVal.length());

                        txtField.repaint();

                    }

                    break;
                case LOCK:			//0 = editable, 1 = locked
                    // Only "0" makes the field editable; any other value locks it.
                    if(inVal.equals("0")) {

                        txtField.setEditable(true);

                    }
                    else {

                        txtField.setEditable(false);

                    }

                    break;

                case NUL:

                    nulStr = inVal;
                    break;

               case SCROLL:

                   if(getPvxtScrollPane() == null) {


                    }
                    else {

                        // Values other than "0" to "3" leave both scroll-bar policies as they are.
                        if(inVal.equals("0")) {

                            scroll.setVerticalScrollBarPolicy(

                                JScrollPane.VERTICAL_SCROLLBAR_NEVER);

                            scroll.setHorizontalScrollBarPolicy(

                                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                        }
                        else if(inVal.equals("1")) {

                            scroll.setVerticalScrollBarPolicy(

                                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

                            scroll.setHorizontalScrollBarPolicy(

                                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                        }
                        else if(inVal.equals("2")) {

                            scroll.setVerticalScrollBarPolicy(

                                JScrollPane.VERTICAL_SCROLLBAR_NEVER);

                            scroll.setHorizontalScrollBarPolicy(

                                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

                        }
                        else if(inVal.equals("3")) {


                            scroll.setVerticalScrollBarPolicy(

                                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

                            scroll.setHorizontalScrollBarPolicy(

                                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

                        }

    		  		}
    		  		break;

                case UPPERCASE:


                    Document doc = txtField.getDocument();

                    if(doc instanceof LimitedPlainDocument) {

                        LimitedPlainDocument pd = (LimitedPlainDocument)doc;

                        boolean on;

                        // Any value except "0" turns the flag on by setting bit 64, the same 0x40
                        // bit getPropVal reads.
                        if(inVal.equals("0")) {

                            on = false;

                        }
                        else {

                            on = true;

                        }

                        pd.setOptions(JavXUtil.turnOnOrOffBit(on, pd.getOptions(), 64));

                    }

                    break;

                case SEP:

                    if(txtField instanceof pvxMultiLine) {

                        pvxMultiLine pMul = (pvxMultiLine)txtField;
                        // Only the first character is used, so an empty value throws
                        // StringIndexOutOfBoundsException.
                        pMul.sep = inVal.charAt(0);

                    }

                    break;

                default:


                    break;

            }

        }

    }

}
