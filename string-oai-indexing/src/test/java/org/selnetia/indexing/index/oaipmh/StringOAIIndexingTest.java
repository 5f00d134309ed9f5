/*
 * Checks that DC and LOM strings are indexed with a namespace taken from their fields. It also
 * checks that nothing is indexed when the LIUS config can't be loaded, and that an updated
 * identifier keeps one document.
 */
package org.selnetia.indexing.index.oaipmh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
	public void indexesStringsAndTagsRecordsWithoutSchemaLocation() throws Exception {
		StringOAIIndexing indexing = new StringOAIIndexing("strings", CONFIG);
		assertEquals("oai:s:1", indexing.index(TestRecords.dc("oai:s:1", "Dc title", null)));
		assertEquals("oai:s:2", indexing.index(TestRecords.lom("oai:s:2", "Lom title")));

		Document[] docs = TestRecords.docs(indexPath + "/strings");
		assertEquals(2, docs.length);
		assertEquals("Dc title", docs[0].get("index_title"));
		// Neither record carries a namespace field, so doIndex picks the namespace from dc_title
		// for the first record and from gen_catalog for the second.
		assertEquals(TestRecords.DC, docs[0].get("index_namespace"));
		assertEquals("Lom title", docs[1].get("index_title"));
		assertEquals("http://ltsc.ieee.org/xsd/LOM", docs[1].get("index_namespace"));
	}

	@Test
	public void withoutItsConfigItIndexesNothing() {
		// The config path becomes "missing" plus the separator and the exist.Config file name.
		// Loading it fails, init returns false, and index then gives null for every record.
		assertNull(new StringOAIIndexing("noconfig", "missing").index(TestRecords.dc("oai:s:3", "Lost", null)));
	}

	@Test
	public void updatingRecordsKeepsOneDocumentEach() throws Exception {
		StringOAIIndexing indexing = new StringOAIIndexing("updates", CONFIG);
		String[] titles = {"A1", "B1", "A2", "B2"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals("oai:" + titles[i].charAt(0), indexing.index(TestRecords.dc("oai:" + titles[i].charAt(0), titles[i], null)));
		}
		TestRecords.assertLatest(indexPath + "/updates");
	}
}
