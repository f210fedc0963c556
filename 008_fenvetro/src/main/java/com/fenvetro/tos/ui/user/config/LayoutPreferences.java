/*
 * Keeps layout settings as an in-memory tree in which each node holds sorted string properties and
 * sorted named child nodes, and reads and writes that tree as brace-delimited text. Export writes
 * a "{name" line, one "key=value" line per property with backslashes and newlines escaped, each
 * child recursively, and then a "}" line. Import reads the same format line by line, recursing on
 * each "{name" line until the matching "}". Keys and child names are normalized to upper case
 * before being stored, so lookups do not depend on case. A DOM tree can also be loaded, with
 * attributes mapped to properties and child nodes mapped to child preferences.
 */
package com.fenvetro.tos.ui.user.config;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class LayoutPreferences implements Preferences, Comparable<LayoutPreferences> {

    /**
     * Node name compared case-insensitively during import to give that block its own handling.
     */
    @NonNls
    private static final String CHART_ENTITIES_CACHE_NODE_NAME = CachedLayoutConfigurationManager.Node.CHART_ENTITIES.getNodeName();

    @NonNls
    private static final String UTF_8 = "UTF-8";

    /**
     * Layout file named layout_preferences.ini in the directory returned by
     * IniFile.getStartupDir().
     */
    public static final File PREFERENCES_FILE_NAME = new File(IniFile.getStartupDir(), "layout_preferences.ini");

    /**
     * UTF-8 is chosen when the JVM supports it and the file is null, missing, empty or starts with
     * the byte '{'; otherwise the platform default is used, e.g. a file starting with "{" is read
     * as UTF-8.
     */
    public static Charset getImportCharset(File file) {
        return Charset.isSupported(UTF_8) && isUTF8Encoded(file) ? Charset.forName(UTF_8) : Charset.defaultCharset();
    }

    private static Charset getExportCharset() {
        return Charset.isSupported(UTF_8) ? Charset.forName(UTF_8) : Charset.defaultCharset();
    }

    /**
     * A missing file counts as UTF-8, matching the charset export would write; a read failure
     * counts as not UTF-8.
     */
    private static boolean isUTF8Encoded(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        try {
            return readUTF8Encoded(file);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks only the first byte; -1 means the file is empty.
     */
    private static boolean readUTF8Encoded(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            int read = in.read();
            if (read == -1 || read == '{') {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            in.close();
        }
    }

    /**
     * TreeMap keyed by normalized child name, so export lists children in key order.
     */
    private final Map<String, LayoutPreferences> children = new TreeMap<>();
    /**
     * TreeMap keyed by normalized key, so export lists properties in key order.
     */
    private final Map<String, String> props = new TreeMap<>();
    private String name;

    private Preferences parent;

    @Override
    public String[] childrenNames() {
        return children.keySet().toArray(new String[children.size()]);
    }

    @Override
    public Preferences parent() {
        return parent;
    }

    /**
     * Detaches this node using its name as the key; the parent must be a LayoutPreferences because
     * of the cast.
     */
    @Override
    public void removeNode() {
        if (parent != null) {
            ((LayoutPreferences) parent).children.remove(name);
        }
        parent = null;
    }

    /**
     * Get-or-create: "my chart" and "MY_CHART" both normalize to "MY_CHART" and return the same
     * child.
     */
    @Override
    public Preferences node(String child_name) {
        child_name = normalizeKey(child_name);

        LayoutPreferences n = children.get(child_name);
        if (n == null) {
            children.put(child_name, n = new LayoutPreferences());
            n.parent = this;
            n.name = child_name;
        }
        return n;
    }

    @Override
    public boolean renameProperty(String name, String newName) {
        String value = props.remove(name);
        if (value == null) {
            return false;
        }
        props.put(newName, value);
        return true;
    }

    /**
     * Re-keys the child entry under newName as given, without normalizing; setName calls this.
     */
    @Override
    public boolean onChildrenNodeRenamed(String name, String newName) {
        LayoutPreferences value = children.remove(name);
        if (value == null) {
            return false;
        }
        children.put(newName, value);
        return true;
    }

    @Override
    public int compareTo(LayoutPreferences o) {
        return TosMath.compare(name, o.name());
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Equality and hashCode both depend only on the name, so same-named nodes in different parts
     * of the tree compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LayoutPreferences) {
            return compareTo((LayoutPreferences) obj) == 0;
        }
        return false;
    }

    @Override
    public String name() {
        return name;
    }

    /**
     * Returns early for an unchanged name; otherwise the parent moves its map entry to the new
     * name.
     */
    @Override
    public void setName(String name) {
        if (TosMath.equals(this.name, name)) {
            return;
        }

        String oldName = this.name;
        this.name = name;

        if (parent != null) {
            parent.onChildrenNodeRenamed(oldName, name);
        }
    }

    /**
     * Writes UTF-8 where supported, so the leading '{' later makes getImportCharset pick UTF-8
     * again.
     */
    @Override
    public void exportSubtree(OutputStream os) throws IOException {
        Writer writer = new OutputStreamWriter(os, getExportCharset());
        exportSubtree(writer);
    }

    /**
     * For node "A" with X=1 and an empty child "B", the output is the lines "{A", "X=1", "{B",
     * "}", "}"; a null name writes a bare "{".
     */
    @Override
    public void exportSubtree(Writer w) {
        PrintWriter writer = w instanceof PrintWriter ? (PrintWriter) w : new PrintWriter(w, true);
        writer.println("{" + (name == null ? "" : name));
        if (!props.isEmpty()) {
            for (Map.Entry<String, String> e : props.entrySet()) {
                writer.println(e.getKey() + "=" + escape(e.getValue()));
            }
        }
        for (LayoutPreferences p : children.values()) {
            // Each child gets the raw writer and wraps it again; every line goes out through an
            // auto-flushing println, so the lines stay in order.
            p.exportSubtree(w);
        }
        writer.println("}");
    }

    /**
     * Each character becomes at most two, so a buffer of twice the length is enough; the original
     * string is returned when nothing was escaped, e.g. "a\nb" becomes the four characters a,
     * backslash, n, b.
     */
    private static String escape(String input) {
        char[] result = new char[2 * input.length()];
        int k = 0;
        int n = input.length();
        for (int i = 0; i < n; i++) {
            char c = input.charAt(i);
            if (c == '\\') {
                result[k++] = '\\';
                result[k++] = '\\';
            } else if (c == '\n') {
                result[k++] = '\\';
                result[k++] = 'n';
            } else {
                result[k++] = c;
            }
        }
        return k == input.length() ? input : new String(result, 0, k);
    }

    /**
     * Reverses escape: a backslash followed by 'n' becomes a newline, and a double backslash
     * becomes one backslash.
     */
    private static String unescape(String input) {
        char[] result = new char[input.length()];
        int k = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '\\') {
                c = input.charAt(++i);
                if (c == '\\') {
                    result[k++] = '\\';
                } else if (c == 'n') {
                    result[k++] = '\n';
                }
            } else {
                result[k++] = c;
            }
        }
        return k == input.length() ? input : new String(result, 0, k);
    }

    /**
     * Imports the preferences from the specified {@code is} into the root node.
     *
     * @throws IOException if {@code is} throw this exception
     */
    @Override
    public void importPreferences(InputStream is, Charset charset) throws IOException {
        // Every node forwards to the shared static root, so an import always fills the whole tree,
        // whichever node it is called on.
        if (this != root) {
            root.importPreferences(is, charset);
        } else {
            importNode(is, charset);
        }
    }

    /**
     * Closing the reader also closes the stream passed in.
     */
    protected void importNode(InputStream in, Charset charset) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
        try {
            importNode(this, reader, true);
        } finally {
            reader.close();
        }
    }

    /**
     * Builds a detached, unnamed node from text; a leading bare "{" is skipped, so its properties
     * land on the new node itself.
     */
    public static Preferences buildNode(String configString) throws IOException {
        Preferences preferences = new LayoutPreferences();
        importNode(preferences, new StringReader(configString), true);

        return preferences;
    }

    /**
     * With normalize, child names go through node(); without it, a child keeps its raw name and is
     * stored under the upper-cased name.
     */
    public static void importNode(Preferences prefs, Reader r, boolean normalize) throws IOException {
        final BufferedReader reader = r instanceof BufferedReader ? (BufferedReader) r : new BufferedReader(r);
        doImportNode(prefs, normalize, reader);
    }

    private static void doImportNode(Preferences prefs, boolean normalize, BufferedReader reader)
        throws IOException {
        // A single pass over the reader; nested calls consume lines from the same reader.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (line.isEmpty()) {
                continue;
            }

            // Returns to the caller, whose loop goes on with the parent's next line.
            if (line.charAt(0) == '}') {
                // end of the current node
                break;
            }

            // Lines starting with '{' open a child; a bare "{", as written for an unnamed node,
            // opens nothing, and the lines after it go to the current node.
            if (line.charAt(0) != '{') {    // assume "key=value" format

                int index = line.indexOf('=');
                // Skips lines without '=' or with an empty value, e.g. "A=" is skipped, and
                // "A=b=c" gives key A and value "b=c".
                if (index == -1 || index == line.length() - 1) {
                    continue;
                }

                String p_name = line.substring(0, index);
                String p_value = line.substring(index + 1);
                // The first value wins: a key already present, from an earlier line or an earlier
                // import, is not overwritten.
                if (prefs.get(p_name, null) == null) {
                    prefs.put(p_name, unescape(p_value));
                }
            } else {
                // node name
                if (!line.substring(1).isEmpty()) {
                    String nodename = line.substring(1);

                    Preferences child;
                    // This block is stored under the name exactly as read and replaces any
                    // existing entry instead of merging; its nested children keep their original
                    // case because normalize is false.
                    if (CHART_ENTITIES_CACHE_NODE_NAME.equalsIgnoreCase(nodename)) {
                        // make chart cache nodes accept lowercase symbols
                        LayoutPreferences layoutChild = new LayoutPreferences();
                        layoutChild.name = CHART_ENTITIES_CACHE_NODE_NAME;
                        doImportNode(layoutChild, false, reader);
                        ((LayoutPreferences) prefs).children.put(nodename, layoutChild);
                        layoutChild.parent = prefs;
                    } else {
                        // Normalized import merges repeated blocks into one child via node(); the
                        // raw path creates a new child each time, replacing any entry under the
                        // same upper-cased key.
                        if (normalize) {
                            child = prefs.node(nodename);
                        } else {
                            LayoutPreferences layoutChild = new LayoutPreferences();
                            layoutChild.name = nodename;
                            ((LayoutPreferences) prefs).children.put(nodename.toUpperCase(), layoutChild);
                            layoutChild.parent = prefs;
                            child = layoutChild;
                        }
                        doImportNode(child, normalize, reader);
                    }
                }
            }
        }
    }

    @Override
    public String get(String key, String def) {
        // Looks up the normalized key and returns def when it is absent.
        final String val = props.get(normalizeKey(key));
        return val == null ? def : val;
    }

    @Override
    public Set<String> keys() {
        return Collections.unmodifiableSet(props.keySet());
    }

    @Override
    public void put(String key, String value) {
        // Null values are ignored, so put cannot clear a key; use remove instead.
        if (value == null) {
            return;
        }

        props.put(normalizeKey(key), value);
    }

    @Override
    public void remove(String property_name) {
        props.remove(property_name);
    }

    @Override
    public void clear() {
        props.clear();
    }

    @Override
    public boolean isEmpty() {
        // Empty only when there are neither properties nor children.
        return props.isEmpty() && children.isEmpty();
    }

    @Override
    public boolean hasNode(String nodeName) {
        return children.keySet().contains(normalizeKey(nodeName));
    }

    @Override
    public String toString() {
        // Produces e.g. "[A], 1 property, 2 children" or "[A], empty".
        @NonNls StringBuilder result = new StringBuilder("[");
        result.append(name).append("], ");

        if (!isEmpty()) {
            result.append(props.size()).append(" propert").append((props.size() == 1 ? "y" : "ies")).append(", ");
            result.append(children.size()).append(" child").append((children.size() == 1 ? "" : "ren"));
        } else {
            result.append("empty");
        }
        return result.toString();
    }

    /**
     * Shared root that receives every importPreferences call and that LayoutPreferencesFactory
     * returns.
     */
    static final Preferences root = new LayoutPreferences();

    /**
     * Drops apostrophes, turns spaces and colons into underscores and upper-cases the result, e.g.
     * "Chart: It's" becomes "CHART__ITS".
     */
    private static String normalizeKey(String key) {
        if (key.contains("'")) {
            key = key.replace("'", "");
     }
        return key.replace(' ', '_').replace(':', '_').toUpperCase();
    }

    /**
     * The returned node keeps the raw DOM node name, while its descendants get normalized names.
     */
    public static Preferences loadFromXml(org.w3c.dom.Node node) {
        LayoutPreferences layoutPreferences = new LayoutPreferences();
        layoutPreferences.name = node.getNodeName();

        loadPreferencesFromNode(node, layoutPreferences);

        return layoutPreferences;
    }

    private static Preferences loadPreferencesFromNode(org.w3c.dom.Node node, Preferences preferences) {
        NamedNodeMap attributes = node.getAttributes();

        // Non-element DOM nodes such as text can have null attributes, hence the check.
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                org.w3c.dom.Node attribute = attributes.item(i);
                String key = attribute.getNodeName();
                String val = attribute.getNodeValue();

                preferences.put(key, val);
            }
        }

        NodeList childNodes = node.getChildNodes();
        // Each DOM child, including text nodes named "#text", becomes a child preference under its
        // normalized name, e.g. "#TEXT"; repeated element names merge into one child.
        for (int i = 0; i < childNodes.getLength(); i++) {
            org.w3c.dom.Node child = childNodes.item(i);
            loadPreferencesFromNode(child, preferences.node(child.getNodeName()));
        }
        return preferences;
    }
}
