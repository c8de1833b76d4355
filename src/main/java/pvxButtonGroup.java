/*
 * A radio-button group that meets the PvxComponent contract with fixed answers: control 0, major
 * 'R', no properties, no message, no focus and no listeners to remove. Its only state is curId,
 * which holds -32000 until setCurId stores another id and which getCurId returns unchanged.
 */
import javax.swing.ButtonGroup;

public class pvxButtonGroup extends ButtonGroup implements PvxComponent
{
	private int curId=-32000;
	
  public boolean isManagingFocus()
  {
    return(true);
  }
  
  public boolean isFocusTraversable()
  {
    return(true);
  }
  
  public String getMessage()
  {
  	return("");
  }
  
  public void setMessage(String val)
  {
    // no-op
  }
  
  public boolean getAuto()
  {
    return(false);
  }
  
  public int getCtl()
   {
    return(0);
   }
   
  public String getProps()
  {
  	return("");
  }
  
  public String getPropVal(String prop,boolean toScript)
  {
  	return("");
  }
  
  public void setPropVal(String prop,String val,boolean oSwing)
  { }
  
  public String getCtlString()
    {
    return "0";
   } 

  public byte getMajor()
   {
    // The group reports 'R' as its major code, cast to a byte.
    return((byte)'R');
  }
  
  public void setFocusVal(int focVal)
    {
     // no-op
    }
    
  public int getFocusVal()
    {
    return(0);
    }
  	
  public boolean getSignalOnly()
  {
    return(false);
  }
  
  public void setSignalOnly(boolean val)
  {
  	// no-op
  }
  
  public boolean hasFocus()
  {
    return(false);
  }
  
  /**
   * Always 0, unlike pvxButton, whose EOM starts at 13.
   */
  public byte getEOM()
  {
    return('\0');
  }
  
  public void setEOM(byte endOfM)
  {
    // no-op
  }
  
  public void setCurId(int id)
  {
  	curId=id;
  }
  
  public int getCurId()
  {
  	return(curId);
  }
  
  public PropertyListHelper getPropertyListHelper()
  {
  	return(null);
  }
  
  public void removeAllPvxListeners()
  {
  	// no-op
  }
}
