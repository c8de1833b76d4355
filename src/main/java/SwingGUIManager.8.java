import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class SwingGUIManager extends PvxGUIManager {

	public static final void pvxBitMapPostion(AbstractButton b, boolean engLang) {
		if (engLang) {
			b.setHorizontalTextPosition(SwingConstants.LEFT);
			b.setHorizontalAlignment(AbstractButton.RIGHT);
		} else {
			b.setHorizontalTextPosition(SwingConstants.RIGHT);
			b.setHorizontalAlignment(AbstractButton.LEFT);
		}
	}

	public static final void pvxTextIconLayout(AbstractButton b) {
		Icon ic = b.getIcon();
		boolean defaultIcon;
		if (ic == null) {
			// With no own icon, only buttons whose text is LEADING get the stock icon's gap.
			if (b.getHorizontalTextPosition() != SwingConstants.LEADING)
				return;
			defaultIcon = true;
			if (b instanceof JCheckBox)
				ic = UIManager.getIcon("CheckBox.icon");
			else if (b instanceof JRadioButton)
				ic = UIManager.getIcon("RadioButton.icon");
			else
				defaultIcon = false;
		} else
			defaultIcon = false;
		if (ic == null){
			return;
		}
		String label = b.getText();
		if (label.equals(""))
			return;
		Font fnt = b.getFont();
		if (fnt == null)
			return;
		Insets margin = b.getMargin();
		if (margin == null)
			return;
		FontMetrics fm = b.getFontMetrics(fnt);
		int width = b.getWidth();
		int textWidth = fm.stringWidth(label);
		int iconWidth = ic.getIconWidth();
		Insets ins = b.getInsets();
		int insTot = ins.left + ins.right;
		int marTot = margin.left + margin.right;
		int gap;
		// For the stock check or radio icon, the gap takes all the spare width, pushing text and
		// icon to opposite edges: width 200, text 60, icon 13, margins 4, insets 4 gives 119.
		if (defaultIcon)
			gap = width - (textWidth + iconWidth) - marTot - insTot;
		else
			gap = width / 2 + textWidth / 2 - (textWidth + iconWidth);
		// A width of 0 before layout, or a too narrow button, gives a gap of 0 or less, so the
		// existing gap is kept.
		if (gap > 0){
			b.setIconTextGap(gap);
		}
	}

	/**
	 * Tries to obtain an image via a spec. A spec may be "" or a string like
	 * string= e.g. xx=yy.gif or stop, question, exclamation, info
	 */
	public Image getSysImage(String in, Component c) {
		Image img = null;
		String idNam = "";
		int idx = in.indexOf('=');
		// A spec starting with '=' takes the plain-name branch.
		if (idx > 0) {
			String spec2 = in.substring(idx + 1);
			String spec1 = in.substring(0, idx);
			ImageIcon ic2 = new ImageIcon(uniGetImage(spec2, false, c));
			if (spec1.equals("stop"))
				idNam = "OptionPane.errorIcon";
			else if (spec1.equals("question"))
				idNam = "OptionPane.questionIcon";
			else if (spec1.equals("exclamation"))
				idNam = "OptionPane.warningIcon";
			else if (spec1.equals("info"))
				idNam = "OptionPane.informationIcon";
			// Replaces the look-and-feel option pane icon, so later dialogs show the loaded image.
			UIManager.put(idNam, ic2);
			img = ic2.getImage();
		} else {
			if (in.equals("stop"))
				idNam = "Error.gif";
			else if (in.equals("question"))
				idNam = "Question.gif";
			else if (in.equals("exclamation"))
				idNam = "Warn.gif";
			else if (in.equals("info"))
				idNam = "Inform.gif";
			if (idNam.length() > 0) {
				Class laf = UIManager.getLookAndFeel().getClass();
				// Looked up next to the current look-and-feel class.
				java.net.URL url = laf.getResource("icons/" + idNam);
				ImageIcon icon = new ImageIcon(url);
				img = icon.getImage();
			}
		}
		// Null for an unknown plain name.
		return img;
	}

	public TextPlaneView makeTextPlaneView(PvxCanvas c, Component c1,
			PvxHost v) {
		return new SwingDefaultTextPlaneView(c, c1, v);
	}

	public String[] getAvailableFontNames() {
		GraphicsEnvironment g = GraphicsEnvironment
		.getLocalGraphicsEnvironment();
		return g.getAvailableFontFamilyNames();
	}

	public String getFileBox(String defatlt, String title,
			boolean forSaving) {
		String ret = "";
		if (defatlt.equals(""))
			defatlt = null;
		JFileChooser fch = new JFileChooser(defatlt);
		if (!title.equals(""))
			fch.setDialogTitle(title);
		int res;
		if (forSaving)
			res = fch.showSaveDialog(getHighCanvas().getTextPlaneView()
					.getTopFrame());
		else
			res = fch.showOpenDialog(getHighCanvas().getTextPlaneView()
					.getTopFrame());
		if (res == JFileChooser.APPROVE_OPTION)
			ret = fch.getSelectedFile().getAbsolutePath();
		// Empty when the dialog is cancelled or fails.
		return ret;
	}

}
