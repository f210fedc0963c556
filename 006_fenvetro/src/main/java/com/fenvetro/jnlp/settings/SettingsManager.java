package com.fenvetro.jnlp.settings;

import com.fenvetro.jnlp.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Settings kept in one file. Subclasses read and write the file's content; this class decides
 * when the file is read or written.
 * <p>
 * A missing file loads as empty content and is created on store, unless {@link #setCreateNew}
 * forbids creating it: then loading a missing file fails and storing to it is refused. A
 * content-sensitive manager writes only when the content would differ from the file's.
 */
public abstract class SettingsManager {
    private File file;
    private boolean changed;
    private boolean createNew = true;
    private boolean contentSensitive;
    /**
     * Modification time of the file at the last load or store; -1 before either.
     */
    private long syncedLastModified = -1;

    protected SettingsManager() {
    }

    protected SettingsManager(File file) {
        this.file = file;
    }

    protected SettingsManager(String file) {
        this(new File(file));
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
        syncedLastModified = -1;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Whether a missing file may be created; true by default.
     */
    public void setCreateNew(boolean createNew) {
        this.createNew = createNew;
    }

    /**
     * From now on a store without force writes only when the content differs from the file.
     */
    public void setContentSensitive() {
        this.contentSensitive = true;
    }

    /**
     * Drops the content held in memory. Subclasses clear their own data and call this.
     */
    public void clear() {
        changed = false;
    }

    public abstract void load(InputStream in) throws IOException;

    public abstract void store(OutputStream out) throws IOException;

    public abstract String getProperty(String name);

    public abstract void setProperty(String name, String value);

    /**
     * The value, or the default when the property is absent.
     */
    public String getProperty(String name, String defaultValue) {
        String value = getProperty(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Reads the file, dropping what is held in memory.
     */
    public void load() throws IOException {
        load(true);
    }

    /**
     * Reads the file. Without force, a file that has not changed on disk since the last load or
     * store is not read again.
     */
    public void load(boolean force) throws IOException {
        if (!file.exists()) {
            if (!createNew) {
                throw new FileNotFoundException(file.getAbsolutePath());
            }
            clear();
            syncedLastModified = -1;
            return;
        }
        long lastModified = file.lastModified();
        if (!force && syncedLastModified == lastModified) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            load(in);
        }
        changed = false;
        syncedLastModified = lastModified;
    }

    /**
     * Writes the file. Without force, nothing is written when {@link #checkChanges()} finds no
     * change; that counts as success.
     *
     * @return false when the file is missing and may not be created
     */
    public boolean store(boolean force) throws IOException {
        if (!force && !checkChanges()) {
            return true;
        }
        if (!file.exists()) {
            if (!createNew) {
                Logger.getInstance().out("SettingsManager: " + file.getAbsolutePath() + " does not exist and is not created");
                return false;
            }
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            store(out);
        }
        changed = false;
        syncedLastModified = file.lastModified();
        return true;
    }

    /**
     * Whether a store has something to write: the content was changed and, for a
     * content-sensitive manager, differs from the file's content. A file that cannot be read
     * counts as different.
     */
    protected boolean checkChanges() {
        if (!changed) {
            return false;
        }
        if (!contentSensitive || !file.exists()) {
            return true;
        }
        try {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            store(content);
            return !Arrays.equals(content.toByteArray(), Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return true;
        }
    }
}
