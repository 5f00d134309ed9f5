package org.selnetia.indexing.lius;

import java.io.StringReader;

import org.apache.lucene.document.Document;
import org.xml.sax.InputSource;

import ca.ulaval.bibl.lius.Exception.LiusException;
import ca.ulaval.bibl.lius.index.Indexer;
import ca.ulaval.bibl.lius.index.XmlFileIndexer;

/**
 * Gives LIUS indexers that take the content itself instead of a file path.
 */
public class CustomizedIndexerFactory {

	/**
	 * @param type kind of content: only "xml" is known
	 * @return an indexer mapping an XML string with the config file's mappings, null for any
	 * other type
	 */
	public static Indexer getIndexer(String type) {
		if (!"xml".equals(type)) return null;
		return new XmlFileIndexer() {
			public Document createLuceneDocument(String record, String configFile) throws LiusException {
				return createLuceneDocument(new InputSource(new StringReader(record)), configFile);
			}
		};
	}
}
