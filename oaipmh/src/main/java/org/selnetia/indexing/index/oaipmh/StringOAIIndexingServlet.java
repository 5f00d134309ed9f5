/*
 * Adds one OAI record, passed as the "record" request parameter, to an existing index named by the
 * "name" parameter under the bundle's indexPath. It answers 404 when the index directory is
 * missing or canonically lies outside that base. Otherwise StringOAIIndexing, built from the index
 * name and the web app's WEB-INF/Config directory, does the work. A null URL from index(record) or
 * any exception gives status 500. An HTML page with the result message is written only when debug
 * logging is enabled; otherwise only the status is sent.
 */
package org.selnetia.indexing.index.oaipmh;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selnetia.indexing.index.GenericIndexingServlet;

public class StringOAIIndexingServlet extends GenericIndexingServlet {

    private ResourceBundle resBundle;

    public StringOAIIndexingServlet() {
        // Loaded once per instance; getBundle throws MissingResourceException if no "indexation"
        // bundle is found.
        resBundle = ResourceBundle.getBundle("indexation"); // get bundle,
    }

    /**
     * This method will augment the index with the oai record pass in record=..
     * parameter
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // Re-reads the parameter's bytes, encoded with the platform default charset, as UTF-8; the
        // parameter must be present, since a null value would fail at getBytes.
        String record = new String(request.getParameter("record").getBytes(), "UTF-8");

        String indexName = request.getParameter("name");

        // Throws MissingResourceException if the bundle has no indexPath key.
        String indexPath = resBundle.getString("indexPath");

        String contextPath = getServletContext().getRealPath("/");

        request.getSession(true);
        response.setContentType("text/html");
        PrintWriter writer = null;
        int status = HttpServletResponse.SC_OK;

        // index must already exist
        File index = new File(new StringBuffer(indexPath).append("/").append(indexName).toString());
        File indexBase = new File(new StringBuffer(indexPath).append("/").toString());
        // The containment check comes first, so a name such as "../other" that exists outside
        // indexPath is still rejected.
        if (!isInside(indexBase, index) || !index.exists()) {

            response.sendError(HttpServletResponse.SC_NOT_FOUND, new StringBuffer("Error: index ").append(indexName).append(" not created yet ! ")
                    .append("Please create index first and try again.'").toString());
        } else {

            // The writer is obtained only here, so a non-null writer later means debug output was
            // started.
            if (logger.isDebugEnabled()) {
                writer = response.getWriter();
                writer.println("<html>");
                writer.println("<head><title>Indexation</title></head>");
                writer.println("<body>");}

            try {
                String url = null;

                // make instance of StringOAIIndexing
                StringOAIIndexing existIndexing = new StringOAIIndexing(indexName, new StringBuffer(contextPath).append("WEB-INF").append(File.separator).append("Config").toString());

                // A null URL is the only failure signal from index(record).
                boolean result = (url = existIndexing.index(record)) != null;
                if (!result) status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;

                if (logger.isDebugEnabled()) {
                    String msg = new StringBuffer("Document : ").append(url).append(result ? " added to index or yet indexed." : " not added to index for some reason (see logs)").toString();

                    logger.debug(msg);
                    writer.println(new StringBuffer("<p>").append(msg).append("</p>").toString());}

            } catch (Exception e) {
                logger.error(new StringBuffer().append(e).append(" : ").append(e.getLocalizedMessage()).toString());
                status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;

                if (logger.isDebugEnabled()) {
                    writer.println(new StringBuffer("<p>").append(e).append(" : ").append(e.getLocalizedMessage()).append("</p>").toString());}
            }
        }

        // Writer is null on the 404 path or when debug logging is off; then only the status is
        // flushed.
        if (writer != null) {
            response.setStatus(status);
            writer.println("</body></html>");
            writer.close();} else {
            response.setStatus(status);
            response.flushBuffer();
        }

    }

    /**
     * Tells whether a file lies below the given base directory.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        // The trailing separator keeps "/data/idx2/a" from matching base "/data/idx" and rejects
        // an empty name, whose path equals the base itself.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

}
