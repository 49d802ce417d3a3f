/*
 * Stand-in for SQLite3.TableResult (javasqlite's API shape): the rows of Database.get_table.
 */
package SQLite3;

import java.util.Vector;

public class TableResult {

	/** One String[] a row. */
	public Vector<String[]> rows = new Vector<>();
}
