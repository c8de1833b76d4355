/**
 * The user object of a pvxTree node: its index in the branch it was built from and its name.
 * With images in the data, a leading "{!file}" image reference is cut off the name, so
 * toString and getName give the name the tree matches nodes on.
 */
public class PvxNode {
	int index;
	String name;

	public PvxNode(int index, String label, boolean bmpsInData) {
		this.index = index;
		name = label;
		if (bmpsInData && label.startsWith("{!")) {
			int end = label.indexOf("}");
			if (end != -1) {
				name = label.substring(end + 1);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
