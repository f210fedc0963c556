/*
 * fixPreferredJre first checks that the JRE folder exists, then reads the setting file in the
 * install4j config folder. It rewrites the file only when the file's first line differs from the
 * requested path. Each outcome comes back as a Status inside a Result, and exception messages are
 * collected only for FAILED.
 */
package com.fenvetro.jnlp.platform.command;

import com.fenvetro.jnlp.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Points the launcher's preferred JRE setting ({@link CommandUtils#PREF_JRE_CFG_PATH}) at a JRE
 * folder. The file holds the folder's path on its first line.
 */
public final class PrefJreCfgUpdater {

    public enum Status {
        UPDATED,
        NOT_CHANGED,
        JRE_NOT_FOUND,
        NO_CONFIG,
        FAILED
    }

    public static final class Result {
        private final Status status;
        private final List<String> exceptionMessages;

        Result(Status status, List<String> exceptionMessages) {
            this.status = status;
            // The list is wrapped, not copied; fixPreferredJre passes a fresh list on each call.
            this.exceptionMessages = Collections.unmodifiableList(exceptionMessages);
        }

        public Status getStatus() {
            return status;
        }

        public List<String> getExceptionMessages() {
            return exceptionMessages;
        }

        @Override
        public String toString() {
            return "PrefJreCfgUpdater.Result{status=" + status + ", exceptionMessages=" + exceptionMessages + '}';
        }
    }

    private PrefJreCfgUpdater() {
    }

    /**
     * @param jreLocation folder of the JRE to prefer
     * @param createIfMissing whether a missing setting file is created
     */
    public static Result fixPreferredJre(String jreLocation, boolean createIfMissing) {
        List<String> messages = new ArrayList<>();
        // This is checked first, so a missing JRE folder never touches the setting file.
        if (!new File(jreLocation).isDirectory()) {
            return new Result(Status.JRE_NOT_FOUND, messages);
        }
        File cfg = new File(CommandUtils.getInstall4JConfigFolder(), CommandUtils.PREF_JRE_CFG_FILE);
        try {
            if (cfg.isFile()) {
                List<String> lines = Files.readAllLines(cfg.toPath(), StandardCharsets.UTF_8);
                // Only the trimmed first line is compared, so surrounding spaces do not force a
                // rewrite; an empty file falls through to the write.
                if (!lines.isEmpty() && jreLocation.equals(lines.get(0).trim())) {
                    return new Result(Status.NOT_CHANGED, messages);
                }
            } else if (!createIfMissing) {
                return new Result(Status.NO_CONFIG, messages);
            } else {
                // The result of mkdirs is not checked; if the folder cannot be made, the write
                // below throws and the result is FAILED.
                cfg.getParentFile().mkdirs();
            }
            // Replaces the whole file with the single path line, dropping any other lines it held.
            Files.write(cfg.toPath(), List.of(jreLocation), StandardCharsets.UTF_8);
            Logger.getInstance().out("PrefJreCfgUpdater: preferred JRE set to " + jreLocation);
            return new Result(Status.UPDATED, messages);
        } catch (IOException | RuntimeException e) {
            // String.valueOf turns an exception with no message into the text "null" rather than
            // adding a null entry.
            messages.add(String.valueOf(e.getMessage()));
            return new Result(Status.FAILED, messages);
        }
    }
}
