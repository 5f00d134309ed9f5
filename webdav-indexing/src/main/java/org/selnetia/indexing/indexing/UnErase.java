/*
 * Servlet that, on any request, clears the deletion marks of the documents in a Lucene index kept
 * in a fixed subdirectory under FileTools.getParent(), and reports the outcome as an HTML
 * fragment.
 */
package org.selnetia.indexing.indexing;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.selnetia.indexing.util.FileTools;

/**
 * UnErase permite restabilirea documentelor sterse.
 * 
 * executa restabilirea supresiunii numai daca -- 
 * intre timp nu s-a optimizat din nou indexul.
 */
public class UnErase extends GenericServlet {

    /**
     * constructor
     */
    public UnErase() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.Servlet#service(javax.servlet.ServletRequest,
     *      javax.servlet.ServletResponse)
     */
    public void service(final ServletRequest req, final ServletResponse resp)
            throws ServletException, IOException {

        PrintWriter out = resp.getWriter();

        out.println("<head><title>Supprimation</title></head>");
        out.println("<body>");
        File index = new File(FileTools.getParent() + "/webapps/proiectTomcat/indexSaroumane");

        // Opening a missing index would fail inside undeleteAll, so a missing directory is
        // reported on its own.
        if (index.exists() == false) {
            out.println("<p>Error: index not created yet ! Please create index first and try again.</p>");
        } else {
            boolean undeleted = undeleteAll(index);
            if (undeleted) {
                out.println("<p>index has been successfully recreated !</p>");
            } else {
                out.println("<p>An error occured...</p>");
            }
        }
        out.println("</body></html>");
        out.close();
    }


    /**
     * Restabileste toate documentele marcate ca sterse
     *
     * @param indexDir locatia indexului
     * @return boolean true -- operatie completata cu succes
     */

    private boolean undeleteAll(File indexDir) {
        IndexReader reader = null;
        try {
            // The false argument opens the existing directory instead of creating a new, empty
            // index.
            Directory dir = FSDirectory.getDirectory(indexDir, false);
            reader = IndexReader.open(dir);

            // Acts on all marked documents at once, not just one, and the reader writes the change
            // to the index when it is closed.
            reader.undeleteAll();
            reader.close();
            dir.close();

        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Any IOException is logged and turned into a false result, which service shows as a
            // generic error; the reader is closed if it was opened.
            if (reader != null) try { reader.close(); } catch (IOException e) { }
            return false;
        }
        return true;
    }
}
