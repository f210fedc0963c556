/*
 * Static helpers that rewrite an XML DOM configuration in place during version migrations. Each
 * public method compiles an XPath, evaluates it against the document, and then renames, converts,
 * moves or restructures the matched attribute or element. The mutating methods catch every
 * exception, log a warning and return, so a selector that matches nothing or a converter that
 * throws leaves that step undone while later migration steps still run. readAttribute likewise
 * yields null on any failure. replaceAttributeAndMove chains the private move and convert helpers.
 */
package com.fenvetro.tos.ui.user.config.versioning;

import com.fenvetro.logging.Logging;

import java.util.function.Function;
import java.util.stream.Stream;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jetbrains.annotations.NonNls;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@NonNls
public class MigrationUtil {

    private static final Logging log = Logging.getLogging(MigrationUtil.class);

    private MigrationUtil() {}

    /**
     * Returns the value of the first attribute the XPath selects. When nothing matches, the null
     * node makes getValue throw, and the catch turns that into a logged warning and a null result,
     * so callers must treat null as absent or unreadable.
     */
    public static String readAttribute(Document document, String xpath) {
        log.debug("Reading attribute by xpath " + xpath);
        try {
            XPathExpression xpathExp = createXPathExpression(xpath);
            Attr attribute = (Attr) xpathExp.evaluate(document, XPathConstants.NODE);
            return attribute.getValue();
        } catch (Exception e) {
            log.warn("Error during reading attribute", e);
            return null;
        }
    }

    /**
     * Converts the first matching attribute through valueConverter and stores the result under
     * newAttribute on the same element. Passing the old name as newAttribute just rewrites the
     * value.
     */
    public static void replaceAttribute(Document document, String xpath,
                                 String newAttribute, Function<String, String> valueConverter) {
        log.debug("Replacing attribute by xpath " + xpath);
        try {
            XPathExpression xpathExp = createXPathExpression(xpath);
            Attr attribute = (Attr) xpathExp.evaluate(document, XPathConstants.NODE);
            convertAttribute(newAttribute, valueConverter, attribute);
        } catch (Exception e) {
            log.warn("Error during migration", e);
        }
    }

    public static void replaceAttributeAndMove(Document document, String xpath, String newPath, String newName,
                                        Function<String, String> valueConverter) {
        log.debug("Replacing attribute with xpath " + xpath + "\nto" + newPath + newName);
        try {
            XPathExpression xpathExp = createXPathExpression(xpath);
            XPathExpression xpathNewExp = createXPathExpression(newPath);
            Attr oldAttribute = (Attr) xpathExp.evaluate(document, XPathConstants.NODE);
            Element newAttributePath = (Element) xpathNewExp.evaluate(document, XPathConstants.NODE);
            moveAttribute(oldAttribute, newAttributePath, newName);
            replaceAttribute(document, newPath + "/@" + newName, newName, valueConverter);
        } catch (Exception e) {
            log.warn("Error during migration", e);
        }
    }

    /**
     * A fresh factory and XPath object are built on every call, so no XPath state is shared
     * between calls.
     */
    private static XPathExpression createXPathExpression(String xpath) throws XPathExpressionException {
        XPathFactory xpathFactory = XPathFactory.newInstance();
        return xpathFactory.newXPath().compile(xpath);
    }

    /**
     * Applies the same conversion to every attribute in the node set. An exception on one item
     * ends the loop and leaves the remaining items unconverted.
     */
    public static void replaceAttributes(Document document, String xpath,
                                  String newAttribute, Function<String, String> valueConverter) {
        log.debug("Replacing attributes list by xpath " + xpath);
        try {
            XPathExpression xpathExp = createXPathExpression(xpath);
            NodeList list = (NodeList) xpathExp.evaluate(document, XPathConstants.NODESET);
            for (int i = 0; i < list.getLength(); i++) {
                convertAttribute(newAttribute, valueConverter, (Attr) list.item(i));
            }
        } catch (Exception e) {
            log.warn("Error during migration", e);
        }
    }

