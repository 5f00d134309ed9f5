package org.selnetia.indexing.examples;

import java.io.PrintWriter;

import org.selnetia.indexing.rss.GenericRSSServlet;

/**
 * Example of a GenericRSSServlet subclass: writes to standard output a channel of the indexes of
 * proiectTomcat, one item for each index name given as argument.
 */
public class RSSExample extends GenericRSSServlet {

	public static void main(String[] args) {
		RSSExample rss = new RSSExample();
		rss.writer = new PrintWriter(System.out);
		rss.startRSS();
		rss.startChannel("proiectTomcat", "http://localhost:8080/proiectTomcat/", "The indexes of proiectTomcat");
		for (int i = 0; i < args.length; i++) {
			rss.startItem(args[i], "http://localhost:8080/proiectTomcat/?name=" + args[i], "Index " + args[i]);
			rss.endItem();
		}
		rss.endChannel();
		rss.endRSS();
		rss.writer.flush();
	}
}
