package com.fenvetro.tos.data.mrp;

/**
 * A special rule of a margin profile: a {@link REGTSpecialRule} or a {@link TDAPMSpecialRule}.
 */
public interface TOSSpecialRule {
}
