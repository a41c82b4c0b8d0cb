/*
 * Holds public vectors, a count, a seven-slot counts array and a min/max pair for other code to
 * fill and read.
 */
package unnamed;

import java.util.Vector;

public final class ZipState {
	public Vector names;
	public Vector values;
	public int count;
	public Vector types;
	public Vector flags;
	public int[] counts;
	public int minValue;
	public int maxValue;
	
	public ZipState() {
		this.names = new Vector();
		this.values = new Vector();
		this.types = new Vector();
		this.flags = new Vector();
		this.counts = new int[7];
		this.values = null;
	}
}
