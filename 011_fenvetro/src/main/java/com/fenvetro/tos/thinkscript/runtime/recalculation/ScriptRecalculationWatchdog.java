/*
 * Checks that a script's recalculation callbacks arrive in a valid order, and throws
 * IllegalStateException when they do not. A real checker holds the set of stages allowed next, the
 * previous stage, the primary time machine and the time machine version recorded at the last
 * reset, reinit or invalidate. It only accepts onReinitData first. A time machine must then be set
 * before a reinit opens every stage. After that, any time machine change requires a reinit or
 * invalidate before resets or bar calculations. Bar calculation also fails when the time machine's
 * version has moved past the recorded one. The factory methods return a fresh real checker, one
 * that also logs each callback, or a shared stub that does nothing.
 */
package com.fenvetro.tos.thinkscript.runtime.recalculation;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.runtime.AbstractData;

import java.util.EnumSet;
import java.util.Set;

/**
 * Checks the order of recalculation steps for scripts (both standard and speedups) and helps to catch
 * data updates that were processed without a reset or invalidation.
 */
public abstract class ScriptRecalculationWatchdog {
    /**
     * Shared by every instance; only the debug subclass writes to it, at debug level.
     */
    public static final Logging log = Logging.getLogging(ScriptRecalculationWatchdog.class);
    /**
     * Has no state, so one instance serves every caller of createStub.
     */
    private static final StubWatchDog STUB_WATCH_DOG = new StubWatchDog();

    /**
     * Gives the same result as createReal: a new ordering checker named for error messages.
     */
    public static ScriptRecalculationWatchdog create(String name) {
        return createReal(name);
    }

    public static ScriptRecalculationWatchdog createReal(String name) {
        return new RealWatchDog(name);
    }

    public static ScriptRecalculationWatchdog createStub() {
        return STUB_WATCH_DOG;
    }

    public static ScriptRecalculationWatchdog createRealWithDebug(String name) {
        return new RealWatchdogWithDebug(name);
    }

    public abstract void onSecondaryReset();

    public abstract void onPrimaryReset();

    public abstract void onReinitData();

    public abstract void onFullyInvalidate();

    public abstract void onBarCalculation();

    public abstract void onPrimaryTimeMachineChange(AbstractData timeMachine);

    public abstract void onAbstractReset();

    public abstract void onCalculationBegin();

    public abstract void onCalculationEnd();

    /**
     * Logs each callback with the name, then delegates to RealWatchDog so the order checks still
     * run. onAbstractReset is not overridden and is not logged.
     */
    private static class RealWatchdogWithDebug extends RealWatchDog {
        private final String name;

        public RealWatchdogWithDebug(String name) {
            super(name);
            this.name = name;
        }

        @Override
        public void onSecondaryReset() {
            log.debug("Secondary reset for " + name);
            super.onSecondaryReset();
        }

        @Override
        public void onPrimaryReset() {
            log.debug("Primary reset for " + name);
            super.onPrimaryReset();
        }

        @Override
        public void onReinitData() {
            log.debug("Reinit data for " + name);
            super.onReinitData();
        }

        @Override
        public void onFullyInvalidate() {
            log.debug("FullyInvalidate for " + name);
            super.onFullyInvalidate();
        }

        @Override
        public void onBarCalculation() {
            log.debug("Bar calculation for " + name);
            super.onBarCalculation();
        }

        @Override
        public void onPrimaryTimeMachineChange(AbstractData timeMachine) {
            log.debug("Primary TimeMachine change for " + name);
            super.onPrimaryTimeMachineChange(timeMachine);
        }

        @Override
        public void onCalculationEnd() {
            log.debug("End calculation for " + name);
            super.onCalculationEnd();
        }

        @Override
        public void onCalculationBegin() {
            log.debug("Begin calculation for " + name);
            super.onCalculationBegin();
        }
    }

    /**
     * Private, so only the nested classes can extend this type.
     */
    private ScriptRecalculationWatchdog() {
    }

    /**
     * INIT is only the starting value of prevStage and is never passed to checkFollowing, so it
     * never appears as an allowed stage.
     */
    private enum RecalculationStage {
        RESET_SECONDARY,
        RESET_PRIMARY,
        CALCULATION_PRIMARY,
        FULLY_INVALIDATE,
        REINIT_DATA,
        TIME_MACHINE_CHANGE,
        INIT,
    }

    private static class RealWatchDog extends ScriptRecalculationWatchdog {
        /**
         * Allows any stage to come next. It is set after resets, bar calculations, invalidation
         * and any reinit made while a time machine is known.
         */
        private static final Set<RecalculationStage> ALLOW_ALL = EnumSet.allOf(RecalculationStage.class);
        private static final Set<RecalculationStage> ONLY_REINIT = EnumSet.of(RecalculationStage.REINIT_DATA);
        private static final Set<RecalculationStage> INVALIDATE = EnumSet.of(RecalculationStage.FULLY_INVALIDATE, RecalculationStage.REINIT_DATA);
        /**
         * Set after a time machine change and after a reinit made with no time machine, so a reset
         * or bar calculation must wait for a reinit or invalidate.
         */
        public static final Set<RecalculationStage> INVALIDATE_OR_TM_CHAGE = EnumSet.of(RecalculationStage.TIME_MACHINE_CHANGE, RecalculationStage.REINIT_DATA, RecalculationStage.FULLY_INVALIDATE);

