package org.selnetia.indexing.index;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.selnetia.indexing.Consts;

/**
 * Regroups generic helpers for indexing content.
 * These helpers are independent from the content type.
 * This class shares useful methods to all its sons.
 */
public class GenericIndexing{

	/** comma-separated field names used to extract description of a document */
	protected String descriptionMD;
	
	/** comma-separated field names used to extract title of a document */
	protected String titleMD;
	
	/**
	 * adds common fields which are usable for all indexing modules
	 * associates normalized fields (see Consts) to a Lucene document
	 * it may be used for every indexing thread.
	 * @param srcObject object which will be used to extract title and description
	 * @param luceneDoc document where are added new normalized fields
	 */
	protected void addCommonFields(Object srcObject, Document luceneDoc){
		
		// Subclasses decide how these are found; the base versions return null, which yields the
		// placeholders below.
		String title = getTitle(srcObject);
		String desc  = getDescription(srcObject);

		// Both fields are always added, so every document can be listed by title and description
		// even when its metadata has neither.
		if (title == null) title = "no title";
		if (desc == null)  desc  = "no description";
			
		luceneDoc.add(Field.Text(Consts.INDEX_TITLE, title));
		luceneDoc.add(Field.Text(Consts.INDEX_DESC, desc));
	}

	
	/**
	 * meant to be overridden by subclasses
	 * @param obj object which contains information to extract title
	 * @return a String containing the extracted information, null if object has not been recognized
	 */
	protected String getTitle(Object obj){ return null; }

	/**
	 * meant to be overridden by subclasses
	 * @param obj object which contains information to extract description
	 * @return a String containing the extracted information, null if object has not been recognized
	 */
	protected String getDescription(Object obj){ return null; }
}
