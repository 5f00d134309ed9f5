/*
 * Shared string constants; INDEX_NAMESPACE names the Lucene namespace field.
 */
package org.selnetia.indexing;

public class Consts {
	public static final String 
		INDEX_TITLE = "index_title",
		INDEX_DESC = "index_desc",
		INDEX_NAMESPACE = "index_namespace", 
		NONAMESPACE = "no namespace";
		
}
