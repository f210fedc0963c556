package com.fenvetro.tos.users.session;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Serializable so it can cross RMI. Put values are non-null, and no attribute appears in both the
 * put map and the remove set.
 */
public interface UpdateSessionAttributesRequest extends Serializable {

    String getSessionId();

    /**
     * @return map of newly created or updated session attributes, which have non-null values
     */
    Map<SessionAttribute, String> getAttributesToPut();

    /**
     * @return set of session attributes to be deleted from the storage
     */
    Set<SessionAttribute> getAttributesToRemove();
}
