/*
 * Abstract AbstractRule subtype that declares no members of its own.
 */
package com.fenvetro.tos.permissions;

import com.fenvetro.security.auth.permissions.AbstractRule;

public abstract class AdvancedRule extends AbstractRule {
}
