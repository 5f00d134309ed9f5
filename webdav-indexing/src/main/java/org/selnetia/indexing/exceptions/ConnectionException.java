package org.selnetia.indexing.exceptions;

/**
 * Exceptie legata de eroarea de conexiune.
 * 
 */
public class ConnectionException extends Exception {

}
