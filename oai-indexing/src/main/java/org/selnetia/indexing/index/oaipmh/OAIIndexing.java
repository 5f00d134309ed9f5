package org.selnetia.indexing.index.oaipmh;

import ca.ulaval.bibl.lius.Exception.LiusException;
import ca.ulaval.bibl.lius.Lucene.AnalyzerFactory;
import ca.ulaval.bibl.lius.Lucene.LuceneActions;
import ca.ulaval.bibl.lius.config.LiusConfig;
import ca.ulaval.bibl.lius.config.LiusConfigBuilder;
import ca.ulaval.bibl.lius.index.Indexer;
import ca.ulaval.bibl.lius.index.IndexerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.HttpURL;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.webdav.lib.WebdavFile;
import org.apache.webdav.lib.WebdavResource;
import org.selnetia.indexing.Consts;
import org.selnetia.indexing.beans.ReportBean;
import org.selnetia.indexing.exceptions.ConnectionException;
import org.selnetia.indexing.index.GenericIndexing;
import org.selnetia.indexing.util.BeanPhoenix;

/**
 * Provides all needed methods which allow generate LuceneDocuments from metadata records.
 * Methods use a raw XML file
 * Produces a report of the actions which have been led to indexing.
 */
public class OAIIndexing extends GenericIndexing{
	/** to log information and errors */
	static Logger logger = Logger.getLogger(OAIIndexing.class);
	
	/** access to project resources */
	private ResourceBundle resBundle;

	/** the path (not the complete path) to the folder containing all indexes*/
	private String indexPath;

	/** the name of the current index (e.g.: restore_2002-06-20) */
	private String indexName;
	
	/** current tomcat server context  (e.g.: bilan)  */
	private String contextPath;

	/** to store already indexed document (URL, line) */
	private HashMap yetIndexedDocs;

	/** the MD to be used in indexing as URL for an indexed document */
	private String URLFieldName;

	/** the file where are mappings */
	private String liusConfigFile;

	/** the object containing all fields mappings */
	private LiusConfig liusConfig;

	/** object which contains reporting stuff */
	private ReportBean reportBean;
	
	public OAIIndexing(String indexName, String contextPath){
		this.contextPath = contextPath;
		this.indexName = indexName;
		init();
	}
	
	/**
	 * initializes all stuff used by the methods.
	 * Extracts mappings stuff.
	 * Creates the hashmap for already indexed documents.
	 * Catches exceptions come from LiusConfigBuilder
	 */
	private void init(){
    	resBundle = ResourceBundle.getBundle("indexation");
    	indexPath = resBundle.getString("indexPath");
    	descriptionMD = resBundle.getString("descriptionMD");
    	titleMD = resBundle.getString("titleMD");   
		liusConfigFile = contextPath + File.separator + resBundle.getString("exist.Config");
		URLFieldName = resBundle.getString("exist.urlField.name");

		logger.debug("using liusConfigFile : " + liusConfigFile);
		
		try{
			// A failure is only logged, leaving liusConfig null for later indexing calls.
			liusConfig=LiusConfigBuilder.getSingletonInstance().getLiusConfig(liusConfigFile);
		}catch(Exception e){
			logger.error(e + e.getLocalizedMessage());
		}
		
		reportBean = new ReportBean();

		updateYetIndexedDocs();
	}

	/**
	 * creates or rebuilds the hashmap which contains all already indexed documents.
	 * The hashmap uses as key the document URL (as mapped to the content) and the position of the document in the index
	 */
	public void updateYetIndexedDocs(){
		yetIndexedDocs = buildExistingURLList(indexPath + "/" + indexName);
	}


	/**
	 * adds the last indexed document to the already indexed documents
	 * Create the hashmap if it isn't, saves last document
	 * is called along an indexation 
	 * @param doc last indexed document
	 * @param docCount last number of document in index to know its position in index
	 */
	protected void updateYetIndexedDocs(Document doc, int docCount){
		// The map can be null after a failed index read; it is created here so later lookups in
		// exists() see this document.
		if (yetIndexedDocs  == null) yetIndexedDocs = new HashMap();
		String urlTest = doc.get(URLFieldName);
		
		if (urlTest != null){ 
			// Assumes the new document was appended last, so its position is docCount-1; e.g.
			// docCount 5 stores "4". Positions are kept as strings and parsed back in exists().
			// Not used by doIndex: the other documents' positions shift when optimize() merges
			// a deletion away.
			yetIndexedDocs.put(urlTest, ""+(docCount-1));
		}
	}

