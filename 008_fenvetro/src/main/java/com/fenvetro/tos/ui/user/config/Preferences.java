package com.fenvetro.tos.ui.user.config;

import com.fenvetro.logging.Logging;
import com.fenvetro.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NonNls;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Contains user preferences collected in the hierarchical tree.</p>
 * <p>Each preferences is supposed to know where it is in the user preferences tree, as well
 * as the list of its descendants and a map of key-value pairs containing personalized settings itself.</p>
 */
public interface Preferences {

    /**
     * Returns list of children preferences nodes
     *
     * @return preferences children nodes
     */
    String[] childrenNames();

    /**
     * Returns the parent node for this node
     *
     * @return the parent node
     */
    Preferences parent();

    /**
     * Returns the child node with the specified name.
     * <br/><br/><b>Example:</b><br/>
     * <pre>
     *     parent().node("child1");
     * </pre>
     *
     * @param nodeName name of the child node to return
     * @return child node
     */
    Preferences node(@NonNls String nodeName);

    /**
     * <p>Should be used to propagate child node rename events up the user preferences tree to all node
     * non-direct ancestors that may depend on it. The parent node of the renamed one should
     * propagate call of this method further up to its parents.</p>
     *
     * @param oldName old name of the renamed node
     * @param newName new name of the renamed node
     * @return <code>true</code> when propagation is finished, <code>false</code> otherwise (either propagation
     * is in progress or has failed)
     */
    boolean onChildrenNodeRenamed(@NonNls String oldName, @NonNls String newName);

    /**
     * <p>Should be used to propagate property rename events up the user preferences tree to all node
     * non-direct ancestors that may depend on it.</p>
     *
     * @param oldName old name of the renamed property
     * @param newName new name of the renamed property
     * @return {@code true} if business logic that depends on the property has processed rename request,
     * {@code false} otherwise
     */
    boolean renameProperty(@NonNls String oldName, @NonNls String newName);

    /**
     * Removes entire subtree, including the node itself.
     */
    void removeNode();

    /**
     * Returns node's name.
     *
     * @return node's name
     */
    @NonNls
    String name();

    /**
     * Sets new node's name.
     *
     * @param name new node's name
     */
    void setName(@NonNls String name);


    /**
     * Exports subtree into XML to the specified output stream.
     *
     * @param os OutputStream to write to
     */
    void exportSubtree(OutputStream os) throws IOException;


    /**
     * Exports subtree into XML to the specified writer.
     *
     * @param writer Writer to write to
     */
    void exportSubtree(Writer writer);

    /**
     * Imports XML file contents to the current node.
     *
     * @param is      InputStream to read from
     * @param charset charset to use
     * @throws IOException InputStream I/O exception
     */
    void importPreferences(InputStream is, Charset charset) throws IOException;

    /**
     * Returns all keys that have an associated value.
     *
     * @return a set of the keys that have an associated value.
     */
    @NonNls
    Set<String> keys();

    /**
     * Returns the value associated with the specified key.  Returns the specified def if there is no value
     * associated with the key or associated value has different type.
     *
     * @param key key whose associated value is to be returned.
     * @param def the value to be returned in the event that this node has no value associated with key.
     * @return the value associated with key, or def if no value is associated with key
     */
    String get(@NonNls String key, String def);

    /**
     * Associates the specified value with the specified key in this node.
     *
     * @param key   key with which the specified value is to be associated.
     * @param value value to be associated with the specified key.
     */
    void put(@NonNls String key, @NonNls String value);

    /**
     * Removes the value associated with the specified key in this node, if
     * any.
     *
     * @param key key whose mapping is to be removed from this node.
     */
    void remove(@NonNls String key);

    /**
     * Removes all keys from the node.
     */
    void clear();

    /**
     * Tests whether preferences node has neither child nodes nor keys values.
     *
     * @return <code>true</code> if there are neither child nodes nor keys values, <code>false</code> otherwise
     */
    boolean isEmpty();

    /**
     * Detects if specified node is a preferences' direct children
     *
     * @param nodeName name of the node to test
     * @return <code>true</code> if the given node is one of preferences children
     */
    boolean hasNode(@NonNls String nodeName);

    /**
     * Wrapper-adapter for <code>put(String key, String value)</code> method
     *
     * @param key key with which the specified value is to be associated.
     * @param val value to be associated with the specified key.
     * @param <T> type of the value
     */
    default <T> void put(@NonNls final String key, @NonNls T val) {
        // A null value is passed through as null rather than as the text "null"; any other value
        // is stored as its toString() result.
        put(key, val == null ? null : val.toString());
    }

    /**
     * The Node decides how the value is encoded and under which key it is stored.
     */
    default <T> void put(@NonNls Node<T> key, @NonNls T val) {
        key.put(this, val);
    }

