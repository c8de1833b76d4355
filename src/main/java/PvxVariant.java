import java.util.Hashtable;

public class PvxVariant {

  // The variable type and value
  public String type    = "E";
  public Object val;

  // Maps the type codes to their classes
  public static final Hashtable typesMap = new Hashtable();

  int	len;

  public PvxVariant( ) {
    if (typesMap.isEmpty()) {
        typesMap.put("B",boolean.class);
        typesMap.put("C",byte.class);
        typesMap.put("R",double.class);
        typesMap.put("N",short.class);
        typesMap.put("I",int.class);
        typesMap.put("O",Object.class);
        typesMap.put("S",String.class);
    }
  }

  // Set the variables type
  void setType( String type ) {
    this.type = type;
  }

  // Get the variables type
  String getType( ) {
    return this.type;
  }

  Class getClassType() {
    return (Class)typesMap.get(this.type);
  }

  // Set the variables value
  void setVal( Object val ) {
    this.val = val;
  }

  // Get the variables value
  Object getVal( ) {
    // If the value isn't of the variables type, try to convert it if it can be.
    if (val != null && val.getClass() != typesMap.get(this.type)) {
            char type = this.type.charAt(0);
            String s = this.val.toString().toUpperCase(JavXUtil.local);

            switch (type) {
                case 'B' : this.val = s.equals("FALSE") || s.equals("0")?new Boolean(false):new Boolean(true);
                           break;
                case 'C' : if (JavXUtil.isNumericArg(s)) val = new Byte(s);
                           break;
                case 'I' : if (JavXUtil.isNumericArg(s)) val = new Integer(s);
                           break;
                case 'N' : if (JavXUtil.isNumericArg(s)) val = new Short(s);
                           break;
                case 'R' : if (JavXUtil.isNumericArg(s)) val = new Double(s);
                           break;
                case 'S' : val = new String(s);	
                           break;
            }
    }
    return this.val;
  }

  public void clear() {
      this.val = null;
      this.type = "E";
  }
}