    /**
     * Any null argument makes this a silent no-op. Otherwise the value is taken as a string and
     * the attribute is removed from its owner before the value is set on the target element.
     */
    private static void moveAttribute(Attr oldAttribute, Element newAttributePath, String newAttributeName) {
        if (newAttributePath == null || oldAttribute == null || newAttributeName == null) {
            return;
        }
        String value = oldAttribute.getNodeValue();
        Element node = oldAttribute.getOwnerElement();
        node.removeAttribute(oldAttribute.getName());
        newAttributePath.setAttribute(newAttributeName, value);
        log.debug("Replaced attribute: " + oldAttribute.getNodeValue() + oldAttribute.getName() +
                " with: " + newAttributePath + newAttributeName);
    }

    /**
     * The converter runs before anything is removed, so a converter that throws leaves the
     * attribute untouched; a null attribute is ignored. With different names, the old attribute
     * disappears and the new one is added to the same owner element.
     */
    private static void convertAttribute(String newAttribute, Function<String, String> valueConverter, Attr attribute) {
        if (attribute != null) {
            String oldValue = attribute.getNodeValue();
            String newValue = valueConverter.apply(oldValue);
            Element node = attribute.getOwnerElement();
            node.removeAttribute(attribute.getName());
            node.setAttribute(newAttribute, newValue);
            log.debug("Replaced attribute: " + attribute.getName() +
                    " old value: " + oldValue +
                    ", new name: " + newAttribute +
                    ", new value: " + newValue);
        }
    }

    /**
     * True when oldValue already equals the name of one of the enum constants, meaning the stored
     * value is already in the new form. A null oldValue gives false.
     */
    public static <E extends Enum<E>> boolean enumMigrationPerformed(E[] values, String oldValue) {
        return Stream.of(values).map(Enum::name).anyMatch(s -> s.equals(oldValue));
    }

    /**
     * Renames the first matched node with no namespace. A missing match ends in the logged catch.
     */
    public static void renameNode(Document document, String xpath, String newName) {
        log.debug("Renaming node by xpath " + xpath + " to " + newName);
        try {
            XPathExpression xpathExp = createXPathExpression(xpath);
            Node theNode = (Node) xpathExp.evaluate(document, XPathConstants.NODE);
            document.renameNode(theNode, null, newName);
        } catch (Exception e) {
            log.warn("Error during migration", e);
        }
    }

    /**
     * Wraps the node's children in a new element; for example, <A x="1"><b/>text</A> with
     * newChildName "C" becomes <A x="1"><C><b/>text</C></A>.
     */
    public static void moveContentToChild(Document document, String xpath, String newChildName) {
        log.debug("Moving node content by xpath " + xpath + " to child " + newChildName);
        try {
            Node node = (Node) createXPathExpression(xpath)
                .evaluate(document, XPathConstants.NODE);
            Node parent = node.getParentNode();
            // A shallow clone keeps the element name and attributes but no children. It is
            // inserted before the original so the result keeps the same position among its
            // siblings.
            Node replacingNode = parent.insertBefore(node.cloneNode(false), node);

            Node newChild = replacingNode.appendChild(document.createElement(newChildName));
            copyContent(node, newChild);

            parent.removeChild(node);
        } catch (Exception e) {
            log.warn("Error during migration", e);
        }
    }

    private static void copyContent(Node from, Node to) {
        NodeList content = from.getChildNodes();
        for (int i = 0; i < content.getLength(); i++) {
            // Children are deep-copied rather than appended directly, because moving a node out of
            // the live child list would shift the indices and skip nodes. The original subtree is
            // removed afterwards by the caller.
            to.appendChild(content.item(i).cloneNode(true));
        }
    }

    /**
     * If either XPath matches nothing, the null node ends in the logged catch.
     */
    public static void moveNode(Document document, String nodeXpath, String newParentXpath) {
        try {
            Node node = (Node) createXPathExpression(nodeXpath)
                    .evaluate(document, XPathConstants.NODE);
            Node newParent = (Node) createXPathExpression(newParentXpath)
                    .evaluate(document, XPathConstants.NODE);
            // appendChild detaches the node from its current parent, so this moves rather than
            // copies, and the node becomes newParent's last child.
            newParent.appendChild(node);
        } catch (Exception e) {
            log.warn("Error during migration", e);
        }
    }
}
