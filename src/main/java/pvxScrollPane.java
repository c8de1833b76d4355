/*
 * Puts one view component in a scroll pane that also answers as a host control with its own major
 * and control number. Most control calls are forwarded to the view when the view implements the
 * matching interface (PvxComponent, PvxTextComponent or SwingBasicTextComponet). Otherwise they
 * fall back to an empty string, zero, false, null, or doing nothing. The pane itself has no
 * properties, message or focus value.
 */
import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * A special Scroll Pane class capable of adding Right Mouse Listeners and
 * SwingBasicTextComponent Listeners to a JScrollPane
 */
public class pvxScrollPane extends JScrollPane implements
        SwingBasicTextComponet {

    byte major;
    int ctl;
    KeyStroke key;
    /** Construct a pvxScrollPane
     * @param view The component to be put within the scroll pane 
     * @param maj the major tire this object belongs to 
     * @param ctl the control value  this object references
     */
    public pvxScrollPane(Component view, byte maj, int ctl) {
        super(view);
        major = maj;
        this.ctl = ctl;
    }
    public byte getMajor() {
        return major;
    }

    public int getCtl() {
        return ctl;
    }

    public String getProps() {
        return "";
    }

    public String getPropVal(String prop, boolean permFlag) {
        return "";
    }

    public void setPropVal(String prop, String value, boolean permFlag) {
    }

    public void doClick(int v) {
    }

    public void setAuto(boolean v) {
    }

    public String getMessage() {
        return "";
    }

    public void setMessage(String v) {
    }

    public boolean getAuto() {
        return false;
    }

    /**
     * For example, control 3 gives "Ctl3".
     */
    public String getCtlString() {
        return "Ctl" + ctl;
    }

    public void setFocusVal(int v) {
    }

    public int getFocusVal() {
        return 0;
    }

    public boolean getSignalOnLostFocus() {
        boolean lostFocus = false;
        // Returns false when the view is not a text component, so a plain view never signals on
        // losing focus.
        if (getViewport().getView() instanceof PvxTextComponent) {
            lostFocus = ((PvxTextComponent) getViewport().getView()).getSignalOnLostFocus();
        }
        return lostFocus;
    }

    public void setSignalOnLostFocus(boolean signal) {
        if (getViewport().getView() instanceof PvxTextComponent) {
            ((PvxTextComponent) getViewport().getView()).setSignalOnLostFocus(signal);
        }
    }

    public boolean isLoading() {
        return false;
    }

    public void removeAllPvxListeners() {
        // The clean-up is left to the view; nothing is removed from the pane itself.
        if (getViewport().getView() instanceof PvxComponent) {
            ((PvxComponent) getViewport().getView()).removeAllPvxListeners();
        }
    }
    /** Get End of Message
     * @return Return the EOM
     */
    public byte getEOM() {
        // An EOM of 0 is returned when the view is not a PvxComponent; otherwise the view's own
        // getEOM is used, so any clearing that the view does on read still happens.
        byte eom = 0;
        if ((getViewport().getView() instanceof PvxComponent)) {
            eom = ((PvxComponent) getViewport().getView()).getEOM();
        }
        return eom;
    }
    /** Set End of message
     * @param eom The EOM
     */
    public void setEOM(byte eom) {
        if ((getViewport().getView() instanceof PvxComponent)) {
            ((PvxComponent) getViewport().getView()).setEOM(eom);
        }
    }

    public RightMouseListener getRightMouseListener() {
        RightMouseListener rightMouseListener = null;
        if (getViewport().getView() instanceof SwingBasicTextComponet) {
            rightMouseListener = ((SwingBasicTextComponet) getViewport().getView()).getRightMouseListener();
        }
        return rightMouseListener;
    }

    public void addRightMouseListener(int options) {
        if (getViewport().getView() instanceof SwingBasicTextComponet) {
            ((SwingBasicTextComponet) getViewport().getView()).addRightMouseListener(options);
            // The listener the view has just created is also put on the pane, so right clicks on
            // the scroll bars or border reach the same listener.
            addMouseListener(((SwingBasicTextComponet) getViewport().getView()).getRightMouseListener());
        }
    }

    public PropertyListHelper getPropertyListHelper() {
        PropertyListHelper plh = null;
        if (getViewport().getView() instanceof PvxTextComponent) {
            plh = ((PvxTextComponent) getViewport().getView()).getPropertyListHelper();
        }
        return plh;
    }

    public void setPropertyListHelper(PropertyListHelper p) {
        if (getViewport().getView() instanceof PvxTextComponent) {
            ((SwingBasicTextComponet) getViewport().getView()).setPropertyListHelper(p);

        }
    }

    public void setCursor(Cursor cursor) {
        // The view, when there is one, gets the cursor first and then the pane does, so the cursor
        // is the same over the content and the scroll bars.
        if (getViewport().getView() != null) {
            getViewport().getView().setCursor(cursor);
        }
        super.setCursor(cursor);
    }

    public void setHotKeyCh(KeyStroke stroke) {
        // The hot key is stored only on the view; with no matching view it is dropped, and
        // getHotKeyCh then returns an empty string.
        if (getViewport().getView() instanceof SwingBasicTextComponet) {
            ((SwingBasicTextComponet) getViewport().getView()).setHotKeyCh(stroke);
        }
    }

    public String getHotKeyCh() {
        String s = "";
        if (getViewport().getView() instanceof SwingBasicTextComponet) {
            s = ((SwingBasicTextComponet) getViewport().getView()).getHotKeyCh();
        }
        return s;
    }
}
