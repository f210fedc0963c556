/*
 * Collects diagnostics about the running client into an ErrorReport and an in-memory zip
 * attachment, then writes that zip to error_report.zip in the working directory. The constructor
 * records the build, Java, OS, screen, time and memory figures both as report fields and as custom
 * properties. setError reduces a throwable to its innermost cause and records its class, location
 * and message. Before finish, callers may capture screenshots and register a layout file. finish
 * appends all entries, closes the zip, stores its bytes in the report and writes the file; because
 * addFile opens the zip lazily and finish resets it, entries added later start a new archive.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.jnlp.platform.command.CommandUtils;
import com.fenvetro.jnlp.settings.InfoPlistManager;
import com.fenvetro.jnlp.utils.IOUtils;
import com.fenvetro.logging.Logging;
import com.fenvetro.security.auth.AuthUtils;
import com.fenvetro.tos.data.ErrorReport;
import com.fenvetro.tos.data.VersionInfo;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.user.DesktopStandaloneProperty;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.DirectoryLurker;
import com.fenvetro.tos.ui.user.StartUpFrame;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.util.OsType;
import com.fenvetro.util.OsTypeProvider;
import com.fenvetro.util.SnapshotReport;
import com.fenvetro.util.ThreadDumpCommon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractOutputStreamAppender;
import org.apache.logging.log4j.core.appender.FileManager;
import org.jetbrains.annotations.NonNls;

/**
 * The <b>ErrorReportBuilder</b> creates error reports.
 */
@NonNls
public class ErrorReportBuilder extends SnapshotReport {
    private static final Logging log = Logging.getLogging(ErrorReportBuilder.class);

    /**
     * Passed as maxLength to addFile, so a log is cut to its tail only when it is larger than
     * Integer.MAX_VALUE bytes.
     */
    private static final int MAX_LOG_SIZE = Integer.MAX_VALUE;

    /**
     * String.matches applies each regex to the whole file name, so "app.properties" matches but
     * "app.properties.bak" does not.
     */
    private static final List<String> FILE_MASKS = Arrays.asList(".+\\.properties", ".+\\.ini", ".+\\.lax", ".+\\.vmoptions", ".+\\.xml");
    /**
     * Accepts regular files whose name matches any mask; directories are rejected whatever their
     * name.
     */
    private static final FileFilter FILTER = pathname -> {
        for (String mask : FILE_MASKS)
            if (pathname.isFile() && pathname.getName().matches(mask))
                return true;
        return false;
    };
    private static final SimpleDateFormat INTERVAL_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS"); // Not thread-safe!

    /**
     * Negative intervals clamp to zero, whole days are split off, and the remainder is printed as
     * a GMT clock time; for example 90061001 ms gives 1 day and a remainder of 3661001 ms, which
     * prints as "1 days 01:01:01.001".
     */
    public static String formatTimeInterval(long interval) {
        // The remainder is read as a date after the epoch, so the zone must be GMT; any other zone
        // would shift the printed hours by its offset.
        INTERVAL_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        interval = Math.max(interval, 0);
        long days = interval / (24 * 60 * 60 * 1000);
        interval -= days * (24 * 60 * 60 * 1000);
        return days + " days " + INTERVAL_FORMAT.format(new Date(interval));
    }

    /**
     * File names matching these patterns are read through EncryptPropertiesInputStream instead of
     * a plain FileInputStream.
     */
    private static final List<String> FILES_TO_CLEANSE = Collections.singletonList("zacinst.ini");
    /**
     * Handed to EncryptPropertiesInputStream together with the matching files from
     * FILES_TO_CLEANSE.
     */
    private static final Collection<String> PROPERTIES_TO_CLEANSE = Collections.singletonList("application.login=(.*)");

    /**
     * Filled field by field by the setters; finish adds the zip bytes as its attachment.
     */
    private final ErrorReport report = new ErrorReport();
    /**
     * Written by finish as custom.properties; since it is a HashMap, the order of lines in that
     * entry is not fixed.
     */
    private final Map<String, String> customProperties = new HashMap<>();
    /**
     * Entry names added through addImage; filterScreenshots leaves these entries out of the
     * written file unless saveScreenshots is set.
     */
    private final Set<String> imageFilenames = new HashSet<>();

    /**
     * Holds the root cause set by setError; finish writes its stack trace as stacktrace.txt when
     * it is non-null.
     */
    private Throwable error;
    /**
     * Set only by createScreenCapture, and only when at least one image was captured.
     */
    private List<RenderedImage> screens;

