package com.fenvetro.tos.qdext;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date format that many threads may use at once: each thread formats and parses with its own
 * copy of the given format.
 */
public class ThreadSafeDateFormat {
    private final ThreadLocal<DateFormat> format;

    public ThreadSafeDateFormat(String pattern) {
        this(new SimpleDateFormat(pattern));
    }

    public ThreadSafeDateFormat(DateFormat prototype) {
        DateFormat copy = (DateFormat) prototype.clone();
        this.format = ThreadLocal.withInitial(() -> (DateFormat) copy.clone());
    }

    public String format(Date date) {
        return format.get().format(date);
    }

    public Date parse(String text) throws ParseException {
        return format.get().parse(text);
    }
}
