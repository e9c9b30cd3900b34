package org.synorel.scoring.math;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Elementary functions on BigDecimal values for the IRT computations, to the 16 significant
 * digits of MathContext.DECIMAL64.
 */
public final class BigDecimalMath {

    private BigDecimalMath() {
    }

    /**
     * Returns e raised to the given power; the callers clamp the argument to [-170, 170].
     */
    public static BigDecimal exp(final BigDecimal x) {
        return ch.obermuhlner.math.big.BigDecimalMath.exp(x, MathContext.DECIMAL64);
    }

    /**
     * Returns the natural logarithm of a positive value.
     */
    public static BigDecimal log(final BigDecimal x) {
        return ch.obermuhlner.math.big.BigDecimalMath.log(x, MathContext.DECIMAL64);
    }

    /**
     * Returns the square root of a variance to the given precision. Zero gives zero, and so does a
     * value that rounding has left below zero, as E[w²] - (E[w])² can be where one category's
     * probability rounds to 1.
     */
    public static BigDecimal sqrt(final BigDecimal x, final MathContext mathContext) {
        return x.signum() <= 0 ? BigDecimal.ZERO : x.sqrt(mathContext);
    }

    /**
     * Returns the larger of two values; the first when they compare equal.
     */
    public static BigDecimal max(final BigDecimal a, final BigDecimal b) {
        return a.max(b);
    }

    /**
     * Returns the smaller of two values; the first when they compare equal.
     */
    public static BigDecimal min(final BigDecimal a, final BigDecimal b) {
        return a.min(b);
    }
}
