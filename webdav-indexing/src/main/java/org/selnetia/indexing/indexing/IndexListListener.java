/*
 * At startup, puts the index list saved under indexPath into the servlet context, or an empty one.
 */
package org.selnetia.indexing.indexing;

import java.util.ResourceBundle;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.selnetia.indexing.beans.IndexListBean;
import org.selnetia.indexing.util.BeanPhoenix;

/**
 * La pornire pune in context ("indexListBean") lista indexurilor salvata de IndexingServlet,
 * sau una noua.
 */
public class IndexListListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		String indexPath = ResourceBundle.getBundle("indexation").getString("indexPath");
		Object bean = BeanPhoenix.loadBean(indexPath + "/" + IndexListBean.class.getName() + ".ser");
		// loadBean gives null for a missing or unreadable file, so either case just means an empty
		// list.
		if (bean == null) bean = new IndexListBean();
		event.getServletContext().setAttribute("indexListBean", bean);
	}

	/**
	 * Nothing is saved on shutdown here.
	 */
	public void contextDestroyed(ServletContextEvent event) {
	}
}
