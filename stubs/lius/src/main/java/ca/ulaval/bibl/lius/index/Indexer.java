package ca.ulaval.bibl.lius.index;

import org.apache.lucene.document.Document;

import ca.ulaval.bibl.lius.Exception.LiusException;

/**
 * Stand-in for LIUS (no registry serves it): turns a source into a Lucene document as a config
 * file's mappings say.
 */
public abstract class Indexer {

	public abstract Document createLuceneDocument(String source, String configFile) throws LiusException;
}
