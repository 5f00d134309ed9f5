/*
 * Checks that indexing a record again under the same identifier replaces its document instead of
 * adding a second one. This holds both within one instance and for a new instance built after a
 * document was deleted.
 */
package org.selnetia.indexing.index.oaipmh;

import static org.junit.Assert.assertEquals;

import org.apache.lucene.document.Document;
import org.junit.BeforeClass;
import org.junit.Test;
import org.selnetia.indexing.TestRecords;
import org.selnetia.indexing.WebdavTestServer;

public class StringOAIIndexingTest {
	static final String CONFIG = WebdavTestServer.WEBAPP + "/WEB-INF/Config";
	static String indexPath;

	@BeforeClass
	public static void clean() {
		indexPath = WebdavTestServer.indexPath();
	}

	@Test
	public void updatingRecordsKeepsOneDocumentEach() throws Exception {
		StringOAIIndexing indexing = new StringOAIIndexing("updates", CONFIG);
		String[] titles = {"A1", "B1", "A2", "B2"};
		for (int i = 0; i < titles.length; i++) {
			// Identifiers run oai:A, oai:B, oai:A, oai:B, and index returns the URL field value,
			// so the config must map the identifier to that field. On A2 the stored oai:A is
			// deleted, and optimize leaves B1 then A2.
			assertEquals("oai:" + titles[i].charAt(0), indexing.index(TestRecords.dc("oai:" + titles[i].charAt(0), titles[i], null)));
		}
		TestRecords.assertLatest(indexPath + "/updates");
	}

	@Test
	public void aNewInstanceReplacesARecordStoredAfterADeletedDocument() throws Exception {
		StringOAIIndexing indexing = new StringOAIIndexing("deleted", CONFIG);
		indexing.index(TestRecords.dc("oai:A", "A1", null));
		indexing.index(TestRecords.dc("oai:B", "B1", null));
		TestRecords.deleteFirst(indexPath + "/deleted");
		// The new instance reads the index when it is built and skips deleted slots, so it finds
		// oai:B at its stored number and deletes it before adding B2.
		assertEquals("oai:B", new StringOAIIndexing("deleted", CONFIG).index(TestRecords.dc("oai:B", "B2", null)));
		Document[] docs = TestRecords.docs(indexPath + "/deleted");
		assertEquals(1, docs.length);
		assertEquals("B2", docs[0].get("dc_title"));
	}
}
