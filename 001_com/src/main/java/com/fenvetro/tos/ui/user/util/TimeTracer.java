/*
 * Records millisecond timestamps in a 16-slot array through check(), and reports the gaps between
 * consecutive stamps with their total. Checks at 100, 130 and 180 give "30+50=80", and result()
 * then resets the recorder.
 */
package com.fenvetro.tos.ui.user.util;

public class TimeTracer {

    private final long t[] = new long[16];
    private int index;

    public void check() {
        t[index++] = System.currentTimeMillis();
    }

    public String result() {
        StringBuilder sb = new StringBuilder();
        long sum = 0;
        for (int i = 0; i < index - 1; i++) {
            long delta = t[i + 1] - t[i];
            sb.append(delta);
            sb.append('+');
            sum += delta;
        }
        // Replaces the trailing '+' with '='.
        sb.setCharAt(sb.length() - 1, '=');
        sb.append(sum);
        index = 0;
        return sb.toString();
    }
}
