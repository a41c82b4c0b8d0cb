/*
 * Keeps an in-memory tree of EntryInfo nodes under a root "/" entry, where each parent's children
 * table is keyed by one path segment and folder segments keep a trailing "/". Every add, move,
 * rename and removal is also recorded in a ChangeLog. The constructor feeds the given node vector
 * through addNode, which creates missing intermediate folders through the subclass's createNode;
 * lookups walk the tree one segment at a time with getPathSegment. Saving follows a fixed order:
 * openConnections first, then closeConnections or abort, which set both connection fields back to
 * null so that openConnections can run again. exportFiles copies selected entries out to a folder
 * through FileConnection and uses the subclass's writeFile for file contents.
 */
package unnamed;

import com.norvovik.archlib.EmptyPathException;
import com.norvovik.archlib.PathNotFoundException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public abstract class FileStore implements FileOperations {
    /**
     * Shared by all instances; exportFiles sizes each BufferedFileWriter with it, and
     * setBufferSize keeps it positive.
     */
    protected static int bufferSize = 256 * 1024;
    /**
     * Original node list; sortByPath orders export entries by their index in this vector.
     */
    protected Vector nodes;
    protected int nodeCount;
    
    protected String sourcePath;
    private String targetPath;
    protected ProgressListener listener;
    
    protected ChangeLog changeLog = new ChangeLog();
    protected final EntryInfo root = new EntryInfo("/");
    protected FileConnection sourceConnection;
    protected FileConnection tempConnection;
    /**
     * Set by openConnections when the output path matches the source path ignoring case; it
     * decides whether closeConnections renames the ".tmp" output over the source and whether abort
     * deletes it.
     */
    private boolean usesTempFile;
    
    public static void setTempDirectory(String tempPathRoot) {
        tempFilePath = "file://" + tempPathRoot + "PowerGraspTempFile.tmp";
        AppLog.getInstance().fine("Path file sementara:" + tempFilePath);
    }

    public static int getBufferSize() {
        return bufferSize;
    }

    /**
     * Zero is rejected as well as negative sizes.
     */
    public static void setBufferSize(int bufferSize) {
        if (bufferSize <= 0) {
            throw new IllegalArgumentException("Ukuran buffer negative");
        }

        FileStore.bufferSize = bufferSize;
    }
    protected FileStore() { }
    /**
     * nodeCount counts the vector's elements, not the nodes in the built tree, which can also hold
     * folder nodes created along the way.
     */
    protected FileStore(Vector nodes) {
        this.nodes = nodes;
        Enumeration el = nodes.elements();
        while (el.hasMoreElements()) {
            nodeCount++;
            addNode((EntryInfo)el.nextElement());
        }
    }
    
    /**
     * Walks top.path one segment at a time from the root, with appended holding the segments
     * consumed so far, and stops once top is placed. For "a/b/c.txt" in an empty tree, "a/" and
     * "a/b/" become nodes from createNode and "c.txt" is put under "a/b/" as top.
     */
    private void addNode(EntryInfo top) {
        EntryInfo parent = root;
        EntryInfo child;
        StringBuffer appended=new StringBuffer();
        int level=1;//the sublevel of the path
        while (true) {
            String subPath=getPathSegment(top.path,level);
            appended.append(subPath);
            // An empty segment means the path ran out before top was placed, as for "/" itself, so
            // nothing is added.
            if (subPath.equals("")) {
                return;
            }
            try{
               // A segment without a trailing slash can only be the last one, a file, so top
               // replaces any entry of that name.
               if (!subPath.endsWith("/")) {
                    parent.children.put(subPath, top);
                    return;                
               }
                else if (parent.children.containsKey(subPath)) {
                    //The parent already contains this subPath
                    //Two situations:
                    //Either it's a virtual folder which was created to get to this nodes
                    //Either it's an old physical folder and this new node contains 
                    //updated information about it
                    if(appended.toString().equalsIgnoreCase(top.path)){
                        //Right now we know that we are dealing with an old folder
                        //we need to remember the chilren already added to that folder
                        //and than reset those for it.
                        top.children=((EntryInfo)parent.children.get(subPath)).children;
                        parent.children.put(subPath, top);
                        return;
                    }
                    else{
                        //This last element is already added due to a child which was added before
                        //but this isn't the parent
                        parent = (EntryInfo)parent.children.get(subPath);
                    }
                }
                else{

                    if(appended.toString().equalsIgnoreCase(top.path)){
                       //The xxx/ is "top", which means we have reached our destination
                       parent.children.put(subPath, top);
                       return;
                    }
                     //Right now we are adding a node virtual node along the current path(xxx/aaa/sss/ddd/eee)
                     child = createNode(appended.toString());
                     parent.children.put(subPath, child);
                     parent = child;
                     
                }
            }
            catch(NullPointerException ne){
                ne.printStackTrace();
                AppLog.getInstance().fine("Path wasn't found, subPath: "+subPath+", teratas:"+top);
                throw new PathNotFoundException();
            }
            level++;
        }
    }
    protected final int countNodes() {
        return countDescendants(root);
    }
    
    /**
     * Counts each file or folder below entry once, plus everything inside each folder; entry
     * itself is not counted, so an empty root gives 0.
     */
    private static int countDescendants(EntryInfo entry) {
        EntryInfo child;
        int total = 0;
        Enumeration children = entry.children.elements();
        while (children.hasMoreElements()) {
            child = (EntryInfo)children.nextElement();
            if (child.isFolder()) {
                total += countDescendants(child);
            }
            total++;
        }
        return total;
    }
    
    /**
     * "/" becomes the empty path, which getNode and listEntries treat as the root.
     */
    public static String stripLeadingSlash(String path) {
        if (path.equals("/")) {
            return "";
        } else if (path.startsWith("/")) {
            return path.substring(1);
        } else {
            return path;
        }
    }

    /**
     * Returns the level-th segment (1-based) with its trailing "/" kept, or "" once the path has
     * no such segment. For "a/b/c.txt": level 1 gives "a/", level 3 finds no further slash with
     * currentLevel 2 and takes "c.txt" to the end, and level 4 gives "".
     */
    private static String getPathSegment(String path, int level) {
        if (level <= 0) { throw new IllegalArgumentException("Tingkat tak bisa lebih dari 1"); }

        //tries to get subpath, all subpaths count from the beginning.
        int currentLevel = 0;
        int leftSlashIndex = -1, rightSlashIndex = -1;
        String strippedPath = stripLeadingSlash(path);

        while (currentLevel < level) {
            int nextSlashIndex;
            if ((nextSlashIndex = strippedPath.indexOf("/", rightSlashIndex + 1)) != -1) {
                leftSlashIndex = rightSlashIndex;
                rightSlashIndex = nextSlashIndex;
            } else {
                if (currentLevel == level - 1) {
                    leftSlashIndex = rightSlashIndex;
                    // For "a/b/" at level 3 both indexes end on the final slash, so the substring
                    // is "" and the caller's walk stops at the folder.
                    rightSlashIndex = strippedPath.length() - 1;
                    break;
                }
                return ""; //string too short
            }
            currentLevel++;
        }

        return strippedPath.substring(leftSlashIndex + 1, rightSlashIndex + 1);
    }
    
    /**
     * Returns the last segment and keeps a folder's trailing slash: "a/b/" gives "b/" by searching
     * for the slash before the final one, "a/c.txt" gives "c.txt", and "x/" gives "x/".
     */
    public static String getFileName(String path) {
        String cleanPath = stripLeadingSlash(path);
        int nameIndex = cleanPath.lastIndexOf('/');
        if (cleanPath.endsWith("/")) {
            nameIndex = cleanPath.lastIndexOf('/', nameIndex - 1);
        }
        if (nameIndex < 0) {
            return cleanPath;
        }
        return cleanPath.substring(nameIndex + 1);
    }
    /**
     * Builds folder + name + "/" with exactly one slash between them and adds it through addEntry
     * with no source path; if a folder of that name already exists, addEntry returns it and
     * nothing changes.
     */
    public final void createFolder(String folder,String name){
        folder = stripLeadingSlash(folder);
        if(!folder.endsWith("/"))
            folder+="/";
        if(name.endsWith("/"))
             name=name.substring(0,name.length()-1);
        EntryInfo childNode=createNode(folder+name+"/");
        addEntry(childNode,null);
    }
    /**
     * The entry is detached from its parent's table first, then the change log records for it and
     * its descendants are dropped.
     */
    public final void deleteFile(String path){
        EntryInfo parent=getParentNode(path);
        EntryInfo child=(EntryInfo)parent.children.remove(getFileName(path));
        removeNode(child);
    }

    /**
     * Only the change log is touched; the subtree's own tables stay as they are.
     */
    private void removeNode(EntryInfo child){
        changeLog.remove(child.path);
        if(child.isFolder()) {
            Enumeration el=child.children.elements();
            while (el.hasMoreElements()) {
                removeNode((EntryInfo)el.nextElement());
            }
        }
    }
    public final boolean canRead(String path) {
        return true;
    }
    
    public final boolean canWrite(String path) {
        return true;
    }
    
    public boolean isLocked() {
        return false;
    }
    
    protected abstract EntryInfo createNode(String path);
    
    /**
     * Descends one folder segment per level and throws PathNotFoundException when one is missing;
     * an empty path lists the root.
     */
    public final Enumeration listEntries(String path) {
        EntryInfo parent = root;
        String subPath;
        
        int level = 1;
        while (!(subPath = getPathSegment(path, level)).equals("")) {
            if (parent.children.containsKey(subPath)) {
                parent = (EntryInfo)parent.children.get(subPath);
            } else {
                throw new PathNotFoundException();
            }
            level++;
        }
        
        ChildTable childTable = parent.children;
        // When the table carries a values vector, its elements are returned; otherwise the table's
        // keys are returned.
        if (childTable.values == null) {
            return childTable.keys();
        } else {
            return childTable.values.elements();
        }
    }
    
    /**
     * Unlike listEntries, a file segment ends the walk at once, and its entry is returned straight
     * from the parent's table without checking later segments; only missing folder segments throw.
     */
    public final EntryInfo getNode(String path) {
        EntryInfo parent = root;
        String subPath;
        
        int level = 1;
        while (!(subPath = getPathSegment(path, level)).equals("")) {
            if (!subPath.endsWith("/")) {
                return (EntryInfo)parent.children.get(subPath);
            }
            if (parent.children.containsKey(subPath)) {
                parent = (EntryInfo)parent.children.get(subPath);
            } else {
                throw new PathNotFoundException();
            }
            level++;
        }
        return parent;
    }
    
    //returns the folder node that contains the given path
    private EntryInfo getParentNode(String path){
        // "a/b/c.txt" loses "c.txt" and looks up "a/b/"; a top-level name leaves "", which is the
        // root.
        String stripped=stripLeadingSlash(path);
        String name=getFileName(stripped);
        return getNode(stripped.substring(0,stripped.length()-name.length()));
    }
    /**
     * The tags are set on the node's children table rather than on the node itself.
     */
    public final void setTags(String path, String[] tags) {
        getNode(path).children.setTags(tags);
    }
   
    public final void removeTags(String path,String[] tags) {
         getNode(path).children.removeTags(tags);
    }    
    /**
     * Returns the entry previously stored under the same name, or null if there was none. A folder
     * already present is kept and returned without logging or replacing anything. A file of that
     * name is replaced: its change log records are removed before the new entry is logged with
     * sourcePath.
     */
    public final EntryInfo addEntry(EntryInfo entry, String sourcePath) {
        // Only folders with no children pass, so a folder's contents have to be added afterwards
        // as separate entries.
        if (entry.isFolder() && !entry.children.isEmpty()) { 
			throw new IllegalArgumentException("Folder kosong tak bisa ditambah"); 
		} 
        
        AppLog.getInstance().fine("File baru diminta:"+entry+" dengan path"+sourcePath);
        EntryInfo parent=getParentNode(entry.path);
        EntryInfo existingEntry = (EntryInfo)parent.children.get(getFileName(entry.path));
       if(existingEntry!=null){
           if(existingEntry.isFolder())
               return existingEntry;
               //it's phisical folder
           else//it's a file
               removeNode(existingEntry);
       }
    
        changeLog.add(entry.path, sourcePath);
        parent.children.put(getFileName(entry.path), entry);
        return existingEntry;
    }
    
    /**
     * An entry counts as saved only when the change log has attributes for it with status 0; paths
     * the log does not know count as not saved.
     */
    public final boolean isSaved(String path) {
        Attributes attrs = changeLog.getAttributes(stripLeadingSlash(path));
        return attrs != null && attrs.status == 0;
    }
    
    /**
     * Each child name is appended to the stripped source path, so path should end with "/", and
     * folder names in children should keep their trailing slash.
     */
    public final void moveEntries(String path, String targetPath, String[] children) {
        targetPath = stripLeadingSlash(targetPath);
        String sourcePath = stripLeadingSlash(path);
        EntryInfo[] movingEntries = new EntryInfo[children.length];
        
        for (int i = 0; i < movingEntries.length; i++) {
            movingEntries[i] = getNode(sourcePath + children[i]);
        }
        
        moveChildren(getNode(sourcePath), getNode(targetPath),
                new NodeArrayEnumeration(movingEntries));
    }
    
    /**
     * Moves each enumerated entry from parent into target. A folder with no namesake in target is
     * given its new path along with its whole subtree and then attached. A folder that meets an
     * existing one is merged into it recursively and its own log record is dropped. A file
     * replaces any namesake, whose record is dropped, and is logged under its new path with its
     * checksum.
     */
    private void moveChildren(EntryInfo parent, EntryInfo target, Enumeration children) {
        EntryInfo entry, existingEntry;
        String entryName, newPath;
        
        while (children.hasMoreElements()) {
            entry = (EntryInfo)children.nextElement();
            entryName = getFileName(entry.path);
            newPath = target.path + entryName;
            if (entry.isFolder()) {
                if ((existingEntry = (EntryInfo)target.children.get(entryName)) == null) {
                    changeLog.add(newPath, entry.getChecksum());
                    entry.path = newPath;
                    updateChildPaths(entry);
                    target.children.put(entryName, entry);
                } else {
                    moveChildren(entry, existingEntry, entry.children.elements());
                    changeLog.remove(entry.path);
                }
            } else { //not folder
                if ((existingEntry = (EntryInfo)target.children.put(entryName, entry)) != null) {
                    changeLog.remove(existingEntry.path);
                }
                changeLog.add(newPath, entry.getChecksum());
                entry.path = newPath;
            }
            // The entry leaves its old parent in every case; compact runs on both tables once the
            // loop ends.
            parent.children.remove(entryName);
        }
        
        parent.children.compact();
        target.children.compact();
    }
    
    /**
     * Sets each descendant's path to its parent's path plus its own name, top-down, so every level
     * sees its parent's updated path; each new path is logged with the entry's checksum.
     */
    private void updateChildPaths(EntryInfo parent) {
        EntryInfo entry;
        String entryName, newPath;
        Enumeration children = parent.children.elements();
        
        while (children.hasMoreElements()) {
            entry = (EntryInfo)children.nextElement();
            entryName = getFileName(entry.path);
            newPath = parent.path + entryName;
            changeLog.add(newPath, entry.getChecksum());
            entry.path = newPath;
            if (entry.isFolder()) {
                updateChildPaths(entry);
            }
        }
        parent.children.compact();
    }
    
    /**
     * Renames within the same folder: the new name is validated, gets a trailing "/" when the
     * entry is a folder, and any other entry already using that name is deleted first. A change of
     * letter case alone does not count as a clash, so renaming "a.txt" to "A.txt" removes nothing.
     */
    public final void renameEntry(String path, String newName) {
        path = stripLeadingSlash(path);
        String oldName = getFileName(path);
        String parentPath = path.substring(0, path.length() - oldName.length());
        String validName;
        // NameValidator.validate returns null for a name it rejects; otherwise its result is used
        // as the name.
        if ((validName = NameValidator.validate(newName)) == null) {
            throw new IllegalArgumentException(
                    "Nama baru (\"" + newName + "\") ini tidak valid");
        }
        newName = validName + (path.endsWith("/") ? "/" : "");
        String newPath = parentPath + newName;
        EntryInfo parent = getNode(parentPath);
        if (parent.children.containsKey(newName) && !newName.equalsIgnoreCase(oldName)) {
            removeNode(getNode(newPath));
            parent.children.remove(newName);
        }
        // The change log is renamed after an entry already using the new name has been removed,
        // so that removal does not drop the renamed entry's record.
        changeLog.rename(parentPath, oldName, validName);
        // The entry is still looked up under its old path here.
        EntryInfo entry = getNode(path);
        entry.path = newPath;
        getNode(parentPath).children.compact();
        // Only a folder needs its descendants' paths rewritten.
        if (entry.isFolder()) { updateDescendantPaths(entry); }
    }
    
    /**
     * Same top-down path rewrite as updateChildPaths, but without change log records, because
     * changeLog.rename has already been applied.
     */
    private void updateDescendantPaths(EntryInfo parent) {
        EntryInfo child;
        Enumeration children = parent.children.elements();
        while (children.hasMoreElements()) {
            child = (EntryInfo)children.nextElement();
            child.path = parent.path + getFileName(child.path);
            if (child.isFolder()) {
                updateDescendantPaths(child);
            }
        }
        parent.children.compact();
    }
    
    public abstract void flushAll() throws IOException;
    
    
    public abstract void writeFile(String path, OutputStream stream) throws IOException;
    
    /**
     * Gnome sort that orders entries by their index in nodes; entries not in nodes have index -1
     * and move to the front. For indices [2, 0, 1]: the first pair swaps to [0, 2, 1] and i falls
     * to 0, so it jumps to 2; that pair swaps to [0, 1, 2]; the check at 1 passes and i jumps past
     * the end.
     */
    private void sortByPath(Vector entries) {
        int i = 1, next = 2;
        while (i < entries.size()) {
            EntryInfo entry1 = (EntryInfo)entries.elementAt(i - 1);
            EntryInfo entry2 = (EntryInfo)entries.elementAt(i);
            // next records where the forward scan stopped, so after a step-back run ends, the scan
            // resumes there instead of rechecking pairs that are already sorted.
            if (nodes.indexOf(entry1) <= nodes.indexOf(entry2)) {
                i = next++; continue;
            }
            entries.removeElementAt(i - 1);
            entries.insertElementAt(entry1, i);
            if (--i == 0) {
                i = next++;
            }
        }
    }

	/**
	 * Writes the given entries and all their descendants under destinationPath, each at its own
	 * path with rootPath cut off. Once leading slashes are removed, every path must start with
	 * rootPath, and destinationPath must end with "/". Folders are created if missing; files are
	 * recreated from scratch and filled by writeFile.
	 */
	public final void exportFiles(String[] exportedFilePaths, String destinationPath, String rootPath, ProgressListener progressListener) throws IOException {
        String filePath, newFilePath;
        if (rootPath != null && rootPath.startsWith("/")) { rootPath = rootPath.substring(1); }
		if (!destinationPath.endsWith("/")) { throw new IllegalArgumentException("Path luar bukan sebuah folder"); } 
        // LogBuffer is used as a Vector here and is drained with pop.
        LogBuffer selectedFiles = new LogBuffer();
        for (int i = 0; i < exportedFilePaths.length; i++) {
            filePath = exportedFilePaths[i];
            if (filePath.startsWith("/")) { filePath = filePath.substring(1); }
            if (rootPath != null && !filePath.startsWith(rootPath)) {
                throw new IllegalArgumentException(
                        "Path akar" + rootPath + " ini bukan folder" +
                        "File kontain" + filePath);
            }
            EntryInfo parent = getNode(filePath);
            selectedFiles.addElement(parent);
            // The selected entry itself is always added; its descendants are added only when not
            // already present.
            collectDescendants(selectedFiles, parent);
        }
        sortByPath(selectedFiles);
        EntryInfo entry;
        while (!selectedFiles.isEmpty()) {
            entry = (EntryInfo)selectedFiles.pop();
            filePath = entry.path;
			AppLog.getInstance().fine("Membuka" + filePath + " ke folder" + destinationPath + " dengan akar path" + rootPath);
			if (progressListener != null) {
				progressListener.onProgress(filePath, 0);
			}
			String relativePath = rootPath == null ? filePath : filePath.substring(rootPath.length());
			// A ".." segment anywhere in the relative path is rejected before anything is opened.
			if (hasParentSegment(relativePath)) {
				throw new IllegalArgumentException("Path tidak valid: " + filePath);
			}
			newFilePath = destinationPath + relativePath;
			Folders.create(newFilePath);
			FileConnection outputConnection = null;
			try {
				outputConnection = (FileConnection) Connector.open(newFilePath, Connector.READ_WRITE);
				if (filePath.endsWith("/")) {
                    if (!outputConnection.exists()) { outputConnection.mkdir(); }
                } else {
                    // An existing file is deleted and created again, so no old bytes remain beyond
                    // the new length.
                    if (outputConnection.exists()) { 
                        outputConnection.delete(); 
                    }
                    outputConnection.create();
                    BufferedFileWriter writer = null;
                    try {
                        // The writer is closed in its finally block even when writeFile throws;
                        // the connection is closed by the outer finally block.
                        writer = new BufferedFileWriter(outputConnection.openOutputStream(), bufferSize);
                        writeFile(filePath, writer);
                    } finally {
                        if (writer != null) { writer.close(); }
                    }
                }
			} finally {
				if (outputConnection != null) { outputConnection.close(); }
			}
            System.gc();
        }
    }
   
    /**
     * Turns "\" into "/" and checks every segment, including the last: "a/../b" and "..\x" match,
     * but "a..b" does not. The "<=" bound lets a path that ends in "/" have its empty trailing
     * segment checked, and the loop stops after it.
     */
    private static boolean hasParentSegment(String path) {
        String normalized = path.replace('\\', '/');
        int start = 0;
        while (start <= normalized.length()) {
            int end = normalized.indexOf('/', start);
            if (end < 0) { end = normalized.length(); }
            if (normalized.substring(start, end).equals("..")) { return true; }
            start = end + 1;
        }
        return false;
    }

    /**
     * Depth-first: each child is added when it is not already in container, then any folder child
     * is descended into.
     */
    private void collectDescendants(Vector container, EntryInfo parent) {
        if (parent.isFolder()) {
            EntryInfo child;
            Enumeration children = parent.children.elements();
            while (children.hasMoreElements()) {
                child = (EntryInfo)children.nextElement();
                if (!container.contains(child)) { container.addElement(child); }
                if (child.isFolder()) { collectDescendants(container, child); }
            }
        }
    }
    
    /**
     * Needs a source or target path and no connection still open. The source connection stays null
     * when there is no source path or the file does not exist yet. Output goes to targetPath, or
     * to sourcePath when no target is set; when it matches the source ignoring case, ".tmp" is
     * appended so the source can still be read while the output is written.
     */
    protected final void openConnections() throws IOException {
        if (sourcePath == null && targetPath == null) {
            throw new EmptyPathException("Kau tak dapat menyimpan file sekarang");
        } else if (sourceConnection != null || tempConnection != null) {
            throw new IllegalStateException("Previous connections are still active");
        }
        
        if (sourcePath == null) {
            sourceConnection = null;
        } else {
            AppLog.getInstance().fine("Membuka koneksi masuk ke file" + sourcePath);
            sourceConnection = (FileConnection) Connector.open(sourcePath, Connector.READ_WRITE);
            if (!sourceConnection.exists()) { //source file does not exist yet
                sourceConnection.close();
                sourceConnection = null;
            }
        }
        
        String outPath = targetPath == null ? sourcePath : targetPath;
        usesTempFile = outPath.equalsIgnoreCase(sourcePath);
        if (usesTempFile) {
            outPath += ".tmp";
        }
        AppLog.getInstance().fine("Membuka koneksi luar ke file" + outPath);
        tempConnection = (FileConnection)Connector.open(outPath);
        // Output left over from an earlier run is deleted, so the output always starts empty.
        if (tempConnection.exists()) { tempConnection.delete(); }
        tempConnection.create();
    }
    
    /**
     * On success with a temp file, the source is deleted and the ".tmp" output is renamed to the
     * source name. After any success, the output becomes the new sourcePath and targetPath is
     * cleared, so later saves default to it. On failure the output is deleted, whether it is a
     * temp file or a separate target. Both connections are closed and set to null either way.
     */
    protected final void closeConnections(boolean persistChanges) throws IOException {
        AppLog.getInstance().fine("Operasi sukses:" + persistChanges);
        if (tempConnection != null) {
            if (persistChanges) {
                if (usesTempFile) {
                    AppLog.getInstance().fine("Menghapus sumber file untuk menimpa sementara");
                    if (sourceConnection != null) {
                        sourceConnection.delete();                    
                    }
                    
                    AppLog.getInstance().fine("Timpa dengan file sementara");
                    String name = tempConnection.getName();
                    // Strips exactly the ".tmp" suffix that openConnections added.
                    tempConnection.rename(name.substring(0, name.length() - ".tmp".length()));
                }
                sourcePath = tempConnection.getURL();
                targetPath = null;
            } else {
                AppLog.getInstance().fine("Menghapus file yang dibuat");
                tempConnection.delete();
            }
            AppLog.getInstance().fine("Menghapus koneksi keluar");
            tempConnection.close();
            tempConnection = null;
        }
        
        if (sourceConnection != null) {
            AppLog.getInstance().fine("Menghapus koneksi masuk");
            sourceConnection.close();
            sourceConnection = null;
        }
    }

    public void abort() throws IOException {         
        // The output is deleted only when it is a temp file; a separate target file is kept, and
        // either connection is closed.
        if (tempConnection != null) {
            if (usesTempFile) {
                tempConnection.delete();
            }
        	tempConnection.close ();
        	tempConnection = null;
        }
        if (sourceConnection != null) {
        	sourceConnection.close ();
        	sourceConnection = null;
        }
    }

    /**
     * Default used until setTempDirectory replaces it.
     */
    protected static String tempFilePath = "file:///c:/other/PowerGraspTempFile.tmp";

    /**
     * Gives the same result as countNodes, but publicly.
     */
    public final int countAllNodes() {
        return countDescendants(root);
    }
    
    /**
     * Reads from the change log, not the tree, so an entry present in the tree can still have no
     * attributes here.
     */
    public final Attributes getEntryInfo(String path) {
        return changeLog.getAttributes(stripLeadingSlash(path));
    }
    
    /**
     * The source path is preferred, so after a successful save the old target is no longer
     * reported.
     */
    public final String getPath() {
        return sourcePath == null ? targetPath : sourcePath;
    }
    
    public final void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }
    
    public final void setListener(ProgressListener listener) {
        this.listener = listener;
    }
}
