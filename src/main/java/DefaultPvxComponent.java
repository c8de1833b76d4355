/*
 * Wraps a DefaultOCXComponent inside an AWT Container, so one object can be handled both as a
 * PvxComponent and as an OCXComponentI. The constructor builds the delegate once, and nearly every
 * accessor and setter passes its call to it unchanged, so the message, the EOM byte, the focus
 * value, the properties and the listeners all live in the delegate. getProps is the method that
 * adds data of its own: it appends the shared AWT property names when the wrapped Java object is a
 * Component.
 */
import java.awt.Component;
import java.awt.Container;

// Default Implementation of a PvxComponent
public class DefaultPvxComponent 
    extends Container implements PvxComponent, OCXComponentI {

    /**
     * Set only in the constructor; every forwarding method depends on it being non-null.
     */
    DefaultOCXComponent ocxComponent;

    public DefaultPvxComponent(Object o, PvxGUIManager manager) {
        // Reads pvxHost from the manager, so a null manager throws NullPointerException here,
        // before the delegate exists.
        ocxComponent = new DefaultOCXComponent(o, manager, manager.pvxHost);
    }

    public byte getMajor() {
        return ocxComponent.getMajor();
    }

    public void removeAllPvxListeners() {

    }

    public int getCtl() {
        return ocxComponent.getCtl();
    }
    
    public byte getEOM() {
        return ocxComponent.getEOM();
    }

    public int getFocusVal() {
        return ocxComponent.getFocusVal();
    }

    // Props shared by every component backed by an AWT Component
    public static final String commonProps = 
        ",Col,Cols,CtlName,Focus,Height,hWnd,Key,Left,Line,Lines,Parent,"+
        ",Top,Value,Visible,Width,OnFocusCtl,PvxEvents,";


    public String getProps() {
        String value = "";
        if (getJavaComponent() instanceof Component) {
            value += commonProps;
        }
        // The delegate's names come first and the shared names after. For delegate props "X" and a
        // wrapped Component, the result is "X" followed by commonProps, which starts with its own
        // comma.
        value = ocxComponent.getProps() + value;
        return value;
    }

    public String getCtlString() {
        return ocxComponent.getCtlString();
    }

    public String getMessage() {
        return ocxComponent.getMessage();
    }

    public String getPropVal(String pName, boolean isTable) {
        return ocxComponent.getPropVal(pName, isTable);
    }
    
    public void setEOM(byte newEOM) {
        ocxComponent.setEOM(newEOM);
    }

    public void setFocusVal(int val) {
        ocxComponent.setFocusVal(val);
    }

    public void setMessage(String value) {
        ocxComponent.setMessage(value);
    }

    public void setPropVal(String pName, String value, boolean isTable) {
        ocxComponent.setPropVal(pName, value, isTable);
    }

    public boolean hasFocus() {
        return false;
    }

    public Object getJavaComponent() {
        return ocxComponent.getJavaComponent();
    }

    public void addPvxListener(String event, String procName) {

        ocxComponent.addPvxListener(event, procName);

    }

    public PropertyListHelper getPropertyListHelper() {
        return ocxComponent.getPropertyListHelper();
    }

    /**
     * Differs from getJavaComponent: this returns the wrapper Container, while that returns the
     * object held by the delegate.
     */
    public Object getImplContainer() {
        // Returns the Container it is implemented in
        return this;
    }
    
}
