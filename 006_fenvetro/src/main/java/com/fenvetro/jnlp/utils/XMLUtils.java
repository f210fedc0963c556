package com.fenvetro.jnlp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes DOM documents through the JDK's XML transformer.
 */
public final class XMLUtils {

    private XMLUtils() {
    }

    /**
     * @return the loaded document node
     */
    public static Node loadDocument(File file) throws IOException, TransformerException {
        try (InputStream in = new FileInputStream(file)) {
            return loadDocument(in, false);
        }
    }

    /**
     * @param closeStream whether the stream is closed once read
     * @return the loaded document node
     */
    public static Node loadDocument(InputStream in, boolean closeStream) throws IOException, TransformerException {
        try {
            DOMResult result = new DOMResult();
            TransformerFactory.newInstance().newTransformer().transform(new StreamSource(in), result);
            return result.getNode();
        } finally {
            if (closeStream) {
                in.close();
            }
        }
    }

    public static void storeDocument(Document document, File file) throws IOException, TransformerException {
        try (OutputStream out = new FileOutputStream(file)) {
            storeDocument(document, out);
        }
    }

    /**
     * Writes the document indented, in UTF-8. The stream is not closed.
     */
    public static void storeDocument(Document document, OutputStream out) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(document), new StreamResult(out));
    }

    /**
     * The first child that is an element, or null when there is none.
     */
    @Nullable
    public static Node findFirstChildElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return child;
            }
        }
        return null;
    }

    public static boolean isElement(String name, Node node) {
        return node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName());
    }
}
