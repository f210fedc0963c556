/*
 * Calls a consumer whenever a polled value differs from the last one seen. Each checkValueChange
 * call reads the supplier and compares the result with the stored value using equals; on a
 * difference it stores the new value and passes it to onChange. The builder sets the supplier, the
 * consumer and an optional starting value.
 */
package com.fenvetro.tos.ui.user.util;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class ChangeTracker<T> {

  public static <T> Builder<T> builder() {
    return new Builder<T>();
  }

  private final Supplier<T> valueSupplier;
  private final Consumer<T> onChange;

  private T currentValue;

  private ChangeTracker(Builder<T> builder) {
    Objects.requireNonNull(builder.valueSupplier, "valueSupplier");
    Objects.requireNonNull(builder.onChange, "onChange");

    this.valueSupplier = builder.valueSupplier;
    this.onChange = builder.onChange;
    this.currentValue = builder.defaultValue;
  }

  public void checkValueChange() {
    T newValue = valueSupplier.get();
    // A null stored value always counts as a change, so while it is null even a null result from
    // the supplier fires onChange.
    if (currentValue == null || !currentValue.equals(newValue)) {
      currentValue = newValue;
      onChange.accept(currentValue);
    }
  }

  public static class Builder<T> {
    private Supplier<T> valueSupplier;
    private Consumer<T> onChange;
    private T defaultValue;

    public Builder<T> setValueSupplier(Supplier<T> valueSupplier) {
      this.valueSupplier = valueSupplier;
      return this;
    }

    public Builder<T> setOnChange(Consumer<T> onChange) {
      this.onChange = onChange;
      return this;
    }

    public Builder<T> setDefaultValue(T defaultValue) {
      this.defaultValue = defaultValue;
      return this;
    }

    public ChangeTracker<T> build() {
      return new ChangeTracker<T>(this);
    }
  }
}
