package com.fenvetro.margining.kit.span.splitallocation;

public class ICESpanSplitAllocationRecord {
}
