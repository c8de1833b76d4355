/**
 * Makes the local file object for a host's file open request ('F' 'O'); the factory class is
 * named by a launch parameter.
 */
public interface AbstractPvxFileFactory {
	public AbstractPvxFile makeFile(byte data[]) throws Exception;
}
