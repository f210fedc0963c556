package com.fenvetro.margining.impl;

public abstract class ScenarioBasedMarginingResult<R extends ScenarioBasedMarginingResult.Result> {
    public abstract static class Result {}
}
