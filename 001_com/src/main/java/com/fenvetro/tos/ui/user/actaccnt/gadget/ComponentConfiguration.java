/*
 * Holds the settings an ActiveAccountGadget reads to build its layout: a fixed gadget mode, the
 * item mode and group, encoded name lists for the header, footer, default and configurable
 * sections, a transparency flag, and prebuilt components. Every field except the gadget mode can
 * be changed, and the gadget reads them both at construction and during later relayouts.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import java.util.ArrayList;
import java.util.Collection;

public class ComponentConfiguration {

    private final GadgetDisplayMode gadgetMode;
    private ItemDisplayMode itemMode = ItemDisplayMode.HIDE_UNSED;
    private ItemGroup itemGroup = ItemGroup.ALL;

    /**
     * Empty strings are the defaults for the encoded lists, while configurable stays null so the
     * gadget derives that list from the item group.
     */
    private String header = "";
    private String footer = "";
    private String defaults = "";

    private String configurable;

    private boolean transparent;

    /**
     * These prebuilt components are registered by name before the factory creates any others, and
     * setComponents replaces the collection reference.
     */
    private Collection<ActiveAccountComponent> components = new ArrayList<>();

    /**
     * @param gadgetMode must be not {@code null}
     */
    public ComponentConfiguration(GadgetDisplayMode gadgetMode) {
        this.gadgetMode = gadgetMode;
    }

    public GadgetDisplayMode getGadgetMode() {
        return gadgetMode;
    }

    public ItemDisplayMode getItemMode() {
        return itemMode;
    }

    public void setItemMode(ItemDisplayMode itemMode) {
        this.itemMode = itemMode;
    }

    public ItemGroup getItemGroup() {
        return itemGroup;
    }

    public void setItemGroup(ItemGroup itemGroup) {
        this.itemGroup = itemGroup;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getDefault() {
        return defaults;
    }

    public void setDefault(String defaults) {
        this.defaults = defaults;
    }

    public String getConfigurable() {
        return configurable;
    }

    public void setConfigurable(String configurable) {
        this.configurable = configurable;
    }

    public Collection<ActiveAccountComponent> getComponents() {
        return components;
    }

    public void setComponents(Collection<ActiveAccountComponent> components) {
        this.components = components;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }
}
