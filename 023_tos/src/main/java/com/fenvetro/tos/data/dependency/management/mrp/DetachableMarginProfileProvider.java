/*
 * Looks up a margin profile by id, optional securities account number, order management system and
 * profile type, returning an empty Optional when none is found. Both proxy classes in this package
 * resolve their delegate profile through it.
 */
package com.fenvetro.tos.data.dependency.management.mrp;

import com.fenvetro.tos.data.mrp.AbstractMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfileType;
import com.fenvetro.tos.enums.OrderManagementSystem;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public interface DetachableMarginProfileProvider {

  Optional<AbstractMarginProfile<?, ?>> getMarginProfile(int marginProfileId,
                                                         @Nullable String securitiesAccountNumber,
                                                         OrderManagementSystem oms,
                                                         MarginProfileType type);
}
