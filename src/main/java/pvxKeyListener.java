/*
 * Forwards key presses to the host connection as byte codes: special keys go as three bytes (zero,
 * modifier, key code) and letters and digits as the bare character, each write followed by a
 * flush. When built for a text control, navigation keys and typed characters are left to the
 * component and nothing is sent. Tab and the function keys also move focus back to the text plane
 * view.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class pvxKeyListener extends KeyAdapter {
    /**
     * Host that receives the bytes through write and writeflush.
     */
    private PvxHost applet;
    /**
     * True when attached to a text-editing control; arrows, paging keys, Home, End and ordinary
     * characters are then not forwarded.
     */
    private boolean isTextCtrl;
    /**
     * When true, Tab is not sent at all and only resets the highlighted control and the focus.
     */
    private boolean tabmode;

    public pvxKeyListener(PvxHost appl) {
        applet = appl;
    }

    public pvxKeyListener(PvxHost appl, boolean isTextCtrl) {
        applet = appl;
        this.isTextCtrl = isTextCtrl;
    }

    public void setTabMode(boolean t) {
        tabmode = t;
    }

    @Override
    public void keyPressed(java.awt.event.KeyEvent e) {
        int kc = e.getKeyCode();
        // Shift or Ctrl pressed alone sends nothing; they only show up in the modifier byte of a
        // later key.
        if (kc == KeyEvent.VK_SHIFT || kc == KeyEvent.VK_CONTROL) {
            return;
        }
        // Modifier byte: Shift adds 1 and Ctrl adds 2, so Ctrl+Shift+F5 sends 0, 3, VK_F5.
        int mod = 0;
        if (e.isShiftDown()) {
            mod = 1;
        }
        if (e.isControlDown()) {
            mod += 2;
        }
        switch (kc) {
        case java.awt.event.KeyEvent.VK_PAGE_DOWN:
        case java.awt.event.KeyEvent.VK_PAGE_UP:
        case java.awt.event.KeyEvent.VK_LEFT:
        case java.awt.event.KeyEvent.VK_UP:
        case java.awt.event.KeyEvent.VK_RIGHT:
        case java.awt.event.KeyEvent.VK_DOWN:
            if (isTextCtrl) {
                return;
            }
            write3BKeyCode(kc, mod);
            break;
        // Function keys first give focus to the text plane view and then send; unlike the arrows,
        // they are sent from a text control too.
        case java.awt.event.KeyEvent.VK_F1:
        case java.awt.event.KeyEvent.VK_F2:
        case java.awt.event.KeyEvent.VK_F3:
        case java.awt.event.KeyEvent.VK_F4:
        case java.awt.event.KeyEvent.VK_F5:
        case java.awt.event.KeyEvent.VK_F6:
        case java.awt.event.KeyEvent.VK_F7:
        case java.awt.event.KeyEvent.VK_F8:
        case java.awt.event.KeyEvent.VK_F9:
        case java.awt.event.KeyEvent.VK_F10:
        case java.awt.event.KeyEvent.VK_F11:
        case java.awt.event.KeyEvent.VK_F12:
            ((PvxGUIManager) applet.getPvxGuiManager()).getHighCanvas().getTextPlaneView().getImplComponent()
                    .requestFocus();
            write3BKeyCode(kc, mod);
            break;
        case java.awt.event.KeyEvent.VK_INSERT:
            // Insert and Delete are sent under the VK_MINUS and VK_PERIOD codes, with the real
            // modifier byte.
            write3BKeyCode(java.awt.event.KeyEvent.VK_MINUS, mod);
            break;
        case java.awt.event.KeyEvent.VK_DELETE:
            write3BKeyCode(java.awt.event.KeyEvent.VK_PERIOD, mod);
            break;
        case java.awt.event.KeyEvent.VK_ESCAPE:
            write3BKeyCode(kc, mod);
            break;
        // Tab with Shift or Ctrl goes as three bytes; plain Tab goes as the single VK_TAB value.
        case java.awt.event.KeyEvent.VK_TAB:
            if (!tabmode) {
                if (mod > 0) {
                    write3BKeyCode(kc, mod);
                } else {
                    write1BKeyCode(kc);
                }
            }
            // resetting all so we can do a tab through the form
            ((PvxGUIManager) applet.getPvxGuiManager()).setHighCtrl(null);
            ((PvxGUIManager) applet.getPvxGuiManager()).getHighCanvas().getTextPlaneView().getImplComponent()
                    .requestFocus();
            break;
        case java.awt.event.KeyEvent.VK_HOME:
            if (isTextCtrl) {
                return;
            }
            write3BKeyCode(kc, mod);
            break;
        case java.awt.event.KeyEvent.VK_END:
            if (isTextCtrl) {
                return;
            }
            write3BKeyCode(kc, mod);
            break;
        default:
            if (isTextCtrl) {
                return;
            }
            // Only letters and digits reach the host here; punctuation and space produce nothing.
            char ch = e.getKeyChar();
            if (Character.isDigit(ch) || Character.isLetter(ch)) {
                write1BKeyCode(ch);
            }
        }
    }

    /**
     * Order is fixed: a zero byte, the modifier (0 to 3), then the key code, with one flush for
     * all three.
     */
    public void write3BKeyCode(int keyCode, int mod) {
        applet.write(0);
        applet.write((byte) mod);
        applet.write(keyCode);
        applet.writeflush();
    }

    public void write1BKeyCode(int ch) {
        applet.write(ch);
        applet.writeflush();
    }
}
