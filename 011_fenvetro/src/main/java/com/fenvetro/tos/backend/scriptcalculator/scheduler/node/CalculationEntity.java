/*
 * Contract for one script calculation unit, identified by a numeric id and a string key.
 * BaseCalculationCore calls reinitOnTermination when adding it and close when that add fails. It
 * passes the unit to the calculator and reads currentState to choose scheduling, recalculation and
 * termination handling.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import com.fenvetro.tos.backend.scriptcalculator.scheduler.CalculationEntityStatistics;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.CalculationResult;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState;
import com.fenvetro.tos.thinkscript.ComplexityType;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.DataSnapshot;

public interface CalculationEntity {
    long getId();

    String getKey();

    boolean calculate(CoreConfiguration configuration);

    EntityState currentState();

    void reinitOnTermination();

    CalculationResult currentResult();

    String getScript();

    ComplexityType getComplexity();

    void close();

    CalculationEntityStatistics getCalculationStatistics();

    void setCalculationEntityStatusReporter(CalculationEntityStatusReporter reporter);

    long totalTimeInRecalculation();

    long recalculationAttempts();

    DataSnapshot createSnapshot();

    int getLastMinuteRecalculationCount();

    void reportResponseTimeIfNeeded();
}
