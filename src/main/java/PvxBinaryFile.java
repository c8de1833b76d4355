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
		Exception e2check = null;
		try {
			if (raf!=null) raf.close();
		} catch (IOException e2) {
			e2check = e2;
		} finally {
			// The handles are cleared even when closing fails, and then the failure is rethrown.
			// getName and getAbsolutePath only work before close.
			raf=null;
			file=null;
			if (e2check!=null) throw e2check;
		}
	}
	
	public void write(byte[] data) 
	 throws Exception
	{
		// A file opened with option 73 rejects every write.
		if (opt==73) throw new IOException("PVXERROR: 13");
		
		int vschk=0, vs=-1, vr=-1;
		
		int ri=2;
		// Optional header: '*' followed by two four-byte fields.
		if (data[ri]=='*') {
			ri++;
			vr= JavXUtil.fourBytesToInt(
			   data[ri++], data[ri++], data[ri++], data[ri++])/100;
			vs= JavXUtil.fourBytesToInt(
			   data[ri++], data[ri++], data[ri++], data[ri++]);
		}
		
		// The index form is 8 bytes after the marker, so the else branch skips the same 8. Index 5
		// with isz 2 seeks to byte 10.
		if (data[ri]=='I') {
			ri+=2;
			int dl= JavXUtil.byteToInt(data[ri++],data[ri++]);
			int ir= JavXUtil.fourBytesToInt(
			   data[ri++], data[ri++], data[ri++], data[ri++]);
			// places random access on row
			int if1=ir*isz;
			raf.seek(if1);
			
		} else ri+=8;
		
		int vch = JavXUtil.byteToInt(data[ri++],data[ri++]);
		
		// Single-byte blocks write exactly vch bytes. Larger blocks always write isz bytes,
		// zero-padded, and a vch above isz throws.
		if (isz==1) {
			byte[] b = new byte[vch];
			System.arraycopy(data, ri, b, 0, vch);
			raf.write(b);
		} else {
			JavXUtil.fill(bbuf, 0, bbuf.length, (byte)0);
			System.arraycopy(data, ri, bbuf, 0, vch);
			raf.write(bbuf);
		}
		
	} // end data write

	public byte[] read(byte[] data) 
	 throws Exception
	{
		int rr=-1, rs=-1, vchk=-1;
		
		int ri=2;
		if (data[ri]=='*') {
			ri++;
			rr=JavXUtil.fourBytesToInt(
			   data[ri++], data[ri++], data[ri++], data[ri++])/100;
			rs=JavXUtil.fourBytesToInt(
			   data[ri++], data[ri++], data[ri++], data[ri++]);
		}
		
		if (data[ri]=='I') {
			ri+=2;
			int dl=JavXUtil.byteToInt(data[ri++],data[ri++]);
			int ir=JavXUtil.fourBytesToInt(
			   data[ri++], data[ri++], data[ri++], data[ri++])*isz;
			// An index beyond the end fails. An index exactly at the end passes this check but
			// then fails at the read.
			if (ir > raf.length())
				throw new IOException("PVXERROR: 2");
			raf.seek(ir);
		}
		
		// A size below 1 means one block.
		if (rs<1) rs=bbuf.length;
		
		// Requests that fit in bbuf return the shared buffer, which the next read overwrites. The
		// returned array can be longer than rs, with zeros after the data.
		byte[] b=(rs>bbuf.length)?new byte[rs]:bbuf;
		
		JavXUtil.fill(b, 0, b.length, (byte)0);
		if (raf.read(b,0,rs) == -1)
			throw new IOException("PVXERROR: 2");
		return b;
	}

    public String getAbsolutePath() throws Exception {
        return file.getAbsolutePath();
    }

    public String getName() throws Exception {
        return file.getName();
    }

}
