package org.selnetia.indexing.indexing;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;
import org.selnetia.indexing.util.FileTools;
import org.selnetia.indexing.util.MetadataMode;

/**
 * Comportament generic pentru servlet-urile de indexare.
 *
 */
public class GenericIndexingServlet extends HttpServlet {

    /**
     * logger pour les débuggages
     */
    static Logger logger = Logger.getLogger("SELNETIA_INDEX");

    /**
     * racine path pour les index
     */
    protected String indexPath;

    /**
     * Extrage mesura in care se face indexarea metadatelor... daca valoarea
     * lipseste sau nu e un numar ----> returns 0
     *
     * @param metadataMode
     * @return int 
     */
    protected int extractMode(final String metadataMode) {
        int mode = MetadataMode.NONE;
        if (metadataMode != null) {
            try {
                mode = Integer.parseInt(metadataMode);
            } catch (Exception e) {
                logger.error("bad metadata indexing mode : " + metadataMode + " (no metadata will be indexed)");
            }
        }
        return mode;
    }

    /**
     * Creeaza dir pt. nume si pt. Temp
     *
     * @param name
     * @param overwrite goleste dir. indexului daca exista deja
     * @return File dir. Temp al indexului
     */

    protected File createFiles(final String name, final boolean overwrite) {
        File index = new File(indexPath + "/" + name);
        File temp = new File(indexPath + "/Temp/" + name);
        if (!isInside(new File(indexPath), index) || !isInside(new File(indexPath + "/Temp"), temp)) {
            throw new IllegalArgumentException("bad index name : " + name);
        }
        if (!index.exists()) {
            if (index.mkdirs()) {
                logger.debug("creating " + indexPath + "/" + name + " for new index");
            }
        } else if (overwrite) {
            FileTools.clearDir(index);
        }
        if (!temp.exists()) {
            temp.mkdirs();
        } else {
            FileTools.clearDir(temp);
        }
        return temp;
    }

    private static boolean isInside(final File base, final File f) {
        try {
            String b = base.getCanonicalPath();
            String p = f.getCanonicalPath();
            return p.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sterge temps din creare
     *
     * @param tmpDir
     * @return boolean deleted tmp files
     */
    protected boolean deleteTemps(final File tmpDir) {
        //choix du directory
        String cur = tmpDir.getAbsolutePath();
        //root Temp (the folder Temp under indexPath, not a "Temp" inside the index name)
        String tmpCur = cur.substring(0, cur.lastIndexOf(File.separator + "Temp" + File.separator) + 5);
        //creer le root Temp
        File tmp = new File(tmpCur);
        //the root goes only when no other index is using it
        boolean deleted = FileTools.deleteDir(tmpDir);
        tmp.delete();
        return deleted;
    }
}
