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
import org.selnetia.indexing.Consts;
import org.selnetia.indexing.beans.ReportBean;
import org.selnetia.indexing.index.GenericIndexing;
import org.selnetia.indexing.lius.CustomizedIndexerFactory;
import org.selnetia.indexing.util.BeanPhoenix;

/**
 *
 * Indexer who handles the indexation of xml strings through a lius configuration.
 * Common fields are added to the lucene Document built by the customized indexer
 * (based on the xml string) in order to keep some general information for interface
 * as title or description
 *
 */
public class StringOAIIndexing extends GenericIndexing {
	Indexer indexer = null;
    Analyzer analyzer = null;

    static Logger logger = Logger.getLogger(StringOAIIndexing.class);
    
    private ResourceBundle resBundle;
    private String indexPath;
    private String indexName;
    private String contextPath;
    /**
     * Maps each record's URL field value to its Lucene document number, held as a decimal string.
     * Stays null if the index could not be read.
     */
    private HashMap yetIndexedDocs;

    private String URLFieldName;

    private String liusConfigFile;
    private LiusConfig liusConfig;
    private ReportBean reportBean;
    /**
     * Stays false when init() fails, and index() then returns null for every record.
     */
    private boolean initialized = false;

    /**
     * Constructor
     * @param indexName the name of the index where to index
     * @param contextPath the root path of the lius config file
     */
    public StringOAIIndexing(String indexName, String contextPath){
        this.contextPath = contextPath; 
        this.indexName  = indexName;
        initialized = init();
    }

    private boolean init(){
        boolean result = false;
        resBundle = ResourceBundle.getBundle("indexation");
        indexPath = resBundle.getString("indexPath");
        // titleMD and descriptionMD are comma-separated lists of field names, read in order by
        // getTitle and getDescription.
        descriptionMD = resBundle.getString("descriptionMD");
        titleMD = resBundle.getString("titleMD");

        // use the dedicated liusConfigFile for exist.xml
        liusConfigFile = new StringBuffer(String.valueOf(contextPath)).append(File.separator).append(resBundle.getString("exist.Config")).toString();
        URLFieldName = resBundle.getString("exist.urlField.name");        
        logger.debug(new StringBuffer("using liusConfigFile : ").append(liusConfigFile).toString());

        try{
            liusConfig = LiusConfigBuilder.getSingletonInstance().getLiusConfig(liusConfigFile);

            indexer = CustomizedIndexerFactory.getIndexer("xml");

            analyzer = AnalyzerFactory.getAnalyzer(liusConfig);

        }catch(Exception e){
            // Any failure while loading the LIUS config, indexer or analyzer leaves the instance
            // unusable.
            logger.error(new StringBuffer().append(e).append(e.getLocalizedMessage()).toString());
            return result;
        }
         // Report bean which would be tranformed in selnetia report
        reportBean = new ReportBean();

        // Runs after the config is loaded because buildExistingURLList needs URLFieldName.
        updateYetIndexedDocs();

        return true;
    }

    public void updateYetIndexedDocs(){
        yetIndexedDocs = buildExistingURLList(new StringBuffer(String.valueOf(indexPath)).append("/").append(indexName).toString());
    }


    /**
     * Enhance the HashMap of treated documents of the doc to index 
     * @param doc
     * @param docCount
     */
    protected void updateYetIndexedDocs(Document doc, int docCount){
        if (yetIndexedDocs == null)
            yetIndexedDocs = new HashMap();
        String urlTest = doc.get(URLFieldName);
        if (urlTest != null){
            // writer.docCount() already counts the record just saved, so its number is one less.
            // With 5 documents after save, "4" is stored. Not used by doIndex: the other
            // documents' numbers shift when optimize() merges a deletion away.
            yetIndexedDocs.put(urlTest, new StringBuffer().append(docCount - 1).toString());
        }
    }

    /**
      * Save the report bean at the path given by ReportBean.getPath
      */
    public void closeReport(){
            String beanReportPath = ReportBean.getPath(indexPath, indexName);
            BeanPhoenix.saveBean(reportBean, beanReportPath);
    }

    /**
     * Index a record
     * @param String the record content under xml format (can be indexed by the liusconfig given in prop file)
     * @return the url of the indexed record, or null if it was not indexed
     */
    public String index(String record){
        if (!initialized)
            return null;
        String result = null;
        // A null record is skipped and gives null, with no report line.
        boolean indexabil = record != null;

        if (indexabil){
            try{
                result = doIndex(record);
            }catch(Exception e){
                logger.error(new StringBuffer("Error ").append(e.getLocalizedMessage()).toString());
                return null;
            }
        }
        return result;
    }

