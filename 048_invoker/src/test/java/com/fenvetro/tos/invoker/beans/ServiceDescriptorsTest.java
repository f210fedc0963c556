package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.invoker.BeanDescriptor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A call reaches the server as a method key made of the bean id and the method's index, so every
 * descriptor must load (each method it names exists on its service interface) and own its bean id.
 */
class ServiceDescriptorsTest {
    @Test
    void everyDescriptorLoadsWithItsOwnBeanId() throws Exception {
        File dir = new File(ServiceDescriptorsTest.class.getResource("TradingDescriptor.class").toURI()).getParentFile();
        Map<Integer, String> byId = new HashMap<>();
        for (String file : dir.list((d, name) -> name.endsWith("Descriptor.class"))) {
            String name = file.substring(0, file.length() - ".class".length());
            BeanDescriptor descriptor = (BeanDescriptor) Class.forName(getClass().getPackageName() + "." + name)
                    .getField("INSTANCE").get(null);
            assertNull(byId.put(descriptor.getBeanId(), name), "bean id " + descriptor.getBeanId() + " of " + name);
        }
        assertTrue(byId.size() > 50, "descriptors found: " + byId.size());
    }
}