    /**
     * Null until the first addFile call creates it over byteOut; finish closes it and sets it back
     * to null.
     */
    private ZipOutputStream zipOutputStream;
    private ByteArrayOutputStream byteOut;
    /**
     * Stays null until writeErrorReport has written the file successfully.
     */
    private String reportFileUrl;

    /**
     * Set through storeConfiguration; finish copies this file into the zip under
     * targetConfigFileName without truncation.
     */
    private String sourceConfigFileName;
    private String targetConfigFileName;

    /**
     * Defaults to false, so the written file drops screenshot entries, while the report attachment
     * still contains them.
     */
    private boolean saveScreenshots;

    public void setSaveScreenshots(boolean saveScreenshots) {
        this.saveScreenshots = saveScreenshots;
    }

    public ErrorReportBuilder(String type) {
        report.setType(type);

        // When no version info is available this is null, and neither the report field nor the
        // property is set.
        String buildNumber = getBuildNumber();
        if (buildNumber != null) {
            report.setBuildNumber(buildNumber);
            setProperty("build.number", buildNumber);
        }
        report.setJavaVendor(System.getProperty("java.vendor"));
        report.setJavaVersion(System.getProperty("java.version"));
        report.setOsName(System.getProperty("os.name"));
        report.setOsArch(System.getProperty("os.arch"));
        report.setOsVersion(System.getProperty("os.version"));
        // In a headless environment the Toolkit throws HeadlessException; it is ignored, so the
        // screen field and property stay unset.
        try {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screen_size = toolkit.getScreenSize();
            int pixel_size = toolkit.getColorModel().getPixelSize();
            // Width, height and bits per pixel, for example "1920x1080x32".
            String screen = screen_size.width + "x" + screen_size.height + "x" + pixel_size;
            report.setScreen(screen);
            setProperty("screen", screen);
        } catch (HeadlessException e) {
            // Ignore
        }
        setProperty("time.local", ThreadDumpCommon.formatTime(System.currentTimeMillis()));
        setProperty("time.zone", TimeZone.getDefault().getID());

        // Memory is sampled once, at construction time; used is derived as total minus free, so
        // total 512 MB with free 200 MB gives 312 MB.
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        setProperty("memory.runtime.free", memoryFormat(free));
        setProperty("memory.runtime.total", memoryFormat(total));
        setProperty("memory.runtime.used", memoryFormat(total - free));
        setProperty("memory.runtime.max", memoryFormat(runtime.maxMemory()));
    }

    public static String getBuildNumber() {
        VersionInfo versionInfo = IniFile.getVersionInfo();
        if (versionInfo != null)
            return versionInfo.getBuild().getNumber();
        return null;
    }

    public synchronized void setProperty(@NonNls String key, String value) {
        customProperties.put(key, value);
    }

    /**
     * Passing null clears error but leaves the fields recorded by earlier calls in place.
     */
    public synchronized void setError(Throwable t) {
        t = getRootCause(t);
        error = t;
        if (t != null) {
            report.setErrorClass(t.getClass().getName());
            setProperty("error.class", t.getClass().getName());
            setLocation(t);
            setMessage(t.getMessage());
        }
    }

    /**
     * Follows getCause until it returns null and returns the last link; for A caused by B caused
     * by C, the result is C.
     */
    private static Throwable getRootCause(Throwable t) {
        if (t == null)
            return null;
        Throwable last;
        do {
            last = t;
            t = t.getCause();
        } while (t != null);
        return last;
    }

    public void setLocation(Throwable t) {
        if (t != null)
            setLocation(t.getStackTrace());
    }

