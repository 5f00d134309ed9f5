package org.selnetia.indexing.exceptions;

/**
 * Exceptie pentru probleme in extragerea metadatelor.
 * 
 */
public class ExtractMetadataException extends Exception {

}
