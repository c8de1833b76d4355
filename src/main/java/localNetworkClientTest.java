import java.util.StringTokenizer;

public class localNetworkClientTest 
{
	static ConnectionControl nwClient;

	localNetworkClientTest(String[] args)
	{
		// With no usable argument, the manifest must supply the parameters or the program exits.
		// An argument is split on ';', e.g. "Server=host;port=1234;".
		if(args.length<1||args[0].equals(""))
		{
			if(JavXUtil.getArgsFromManifest(this)==null)
			{
				System.err.println("Usage: Server=[ip or domain name]; port=[port number];");
				System.exit(1);
			}
		}
		else
		{
			StringTokenizer argsST = new StringTokenizer(args[0],";");
			JavXUtil.getParamArgs(argsST);
		}
		nwClient = JavXUtil.establishConnection(null);		
		// connect() is reached only with a non-null client. A failed connection exits with -1.
		if(nwClient==null)
			System.exit(-1);
		else
			System.out.println("Connected");			
		nwClient.connect();
	}

	public static void main(String[] args)
	 {
	  ConnectionControl.printReleaseInfo();
	  new localNetworkClientTest(args);
	 }				 
		
	/**
	 * Returns an empty string for every name.
	 */
	public String getParameter(String name)
	 {
	  return "";
	 }
	 
	public ConnectionControl getConnectionControl()
	{
	  return nwClient;
	}
		 
	public void dispose()
	{
	}
    
}
