package org.selnetia.indexing.index;

import java.io.File;

import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;
import org.selnetia.indexing.util.FileTools;
import org.selnetia.indexing.util.MetadataMode;

/**
 * Regroups generic helpers used by indexing servlets (mode parsing, index and temporary directories).
 * These helpers are independent from the content type.
 * This class shares useful methods to all its sons.
 */
public class GenericIndexingServlet extends HttpServlet{
	
	/** path of the directory where indexes are stored */
	protected String indexPath;
	
	/** to log information */
	protected static Logger logger = Logger.getLogger(GenericIndexingServlet.class);
	
	
	/**
	 * Try to extract an int from a String
	 * In fact converts a String to an Int, with test on error
	 * @param mode inputted String
	 * @return an int, 0 if conversion is not possible
	 */
	protected int extractMode(String mode){
		// Zero is also the fallback for a null or non-numeric mode, so callers cannot tell "0"
		// from bad input.
		int result = MetadataMode.NONE;

		if (mode != null){
			try{
				result = Integer.parseInt(mode);
			}catch(Exception e){
				logger.error("bad metadata indexing mode : " + mode + " (no metadata will be indexed)");
			}		
		}
		return result;
	}
	
	/**
	 * create directories required by indexation process:
	 *  a new directory is created in index path and a temp directory is created in Temp to save files temporarily.
	 * @param indexName name of the index directory under the index path
	 * @param create true to clear an already existing index directory
	 * @return directory containing all temporary files (so in ../Temp/Index) 
	 */
	protected File createFiles(String indexName, boolean create){
		
		File index = new File(indexPath + "/" + indexName);
		if (!index.exists()){ 
			boolean result = index.mkdirs();
			if (result)	logger.debug("creating " + indexPath + "/" + indexName + " for new index");
		}else{
			//only erase an existing index when creation is requested
			if (create) FileTools.clearDir(index);
		}
		
		// The temp directory is always emptied, even when create is false, so files from an
		// earlier run never get mixed into this one.
		File temp = new File(indexPath + "/Temp/" + indexName);
		if (!temp.exists()) temp.mkdirs();
		else FileTools.clearDir(temp);
		
		return temp;
	}
	
	/**
	 * Deletes the root Temp directory containing the given file
	 * Recursively delete files. 
	 * @param temp  file located under the Temp directory
	 * @return true if delete was correctly done; false if not
	 */
	protected boolean deleteTemps(File temp){
		// Cuts the path just after the last folder named "Temp", e.g. /idx/Temp/fooTemp/a.xml gives
		// /idx/Temp, so the whole Temp tree is removed, including other indexes' temp folders. The
		// path must contain "/Temp/".
		String rootTemp = temp.getAbsolutePath().substring(0, temp.getAbsolutePath().lastIndexOf(File.separator + "Temp" + File.separator)+5);
		File rootTempFile = new File(rootTemp);
		return FileTools.deleteDir(rootTempFile);
	}
}
