/**
 * File access in which names and read counts are byte arrays: open, close, write, read, path and
 * name queries, and a getFIN record.
 */
public interface AbstractPvxFile {	
	public void open(byte[] fileName) throws Exception;
	public void close(byte[] fileName) throws Exception;
	public void write(byte[] fileContents) throws Exception;
	public byte[] read(byte[] howMany) throws Exception;
	public String getAbsolutePath() throws Exception;
	public String getName() throws Exception;
	public byte[] getFIN() throws Exception;
}