	/**
	 * creates directories required by an indexation process.
	 * @return true if everything is OK; false otherwise
	 */
	public boolean createTempDirs(){
		try{
			File temp = new File(indexPath + "/Temp");
			temp.mkdir();
			temp = new File(indexPath + "/Temp/" + indexName + "/");
			temp.mkdir();
			return temp.isDirectory();
		}catch (Exception e){
			return false;
		}
	}

	/**
	 * deletes directories required by an indexation process.
	 * @return true if everything is OK; false otherwise
	 */
	public boolean deleteTempDirs(){
		boolean result = false;
		try{
			File temp = new File(indexPath + "/Temp/" + indexName + "/");
			// File.delete removes only empty directories, so the inner folder goes first and the
			// result is false if either one remains.
			result = temp.delete();
			temp = new File(indexPath + "/Temp");
			result &= temp.delete();
			return result;
		}catch (Exception e){
			logger.error("temp directories not deleted");
			return false;
		}
	}
	
	/**
	 * Finishes a report
	 * Closes a report (saves a report Bean)
	 */
	public void closeReport(){
		String beanReportPath = ReportBean.getPath(indexPath, indexName);
    	BeanPhoenix.saveBean(reportBean, beanReportPath);		
	}


		
	/**
	 * Method calls by other methods which want to index from a WebDav server
	 * When method is called, it sets a WebDav connection and then gets the file
	 * @param url WebDAV URL of the resource to index
	 * @param user user name for the WebDAV server
	 * @param password password for the WebDAV server
	 * @return result of the indexing process (true if all OK, false otherwise)
	 * @throws ConnectionException if the resource can't be reached
	 */
	public boolean index(String url, String user, String password) throws ConnectionException{
		
		boolean result = false;
		WebdavFile webdavFile = null;
		try{
			HttpURL httpURL = new HttpURL(url);
			httpURL.setUserinfo(user, password);
			  
			webdavFile = new WebdavFile(httpURL);
			// A missing resource, bad credentials, and any other failure all surface as
			// ConnectionException.
			if(!webdavFile.exists()) throw new ConnectionException();
			
		}catch(IOException ioe){
			logger.error("IOException : " + ioe.getLocalizedMessage());
			throw new ConnectionException();
		}catch(ConnectionException ce){
			logger.error("Resource doesn't exist, or wrong credentials.<br>");
			throw new ConnectionException();
		}catch(NullPointerException npe){
			logger.error("Resource doesn't exist, or wrong credentials.<br>");
			throw new ConnectionException();
		}catch(Exception we){
			throw new ConnectionException();
		}

		String webdavName = webdavFile.getName();
		String webdavPath = webdavFile.getAbsolutePath();
		// Parent path without its trailing separator, e.g. /dav/col/rec gives /dav/col; it is
		// reported if indexing fails before the record's URL is known.
		String subUrl = webdavPath.substring(0, webdavPath.length()-webdavName.length()-1);
		boolean indexabil = webdavFile.isFile();
		File file;
		if(indexabil){
			// The download is written into this index's Temp folder, so createTempDirs must have
			// run before.
			file = new File(indexPath + "/Temp/" + indexName + "/" + webdavName +".xml");
			try{
				file.createNewFile();
				HttpURL httpURL = new HttpURL(webdavPath);
				httpURL.setUserinfo(webdavFile.getUser(), webdavFile.getPass());
				
				WebdavResource wdr = new WebdavResource(httpURL);
				try{
					wdr.getMethod(file);
				}finally{
					wdr.close();
				}
			}catch(IOException ie){
				logger.error("IO Exception while indexing : " + ie.getLocalizedMessage());
			}
			try{
					result = doIndex(file.getAbsolutePath(), subUrl);
			}catch(Exception e){
				logger.error("Error " + e.getLocalizedMessage());
			}
		  	// The temporary copy is removed whatever the indexing outcome.
		  	file.delete();
			return result;
		}
		return result;
	}

