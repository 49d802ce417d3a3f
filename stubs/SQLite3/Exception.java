/*
 * Stand-in for SQLite3.Exception of the encrypted SQLite library the SDK was built against
 * (javasqlite's API shape with its own native library; not to be had here).
 */
package SQLite3;

public class Exception extends java.lang.Exception {

	public Exception(String message) {
		super(message);
	}
}
