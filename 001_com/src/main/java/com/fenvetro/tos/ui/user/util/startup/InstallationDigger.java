package com.fenvetro.tos.ui.user.util.startup;

import com.fenvetro.jnlp.utils.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;

/**
 * Reads build and installation dates from files in the installation root.
 */
public class InstallationDigger {

	private InstallationDigger() {} // Instances are forbidden

	private static final String DATE_PART_XPATH = "//config/" +
			"compilerVariables/variable[@name='sys.date']/@value";

	private static final String DATE_PART_XPATH_OLD = "//externalRoot/" +
			"variables/variable[@name='sys.date']/@value";

	private static final String TIME_PART_XPATH = "//config/" +
			"compilerVariables/variable[@name='sys.time']/@value";

	/**
	 * Reads build date and time from {@code i4jparams.conf}
	 *
	 * @param xmlFile {@code i4jparams.conf}, where build date is stored
	 * @return build date in format {@code sys.date-sys.time},
	 *         e.g. {@code "2018.06.06-171717"}
	 */
	public static String getInstallerBuildDate(File xmlFile) throws IOException, TransformerException, XPathExpressionException {
		Document document = (Document) XMLUtils.loadDocument(xmlFile);

		/* First, try to read date from new property */
		String datePart = readAttribute(document, DATE_PART_XPATH);

		// If the date is found by the new path, the time comes from its own path and may be
		// absent, giving "date-null". If only the old path matches, the placeholder time is used.
		// If neither matches, the result is "null-null".
		String timePart = null;
		if (datePart == null) {
			/* Try to read date from old property, which has an additional "root" node */
			datePart = readAttribute(document, DATE_PART_XPATH_OLD);
			if (datePart != null)
				/* There is no old suitable property for time, use a placeholder value */
				timePart = OLD_TIME_PLACEHOLDER;
		}
		else {
			timePart = readAttribute(document, TIME_PART_XPATH);
		}

		// For example "2018.06.06" and "171717" give "2018.06.06-171717". The old layout gives
		// "2018.06.06-000000".
		return String.format("%1$s-%2$s", datePart, timePart);
	}

	private static final String PREFIX = "#";
	private static final String OLD_TIME_PLACEHOLDER = "000000";

	/**
	 * Returns the text after '#' on the first line that starts with '#' and is longer than a bare
	 * '#'. For "#abc" the result is "abc".
	 */
	public static String getInstallationDate(File propFile) throws Exception {
		List<String> lines = Files.readAllLines(propFile.toPath());
		for (String line : lines) {
			// date line like "#Tue Jun 05 19:15:05 EDT 2018"
			if (PREFIX.equals(line)) continue;
			if (line.startsWith(PREFIX)) {
				return line.substring(PREFIX.length());
			}
		}
		// An empty file, or one without such a line, ends up here.
		throw new Exception("Installation date wasn't found");
	}

	private static String readAttribute(Document document, String xpath) throws XPathExpressionException {
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPathExpression xpathExp = xpathFactory.newXPath().compile(xpath);

		// The XPath must select an attribute node, otherwise the cast fails. No match yields null.
		Attr attribute = (Attr) xpathExp.evaluate(document, XPathConstants.NODE);
		return attribute == null ? null : attribute.getValue();
	}
}
