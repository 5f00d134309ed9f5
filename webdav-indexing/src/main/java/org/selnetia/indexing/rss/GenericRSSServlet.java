/*
 * Writes an RSS 2.0 document line by line to the shared writer field, which a subclass must set
 * before calling any helper. Start and end helpers print only opening or closing tags, so callers
 * nest them in order: startRSS, startChannel, any number of startItem/endItem pairs, endChannel,
 * endRSS. The service method here writes nothing.
 */
package org.selnetia.indexing.rss;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Basic RSS class: writes the RSS, channel and item elements to <code>writer</code>.
 */
public class GenericRSSServlet extends GenericServlet {
	/**
	 * Shared output target for every helper. None of the helpers opens, flushes or closes it.
	 */
	protected PrintWriter writer;

	protected void startRSS() {
		writer.println("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>");
		writer.println("<rss version=\"2.0\">");
	}

	protected void endRSS() {
		writer.println("</rss>");
	}

	protected void startChannel(String title, String link, String description) {
		writer.println("<channel>");
		writer.println(new StringBuffer(
		"<title>").append(title).append("</title>").toString());
		writer.println(new StringBuffer(
		"<link>").append(link).append("</link>").toString());
		writer.println(new StringBuffer(
		"<description>").append(description).append("</description>").toString());
	}
	
	protected void endChannel() {
		writer.println("</channel>");
	}
	
	/**
	 * Prints the opening tag and the title, link and description children. The item stays open
	 * until endItem is called.
	 */
	protected void startItem(String title, String link, String description) {
		writer.println("<item>");
		writer.println(new StringBuffer(
		"<title>").append(title).append("</title>").toString());
		writer.println(new StringBuffer(
		"<link>").append(link).append("</link>").toString());
		writer.println(new StringBuffer(
		"<description>").append(description).append("</description>").toString());
	}
	
	protected void endItem() {
		writer.println("</item>");
	}
	
	public void service(ServletRequest req, ServletResponse res)
		throws ServletException, IOException {
	}
}
