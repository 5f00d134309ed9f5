package org.selnetia.indexing.index.oaipmh;

import ca.ulaval.bibl.lius.Exception.LiusException;
import ca.ulaval.bibl.lius.Lucene.AnalyzerFactory;
import ca.ulaval.bibl.lius.Lucene.LuceneActions;
import ca.ulaval.bibl.lius.config.LiusConfig;
import ca.ulaval.bibl.lius.config.LiusConfigBuilder;
import ca.ulaval.bibl.lius.index.Indexer;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.selnetia.indexing.beans.ReportBean;
import org.selnetia.indexing.index.GenericIndexing;
import org.selnetia.indexing.lius.CustomizedIndexerFactory;
import org.selnetia.indexing.util.BeanPhoenix;

public class StringOAIIndexing extends GenericIndexing {

	static Logger logger =
		Logger.getLogger(StringOAIIndexing.class); 

	private ResourceBundle resBundle;

	private String indexPath;
	private String indexName;

	private String contextPath;

	private HashMap yetIndexedDocs;

	private String URLFieldName;
	
	private String liusConfigFile; // the file path of the liusConfigFile
	private LiusConfig liusConfig; // the liusConfig class to get Lucene conf

	private ReportBean reportBean;

	public StringOAIIndexing(String indexName, String contextPath) {
		this.contextPath = contextPath;
		this.indexName = indexName;
		init(); // perform internal initializing (mainly resouces settings)
	}

	/**
	 * This method allows to perform internal initializing. It reads resources
	 * settings, and get values for variables : indexPath, descriptionMD,
	 * titleMD, liusConfigFile, URLFieldName, liusConfig.
	 */
	private void init() {

		resBundle = ResourceBundle.getBundle("indexation"); // get bundle,
		// default locale
		indexPath = resBundle.getString("indexPath"); // get path for Index

		descriptionMD = resBundle.getString("descriptionMD"); // get description
		// metadata names
		titleMD = resBundle.getString("titleMD"); // get title metadata names

		liusConfigFile = contextPath + File.separator
				+ resBundle.getString("exist.Config");
		URLFieldName = resBundle.getString("exist.urlField.name"); // get URL
		// field name

		logger.debug(new StringBuffer("using liusConfigFile : ").append(
				liusConfigFile).toString());

		try {
			liusConfig = LiusConfigBuilder.getSingletonInstance()
			.getLiusConfig(liusConfigFile);
		} catch (Exception e) {
			logger.error(new StringBuffer().append(e)
					.append(e.getLocalizedMessage()).toString());
		}

		// create a new reportBean
		reportBean = new ReportBean();

		// construct a HashMap for names of yet indexed documents
		updateYetIndexedDocs();
	}

	public void updateYetIndexedDocs() {
		// construct a HashMap for names of yet indexed documents
		yetIndexedDocs = buildExistingURLList(new StringBuffer(indexPath).append(
				"/").append(indexName).toString());
	}

	/**
	 * This method add the document just indexed to the hashMap of already indexed 
	 * documents
	 * 
	 * @param doc The Lucene Document added to the index
	 */
	protected void updateYetIndexedDocs(Document doc, int docCount) {

		if (yetIndexedDocs == null) {
			yetIndexedDocs = new HashMap();
		}

		String urlTest = doc.get(URLFieldName);
		if (urlTest != null) {
			yetIndexedDocs.put(urlTest, new StringBuffer().append(docCount-1).toString());
		}
	}

