/*
 * Wraps a Java object so an interpreter host can read and write its public fields, call its public
 * methods by name and hook its add...Listener methods to numbered controls. setJavaComponent
 * indexes the object's public method and field names by upper-case key, and an inner helper adds
 * PVXERROR, PVXERROR_N, PVXNAME, PVXEVENTS and PVXDESCRIBE as further names. getPropVal parses
 * expressions such as name(args), converts each argument to a typed value, picks an overload and
 * invokes it, while setPropVal assigns fields and array elements. Objects returned by reference
 * are registered with the GUI manager and handed back as control numbers. Caught failures set the
 * helper's error number and message and notify the host.
 */
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class DefaultOCXComponent implements PvxComponent, OCXComponentI {
    private byte major;
    private byte eom;
    private int ctlValue;
    private int focusVal;
    private String message;
    /**
     * Comma-separated list of names, methods as name() and fields as name, with the wrapped
     * object's names first and the helper's fields and methods after them.
     */
    private String props;
    /**
     * Maps each public method name of the wrapped object, upper-cased, to its real spelling so
     * lookups ignore case; overloads share one entry.
     */
    private Hashtable trueMethodNames = new Hashtable();
    /**
     * Maps each upper-cased public field name of the wrapped object to its real name, which
     * getField needs.
     */
    private Hashtable trueFieldNames = new Hashtable();
    private Object javaComponent;
    private Class javaClass;
    /**
     * Supplies the active controls keyed Ctl<n> and registers objects returned by reference,
     * handing back their control number.
     */
    GUIManagerI guiManager;
    DefaultPvxComponentHelper helper;
    PvxHost pvxHost;
    private Hashtable eventList = new Hashtable();

    public DefaultOCXComponent(Object compObject, GUIManagerI guiManager, PvxHost iPvxHost) {
        setJavaComponent(compObject);
        pvxHost = iPvxHost;
        this.guiManager = guiManager;
        // The helper's constructor reads javaClass, so setJavaComponent must run first; the
        // helper's PVXEVENTS receives the list built from the component's add...Listener methods.
        helper = new DefaultPvxComponentHelper(getAddListenerMethods());
        // Fills helperFieldNames with the helper's public fields (PVXERROR, PVXEVENTS, PVXNAME,
        // PVXERROR_N) and appends them to props; the next line does the same for
        // helperMethodNames.
        props = props + getAttributeNames(helper.getClass(), helper.helperFieldNames);
        props = props + getMethodNames(helper.getClass(), helper.helperMethodNames);
    }

    /**
     * only do this for add*Listener types
     */
    public String getAddListenerMethods() {
        // Builds one interfaceName;methodName, entry per method of the parameter type of each
        // one-argument add...Listener method; addActionListener(ActionListener) yields
        // java.awt.event.ActionListener;actionPerformed, which is the form addPvxListener accepts.
        String methodNames = "";
        Method[] method = javaClass.getMethods();
        String methodName;
        Class interfaceClass;
        for (int i = 0; i < method.length; i++) {
            methodName = method[i].getName();
            // Both the prefix and the suffix test are case-sensitive, and methods with any other
            // parameter count are skipped.
            if (methodName.startsWith("add") && methodName.endsWith("Listener")) {
                Class[] params = method[i].getParameterTypes();
                if (params.length == 1) {
                    interfaceClass = params[0];
                    String interfaceName = interfaceClass.getName();
                    Method[] interfaceMethod = interfaceClass.getMethods();
                    if (interfaceName.indexOf("Listener") < 0)
                        ;
                    for (int k = 0; k < interfaceMethod.length; k++) {
                        String listenerMethodName = interfaceMethod[k].getName();
                        methodNames += interfaceName + ";" + listenerMethodName + ",";
                    }
                }
            }
        }
        return methodNames;
    }

    public byte getMajor() {
        return major;
    }

    public int getCtl() {
        return ctlValue;
    }

    public byte getEOM() {
        return eom;
    }

    public int getFocusVal() {
        return focusVal;
    }

    public String getProps() {
        return props;
    }

    public String getCtlString() {
        // Gives the key form used for controls, e.g. Ctl5 for control 5, matching how the GUI
        // manager's active control table is searched elsewhere.
        return "Ctl" + ctlValue;
    }

    public String getMessage() {
        return message;
    }

    public void setEOM(byte eom) {
        this.eom = eom;
    }

    public void setFocusVal(int value) {
        focusVal = value;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Evaluates one property expression and returns its result as text. A string with a '(' before
     * the first ')' is a call: name.PUT(args) and name.GET(args) redirect to setPropVal and
     * retrieveCompProperty, and any other name is invoked as a method of the component or, failing
     * that, of the helper. A string without one is read as a public field of the component or the
     * helper.
     */
    public String getPropVal(String tmpProp, boolean useReference) {
        int argStartPos = tmpProp.indexOf('(');
        // Only the first ')' counts, so arguments cannot contain a closing parenthesis; for
        // foo(a(b)) the arguments become a(b.
        int argStopPos = tmpProp.indexOf(')');
        String value = "";
        if ((argStartPos != -1) && (argStartPos < argStopPos)) {
            String methodName = tmpProp.substring(0, argStartPos);
            String args = tmpProp.substring(argStartPos + 1, argStopPos);
            // The suffix test ignores case, and cutting four characters drops the suffix, so
            // Text.put(abc) passes Text and abc to setPropVal and returns an empty string.
            if (methodName.toUpperCase(JavXUtil.local).endsWith(".PUT")) {
                methodName = methodName.substring(0, methodName.length() - 4);
                setPropVal(methodName, args, useReference);
                return "";
            } else if (methodName.toUpperCase(JavXUtil.local).endsWith(".GET")) {
                methodName = methodName.substring(0, methodName.length() - 4);
                // Here args are the index context, e.g. Items.GET(0,2) reads elements 0 and 2 of
                // an array field named Items.
                return retrieveCompProperty(methodName, useReference, args);
            }
            // Arguments are split on commas only, so a quoted string that contains a comma becomes
            // two arguments.
            StringTokenizer stringTokenize = new StringTokenizer(args, ",");
            int argLength = stringTokenize.countTokens();
            Class callerClass = null;
            Object callerParam = null;
            String callerMethodName = "";
            // Component methods are checked first, so a name defined on both, such as toString,
            // runs on the component rather than the helper.
            if (trueMethodNames.containsKey(methodName.toUpperCase(JavXUtil.local))) {
                callerMethodName = (String) trueMethodNames.get(methodName.toUpperCase(JavXUtil.local));
                callerClass = javaClass;
                callerParam = javaComponent;
            } else if (helper.helperMethodNames.containsKey(methodName.toUpperCase(JavXUtil.local))) {
                callerMethodName = (String) helper.helperMethodNames.get(methodName.toUpperCase(JavXUtil.local));
                callerClass = helper.getClass();
                callerParam = helper;
            } else {
                // An unknown method name is error 88 and yields an empty result.
                setPvxErrorNumber(88);
                return "";
            }
            Object[] arrayArgs = new Object[argLength];
            // Fills arrayArgs with the converted values and returns their classes for overload
            // matching, index for index.
            Class[] argTypes = getPvxCallArgumentTypes(stringTokenize, argLength, arrayArgs);
            Method method = getMethodArgumentTypes(callerMethodName, argTypes, callerClass);
            // If no overload fits, nothing is invoked, the result stays empty and no error number
            // is set here.
            if (method != null) {
                Object ret = callMethod(method, arrayArgs, callerParam);
                // A null result, which includes the result of any void method, leaves the value
                // empty.
                if (ret != null) {
                    if (useReference) {
                        // Results of the six listed wrapper types are rendered as their digits;
                        // any other Number subclass leaves the value empty.
                        if (ret instanceof Number) {
                            if (ret instanceof Integer) {
                                value += "" + ((Integer) ret).intValue();
                            } else if (ret instanceof Byte) {
                                value += "" + ((Byte) ret).byteValue();
                            } else if (ret instanceof Double) {
                                value += "" + ((Double) ret).doubleValue();
                            } else if (ret instanceof Float) {
                                value += "" + ((Float) ret).floatValue();
                            } else if (ret instanceof Long) {
                                value += "" + ((Long) ret).longValue();
                            } else if (ret instanceof Short) {
                                value += "" + ((Short) ret).shortValue();
                            }
                        } else {
                            // Any non-number result, strings and booleans included, is registered
                            // as a new control and the number addDefObject hands back is returned
                            // instead of the object.
                            int ctlNumber = guiManager.addDefObject(ret, 0, 0, 0, 0);
                            value += ctlNumber;
                        }
                    } else {
                        // Without useReference the result's toString is returned, whatever its
                        // type.
                        value += ret.toString();
                    }
                }
            }
        } else {
            // The map keys are upper-cased, so a field is found by its name in any case.
            if (trueFieldNames.containsKey(tmpProp.toUpperCase(JavXUtil.local))) {
                value = retrieveCompProperty(tmpProp, useReference, "");
            } else if (helper.helperFieldNames.containsKey(tmpProp)) {
                try {
                    if (tmpProp.equals("PVXERROR") && useReference) {
                        //interpretor expects a number to pass back to user...(not pretty)
                        tmpProp = "PVXERROR_N";
                    }
                    // getField needs the exact name, which for the helper fields is the same
                    // upper-case text.
                    Field field = helper.getClass().getField(tmpProp);
                    value = extractFieldValue(useReference, field, helper);
                } catch (NoSuchFieldException e) {
                    setPvxErrorNumber(88);
                    setPvxErrorMsg(e);
                }
            } else {
                // A name found in neither table is error 88 and returns an empty string.
                setPvxErrorNumber(88);
            }
        }
        return value;
    }

    /**
     * Reads a component field or, for the name VAL on a component that is itself an array, one
     * element. context carries the indices: a single one for VAL, a comma-separated list for array
     * fields. Reflection errors are reported as 88 and others, such as a bad index, as 65, leaving
     * the result empty.
     */
    private String retrieveCompProperty(String tmpProp, boolean useReference, String context) {
        String value = "";
        try {
            String javaPropName = (String) trueFieldNames.get(tmpProp.toUpperCase(JavXUtil.local));
            // VAL is special only when the component has no public field of that name; a non-array
            // component then yields an empty string with no error.
            if ((javaPropName == null) && tmpProp.toUpperCase(JavXUtil.local).equals("VAL")) {
                Class compClass = javaComponent.getClass();
                if (compClass.isArray()) {
                    Class compArray = compClass.getComponentType();
                    // context must be a single integer here; 0,2 fails to parse and the catch
                    // below reports error 65.
                    int index = Integer.parseInt(context);
                    if (compArray.isPrimitive()) {
                        String primitiveType = compArray.getName();
                        // Each primitive element type is read with its typed accessor; booleans
                        // are rendered as 1 or 0, and char matches no branch so it yields an empty
                        // string.
                        if (primitiveType.equals("int"))
                            value += Array.getInt(javaComponent, index);
                        else if (primitiveType.equals("byte"))
                            value += Array.getByte(javaComponent, index);
                        else if (primitiveType.equals("double"))
                            value += Array.getDouble(javaComponent, index);
                        else if (primitiveType.equals("float"))
                            value += Array.getFloat(javaComponent, index);
                        else if (primitiveType.equals("short"))
                            value += Array.getShort(javaComponent, index);
                        else if (primitiveType.equals("long"))
                            value += Array.getLong(javaComponent, index);
                        else if (primitiveType.equals("boolean"))
                            if (Array.getBoolean(javaComponent, index))
                                value += "1";
                            else
                                value += "0";
                    } else {
                        // Object elements follow the useReference rule of getPropVal: registered
                        // as a control and returned as its number, or rendered with toString; a
                        // null element gives an empty string.
                        Object ret = Array.get(javaComponent, index);
                        if (ret != null) {
                            if (useReference) {
                                int ctlNumber = guiManager.addDefObject(ret, 0, 0, 0, 0);
                                value += ctlNumber;
                            } else {
                                value += ret.toString();
                            }
                        }
                    }
                }
            } else {
                Field field;
                // When the name is neither a field nor VAL, javaPropName is null, getField throws,
                // and the general catch below reports error 65.
                field = javaClass.getField(javaPropName);
                value = extractFieldValue(useReference, context, field, javaComponent);
            }
        } catch (NoSuchFieldException e) {
            // The specific reflection errors map to 88 before the general catch maps everything
            // else, such as parse or index errors, to 65, so the catch order matters.
            setPvxErrorNumber(88);
            setPvxErrorMsg(e);
        } catch (SecurityException se) {
            setPvxErrorNumber(88);
            setPvxErrorMsg(se);
        } catch (Exception e) {
            setPvxErrorNumber(65);
            setPvxErrorMsg(e);
        }
        return value;
    }

    /**
     * Reads a field with no index list, so an array field read by reference yields an empty
     * string, as no indices are given, and read by value yields the array's toString.
     */
    private String extractFieldValue(boolean useReference, Field field, Object source) {
        return extractFieldValue(useReference, "", field, source);
    }

    /**
     * Renders the field's value on source as text. By reference, primitives become digits
     * (booleans 1 or 0), array elements named in context are read, and other objects are
     * registered as controls whose numbers are returned. By value, an array with a context yields
     * the chosen elements joined by commas, anything else its toString.
     */
    private String extractFieldValue(boolean useReference, String context, Field field, Object source) {
        String value = "";
        try {
            if (useReference) {
                if (field.getType().isPrimitive()) {
                    String primitiveType = field.getType().getName();
                    if (primitiveType.equals("int"))
                        value += "" + field.getInt(source);
                    else if (primitiveType.equals("byte"))
                        value += "" + field.getByte(source);
                    else if (primitiveType.equals("double"))
                        value += "" + field.getDouble(source);
                    else if (primitiveType.equals("float"))
                        value += "" + field.getFloat(source);
                    else if (primitiveType.equals("short"))
                        value += "" + field.getShort(source);
                    else if (primitiveType.equals("long"))
                        value += "" + field.getLong(source);
                    else if (primitiveType.equals("boolean"))
                        if (field.getBoolean(source))
                            value += "1";
                        else
                            value += "0";
                } else if (field.getType().isArray()) {
                    // By reference the chosen elements are appended with no separator: for an int
                    // field holding {5,6,7} and context 0,2 the result is 57.
                    StringTokenizer stringTokenize = new StringTokenizer(context, ",");
                    int tokens = stringTokenize.countTokens();
                    int[] index = new int[tokens];
                    for (int i = 0; i < tokens; i++) {
                        index[i] = Integer.parseInt(stringTokenize.nextToken());
                    }
                    Class compArray = field.getType().getComponentType();
                    Object compObject = field.get(source);
                    for (int i = 0; i < tokens; i++) {
                        if (compArray.isPrimitive()) {
                            String primitiveType = compArray.getName();
                            if (primitiveType.equals("int"))
                                value += Array.getInt(compObject, index[i]);
                            else if (primitiveType.equals("byte"))
                                value += Array.getByte(compObject, index[i]);
                            else if (primitiveType.equals("double"))
                                value += Array.getDouble(compObject, index[i]);
                            else if (primitiveType.equals("float"))
                                value += Array.getFloat(compObject, index[i]);
                            else if (primitiveType.equals("short"))
                                value += Array.getShort(compObject, index[i]);
                            else if (primitiveType.equals("long"))
                                value += Array.getLong(compObject, index[i]);
                            else if (primitiveType.equals("boolean"))
                                if (Array.getBoolean(compObject, index[i]))
                                    value += "1";
                                else
                                    value += "0";
                        } else {
                            // Each non-null object element is registered as its own control and
                            // the numbers are concatenated the same way; null elements add
                            // nothing.
                            Object ret = Array.get(compObject, index[i]);
                            if (ret != null) {
                                int ctlNumber = guiManager.addDefObject(ret, 0, 0, 0, 0);
                                value += ctlNumber;
                            }
                        }
                    }
                } else {
                    // A null object field gives an empty string; otherwise the object is
                    // registered and its control number returned.
                    Object ret = field.get(source);
                    if (ret != null) {
                        int ctlNumber = guiManager.addDefObject(ret, 0, 0, 0, 0);
                        value += ctlNumber;
                    }
                }
            } else {
                Object ret = field.get(source);
                // By value, {5,6,7} with context 0,2 first builds ,5,7 and the leading comma is
                // then dropped to give 5,7.
                if (field.getType().isArray() && (context.length() > 0)) {
                    StringTokenizer stringTokenize = new StringTokenizer(context, ",");
                    while (stringTokenize.hasMoreElements()) {
                        int index = Integer.parseInt(stringTokenize.nextToken());
                        value += "," + Array.get(ret, index).toString();
                    }
                    value = value.substring(1);
                } else {
                    // A null field gives an empty string; an array read without a context also
                    // lands here and renders as its toString.
                    if (ret == null)
                        value = "";
                    else
                        value = ret.toString();
                }
            }
        } catch (IllegalAccessException e) {
            // Only access errors are caught here; any other exception reaches the caller, which
            // decides the error number.
            setPvxErrorNumber(88);
            setPvxErrorMsg(e);
        }
        return value;
    }

    /**
     * Assigns value to a public field of the component or, for names that are not fields, to an
     * element of a component that is itself an array. value may be an index list plus a value, a
     * *n control reference, a plain number or boolean, or text. Caught failures set 26 for a bad
     * target or missing control, 88 for reflection errors and 65 otherwise.
     */
    public void setPropVal(String property, String value, boolean byRef) {
        String property_u = property.toUpperCase(JavXUtil.local);
        if (trueFieldNames.containsKey(property_u)) {
            try {
                String compPropName = (String) trueFieldNames.get(property_u);
                Field field = javaClass.getField(compPropName);
                //in a general sense
                //case 1, the value is null (0) or "*#" which specifies CtlXX
                //case 2, the value is a data entry (a number or boolean)
                if (value.indexOf(',') > 0) { //index list followed by the value to assign
                    Class compClass = field.getType();
                    if (compClass.isArray()) {
                        // All tokens but the last are indices and the last is the value: 1,3,42
                        // sets elements 1 and 3 to 42; index has room for every token but only the
                        // first tokens - 1 are filled.
                        StringTokenizer stringTokenize = new StringTokenizer(value, ",");
                        int tokens = stringTokenize.countTokens();
                        int[] index = new int[tokens];
                        for (int i = 0; i < tokens - 1; i++) {
                            index[i] = Integer.parseInt(stringTokenize.nextToken());
                        }
                        String tmpValue = stringTokenize.nextToken();
                        Class compArray = compClass.getComponentType();
                        Object compObject = field.get(javaComponent);
                        for (int i = 0; i < tokens - 1; i++) {
                            // A value such as *4 stores the object of control Ctl4 in every listed
                            // element through setArrayObject.
                            if (tmpValue.startsWith("*")) {
                                setArrayObject(index, tmpValue, compObject, i);
                            } else {
                                if (compArray.isPrimitive()) {
                                    String primitiveType = compArray.getName();
                                    // Primitive elements parse the value with their own type's
                                    // parser; for boolean only 0 or false, in any case, means
                                    // false and anything else true.
                                    if (primitiveType.equals("int"))
                                        Array.setInt(compObject, index[i], Integer.parseInt(tmpValue));
                                    else if (primitiveType.equals("byte"))
                                        Array.setByte(compObject, index[i], Byte.parseByte(tmpValue));
                                    else if (primitiveType.equals("double"))
                                        Array.setDouble(compObject, index[i], Double.parseDouble(tmpValue));
                                    else if (primitiveType.equals("float"))
                                        Array.setFloat(compObject, index[i], Float.parseFloat(tmpValue));
                                    else if (primitiveType.equals("short"))
                                        Array.setShort(compObject, index[i], Short.parseShort(tmpValue));
                                    else if (primitiveType.equals("long"))
                                        Array.setLong(compObject, index[i], Long.parseLong(tmpValue));
                                    else if (primitiveType.equals("boolean"))
                                        if (tmpValue.equals("0") || tmpValue.equalsIgnoreCase("false"))
                                            Array.setBoolean(compObject, index[i], false);
                                        else
                                            Array.setBoolean(compObject, index[i], true);
                                } else
                                    if ( //special case for strings
                                            compArray.isAssignableFrom(String.class)) {
                                        // Object elements take the raw text only when the element
                                        // type can hold a String, such as String or Object; other
                                        // element types are left unchanged with no error.
                                        Array.set(compObject, index[i], tmpValue);
                                    }
                            }
                        }
                    } else {
                        // A comma in the value is error 26 when the field is not an array.
                        setPvxErrorNumber(26);
                    }
                } else if (value.startsWith("*")) {
                    // The value *n names control Ctl<n>; the text after the star must be an
                    // integer or the catch below reports error 65.
                    int intValue = Integer.parseInt(value.substring(1));
                    String ctlNumber = "Ctl" + intValue;
                    if (guiManager.getHighActiveCtrls().containsKey(ctlNumber)) {
                        Object tmpObject = guiManager.getHighActiveCtrls().get(ctlNumber);
                        // direct call to method is safe..it's already resolved as a *#
                        if (tmpObject instanceof OCXComponentI) {
                            // A wrapped component is unwrapped, so the field receives the
                            // underlying Java object rather than its wrapper.
                            tmpObject = ((OCXComponentI) tmpObject).getJavaComponent();
                        }
                        field.set(javaComponent, tmpObject);
                    } else {
                        setPvxErrorNumber(26);
                    }
                } else if (byRef) {
                    // By reference a primitive field takes the parsed value, while any other field
                    // treats value as a control number without the star, e.g. 4 means Ctl4.
                    Class compClass = field.getType();
                    if (compClass.isPrimitive()) {
                        String primitiveType = compClass.getName();
                        if (primitiveType.equals("int"))
                            field.setInt(javaComponent, Integer.parseInt(value));
                        else if (primitiveType.equals("byte"))
                            field.setByte(javaComponent, Byte.parseByte(value));
                        else if (primitiveType.equals("double"))
                            field.setDouble(javaComponent, Double.parseDouble(value));
                        else if (primitiveType.equals("float"))
                            field.setFloat(javaComponent, Float.parseFloat(value));
                        else if (primitiveType.equals("short"))
                            field.setShort(javaComponent, Short.parseShort(value));
                        else if (primitiveType.equals("long"))
                            field.setLong(javaComponent, Long.parseLong(value));
                        else if (primitiveType.equals("boolean"))
                            if (value.equals("0") || value.equalsIgnoreCase("false"))
                                field.setBoolean(javaComponent, false);
                            else
                                field.setBoolean(javaComponent, true);
                    } else {
                        int intValue = Integer.parseInt(value);
                        String ctlNumber = "Ctl" + intValue;

                        if (guiManager.getHighActiveCtrls().containsKey(ctlNumber)) {
                            Object tmpObject = guiManager.getHighActiveCtrls().get(ctlNumber);
                            // direct call to method is safe..it's already resolved as a *#
                            if (tmpObject instanceof OCXComponentI) {
                                tmpObject = ((OCXComponentI) tmpObject).getJavaComponent();
                            }
                            field.set(javaComponent, tmpObject);
                        } else {
                            // With no such control, a PvxVariant component receives the text
                            // through its own setVal and the field is left as it was.
                            if (javaComponent instanceof PvxVariant) {
                                ((PvxVariant) javaComponent).setVal(value);
                            } else {
                                setPvxErrorNumber(26);
                            }
                        }
                    }
                } else {
                    // By value the field is set only when it can hold a String instance; otherwise
                    // nothing is changed and no error is set.
                    if (field.getType().isInstance(value)) {
                        field.set(javaComponent, value);
                    }
                }
            } catch (NoSuchFieldException e) {
                setPvxErrorNumber(88);
                setPvxErrorMsg(e);
            } catch (SecurityException se) {
                setPvxErrorNumber(88);
                setPvxErrorMsg(se);
            } catch (Exception e) {
                setPvxErrorNumber(65);
                setPvxErrorMsg(e);
            }
        } else {
            // When the property is not a public field, its name is ignored and value must be
            // "index,value" applied to an array component; a value without a numeric index and a
            // comma is error 88.
            StringTokenizer stringTokenize = new StringTokenizer(value, ",");
            int index;
            String tmpValue;
            try {
                // For 2,abc the index is 2 and the element value abc; a missing comma or a
                // non-numeric index is caught as error 88 and nothing is written.
                index = Integer.parseInt(stringTokenize.nextToken());
                tmpValue = stringTokenize.nextToken();
            } catch (RuntimeException e) {
                setPvxErrorNumber(88);
                setPvxErrorMsg(e);
                return;
            }
            Class compClass = javaComponent.getClass();
            if (compClass.isArray()) {
                Class compArray = compClass.getComponentType();
                if (compArray.isPrimitive()) {
                    String primitiveType = compArray.getName();
                    if (primitiveType.equals("int"))
                        Array.setInt(javaComponent, index, Integer.parseInt(tmpValue));
                    else if (primitiveType.equals("byte"))
                        Array.setByte(javaComponent, index, Byte.parseByte(tmpValue));
                    else if (primitiveType.equals("double"))
                        Array.setDouble(javaComponent, index, Double.parseDouble(tmpValue));
                    else if (primitiveType.equals("float"))
                        Array.setFloat(javaComponent, index, Float.parseFloat(tmpValue));
                    else if (primitiveType.equals("short"))
                        Array.setShort(javaComponent, index, Short.parseShort(tmpValue));
                    else if (primitiveType.equals("long"))
                        Array.setLong(javaComponent, index, Long.parseLong(tmpValue));
                    else if (primitiveType.equals("boolean")) {
                        // Boolean text is compared upper-cased here, with the same outcome as the
                        // field branch: FALSE in any case or 0 gives false.
                        if (tmpValue.toUpperCase(JavXUtil.local).equals("FALSE") || tmpValue.equals("0"))
                            Array.setBoolean(javaComponent, index, false);
                        else
                            Array.setBoolean(javaComponent, index, true);
                    }
                } else {
                    Object tmpObject = null;
                    // Object elements take the control's object for *n, or the text between the
                    // quotes for a quoted value; any other text, or an inactive control, stores
                    // null in the element.
                    if (tmpValue.startsWith("*") && tmpValue.length() > 1) {
                        int ctlNumber = Integer.parseInt(tmpValue.substring(1));
                        String tmpCtl = "Ctl" + ctlNumber;
                        if (guiManager.getHighActiveCtrls().containsKey(tmpCtl)) {
                            tmpObject = guiManager.getHighActiveCtrls().get(tmpCtl);
                            if (tmpObject instanceof OCXComponentI)
                                tmpObject = ((OCXComponentI) tmpObject).getJavaComponent();
                        }
                    } else if (tmpValue.startsWith("\"") && tmpValue.endsWith("\"")) {
                        tmpObject = tmpValue.substring(1, tmpValue.length() - 1);
                    }
                    Array.set(javaComponent, index, tmpObject);
                }
            } else {
                //if we get here, we didn't find the property.
                setPvxErrorNumber(88);
            }
        }
    }

    /**
     * Stores the object of control *n at the i-th listed index of compObject, unwrapping a wrapped
     * component; an inactive control is error 26 and leaves the element as it was. The control is
     * looked up again on each call, once per index.
     */
    private void setArrayObject(int[] index, String value, Object compObject, int i) {
        int j = Integer.parseInt(value.substring(1));
        String ctlNumber = "Ctl" + j;
        Object tmpObject;
        if (guiManager.getHighActiveCtrls().containsKey(ctlNumber)) {
            tmpObject = guiManager.getHighActiveCtrls().get(ctlNumber);
            // direct call to method is safe..it's already resolved as a *#
            if (tmpObject instanceof OCXComponentI) {
                tmpObject = ((OCXComponentI) tmpObject).getJavaComponent();
            }
            Array.set(compObject, index[i], tmpObject);
        } else {
            setPvxErrorNumber(26);
        }
    }

    /**
    Reflection calls normally are not at this level of the interpreter.  This is the
    sole purpose of encapsulation...we do it here once and really don't care what it
    does
    */
    public Object callMethod(Method method, Object[] args, Object callerParam) {
        // Only access errors and exceptions thrown by the invoked method become error 88, and
        // argument mismatches are not caught here; a null return therefore means a failure, a void
        // method or a null result.
        try {
            return method.invoke(callerParam, args);
        } catch (IllegalAccessException iac) {
            setPvxErrorMsg(iac);
            setPvxErrorNumber(88);
        } catch (InvocationTargetException ite) {
            setPvxErrorNumber(88);
            // setPvxErrorMsg takes the message of the wrapped cause, so the host sees the invoked
            // method's own error text.
            setPvxErrorMsg(ite);
        }
        return null;
    }

    /**
     * Subscribes control handler to events of the component. pvxEvents names a listener interface,
     * optionally quoted and optionally followed by ;method1,method2, the form built by
     * getAddListenerMethods. One listener is added per listed method, or per method of the
     * interface when none are listed, each reporting the control number through CtlTracker.
     * Failures are printed to standard output and set no error number.
     */
    public void addPvxListener(String pvxEvents, String handler) {
        try {
            if (pvxEvents.startsWith("\""))
                pvxEvents = pvxEvents.substring(1);
            if (pvxEvents.endsWith("\""))
                pvxEvents = pvxEvents.substring(0, pvxEvents.length() - 1);
            // handler must be a plain integer; otherwise parsing throws and the request is dropped
            // in the catch below.
            int ctlNumber = Integer.parseInt(handler);
            // an optional ";method1,method2" suffix names the listener methods to hook
            int methodPos = pvxEvents.lastIndexOf(";");
            String[] listenerMethods = null;
            if (methodPos > -1) {
                String methodList = pvxEvents.substring(methodPos + 1);
                StringTokenizer stringTokenize = new StringTokenizer(methodList, ",");
                int tokens = stringTokenize.countTokens();
                // A trailing semicolon with no names leaves listenerMethods null, which later
                // means every method of the interface.
                if (tokens > 0) {
                    listenerMethods = new String[tokens];
                    int i = 0;
                    while (stringTokenize.hasMoreTokens()) {
                        listenerMethods[i++] = stringTokenize.nextToken();
                    }
                }
                pvxEvents = pvxEvents.substring(0, methodPos);
            }
            // The simple name after the last dot forms the registration method:
            // java.awt.event.ActionListener gives addActionListener, found case-insensitively.
            String listenerName = pvxEvents.substring(pvxEvents.lastIndexOf(".") + 1);
            String addMethod = "add" + listenerName;
            // If the component has no such method, the request is ignored without an error.
            if (trueMethodNames.containsKey(addMethod.toUpperCase(JavXUtil.local))) {
                String calledMethod = (String) trueMethodNames.get(addMethod.toUpperCase(JavXUtil.local));
                // The interface is loaded by its full name, so the text before the semicolon must
                // be fully qualified.
                Class listenerClass = Class.forName(pvxEvents);
                if (listenerMethods == null) {
                    // no methods named: hook every method of the listener type
                    Method[] method = listenerClass.getMethods();
                    int leng = method.length;
                    listenerMethods = new String[leng];
                    for (int i = 0; i < leng; i++) {
                        listenerMethods[i] = method[i].getName();
                    }
                }
                // Each method name gets its own listener object; ActionListener with no list adds
                // a single listener, for actionPerformed.
                for (int i = 0; i < listenerMethods.length; i++) {
                    addDynamicListener(ctlNumber, calledMethod, listenerClass, listenerMethods[i]);
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public boolean hasFocus() {
        return false;
    }

    /**
     * Switches the wrapped object and re-indexes its public names. props is rebuilt from the new
     * class alone, while the two name maps are added to without being cleared, so names from an
     * earlier object stay in them. The object must not be null, since its class is read at once.
     */
    public void setJavaComponent(Object javaComponent) {
        this.javaComponent = javaComponent;
        javaClass = this.javaComponent.getClass();
        // Methods are listed before fields in props.
        props = getMethodNames(javaClass, trueMethodNames);
        props += getAttributeNames(javaClass, trueFieldNames);
    }

    public Object getJavaComponent() {
        return javaComponent;
    }

    public void removeAllPvxListeners() {
    }

    /**
     * Lists public fields as name, entries with a trailing comma and records each upper-cased
     * name; two names differing only in case share one key and the later one wins.
     */
    public String getAttributeNames(Class javaClass, Hashtable fieldContainer) {
        Field[] field = javaClass.getFields();
        String fieldNames = "";
        for (int i = 0; i < field.length; i++) {
            String fName = field[i].getName();
            fieldNames += fName;
            fieldNames += ",";
            fieldContainer.put(fName.toUpperCase(JavXUtil.local), fName);
        }
        return fieldNames;
    }

    /**
     * Lists every public method, inherited ones included, as name(), repeating overloaded names;
     * the map keeps one entry per upper-cased name and getMethodArgumentTypes picks the overload
     * later.
     */
    public String getMethodNames(Class javaClass, Hashtable methodContainer) {
        Method[] method = javaClass.getMethods();
        String methodNames = "";
        String methodName = "";
        for (int i = 0; i < method.length; i++) {
            methodName = method[i].getName();
            methodNames += methodName;
            methodNames += "(),";
            methodContainer.put(methodName.toUpperCase(JavXUtil.local), methodName);
        }
        return methodNames;
    }

    /**
     * Returns the first same-named public method whose parameter classes equal the argument types,
     * else the first whose parameters are superclasses of them, else null. A null argument type
     * matches any parameter.
     */
    public Method getMethodArgumentTypes(String methodName, Class[] argTypes, Class compClass) {
        // Candidates are collected by exact, case-sensitive name, so callers pass the real name
        // taken from the lookup tables.
        Method[] method = compClass.getMethods();
        StringBuffer fNames = new StringBuffer();
        ArrayList typesList = new ArrayList();
        for (int i = 0; i < method.length; i++) {
            if (methodName.equals(method[i].getName())) {
                typesList.add(method[i]);
            }
        }
        // match stays true when no candidate has the right parameter count, which skips the second
        // pass and returns null; it ends false only after an equal-length candidate failed the
        // exact test.
        boolean match = true;
        if (typesList.size() > 0) {
            Iterator tListIt = typesList.iterator();
            int size = argTypes.length;
            while (tListIt.hasNext()) {
                Method inf = (Method) tListIt.next();
                Class[] iTypes = inf.getParameterTypes();
                if (iTypes.length == size) {
                    match = true;
                    for (int i = 0; i < size; i++) {
                        if (argTypes[i] == null) { //a null argument matches any declared parameter type
                            continue;
                        } else if (argTypes[i] != iTypes[i]) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        return inf;
                    }
                }
            }
            //try an IS-A method
            if (!match) {
                tListIt = typesList.iterator();
                match = true;
                while (tListIt.hasNext()) {
                    Method inf = (Method) tListIt.next();
                    Class[] iTypes = inf.getParameterTypes();
                    if (iTypes.length == size) {
                        match = true;
                        for (int i = 0; i < size; i++) {
                            if (argTypes[i] == null) { //a null argument matches any declared parameter type
                                continue;
                            } else if (argTypes[i] != iTypes[i]) {
                                match = false;
                                // Walks only the superclass chain of the argument type, so a
                                // String argument fits an Object parameter but not a CharSequence
                                // one, and a primitive int argument, having no superclass, fits
                                // only int.
                                Class clz = argTypes[i];
                                while (clz != null) {
                                    clz = clz.getSuperclass();
                                    if (clz == iTypes[i]) {
                                        match = true;
                                        break;
                                    }
                                }
                                if (!match) {
                                    break;
                                }
                            }
                        }
                        if (match) {
                            return inf;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
    Class assignment uses class type from passed argument...not class type in
    method declaration
    */
    public Class[] getPvxCallArgumentTypes(StringTokenizer callerArgs, int tokenLength, Object[] arrayArgs) {
        // Converts each comma-separated argument into a value in arrayArgs and a class in the
        // returned array, index for index. For "a,b" the split gives "a and b" as two raw strings,
        // since neither piece both starts and ends with a quote.
        Class[] argTypes = new Class[tokenLength];
        String arg;
        int argIdx = 0;
        while (callerArgs.hasMoreTokens()) {
            arg = callerArgs.nextToken();
            // Blanks outside the quotes are dropped by trim, while blanks inside the quotes are
            // kept.
            if (arg.trim().startsWith("\"") && arg.trim().endsWith("\"")) {
                arg = arg.trim();
                arg = arg.substring(1, arg.length() - 1);
                arrayArgs[argIdx] = arg; //getting two \"   on each side of passed string
                argTypes[argIdx] = String.class;
            } else if (arg.startsWith("*")) {
                // A bare * gives a null value with a null type, which getMethodArgumentTypes lets
                // match any parameter.
                int ctlNumber = -1;
                if (arg.length() > 1) {
                    ctlNumber = new Integer(arg.substring(1)).intValue();
                }
                if (ctlNumber == -1) {
                    arrayArgs[argIdx] = null; //this will fail call for overridden methods
                    argTypes[argIdx] = null;
                } else {
                    // An inactive control sets error 26 and leaves this slot's value and type
                    // null, so it too matches any parameter.
                    if (guiManager.getHighActiveCtrls().containsKey("Ctl" + ctlNumber)) {
                        Object obj = guiManager.getHighActiveCtrls().get("Ctl" + ctlNumber);
                        if (obj instanceof OCXComponentI)
                        {
                            obj = ((OCXComponentI) obj).getJavaComponent();
                        }
                        // A PvxVariant contributes its held value and the class it reports, not
                        // its own class, so it can match a parameter of that type.
                        if (obj instanceof PvxVariant) {
                            PvxVariant pvar = ((PvxVariant) obj);
                            Object var = pvar.getVal();
                            Class cla = pvar.getClassType();
                            arrayArgs[argIdx] = var;
                            argTypes[argIdx] = cla;
                        } else {
                            arrayArgs[argIdx] = obj;
                            argTypes[argIdx] = obj.getClass();
                        }
                    } else {
                        setPvxErrorNumber(26);
                    }
                }
            } else if (JavXUtil.isNumericArg(arg)) {
                // Numeric arguments are passed as Integer but typed as primitive int, so they
                // match only int parameters.
                arrayArgs[argIdx] = new Integer(arg);
                argTypes[argIdx] = Integer.TYPE;
            } else {
                // Anything else is passed as its raw, untrimmed text.
                arrayArgs[argIdx] = arg;
                argTypes[argIdx] = String.class;
            }
            argIdx++;
        }
        return argTypes;
    }

    /**
     * Stores a readable message in PVXERROR, preferring the cause's message when there is one,
     * such as the exception thrown inside a method called through reflection.
     */
    public void setPvxErrorMsg(Exception exc) {
        //prefer the cause's message when the exception exposes getCause
        Method[] method = exc.getClass().getMethods();
        for (int i = 0, leng = method.length; i < leng; i++) {
            if (method[i].getName().equals("getCause")) {
                // callMethod with no arguments invokes getCause on the exception itself.
                Throwable cause = (Throwable) callMethod(method[i], null, exc);
                if (cause != null) {
                    helper.PVXERROR = cause.getMessage();
                    return;
                }
            }
        }
        helper.PVXERROR = exc.getMessage();
    }

    /**
     * Records the number where a PVXERROR_N read finds it and passes it to the host through
     * synCan; the message is set separately by setPvxErrorMsg.
     */
    public void setPvxErrorNumber(int eNum) {
        helper.PVXERROR_N = eNum;
        pvxHost.synCan(helper.PVXERROR_N);

    }

    /**
     * Target of the listeners added by addDynamicListener; each one carries the control number it
     * reports to the host.
     */
    public class CtlTracker {
        final int ctlNumber;

        public CtlTracker(int ctlNumber) {
            this.ctlNumber = ctlNumber;
        }

        /*
         * The listener method--it receives events from another object being observed.
         */
        public void firePvxCtl(EventObject evt) {
            // Ignores the event object and sends only the stored control number.
            pvxHost.sendCtl(ctlNumber);
        }
    }

    /**
     * Holds the extra pseudo-properties each wrapped component exposes; its public fields and
     * methods are indexed by the outer constructor into helperFieldNames and helperMethodNames,
     * which getPropVal and PVXDESCRIBE consult after the component's own tables.
     */
    class DefaultPvxComponentHelper {
        public String PVXERROR;
        public String PVXEVENTS;
        public String PVXNAME;
        public int PVXERROR_N;
        private Hashtable helperMethodNames;
        private Hashtable helperFieldNames;

        public DefaultPvxComponentHelper(String pvxList) {
            helperFieldNames = new Hashtable();
            helperMethodNames = new Hashtable();
            PVXERROR = "";
            // Uses the outer javaClass, so the outer component must be set before this object is
            // built.
            PVXNAME = javaClass.getName();
            PVXERROR_N = 0;
            PVXEVENTS = pvxList;
        }

        /**
         * Returns the reflective signature of a named member, searching component methods,
         * component fields, helper methods and helper fields in that order; an unknown name
         * returns an empty string with no error.
         */
        public String PVXDESCRIBE(String attProp) {
            String propValue = "";
            try {
                String property = attProp.toUpperCase(JavXUtil.local);
                if (trueMethodNames.containsKey(property)) {
                    propValue = getMethodDescribe((String) trueMethodNames.get(property), javaClass);
                } else if (trueFieldNames.containsKey(property)) {
                    property = (String) trueFieldNames.get(property);
                    propValue = javaClass.getField(property).toString();
                } else if (helperMethodNames.containsKey(property)) {
                    propValue = getMethodDescribe((String) helperMethodNames.get(property), helper.getClass());
                } else if (helperFieldNames.containsKey(property)) {
                    property = (String) helperFieldNames.get(property);
                    propValue = helper.getClass().getField(property).toString();
                }
            } catch (Exception e) {
                setPvxErrorNumber(88);
                setPvxErrorMsg(e);
            }
            return propValue;
        }

        /**
         * Only the first public method with the name is described, so further overloads are not
         * shown.
         */
        private String getMethodDescribe(String methodName, Class compClass) {
            Method[] method = compClass.getMethods();
            for (int i = 0; i < method.length; i++) {
                if (methodName.equals(method[i].getName())) {
                    return method[i].toString();
                }
            }
            return "";
        }
    }

    public PropertyListHelper getPropertyListHelper() {
        return null;
    }

    public Object getImplContainer() {
        return null;
    }

    /**
     * Builds a listener of the given interface through GenericListener, with a new CtlTracker as
     * target and firePvxCtl as the method to run, then registers it by invoking the component's
     * add method whose single parameter matches that interface. If no such method resolves,
     * invoking a null Method throws and the exception ends in addPvxListener's catch.
     */
    private void addDynamicListener(int ctlNumber, String calledMethod, Class specifiedClass, String callMethod) {
        Object caller = javaComponent;
        EventListener callee = (EventListener) GenericListener.create(specifiedClass, callMethod,
                new CtlTracker(ctlNumber),
                "firePvxCtl");
        Class[] argTypes = new Class[]{specifiedClass};
        Method method = getMethodArgumentTypes(calledMethod, argTypes, javaClass);
        callMethod(method, new Object[]{callee}, caller);
    }

}
