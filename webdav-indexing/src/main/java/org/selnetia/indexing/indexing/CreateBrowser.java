/*
 * Walks a WebDAV folder tree with depth-1 PROPFIND requests and adds one Lucene document for each
 * downloaded file to a newly created index under indexPath/name. indexAll checks the folder, reads
 * the property filter when the mode asks for it, opens the writer and hands the recursion to
 * browse. browse downloads each file into a Temp folder, reads it back as text and, depending on
 * the mode, copies the PROPFIND properties of the entry into the document. The writer is optimized
 * and closed whatever happens, and the file and folder counters keep growing across calls on the
 * same instance.
 */
package org.selnetia.indexing.indexing;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.ResponseEntity;
import org.apache.webdav.lib.WebdavFile;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.methods.DepthSupport;
import org.apache.webdav.lib.properties.ResourceTypeProperty;
import org.selnetia.indexing.exceptions.ConnectionException;
import org.selnetia.indexing.util.HandlerExtMeta;
import org.selnetia.indexing.util.MetadataMode;
import org.selnetia.indexing.util.WebdavConnection;

/**
 * Parcurge recursiv un director WebDAV si indexeaza fiecare fisier intr-un index nou.
 * Fiecare document are: url (adresa directorului), nume (numele fisierului), body (continutul)
 * si, dupa mod, proprietatile WebDAV ale fisierului.
 */
public class CreateBrowser {
	static Logger logger = Logger.getLogger(CreateBrowser.class);

	private String realPath;
	private WebdavConnection connection;
	/**
	 * Files met, counted before their download, so a file that can't be fetched is still counted.
	 */
	private int fileCount;
	/**
	 * Sub-folders met, the starting folder excluded.
	 */
	private int directoryCount;

	/**
	 * @param realPath directorul aplicatiei web, cu Auxiliar/metadate.xml
	 * @param connection conexiunea la directorul WebDAV
	 */
	public CreateBrowser(String realPath, WebdavConnection connection) {
		this.realPath = realPath;
		this.connection = connection;
	}

	/**
	 * Indexeaza toate fisierele directorului si ale subdirectoarelor lui.
	 * @param dir directorul WebDAV
	 * @param name numele indexului (indexPath/name)
	 * @param mode MetadataMode: NONE, ALL sau SELNETIA
	 * @return numarul de documente indexate
	 */
	public int indexAll(WebdavFile dir, String name, int mode) throws IOException, ConnectionException {
		// Only a collection can be walked; a plain file is refused before any index or temp folder
		// is created.
		if (!dir.isDirectory()) throw new ConnectionException();
		String indexPath = ResourceBundle.getBundle("indexation").getString("indexPath");
		List names = null;
		// names stays null in the other modes, and browse then keeps every property in ALL mode.
		if (mode == MetadataMode.SELNETIA) names = readMetaNames();
		String url = dir.getAbsolutePath();
		// Without the trailing slash, URLs built as url + "/" + child get a single slash, e.g.
		// .../browse and sub give .../browse/sub.
		if (url.endsWith("/")) url = url.substring(0, url.length() - 1);

		File temp = new File(indexPath + "/Temp/" + name);
		temp.mkdirs();
		// The last argument true creates the index from scratch, replacing one already at
		// indexPath/name.
		IndexWriter writer = new IndexWriter(indexPath + "/" + name, new StandardAnalyzer(), true);
		try {
			// The server path of the folder drives the PROPFIND requests, while url is only stored
			// in the documents.
			return browse(url, new HttpURL(url).getPath(), temp, writer, mode, names);
		} finally {
			writer.optimize();
			writer.close();
		}
	}

	private int browse(String url, String path, File temp, IndexWriter writer, int mode, List names) throws IOException {
		WebdavResource res = connection.getResource();
		// each child's own href: listWebdavResources() gives sub-folders the parent's path, and merges them
		Enumeration children = res.propfindMethod(path, DepthSupport.DEPTH_1);
		int count = 0;
		while (children.hasMoreElements()) {
			ResponseEntity entry = (ResponseEntity) children.nextElement();
			// Hrefs come back encoded and folders may end in a slash, so both are normalized
			// before comparing with path and taking the last segment.
			String href = URIUtil.decode(entry.getHref());
			if (href.endsWith("/")) href = href.substring(0, href.length() - 1);
			if (href.equals(path)) continue; // the folder's own entry
			String child = href.substring(href.lastIndexOf('/') + 1);
			String childPath = path + "/" + child;
			if (isCollection(entry)) {
				directoryCount++;
				// The documents of the sub-folder are added to this folder's count.
				count += browse(url + "/" + child, childPath, temp, writer, mode, names);
				continue;
			}
			fileCount++;
			// Every download goes to temp/<name>, so a file of the same name in another folder
			// overwrites it; each one is read right after its download.
			File file = new File(temp, child);
			// getMethod reports failure as false; the file is logged and skipped without ending
			// the walk.
			if (!res.getMethod(childPath, file)) {
				logger.error("can't get " + url + "/" + child);
				continue;
			}
			Document doc = new Document();
			// Keyword fields are stored untokenized, so url holds the folder's URL exactly; Text
			// fields are tokenized for search.
			doc.add(Field.Keyword("url", url));
			doc.add(Field.Keyword("nume", child));
			doc.add(Field.Text("body", read(file)));
			if (mode == MetadataMode.ALL || mode == MetadataMode.SELNETIA) {
				Enumeration props = entry.getProperties();
				while (props.hasMoreElements()) {
					Property p = (Property) props.nextElement();
					// In ALL mode names is null and every property is added under its local name;
					// in SELNETIA only the names listed in metadate.xml pass.
					if (names == null || names.contains(p.getLocalName())) {
						doc.add(Field.Text(p.getLocalName(), p.getPropertyAsString()));
					}
				}
			}
			writer.addDocument(doc);
			count++;
		}
		return count;
	}

	private static boolean isCollection(ResponseEntity entry) {
		Enumeration props = entry.getProperties();
		while (props.hasMoreElements()) {
			Object p = props.nextElement();
			// The first resourcetype property decides; an entry without one is treated as a file.
			if (p instanceof ResourceTypeProperty) return ((ResourceTypeProperty) p).isCollection();
		}
		return false;
	}

	private static String read(File file) throws IOException {
		StringBuffer text = new StringBuffer();
		// The whole content is read as UTF-8 text, markup included.
		Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
		char[] buf = new char[4096];
		for (int n; (n = in.read(buf)) != -1;) text.append(buf, 0, n);
		in.close();
		return text.toString();
	}

	/** numele din Auxiliar/metadate.xml, citite ca in MetadataReader */
	private List readMetaNames() throws IOException {
		HandlerExtMeta handler = new HandlerExtMeta();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entities are turned off before metadate.xml is parsed.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.newSAXParser().parse(new File(realPath, "Auxiliar/metadate.xml"), handler);
		} catch (IOException e) {
			// I/O errors pass through unchanged; parser configuration and SAX errors are wrapped
			// in an IOException so callers handle one type.
			throw e;
		} catch (Exception e) {
			throw new IOException("bad Auxiliar/metadate.xml : " + e);
		}
		// The list the handler filled during the parse.
		return handler.getLinkedList();
	}

	public int getFileCount() {
		return fileCount;
	}

	public int getDirectoryCount() {
		return directoryCount;
	}
}
