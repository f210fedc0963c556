package com.fenvetro.tos.enums;

/**
 * Contract to get list of possible values from GUI.
 */
public interface GuiNameProvider {

    /**
     * Returns representation of the object in GUI.
     *
     * @return GUI name
     */
    String getGuiName();

}
