/*
 * Builds SAX, DOM, StAX and XSLT factories with document type declarations and external entities
 * turned off. The SAX and DOM builders also turn on secure processing, and throw
 * IllegalStateException when the implementation rejects a feature, so no caller gets a factory
 * that is only partly restricted.
 */
package com.fenvetro.util;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.xml.sax.SAXException;

/**
 * Makes XML parser and transformer factories that read no document type declarations, external
 * entities or external stylesheets, so that XML from outside cannot reach files or hosts.
 */
public class SaxUtilities {
    /**
     * Feature names known to Xerces-based parsers such as the JDK's; with doctype declarations
     * disallowed, any DOCTYPE fails the parse, and the entity and DTD features below limit loading
     * as well.
     */
    private static final String DISALLOW_DOCTYPE = "http://apache.org/xml/features/disallow-doctype-decl";
    private static final String EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
    private static final String EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
    private static final String LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    private SaxUtilities() {
    }

    public static SAXParserFactory newSafeSAXParserFactory() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            factory.setFeature(DISALLOW_DOCTYPE, true);
            factory.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
            factory.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
            factory.setFeature(LOAD_EXTERNAL_DTD, false);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (ParserConfigurationException | SAXException e) {
            // Failing here stops callers from parsing with a factory that lacks one of the
            // settings above.
            throw new IllegalStateException("XML parser cannot be made safe", e);
        }
        // Turned off so xi:include elements do not pull in other documents.
        factory.setXIncludeAware(false);
        return factory;
    }

    public static TransformerFactory newSafeSAXTransformerFactory() throws TransformerFactoryConfigurationError {
        TransformerFactory factory = TransformerFactory.newInstance();
        // An empty value allows no protocol, so no external DTD or stylesheet is fetched; an
        // implementation that rejects these attributes throws IllegalArgumentException to the
        // caller.
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        return factory;
    }

    public static DocumentBuilderFactory newSafeDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature(DISALLOW_DOCTYPE, true);
            factory.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
            factory.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
            factory.setFeature(LOAD_EXTERNAL_DTD, false);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("XML parser cannot be made safe", e);
        }
        factory.setXIncludeAware(false);
        // Leaves entity references as nodes instead of replacing them with their text.
        factory.setExpandEntityReferences(false);
        return factory;
    }

    public static XMLInputFactory newSafeXMLInputFactory() {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // StAX takes properties rather than features: DTDs are not supported and external entities
        // are not resolved.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        return factory;
    }
}
