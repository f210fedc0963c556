/*
 * Loads an XML file into a DOM node and strips text nodes that hold only whitespace. The file
 * overload closes its stream after parsing. The stream overload runs a transformer from the
 * Utilities factory into a DOMResult, then uses reflection to clear a per-thread reader cache in
 * the JDK's internal XMLReaderManager. removeWhitespaceTextNodes selects blank text nodes with
 * XPath and detaches each one from its parent.
 */
package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.util.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains common utilities for working with xml.
 */
public class XMLUtils {

	private static final Logging log = Logging.getLogging(XMLUtils.class);

	private XMLUtils() {}

	/**
	 * Loads xml from specified file.
	 */
	public static Node loadDocument(File file) throws IOException, TransformerException {
		try (FileInputStream fis = new FileInputStream(file)) {
			return loadDocument(fis);
		}
	}

	/**
	 * Loads xml from specified stream.
	 */
	private static Node loadDocument(InputStream is) throws TransformerException {
		Transformer transformer = Utilities.newSafeSAXTransformerFactory().newTransformer();
		try {
			DOMResult result = new DOMResult();
			transformer.transform(new StreamSource(is), result);
			return result.getNode();
		} finally {
			// Placed in finally so the cache is cleared even when the transform throws.
			fixXalanMemoryLeak();
		}
	}

	/**
	 * See com.sun.org.apache.xml.internal.utils.XMLReaderManager.m_readers
	 * memory leak fix
	 */
	private static void fixXalanMemoryLeak() {
		try {
			Class<?> clazz = Class.forName("com.sun.org.apache.xml.internal.utils.XMLReaderManager");
			Field sf = clazz.getDeclaredField("m_singletonManager");
			sf.setAccessible(true);
			Field f = clazz.getDeclaredField("m_readers");
			f.setAccessible(true);
			// m_singletonManager is static, hence get(null). Its m_readers value is cast to
			// ThreadLocal, and setting it to null drops only the current thread's cached readers.
			Object o = f.get(sf.get(null));
			if (o != null)
				((ThreadLocal) o).set(null);
		} catch (Exception e) {
			// Reflection failures, such as a missing class or denied access, are only logged, so
			// loading still returns the parsed node.
			log.error("fixXalanMemoryLeak() failed", e);
		}
	}

	/**
	 * Removes text nodes that contain only whitespace (excluding &nbsp;).
	 *
	 * @param node the initial node.
	 */
	public static void removeWhitespaceTextNodes(Node node) {
		XPathFactory xpathFactory = XPathFactory.newInstance();
		NodeList emptyTextNodes;

		try {
			// normalize-space trims only XML whitespace (space, tab, CR, LF). Text made of U+00A0
			// therefore does not match and is kept.
			XPathExpression xpathExp = xpathFactory.newXPath().compile("//text()[normalize-space(.) = '']");
			emptyTextNodes = (NodeList) xpathExp.evaluate(node, XPathConstants.NODESET);
		}
		catch (XPathExpressionException e) {
			// If the expression fails to compile, the node is left unchanged and no error is
			// reported.
			return;
		}
		if (emptyTextNodes == null) return;

		for (int i = 0; i < emptyTextNodes.getLength(); i++) {
			Node emptyTextNode = emptyTextNodes.item(i);
			emptyTextNode.getParentNode().removeChild(emptyTextNode);
		}
	}

}
