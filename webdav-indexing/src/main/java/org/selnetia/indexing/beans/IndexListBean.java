package org.selnetia.indexing.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The indexes created so far, each with the WebDAV folder it was made from.
 */
public class IndexListBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/** String[] {name, url, user, password, mode} */
	private ArrayList indexes = new ArrayList();

	/**
	 * @return the number of the new index, -1 when the name is already listed
	 */
	public int addIndex(String name, String url, String user, String password, int mode) {
		for (int i = 0; i < indexes.size(); i++) {
			String[] index = (String[]) indexes.get(i);
			if (index != null && index[0].equals(name)) return -1;
		}
		indexes.add(new String[] {name, url, user, password, String.valueOf(mode)});
		return indexes.size() - 1;
	}

	/** forgets the index of that number (one that could not be built); the others keep theirs */
	public void removeIndex(int index) {
		indexes.set(index, null);
	}
}
