package com.fenvetro.jnlp.settings;

import com.fenvetro.jnlp.platform.PlatformAppInfo;
import com.fenvetro.jnlp.platform.PlatformProtocol;
import com.fenvetro.jnlp.platform.PlatformUtil;
import com.fenvetro.jnlp.platform.impl.unix.mac.MacCommandUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import org.jetbrains.annotations.Nullable;

/**
 * Reads and updates the Info.plist of the macOS application bundle: bundle id, URL schemes, JVM
 * version and JVM options. Properties are the string entries of the top-level dictionary.
 */
public class InfoPlistManager extends SettingsManager {
    private static final String INFO_PLIST_PATH = "Contents" + File.separator + "Info.plist";
    private static final String BUNDLE_ID_PREFIX = "com.fenvetro.";
    private static final String KEY_BUNDLE_ID = "CFBundleIdentifier";
    private static final String KEY_URL_TYPES = "CFBundleURLTypes";
    private static final String KEY_URL_NAME = "CFBundleURLName";
    private static final String KEY_URL_SCHEMES = "CFBundleURLSchemes";
    private static final String KEY_JVM_VERSION = "JVMVersion";
    private static final String KEY_JVM_OPTIONS = "JVMOptions";

    @Nullable
    private Document document;

    /**
     * Works with the Info.plist of the bundle in the application folder.
     */
    public InfoPlistManager() {
        super(getInfoPlist());
    }

    public static File getInfoPlist() {
        return new File(MacCommandUtils.getAppFile(PlatformAppInfo.getApplicationRoot()), INFO_PLIST_PATH);
    }

    /**
     * @throws FileNotFoundException when the bundle has no Info.plist
     */
    public static InfoPlistManager getInstanceUsingAppRoot() throws Exception {
        File infoPlist = getInfoPlist();
        if (!infoPlist.isFile()) {
            throw new FileNotFoundException("Info.plist not found: " + infoPlist.getAbsolutePath());
        }
        return new InfoPlistManager();
    }

    @Override
    public void clear() {
        super.clear();
        document = null;
    }

    @Override
    public void load(InputStream in) throws IOException {
        clear();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The DOCTYPE names Apple's DTD by URL; it is not fetched.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            document = factory.newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Cannot parse Info.plist", e);
        }
    }

    @Override
    public void store(OutputStream out) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            DocumentType doctype = getDocument().getDoctype();
            if (doctype != null) {
                transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
                transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
            }
            transformer.transform(new DOMSource(getDocument()), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IOException("Cannot write Info.plist", e);
        }
    }

    @Override
    @Nullable
    public String getProperty(String name) {
        Element value = findValue(getDict(), name);
        return value != null && "string".equals(value.getTagName()) ? value.getTextContent() : null;
    }

    @Override
    public void setProperty(String name, String value) {
        setValue(name, createString(value));
    }

    /**
     * Registers each protocol of {@link PlatformProtocol} as a URL scheme of the bundle.
     *
     * @return true when the entry changed
     */
    public boolean updateURLTypes() {
        Element types = getDocument().createElement("array");
        for (PlatformProtocol protocol : PlatformProtocol.values()) {
            Element type = getDocument().createElement("dict");
            appendEntry(type, KEY_URL_NAME, createString(protocol.getPrefix()));
            appendEntry(type, KEY_URL_SCHEMES, createStringArray(List.of(protocol.getPrefix())));
            types.appendChild(type);
        }
        return setValue(KEY_URL_TYPES, types);
    }

    /**
     * Sets the bundle id from the application's module name, e.g. "com.fenvetro.client".
     *
     * @return true when the id changed
     */
    public boolean updateBundleId() {
        return setValue(KEY_BUNDLE_ID, createString(BUNDLE_ID_PREFIX + AppInfo.getAppModuleName()));
    }

    /**
     * Asks for at least the Java version the clients need, e.g. "21+".
     */
    public void fixJVMVersion() {
        setValue(KEY_JVM_VERSION, createString(PlatformUtil.JAVA_MIN_VERSION_FOR_CLIENTS + "+"));
    }

    /**
     * Copies the options of a vmoptions file into the bundle's JVM options and stores the plist
     * when they changed. Blank lines, comments and the class path are not options the bundle takes.
     *
     * @return true when the plist was updated; false also when the bundle has no Info.plist
     */
    public boolean updateVmOptions(List<String> vmOptionLines) throws IOException {
        if (!getFile().isFile()) {
            return false;
        }
        load();
        List<String> options = new ArrayList<>();
        for (String line : vmOptionLines) {
            String option = line.trim();
            if (!option.isEmpty() && !option.startsWith("#") && !option.startsWith("-classpath")) {
                options.add(option);
            }
        }
        if (!setValue(KEY_JVM_OPTIONS, createStringArray(options))) {
            return false;
        }
        return store(true);
    }

    private Document getDocument() {
        if (document == null) {
            throw new IllegalStateException("Info.plist is not loaded: " + getFile());
        }
        return document;
    }

    private Element getDict() {
        Element dict = firstChildElement(getDocument().getDocumentElement());
        if (dict == null || !"dict".equals(dict.getTagName())) {
            throw new IllegalStateException("Info.plist has no top-level dict: " + getFile());
        }
        return dict;
    }

    /**
     * Replaces the value of a top-level key, adding the key when absent. An equal value leaves the
     * document untouched.
     *
     * @return true when the document changed
     */
    private boolean setValue(String key, Element value) {
        Element dict = getDict();
        Element old = findValue(dict, key);
        if (old != null && sameValue(old, value)) {
            return false;
        }
        if (old != null) {
            dict.replaceChild(value, old);
        } else {
            appendEntry(dict, key, value);
        }
        setChanged(true);
        return true;
    }

    /**
     * Compares tags, the text of leaf elements and the children in order; whitespace between
     * elements does not count.
     */
    private static boolean sameValue(Element a, Element b) {
        if (!a.getTagName().equals(b.getTagName())) {
            return false;
        }
        Element childA = firstChildElement(a);
        Element childB = firstChildElement(b);
        if (childA == null && childB == null) {
            return a.getTextContent().trim().equals(b.getTextContent().trim());
        }
        while (childA != null && childB != null) {
            if (!sameValue(childA, childB)) {
                return false;
            }
            childA = nextElement(childA);
            childB = nextElement(childB);
        }
        return childA == null && childB == null;
    }

    @Nullable
    private static Element findValue(Element dict, String key) {
        for (Element child = firstChildElement(dict); child != null; child = nextElement(child)) {
            if ("key".equals(child.getTagName()) && key.equals(child.getTextContent().trim())) {
                return nextElement(child);
            }
        }
        return null;
    }

    private void appendEntry(Element dict, String key, Element value) {
        Element keyElement = getDocument().createElement("key");
        keyElement.setTextContent(key);
        dict.appendChild(keyElement);
        dict.appendChild(value);
    }

    private Element createString(String text) {
        Element element = getDocument().createElement("string");
        element.setTextContent(text);
        return element;
    }

    private Element createStringArray(List<String> texts) {
        Element array = getDocument().createElement("array");
        for (String text : texts) {
            array.appendChild(createString(text));
        }
        return array;
    }

    @Nullable
    private static Element firstChildElement(Node parent) {
        Node child = parent.getFirstChild();
        while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    @Nullable
    private static Element nextElement(Node node) {
        Node next = node.getNextSibling();
        while (next != null && next.getNodeType() != Node.ELEMENT_NODE) {
            next = next.getNextSibling();
        }
        return (Element) next;
    }
}
