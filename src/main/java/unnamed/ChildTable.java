package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Anak dari satu folder, dengan kunci satu segmen path (kunci folder berakhir "/").
 */
public final class ChildTable extends Hashtable {
    /**
     * Nama anak terurut (folder dulu), dibuat oleh compact(); null setelah isi berubah.
     */
    public Vector values;
    /**
     * Nama anak yang ditandai untuk dipindah.
     */
    public final Vector tags = new Vector();

    /**
     * Any change drops the sorted name list, so an outdated order is never used.
     */
    public synchronized Object put(Object key, Object value) {
        values = null;
        return super.put(key, value);
    }

    public synchronized Object remove(Object key) {
        values = null;
        return super.remove(key);
    }

    /**
     * Menyusun ulang kunci dari path anak saat ini (setelah dinamai ulang atau dipindah) dan
     * membuat daftar nama terurut.
     */
    public synchronized void compact() {
        // The entries are copied out before clear(), because the enumeration runs over this table.
        Vector names = new Vector(size());
        Enumeration children = elements();
        Vector entries = new Vector(size());
        while (children.hasMoreElements()) {
            entries.addElement(children.nextElement());
        }
        clear();
        for (int j = 0; j < entries.size(); j++) {
            EntryInfo entry = (EntryInfo) entries.elementAt(j);
            // The key is rebuilt from the entry's current path, so a renamed or moved entry is
            // found under its new name.
            String name = FileStore.getFileName(entry.path);
            // super.put bypasses the override, so values is not reset while the new list is built.
            super.put(name, entry);
            FileNames.insertSorted(names, name);
        }
        values = names;
    }

    /**
     * Names already present are skipped, so each name is in tags at most once.
     */
    public void setTags(String[] names) {
        for (int i = 0; i < names.length; i++) {
            if (!tags.contains(names[i])) {
                tags.addElement(names[i]);
            }
        }
    }

    public void removeTags(String[] names) {
        for (int i = 0; i < names.length; i++) {
            // Names not in tags are ignored.
            tags.removeElement(names[i]);
        }
    }
}
