package org.selnetia.indexing.examples;

import java.io.IOException;
import java.util.ResourceBundle;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.selnetia.indexing.index.oaipmh.StringOAIIndexing;

/**
 * Example of a caller of StringOAIIndexing (string-oai-indexing): indexes the XML records of the files, through
 * one instance, saves the report, then lists what the index holds.
 * <p>Arguments: indexName configFolder recordFile...</p>
 */
public class StringOAIIndexingExample {

	public static void main(String[] args) throws IOException {
		StringOAIIndexing indexing = new StringOAIIndexing(args[0], args[1]);
		for (int i = 2; i < args.length; i++) {
			System.out.println(args[i] + " : " + indexing.index(OAIIndexingExample.read(args[i])));
		}
		indexing.closeReport();

		ResourceBundle bundle = ResourceBundle.getBundle("indexation");
		IndexReader reader = IndexReader.open(bundle.getString("indexPath") + "/" + args[0]);
		System.out.println("index " + args[0] + " holds " + reader.numDocs() + " documents:");
		for (int i = 0; i < reader.maxDoc(); i++) {
			if (reader.isDeleted(i)) continue;
			Document doc = reader.document(i);
			System.out.println("  " + doc.get(bundle.getString("exist.urlField.name")) + " : " + doc.get("index_title"));
		}
		reader.close();
	}
}
