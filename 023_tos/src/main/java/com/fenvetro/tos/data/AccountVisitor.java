package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.AccountSystem;

import org.jetbrains.annotations.NotNull;

/**
 * Generic accounts mode visitor.
 */
public interface AccountVisitor {
  /**
   * One overload per visited type. The argument's static type picks which overload runs.
   */
  void visit(@NotNull Account account);
  void visit(@NotNull Position position);
  void visit(@NotNull Balance balance);
  /**
   * Returns the default scope for visiting.
   * @return default accounts scope for use in accounts iterating with this visitor
   */
  @NotNull AccountSystem getScope();
}
