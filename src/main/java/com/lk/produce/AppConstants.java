package com.lk.produce;

public final class AppConstants {
    /**
     * Boxed Integer; assigning it to an int unboxes it.
     */
    public static final Integer DEFAULT_VALUE = 2;
}
