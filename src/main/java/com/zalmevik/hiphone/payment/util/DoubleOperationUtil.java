package com.zalmevik.hiphone.payment.util;

import java.math.BigDecimal;

/** Exact decimal arithmetic for money values. */
public class DoubleOperationUtil {
    public static double sub(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
