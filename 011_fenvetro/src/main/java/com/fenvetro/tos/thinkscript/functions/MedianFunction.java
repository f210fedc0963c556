/*
 * Computes a moving median over the length values ending at the current position and keeps that
 * window sorted between calls. If called for the position right after the last one with the same
 * length, it patches the stored sorted window: it drops the value that left and inserts the new
 * one. Otherwise, or when patching gives up, it reads and sorts the whole window again. The state
 * belongs to one instance, so only calls arriving in consecutive position order take the
 * incremental path.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

import java.util.Arrays;

public class MedianFunction {
    
    /**
     * Sentinel in the last-call fields meaning no reusable window is stored.
     */
    private static final int INVALID = -100500;
    
    private double[] frame;
    private double[] prevFrame;
    private int lastPerformedBar = INVALID;
    private int lastPerformedLength = INVALID;
    /**
     * Oldest value of the last window, which leaves it at the next position.
     */
    private double elementToBeRemoved;
    
    public double getMedian(int curBar, int offset, 
                            @FunctionParameterName("data") IDataHolder data,
                            @FunctionParameterName("length") @DefaultIntValue(12) int length)
        throws ThinkScriptArgumentException {
        ThinkScriptArgumentException.validateLength(length);
        double newElement = data.takeValue2(curBar, offset);
        if (Double.isNaN(newElement)) {
            return Double.NaN;
        }
        // Lengths 1 and 2 are answered directly and never update the stored window. With length 2,
        // a NaN at the previous position makes the average NaN.
        if (length == 1) {
            return data.takeValue2(curBar, offset);
        } else if (length == 2) {
            return (data.takeValue2(curBar, offset - 1) + data.takeValue2(curBar, offset)) / 2;
        } else if (lastPerformedBar != INVALID && lastPerformedBar + 1 == curBar + offset &&
            lastPerformedLength != INVALID && lastPerformedLength == length) {
            boolean success = insertNewElementToFrame(newElement);
            if (!success && !fillAndSortFrame(curBar, offset, length, data)) {
                return Double.NaN;
            }
        } else if (!fillAndSortFrame(curBar, offset, length, data)) {
            return Double.NaN;
        }
        saveState(curBar, offset, length, data);
        int half = length / 2;
        // For example, length 5 returns frame[2], and length 4 averages frame[1] and frame[2].
        return length % 2 == 0 ? (frame[half - 1] + frame[half]) / 2 : frame[half];
    }
    
    /**
     * Must run after frame holds the current sorted window, because prevFrame becomes the base for
     * the next incremental step.
     */
    private void saveState(int curBar, int offset, int length, IDataHolder data) throws ThinkScriptArgumentException {
        lastPerformedBar = curBar + offset;
        lastPerformedLength = length;
        elementToBeRemoved = data.takeValue2(curBar, offset - length + 1);
        System.arraycopy(frame, 0, prevFrame, 0, length);
    }

    /**
     * Insert the newElement into the sorted frame trying to supply the sorted property. Returns true if the new element was
     * successfully and fast enough inserted into the given frame. If returns false, it is necessary to perform the full
     * sorting operation.
     */
    private boolean insertNewElementToFrame(double newElement) {
        int insertIdx = 0;
        boolean removed = false;
        boolean newElementAdded = false;
        int length = prevFrame.length;
        assert frame.length == length;
        for (int i = 0; i < length; i++) {
            // Only the first value equal to elementToBeRemoved is skipped, so any duplicates of it
            // stay.
            if (TosMath.equals(prevFrame[i], elementToBeRemoved) && !removed) {
                removed = true;
            } else if (TosMath.compare(prevFrame[i], newElement) > 0 && !newElementAdded) {
                frame[insertIdx++] = newElement;
                // Gives up whenever the new element lands in the last or second-to-last slot. For
                // example, with [1, 3, 5], removing 3 and inserting 4 places 4 at index 1, so
                // false is returned and the caller sorts from scratch.
                if (insertIdx + 1 >= length) {
                    return false;
                }
                frame[insertIdx++] = prevFrame[i];
                newElementAdded = true;
            } else {
                if (insertIdx == length) {
                    // frame is already full, the element to remove was not found
                    return false;
                }
                frame[insertIdx++] = prevFrame[i];
            }
        }
        // Handles a new element larger than every kept value. For example, with [1, 3, 5],
        // removing 1 and inserting 7 copies 3 and 5 and puts 7 last.
        if (!newElementAdded) {
            frame[length - 1] = newElement;
        }
        return true;
    }

    private boolean fillAndSortFrame(int curBar, int offset, int length, IDataHolder data) throws ThinkScriptArgumentException {
        // Cleared first so that a NaN that aborts the fill leaves no stale state for the fast
        // path.
        lastPerformedBar = INVALID;
        lastPerformedLength = INVALID;
        frame = new double[length];
        prevFrame = new double[length];
        // Reads oldest first, from offset - length + 1 up to offset, and any NaN aborts so the
        // median becomes NaN.
        for (int i = length; i > 0; i--) {
            double value = data.takeValue2(curBar, offset - i + 1);
            if (Double.isNaN(value)) {
                return false;
            }
            frame[length - i] = value;
        }
        Arrays.sort(frame);
        return true;
    }
}
