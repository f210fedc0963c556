/*
 * Collects instrument profiles in memory and appends them to a file in IPF form in batches.
 * writeToIPFLog adds each profile, and once the list holds at least the configured size,
 * logProfilesAsIPF writes the whole list with the shared InstrumentProfileWriter and the list is
 * cleared. Profiles below the threshold stay in memory; a size of 1 or less writes on every call.
 */
package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;
import com.dxfeed.ipf.InstrumentProfile;
import com.dxfeed.ipf.InstrumentProfileWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class InstrumentProfilesLogger {
    private static final Logging log = Logging.getLogging(InstrumentProfilesLogger.class);

    private final int ipfWriterBufferSize;
    private final String ipfWriterOutFile;
    private final List<InstrumentProfile> instrumentProfileBuffer = new ArrayList<>();
    private final InstrumentProfileWriter ipfWriter = new InstrumentProfileWriter();

    public InstrumentProfilesLogger(String ipfWriterOutFile, int ipfWriterBufferSize) {
        this.ipfWriterOutFile = ipfWriterOutFile;
        this.ipfWriterBufferSize = ipfWriterBufferSize;
    }

    /**
     * Synchronized because the list and writer are shared by all callers; the list is cleared even
     * after a failed write, so that batch is not retried.
     */
    public synchronized void writeToIPFLog(InstrumentProfile profile) {
        instrumentProfileBuffer.add(profile);
        if (instrumentProfileBuffer.size() >= ipfWriterBufferSize) {
            logProfilesAsIPF();
            instrumentProfileBuffer.clear();
        }
    }

    private void logProfilesAsIPF() {
        // Opened in append mode and closed after each batch, so earlier batches stay in the file.
        try (OutputStream out = new FileOutputStream(ipfWriterOutFile, true)) {
            ipfWriter.write(out, instrumentProfileBuffer);
        } catch (FileNotFoundException e) {
            log.warn("File output stream can't be created for file name " + ipfWriterOutFile);
        } catch (IOException e) {
            log.error(e.getMessage());
        }
    }
}
