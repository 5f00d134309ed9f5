package org.selnetia.indexing;

/**
 * regroups all constants used along the indexation process
 */
public class Consts{
	/** associated name for Title (in index for xgroup stuff)*/
	public static final String INDEX_TITLE = "index_title";
	
	/** associated name for Description (in index for xgroup stuff) */ 
	public static final String INDEX_DESC = "index_desc";
	
	/** associated name for namespace (in index for list_namespaces stuff)*/
	public static final String INDEX_NAMESPACE = "index_namespace";
	
	/** name when no namespace is found */
	public static final String NONAMESPACE = "no namespace";
	
	/**
	 * Name of the field holding the repository name; unlike the index_ names above it keeps an
	 * oai_ prefix.
	 */
	public static final String REPOSITORY_NAME = "oai_repositoryName";
}
