package com.fenvetro.tos.ui.seahorselaf.controls.custom;

/**
 * Implemented by text components that can have placeholder text.
 * The methods that appear in this interface
 * are the getters and setters for the {@code placeholder}
 */
public interface PlaceholderOwner {
    /**
     * Null means no placeholder, and the text input painter then draws nothing.
     */
    String getPlaceholderText();
    void setPlaceholderText(String text);
}
