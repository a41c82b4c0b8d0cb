/*
 * Walks an EntryInfo array from front to back through the Enumeration interface, handing out each
 * element once and throwing NoSuchElementException after the last one.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumeration atas sebuah array entri.
 */
public final class NodeArrayEnumeration implements Enumeration {
    private final EntryInfo[] nodes;
    private int index;

    public NodeArrayEnumeration(EntryInfo[] nodes) {
        this.nodes = nodes;
    }

    public boolean hasMoreElements() {
        return index < nodes.length;
    }

    public Object nextElement() {
        if (index >= nodes.length) {
            throw new NoSuchElementException();
        }
        return nodes[index++];
    }
}
