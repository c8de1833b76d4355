import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

/** 
 *  This class implements the operations of the directory file.
 */
public class PvxDirectoryFile extends BasePvxFile implements AbstractPvxFile {
    BufferedReader br;
    String dir[];
    String dirString;

    /**  Constructor that set the passed file to the class member.
    * @param aFile The file to set.
    */
    public PvxDirectoryFile(File aFile) {

        file = aFile;
    }

    /**  This method opens a directory. options is not actually used.
    * @params options The options for opening the directory.  
    */
    public void open(byte options[]) throws Exception {
        
        dir = file.list();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < dir.length; i++) {
            sb.append(dir[i]);
            sb.append('\n');
        }
        dirString = sb.toString();
        br = new BufferedReader(new StringReader(dirString));
    } 

    /**  This method closes the directory. options is not actually used.
    * @params options The options for closing the directory. 
    */
    public void close(byte options[]) throws Exception {
        
        try {
            br.close();
        } finally {
            br = null;
            file = null;
        }
    }

    /**  This method is not implemented; nothing is written into a directory.
    * @params data The string that is to be written. 
    */
    public void write(byte data[]) throws Exception {
    }

    /**  This method is called to read the next entry of the directory.
    * @params len Not used.
    * @return The byte format of buf (the string that was read).
    */
    public byte[] read(byte len[]) throws Exception {

        String buf = br.readLine();

        if (buf == null)
            throw new IOException(JavXUtil.PVX_ERR_EOF);

        return buf.getBytes("ISO-8859-1");
    }

    /**  This method returns the absoulte path of a file.
    * @return A string (path).
    */
    public String getAbsolutePath() throws Exception {
        return file.getAbsolutePath();
    }

    /**  This method returns the name of a file. 
    * @return A string (filename).
    */
    public String getName() throws Exception {
        return file.getName();
    }
}
