/*
 * Checks the exact XML that GenericRSSServlet writes for a channel with one item.
 */
package org.selnetia.indexing.rss;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class GenericRSSServletTest {

	@Test
	public void writesAChannelWithItsItems() {
		GenericRSSServlet rss = new GenericRSSServlet();
		StringWriter out = new StringWriter();
		// The writer field is set directly, so no servlet response is needed.
		rss.writer = new PrintWriter(out);
		rss.startRSS();
		rss.startChannel("Indexes", "http://h/", "All indexes");
		rss.startItem("One", "http://h/1", "First");
		rss.endItem();
		rss.endChannel();
		rss.endRSS();
		rss.writer.flush();
		// Line ends become "|" so the check holds with either \r\n or \n.
		assertEquals("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>|<rss version=\"2.0\">|<channel>|<title>Indexes</title>"
				+ "|<link>http://h/</link>|<description>All indexes</description>|<item>|<title>One</title>|<link>http://h/1</link>"
				+ "|<description>First</description>|</item>|</channel>|</rss>|", out.toString().replaceAll("\r?\n", "|"));
	}
}
