package com.fenvetro.margining;

public interface MarginingContext {
}
