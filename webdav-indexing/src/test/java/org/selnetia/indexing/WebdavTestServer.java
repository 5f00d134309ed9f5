package org.selnetia.indexing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.selnetia.indexing.util.FileTools;

/**
 * An embedded Tomcat on loopback serving the folder target/dav with Tomcat's WebdavServlet at
 * /webdav; tests write the files straight into that folder.
 */
public class WebdavTestServer {
	public static final File ROOT = new File(System.getProperty("basedir"), "target/dav");

	/** the webapp's folder, with its Auxiliar/metadate.xml and WEB-INF/Config */
	public static final String WEBAPP = new File(System.getProperty("basedir"), "../oaipmh/src/main/webapp").getAbsolutePath();

	/** @return the folder of the indexes (indexPath), made empty */
	public static String indexPath() {
		File dir = new File("../webapps/proiectTomcat");
		FileTools.deleteDir(dir);
		dir.mkdirs();
		return dir.getPath();
	}

	public static Tomcat start() throws Exception {
		return start(null, null);
	}

	/** @param contextPath, docBase a webapp to deploy beside /webdav, or null */
	public static Tomcat start(String contextPath, String docBase) throws Exception {
		ROOT.mkdirs();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File(System.getProperty("basedir"), "target/tomcat").getAbsolutePath());
		tomcat.setHostname("127.0.0.1");
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context dav = tomcat.addContext("/webdav", ROOT.getAbsolutePath());
		Wrapper w = Tomcat.addServlet(dav, "webdav", new WebdavServlet());
		w.addInitParameter("readonly", "false");
		w.addInitParameter("listings", "true");
		dav.addServletMappingDecoded("/*", "webdav");
		if (contextPath != null) tomcat.addWebapp(contextPath, docBase);
		tomcat.start();
		return tomcat;
	}

	public static String url(Tomcat tomcat, String path) {
		return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + path;
	}

	/** writes a file under ROOT, making its folders */
	public static void write(String path, String content) throws IOException {
		File f = new File(ROOT, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(content.getBytes("UTF-8"));
		out.close();
	}
}
