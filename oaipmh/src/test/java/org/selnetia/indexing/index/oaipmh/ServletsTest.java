/*
 * Starts the webapp once in an embedded Tomcat at /proiectTomcat, beside a WebDAV folder holding
 * a.txt and sub/b.html, and drives its servlets over HTTP. The server runs for the whole class, so
 * each test uses its own index names. IndexingServlet answers with a 302 whose Location carries
 * the report query (duration, name, docCount, index, msg), which redirect decodes so the tests can
 * match plain text. Other servlets answer with a page that text reads. For codes of 400 and above
 * it reads the error stream, because getInputStream throws on those codes.
 */
package org.selnetia.indexing.index.oaipmh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.lucene.document.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.selnetia.indexing.TestRecords;
import org.selnetia.indexing.WebdavTestServer;

/** The servlets as web.xml joins them, beside a WebDAV folder. */
public class ServletsTest {
	static Tomcat tomcat;
	static String indexPath;
	static String dav;

	@BeforeClass
	public static void start() throws Exception {
		indexPath = WebdavTestServer.indexPath();
		WebdavTestServer.write("site/a.txt", "alpha text");
		WebdavTestServer.write("site/sub/b.html", "<html><body>beta page</body></html>");
		tomcat = WebdavTestServer.start("/proiectTomcat", WebdavTestServer.WEBAPP);
		dav = WebdavTestServer.url(tomcat, "/webdav/site");
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
	}

	private static HttpURLConnection call(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(WebdavTestServer.url(tomcat, "/proiectTomcat/" + path)).openConnection();
		// Redirects are not followed, so the 302 and its Location header stay visible to redirect.
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			// Writing a body makes HttpURLConnection send a POST, which is how the record form
			// reaches StringOAIIndexingServlet.
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		return c;
	}

	private static String text(HttpURLConnection c) throws IOException {
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
		return out.toString("UTF-8");
	}

	/** @return where IndexingServlet redirects to */
	private static String index(String query) throws IOException {
		// mode=0 matches MetadataMode.NONE, the value extractMode also falls back to on bad input.
		return redirect("IndexingServlet?user=u&pass=p&mode=0&" + query);
	}

	/** @return where the servlet at path redirects to */
	private static String redirect(String path) throws IOException {
		HttpURLConnection c = call(path, null);
		assertEquals(302, c.getResponseCode());
		return URLDecoder.decode(c.getHeaderField("Location"), "UTF-8");
	}

	private static String record(String name, String record) throws IOException {
		// The record is URL-encoded because it holds XML and, in one test, accented characters
		// that must arrive unchanged.
		return "name=" + name + "&record=" + URLEncoder.encode(record, "UTF-8");
	}

	@Test
	public void createsAnIndexErasesRestoresAndAddsARecord() throws Exception {
		String report = index("url=" + dav + "&name=indexSaroumane");
		assertTrue(report, report.contains("/proiectTomcat?menu=indexReport&duration="));
		// docCount=2 counts the two files of the WebDAV folder.
		assertTrue(report, report.contains("&name=indexSaroumane&docCount=2&index="));
		assertTrue(report, report.endsWith("&msg=OK"));
		String index = indexPath + "/indexSaroumane";

		// Erase removes one document by its URL and answers an unknown URL with a message. UnErase
		// then brings the erased document back.
		assertTrue(text(call("Erase?url=" + dav + "/sub/b.html", null)).contains("effacé avec succès"));
		assertEquals(1, TestRecords.docs(index).length);
		assertTrue(text(call("Erase?url=" + dav + "/none.txt", null)).contains("Fichier inexistent"));
		assertTrue(text(call("UnErase", null)).contains("successfully recreated"));
		assertEquals(2, TestRecords.docs(index).length);

		String added = text(call("StringOAIIndexingServlet", record("indexSaroumane", TestRecords.dc("oai:web:1", "Élève à l'école", null))));
		assertTrue(added, added.contains("Document : oai:web:1 added"));
		Document[] docs = TestRecords.docs(index);
		assertEquals(3, docs.length);
		// The added record comes after the two crawled files, at position 2, and its accented
		// title must survive the form's UTF-8 encoding.
		assertEquals("Élève à l'école", docs[2].get("dc_title"));
	}

