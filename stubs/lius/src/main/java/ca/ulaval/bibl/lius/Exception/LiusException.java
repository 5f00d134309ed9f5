package ca.ulaval.bibl.lius.Exception;

/**
 * Stand-in for LIUS (no registry serves it): the error its config reader and indexers throw.
 */
public class LiusException extends Exception {

	public LiusException(String message) {
		super(message);
	}
}
