/*
 * Creates one descriptor for the shared configuration service and registers twelve of its methods.
 * Items are addressed by a String in some calls and by a primitive long in others. Each constant
 * is created by INSTANCE.addMethod while the class initializes, in the order written.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.SharedConfigService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

import java.util.Collection;
import java.util.List;

public class SharedConfigDescriptor extends BeanDescriptor {

    /**
     * This must precede the constants, since static initializers run in textual order and each
     * constant calls addMethod on this field.
     */
    public static final SharedConfigDescriptor INSTANCE = new SharedConfigDescriptor();

    private SharedConfigDescriptor() {
        // This uses the two-argument constructor, so no separate name string is passed alongside
        // SharedConfigService.class.
        super(47, SharedConfigService.class);
    }

    public static final BeanMethod GET_SHARED_CONFIG_ITEM = INSTANCE.addMethod("getSharedConfigurationItem", String.class);
    public static final BeanMethod SAVE_SHARED_CONFIG = INSTANCE.addMethod("saveSharedConfiguration", SharedConfigData.class);

    public static final BeanMethod GET_USER_SHARED_CONFIG_ITEMS = INSTANCE.addMethod("getUserSharedConfigurationItems");
    public static final BeanMethod GET_SHARED_CONFIG_LINEAGES = INSTANCE.addMethod("getSharedConfigLineages", List.class);
    /**
     * There are two parameters: a String, then a raw Collection whose element type is not part of
     * the registered list.
     */
    public static final BeanMethod GET_FILTERED_SHARED_CONFIG_ITEMS = INSTANCE.addMethod("getFilteredSharedConfigurationItems", String.class, Collection.class);
    public static final BeanMethod GET_ALL_SHARED_CONFIG_ITEMS = INSTANCE.addMethod("getAllSharedConfigurationItems");
    public static final BeanMethod GET_SHARED_CONFIG_DATA = INSTANCE.addMethod("getSharedConfigurationData", String.class);
    public static final BeanMethod UPDATE_SHARED_CONFIG = INSTANCE.addMethod("updateSharedConfiguration", SharedConfigItem.class);
    /**
     * long.class is the primitive type, so the item id is registered as long, not Long.
     */
    public static final BeanMethod DELETE_SHARED_CONFIG_ITEM = INSTANCE.addMethod("deleteSharedConfigurationItem", long.class);
    /**
     * This takes a String and two primitive ints, in that order.
     */
    public static final BeanMethod GET_SHARED_ITEM_SCALED_IMAGE_BYTES = INSTANCE.addMethod("getSharedItemScaledImageBytes", String.class, int.class, int.class);
    /**
     * byte[].class is the array class literal for a primitive byte array, and it follows the
     * primitive long parameter.
     */
    public static final BeanMethod SAVE_SHARED_ITEM_IMAGE_BYTES = INSTANCE.addMethod("saveSharedItemImageBytes", long.class, byte[].class);
    public static final BeanMethod HIDE_SHARED_CONFIG_ITEM = INSTANCE.addMethod("hideSharedConfigurationItem", long.class);
}
