package org.selnetia.indexing.examples;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.selnetia.indexing.beans.ReportBean;
import org.selnetia.indexing.exceptions.ConnectionException;
import org.selnetia.indexing.index.oaipmh.OAIIndexing;

/**
 * Example of a caller of OAIIndexing (oai-indexing): indexes an OAI record from a WebDAV URL and a raw
 * record from a file, reports the WebDAV one as already indexed, and saves the report.
 * <p>Arguments: indexName configFolder webdavURL user password recordFile</p>
 */
public class OAIIndexingExample {

	public static void main(String[] args) throws IOException {
		OAIIndexing indexing = new OAIIndexing(args[0], args[1]);
		System.out.println("createTempDirs : " + indexing.createTempDirs());
		try {
			System.out.println("index " + args[2] + " : " + indexing.index(args[2], args[3], args[4]));
		} catch (ConnectionException e) {
			System.out.println("index " + args[2] + " : ConnectionException");
		}
		System.out.println("index " + args[5] + " : " + indexing.index(read(args[5])));
		indexing.reportAlready(new ReportBean.ReportLine(args[2], "already indexed", 0, null, null, true));
		System.out.println("reportAlready : " + args[2]);
		indexing.closeReport();
		System.out.println("closeReport : done");
		System.out.println("deleteTempDirs : " + indexing.deleteTempDirs());
	}

	/** @return the content of a UTF-8 file */
	static String read(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
