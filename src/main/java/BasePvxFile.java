/*
 * Builds the getFIN record for file-backed implementations: 64 bytes taken from the held File's
 * length and last-modified time, with the rest left zero.
 */
import java.io.File;

public abstract class BasePvxFile implements AbstractPvxFile{
	File file;	
	public byte[] getFIN() throws Exception{				
		byte[] finBytes = new byte[64];
		JavXUtil.fill(finBytes, 0, finBytes.length, (byte)0 );
		long fileSize = file.length();
		// Bytes 0-3 hold the low 32 bits of the size, most significant first; for example, a
		// 258-byte file gives 00 00 01 02.
		finBytes[0] = (byte)((fileSize >> 24) & 0xFF);
		finBytes[1] = (byte)((fileSize >> 16) & 0xFF);
		finBytes[2] = (byte)((fileSize >> 8) & 0xFF);
		finBytes[3] = (byte)(fileSize & 0xFF);
		// Only the low 32 bits of the millisecond timestamp go into bytes 4-7, and bytes 8-63 stay
		// zero.
		long timeStamp = file.lastModified();
		finBytes[4] = (byte)((timeStamp >> 24) & 0xFF);
		finBytes[5] = (byte)((timeStamp >> 16) & 0xFF);
		finBytes[6] = (byte)((timeStamp >> 8) & 0xFF);
		finBytes[7] = (byte)(timeStamp & 0xFF);
		return finBytes;
	}
}
