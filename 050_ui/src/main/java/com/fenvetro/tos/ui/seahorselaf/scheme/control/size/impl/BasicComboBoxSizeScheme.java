/*
 * Immutable combo box sizes composed of an editor text input scheme, an arrow button scheme and an
 * arrow button gap, each of which may be null. The nested builder stores these parts, can load
 * them from an existing combo box scheme with copyOf, and build hands them to the private
 * constructor. Sub-schemes are kept as the same objects that were passed in, not copies.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ComboBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;

import org.jetbrains.annotations.Nullable;

public class BasicComboBoxSizeScheme implements ComboBoxSizeScheme {

    /**
     * Null means no editor sizes are given; readers must check before use.
     */
    private final @Nullable TextInputSizeScheme editorSizeScheme;
    private final @Nullable ButtonSizeScheme arrowButtonSizeScheme;
    private final @Nullable Float arrowButtonGap;


    private BasicComboBoxSizeScheme(@Nullable TextInputSizeScheme editorSizeScheme,
                                    @Nullable ButtonSizeScheme arrowButtonSizeScheme,
                                    @Nullable Float arrowButtonGap)
    {
        this.editorSizeScheme = editorSizeScheme;
        this.arrowButtonSizeScheme = arrowButtonSizeScheme;
        this.arrowButtonGap = arrowButtonGap;
    }


    @Override
    public @Nullable TextInputSizeScheme getEditorSizeScheme() {
        return editorSizeScheme;
    }

    @Override
    public @Nullable ButtonSizeScheme getArrowButtonSizeScheme() {
        return arrowButtonSizeScheme;
    }

    @Override
    public @Nullable Float getArrowButtonGap() {
        return arrowButtonGap;
    }


    /**
     * The builder names the parts editor and arrowButton; they map to the editor and arrow button
     * scheme fields in build.
     */
    public static class Builder {
        private @Nullable TextInputSizeScheme editor;
        private @Nullable ButtonSizeScheme arrowButton;
        private @Nullable Float arrowButtonGap;


        /**
         * Stores the sub-scheme objects returned by the source's getters, so the new scheme shares
         * them with the source.
         */
        public Builder copyOf(ComboBoxSizeScheme source) {
            editor = source.getEditorSizeScheme();
            arrowButton = source.getArrowButtonSizeScheme();
            arrowButtonGap = source.getArrowButtonGap();
            return this;
        }

        public Builder editor(@Nullable TextInputSizeScheme value) {
            editor = value;
            return this;
        }

        public Builder arrowButton(@Nullable ButtonSizeScheme value) {
            arrowButton = value;
            return this;
        }

        public Builder arrowButtonGap(@Nullable Float value) {
            arrowButtonGap = value;
            return this;
        }

        /**
         * All three parts may still be null here; the builder checks none of them.
         */
        public BasicComboBoxSizeScheme build() {
            return new BasicComboBoxSizeScheme(editor, arrowButton, arrowButtonGap);
        }
    }
}