    /**
     * The top frame becomes the location, and the first frame that ErrorReport.isDevexLocation
     * accepts becomes the devex location; if no frame is accepted, the devex location stays
     * unchanged.
     */
    public void setLocation(StackTraceElement[] stack) {
        if (stack == null || stack.length == 0)
            return;
        setLocation(createLocation(stack[0]));
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (ErrorReport.isDevexLocation(className)) {
                setDevexLocation(createLocation(element));
                break;
            }
        }
    }

    private static String createLocation(StackTraceElement element) {
        return element.getClassName() + "." + element.getMethodName();
    }

    /**
     * A null or empty value is ignored, so it never overwrites a location set earlier.
     */
    public synchronized void setLocation(String location) {
        if (location == null || location.isEmpty())
            return;
        report.setLocation(location);
        setProperty("location", location);
    }

    public synchronized void setDevexLocation(String devexLocation) {
        if (devexLocation == null || devexLocation.isEmpty())
            return;
        report.setDevexLocation(devexLocation);
        setProperty("location.devex", devexLocation);
    }

    public synchronized void setMessage(String message) {
        if (message == null || message.isEmpty())
            return;
        report.setMessage(message);
        setProperty("message", message);
    }

    public synchronized ErrorReport getReport() {
        return report;
    }

    public synchronized String getReportFileURL() {
        return reportFileUrl;
    }

    /**
     * Null or empty names and empty data are skipped, so no empty entries are written. A time of
     * zero or less means now. A name added twice makes ZipOutputStream throw an IOException, which
     * is logged, and that second entry is dropped.
     */
    public synchronized void addFile(@NonNls String file, byte[] data, long time) {
        if (file == null || file.isEmpty() || data == null || data.length == 0)
            return;
        if (time <= 0)
            time = System.currentTimeMillis();

        if (zipOutputStream == null) {
            byteOut = new ByteArrayOutputStream();
            zipOutputStream = new ZipOutputStream(new CheckedOutputStream(byteOut, new Adler32()));
        }

        try {
            ZipEntry ze = new ZipEntry(file);
            ze.setTime(time);
            // putNextEntry also closes the previous entry, so entries never need an explicit
            // closeEntry call here.
            zipOutputStream.putNextEntry(ze);
            zipOutputStream.write(data);
        } catch (IOException e) {
            log.error("Error zipping file " + file, e);
        }
    }

    public void addFile(String file, long maxLength) {
        addFile(file, file, maxLength);
    }

    /**
     * Reads the file from disk and stores it under toFile with its last-modified time; a missing,
     * unreadable or empty file adds nothing.
     */
    public void addFile(String file, String toFile, long maxLength) {
        if (file == null || file.isEmpty())
            return;
        File f = new File(file);
        if (!f.isFile() || !f.canRead() || f.length() == 0)
            return;
        // Copy file
        try (
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                InputStream in = createInputStream(f)) {
            long length = f.length();
            // Only the tail is kept: a 10,000-byte file with maxLength 4,000 skips 6,000 bytes,
            // and length becomes 4,000 minus nothing, reduced only by the bytes actually skipped.
            if (length > maxLength)
                length -= in.skip(length - maxLength);
            // The buffer holds at most 8192 bytes and shrinks for small files; reading continues
            // to the end of the stream whatever its size.
            byte[] buf = new byte[Math.min(8192, (int) length)];
            int len;
            while ((len = in.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }
            // Add file
            addFile(toFile, baos.toByteArray(), f.lastModified());
        } catch (IOException e) {
            log.error("Error copying file " + file, e);
        }
    }

    /**
     * Chooses the cleansing stream by file name alone; the path is not considered.
     */
    private static InputStream createInputStream(File file) throws IOException {
        for (String filePattern : FILES_TO_CLEANSE)
            if (file.getName().matches(filePattern))
                return new EncryptPropertiesInputStream(file, PROPERTIES_TO_CLEANSE);
        return new FileInputStream(file);
    }

    /**
     * The name is recorded before encoding, so filterScreenshots drops it even if the PNG encoding
     * fails.
     */
    public void addImage(String file, RenderedImage image) {
        imageFilenames.add(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", baos);
            addFile(file, baos.toByteArray(), 0);
        } catch (IOException e) {
            log.error("Error encoding image file " + file, e);
        }
    }

    /**
     * Writes one "key=value" line per key in the iteration order of keys; a key missing from the
     * map is written as "null".
     */
    public void addProperties(String file, Set<String> keys, Map<String, ?> properties) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baos);
        for (String name : keys) {
            pw.println(name + "=" + properties.get(name));
        }
        pw.flush();
        addFile(file, baos.toByteArray(), 0);
    }

    public synchronized void finish() {
        // Add screens
        if (screens != null) {
            // Each image becomes an entry named screen0.png, screen1.png and so on, in capture
            // order.
            for (int i = 0; i < screens.size(); i++)
                addImage("screen" + i + ".png", screens.get(i));
        }
        //add configuration files
        if (sourceConfigFileName != null) {
            addFile(sourceConfigFileName, targetConfigFileName, Long.MAX_VALUE);
        }
        // Add performance snapshot reports
        PerformanceMonitor.updateReport(this);
        // Add system properties
        addProperties("system.properties", System.getProperties().stringPropertyNames(), (Map) System.getProperties());
        // Add custom properties
        addProperties("custom.properties", customProperties.keySet(), customProperties);
        // Add stack trace
        if (error != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter(baos);
            error.printStackTrace(pw);
            pw.flush();
            addFile("stacktrace.txt", baos.toByteArray(), 0);
        }
        // Add thread dump
        addFile("threaddump.txt", PerformanceMonitor.createThreadDump(), 0);
        // Add all log files
        String logFile = findLogFile();
        // findLogFile may return null, in which case addFile returns at once.
        addFile(logFile, MAX_LOG_SIZE);
        // Adds the other log files in the working directory and skips the one already added,
        // comparing names without regard to case.
        addLogFiles(logFile, Integer.MAX_VALUE);
        // Add output file
        addFile("client.out", MAX_LOG_SIZE);
        // Add some other files
        File[] files = new File(".").listFiles(FILTER);
        if (files != null)
            for (File file : files)
                addFile(file.getName(), Long.MAX_VALUE);
        // Add full directory listing
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // DirectoryLurker writes a listing of the absolute working directory, which is stored as
        // files.xml.
        new DirectoryLurker().readFiles(new File("").getAbsoluteFile(), baos);
        addFile("files.xml", baos.toByteArray(), 0);
        // Installer and launcher files are stored under fixed entry names; any of them that is
        // missing or empty adds nothing.
        addFile(CommandUtils.PREF_JRE_CFG_PATH, "pref_jre.cfg", Long.MAX_VALUE);
        addFile(CommandUtils.I4JPARAMS_CONF_PATH, "i4jparams.conf", Long.MAX_VALUE);
        addFile(CommandUtils.INSTALL_PROP_PATH, "install.prop", Long.MAX_VALUE);
        addFile(CommandUtils.RESPONSE_VARFILE_PATH, "response.varfile", Long.MAX_VALUE);
        // On macOS the Info.plist file is added too, under its own file name.
        if (OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC) {
            File infoPlist = InfoPlistManager.getInfoPlist();
            addFile(infoPlist.getPath(), infoPlist.getName(), Long.MAX_VALUE);
        }

        //completing
        try {
            // Closing writes the zip central directory; without it, the bytes in byteOut would not
            // form a readable archive.
            zipOutputStream.close();
        } catch (IOException e) {
            log.error("Error finishing creating attachment", e);
        }
        report.setAttachment(byteOut.toByteArray());
        // Resetting both fields means a later addFile starts a fresh archive instead of appending
        // to the closed one.
        zipOutputStream = null;
        byteOut = null;

        writeErrorReport();
    }

    /**
     * A file counts as a log when its name ends in ".log" or contains ".log.", for example
     * "client.log.1".
     */
    private void addLogFiles(String ignoreFile, int maxLogSize) {
        File[] files = new File(".").listFiles();
        if (files == null)
            return;
        for (File file : files) {
            String fileName = file.getName();
            if (fileName.equalsIgnoreCase(ignoreFile))
                continue;
            if (fileName.endsWith(".log") || fileName.contains(".log."))
                addFile(fileName, maxLogSize);
        }
    }

    /**
     * Rebuilds the archive, copying every entry whose name is not in imageFilenames, and returns
     * the new zip bytes.
     */
    private byte[] filterScreenshots(byte[] input) throws IOException {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(input);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

        ZipInputStream zin = new ZipInputStream(byteIn);
        ZipOutputStream zout = new ZipOutputStream(new CheckedOutputStream(byteOut, new Adler32()));
        try {
            ZipEntry entry = zin.getNextEntry();
            byte[] buf = new byte[Math.min(8192, input.length)];

            while (entry != null) {
                if (!imageFilenames.contains(entry.getName())) {
                    // The input entry is reused, so the copied entry keeps its name and time.
                    zout.putNextEntry(entry);
                    int len;
                    while ((len = zin.read(buf)) > 0) {
                        zout.write(buf, 0, len);
                    }
                }
                entry = zin.getNextEntry();
            }
            // The stream is closed before the bytes are read so that the central directory is
            // included; closing it again in the finally block does no harm.
            zout.close();
            return byteOut.toByteArray();
        } finally {
            IOUtils.close(zin);
            IOUtils.close(zout);
        }
    }

    /**
     * Writes to error_report.zip relative to the working directory and then records its URL.
     */
    private void writeErrorReport() {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream("error_report.zip");
            if (saveScreenshots)
                out.write(report.getAttachment());
            else
                out.write(filterScreenshots(report.getAttachment()));
            out.close();
            // Only reached after a successful write, so getReportFileURL stays null on failure.
            reportFileUrl = new File("error_report.zip").toURL().toExternalForm();
        } catch (IOException e) {
            log.error("Error writing report file", e);
        } finally {
            IOUtils.close(out);
        }
    }

    /**
     * Returns the file name of the first file-backed stream appender found on a logger whose level
     * is unset or at least as verbose as DEBUG, for example DEBUG or TRACE but not INFO. It
     * returns null when no such appender exists.
     */
    private static String findLogFile() {
        LoggerContext context = (LoggerContext)LogManager.getContext(false);
        for (org.apache.logging.log4j.core.Logger logger : context.getLoggers()) {
            // DEBUG.isMoreSpecificThan(level) is true for DEBUG, TRACE and ALL, so loggers set to
            // INFO or anything stricter are skipped.
            if (logger.getLevel() != null && !Level.DEBUG.isMoreSpecificThan(logger.getLevel()))
                continue;
            Map<String, Appender> appenderMap = logger.getAppenders();
            for (Appender appender : appenderMap.values()) {
                if (!(appender instanceof AbstractOutputStreamAppender))
                    continue;
                AbstractOutputStreamAppender<?> streamAppender = (AbstractOutputStreamAppender<?>)appender;
                if (streamAppender.getManager() instanceof FileManager) {
                    FileManager fileManager = (FileManager)streamAppender.getManager();
                    return fileManager.getFileName();
                }
            }
        }
        return null;
    }

    /**
     * Captures every showing frame and the windows it owns. Any Throwable is logged rather than
     * thrown, and earlier screens are kept when nothing was captured.
     */
    public void createScreenCapture() {
        try {
            List<RenderedImage> screens = new ArrayList<>();
            for (Frame frame : Frame.getFrames()) {
                BufferedImage frameImage = createComponentCapture(frame);
                if (frameImage != null)
                    screens.add(frameImage);
                for (Window window : frame.getOwnedWindows()) {
                    BufferedImage windowImage = createComponentCapture(window);
                    if (windowImage != null)
                        screens.add(windowImage);
                }
            }
            if (!screens.isEmpty())
                this.screens = screens;
        } catch (Throwable t) {
            log.error("Failed to perform screen capture", t);
        }
    }

    /**
     * A component that is not showing yields null. A zero-sized component makes the BufferedImage
     * constructor throw, which is caught, so null is returned. If printAll fails, the partly drawn
     * image is still returned.
     */
    private static BufferedImage createComponentCapture(Component component) {
        if (!component.isShowing())
            return null;
        BufferedImage image = null;
        try {
            image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_ARGB);
            component.printAll(image.getGraphics());
        } catch (Exception e) {
            log.error("Failed to capture screen", e);
        } catch (OutOfMemoryError e) {
            log.error("Running out of memory", e);
        }
        return image;
    }

    /**
     * Acts only for desktop-standalone contexts whose configuration time is not in the future;
     * runtime failures are logged and leave any earlier config file in place.
     */
    public void storeConfiguration(ContextDescriptor cd) {
        if (DesktopStandaloneProperty.DESKTOP_STANDALONE.isDesktopStandalone(cd) && StartUpFrame.CONFIGURATION_TIME_KEY.getValue(cd) <= System.currentTimeMillis()) {
            try {
                String sourceConfigFileName = DesktopUtils.storeLayoutConfig(cd, false, true);
                String login = CurrentUserProperty.KEY.getUserCode(cd);
                // A qualified login is reduced to its plain login through AuthUtils.getLogin
                // before it is put into the file name.
                if (AuthUtils.isQualifiedLogin(login))
                    login = AuthUtils.getLogin(login);
                String date = new SimpleDateFormat("yyMMdd").format(new Date());
                // Produces a lower-case name such as "workspace.user1_<yyMMdd>.xml"; the login is
                // lowercased along with the rest.
                String targetConfigFileName = String.format("%s.%s_%s.%s", "WORKSPACE", login, date, "xml").toLowerCase();
                setConfigFile(sourceConfigFileName, targetConfigFileName);
            } catch (RuntimeException e) {
                log.error("Unable to save config", e);
            }
        }
    }

    /**
     * Records the source path as the custom property config.current.file, so it also appears in
     * custom.properties.
     */
    private void setConfigFile(String sourceConfigFileName, String targetConfigFileName) {
        this.sourceConfigFileName = sourceConfigFileName;
        this.targetConfigFileName = targetConfigFileName;
        setProperty("config.current.file", sourceConfigFileName);
    }

}
