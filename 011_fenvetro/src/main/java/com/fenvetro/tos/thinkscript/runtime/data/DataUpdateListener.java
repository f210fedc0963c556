/*
 * Adds to TSDataListener a callback for the case where the Timeline being listened to is replaced
 * by a new one.
 */
package com.fenvetro.tos.thinkscript.runtime.data;

import com.fenvetro.tos.thinkscript.runtime.TSDataListener;
import com.fenvetro.tos.thinkscript.runtime.Timeline;

public interface DataUpdateListener extends TSDataListener {
    void onDataSourceChange(Timeline newSource);
}
