import java.io.File;

/** 
 *  This class creates the file object for a particular file.
 */
public class PvxSerialFileFactory implements AbstractPvxFileFactory {

    /** This method takes in the data of a specified file and figures out which 
    *  type of file it is (binary, text, or directory).
    * @params data The byte array that describes the file.
    * @return the PvxFile class of the specified file, or null if it can't be used.
    */
    public AbstractPvxFile makeFile(byte data[] ) throws Exception {
        AbstractPvxFile pvxFile = null;

        // The next 2 bytes are a word, the type (a word)
        int type = JavXUtil.byteToInt(data[1],data[2]);
        int fileNameLen = JavXUtil.byteToInt(data[3],data[4]);
        String fileName = new String(data,5,fileNameLen,"ISO-8859-1");

        // Lets see what sort of a file it is!
        File sFile = new File(fileName);

        if (sFile.exists()) {
            if (sFile.isDirectory()) {
                pvxFile = new PvxDirectoryFile(sFile);
            } else if (sFile.canRead() || sFile.canWrite()) {

                if (type != 0) {
                    pvxFile = new PvxBinaryFile(sFile, type);
                } else {
                    pvxFile = new PvxTextFile(sFile);
                }
            }
        }
        return pvxFile;
    }
}
