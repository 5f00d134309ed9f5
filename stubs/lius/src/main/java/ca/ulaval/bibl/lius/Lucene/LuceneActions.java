package ca.ulaval.bibl.lius.Lucene;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;

import ca.ulaval.bibl.lius.config.LiusConfig;

/**
 * Stand-in for LIUS (no registry serves it): the index writer actions the project calls.
 */
public class LuceneActions {
	private static LuceneActions instance = new LuceneActions();

	public static LuceneActions getSingletonInstance() {
		return instance;
	}

	/**
	 * @param createIndex "true", "false" or "auto" (create only when dir holds no index yet)
	 * @return whether an IndexWriter on dir must create a new index
	 */
	public boolean createIndexValue(String createIndex, String dir) {
		if ("auto".equalsIgnoreCase(createIndex)) return !IndexReader.indexExists(dir);
		return "true".equalsIgnoreCase(createIndex);
	}

	public void setIndexWriterProps(IndexWriter writer, LiusConfig config) {
		if (config.getMergeFactor() > 0) writer.setMergeFactor(config.getMergeFactor());
		if (config.getMaxBufferedDocs() > 0) writer.setMaxBufferedDocs(config.getMaxBufferedDocs());
		if (config.getMaxFieldLength() > 0) writer.setMaxFieldLength(config.getMaxFieldLength());
	}

	public void save(Document doc, IndexWriter writer, LiusConfig config) throws IOException {
		writer.addDocument(doc);
	}
}
