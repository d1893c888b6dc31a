/*
 * Checked exception built either around a wrapped cause or from a plain message string.
 */
package ixnevel.android.blueplanettales.exception;

public class CacheableException extends Exception {
	private static final long serialVersionUID = 1L;

	public CacheableException(Exception e) {
		super(e);
	}

	public CacheableException(String message) {
		super(message);
	}
}