    /**
     * Boolean.valueOf yields true only for "true" in any letter case, so any other stored text
     * reads as false, not as def.
     */
    default boolean get(@NonNls String property, boolean def) {
        return get(property, def, Boolean.class);
    }

    /**
     * Based on desired type, retrieves value associated with the specified key
     *
     * @param property key whose associated value is to be returned.
     * @param def      the value to be returned in the event that this node has no value associated with key.
     * @param type     the type whose static {@code valueOf(String)} method parses the stored value.
     * @return the value associated with key, or def if no value is associated with key
     */
    default <T> T get(@NonNls final String property, final T def, final Class<T> type) {
        // The empty string doubles as the missing marker, so an empty stored value also returns
        // def.
        try {
            String value = get(property, "");
            // Reflectively calls the static valueOf(String) of type; for example, Integer.class
            // turns "42" into 42.
            return value.isEmpty() ? def : (T) type.getMethod("valueOf", String.class).invoke(null, value);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Falls back to the node's own default value.
     */
    default <T> T get(Node<T> property) {
        return property.get(this, property.defValue);
    }

    default <T> T get(Node<T> property, T defVal) {
        return property.get(this, defVal);
    }

    class Util {
        private static final Logging log = Logging.getLogging(Preferences.class);


        @NonNls
        private static final String PREFERENCES = "PREFERENCES";

        /**
         * Null if the factory cannot build a parser.
         */
        private static final DocumentBuilder DOCUMENT_BUILDER;

        private Util() {}

        /**
         * <p>Copies all keys values and child nodes from one node to another.</p>
         *
         * @param source      node to copy from
         * @param destination node to copy to
         */
        public static void copyNodeContent(Preferences source, Preferences destination) {
            // A null on either side makes the copy a no-op.
            if (source == null || destination == null) {
                return;
            }
            Set<String> set = source.keys();
            for (String key : set) {
                // Keys only in destination are kept; matching keys are overwritten with the source
                // value.
                destination.put(key, source.get(key, null));
            }
            String[] children_names = source.childrenNames();
            for (String name : children_names) {
                copyNodeContent(source.node(name), destination.node(name));
            }
        }

        /**
         * Children are handled first, so a parent left empty by their removal is removed in the
         * same pass; the node passed in can be removed too.
         */
        public static void removeEmptyNodes(Preferences node) {
            for (String childName : node.childrenNames()) {
                removeEmptyNodes(node.node(childName));
            }

            if (node.isEmpty()) {
                node.removeNode();
            }
        }


        public static Document toXML(Preferences node) {
            Document document = DOCUMENT_BUILDER.newDocument();
            // The outer PREFERENCES element wraps an element for the node itself, which
            // fillElement adds.
            Element root = document.createElement(PREFERENCES);
            fillElement(root, node);
            document.appendChild(root);
            return document;
        }

        static {
            DocumentBuilder documentBuilder;

            try {
                DocumentBuilderFactory factory = Utilities.newSafeDocumentBuilderFactory();
                factory.setIgnoringElementContentWhitespace(true);
                documentBuilder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                documentBuilder = null;
            }

            // The final field is assigned once, after the try, so both outcomes go through one
            // assignment.
            DOCUMENT_BUILDER = documentBuilder;
        }

        private static void fillElement(Element node, Preferences preferences) {
            Element element;
            final String nodeName;
            try {
                // XML names cannot contain spaces, so they become underscores; a null name falls
                // back to PREFERENCES.
                nodeName = normalizeKey(preferences.name());

                element = node.getOwnerDocument().createElement(nodeName == null ? PREFERENCES : nodeName);
            } catch (DOMException e) {
                return;
            }
            node.appendChild(element);

            for (String key : preferences.keys()) {
                String value = preferences.get(key, null);

                // Keys whose value is null are not written at all.
                if (value != null) {
                    try {
                        // A key that is not a valid attribute name drops only that attribute; the
                        // loop continues.
                        element.setAttribute(normalizeKey(key), value);

                        // Only logs; the value has already been written.
                        if (detectNonEnglish(nodeName) || detectNonEnglish(key) || detectNonEnglish(value)) {
                            log.warn(String.format("Non-english character is detected. Node name: %s, key: %s, value: %s",
                                nodeName, key, value));
                        }
                    } catch (DOMException ignored) {}
                }
            }

            String[] names = preferences.childrenNames();
            for (String name : names) {
                fillElement(element, preferences.node(name));
            }
        }

        /**
         * For example, "Window Size" becomes "Window_Size"; other characters are left as they are.
         */
        private static String normalizeKey(String key) {
            if (key != null && key.contains(" ")) {
                return key.replace(" ", "_");
            }
            return key;
        }

        private static boolean detectNonEnglish(String value) {
            // Only ideographic code points count, so accented Latin letters do not trigger the
            // warning.
            return value != null && value.codePoints().anyMatch(Character::isIdeographic);
        }
    }
}