	/**
	 * This method allows to create temporary directories for building an
	 * index.
	 * 
	 * @return boolean value for success or failure
	 */
	public boolean createTempDirs() {

		try {
			File temp = new File(new StringBuffer(indexPath).append("/Temp").toString());
			temp.mkdir();

			temp = new File(new StringBuffer(indexPath).append("/Temp/").append(
					indexName).append("/").toString());

			temp.mkdir();

			return temp.isDirectory();
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * This method allows to delete temporary directories used to build an
	 * index.
	 * 
	 * @return boolean value for success or failure *
	 */
	public boolean deleteTempDirs() {

		boolean result = false;
		try {
			File temp = new File(new StringBuffer(indexPath).append("/Temp/")
					.append(indexName).append("/").toString());

			result = temp.delete();

			temp = new File(new StringBuffer(indexPath).append("/Temp").toString());

			result &= temp.delete();

			return result;
		} catch (Exception e) {
			logger.error("temp directories not deleted");
			return false;
		}
	}

	/**
	 * This method close the report of indexing activity
	 *  
	 */
	public void closeReport() {
		String beanReportPath = ReportBean.getPath(indexPath, indexName);
		BeanPhoenix.saveBean(reportBean, beanReportPath);
	}

	/**
	 * This method proceeds to the indexing of a record.
	 * 
	 * @param record
	 *            The XML record to index.
	 * @return the URL of the indexed document, or null if something goes
	 *         wrong
	 */
	public String index(String record) {

		String result = null;

		boolean indexabil = record != null;

		if (indexabil) { // if it's possible to proceed to the indexing of the
			// document.
			try {
				result = doIndex(record);
			} catch (Exception e) {
				logger.error(new StringBuffer("Error ").append(
						e.getLocalizedMessage())
						.toString());
				return null;
			}
		}
		return result;
	}

	/**
	 * This private method just do the indexing.
	 * 
	 * @param xmlRecord
	 *            The XML record to index.
	 * @return the URL of the indexed document, or null if something goes
	 *         wrong
	 */
	private String doIndex(String xmlRecord) {

		String url = null;

		Date date = new Date();

		long begin = date.getTime();

		final String indexDir = new StringBuffer(indexPath).append("/").append(
				indexName).toString();

		Analyzer analyzer = AnalyzerFactory.getAnalyzer(liusConfig);

		IndexWriter writer = null;

		try {

			// parse string with liusConfigFile in a lucene document
			Indexer indexer = CustomizedIndexerFactory
			.getIndexer("xml");

			Document luceneDoc = indexer.createLuceneDocument(xmlRecord,
					liusConfigFile);

			int existIndex = -1;

			if ((existIndex = exists(luceneDoc)) != -1) { // the document was
				// yet indexed

				// proceed to doc deletion
				if(!delete(new StringBuffer(indexPath).append("/").append(indexName)
						.toString(), existIndex)) {
					// return null if can't delete into existing index dir
					logger.error("can't destroy document for updating. Not updated");
					return url;
				}
			}

			// create or append an index
			boolean createIndex = LuceneActions.getSingletonInstance()
			.createIndexValue(liusConfig.getCreateIndex(), indexDir);

			writer = new IndexWriter(indexDir, analyzer, createIndex);

			// set indexer parameters
			LuceneActions.getSingletonInstance().setIndexWriterProps(writer,
					liusConfig);

			// don't index document not containing URLfield
			String indexedURL = luceneDoc.get(URLFieldName);
			if (indexedURL == null) {
				logger.error(new StringBuffer("Can't find field : ")
						.append(URLFieldName).append(" as mapped in ").append(
								liusConfigFile).append(" : not indexed")
						.toString());
				writer.close();
				return url;
			}
			url = indexedURL;
			
			// keep only the namespace part before the first space
			String namespace = luceneDoc.get("index_namespace");
			if(namespace != null) {
				int spaceIndex = -1;
				if((spaceIndex = namespace.indexOf(' ')) != -1) {
					namespace = namespace.substring(0, spaceIndex);
				}
				luceneDoc.removeField("index_namespace");
				luceneDoc.add(Field.Keyword("index_namespace", namespace));
			}
			
			if(logger.isDebugEnabled())
				logger.debug(new StringBuffer("namespace for ").append(url).append(" : ")
						.append(namespace).toString());
			
			// add common fields
			addCommonFields(luceneDoc, luceneDoc);

			// make a save in the index, as configured
			LuceneActions.getSingletonInstance()
			.save(luceneDoc, writer, liusConfig);
			writer.optimize();
			writer.close();
			
			// optimize() merges a deleted document away and shifts the ones after it: read the
			// positions again
			updateYetIndexedDocs();

			date = new Date();
			long end = date.getTime();

			int duration = (int) (end - begin);
			reportBean.addLine(indexedURL, "ok", duration, //
					getTitle(luceneDoc), getDescription(luceneDoc), false);

		} catch (IOException e) {

			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ee) {
					logger.error(new StringBuffer().append(ee).append(
					" : Can't close stream").toString());
				}
			}

			reportBean.addLine(url, e.getLocalizedMessage(), 0);

			logger.error(e.getLocalizedMessage());

			return null;
		} catch (LiusException e) {

			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ee) {
					logger.error(new StringBuffer().append(ee).append(
					" : Can't close stream").toString());
				}
			}

			reportBean.addLine(url, e.getLocalizedMessage(), 0);

