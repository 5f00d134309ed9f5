package org.selnetia.indexing;

/**
 * Clasa pentru constantele care vor fi indexate in GED.
 * 
 */
public class Consts {
	/**
	 * Titlul indexarii
	 */
	public static String INDEX_TITLE = "index_title";
	/**
	 * Descrierea indexarii
	 */
	public static String INDEX_DESC = "index_desc";
}
