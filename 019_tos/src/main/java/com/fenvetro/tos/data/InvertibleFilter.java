/*
 * Serializable single-value filter that matches values equal to a held value or, when inverted,
 * every value that is not equal. The public constructor requires a value. valueOf maps a null
 * value to the shared EMPTY instance. EMPTY and EMPTY_SET accept everything and print as (empty).
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.util.Filter;

import java.io.Serializable;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class InvertibleFilter<T> implements Filter<T>, Serializable {
  private static final long serialVersionUID = 5;

  public final T value;
  public final boolean not;

  /**
   * Only EMPTY uses this constructor, and it leaves value null. EMPTY therefore overrides accept,
   * because the base accept would call equals on null.
   */
  private InvertibleFilter() {
    this.value = null;
    this.not = false;
  }

  public InvertibleFilter(@NotNull T value, boolean not) {
    this.value = value;
    this.not = not;
  }

  public boolean accept(T value) {
    // Equality XOR the flag: with value 5 and not true, accept(5) gives true^true=false and
    // accept(7) gives false^true=true.
    return this.value.equals(value) ^ not;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof InvertibleFilter)) return false;

    @SuppressWarnings("unchecked")
    InvertibleFilter<T> value = (InvertibleFilter<T>) o;

    // EMPTY and EMPTY_SET are unequal here because one holds null and the other an empty set.
    return not == value.not && Objects.equals(this.value, value.value);
  }

  @Override
  public int hashCode() {
    // The null check is needed because EMPTY holds a null value.
    int result = (value != null ? value.hashCode() : 0);
    result = 31 * result + (not ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return this == EMPTY || this == EMPTY_SET ? "(empty)" : (not ? "!" : "") + value;
  }

  @SuppressWarnings("unchecked")
  public static <T> InvertibleFilter<T> empty() {
    return EMPTY;
  }

  @SuppressWarnings("unchecked")
  public static <T extends Set<?>> InvertibleFilter<T> emptySet() {
    return EMPTY_SET;
  }

  public static final InvertibleFilter EMPTY = new InvertibleFilter() {
    @Override
    public boolean accept(Object t) {
      return true;
    }
  };

  public static final InvertibleFilter EMPTY_SET = new InvertibleFilter(Collections.emptySet(), false) {
    @Override
    public boolean accept(Object t) {
      return true;
    }
  };

  public static <T> InvertibleFilter<T> valueOf(T value, boolean not) {
    return value == null ? empty() : new InvertibleFilter<>(value, not);
  }

}
