/**
 * The PropertyListHelper that SwingGUIManager gives each control it creates.
 */
public class DefaultPropertyListHelper implements PropertyListHelper {
	PvxComponent owner;
	String propList = "";
	String propSep = ",";

	public DefaultPropertyListHelper(PvxComponent owner) {
		this.owner = owner;
	}

	public String getPropList() {
		return propList;
	}

	public void setPropList(String propList) {
		this.propList = propList;
	}

	public String getPropSep() {
		return propSep;
	}

	public void setPropSep(String propSep) {
		this.propSep = propSep;
	}
}
