package com.fenvetro.jnlp.utils;

import com.fenvetro.jnlp.updater.VersionInfo;
import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Small helpers of the launcher side: texts, strings, class paths and module versions.
 */
public final class Utils {
    private static final String JNA_LIBRARY_PATH = "jna.library.path";
    private static final String VERSION_ATTRIBUTE = "version";

    private Utils() {
    }

    /**
     * Text for the current language, or the given default when no translation is held.
     */
    public static String getString_u(String key, String defaultValue) {
        return LocalizerHook.getString_u(key, defaultValue);
    }

    public static String defaultString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Time of the call as "yyyyMMdd-HHmmss-SSS", for names that must differ between runs.
     */
    public static String getTimeSuffix() {
        return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
    }

    /**
     * Drops the prefix when the value starts with it: ("https://a:1", "https://") gives "a:1".
     */
    public static String removePrefix(String value, String prefix) {
        return value != null && value.startsWith(prefix) ? value.substring(prefix.length()) : value;
    }

    /**
     * The throwable with its stack trace, as printed by printStackTrace.
     */
    public static String getStringPresentation(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * The new logo belongs to the OAuth (Schwab) login style, so it follows the OAuth switches of
     * this JVM.
     */
    public static boolean isNewLogo() {
        return SchwabUIScheme.isOAuthEnabled();
    }

    /**
     * A "-Dname=value" argument sets a system property and is not a program option.
     */
    public static boolean isSystemPropertyArgument(String arg) {
        return arg != null && arg.startsWith("-D") && arg.length() > 2;
    }

    /**
     * Every jar of the folder, sorted by name and joined with the path separator. A folder that
     * cannot be listed gives "".
     */
    public static String getClasspathFromFolder(File folder) {
        File[] jars = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"));
        if (jars == null) {
            return "";
        }
        return Arrays.stream(jars)
                .map(File::getAbsolutePath)
                .sorted()
                .collect(Collectors.joining(File.pathSeparator));
    }

    /**
     * Reads the version of an updater module from its index.xml: the "version" attribute of the
     * root element. A missing attribute gives an empty version.
     */
    public static VersionInfo getVersionInfo(File indexXml) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        Document document = factory.newDocumentBuilder().parse(indexXml);
        Element root = document.getDocumentElement();
        return new VersionInfo(root.getAttribute(VERSION_ATTRIBUTE));
    }

    /**
     * Lets JNA find the native libraries shipped in the application folder. A path set before is
     * kept and the folder is added after it.
     */
    public static void initJnaProperties(String appPath) {
        String current = System.getProperty(JNA_LIBRARY_PATH);
        if (current == null || current.isEmpty()) {
            System.setProperty(JNA_LIBRARY_PATH, appPath);
        } else if (!Arrays.asList(current.split(File.pathSeparator)).contains(appPath)) {
            System.setProperty(JNA_LIBRARY_PATH, current + File.pathSeparator + appPath);
        }
    }
}
