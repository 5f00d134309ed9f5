/*
 * Runs one WebDAV indexing request: it validates the requested index name, connects to the WebDAV
 * resource, registers the new index in the IndexListBean shared through the servlet context and
 * saves it with BeanPhoenix, then walks the resource with CreateBrowser. The registration comes
 * before indexing, and undoSaveBean rolls it back when indexing hits a handled exception. The
 * success path and the handled error paths all end in a redirect to the indexReport menu of the
 * servlet's parent URL, with the duration, name, document count and a message as query parameters.
 */
package org.selnetia.indexing.indexing;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavFile;
import org.selnetia.indexing.beans.IndexListBean;
import org.selnetia.indexing.exceptions.ConnectionException;
import org.selnetia.indexing.util.BeanPhoenix;
import org.selnetia.indexing.util.WebdavConnection;

/**
 * Servlet principal al indexarii.
 * 
 * <p>Se conecteaza la resursa WebDAV si indexeaza continutul ei.</p>
 * 
 *
 */
public class IndexingServlet extends GenericIndexingServlet {
    /** serialVersionUID */
    private static final long serialVersionUID = 944029745798300027L;

    /**
     * Configuratia indexarii
     */
    private ResourceBundle resBundle = ResourceBundle.getBundle("indexation");

    public void service(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        String dirPath = req.getParameter("url");
        String login = req.getParameter("user");
        String passwd = req.getParameter("pass");
        String name = req.getParameter("name");
        String metadata = req.getParameter("mode");
        int mode = extractMode(metadata);
        int ret = 0;
        int count = 0;
        HttpSession session = req.getSession();
        // indexPath is the inherited field that isIndexName, saveBean and undoSaveBean all read,
        // so it must be set from the indexation bundle before any of them runs.
        indexPath = resBundle.getString("indexPath");

        String path = req.getRequestURL().toString();
        path = path.substring(0, path.lastIndexOf('/'));

        if (!isIndexName(name)) {
            sendError("Invalid index name :" + name, path, resp);
            return;
        }

        WebdavConnection con = new WebdavConnection(session);

        try {
            con.connect(dirPath, login, passwd);
        } catch (Exception e) {
            sendError("unable to connect to " + dirPath, path, resp);
            return;
        }
        // saveBean returns -1 both for a duplicate name and for a missing bean, and in both cases
        // it has already sent the error redirect, so nothing more may be written to the response
        // here.
        ret = saveBean(resp, session, name, dirPath, login, passwd, mode, path);
        if (ret == -1) {
            return;
        }

        PrintWriter out = resp.getWriter();
        Date debut = new Date();
        long avant = debut.getTime();
        File tmp = createFiles(name, true);
        String msg = null;

        try {
            HttpURL httpURL = new HttpURL(dirPath);
            httpURL.setUserinfo(login, passwd);
            WebdavFile webdavFile = new WebdavFile(httpURL);

            ServletContext sc = getServletContext();
            String realPath = sc.getRealPath("/");
            logger.debug("REALPATH : " + realPath);

            CreateBrowser browser = new CreateBrowser(realPath, con);
            count = browser.indexAll(webdavFile, name, mode);
            logger.info("\nFound " + browser.getFileCount() + " files "
                    + "and " + browser.getDirectoryCount() + " directories!");

        } catch (HttpException he) {
            logger.error("HttpException : " + he.getLocalizedMessage());
            out.println("HttpException<br>");
            msg = "HttpException";
        } catch (IOException ioe) {
            logger.error("IOException: " + ioe.getLocalizedMessage());
            out.println("IOException<br>");
            msg = "IOException";
        } catch (ConnectionException ce) {
            logger.error("ConnectionException :" + ce.getLocalizedMessage());
            out.println("Resource doesn't exist or credentials are wrong");
            msg = "Resource doesn't exist or credentials are wrong";
        } catch (NullPointerException npe) {
            logger.error("NullPointerException : " + npe.getLocalizedMessage());
            out.println("Resource doesn't exist or credentials are wrong");
            msg = "Resource doesn't exist or credentials are wrong";
        }

        //sterge temps
        deleteTemps(tmp);
        if (msg != null) {
            // Indexing failed after the index was registered, so the entry with id ret is removed
            // and the bean is saved again before the error is reported.
            undoSaveBean(session.getServletContext().getAttribute("indexListBean"), ret);
            sendError(msg, path, resp);
            return;
        }
        //sfarsit
        long apres = new Date().getTime();

        // Elapsed time in whole seconds, truncated, so 2500 ms gives 2.
        int total = (int) ((apres - avant) / 1000);

        path += "?menu=indexReport&duration=" + total;
        path += "&name=" + URLEncoder.encode(name, "UTF-8");
        path += "&docCount=" + count;
        // ret is the id that addIndex gave the new index.
        path += "&index=" + ret;
        path += "&msg=OK";


        resp.sendRedirect(path);

        out.close();
    }

