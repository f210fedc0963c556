/*
 * Writes bunching records to a file through a Bunching stream. Each public saveToFile overload
 * ends in the seven-argument one. That overload sorts a copy of the records by order id, exchange
 * and time, and opens the file. It then writes one header-to-trailer block, or two blocks for a
 * Canadian clearing firm, and returns the stream's record count. Within a block, consecutive
 * records sharing an order id and exchange go to the stream as one group, which depends on that
 * sort order.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.BunchingData;
import com.fenvetro.tos.data.BunchingFilter;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Exchange;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Properties;

public class BunchingWriter {

    private BunchingWriter() {
    }

    /**
     * @deprecated use saveToFile(, , , , , boolean, BunchingFilter.FlipMode)
     * use this method carefully in code, it could be safely used for non-arca deprecated formats
     */
    @Deprecated
    public static int saveToFile(File file, Collection<BunchingData> records, long dateTime,
                                 ClearingFirm clearingFirm, Properties properties)
        throws FileNotFoundException, Bunching.FormatException {
        // Turns the OSI format off; the six-argument overload then picks flip mode NONE.
        return saveToFile(file, records, dateTime, clearingFirm, properties, false);
    }
    /**
     * @deprecated use saveToFile(, , , , , boolean, BunchingFilter.FlipMode)
     * use this method carefully in code, it could be safely used for non-arca deprecated formats
     */
    @Deprecated
    public static int saveToFile(File file, Collection<BunchingData> records, long dateTime,
        ClearingFirm clearingFirm, Properties properties, BunchingFilter.FlipMode arcaFlipMode)
        throws FileNotFoundException, Bunching.FormatException {
        // Same as the newest overload with the OSI format turned off.
        return saveToFile(file, records, dateTime, clearingFirm, properties, false, arcaFlipMode);
    }

    public static int saveToFile(File file, Collection<BunchingData> records, long dateTime,
        ClearingFirm clearingFirm, Properties properties, boolean useOSIFormat)
        throws FileNotFoundException, Bunching.FormatException {

        return saveToFile(file, records, dateTime, clearingFirm, properties, useOSIFormat, BunchingFilter.FlipMode.NONE);
    }

    public static int saveToFile(File file, Collection<BunchingData> records, long dateTime,
        ClearingFirm clearingFirm, Properties properties, boolean useOSIFormat, BunchingFilter.FlipMode arcaFlipMode)
        throws FileNotFoundException, Bunching.FormatException {
        // The caller's collection is copied before sorting, so its own order is left as it was.
        ArrayList<BunchingData> list = new ArrayList<BunchingData>(records);
        Collections.sort(list, BUNCHING_COMPARATOR);
        // Opening the file replaces any existing contents, and the writer is closed in the finally
        // block whether writing completes or throws FormatException.
        final PrintWriter out = new PrintWriter(new FileOutputStream(file));
        final String useOSIFormatStr = useOSIFormat ? "OSI" : "";
        final Bunching stream = new Bunching(properties, out, clearingFirm, useOSIFormatStr, arcaFlipMode);
        try {
            if (clearingFirm.isCanadian()) {
                // two separate blocks: the rest of the records, then options
                writeRecords(stream, list, dateTime, true, false);
                stream.clearSequence();
                writeRecords(stream, list, dateTime, true, true);
            } else {
                writeRecords(stream, list, dateTime, false, false);
            }
            return stream.getRecordCount();
        } finally {
            out.close();
        }
    }

    /**
     * Walks the sorted list with one record of lookahead, collecting each run of consecutive
     * records with the same order id and exchange and passing the run to stream.write. For
     * example, records (7, A), (7, A), (7, B), (9, A) give three writes of two, one and one
     * records. An empty list writes only the header and the trailer.
     */
    private static void writeRecords(
            Bunching stream, Collection<BunchingData> list, long endDateTime, boolean isCanada, boolean isOptions)
            throws Bunching.FormatException
    {
        stream.writeHeader(endDateTime);
        ArrayList<BunchingData> data = new ArrayList<BunchingData>();
        Iterator<BunchingData> it = list.iterator();
        // b is the lookahead record, and null means the iterator is exhausted.
        BunchingData b = it.hasNext() ? it.next() : null;
        while (b != null) {
            long orderId = b.getOrderId();
            Exchange exchange = b.getExchange();
            // Exchanges are compared by identity, so two records whose exchange is null also fall
            // into the same group.
            while (b != null && b.getOrderId() == orderId && b.getExchange() == exchange) {
                data.add(b);
                b = it.hasNext() ? it.next() : null;
            }
            stream.write(data, isCanada, isOptions);
            // The same buffer is reused for each group, so stream.write must not hold on to it
            // after it returns.
            data.clear();
        }
        stream.writeTrailer();
    }

    /**
     * Sorts ascending by order id, then by exchange with null first, then by time. Records equal
     * on all three keep their input order, because Collections.sort is stable.
     */
    private static final Comparator<BunchingData> BUNCHING_COMPARATOR = new Comparator<BunchingData>() {
        public int compare(BunchingData b1, BunchingData b2) {
            if (b1.getOrderId() < b2.getOrderId()) {
                return -1;
            }
            if (b1.getOrderId() > b2.getOrderId()) {
                return 1;
            }
            int i = compareExchanges(b1.getExchange(), b2.getExchange());
            if (i != 0) {
                return i;
            }
            if (b1.getTime() < b2.getTime()) {
                return -1;
            }
            if (b1.getTime() > b2.getTime()) {
                return 1;
            }
            return 0;

        }
    };

    /**
     * A null exchange sorts before any non-null one; two non-null exchanges are ordered by
     * Exchange's own compareTo.
     */
    private static int compareExchanges(Exchange e1, Exchange e2)
    {
        if (e1 == null) {
            return e2 == null ? 0 : -1;
        } else if (e2 == null) {
            return 1;
        } else {
            return e1.compareTo(e2);
        }
    }
}
