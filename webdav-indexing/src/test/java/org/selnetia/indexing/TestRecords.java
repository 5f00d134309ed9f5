package org.selnetia.indexing;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.junit.Assert;

/**
 * OAI-PMH records for the tests, and what an index holds.
 */
public class TestRecords {
	public static final String DC = "http://www.openarchives.org/OAI/2.0/oai_dc/";

	private static String record(String id, String metadata) {
		return "<record xmlns=\"http://www.openarchives.org/OAI/2.0/\"><header><identifier>" + id
				+ "</identifier></header><metadata>" + metadata + "</metadata></record>";
	}

	/** a Dublin Core record; schemaLocation may be null */
	public static String dc(String id, String title, String schemaLocation) {
		return record(id, "<oai_dc:dc xmlns:oai_dc=\"" + DC + "\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ (schemaLocation == null ? "" : " xsi:schemaLocation=\"" + schemaLocation + "\"")
				+ "><dc:title>" + title + "</dc:title><dc:description>About " + title + "</dc:description></oai_dc:dc>");
	}

	/** a LOM record, without schemaLocation */
	public static String lom(String id, String title) {
		return record(id, "<lom xmlns=\"http://ltsc.ieee.org/xsd/LOM\"><general><identifier><catalog>test</catalog></identifier>"
				+ "<title><string>" + title + "</string></title></general></lom>");
	}

	/** @return the documents of the index that are not deleted */
	public static Document[] docs(String indexDir) throws IOException {
		IndexReader reader = IndexReader.open(indexDir);
		ArrayList docs = new ArrayList();
		for (int i = 0; i < reader.maxDoc(); i++) {
			if (!reader.isDeleted(i)) docs.add(reader.document(i));
		}
		reader.close();
		return (Document[]) docs.toArray(new Document[docs.size()]);
	}

	/** marks the index's first document deleted, as Erase does */
	public static void deleteFirst(String indexDir) throws IOException {
		IndexReader reader = IndexReader.open(indexDir);
		reader.delete(0);
		reader.close();
	}

	/** the index holds records oai:A and oai:B once each, with their titles A2 and B2 */
	public static void assertLatest(String indexDir) throws IOException {
		Document[] docs = docs(indexDir);
		Assert.assertEquals(2, docs.length);
		for (int i = 0; i < docs.length; i++) {
			Assert.assertEquals(docs[i].get("oai_identifier").substring(4) + "2", docs[i].get("dc_title"));
		}
	}
}
