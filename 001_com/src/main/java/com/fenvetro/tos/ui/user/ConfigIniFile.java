/*
 * Keeps a small set of startup properties in a properties file and writes changes back on a
 * background thread. Reads go through getProperty, which prefers values still waiting to be
 * written over the values loaded from the file. Writes go through setProperty, which queues the
 * value and starts a writer thread if none is running. loadIniFile must run before the first
 * write, because it sets the file that the writer stores to. The scheduled_props map is the lock
 * that guards the queue and the writer reference.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.net.IniFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NonNls;

public class ConfigIniFile {

    /**
     * Drains the queue in a loop. Each pass merges the pending values into props and rewrites the
     * whole file, so several quick setProperty calls can end up in one write. It clears writer and
     * exits only while holding the lock and seeing an empty queue, so a setProperty that arrives
     * afterwards starts a new thread and its value is not lost.
     */
    private static class ConfigWriter implements Runnable {
        public void run() {
            for(;;) {
                synchronized(scheduled_props) {
                    if (scheduled_props.isEmpty()) {
                        writer = null;
                        return;
                    }
                    props.putAll(scheduled_props);
                    scheduled_props.clear();
                }
                try {
                    FileOutputStream fout = new FileOutputStream(ini_file);
                    try {
                        props.store(fout, "ThinkOrSwim properties.");
                    } finally {
                        fout.close();
                    }
                } catch (IOException e) {
                    // A failed write is only logged; the values stay in props and are written
                    // again on the next pass that has new changes.
                    log.error("storeIniFile error:", e);
                }
            }
        }
    }

    @NonNls
    private static final String CHECK_SCREEN_RESULUTION = "startup.check_screen_resolution";

    @NonNls
    private static final Logging log = Logging.getLogging(ConfigIniFile.class);

    @NonNls
    private static final Properties props = new Properties();
    private static final Map<String,String> scheduled_props = new HashMap<String,String>();
    private static File ini_file;
    private static ConfigWriter writer;

    private static void setProperty(@NonNls String name, @NonNls String value) {
        synchronized(scheduled_props) {
            scheduled_props.put(name, value);
            // writer is non-null exactly while a thread is draining the queue, so at most one
            // writer thread runs at a time.
            if (writer == null) {
                writer = new ConfigWriter();
                new Thread(writer, "ConfigWriter").start();
            }
        }
    }

    private static String getProperty(String name) {
        String property_value;
        synchronized(scheduled_props) {
            property_value = scheduled_props.get(name);
            if (property_value == null)
                property_value = props.getProperty(name);
        }
        return property_value;
    }


    public static void loadIniFile(String filename) {
        // Writes always go to the startup-directory file. If that file does not exist yet, values
        // are read from the library directory instead, and the first write creates the startup
        // copy.
        ini_file = new File(IniFile.getStartupDir(), filename);
        File file_tmp = ini_file;
        if (!ini_file.exists())
            file_tmp = new File(IniFile.getLibraryDir(), filename);
        try {
            FileInputStream fin = new FileInputStream(file_tmp);
            try {
                // props is cleared only after the file has opened, so a file missing from both
                // directories leaves the earlier values in place.
                props.clear();
                props.load(fin);
            } finally {
                fin.close();
            }
        } catch (FileNotFoundException e) {
            // do nothing
        } catch (IOException e) {
            // Other read errors are only logged, while a file that cannot be found is silently
            // ignored.
            log.error("Cannot load " + filename, e);
        }
    }

    public static boolean isCheckScreenResulution(boolean default_value) {
        @NonNls String is_check = getProperty(CHECK_SCREEN_RESULUTION);
        if (is_check == null)
            return default_value;
        // Any stored value other than "false", compared ignoring case, counts as true: "FALSE"
        // gives false, "no" gives true, and an absent value gives default_value.
        return !is_check.equalsIgnoreCase("false");
    }

    public static void setCheckScreenResolution(boolean is_check) {
        setProperty(CHECK_SCREEN_RESULUTION, is_check ? "true" : "false");
    }

}
