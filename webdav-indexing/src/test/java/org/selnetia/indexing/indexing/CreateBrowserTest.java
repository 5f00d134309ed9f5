/*
 * Runs CreateBrowser against an embedded Tomcat WebDAV server holding three files in a folder and
 * two sub-folders, once for each metadata mode, and checks the document count, the URL stored for
 * each file and which properties each mode keeps; it also checks that connecting refuses a missing
 * folder and a plain file.
 */
package org.selnetia.indexing.indexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpSession;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.httpclient.HttpURL;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.webdav.lib.WebdavFile;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.selnetia.indexing.WebdavTestServer;
import org.selnetia.indexing.exceptions.ConnectionException;
import org.selnetia.indexing.util.MetadataMode;
import org.selnetia.indexing.util.WebdavConnection;

public class CreateBrowserTest {
	static Tomcat tomcat;
	static String indexPath;

	@BeforeClass
	public static void start() throws Exception {
		indexPath = WebdavTestServer.indexPath();
		WebdavTestServer.write("browse/a.txt", "alpha text");
		WebdavTestServer.write("browse/sub/b.html", "<html><body>beta page</body></html>");
		WebdavTestServer.write("browse/sub2/c.txt", "gamma text");
		tomcat = WebdavTestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
	}

	private WebdavConnection connect(String url) throws Exception {
		// The proxy session answers null to every call, enough for connect, which only stores
		// itself as an attribute.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {HttpSession.class}, (proxy, method, args) -> null);
		WebdavConnection con = new WebdavConnection(session);
		con.connect(url, "user", "pass");
		return con;
	}

	/** indexes the folder browse/ (a.txt, sub/b.html, sub2/c.txt) in the given mode and gives back the document of sub/b.html */
	private Document index(int mode, CreateBrowser[] browser) throws Exception {
		String url = WebdavTestServer.url(tomcat, "/webdav/browse");
		browser[0] = new CreateBrowser(WebdavTestServer.WEBAPP, connect(url));
		// The index name ends with the mode number, so each mode writes its own index.
		assertEquals(3, browser[0].indexAll(new WebdavFile(new HttpURL(url)), "browse" + mode, mode));
		IndexReader reader = IndexReader.open(indexPath + "/browse" + mode);
		assertEquals(3, reader.numDocs());
		Document found = null;
		for (int i = 0; i < reader.maxDoc(); i++) {
			Document d = reader.document(i);
			// a.txt sits in the root folder and c.txt in sub2, so each document's url is its
			// folder's URL.
			if (d.get("nume").equals("b.html")) found = d;
			else assertEquals(url + (d.get("nume").equals("c.txt") ? "/sub2" : ""), d.get("url"));
		}
		reader.close();
		assertEquals(url + "/sub", found.get("url"));
		assertTrue(found.get("body").contains("beta page"));
		return found;
	}

	@Test
	public void indexesAFolderAndItsSubFolderInEachMode() throws Exception {
		CreateBrowser[] browser = new CreateBrowser[1];
		Document none = index(MetadataMode.NONE, browser);
		assertEquals(3, browser[0].getFileCount());
		// Two folders, sub and sub2; the root isn't counted.
		assertEquals(2, browser[0].getDirectoryCount());
		// With no metadata only url, nume and body are stored.
		assertEquals(3, java.util.Collections.list(none.fields()).size());

		Document all = index(MetadataMode.ALL, browser);
		// 35 is the byte length of the HTML written into sub/b.html: 6 + 6 + 9 + 7 + 7.
		assertEquals("35", all.get("getcontentlength"));
		assertNotNull(all.get("creationdate"));

		Document selnetia = index(MetadataMode.SELNETIA, browser);
		assertEquals("35", selnetia.get("getcontentlength"));
		// SELNETIA keeps only the names in the webapp's metadate.xml, which this expects to
		// include getcontentlength but not creationdate.
		assertNull(selnetia.get("creationdate"));
	}

	@Test
	public void refusesAMissingFolderOrAFile() throws Exception {
		// A missing folder fails with an IOException, while a file exists but isn't a collection,
		// so connect throws ConnectionException.
		try {
			connect(WebdavTestServer.url(tomcat, "/webdav/missing"));
			fail();
		} catch (IOException expected) {
		}
		try {
			connect(WebdavTestServer.url(tomcat, "/webdav/browse/a.txt"));
			fail();
		} catch (ConnectionException expected) {
		}
	}
}
