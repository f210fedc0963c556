package com.fenvetro.margining;

public class OrderProfile {
}
