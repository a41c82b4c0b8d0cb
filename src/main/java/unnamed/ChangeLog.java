/*
 * Maps each path, with any leading slash stripped, to an Attributes record of where its data lies.
 * add creates or replaces a record. remove and rename act on one path and, when it ends in "/", on
 * every key that starts with it, found by scanning all keys. rename moves the existing Attributes
 * objects to new keys rather than creating new ones.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Catatan path yang ditambah, dipindah atau dinamai ulang sejak arsip dibaca. Path disimpan tanpa
 * "/" di depan.
 */
public final class ChangeLog {
    private final Hashtable records = new Hashtable();

    /**
     * source adalah URL file telepon, null untuk folder baru, atau kunci lama dari entri yang
     * dipindah; entri yang dipindah mewarisi catatan lamanya.
     */
    public void add(String path, String source) {
        Attributes attributes = new Attributes();
        // When the source is itself a recorded path, the new record copies that record's source,
        // status and type, so a moved entry keeps pointing at its phone file.
        Attributes previous = source == null ? null : getAttributes(source);
        if (previous != null) {
            attributes.source = previous.source;
        } else if (source != null && source.startsWith("file://")) {
            attributes.source = source;
        } else if (source != null) {
            attributes.status = 1;
            attributes.type = 1;
        }
        if (previous != null) {
            attributes.status = previous.status;
            attributes.type = previous.type;
        }
        records.put(FileStore.stripLeadingSlash(path), attributes);
    }

    /**
     * Menghapus path dan, untuk folder, semua path di bawahnya.
     */
    public void remove(String path) {
        path = FileStore.stripLeadingSlash(path);
        // Keys are collected first so the table is not changed while its own keys are being
        // enumerated.
        Enumeration keys = keysUnder(path).elements();
        while (keys.hasMoreElements()) {
            records.remove(keys.nextElement());
        }
    }

    public void rename(String parentPath, String oldName, String newName) {
        String oldPath = FileStore.stripLeadingSlash(parentPath + oldName);
        String newPath = FileStore.stripLeadingSlash(parentPath + newName);
        // A folder keeps its slash even when the new name lacks one: for example, renaming "x/" to
        // "y" under "a/" gives "a/y/", and "a/x/f" becomes "a/y/f".
        if (oldPath.endsWith("/") && !newPath.endsWith("/")) {
            newPath += "/";
        }
        Enumeration keys = keysUnder(oldPath).elements();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            records.put(newPath + key.substring(oldPath.length()), records.remove(key));
        }
    }

    public Attributes getAttributes(String path) {
        return (Attributes) records.get(FileStore.stripLeadingSlash(path));
    }

    private Vector keysUnder(String path) {
        Vector found = new Vector();
        Enumeration keys = records.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // An exact match always counts, but a prefix counts only for folder paths ending in
            // "/", so "a" does not also take "ab".
            if (key.equals(path) || (path.endsWith("/") && key.startsWith(path))) {
                found.addElement(key);
            }
        }
        return found;
    }
}
