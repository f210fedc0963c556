package com.fenvetro.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toscommon.coremarker.ToscommonCoreMarker;

import java.io.Closeable;
import java.util.Calendar;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;

/**
 * General set of utility functions.
 */
@SuppressWarnings("JavaDoc")
public class Utilities {
    private static final Logging log = Logging.getLogging(Utilities.class);

    /**
     * Shared by the static initializer and explicit calls. A call with printOnce set to false
     * always prints and then marks the version as printed.
     */
    private static volatile boolean versionPrinted;

    static {
        // Runs once when the class is loaded, so the version appears in the log before any utility
        // is used.
        printToscommonVersion(true);
    }

    public static void printToscommonVersion(boolean printOnce) {
        if (printOnce && versionPrinted)
            return;
        // Set before the logging below, so a failing log call still counts as printed.
        versionPrinted = true;
        // Print version of the used package
        Logging logConnectivity = Logging.getLogging("toscommon");
        Package corePackage = ToscommonCoreMarker.class.getPackage();
        logConnectivity.info("Using " + getVersion(corePackage, "toscommon-core"));
        // Check and print version of the server package, if it is present.
        try {
            // Class.forName throws ClassNotFoundException when the server jar is absent. That
            // exception is caught below, so only the core version is logged.
            Class packageClass =
                Class.forName("com.fenvetro.tos.servermarker.ToscommonServerMarker");
            Package serverPackage = packageClass.getPackage();
            logConnectivity.info("Using " + getVersion(serverPackage, "toscommon-server"));
            String serverVersion = serverPackage != null ? serverPackage.getImplementationVersion()
                : "<Unknown>";
            String coreVersion = corePackage != null ? corePackage.getImplementationVersion()
                : "<Unknown>";
            // A null server version always warns, even if the core version is also null.
            if (serverVersion == null || !serverVersion.equals(coreVersion))
                logConnectivity.warn(
                    "Versions of toscommon-core.jar and toscommon-server.jar are different!");
        } catch (Exception ignore) {
            // Ignore if server package is not found
        }
    }

    /**
     * Does nothing but log a warning.
     * @deprecated use {@link EventDispatchThreadUtil#checkEventDispatchThread}
     */
    @Deprecated
    public static void checkEventDispatchThread() {
        log.warn("Not implemented. Please migrate to EventDispatchThreadUtil.checkEventDispatchThread");
    }

    /** @deprecated use {@link CloseableUtil#close(Closeable)} */
    @Deprecated
    public static boolean close(Closeable c) {
        return CloseableUtil.close(c);
    }

    /** @deprecated use {@link TosStringUtil#limitedString(String, int)} */
    @Deprecated
    public static String limitedString(String s, int maxLength) {
        return TosStringUtil.limitedString(s, maxLength);
    }

    /**
     * @deprecated use {@link CommonTimeUtil#roundToPreviousMidnight(Calendar)}
     */
    @Deprecated
    public static void roundToPreviousMidnight(Calendar calendar) {
        CommonTimeUtil.roundToPreviousMidnight(calendar);
    }

    // Forbid to create new instances from outside of this class.
    private Utilities() {}

    /**
     * A null package gives "<Unknown>". Missing fields fall back separately, for example
     * "toscommon-core version unknown".
     */
    public static String getVersion(Package pack, String defaultTitle) {
        if (pack == null)
            return "<Unknown>";
        String title = pack.getImplementationTitle();
        String version = pack.getImplementationVersion();
        if (title == null)
            title = defaultTitle;
        if (version == null)
            version = "version unknown";
        return title + ' ' + version;
    }

    /**
     * Prints hours only when nonzero. Once any unit is printed, every smaller unit follows, and
     * milliseconds always appear. For example, 3723004 gives "1hour(s) 2min(s) 3sec(s) 4ms" and
     * 500 gives "500ms".
     */
    public static String ms2string(long interval) {
        StringBuilder res = new StringBuilder();

        long h = 3600000;
        long min = 60000;
        long sec = 1000;
        long ms = 1;

        interval = appendInteger(interval, h, res, "hour(s) ");
        interval = appendInteger(interval, min, res, "min(s) ", res.length() > 0);
        interval = appendInteger(interval, sec, res, "sec(s) ", res.length() > 0);
        appendInteger(interval, ms, res, "ms", true);

        return res.toString();
    }

