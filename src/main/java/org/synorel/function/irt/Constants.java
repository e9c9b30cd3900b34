/*
 * Holds shared BigDecimal constants for the IRT functions. Probirt multiplies the slope by DFAC,
 * or by DFACN for the negated exponent. It clamps exponent arguments to MIN_PSIARG..MAX_PSIARG
 * before exp, and it clamps dichotomous probabilities to MIN_PROBABILITY..MAX_PROBABILITY so that
 * neither 0 nor 1 is returned. The remaining fields set iteration, tolerance, increment and theta
 * limits.
 */
package org.synorel.function.irt;

import java.math.BigDecimal;

public final class Constants {

    private Constants() {
    }

    public static final BigDecimal DFAC = new BigDecimal("1.702");
    public static final BigDecimal DFACN = DFAC.negate();

    public static final BigDecimal MIN_PSIARG = BigDecimal.valueOf(-170);
    /**
     * Derived as 170, so the exponent clamp is symmetric about zero.
     */
    public static final BigDecimal MAX_PSIARG = MIN_PSIARG.negate();

    public static final BigDecimal MIN_PROBABILITY = new BigDecimal("0.0000001");
    public static final BigDecimal MAX_PROBABILITY = new BigDecimal("0.9999999");

    public static final BigDecimal SCORE_DIFF_MIN_SCORE = BigDecimal.ONE;
    public static final BigDecimal SCORE_DIFF_MIN = new BigDecimal("0.0005");
    public static final BigDecimal MIN_CRIT = new BigDecimal("0.001");
    public static final BigDecimal CRIT_MULTIPLYER = BigDecimal.TEN;
    public static final BigDecimal MIN_SLOPE = new BigDecimal("0.0001");
    public static final BigDecimal DEFAULT_CRIT = new BigDecimal("0.00001");

    public static final int MAX_ITERATIONS = 100;

    public static final BigDecimal MAX_POSITIVE_INCREMENT = BigDecimal.ONE;
    public static final BigDecimal MIN_NEGATIVE_INCREMENT = BigDecimal.ONE.negate();

    public static final BigDecimal THETA_MAX_BOUNDS = BigDecimal.valueOf(99);
    public static final BigDecimal THETA_MAX = BigDecimal.valueOf(20);
    public static final BigDecimal THETA_MIN = BigDecimal.valueOf(-40);
    /**
     * Derived as -40 + 1 = -39.
     */
    public static final BigDecimal THETA_MIN_UP_BY_ONE = THETA_MIN.add(BigDecimal.ONE);
}
