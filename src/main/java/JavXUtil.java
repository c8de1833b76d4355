/*
 * Static helpers and shared settings for a client that talks to a server over a socket.
 * getInstance runs the private constructor once, which detects the OS and VM and sets platform
 * defaults. getArgsFromManifest or getParamArgs then fills the shared params table, and
 * confirmParams adds defaults and copies numeric and font settings into static fields.
 * establishConnection reads server, port and program from that table and opens a plain or SSL
 * socket. The rest decode big-endian, length-prefixed byte data into ISO-8859-1 strings and option
 * bits, and tidy numeric or display text.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class JavXUtil {
    /**
     * Created lazily by getInstance. The constructor only sets static fields, so the OS flags and
     * the default text font stay unset until getInstance has run once.
     */
    private static JavXUtil instance;
    /**
     * Maps one byte to one char for codes 0–255, so bytes and strings convert both ways without
     * loss within that range.
     */
    public static final String CHARSET = "ISO-8859-1";
    public static final String PVX_ERR_EOF = "PVXERROR: 2";
    public static final String PVX_ERR_ACCESSINVALID = "PVXERROR: 13";
    /**
     * Used for upper- and lower-casing so that keys and checks do not depend on the machine's
     * default locale.
     */
    public static final Locale local = new Locale("en", "US");
    public static final String VMVERSION = System.getProperty("java.vm.version");
    public static final String JAVX_RELEASE = "2200004";
    public static final String RELEASE_DATE = "7 March 2005";
    /**
     * Set by confirmParams from the "bx" parameter: "false" gives 0 and any other value gives 1.
     * It is left as is when "bx" is absent.
     */
    public static int b0 = 0;
    public static int STATBAR_H = 26;
    public static int TOOLBAR_H = 18;
    public static int MENUBAR_H = 21;
    public static int WIN_Y = 16;
    /**
     * Set by confirmParams from "fontsize" (default 14). graphicFontSze is set from
     * "graphicfontsize" (default 10).
     */
    public static int fontSze;
    public static int graphicFontSze;
    public static int AWT_titleBarHeight = 28;
    /**
     * Bit flags for text attributes. Each is a distinct power of two, so they can be ORed
     * together.
     */
    static final int underlineOpt = 1;
    static final int underscoreOpt = 2;
    static final int boldOpt = 4;
    static final int graphicsOpt = 8;
    static final int revVidOpt = 16;
    static final int wrapOpt = 32;
    static final int dimOpt = 64;
    public static boolean isWindows;
    public static boolean isLinux;
    public static boolean isMac;
    public static boolean isApplet;
    /**
     * Set true by confirmParams only when "mapfonts" is exactly "true". confirmParams never resets
     * it to false.
     */
    public static boolean mapFont;
    public static boolean TRACE;
    public static boolean SHOWCTLS;
    public static boolean isJ9;
    public static boolean DIAL_BLOCK;
    /**
     * Holds the os.name system property once the constructor has run, and is empty until then.
     */
    public static String clientOS = "";
    public static String defGraphicFontName;
    public static String defTextPlanFontName;
    /**
     * Both this field and docBase are set by setDocBase. imageBase is always docBase followed by
     * "images/".
     */
    private static String imageBase = "";
    private static String docBase = "";
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Set by confirmParams from "ignoreerror". It is 0 when the key is absent, empty or does not
     * start with a digit.
     */
    public static int ignErr;
    /**
     * Parsed from the "set_mf" parameter with Float.parseFloat, or 50 when the key is absent.
     */
    public static float param_fm = 50;
    /**
     * Shared name-to-value table read by establishConnection. getParamArgs adds to it, and
     * getArgsFromManifest replaces it.
     */
    public static Hashtable params = new Hashtable();
    /**
     * Loaded by name in establishConnection when the "ssl" parameter is present. The class needs a
     * no-argument constructor and must be a PvxSSLSocketFactory.
     */
    private static final String sslSocketFactoryClassName = "SwingDefaultPvxSSLSocketFactory"; //$NON-NLS-1$
    /**
     * Option flags returned by getOpt, one bit per option letter. Several options combine with OR
     * and are tested with AND.
     */
    public static final int txtOpt_b = 0x01;
    public static final int optDisabled = 0x01;
    public static final int optHide = 0x002;
    public static final int optFlat = 0x004;
    public static final int optEdit = 0x008;
    public static final int optHorScrl = 0x010;
    public static final int optPssWrd = 0x020;
    public static final int optUpperCase = 0x040;
    public static final int optRightJust = 0x080;
    public static final int optCentrJust = 0x100;
    public static final int optSignlExit = 0x200;
    public static final int optNoBorder = 0x80000;
    public static final int optLock = 0x0800;
    public static final int optAuto = 0x1000;
    public static final int optMultEntry = 0x2000;
    public static final int optShrinkLst = 0x4000;
    public static final int optListView = 0x8000;
    public static final int optReportView = 0x10000;
    public static final int optTreeView = 0x20000;
    public static final int optShowTreeLines = 0x40000;
    public static final int optBitBtn = 0x80000;
    public static final int optStpTrl = 0x100000;
    public static final int optSignlOnly = 0x200000;
    public static final int optFlatNoShift = 0x400000;
    public static final int optScroll = 0x800000;
    public static final int optDefPush = 0x1000000;
    public static final int optHyperlink = 0x2000000;
    public static final int optHover = 0x4000000;
    public static final int optBmpInData = 0x8000000;
    public static final int optDisableSorting = 0x10000000;
    public static final int optImgOnLeft = 0x20000000;
    public static final int optDropList = 0x40000000;

    /**
     * Reached only through getInstance. It sets the static platform flags and default font and may
     * zero the static title bar height and window offset, so those values differ before and after
     * the first call.
     */
    private JavXUtil() {
        // System properties may be null, so each platform test runs inside the null check.
        clientOS = System.getProperty("os.name");
        defTextPlanFontName = "Courier";
        if (clientOS != null) {
            if (clientOS.indexOf("Window") > -1) {
                isWindows = true;
                // Windows versions other than the CE variant get a console font. The CE branch
                // keeps the default font.
                if (clientOS.indexOf("Windows CE") < 0)
                    defTextPlanFontName = "Lucida Console";
                else {
                    String vm = System.getProperty("java.vendor");
                    if (vm != null && vm != "") {
                        if (vm.toUpperCase(local).indexOf("IBM") > -1) {
                            // J9 implementation
                            String version = System.getProperty("java.version");
                            // The title bar height and window offset become 0 only on the CE
                            // variant, with a matching vendor and a version containing J2ME.
                            if (version.toUpperCase(local).indexOf("J2ME") > -1) {
                                AWT_titleBarHeight = 0;
                                WIN_Y = 0;
                            }
                        }
                    }
                }
            } else if (clientOS.indexOf("Linux") > -1) {
                // Linux uses the logical Monospaced font. Mac only sets its flag and keeps the
                // default font.
                isLinux = true;
                defTextPlanFontName = "Monospaced";
            } else if (clientOS.indexOf("Mac") > -1) {
                isMac = true;
            }
        }
        // The vendor and version are read again here for every OS, to set isJ9 and to print both
        // to standard output.
        String vm = System.getProperty("java.vendor");
        if (vm != null && vm != "") {
            String version = System.getProperty("java.version");
            if (vm.toUpperCase().indexOf("IBM") > -1
                    && version.toUpperCase(local).indexOf("J2ME") > -1)
                isJ9 = true;
            System.out.println("Java Vendor: " + vm);
            System.out.println("Java Version: " + version);
        }
    }

    /**
     * Returns the single shared instance and builds it on the first call. Call it before
     * confirmParams: the constructor resets defTextPlanFontName, which would otherwise override a
     * "deftextplanefontname" parameter.
     */
    public static JavXUtil getInstance() {
        if (instance == null) {
            instance = new JavXUtil();
        }
        return instance;
    }

    /**
     * Chars above 255 cannot be encoded in ISO-8859-1 and come out as replacement bytes. The catch
     * falls back to the platform charset.
     */
    public final static byte[] getBytes(String string) {
        byte bytes[] = null;
        try {
            bytes = string.getBytes(CHARSET);
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = string.getBytes();
        }
        return bytes;
    }

    /**
     * Decodes the whole array. A null array throws NullPointerException at bytes.length.
     */
    public final static String getString(byte[] bytes) {
        return getString(bytes, 0, bytes.length);
    }

    /**
     * Each byte maps to the char with the same unsigned value, so offs and len count bytes and
     * chars alike.
     */
    public final static String getString(byte[] bytes, int offs, int len) {
        String str = "";

        try {
            str = new String(bytes, offs, len, CHARSET);
        } catch (java.io.UnsupportedEncodingException e) {
            str = new String(bytes, offs, len);
        }
        return str;
    }

    /**
     * Strips formatting with formatNumeric first. It returns -1 if anything other than digits and
     * a leading minus remains. Digit strings beyond the int range throw NumberFormatException from
     * parseInt.
     */
    public final static int stringToInt(String string) {
        int result = -1;
        string = formatNumeric(string);
        int len = string.length();
        for (int i = 0; i < len; i++) {
            char c = string.charAt(i);
            if (!Character.isDigit(c)) {
                if (i == 0 && string.charAt(i) == '-')
                    continue;
                return result;
            }
        }
        return Integer.parseInt(string);
    }

    /**
     * Extract a string from an array of bytes, the string will be prefixed by a
     * length byte or a short (integer), or a int occupying the next four bytes
     */
    public final static String arrayToString(byte[] bytes, int offset) {
        int len;
        // A first byte above 127 marks a four-byte length in the bytes after it, used only when
        // more than four bytes follow offset. Otherwise the first two bytes are a signed
        // big-endian length. For example, {0, 3, 'a', 'b', 'c'} at offset 0 gives length 3 and
        // returns "abc".
        if ((bytes[offset] & 255) > 127 && bytes.length > offset + 4) {
            offset++;
            len = fourBytesToInt(bytes[offset++], bytes[offset++],
                    bytes[offset++], bytes[offset++]);
        } else
            len = byteToInt(bytes[offset++], bytes[offset++]);
        int pos = offset;
        // A zero or negative length, or one that reaches past the end of the array, yields ""
        // instead of throwing.
        if (len > 0 && pos + len <= bytes.length)
            try {
                return new String(bytes, pos, len, CHARSET);
            } catch (java.io.UnsupportedEncodingException e) {
                return "";
            }
        return "";
    }

    /**
     * The high byte is shifted into bits 8–15 and the low byte is masked to 0–255 so its sign does
     * not spread. The cast keeps 16 bits.
     */
    public final static short byteToShort(int left, int right) {
        return (short) ((left << 8) | (right & 0xFF));
    }

    /**
     * left is sign-extended, so results run from -32768 to 32767. For example, (0x01, 0x02) gives
     * 258, while (0xFF, 0x00) gives -256.
     */
    public final static int byteToInt(byte left, byte right) {
        return (left << 8) | (right & 0xFF);
    }

    /**
     * Gives the same value as byteToInt, widened to float.
     */
    public final static float byteToFloat(byte left, byte right) {
        return (left << 8) | (right & 0xFF);
    }

    /**
     * Reads big-endian, masking the first pair to 16 bits before the shift. So (0x00, 0x00, 0x01,
     * 0x00) gives 256 and (0x7F, 0xFF, 0xFF, 0xFF) gives Integer.MAX_VALUE. The parameter b0 hides
     * the static field of that name.
     */
    public final static int fourBytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return (byteToInt(b0, b1) & 0xFFFF) << 16
                | ((b2 & 0xFF) << 8 | b3 & 0xFF);
    }

    /**
     * Counts non-overlapping matches: each indexOf hit adds one, and the loop's index++ resumes
     * just past it. On a miss, index jumps past the end to stop the loop. For example, 'a' in
     * "banana" gives 3.
     */
    public final static int getOccur(String strData, char cTarget) {
        int iNumInstances = 0;
        for (int index = 0; index < strData.length(); index++) {
            index = strData.indexOf(cTarget, index);
            if (index == -1)
                index = strData.length() + 1;
            else
                iNumInstances++;
        }
        return iNumInstances;
    }

    /**
     * Finds the first match ignoring case and splices the replacement in once, so only that first
     * occurrence changes.
     */
    public static String replaceAll(String str, String strToReplace,
                                    String strReplaceWith) {
        String strmod = str;
        int iStartIndex = strmod.toLowerCase().indexOf(
                strToReplace.toLowerCase());
        strmod = strmod.substring(0, iStartIndex)
                + strReplaceWith
                + strmod.substring(iStartIndex + strToReplace.length());
        return strmod;
    }


    /**
     * Reads a two-byte length at dataIdx, then that many bytes as chars 0–255; a length of 0
     * returns "". dataIdx is a copy, so callers must move their own index past the 2 + length
     * bytes.
     */
    public final static String getStrExprs(byte[] buf, int dataIdx) {
        StringBuffer sBuf = new StringBuffer();
        int len = byteToInt(buf[dataIdx], buf[dataIdx + 1]);
        int skipsize;
        if (len == 0)
            skipsize = 2;
        else {
            for (int i = 0; i < len; i++)
                sBuf.append((char) (0 | (buf[i + dataIdx + 2] & 0xFF)));
            skipsize = len + 2;
        }
        dataIdx += skipsize;
        return sBuf.toString();
    }

    /**
     * Translates the option letters of a length-prefixed option string into
     * the matching option flag bits.
     */
    public final static int getOpt(byte[] a, boolean invertU, int dataIdx) {
        // Reads the same two-byte length prefix as getStrExprs and ORs in one flag per letter.
        // Unknown letters are ignored, and a zero length gives 0. For example, {0, 2, 'f', 'D'}
        // gives optFlatNoShift | optFlat | optDisabled = 0x400005.
        int options = 0x0000;
        int len = byteToInt(a[dataIdx], a[dataIdx + 1]);
        int skipsize;
        if (len == 0)
            skipsize = 2;
        else {
            for (int i = 0; i < len; i++) {
                switch (a[dataIdx + 2 + i]) {
                    case '!':
                        options |= JavXUtil.optBmpInData;
                        break;
                    case '#':
                        options |= JavXUtil.optMultEntry;
                        break;
                    case '$':
                        options |= JavXUtil.optPssWrd;
                        break;
                    case '*':
                        options |= JavXUtil.optDefPush;
                        break;
                    case '<':
                        options |= JavXUtil.optImgOnLeft;
                        break;
                    case '>':
                        options |= JavXUtil.optHorScrl;
                        break;
                    case 'A':
                        options |= JavXUtil.optAuto;
                        break;
                    case 'B':
                        options |= JavXUtil.optBitBtn;
                        break;
                    case 'C':
                        options |= JavXUtil.optCentrJust;
                        break;
                    case 'D':
                        options |= JavXUtil.optDisabled;
                        break;
                    case 'E':
                        options |= JavXUtil.optEdit;
                        break;
                    case 'f':
                        options |= JavXUtil.optFlatNoShift;
                        // 'f' also sets the flat flag
                    case 'F':
                        options |= JavXUtil.optFlat;
                        break;
                    case 'H':
                    case 'h':
                        options |= JavXUtil.optHide;
                        break;
                    case 'L':
                        options |= JavXUtil.optLock;
                        break;
                    case 'R':
                        options |= JavXUtil.optRightJust;
                        break;
                    case 'S':
                        options |= JavXUtil.optSignlOnly;
                        break;
                    case 'T':
                        options |= JavXUtil.optStpTrl;
                        break;
                    case 'U':
                        // invertU decides how 'U' is read: true gives the hyperlink flag, false
                        // the uppercase flag.
                        if (invertU)
                            options |= JavXUtil.optHyperlink;
                        else
                            options |= JavXUtil.optUpperCase;
                        break;
                    case 'V':
                        options |= JavXUtil.optHover;
                        break;
                    case 'X':
                        options |= JavXUtil.optSignlExit;
                        break;
                    case '^':
                        options |= JavXUtil.optDropList;
                        break;
                    case 'b':
                        options |= txtOpt_b;
                        break;
                    case 'e':
                        options |= JavXUtil.optTreeView;
                        break;
                    case 'l':
                        options |= JavXUtil.optListView;
                        break;
                    case 'q':
                        options |= JavXUtil.optDisableSorting;
                        break;
                    case 'r':
                        options |= JavXUtil.optReportView;
                        break;
                    case 's':
                        options |= JavXUtil.optScroll;
                        break;
                    case '|':
                        options |= JavXUtil.optShowTreeLines;
                        break;
                    case '~':
                        options |= JavXUtil.optShrinkLst;
                        break;
                }
            }
            skipsize = len + 2;
        }
        dataIdx += skipsize;
        return options;
    }

    /**
     * Sets whichBit when trueOrFalse holds. Otherwise it clears the bit by XOR, but only if it is
     * set, so a single-bit mask is never switched on by mistake. For example, allBits 0x5 with
     * whichBit 0x4 and false gives 0x1.
     */
    public final static int turnOnOrOffBit(boolean trueOrFalse,
                                           int allBits, int whichBit) {
        if (trueOrFalse)
            allBits |= whichBit;
        else if (((allBits) & whichBit) != 0)
            allBits ^= whichBit;
        return allBits;
    }

    /**
     * Builds the name from the two-byte id in a[0] and a[1], so {0, 5} gives "Ctl5". For codes b,
     * c, r and t in either case, a positive third byte other than 'S' or 'N' is appended in
     * decimal, so {0, 5, 3} with 'b' gives "Ctl5:3". Third bytes of 128 and up are negative and
     * add nothing.
     */
    public final static String getCtlString(byte[] a, int intOptCode) {
        boolean hasSuffix = false;
        switch (intOptCode) {
            case 'b':
            case 'B':
            case 'c':
            case 'C':
            case 'r':
            case 'R':
            case 't':
            case 'T':
                hasSuffix = true;
                break;
        }
        String name = "Ctl" + Integer.toString(byteToInt(a[0], a[1]));
        if (hasSuffix && a.length > 2 && a[2] > 0) {
            if (a[2] != 'S' && a[2] != 'N')
                name = name + ":" + Integer.toString(a[2]);
        }
        return name;
    }

    /**
     * Loads JavX.properties from the class path next to hostObject's class, or else from the
     * working directory. If no file is found, FileNotFoundException is caught and printed and p
     * stays empty. confirmParams then fills the defaults, and p replaces the shared params table.
     */
    public final static Hashtable getArgsFromManifest(Object hostObject) {
        System.out.println("Launched without args, reading property file");
        Properties p = new Properties();
        try {
            InputStream is = hostObject.getClass().getResourceAsStream(
                    "JavX.properties");
            if (is == null) {
                File f = new File("JavX.properties");
                is = new FileInputStream(f);
            }
            if (is == null)
                return null;
            p.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        confirmParams(p);
        params = p;
        return p;
    }

    /**
     * Splits each token at its first '=', lower-cases the name and trims both parts. A token
     * without '=' maps its name to "". Entries are added to the existing shared params, so a
     * repeated name keeps its last value. For example, "Port=2000" stores "port" with "2000".
     */
    public final static Hashtable getParamArgs(StringTokenizer st) {
        // With a null tokenizer, only the defaults from confirmParams are applied.
        if (st != null) {
            int size = st.countTokens();
            for (int i = 0; i < size; i++) {
                String arg = st.nextToken().toString().trim();
                if (arg.equals(""))
                    continue;
                int nameValSeperatorLoc = arg.indexOf('=');
                if (nameValSeperatorLoc > -1) {
                    String name = arg.substring(0, nameValSeperatorLoc)
                            .trim().toLowerCase(local);
                    String value = arg.substring(nameValSeperatorLoc + 1)
                            .trim();
                    params.put(name, value);
                } else {
                    String name = arg.toLowerCase(local);
                    params.put(name, "");
                }
            }
        }
        confirmParams(params);
        return params;
    }

    /**
     * Adds defaults for absent keys and copies settings into static fields. Values are cast to
     * String, so the table must hold String values.
     */
    public static void confirmParams(Hashtable p) {
        if (!p.containsKey("server"))
            p.put("server", "127.0.0.1");
        if (!p.containsKey("port"))
            p.put("port", "10000");
        if (!p.containsKey("program"))
            p.put("program", "");
        if (!p.containsKey("connectstring"))
            p.put("connectstring", "");
        if (!p.containsKey("applicationserver"))
            p.put("applicationserver", "false");
        if (!p.containsKey("set_mf"))
            param_fm = 50;
        else {
            // A set_mf value that is not a float throws NumberFormatException out of this method.
            param_fm = Float.parseFloat(p.get("set_mf").toString());
        }
        // Removing "ssl" when it equals "false" matters because establishConnection tests only
        // whether the key exists. Any other value, even "", turns SSL on.
        if (p.containsKey("ssl")
                && (((String) p.get("ssl")).equals("false")))
            p.remove("ssl");
        if (!p.containsKey("ignoreerror"))
            ignErr = 0; // default
        else {
            String value = p.get("ignoreerror").toString();
            // Only the first char is tested, so a value like "3x" still reaches parseInt and
            // throws NumberFormatException.
            if (value.equals("") || !Character.isDigit(value.charAt(0)))
                ignErr = 0;
            else
                ignErr = Integer.parseInt(value);
        }
        if (!p.containsKey("fontsize")) {
            p.put("fontsize", "14");
            fontSze = 14;
        } else {
            String value = p.get("fontsize").toString();
            // An empty or non-numeric font size is written back to the table as "14", so later
            // readers of the table see the same value as fontSze.
            if (value.equals("")) {
                p.put("fontsize", "14");
                fontSze = 14;
            } else if (!Character.isDigit(value.charAt(0))) {
                p.put("fontsize", "14");
                fontSze = 14;
            } else
                fontSze = Integer.parseInt(value.toString());
        }
        // Unlike fontsize, a bad graphicfontsize is not written back to the table.
        if (!p.containsKey("graphicfontsize"))
            graphicFontSze = 10;
        else {
            String value = p.get("graphicfontsize").toString();
            if (value.equals("") || !Character.isDigit(value.charAt(0)))
                graphicFontSze = 10;
            else
                graphicFontSze = Integer.parseInt(value.toString());
        }
        if (p.containsKey("graphicfontname"))
            defGraphicFontName = (String) p.get("graphicfontname");
        else
            defGraphicFontName = "SansSerif";
        // Overrides the OS-based default chosen by the constructor. When the key is absent, that
        // default stays.
        if (p.containsKey("deftextplanefontname"))
            defTextPlanFontName = (String) p.get("deftextplanefontname");
        if (!p.containsKey("lookandfeel"))
            p.put("lookandfeel", "metal");
        if (!p.containsKey("basewinwidth"))
            p.put("basewinwidth", "80");
        if (!p.containsKey("basewinheight"))
            p.put("basewinheight", "25");
        if (p.containsKey("mapfonts")
                && ((String) p.get("mapfonts")).equals("true"))
            mapFont = true;
        if (p.containsKey("bx")) {
            if (((String) p.get("bx")).equals("false"))
                b0 = 0;
            else
                b0 = 1;
        }
    }

    /**
     * Needs server, program, port, connectstring and applicationserver in params, as confirmParams
     * ensures. A non-numeric port throws NumberFormatException. With applicationserver "true" the
     * opened socket is handed on. Otherwise the port comes from su.getNtPort and no socket is
     * passed. Returns null after an IOException.
     */
    public static ConnectionControl establishConnection(
            final PvxBaseWindow bw) {
        /* Obtain parms */
        final String server = params.get("server").toString();
        final String prog = params.get("program").toString();
        final int port = new Integer(params.get("port").toString())
                .intValue();
        String connectString = params.get("connectstring").toString();
        ConnectionControl connection = null;
        try {
            Socket sock = null;
            // If the factory class cannot be loaded or created, or it makes no socket, the error
            // is printed and the connection fails as one refused.
            if (params.containsKey("ssl")) {
                try {
                    // The factory is loaded reflectively by class name, so a missing class shows
                    // up as a caught exception here rather than at compile time.
                    Class sslSockFac = Class
                            .forName(sslSocketFactoryClassName);

                    PvxSSLSocketFactory factory = (PvxSSLSocketFactory) sslSockFac
                            .newInstance();
                    sock = factory.makePvxSSLSocket(server, prog, port);
                } catch (Exception e) {
                    System.out
                            .println("Error loading PvxSSLSocketFactory");
                }
                if (sock == null)
                    throw new IOException("No SSL connection to " + server);
            } else
                sock = new Socket(server, port);
            // SocketUtil wraps the first socket. In the port-lookup branch, the program name and
            // connect string go to getNtPort, and ConnectionControl connects to the port it
            // returns.
            SocketUtil su = new SocketUtil(sock);
            // Any case of "true" counts. Other values, including "", take the port-lookup path.
            if (((String) params.get("applicationserver"))
                    .equalsIgnoreCase("true"))
                connection = new ConnectionControl(server, port, bw, params,
                        null, sock);
            else
                connection = new ConnectionControl(server, su
                        .getNtPort(prog, connectString), bw, params,
                        null, null);
        } catch (IOException ex) {
            if (connection == null
                    || connection.getPvxGuiManager() == null) {
                ex.printStackTrace();
                System.out.println("IOException: " + ex);
                System.out.println("Connection refused on Socket " + port);
            } else {
                System.out.println("IOException: " + ex);
                connection
                        .getPvxGuiManager()
                        .messageBox("Connection Error",
                                "Connection refused on Socket " + port);
            }
            connection = null;
        }
        return connection;
    }

    /**
     * imageBase is built by plain concatenation, so aDocBase should end with a separator: "base/"
     * gives "base/images/".
     */
    public final static void setDocBase(String aDocBase) {
        docBase = aDocBase;
        imageBase = (docBase + "images/");
    }

    public final static String getDocBase() {
        return docBase;
    }

    public final static String getImageBase() {
        return imageBase;
    }

    public final static String getDefGraphicFontName() {
        return defGraphicFontName;
    }

    public final static String getDefTextPlanFontName() {
        return defTextPlanFontName;
    }

    /**
     * Turns '$' and ',' into spaces, moves a trailing minus to the front, then removes every
     * space. For example, "1, 000-" becomes "-1, 000", then "-1  000", then "-1000".
     */
    public final static String formatNumeric(String inputText) {
        String numericText;
        if (inputText.indexOf('$') != -1) {
            inputText = inputText.replace('$', ' ');
            inputText.trim();
        }

        if (inputText.endsWith("-")) {

            inputText = inputText.replace('-', ' ').trim();

            inputText = '-' + inputText;
        }

        numericText = inputText.replace(',', ' ').trim();

        int oPos = numericText.indexOf(' ');
        // Each pass joins the text before and after the first space with both parts trimmed, so a
        // whole run of spaces goes in one step. The loop ends when no space remains.
        while (oPos != -1) {
            String s1 = numericText.substring(0, oPos);

            String s2 = numericText.substring(oPos);

            numericText = s1.trim() + s2.trim();

            oPos = numericText.indexOf(' ');
        }
        return numericText;
    }

    /**
     * True only when a '(' exists and comes before the first ')'. "f(x)" is true, while "f(" and
     * ")(" are false.
     */
    public final static boolean isMethodCall(String strMethod) {
        boolean bInstring = false;
        int iOpenMethodLoc = strMethod.indexOf('(');
        int iCloseMethodLoc = strMethod.indexOf(')');
        if (iOpenMethodLoc != -1 && iOpenMethodLoc < iCloseMethodLoc)
            bInstring = true;
        else
            bInstring = false;
        return bInstring;
    }

    /**
     * Accepts digits with at most one leading minus. The empty string and "-" alone also return
     * true, so passing this check does not ensure parseInt succeeds.
     */
    public final static boolean isNumericArg(String arg) {
        int len = arg.length();
        for (int i = 0; i < len; i++) {
            char c = arg.charAt(i);
            if (!Character.isDigit(c)) {
                if (i == 0 && arg.charAt(i) == '-')
                    continue;
                return false;
            }
        }
        return true;
    }

    /**
     * Reads numberOfChars codes from startIdx and keeps the low 16 bits of each as a char. For
     * example, {72, 105} with 2 and 0 gives "Hi".
     */
    public final static String intArrayToString(int[] charCodes,
                                                int numberOfChars, int startIdx) {
        StringBuffer sBuf = new StringBuffer();
        for (int i = startIdx; i < numberOfChars + startIdx; i++)
            sBuf.append((char) charCodes[i]);
        return sBuf.toString();
    }

    /**
     * Every '\n' becomes "\r\n", including one already after a '\r', which becomes "\r\r\n".
     */
    public final static String convertNewLineChar(String inString) {

        StringBuffer newString = new StringBuffer();

        int len = inString.length();

        for (int j = 0; j < len; j++) {

            char oneChar = inString.charAt(j);

            if (oneChar == '\n') {
                newString.append("\r\n");
            } else {
                newString.append(oneChar);
            }
        }
        return newString.toString();
    }

    /**
     * fromIndex is inclusive and toIndex exclusive. Equal indices are allowed and make the fill
     * write nothing.
     */
    private static void rangeCheck(int arrayLen, int fromIndex, int toIndex) {
        if (fromIndex > toIndex)
            throw new IllegalArgumentException("fromIndex(" + fromIndex
                    + ") > toIndex(" + toIndex + ")");

        if (fromIndex < 0)
            throw new ArrayIndexOutOfBoundsException(fromIndex);

        if (toIndex > arrayLen)
            throw new ArrayIndexOutOfBoundsException(toIndex);
    }

    /**
     * Each fill checks the range before writing, so a bad range throws before any element changes.
     */
    public static void fill(char a[], int fromIndex, int toIndex, char val) {
        rangeCheck(a.length, fromIndex, toIndex);
        for (int i = fromIndex; i < toIndex; i++)
            a[i] = val;
    }

    public static void fill(int a[], int fromIndex, int toIndex, int val) {
        rangeCheck(a.length, fromIndex, toIndex);
        for (int i = fromIndex; i < toIndex; i++)
            a[i] = val;
    }

    public static void fill(byte a[], int fromIndex, int toIndex, byte val) {
        rangeCheck(a.length, fromIndex, toIndex);
        for (int i = fromIndex; i < toIndex; i++)
            a[i] = val;
    }

    /**
     * Every slot in the range gets the same val reference.
     */
    public static void fill(Object[] a, int fromIndex, int toIndex, Object val) {
        rangeCheck(a.length, fromIndex, toIndex);
        for (int i = fromIndex; i < toIndex; i++)
            a[i] = val;
    }

    /**
     * Replaces each char with code 138 by '\n', then each tab by four spaces, rescanning from the
     * start after every replacement. For example, "a\tb" becomes "a    b". Text with neither char
     * is returned unchanged.
     */
    public final static String formatString(String toFormattedString) {
        int indexOftab = 0;
        int indexOfctrlJ = 0;
        String formattedString = toFormattedString;

        if ((indexOfctrlJ = formattedString.indexOf((char) 138)) >= 0) {
            do {
                formattedString = formattedString.substring(0, formattedString
                        .indexOf((char) 138))
                        + '\n'
                        + formattedString.substring(1 + formattedString
                        .indexOf((char) 138));
            } while ((indexOfctrlJ = formattedString.indexOf((char) 138)) >= 0);
        }
        if ((indexOftab = formattedString.indexOf((char) 9)) >= 0) {
            do {
                formattedString = formattedString.substring(0, formattedString
                        .indexOf((char) 9))
                        + "    "
                        + formattedString.substring(1 + formattedString
                        .indexOf((char) 9));
            } while ((indexOftab = formattedString.indexOf((char) 9)) >= 0);
        }
        return formattedString;
    }
    /**
     * Whether the security manager lets a top-level window show without the warning banner
     * (the permission that SecurityManager.checkTopLevelWindow tested before Java 9).
     */
    public static boolean checkTopLevelWindow(SecurityManager sm) {
        // A null sm throws NullPointerException. Only a SecurityException maps to false.
        try {
            sm.checkPermission(new java.awt.AWTPermission("showWindowWithoutWarningBanner"));
            return true;
        } catch (SecurityException ex) {
            return false;
        }
    }
}
