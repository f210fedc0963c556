/*
 * Holds one configured demo symbol, the profile it resolved to if any, and its resolution status;
 * the status can move freely among non-terminal values but never leaves LOADED, FAILED or DENIED.
 */
package com.fenvetro.tos.ui.user.centrals.bookmap;

import com.dxfeed.ipf.InstrumentProfile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
class BookMapDemoSymbol {

    enum Status {
        NEW(false),
        REQUESTED(false),
        LOADED(true),
        FAILED(true),
        DENIED(true);

        private final boolean terminal;

        Status(boolean terminal) {
            this.terminal = terminal;
        }

        public boolean isTerminal() {
            return terminal;
        }
    }

    private final String symbol;

    @Nullable
    private InstrumentProfile profile;

    @NotNull
    private Status status = Status.NEW;

    //
    // constructors
    //

    BookMapDemoSymbol(@NotNull String symbol) {
        this.symbol = symbol;
    }

    //
    // properties
    //

    String getSymbol() {
        return symbol;
    }

    @Nullable
    InstrumentProfile getProfile() {
        return profile;
    }

    /**
     * Setting a profile does not change the status; the two are updated separately.
     */
    void setProfile(@NotNull InstrumentProfile profile) {
        this.profile = profile;
    }

    @NotNull
    Status getStatus() {
        return status;
    }

    void setStatus(@NotNull Status status) {
        // Even re-setting the same terminal status throws, so callers must check isTerminal first;
        // for example LOADED to FAILED throws IllegalStateException.
        if (this.status.isTerminal())
            throw new IllegalStateException(this + " => " + status);
        this.status = status;
    }

    //
    // utils
    //

    @Override
    public String toString() {
        return "DemoSymbol{" +
            "symbol='" + symbol + '\'' +
            ", profile='" + profile + '\'' +
            ", status=" + status +
            '}';
    }
}
