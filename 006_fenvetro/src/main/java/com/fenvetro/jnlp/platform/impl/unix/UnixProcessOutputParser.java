package com.fenvetro.jnlp.platform.impl.unix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Picks process ids out of a "ps" listing whose lines are a pid followed by the command line.
 */
public class UnixProcessOutputParser {
    private final String executable;
    private final List<String> lines;

    public UnixProcessOutputParser(String executable, @Nullable List<String> lines) {
        this.executable = executable;
        this.lines = lines != null ? lines : List.of();
    }

    /**
     * Ids of the processes whose command line contains the executable. The header and lines that
     * do not start with a number are skipped.
     */
    public Collection<Integer> parse() {
        List<Integer> ids = new ArrayList<>();
        for (String line : lines) {
            String trimmed = line.trim();
            int space = trimmed.indexOf(' ');
            if (space <= 0) {
                continue;
            }
            int pid;
            try {
                pid = Integer.parseInt(trimmed.substring(0, space));
            } catch (NumberFormatException e) {
                continue;
            }
            if (trimmed.substring(space + 1).contains(executable)) {
                ids.add(pid);
            }
        }
        return ids;
    }
}
