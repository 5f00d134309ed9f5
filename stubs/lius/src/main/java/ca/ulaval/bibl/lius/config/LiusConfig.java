package ca.ulaval.bibl.lius.config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for LIUS (no registry serves it): the settings read from a config file by
 * LiusConfigBuilder.
 */
public class LiusConfig {
	String createIndex = "auto";
	String analyzer;
	int mergeFactor = -1;
	int maxBufferedDocs = -1;
	int maxFieldLength = -1;
	/** prefix -> namespace URI, for the XPaths */
	HashMap namespaces = new HashMap();
	/** String[] {Lucene field name, XPath, type} */
	ArrayList fields = new ArrayList();

	/** @return "true", "false" or "auto" */
	public String getCreateIndex() {
		return createIndex;
	}

	/** @return the analyzer class name, null for the default one */
	public String getAnalyzer() {
		return analyzer;
	}

	/** @return -1 when not set */
	public int getMergeFactor() {
		return mergeFactor;
	}

	public int getMaxBufferedDocs() {
		return maxBufferedDocs;
	}

	public int getMaxFieldLength() {
		return maxFieldLength;
	}

	public HashMap getNamespaces() {
		return namespaces;
	}

	public ArrayList getFields() {
		return fields;
	}
}
