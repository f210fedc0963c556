/*
 * Lets a value receive a context descriptor, or null to clear it.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.Nullable;

public interface ContextDescriptorConsumer {
  void setContextDescriptor(@Nullable ContextDescriptor cd);
}
