package ca.ulaval.bibl.lius.index;

/**
 * Stand-in for LIUS (no registry serves it): picks the indexer for a file.
 */
public class IndexerFactory {

	/** @return the XML indexer for a .xml file, null for any other kind */
	public static Indexer getIndexer(String filePath) {
		if (filePath.toLowerCase().endsWith(".xml")) return new XmlFileIndexer();
		return null;
	}
}
