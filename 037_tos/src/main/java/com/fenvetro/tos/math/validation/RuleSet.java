package com.fenvetro.tos.math.validation;

import java.util.LinkedHashSet;

/**
 * The validation rules, kept in the order they were added: rules are consulted in that order.
 */
class RuleSet<R> extends LinkedHashSet<R> {
  private static final long serialVersionUID = 1L;
}
