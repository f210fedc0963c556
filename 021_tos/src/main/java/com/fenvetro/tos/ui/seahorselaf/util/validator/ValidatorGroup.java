/*
 * Merges errors from several validation sources for one listener. Each source gets its own id, its
 * latest errors are stored under that id, and every report republishes all stored errors combined.
 */
package com.fenvetro.tos.ui.seahorselaf.util.validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ValidatorGroup implements ValidationSource {
    private final Map<Integer, Collection<String>> validationState = new HashMap<>();

    private ValidationListener externalListener;

    private int counter;

    public ValidatorGroup(ValidationListener listener) {
        setListener(listener);
    }

    public void listenTo(ValidationSource validator) {
        ValidationListener listener = new ValidationListener() {
            // The id is taken from counter when the listener is created, so registering the same
            // source twice gives two ids and the earlier entry stays in the map.
            private final int listenerId = counter++;

            @Override
            public void validated(Collection<String> errors) {
                validationState.put(listenerId, errors);
                fireListener();
            }
        };

        validator.setListener(listener);
    }

    @Override
    public void setListener(ValidationListener listener) {
        this.externalListener = listener;
    }

    private Collection<String> getErrors() {
        // Sources that have not reported yet add nothing, and the order follows the hash map.
        Collection<String> errors = new ArrayList<>();
        validationState.values().forEach(errors::addAll);

        return errors;
    }

    private void fireListener() {
        if (externalListener != null) {
            externalListener.validated(getErrors());
        }
    }
}
