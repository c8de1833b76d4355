import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The document of the host's text fields: holds at most maxLength characters (0 means no
 * limit) and turns typed text to upper case while option bit 0x40 is set.
 */
public class LimitedPlainDocument extends PlainDocument {
	int maxLength;
	int options;

	public LimitedPlainDocument(int maxLength, int options) {
		this.maxLength = maxLength;
		this.options = options;
	}

	public int getOptions() {
		return options;
	}

	public void setOptions(int options) {
		this.options = options;
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) return;
		if ((options & 0x40) != 0) str = str.toUpperCase();
		if (maxLength > 0 && getLength() + str.length() > maxLength)
			str = str.substring(0, Math.max(0, maxLength - getLength()));
		super.insertString(offs, str, a);
	}
}