        private final String name;
        // stages that may follow the previous one
        private Set<RecalculationStage> allowedActions = ONLY_REINIT;
        /**
         * Every real version is larger than this start value, so a bar calculation before any
         * reset, reinit or invalidate fails the version check.
         */
        private long lastResetTimeMachineVersion = Long.MIN_VALUE;
        private AbstractData timeMachine;
        private RecalculationStage prevStage = RecalculationStage.INIT;

        public RealWatchDog(String name) {
            this.name = name;
        }

        @Override
        public void onSecondaryReset() {
            // The version is recorded before the order check, so it has already been updated if
            // checkFollowing then throws.
            checkTimeMachineAndUpdateVersion();
            checkFollowing(RecalculationStage.RESET_SECONDARY, ALLOW_ALL);
        }

        @Override
        public void onPrimaryReset() {
            checkTimeMachineAndUpdateVersion();
            checkFollowing(RecalculationStage.RESET_PRIMARY, ALLOW_ALL);
        }

        @Override
        public void onAbstractReset() {
            // Does not change state. It only requires that the last accepted stage was a reset or
            // a full invalidation.
            if (prevStage != RecalculationStage.RESET_PRIMARY && prevStage != RecalculationStage.RESET_SECONDARY && prevStage != RecalculationStage.FULLY_INVALIDATE)
                throw new IllegalStateException("Can't process reset action out of correct recalculation procedure");
        }

        @Override
        public void onCalculationBegin() {
            if (timeMachine == null)
                throw new IllegalStateException("Can't begin calculation without primary time machine");
        }

        @Override
        public void onCalculationEnd() {
        }

        @Override
        public void onReinitData() {
            // Example: first call with no time machine allows only a time machine change, another
            // reinit or an invalidate. A later reinit with a time machine allows everything.
            Set<RecalculationStage> next = timeMachine != null ? ALLOW_ALL : INVALIDATE_OR_TM_CHAGE;
            checkFollowing(RecalculationStage.REINIT_DATA, next);
            if (timeMachine != null)
                lastResetTimeMachineVersion = timeMachine.getVersion();
        }

        @Override
        public void onFullyInvalidate() {
            checkFollowing(RecalculationStage.FULLY_INVALIDATE, ALLOW_ALL);
            if (timeMachine != null)
                lastResetTimeMachineVersion = timeMachine.getVersion();
        }

        @Override
        public void onBarCalculation() {
            // Example: a reset records version 5 and a data update moves the time machine to 6.
            // Bar calculation then throws until a reset, reinit or invalidate records 6.
            checkTimeMachineVersion();
            checkFollowing(RecalculationStage.CALCULATION_PRIMARY, ALLOW_ALL);
        }

        @Override
        public void onPrimaryTimeMachineChange(AbstractData timeMachine) {
            checkFollowing(RecalculationStage.TIME_MACHINE_CHANGE, INVALIDATE_OR_TM_CHAGE);
            // The new time machine is stored only after the order check passes, so a rejected
            // change keeps the old one.
            this.timeMachine = timeMachine;
        }

        private void checkFollowing(RecalculationStage currentStage, Set<RecalculationStage> allowedNext) {
            // Checks against the set stored by the previous accepted stage, then replaces it. A
            // failed check leaves both the stored set and prevStage unchanged.
            if (!allowedActions.contains(currentStage))
                throw new IllegalStateException("Can't process " + currentStage + " action for " + name + " from " + prevStage + ". The only allowed: " + allowedActions);
            allowedActions = allowedNext;
            prevStage = currentStage;
        }

        private void checkTimeMachineAndUpdateVersion() {
            if (timeMachine == null)
                throw new IllegalStateException("Can't process until time machine is not defined for " + name);
            lastResetTimeMachineVersion = timeMachine.getVersion();
        }

        private void checkTimeMachineVersion() {
            if (timeMachine == null)
                throw new IllegalStateException("Can't process until time machine is not defined for " + name);
            if (timeMachine.getVersion() > lastResetTimeMachineVersion)
                throw new IllegalStateException("Can't process until, no reset/invalidate method was called on data update for " + name);
        }
    }

    private static class StubWatchDog extends ScriptRecalculationWatchdog {

        @Override
        public void onSecondaryReset() {

        }

        @Override
        public void onPrimaryReset() {

        }

        @Override
        public void onReinitData() {

        }

        @Override
        public void onFullyInvalidate() {

        }

        @Override
        public void onBarCalculation() {

        }

        @Override
        public void onPrimaryTimeMachineChange(AbstractData timeMachine) {

        }

        @Override
        public void onAbstractReset() {
            // empty watch-dog
        }

        @Override
        public void onCalculationBegin() {
            // empty watch-dog
        }

        @Override
        public void onCalculationEnd() {
            // empty watch-dog
        }
    }
}
