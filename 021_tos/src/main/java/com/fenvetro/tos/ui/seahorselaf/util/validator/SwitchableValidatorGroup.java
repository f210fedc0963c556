/*
 * Keeps the latest errors of each enum-keyed validation source and forwards to its own listener
 * only the errors of the current state.
 */
package com.fenvetro.tos.ui.seahorselaf.util.validator;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class SwitchableValidatorGroup<T extends Enum<T>> implements ValidationSource {
    private final Map<T, Collection<String>> errorStateMap;

    private T currentState;

    private ValidationListener externalListener;

    public SwitchableValidatorGroup(Class<T> stateClass) {
        errorStateMap = new EnumMap<>(stateClass);
    }

    public void listenTo(T state, ValidationSource validator) {
        validator.setListener(errors -> {
            errorStateMap.put(state, errors);
            // Updates for other states are stored without notice and are published on the next
            // switch to that state.
            if (externalListener != null && state == currentState) {
                externalListener.validated(errorStateMap.get(state));
            }
        });
    }

    public void switchToState(T state) {
        currentState = state;
        if (externalListener != null) {
            // A state with no report yet publishes an empty list, which is also stored for it.
            externalListener.validated(errorStateMap.computeIfAbsent(state, st -> Collections.emptyList()));
        }
    }

    @Override
    public void setListener(ValidationListener listener) {
        externalListener = listener;
    }
}
