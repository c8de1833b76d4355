/**
 * Builds a 41-byte block when constructed, mostly from the high canvas's TextPlaneModel. The
 * window width and height are the exception: they come from the window stored as "Window1" in the
 * manager's active windows. The block records the cursor position, the window size, the region's
 * minimum corner and extents, the window number offset by JavXUtil.b0, and the current and default
 * colour indexes. It also holds a byte derived from the attribute option, two constant flag words,
 * a combined background byte, the character width and height, and constant trailing bytes.
 * getValue returns that same array, so the block does not follow later canvas changes.
 */
public class FIN 
{
    private byte[] value;
    PvxGUIManager guiManager;
    TextPlaneModel canvas;

    public FIN(PvxGUIManager guiMgr) {
        this.guiManager = guiMgr;
        canvas = this.guiManager.getHighCanvas().getTextPlaneModel();
        value = new byte[41];
        value[0] = (byte) canvas.getColumnIx();
        value[1] = (byte) canvas.getLineIx();
        // If nothing is stored under "Window1", the cast yields null and the next line throws
        // NullPointerException. A stored value that is not a PvxWindow throws ClassCastException
        // here.
        PvxWindow window = (PvxWindow) this.guiManager.getActiveWindows().get("Window1");
        value[2] = (byte) window.getCanvas().getTextPlaneModel().getWinWidth();
        value[3] = (byte) window.getCanvas().getTextPlaneModel().getWinHeight();
        int minColumnIx = canvas.getMinColumnIx();
        int minLineIx = canvas.getMinLineIx();
        value[4] = (byte) minColumnIx;
        value[5] = (byte) minLineIx;
        value[6] = (byte) (canvas.getMaxColumnIx() - minColumnIx);
        value[7] = (byte) (canvas.getMaxLineIx() - minLineIx);
        value[8] = 0;
        value[9] = (byte) (canvas.getWinNumber() - JavXUtil.b0);
        value[10] = 0;
        value[11] = 16;
        value[12] = (byte) PvxGUIManager.getIndexOfColor(canvas.getCurFGCol(), 255);
        value[13] = (byte) PvxGUIManager.getIndexOfColor(canvas.getCurBGCol(), 255);
        value[14] = 0;
        value[15] = 0;
        value[16] = (byte) PvxGUIManager.getIndexOfColor(canvas.getDefFGCol(), 255);
        value[17] = (byte) PvxGUIManager.getIndexOfColor(canvas.getDefBGCol(), 255);
        // Byte 18 is 1 only when attribute bit 0x20 is clear, and 0 when it is set; byte 19 is 0
        // in both cases.
        if ((canvas.getCurAttrbOpt() & 0x20) == 0) {
            value[18] = 1;
            value[19] = 0;
        } else {
            value[18] = 0;
            value[19] = 0;
        }
        // flags works out to 0x0A03 and flags2 to 0x0710, so bytes 20 to 23 hold 0x0A, 0x03, 0x07
        // and 0x10.
        int flags = 0 | 1 | 2 | 0x200 | 0x800;
        int flags2 = 0 | 0x10 | 0x100 | 0x200 | 0x400;
        // Flag words stored high byte first
        value[20] = (byte) ((flags & 0xff00) >> 8);
        value[21] = (byte) flags;
        value[22] = (byte) ((flags2 & 0xff00) >> 8);
        value[23] = (byte) flags2;
        // The next line combines with bitwise OR, not addition. For background index 12, bgTens is
        // 40, and 40 | 12 gives 44. Any index below 8 makes bgTens negative.
        int bgTens = (PvxGUIManager.getIndexOfColor(canvas.getCurBGCol(), 255) - 8) * 10;
        value[24] = (byte) (bgTens | PvxGUIManager.getIndexOfColor(canvas.getCurBGCol(), 255));
        value[25] = 0;
        value[26] = 0;
        value[27] = 3;
        value[28] = 0;
        value[29] = 0;
        value[30] = (byte) canvas.getCharWidth();
        value[31] = (byte) canvas.getCharHeight();
        // "CON\0JAVX\0"
        value[32] = 67;
        value[33] = 79;
        value[34] = 78;
        value[35] = 0;
        value[36] = 74;
        value[37] = 65;
        value[38] = 86;
        value[39] = 88;
        value[40] = 0;
    }
    
    /**
     * Returns the internal array itself, not a copy.
     */
    public byte[] getValue() {
        return value;
    }
}
