/**
 * Builds a fixed 224-byte block from a TextPlaneModel when constructed, and getFIBValue hands out
 * that same array. Most bytes are constants. A few come from the canvas: the current colour
 * indexes at 21 and 22, the cursor column and line at 84 and 85, the window size at 86 to 87 and
 * again at 93 to 94, the window number offset by JavXUtil.b0 at 88, and the region's minimum
 * corner at 95 to 96 with its extents at 97 to 98. The block is a snapshot, so later canvas
 * changes never reach it.
 */
class FIB {

	private byte[] value = new byte[0xe0];

	public FIB(TextPlaneModel canvas) {
		for (int i = 0; i < 224; i++) {
			value[i] = 0;
		}
		value[0] = 0;
		value[1] = 0;
		value[2] = 0;
		value[3] = 84;
		value[4] = 48;
		value[5] = 32;
		value[6] = 32;
		value[7] = 32;
		value[8] = 32;
		value[9] = 15;
		value[10] = 0;
		value[11] = 16;
		value[12] = 16;
		value[13] = 0;
		value[14] = 0;
		value[15] = 0;
		value[16] = 0;
		value[17] = 0;
		value[18] = 42;
		value[19] = 0;
		value[20] = 0;
		// Current foreground / background colour indexes
		value[21] = (byte) PvxGUIManager.getIndexOfColor(canvas.getCurFGCol(), 255);
		value[22] = (byte) PvxGUIManager.getIndexOfColor(canvas.getCurBGCol(), 255);
		value[23] = 0;
		// Fills indices 24 through 82 with 32; index 83 keeps the zero from the first loop.
		for (int i = 0; i < 59; i++) {
			value[i + 24] = 32;
		}
		// Cursor position and window geometry
		value[84] = (byte) canvas.getColumnIx();
		value[85] = (byte) canvas.getLineIx();
		value[86] = (byte) canvas.getWinWidth();
		value[87] = (byte) canvas.getWinHeight();
		value[88] = (byte) (canvas.getWinNumber() - JavXUtil.b0);
		value[89] = 0;
		value[90] = 0;
		value[91] = 0;
		value[92] = 0;
		value[93] = (byte) canvas.getWinWidth();
		value[94] = (byte) canvas.getWinHeight();
		value[95] = (byte) canvas.getMinColumnIx();
		value[96] = (byte) canvas.getMinLineIx();
		// The extent is max minus min, so a region from column 0 to 79 stores 79. Each byte cast
		// keeps only the low 8 bits, so values above 127 read back negative.
		value[97] = (byte) (canvas.getMaxColumnIx() - canvas.getMinColumnIx());
		value[98] = (byte) (canvas.getMaxLineIx() - canvas.getMinLineIx());
		for (int i = 0; i < 98; i++) {
			value[i + 99] = 0;
		}
		// Indices 197 and 198 are skipped by both loops and stay zero. Index 212 is zeroed here
		// and then overwritten below.
		for (int i = 0; i < 14; i++) {
			value[i + 199] = 0;
		}
		// "WINDOWS     "
		value[212] = 87;
		value[213] = 73;
		value[214] = 78;
		value[215] = 68;
		value[216] = 79;
		value[217] = 87;
		value[218] = 83;
		value[219] = 32;
		value[220] = 32;
		value[221] = 32;
		value[222] = 32;
		value[223] = 32;
	}

	/**
	 * Returns the internal array itself, so a caller writing into it changes this FIB's block.
	 */
	public byte[] getFIBValue() {
		return value;
	}
}
