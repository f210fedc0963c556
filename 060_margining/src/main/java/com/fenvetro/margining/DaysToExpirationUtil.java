package com.fenvetro.margining;

public class DaysToExpirationUtil {
}
