/*
 * Carries the settings for one SunGard report run as an immutable, serializable value: a time
 * window, an output path, a file number and two flags. Callers fill a Builder with setters in any
 * order and then call build(), which checks the window before creating the value. The public
 * constructor can also be called directly, and it does no checking of its own.
 */
package com.fenvetro.tos.sungard;

import java.io.Serializable;

public class SunGardReportParams implements Serializable {
    private final long startTime;
    private final long endTime;
    private final String path;
    private final int fileNumber;
    private final boolean triggerOrdersEnabled;
    private final boolean genFileOnServer;

    /**
     * The enableProReports argument is stored as triggerOrdersEnabled, and no check is made here
     * on the window or the path.
     */
    public SunGardReportParams(long startTime, long endTime, String path, int fileNumber, final boolean enableProReports,
                               boolean genFileOnServer) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.path = path;
        this.fileNumber = fileNumber;
        triggerOrdersEnabled = enableProReports;
        this.genFileOnServer = genFileOnServer;
    }

    public int getFileNumber() {
        return fileNumber;
    }

    public String getPath() {
        return path;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isTriggerOrdersEnabled() {
        return triggerOrdersEnabled;
    }

    public boolean isGenFileOnServer() {
        return genFileOnServer;
    }

    public static class Builder {
        /**
         * -1 marks the start time as unset, and build() rejects it, so setStartTime must be called
         * before build().
         */
        private long startTime = -1;
        /**
         * Captured when the Builder is created, not when build() runs, so a Builder kept around
         * keeps that earlier default end time.
         */
        private long endTime = System.currentTimeMillis();
        private String path;
        /**
         * Defaults are file number 1, trigger orders enabled and no file generated on the server,
         * while the path stays null unless it is set.
         */
        private int fileNumber = 1;
        private boolean triggerOrdersEnabled = true;
        private boolean genFileOnServer = false;

        public Builder() {
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public SunGardReportParams build() {
            // Rejects an unset start, an end set to -1, or a reversed window, while an equal start
            // and end passes; for example start 1000 with end 1000 builds, but start 2000 with end
            // 1000 throws.
            if (startTime == -1 || endTime == -1 || endTime < startTime) {
                throw new IllegalStateException("endTime > startTime");
            }
            return new SunGardReportParams(startTime, endTime, path, fileNumber, triggerOrdersEnabled,
                    genFileOnServer);
        }

        public Builder setTriggerOrdersEnabled(boolean b) {
            this.triggerOrdersEnabled = b;
            return this;
        }

        public Builder setGenerateFileOnServer(boolean genFileOnServer) {
            this.genFileOnServer = genFileOnServer;
            return this;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public String getPath() {
            return path;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setFileNumber(int fileNumber) {
            this.fileNumber = fileNumber;
            return this;
        }
    }
}
