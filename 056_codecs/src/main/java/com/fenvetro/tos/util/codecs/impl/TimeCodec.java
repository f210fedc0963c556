/*
 * Converts epoch milliseconds to and from text with a SimpleDateFormat pattern in a fixed time
 * zone. The values 0 and "null" are special cases that bypass the formatter.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.codecs.Codec;
import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeCodec implements Codec<Long, String> {
    private static final Logging log = Logging.getLogging(TimeCodec.class);

    private final ThreadLocal<DateFormat> dateFormat;
    private final TimeZone timeZone;

    public TimeCodec(String pattern) {
        this(pattern, Timing.CST.getTimeZone());
    }

    public TimeCodec(String pattern, TimeZone timeZone) {
        this.timeZone = timeZone;
        // SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance, set to
        // the codec's zone.
        dateFormat = new ThreadLocal<DateFormat>(){
            @Override
            protected DateFormat initialValue() {
                SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
                dateFormat.setTimeZone(timeZone);

                return dateFormat;
            }
        };
    }

    @Override
    public String encode(Long aLong) {
        if (aLong == null) {
            return "null";
        } else if (aLong == 0) {
            return "0";
        } else {
            DateFormat instance = dateFormat.get();
            // The zone is applied again if the per-thread formatter's zone differs from the
            // codec's zone.
            if (!timeZone.equals(instance.getTimeZone())) {
                instance.setTimeZone(timeZone);
            }
            return instance.format(aLong);
        }
    }

    @Override
    public Long decode(String s) {
        if ("null".equals(s)) {
            return null;
        } else if ("0".equals(s)) {
            return 0L;
        } else {
            try {
                return s == null ? null : dateFormat.get().parse(s).getTime();
            } catch (ParseException e) {
                log.error("Failed to parse Date", e);
                return null;
            }
        }
    }
}