    private String doIndex(String xmlRecord){
        String url = null;

        Date date = new Date();
        long begin = date.getTime();
        IndexWriter writer = null;
        try {

        	Document luceneDoc = indexer.createLuceneDocument(xmlRecord, liusConfigFile);
            
            
            int existIndex = -1;
            // A record whose URL is already known is deleted before being added again. If that
            // delete fails, nothing is written and null is returned.
            if((existIndex = exists(luceneDoc)) != -1){
                if (!delete(new StringBuffer(String.valueOf(indexPath)).append("/").append(indexName).toString(), existIndex)){
                    logger.error("can't destroy document for updating. Not updated");
                    return url;
                }
            }
            
            String indexDir = new StringBuffer(String.valueOf(indexPath)).append("/").append(indexName).toString();

            //indexing begin
            boolean createIndex = LuceneActions.getSingletonInstance().createIndexValue(liusConfig.getCreateIndex(), indexDir);
            // createIndexValue decides from the LIUS setting and the directory whether the writer
            // starts a new index.
            writer = new IndexWriter(indexDir, analyzer, createIndex );
            LuceneActions.getSingletonInstance().setIndexWriterProps(writer, liusConfig);

            String indexedURL = luceneDoc.get(URLFieldName);
            // A document without the URL field is dropped and no report line is added. The writer
            // still has to be closed here.
            if(indexedURL == null){
                logger.error(new StringBuffer("Can't find field : ").append(URLFieldName).append(" as mapped in ").append(liusConfigFile).append(" : not indexed").toString());
                writer.close();
                return url;
            }
            url = indexedURL;
            /* Lucene */
            //ajout du namespace
			String namespace = luceneDoc.get(Consts.INDEX_NAMESPACE);
			if (namespace != null){
				int spaceIndex = -1;
				// Only the text before the first space is kept. For example, "a b" becomes "a".
				if ((spaceIndex = namespace.indexOf(' ')) != -1){
					namespace = namespace.substring(0, spaceIndex);
				}
				
				// Removing the field first leaves a single untokenized namespace value for exact
				// matching.
				luceneDoc.removeField(Consts.INDEX_NAMESPACE);
				luceneDoc.add(Field.Keyword(Consts.INDEX_NAMESPACE, namespace));
			}else{
	            // on teste si le document est soit un document LOM, soit un DC
	            // dans ce cas, on ajoute les namespaces correspondants
	            
	            if ((luceneDoc.get("gen_catalog")) != null){
	                namespace = "http://ltsc.ieee.org/xsd/LOM";
	                // gen_catalog is tested first, so a record holding both fields is tagged as
	                // LOM. A record holding neither gets no namespace field.
	                luceneDoc.add(Field.Keyword(Consts.INDEX_NAMESPACE, namespace));
	            }else if ((luceneDoc.get("dc_title")) != null){
	                namespace = "http://www.openarchives.org/OAI/2.0/oai_dc/";
	                luceneDoc.add(Field.Keyword(Consts.INDEX_NAMESPACE, namespace));
	            }
			}

			if(logger.isDebugEnabled()) logger.debug(new StringBuffer("namespace for ").append(url).append(" : ").append(namespace).toString());
            
            
//          Ajout de champs communs d'un namespace à l'autre, pour affichage par exemple
            addCommonFields(luceneDoc, luceneDoc);

            LuceneActions.getSingletonInstance().save(luceneDoc, writer, liusConfig);

            writer.optimize();
            writer.close();

            // Read again from the closed index: optimize() merges a deleted document away and
            // shifts the ones after it, so a later record with the same URL is found at its
            // present position by exists().
            updateYetIndexedDocs();

            /* FIN LUCENE */

            date = new Date();
            long end = date.getTime();
            // Milliseconds, narrowed to int for the report.
            int duration = (int)(end - begin);
            reportBean.addLine(indexedURL, "ok", duration, getTitle(luceneDoc), getDescription(luceneDoc), false);

        }catch(IOException e){
        	if (writer != null){
        		try{
        			writer.close();
        		}catch(Exception ee){logger.error(new StringBuffer().append(ee).append(" : Can't close stream").toString());}
        	}
            // url is still null here if the failure came before the URL field was read.
            reportBean.addLine(url, e.getLocalizedMessage(), 0);
            logger.error(e.getLocalizedMessage());
            return null;
        }catch(LiusException e){
        	if (writer != null){
        		try{
        			writer.close();
        		}catch(Exception ee){logger.error(new StringBuffer().append(ee).append(" : Can't close stream").toString());}
        	}
        	reportBean.addLine(url, e.getLocalizedMessage(), 0);
            logger.error(e.getLocalizedMessage());
            return null;
        }
        return url;
    }


    /**
     * The line is appended as given, with no check on its content.
     */
    public void reportAlready(ReportBean.ReportLine line){
        reportBean.getList().add(line);
    }