    public static String bytes2string(long length) {
        // Without this check, a zero length would print no units and yield only "(0 bytes)".
        if (length == 0)
            return "0 bytes";
        long rest = length;
        StringBuilder res = new StringBuilder();
        // Zero units are skipped and each printed unit ends with a space. For example, 1049600
        // gives "1MB 1KB (1049600 bytes)".
        rest = appendInteger(rest, GB, res, "GB ", false);
        rest = appendInteger(rest, MB, res, "MB ", false);
        rest = appendInteger(rest, KB, res, "KB ", false);
        appendInteger(rest, 1, res, "B ", false);
        return res.append('(').append(length).append(" bytes)").toString();
    }

    private static final int KB = 1024;
    private static final int MB = KB * KB;
    /**
     * The cast makes the product, and so GB, a long.
     */
    private static final long GB = ((long) MB) * KB;

    private static long appendInteger(long value, long dim, StringBuilder dest, String text) {
        return appendInteger(value, dim, dest, text, false);
    }

    private static long appendInteger(long value, long dim, StringBuilder dest, String text,
        boolean isForced) {
        // Appends the whole count of dim in value unless that count is zero and not forced.
        // Returns the remainder for the next smaller unit.
        if (value / dim != 0 || isForced)
            dest.append(value / dim).append(text);
        return value % dim;
    }

    /** @deprecated use {@link JmxUtil#registerMBean(Object)} */
    @Deprecated
    public static void registerMBean(final Object mbean) {
        JmxUtil.registerMBean(mbean);
    }

    /**
     * @deprecated use {@link TosStringUtil#isEmpty(String)}
     */
    @Deprecated
    public static boolean isEmpty(String s) {
        return TosStringUtil.isEmpty(s);
    }

    /**
     * Check if Collection is empty
     * @return true iff Collection is null or empty
     */
    public static boolean isEmpty(Collection<?> col) {
        return col == null || col.isEmpty();
    }

    /**
     * Walks the hierarchy of the thread context class loader and returns the parent of the first
     * class loader whose class is exactly the given one. If none matches, the thread context
     * class loader itself is returned.
     */
    public static ClassLoader getParentClassLoader(Class className) {
        ClassLoader cCL = Thread.currentThread().getContextClassLoader();
        for (ClassLoader cl = cCL; cl != null; cl = cl.getParent()) {
            // Only an exact class match counts; subclasses of className do not. The returned
            // parent may be null.
            if (cl.getClass().equals(className))
                return cl.getParent();
        }
        // Null when the thread has no context class loader.
        return cCL;
    }

    /** Same as {@link SaxUtilities#newSafeSAXParserFactory()}. */
    public static SAXParserFactory newSafeSAXParserFactory() {
        return SaxUtilities.newSafeSAXParserFactory();
    }

    /** Same as {@link SaxUtilities#newSafeSAXTransformerFactory()}. */
    public static TransformerFactory newSafeSAXTransformerFactory()
        throws TransformerFactoryConfigurationError {
        return SaxUtilities.newSafeSAXTransformerFactory();
    }

    /** Same as {@link SaxUtilities#newSafeDocumentBuilderFactory()}. */
    public static DocumentBuilderFactory newSafeDocumentBuilderFactory() {
        return SaxUtilities.newSafeDocumentBuilderFactory();
    }

    /** Same as {@link SaxUtilities#newSafeXMLInputFactory()}. */
    public static XMLInputFactory newSafeXMLInputFactory() {
        return SaxUtilities.newSafeXMLInputFactory();
    }

    /** @deprecated use {@link LocalizerHook#getString_u(String, String)} */
    @Deprecated
    public static String getString_u(String key, String sensitive) {
        return LocalizerHook.getString_u(key, sensitive);
    }
}
