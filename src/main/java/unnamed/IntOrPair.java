/*
 * Holds either one int, shown in hex, or an x/y pair, shown as "<x, y>"; mode records which setter
 * ran last.
 */
package unnamed;

public final class IntOrPair {
	int mode;
	int hexValue;
	int x;
	int y;
	
	public final void setValue(final int hexValue) {
		this.hexValue = hexValue;
		this.mode = 1;
	}
	
	public final void setPair(final int x, final int y) {
		this.x = x;
		this.y = y;
		this.mode = 2;
	}
	
	public final String toString() {
		switch (this.mode) {
		case 1: {
			return Integer.toHexString(this.hexValue);
		}
		case 2: {
			return new StringBuffer().append("<").append(this.x).append(", ").append(this.y).append(">").toString();
		}
		// Mode 0, before any setter, falls back to Object.toString.
		default: {
			return super.toString();
		}
		}
	}
}
