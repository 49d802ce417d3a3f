/*
 * Stand-in for SQLite3.Callback (javasqlite's API shape): receives the rows of Database.exec.
 */
package SQLite3;

public interface Callback {

	boolean newrow(String[] values);
}