    private int saveBean(final HttpServletResponse resp, final HttpSession session, final String name, final String dirPath, final String login, final String passwd, final int mode, final String path) {

        ServletContext sc = session.getServletContext();
        IndexListBean indexListBean = (IndexListBean) sc.getAttribute("indexListBean");
        int ret = -1;
        if (indexListBean != null) {
            // All requests share the bean through the servlet context, so adding the index and
            // serializing it happen under its lock, which keeps concurrent registrations from
            // interleaving.
            synchronized (indexListBean) {
                //add new index in bdd
                ret = indexListBean.addIndex(name, dirPath, login, passwd, mode);
                if (ret == -1) {
                    sendError("Index name already exists :" + name, path, resp);
                    return -1;
                }
                //add it to context
                sc.setAttribute("indexListBean", indexListBean);
                String beanPath = indexPath + "/";
                // Saves the bean as <indexPath>/<class name>.ser, the same file that undoSaveBean
                // rewrites.
                BeanPhoenix.saveBean(indexListBean, beanPath + indexListBean.getClass().getName() + ".ser");
            }
        } else {
            sendError("can't access indexListBean : redirecting to main page", path, resp);
        }
        return ret;
    }

    private void undoSaveBean(final Object bean, final int indexId) {
        synchronized (bean) {
            ((IndexListBean) bean).removeIndex(indexId);
            //salvam
            String beanPath = indexPath + "/";
            BeanPhoenix.saveBean(bean, beanPath + bean.getClass().getName() + ".ser");
        }
    }

    /**
     * Accepts a name only if, after canonicalization, it resolves strictly below indexPath and
     * below indexPath/Temp. For example, with indexPath /data/idx, the name a gives /data/idx/a
     * and passes, while ../other gives /data/other and fails. An IOException while resolving the
     * paths rejects the name.
     */
    private boolean isIndexName(final String name) {
        try {
            String base = new File(indexPath).getCanonicalPath();
            String tmpBase = new File(indexPath + "/Temp").getCanonicalPath();
            String target = new File(indexPath + "/" + name).getCanonicalPath();
            String tmpTarget = new File(indexPath + "/Temp/" + name).getCanonicalPath();
            // The endsWith check avoids doubling the separator when the base is a filesystem root
            // such as /, and requiring the trailing separator stops a sibling such as /data/idx2
            // from matching /data/idx.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)
                    && tmpTarget.startsWith(tmpBase + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Redirects to the report page with a zero duration and the URL-encoded message. If the
     * redirect throws, for example because the response is already committed, the failure is only
     * logged.
     */
    private void sendError(final String msg, String path, final HttpServletResponse resp) {
        logger.error(msg);
        path += "?menu=indexReport&duration=0";
        path += "&name= NOT CREATED";
        path += "&docCount=0";
        try {
            path += "&msg=" + URLEncoder.encode(msg, "UTF-8");
            resp.sendRedirect(path);
        } catch (Exception e) {
            logger.error("can't redirect");
        }
    }
}