	@Test
	public void refusesARecordForAMissingIndexOrThatItCannotIndex() throws Exception {
		HttpURLConnection c = call("StringOAIIndexingServlet", record("missing", TestRecords.dc("oai:web:2", "Lost", null)));
		assertEquals(404, c.getResponseCode());
		// A record for an index that does not exist gets a 404, and no folder is created for it.
		assertFalse(new File(indexPath + "/missing").exists());

		index("url=" + dav + "&name=broken");
		// An unclosed XML fragment cannot be parsed, so the servlet answers 500 with its failure
		// text.
		c = call("StringOAIIndexingServlet", record("broken", "<record><header>"));
		assertEquals(500, c.getResponseCode());
		assertTrue(text(c).contains("not added to index"));
	}

	@Test
	public void aFailedIndexingIsReportedAndItsNameFreed() throws Exception {
		// a webapp without the Auxiliar/metadate.xml that mode 2 reads
		File webXml = new File(indexPath, "../bare/WEB-INF/web.xml");
		webXml.getParentFile().mkdirs();
		Files.copy(new File(WebdavTestServer.WEBAPP, "WEB-INF/web.xml").toPath(), webXml.toPath(), StandardCopyOption.REPLACE_EXISTING);
		tomcat.addWebapp("/bare", webXml.getParentFile().getParent());
		String query = "../bare/IndexingServlet?user=u&pass=p&url=" + dav + "&name=nometa&mode=";
		String report = redirect(query + "2");
		// The failed run reports " NOT CREATED" with docCount 0. The same name then succeeds in
		// mode 0, showing the failure did not keep it reserved.
		assertTrue(report, report.endsWith("&name= NOT CREATED&docCount=0&msg=IOException"));
		report = redirect(query + "0");
		assertTrue(report, report.matches(".*&name=nometa&docCount=2&index=\\d+&msg=OK"));
	}

	@Test
	public void concurrentRequestsRedirectEachToItsOwnReport() throws Exception {
		final String[] reports = new String[4];
		Thread[] threads = new Thread[reports.length];
		for (int i = 0; i < threads.length; i++) {
			final int n = i;
			threads[i] = new Thread(() -> {
				try {
					// Four requests index distinct names at once, and each redirect must carry its
					// own name and count, never another request's.
					reports[n] = index("url=" + dav + "&name=together" + n);
				} catch (IOException e) {
					reports[n] = e.toString();
				}
			});
			threads[i].start();
		}
		for (int i = 0; i < threads.length; i++) {
			threads[i].join();
			assertTrue(reports[i], reports[i].matches(".*/proiectTomcat\\?menu=indexReport&duration=\\d+&name=together" + i + "&docCount=2&index=\\d+&msg=OK"));
		}
	}

	@Test
	public void indexingErrorsRedirectWithTheirMessage() throws Exception {
		// A name that climbs out of the index path is refused, and port 1 yields the connection
		// message with the URL.
		assertTrue(index("url=" + dav + "&name=../x").endsWith("&msg=Invalid index name :../x"));
		assertTrue(index("url=http://127.0.0.1:1/webdav/site&name=far").endsWith("&msg=unable to connect to http://127.0.0.1:1/webdav/site"));
		assertTrue(index("url=" + dav + "&name=twice").endsWith("&msg=OK"));
		// restarted, the webapp reads the list of indexes saved beside them
		((Context) tomcat.getHost().findChild("/proiectTomcat")).reload();
		// The reloaded webapp still knows "twice", so creating it again is refused.
		assertTrue(index("url=" + dav + "&name=twice").endsWith("&msg=Index name already exists :twice"));
	}
}
