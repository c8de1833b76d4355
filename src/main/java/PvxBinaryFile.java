import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Binary file of fixed-size blocks. isz is the block size in bytes, so a block index times isz
 * gives the byte position.
 */
public class PvxBinaryFile 
	extends BasePvxFile
	implements AbstractPvxFile
{

	int isz; // size of each block (one or two)
	int opt;
	byte[] bbuf;
	RandomAccessFile raf;
	
	public PvxBinaryFile(File f, int isz) {
		file=f;
		this.isz=isz;  			// 1 = byte, 2 = integer
		bbuf=new byte[this.isz];
	}
	
	public void open(byte[] data) 
	 throws Exception
	{
		// Option 73 opens the file read-only. Option 80 also empties it. Any other value opens it
		// for reading and writing, keeping its contents.
		opt=data[0];
		String mode;
		if (opt==73) mode="r";
		else        mode="rw";
		raf=new RandomAccessFile(file, mode);
		if (opt==80) raf.setLength(0);
		raf.seek(0);
	}
	
	public void close(byte[] data) 
	 throws Exception
	{
		Exception failure = null;
		try {
			if (raf!=null) raf.close();
		} catch (IOException e) {
			failure = e;
		} finally {
			// The handles are cleared even when closing fails, and then the failure is rethrown.
			// getName and getAbsolutePath only work before close.
			raf=null;
			file=null;
			if (failure!=null) throw failure;
		}
	}
	
	public void write(byte[] data) 
	 throws Exception
	{
		// A file opened with option 73 rejects every write.
		if (opt==73) throw new IOException(JavXUtil.PVX_ERR_ACCESSINVALID);
		
		int vschk=0, size=-1, vr=-1;
		
		int pos=2;
		// Optional header: '*' followed by two four-byte fields.
		if (data[pos]=='*') {
			pos++;
			vr= JavXUtil.fourBytesToInt(
			   data[pos++], data[pos++], data[pos++], data[pos++])/100;
			size= JavXUtil.fourBytesToInt(
			   data[pos++], data[pos++], data[pos++], data[pos++]);
		}
		
		// The index form is 8 bytes after the marker, so the else branch skips the same 8. Index 5
		// with isz 2 seeks to byte 10.
		if (data[pos]=='I') {
			pos+=2;
			int dl= JavXUtil.byteToInt(data[pos++],data[pos++]);
			int index= JavXUtil.fourBytesToInt(
			   data[pos++], data[pos++], data[pos++], data[pos++]);
			// places random access on row
			raf.seek(index*isz);
			
		} else pos+=8;
		
		int len = JavXUtil.byteToInt(data[pos++],data[pos++]);
		
		// Single-byte blocks write exactly len bytes. Larger blocks always write isz bytes,
		// zero-padded, and a len above isz throws.
		if (isz==1) {
			byte[] b = new byte[len];
			System.arraycopy(data, pos, b, 0, len);
			raf.write(b);
		} else {
			JavXUtil.fill(bbuf, 0, bbuf.length, (byte)0);
			System.arraycopy(data, pos, bbuf, 0, len);
			raf.write(bbuf);
		}
		
	} // end data write

	public byte[] read(byte[] data) 
	 throws Exception
	{
		int rr=-1, size=-1, vchk=-1;
		
		int pos=2;
		if (data[pos]=='*') {
			pos++;
			rr=JavXUtil.fourBytesToInt(
			   data[pos++], data[pos++], data[pos++], data[pos++])/100;
			size=JavXUtil.fourBytesToInt(
			   data[pos++], data[pos++], data[pos++], data[pos++]);
		}
		
		if (data[pos]=='I') {
			pos+=2;
			int dl=JavXUtil.byteToInt(data[pos++],data[pos++]);
			int filePos=JavXUtil.fourBytesToInt(
			   data[pos++], data[pos++], data[pos++], data[pos++])*isz;
			// An index beyond the end fails. An index exactly at the end passes this check but
			// then fails at the read.
			if (filePos > raf.length())
				throw new IOException(JavXUtil.PVX_ERR_EOF);
			raf.seek(filePos);
		}
		
		// A size below 1 means one block.
		if (size<1) size=bbuf.length;
		
		// Requests that fit in bbuf return the shared buffer, which the next read overwrites. The
		// returned array can be longer than size, with zeros after the data.
		byte[] b=(size>bbuf.length)?new byte[size]:bbuf;
		
		JavXUtil.fill(b, 0, b.length, (byte)0);
		if (raf.read(b,0,size) == -1)
			throw new IOException(JavXUtil.PVX_ERR_EOF);
		return b;
	}

    public String getAbsolutePath() throws Exception {
        return file.getAbsolutePath();
    }

    public String getName() throws Exception {
        return file.getName();
    }

}
