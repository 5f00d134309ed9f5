package org.selnetia.indexing.util;

import java.io.IOException;

import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;
import org.selnetia.indexing.exceptions.ConnectionException;

/**
 * Connection of a user's session to a WebDAV folder, kept in the session as "webdavConnection".
 */
public class WebdavConnection {
	private HttpSession session;

	private WebdavResource resource;

	public WebdavConnection(HttpSession session) {
		this.session = session;
	}

	/**
	 * Opens the folder.
	 * @throws ConnectionException if the folder doesn't exist
	 * @throws IOException if the server can't be reached
	 */
	public void connect(String url, String user, String password) throws IOException, ConnectionException {
		HttpURL httpURL = new HttpURL(url);
		httpURL.setUserinfo(user, password);
		resource = new WebdavResource(httpURL);
		if (!resource.getExistence() || !resource.isCollection()) throw new ConnectionException();
		session.setAttribute("webdavConnection", this);
	}

	/** @return the opened folder; its client reaches every path of the server */
	public WebdavResource getResource() {
		return resource;
	}
}
