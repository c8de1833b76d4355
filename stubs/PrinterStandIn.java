/*
 * STAND-IN for a printer, which this machine does not have. It starts the client as
 * localNetworkClientTest does, with a javax.print lookup whose default printer writes each print
 * job to a PostScript file, printed-1.ps, printed-2.ps, ... in OUTDIR:
 *
 *   java -cp target/classes stubs/PrinterStandIn.java OUTDIR "server=127.0.0.1;port=10000;program=x"
 *
 * Look at the pages with a PostScript viewer (e.g. gs -sDEVICE=png16m -o page-%d.png printed-1.ps).
 * Where the system has a default printer of its own, that one prints instead.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

public class PrinterStandIn extends PrintServiceLookup {
	static File dir;
	static int jobs;

	public static void main(String[] args) throws Exception {
		dir = new File(args[0]);
		dir.mkdirs();
		PrintServiceLookup.registerServiceProvider(new PrinterStandIn());
		localNetworkClientTest.main(new String[] { args[1] });
	}

	public PrintService getDefaultPrintService() {
		File out = new File(dir, "printed-" + ++jobs + ".ps");
		System.out.println("stand-in printer: printing to " + out);
		try {
			return StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE,
					"application/postscript")[0].getPrintService(new FileOutputStream(out));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		return new PrintService[] { getDefaultPrintService() };
	}

	public PrintService[] getPrintServices() {
		return getPrintServices(null, null);
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}
}
