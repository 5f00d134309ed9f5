package org.selnetia.indexing.exceptions;

/**
 * Exceptie pentru incercari de acces fara drepturi.
 * 
 */
public class ForbiddenAccessException extends Exception {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -1962060737938348154L;

	/**
	 * Constructor.
	 */
	public ForbiddenAccessException() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param arg0
	 *            mesajul Exceptiei
	 * @param arg1
	 *            cauza Exceptiei
	 */
	public ForbiddenAccessException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	/**
	 * Constructor.
	 * 
	 * @param arg0
	 *            mesajul Exceptiei
	 */
	public ForbiddenAccessException(String arg0) {
		super(arg0);
	}

	/**
	 * Constructor.
	 * 
	 * @param arg0
	 *            cauza Exceptiei
	 */
	public ForbiddenAccessException(Throwable arg0) {
		super(arg0);
	}

}
