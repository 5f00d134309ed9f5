/*
 * Runs OAIIndexing on index folders under WebdavTestServer.indexPath(), with a separate index name
 * per test so their documents stay apart. Records built by TestRecords.dc are indexed as strings
 * or downloaded from a Tomcat WebDAV folder, and the results are read back as Lucene documents
 * from indexPath plus the name. The cases cover the common fields, a record without its URL field,
 * repeated identifiers, and an update by a new instance after a deletion.
 */
package org.selnetia.indexing.index.oaipmh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.catalina.startup.Tomcat;
import org.apache.coyote.AbstractProtocol;
import org.apache.lucene.document.Document;
import org.junit.BeforeClass;
import org.junit.Test;
import org.selnetia.indexing.TestRecords;
import org.selnetia.indexing.WebdavTestServer;
import org.selnetia.indexing.beans.ReportBean;

public class OAIIndexingTest {
	static final String CONFIG = WebdavTestServer.WEBAPP + "/WEB-INF/Config";
	static String indexPath;

	@BeforeClass
	public static void clean() {
		indexPath = WebdavTestServer.indexPath();
	}

	private static OAIIndexing indexing(String name) {
		OAIIndexing oai = new OAIIndexing(name, CONFIG);
		assertTrue(oai.createTempDirs());
		return oai;
	}

	@Test
	public void indexesARawRecordWithItsCommonFields() throws Exception {
		OAIIndexing oai = indexing("raw");
		// The namespace argument carries a schema location after a space, and index_namespace must
		// keep only the part before that space.
		assertTrue(oai.index(TestRecords.dc("oai:test:1", "Raw title", TestRecords.DC + " http://www.openarchives.org/OAI/2.0/oai_dc.xsd")));
		oai.closeReport();

		Document[] docs = TestRecords.docs(indexPath + "/raw");
		assertEquals(1, docs.length);
		assertEquals("oai:test:1", docs[0].get("oai_identifier"));
		assertEquals("Raw title", docs[0].get("dc_title"));
		assertEquals("Raw title", docs[0].get("index_title"));
		assertEquals("About Raw title", docs[0].get("index_desc"));
		assertEquals(TestRecords.DC, docs[0].get("index_namespace"));
		assertTrue(new File(ReportBean.getPath(indexPath, "raw")).isFile());
	}

	@Test
	public void indexesARecordFromAWebdavUrl() throws Exception {
		WebdavTestServer.write("oai/rec.xml", TestRecords.dc("oai:test:2", "Dav title", null));
		Tomcat tomcat = WebdavTestServer.start();
		try {
			assertTrue(indexing("dav").index(WebdavTestServer.url(tomcat, "/webdav/oai/rec.xml"), "user", "pass"));
			// the download's connection is closed; only the one WebdavFile keeps stays open
			AbstractProtocol http = (AbstractProtocol) tomcat.getConnector().getProtocolHandler();
			// Polls up to 50 times, 20 ms apart (about one second), because the server may close
			// the download's connection a little after index returns.
			for (int i = 0; i < 50 && http.getConnectionCount() > 1; i++) Thread.sleep(20);
			assertTrue(http.getConnectionCount() <= 1);
		} finally {
			tomcat.stop();
		}
		Document[] docs = TestRecords.docs(indexPath + "/dav");
		assertEquals(1, docs.length);
		assertEquals("oai:test:2", docs[0].get("oai_identifier"));
		assertEquals("Dav title", docs[0].get("index_title"));
	}

	@Test
	public void aRecordWithoutItsUrlFieldIsNotIndexed() throws Exception {
		// Replacing "identifier" with "setSpec" removes the record's identifier element, so index
		// must refuse the record and write nothing.
		String record = TestRecords.dc("oai:test:3", "No id", null).replaceAll("identifier", "setSpec");
		assertFalse(indexing("noid").index(record));
		assertEquals(0, TestRecords.docs(indexPath + "/noid").length);
	}

	@Test
	public void updatingRecordsKeepsOneDocumentEach() throws Exception {
		OAIIndexing oai = indexing("updates");
		String[] titles = {"A1", "B1", "A2", "B2"};
		for (int i = 0; i < titles.length; i++) {
			// Identifiers come from the first letter, so A2 and B2 reuse oai:A and oai:B and must
			// replace A1 and B1.
			assertTrue(oai.index(TestRecords.dc("oai:" + titles[i].charAt(0), titles[i], null)));
		}
		TestRecords.assertLatest(indexPath + "/updates");
	}

	@Test
	public void aNewRunReplacesARecordStoredAfterADeletedDocument() throws Exception {
		OAIIndexing oai = indexing("deleted");
		assertTrue(oai.index(TestRecords.dc("oai:A", "A1", null)));
		assertTrue(oai.index(TestRecords.dc("oai:B", "B1", null)));
		TestRecords.deleteFirst(indexPath + "/deleted");
		// A new instance builds its URL-to-position map from the index as it is after the
		// deletion, and must still find oai:B and replace it, leaving one document.
		assertTrue(indexing("deleted").index(TestRecords.dc("oai:B", "B2", null)));
		Document[] docs = TestRecords.docs(indexPath + "/deleted");
		assertEquals(1, docs.length);
		assertEquals("B2", docs[0].get("dc_title"));
	}
}