			logger.error(e.getLocalizedMessage());

			return null;
		}

		return url;

	}

	public void reportAlready(ReportBean.ReportLine line) {
		reportBean.getList().add(line);
	}

	/**
	 * This method try to get the title from LuceneDoc. It just search known
	 * values for title Metadata (settable in indexation.properties
	 * 
	 * @param obj
	 *            The object where to search title, a Lucene Document
	 * @return the value found, <code>null</code> if not found or Object
	 *         not a Lucene Document
	 */
	protected String getTitle(Object obj) {

		Document doc = null;

		String result = null;
		if (obj instanceof Document) {
			doc = (Document) obj;
			result = "";
			StringTokenizer st = new StringTokenizer(titleMD, ",");

			while (st.hasMoreTokens()) {
				result = doc.get(st.nextToken());
				if (result != null) {
					break;
				}
			}
		} else
			return null;
		return result;

	}

	protected String getDescription(Object obj) {

		Document doc = null;

		String result = null;
		if (obj instanceof Document) {
			doc = (Document) obj;
			result = "";
			StringTokenizer st = new StringTokenizer(descriptionMD, ",");

			while (st.hasMoreTokens()) {
				result = doc.get(st.nextToken());
				if (result != null) {
					break;
				}
			}
		} else
			return null;
		return result;

	}

	/**
	 * this method test if a Document is already existing in the Index
	 * 
	 * @param doc
	 *            the Document to test
	 * @return the index of the doc in the index, or -1 if no such document
	 */
	private int exists(Document doc) {
		int result = -1; // by default, document doesn't exist in index

		if (yetIndexedDocs != null) {
			String url = doc.get(URLFieldName);
			if (url != null) {
				String docIndex = (String)yetIndexedDocs.get(url);
				if(docIndex != null) {
					result = Integer.parseInt(docIndex);
				}
			}
		}
		return result;

	}

	/**
	 * this method retrieve documents for the index. It presuppose that docs
	 * contains the URL field defined in the java property file to identify
	 * them.
	 * 
	 * @param indexDir
	 *            The index to scan
	 * @return An HashMap with url as key and ids in index as value
	 */
	private HashMap buildExistingURLList(String indexDir) {

		IndexReader reader = null;
		HashMap result = new HashMap();

		try {
			reader = IndexReader.open(indexDir);

			String urlTest = null;

			int n = reader.maxDoc();

			for (int i = 0; i < n; i++) {
				if (!reader.isDeleted(i)) {
					Document d = reader.document(i);

					// store document name if it's not empty
					urlTest = d.get(URLFieldName);

					if (urlTest != null) {
						result.put(urlTest, new StringBuffer().append(i).toString());
					}
				}
			}

			reader.close();
			return result;

		} catch (IOException ioe) {
			ioe.printStackTrace();

			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					logger.error(new StringBuffer().append(e).append(
					" : stream not closed").toString());
				}
			}

			return null;
		}

	}

	/**
	 * Delete a document based on its id in the index
	 * 
	 * @param indexDir
	 *            the path of the index
	 * @param docIndex
	 *            the id of the doc in the index
	 * @return <code>true</code> if delete succeeded
	 *         <code>false</code> else
	 */
	private boolean delete(String indexDir, int docIndex) {

		IndexReader reader = null;
		try {
			Directory directory = FSDirectory.getDirectory(indexDir, false);

			reader = IndexReader.open(directory);

			reader.delete(docIndex);

			reader.close();
			directory.close();

			return true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.error(new StringBuffer().append(e).append(
					" : stream not closed").toString());
				}
			}
			return false;
		}

	}

	/**
	 * this method delete one document based on a given URL field from an
	 * index.
	 * 
	 * @param indexDir
	 *            The index path
	 * @param url
	 *            The URL to delete
	 */
	private boolean delete(String indexDir, String url) {

		try {
			Directory directory = FSDirectory.getDirectory(indexDir, false);

			IndexReader reader = IndexReader.open(directory);

			String docURL = null;
			int n = reader.numDocs();
			Document d;

			for (int i = 0; i < n; i++) {

				if (!reader.isDeleted(i)) {

					d = reader.document(i);

					docURL = d.get(URLFieldName);

					if (docURL.equals(url)) {
						reader.delete(i);
						reader.close();
						directory.close();
						return true;
					}

				} else {
					n++;
				}
			}

			reader.close();
			directory.close();

			return false;

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return false;

	}
}
