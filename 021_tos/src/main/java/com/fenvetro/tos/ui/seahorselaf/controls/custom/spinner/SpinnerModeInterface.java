package com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

/**
 * View model of the spinner's {@code SpinnerMode}.
 */
public interface SpinnerModeInterface{

    /**
     * @return spinner mode representation character
     */
    IconFontCharacter getRepresentationCharaster();

    /**
     * @return spinner mode representation text
     */
    default String getText() {
        // Null by default. Implementations override it to supply text, and callers must handle
        // null.
        return null;
    }

}
