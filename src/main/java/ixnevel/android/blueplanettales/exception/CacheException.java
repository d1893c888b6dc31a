/*
 * Checked exception that either wraps another exception as its cause or carries a message.
 */
package ixnevel.android.blueplanettales.exception;

public class CacheException extends Exception {
	private static final long serialVersionUID = 1L;

	public CacheException(Exception e) {
		super(e);
	}

	public CacheException(String message) {
		super(message);
	}
}
