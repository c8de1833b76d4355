import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/** 
 *    This class implements the operations of the text file.
 */
public class PvxTextFile extends BasePvxFile implements AbstractPvxFile {
    BufferedReader br;
    BufferedWriter bw;
    int opt;

    /**  Constructor that set the passed file to the class member.
    * @param aFile The file to set.
    */
    public PvxTextFile(File aFile) {
        file = aFile;
    }

    /**  This method opens a text file.
    * @params options The options for opening the file. 
    */
    public void open(byte options[]) throws Exception {

        // Rw Option?
        boolean rwFlag = (options[0] == 'P');

        // Reader for the chars of the file
        br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
        if (options[0] == 'L' || options[0] == 'P')
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, !rwFlag), "ISO-8859-1"));
    }

    /**  This method closes a text file. options is not actually used.
    * @params options The options for closing the file. 
    */
    public void close(byte options[]) throws Exception {
        Exception failure = null;

        try {
            try {
                br.close();
            } catch (IOException e) {
                failure = e;
            }
            try {
                if (bw != null)
                    bw.close();
            } catch (IOException e) {
                failure = e;
            }
        } finally {
            br = null;
            bw = null;
            file = null;

            if (failure != null) {
                throw failure;
            }
        }
    }

    /**  This method writes data into a file.
    * @params data The data to write.
    */
    public void write(byte data[]) throws Exception {

        if (bw == null) {
            throw new IOException(JavXUtil.PVX_ERR_ACCESSINVALID);
        }

        // The length is held in bytes 10 and 11, the text starts at byte 12
        int strLen = JavXUtil.byteToInt(data[10], data[11]);
        String d = new String(data, 12, strLen, "ISO-8859-1");

        //A line ended by a PvxNewLine Char (ASCII 138) ends with a new line instead.
        if (d.length() > 0 && d.charAt(d.length() - 1) == (char) 138) {
            bw.write(d, 0, d.length() - 1);
            bw.newLine();
        } else
            bw.write(d);
        bw.flush();
    }

    /**  This method is called to read the next line of the file.
    * @params len Not used.
    * @return The byte format of buff (the string that was read).
    */
    public byte[] read(byte len[]) throws Exception {

        String buff = br.readLine();

        if (buff == null)
            throw new IOException(JavXUtil.PVX_ERR_EOF);

        return buff.getBytes("ISO-8859-1");
    }

    /**  This method returns the absolute path of a file.
    * @return A string (absolute path).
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