	/**
	 * Method called by other methods which want to index raw XML records 
	 */
	public boolean index(String record){
		boolean result = false;
	
		String webdavName = "";
		String subUrl = "no url";
		boolean indexabil = (record != null);
		File file;
		if(indexabil){
			// Every raw record goes through the same file name, so calls on one instance must not
			// overlap.
			file = new File(indexPath + "/Temp/" + indexName + "/" + webdavName +".xml");
			try{
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file, false);
				// Written as UTF-8, replacing any earlier content of the file.
				fos.write(record.getBytes("UTF-8"));
				fos.flush();
				fos.close();
				
			}catch(IOException ie){
				logger.error("IO Exception while indexing : " + ie.getLocalizedMessage());
			}
			try{
					result = doIndex(file.getAbsolutePath(), subUrl);
			}catch(Exception e){
				logger.error("Error " + e.getLocalizedMessage());
			}
		  	file.delete();
			return result;
		}
		return result;
	}




	/**
	 * method called from index methods when a file have to be indexed.
	 * So method works for extracting fields, adding document to index...
	 * 
	 * @param filePath path to the file to be indexed
	 * @param url URL reported on error, replaced by the indexed URL once it is found
	 * @return true if the document was indexed or could not be updated, false otherwise
	 */
	private boolean doIndex(String filePath, String url){ 
		Date date = new Date();
		long begin = date.getTime();
			
		String indexDir = indexPath + "/" + indexName;	
	

		Analyzer analyzer = AnalyzerFactory.getAnalyzer(liusConfig);
		IndexWriter writer = null;
		
		try {
			Indexer indexer = IndexerFactory.getIndexer(filePath);
							
			Document luceneDoc =  indexer.createLuceneDocument(filePath, liusConfigFile);
							
			int existIndex;
			// An already indexed URL is deleted first so the new record replaces it rather than
			// duplicating it. On a failed delete, true is returned and no report line is written.
			if ((existIndex = exists(luceneDoc)) != -1){
				if (!delete(indexPath + "/" + indexName, existIndex)){
					logger.error("can't destroy document for updating. Not updated");
					return true;
				}
			}
				
			boolean createIndex = LuceneActions.getSingletonInstance().createIndexValue(liusConfig.getCreateIndex(), indexDir);
			
			writer = new IndexWriter(indexDir, analyzer, createIndex);
			LuceneActions.getSingletonInstance().setIndexWriterProps(writer,liusConfig);

			String indexedURL = luceneDoc.get(URLFieldName);
			if (indexedURL == null){
				logger.error("Can't find field : " + URLFieldName + " as mapped in " + liusConfigFile + " : not indexed");
				writer.close();
				return false;
			}
			
			// From here on, error report lines name the record's own URL instead of the caller's.
			url = indexedURL;
			
			String namespace = luceneDoc.get(Consts.INDEX_NAMESPACE);
		
			if (namespace != null){
				int spaceIndex = -1;
				// Keeps only the text before the first space, e.g. "oai_dc extra" becomes
				// "oai_dc"; it is re-added as a Keyword field so it is stored untokenized and
				// matched exactly.
				if ((spaceIndex = namespace.indexOf(' ')) != -1) namespace = namespace.substring(0,spaceIndex);
				luceneDoc.removeField(Consts.INDEX_NAMESPACE);
				luceneDoc.add(Field.Keyword(Consts.INDEX_NAMESPACE, namespace));
			}
			
			if (logger.isDebugEnabled()) logger.debug("namespace for " + url + " : " + namespace);
			
			// The document is both source and target: title and description are read from its own
			// fields, as listed in titleMD and descriptionMD.
			addCommonFields(luceneDoc, luceneDoc);

			LuceneActions.getSingletonInstance().save(luceneDoc, writer, liusConfig);//use always liusConfig here
			
			writer.optimize();
			writer.close();
			// optimize() merges a deleted document away and shifts the ones after it, so the
			// positions are read again from the index.
			updateYetIndexedDocs();

			date = new Date();
			long end = date.getTime();
			// Milliseconds spent on this record, from parsing to closing the writer.
			int duration = (int)(end - begin);
			
			reportBean.addLine(indexedURL, "ok", duration, getTitle(luceneDoc), getDescription(luceneDoc), false);
			
		} catch (IOException e) {
		    if (writer != null){
		    	try{
		        	writer.close();
		        }catch(Exception ee){
		        	logger.error(ee + " : Can't close stream");
		        }
		    }
			reportBean.addLine(url, e.getLocalizedMessage(), 0);
			logger.error(e.getLocalizedMessage());
			return false;
		}catch (LiusException e){
		    if (writer != null){
		    	try{
		        	writer.close();
		        }catch(Exception ee){
		        	logger.error(ee + " : Can't close stream");
		        }
		    }
			reportBean.addLine(url, e.getLocalizedMessage(), 0);
			logger.error(e.getLocalizedMessage());
			return false;
		}
		
		return true;
	}

	/**
	 * Adds a line for an already indexed document or already indexed by another OAIPMH repository
	 * Will be added to list for better XSLT management
	 * @param line a ReportLine object populated with needed information for describing report line
	 */
	public void reportAlready(ReportBean.ReportLine line){
		// The line goes straight into the report list, next to the lines written by doIndex.
		reportBean.getList().add(line);
	}

	/**
	 * Extracts a title for the object (to put in the log file)
	 * @param obj object to extract title  (needs to be a Document)
	 * @return a String containing the extracted information, null if no one have been recognized
	 */
	protected String getTitle(Object obj){
		Document doc = null;
		if (obj instanceof Document){
			doc = (Document)obj;
			String result = "";
			// Candidate fields are tried in listed order and the first one present wins; null if
			// none is present.
			StringTokenizer st = new StringTokenizer(titleMD, ",");
			while(st.hasMoreTokens()){
				result = doc.get(st.nextToken());
				if (result != null){
					break;
				}
			}
			
			return result;
		}
		
		return null;
	}


	/**
	 * Extracts a description for the object (to put in the log file)
	 * @param obj object to extract description  (needs to be a Document)
	 * @return a String containing the extracted information, null if no one have been recognized
	 */
	protected String getDescription(Object obj){
		Document doc = null;
		if (obj instanceof Document){
			doc = (Document)obj;
			String result = "";
			// Same rule as for titles, applied to the descriptionMD list.
			StringTokenizer st = new StringTokenizer(descriptionMD, ",");
			while(st.hasMoreTokens()){
				result = doc.get(st.nextToken());
				if (result != null){
					break;
				}
			}
			return result;
		}
		
		return null;
	}



	/**
	 * Checks if the document yet exists
	 * Checks the URL field. A document is considered as already exists when its URL exists in index
	 * @param doc document to be tested
	 * @return the position of the document in index if the document has been found, -1 otherwise
	 */
	private int exists(Document doc){
		if (yetIndexedDocs != null){
			String url = doc.get(URLFieldName);			
							
			if (url != null){
				String docIndex = (String)yetIndexedDocs.get(url);
				if (docIndex != null) return Integer.parseInt(docIndex);
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Builds a list of all already indexed documents
	 * The needed field is the URL field name in order to store list properly.
	 * @param indexDir directory containing the index
	 * @return a hashmap of docs containing index position and document URL, null on read error
	 */
	private HashMap buildExistingURLList(String indexDir){
		IndexReader reader = null;
		HashMap result = new HashMap();
		
		try{
			reader=IndexReader.open(indexDir);
			String urlTest = null;
		
			int n = reader.maxDoc();
		
			// Deleted slots are skipped, and the map key is the document's position in the reader.
			for(int i=0; i<n; i++){
				if(!reader.isDeleted(i)){
					Document d = reader.document(i);
					urlTest = d.get(URLFieldName);
					if (urlTest != null) result.put(urlTest,""+ i);
				}
			}
		
			reader.close();
			return result;		
		}catch(IOException ioe){
			ioe.printStackTrace();
			if (reader != null){
				try{
					reader.close();
				}catch(Exception e){
					logger.error(e + " : stream not closed");
				}	
			}
		}
		// Null on a read error, e.g. when no index exists yet; exists() then returns -1 until the
		// first indexed document creates the map.
		return null;
	}
	
	
	
	/**
	 * Removes a document from index.
	 * The document is found by its position in index
	 * @param indexDir index where is or may be the document
	 * @param docIndex the position of document in index
	 * @return false if delete has failed, true otherwise
	 */
	private boolean delete(String indexDir, int docIndex){
		IndexReader reader = null;
		try{
			Directory directory =FSDirectory.getDirectory(indexDir, false);
			reader=IndexReader.open(directory);

			// Deletion is by position, so the position must still match the document stored under
			// that URL.
			reader.delete(docIndex);
			reader.close();
			directory.close();

			return true;
		}catch(IOException ioe){
			ioe.printStackTrace();
			if (reader != null) try{ reader.close(); }catch(IOException e){ logger.error(e + " : stream not closed"); }
			return false;
		}
	}
	
	
	/**
	 * Removes a document from index if it exists.
	 * The document is found by its URL field
	 * @param indexDir index where is or may be the document
	 * @param url URL of the document to remove
	 * @return true if a document has been removed, false otherwise
	 */
	private boolean delete(String indexDir, String url){
		try{
			Directory directory =FSDirectory.getDirectory(indexDir, false);
			IndexReader reader=IndexReader.open(directory);

			String docURL = null;
		
			int n = reader.numDocs();
		
			for(int i=0; i<n; i++){
				if(!reader.isDeleted(i)){
					Document d = reader.document(i);
					docURL = d.get(URLFieldName);
					if (docURL.equals(url)){
						reader.delete(i);
						reader.close();
						directory.close();
						return true;
					}
				}else{
					n++;
				}
			}
			
			reader.close();
			directory.close();
			return false;
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
		return false;
	}
}
