/*
 * Wraps a JAXBContext built from bound classes or a context path, and unmarshals input streams
 * through a SAX reader taken from SaxUtilities.newSafeSAXParserFactory rather than handing JAXB
 * the raw stream. One Unmarshaller is created lazily and reused across calls.
 */
package com.fenvetro.util;

import com.fenvetro.logging.Logging;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * JAXB unmarshalling through a safe SAX parser
 * to handle entity declarations like 
 *     <!DOCTYPE testJDOC [
 *          <!ENTITY foo "testJDOC">
 *      ]>
 */
public class SafeJAXBContextForUnmarshalling {
    private static final Logging log = Logging.getLogging(SafeJAXBContextForUnmarshalling.class);

    private JAXBContext jc;
    private Unmarshaller unmarshaller;

    public SafeJAXBContextForUnmarshalling(Class... classesToBeBound) throws JAXBException {
        jc = JAXBContext.newInstance(classesToBeBound);
    }

    public SafeJAXBContextForUnmarshalling(String contextPath) throws JAXBException {
        jc = JAXBContext.newInstance(contextPath);
    }

    /**
     * Returns this for chaining; a second call replaces the earlier unmarshaller.
     */
    public SafeJAXBContextForUnmarshalling createUnmarshaller() throws JAXBException {
        unmarshaller = jc.createUnmarshaller();
        return this;
    }

    public Object unmarshal(InputStream is) throws JAXBException, ParserConfigurationException, SAXException {
        // Lets callers skip createUnmarshaller; the first unmarshal creates it.
        if (unmarshaller == null) {
            createUnmarshaller();
        }
        // A fresh factory and parser are built for every call, and only the reader is shared with
        // the unmarshaller through the SAXSource.
        SAXParserFactory spf = SaxUtilities.newSafeSAXParserFactory();
        Source xmlSource = new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(is));
        return unmarshaller.unmarshal(xmlSource);
    }
}
