package org.selnetia.indexing.util;

import org.apache.commons.httpclient.util.URIUtil;

/**
 * This class has two methods that manage the paths I need
 * <BR>To render a path according to the Navigate built in Tomcat.
 * <BR>To encode URLs in conformity with the RFC 2396 standard.
 *
 */
public class PathManager {

	/**
	 * Returns a browsable URL path
	 * @param webdavPath - the complate path o a folder<p>
	 * e.g. http://127.0.0.1/webdav/folder1/folder2</p>
	 * @param upnode - the upper node of the <B>webdavPath</B><p>
	 * e.g. /webdav/</p>
	 * @param baseURL - the base URL for the <B>webdavPath</B><p>
	 * e.g. http://127.0.0.1</p>
	 * @return the URL that can be browsed in the Tomcat  Navigate
	 * <p>e.g. http://127.0.0.1/nav/folder1/folder2</p>
	 */
	public static String renderURL(String webdavPath, String upnode, String baseURL){	
		String renderPath = new StringBuffer(
		String.valueOf(baseURL)).append("/nav").append(
		webdavPath.substring(webdavPath.indexOf(upnode) + upnode.length() - (upnode.endsWith("/") ? 1 : 0))).toString();
		return renderPath;	
	}
	
	/**
	 * Encodes a  path according to the RFC 2396 standard
	 * @param url - the complate path o a folder
	 * @return the encoded URL 
	 */
	public static String encodeURL(String url) {
	  String encodePath = url;
  	try {
  	  // Only one trailing slash is removed.
  	  if (url.endsWith("/")) {
  	      encodePath= url.substring(0,url.length()-1);
  	  }
  	  
  	encodePath = URIUtil.encodePathQuery(encodePath);
  	// These run after encodePathQuery and replace characters it left literal. replaceAll takes a
  	// regex, hence the escaped $, ( and ). No pattern matches %, so existing escapes are not
  	// encoded again.
  	encodePath = encodePath.replaceAll(" ", "%20");
  	encodePath = encodePath.replaceAll("!", "%21");
  	encodePath = encodePath.replaceAll("#", "%23");
     encodePath = encodePath.replaceAll("\\$", "%24"); 	
    encodePath = encodePath.replaceAll("&", "%26");
       encodePath = encodePath.replaceAll("'", "%27"); 	
     encodePath = encodePath.replaceAll("\\(", "%28");
       encodePath = encodePath.replaceAll("\\)", "%29"); 		
  	encodePath = encodePath.replaceAll("@", "%40");
  	encodePath = encodePath.replaceAll("`", "%60");
  	} catch (Exception e ) { System.out.println("Exc"); } 
 
			
  // If an exception is thrown, this holds whatever had been built before the failure.
  return encodePath;
	}
}