    /**
     * Return the title of the given doc
     * @param obj Object : document doc - must be a Document
     * @return the title or null if an error occured
     */
    protected String getTitle(Object obj){
    	Document doc = null;
        if (obj instanceof Document){
            doc = (Document)obj;
            String result = "";
            // The first listed field present in the document wins. With titleMD "a,b", field a is
            // used when set, otherwise b. The result is null if no field is present, and "" if the
            // list has no tokens.
            StringTokenizer st = new StringTokenizer(titleMD, ",");
            while(st.hasMoreTokens()){
                result = doc.get(st.nextToken());
                if (result != null){
                    break;
                }
            }
            return result;
        }else{
            return null;
        }
    }

    /**
     * Gets the resume by looking for all instances of description in consts
     * until getting in (only one)
     * @param obj Object : the luceneDocument
     * @return the result : description
     */
    protected String getDescription(Object obj){
    	Document doc = null;
        if (obj instanceof Document){
            doc = (Document)obj;
            String result = "";
            // Same lookup rule as getTitle, applied to descriptionMD.
            StringTokenizer st = new StringTokenizer(descriptionMD, ",");
            while(st.hasMoreTokens()){
                result = doc.get(st.nextToken());
                if (result != null){
                    break;
                }
            }
            return result;
        }else{
            return null;
        }
    }

    /**
     * Test if the document already exists in the store specified by prop 'indexPath'
     * and the given index name
     * The detection is made by looking for a lucene field url with a value equal to the
     * doc to index
 
     * @param doc Document the lucene document to insert
     * @return int >= 0 if exists the index at which is found the doc, -1 if not found
     */
    private int exists(Document doc){

        if (yetIndexedDocs != null){
            String url = doc.get(URLFieldName);
            if (url != null){
                // Map values are decimal strings written by buildExistingURLList or
                // updateYetIndexedDocs.
                String docIndex = (String)yetIndexedDocs.get(url);
                if(docIndex != null)
                    return Integer.parseInt(docIndex);
            }
        }
        return -1;
    }

    /** Build the existing documents of indexName
     *  and build a map of them
     *  @param indexDir String : the identifier of the index
     *  @return HashMap : a map built as following : url -> index (String) where index is the
     *  index at which is find the document having the same url. Url is the value of the lucene
     *  document field named by URLFieldName
     */
    private HashMap buildExistingURLList(String indexDir){
        IndexReader reader = null;
        HashMap result = new HashMap();

        try{
            reader = IndexReader.open(indexDir);
            String urlTest = null;
            // Deleted slots are skipped. If two documents share a URL, the later number overwrites
            // the earlier one.
            for (int i = 0, n = reader.maxDoc() ; i < n ; i++){

                 if (!reader.isDeleted(i)) {
                      Document d = reader.document(i);
                      urlTest = d.get(URLFieldName);
                      if (urlTest != null){
                        result.put(urlTest, new StringBuffer().append(i).toString());
                      }
                 }
            }

            reader.close();

            return result;
        }catch(IOException ioe){
            ioe.printStackTrace();
            if (reader != null){
                try{
                    reader.close();
                }catch(Exception  e){
                    logger.error(new StringBuffer().append(e).append(" : stream not closed").toString());
                }
            }
        }
        // Reached only after an IOException, for example when the index directory has no index
        // yet. The map then stays null until a record is indexed.
        return null;
    }

    /**
     * Delete the document at the given index
     * @param indexDir String : the dir to index
     * @param docIndex : int the index at which is the document to delete
     * @return boolean true if delete ok else false
     */
    private boolean delete(String indexDir, int docIndex){
        IndexReader reader = null;
        try{
                            
            // The false flag opens the directory without creating it.
            Directory directory = FSDirectory.getDirectory(indexDir, false);

            reader = IndexReader.open(directory);
            // The deletion is written to the index when the reader is closed.
            reader.delete(docIndex);
            reader.close();
            directory.close();

            return true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            if (reader != null) try{ reader.close(); }catch(IOException e){ logger.error(new StringBuffer().append(e).append(" : stream not closed").toString()); }
        }

        return false;
    }

    /**
     * Delete the document that matches (specific exact value, url) the given url
     * @param indexDir String : the dir to index
     * @param url String exact value of url field in lucene to match
     * @return boolean true if delete ok else false
     */
    private boolean delete(String indexDir, String url){
        
        try {
            Directory directory = FSDirectory.getDirectory(indexDir, false);

            IndexReader reader = IndexReader.open(directory);
            String docURL = null;
            for (int i = 0, n = reader.numDocs() ; i < n ; i++){
                 if (!reader.isDeleted(i)) {
                      Document d = reader.document(i);
                      docURL = d.get(URLFieldName);
                      // The reader and directory are closed on the first match, so at most one
                      // document is deleted.
                      if (docURL.equals(url)){
                        reader.delete(i);
                        reader.close();
                        directory.close();
                        return true;
                      }
                 }else{
                     // numDocs() leaves out deleted documents, so the bound grows by one for each
                     // deleted slot passed. For example, with 3 live documents and one deletion at
                     // 1, slots 0 to 3 are scanned.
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
