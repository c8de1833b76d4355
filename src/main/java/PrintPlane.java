import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * The page that a host print file ('*winprt*') is printed on. What the host prints to the handle
 * is kept until the handle closes. Then it is put on the text plane of a "Page To Print" canvas
 * (the print form of DefaultPvxCanvas that JavXDialogFrame makes), whose view is the Printable
 * that PrinterJob prints, over as many pages as it needs. A form feed starts a new page.
 */
public class PrintPlane {
	PvxHost host;
	StringBuffer text = new StringBuffer();

	public PrintPlane(PvxHost host) {
		this.host = host;
	}

	public void write(String s) {
		text.append(s);
	}

	public void print() throws PrinterException {
		if (text.length() == 0)
			return;
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat pf = job.defaultPage();
		// the page holds whole lines, so that the view's pages and the form feeds agree
		Font font = new Font(JavXUtil.getDefTextPlanFontName(), Font.PLAIN, JavXUtil.fontSze);
		int lineHeight = new JPanel().getFontMetrics(font).getHeight();
		int pageLines = Math.max(1, (int) pf.getImageableHeight() / lineHeight);
		Paper paper = pf.getPaper();
		paper.setImageableArea(paper.getImageableX(), paper.getImageableY(), paper.getImageableWidth(),
				pageLines * lineHeight);
		pf.setPaper(paper);

		ArrayList lines = new ArrayList();
		String[] pages = text.toString().split("\f");
		int cols = 1;
		for (int p = 0; p < pages.length; p++) {
			while (lines.size() % pageLines != 0)
				lines.add("");
			String[] pageText = pages[p].split("\r\n|\r|\n");
			for (int i = 0; i < pageText.length; i++)
				cols = Math.max(cols, pageText[i].length());
			lines.addAll(Arrays.asList(pageText));
		}

		DefaultPvxCanvas canvas = new DefaultPvxCanvas(0, 0, cols, lines.size(), 2, null, 0, false,
				"Page To Print", host, true);
		DefaultTextPlaneModel model = (DefaultTextPlaneModel) canvas.getTextPlaneModel();
		model.setScroll(false); // the whole plane takes text
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			model.setLineIx(i);
			model.setColumIx(0);
			for (int j = 0; j < line.length(); j++)
				model.sendToScreen(line.charAt(j));
		}

		SwingDefaultTextPlaneView view = (SwingDefaultTextPlaneView) canvas.getTextPlaneView();
		JWindow window = new JWindow(); // never shown: it only lets the view make its image
		window.getContentPane().setLayout(null);
		window.getContentPane().add(view);
		window.addNotify();
		view.setBounds(0, 0, cols * model.getCharWidth() + model.getPlaneBorder(), lines.size() * lineHeight);
		try {
			view.createComponentImage();
			job.setPrintable(view, pf);
			job.print();
		} finally {
			view.cursorTimer.stop();
			window.dispose();
		}
	}
}
