/*
 * Gives the trading schedule that applies to a timing key.
 */
package com.fenvetro.tos.live;

import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.data.schedule.Schedule;

public interface TimingContext {

    public Schedule getSchedule(TimingKey timingKey);
}
