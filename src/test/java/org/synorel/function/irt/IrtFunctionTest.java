/*
 * Checks the three IrtFunctionEnum jobs against the 3PL and partial-credit formulas recomputed in
 * double precision. PROBIRT is tested on single items, TRUESCORE on one item and on a weighted
 * list, and TRUESCOREM on a list. The helpers build the items and the closed-form expectations
 * that each test compares within EPS. Any change to the scaling constant, the score types or the
 * category weighting has to be mirrored in these helpers.
 */
package org.synorel.function.irt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.synorel.function.irt.IrtFunction.CategoryType;
import org.synorel.function.irt.input.IrtParam;
import org.synorel.function.irt.input.IrtParamImpl;

/**
 * PROBIRT, TRUESCORE and TRUESCOREM against the 3PL and partial-credit formulas.
 */
class IrtFunctionTest {

    /**
     * Scaling constant that multiplies a (theta - b); the library must use the same value, or
     * every expectation here drifts.
     */
    static final double D = 1.702;
    /**
     * Tolerance between the 16-digit BigDecimal results and these double-precision formulas.
     */
    static final double EPS = 1e-9;
    static final BigDecimal ZERO = BigDecimal.ZERO;

    static IrtParam dichotomous(final double a, final double b, final double c, final double weight, final String scoreType) {
        // Null category steps make the item dichotomous with 4 choices. The tests pass scoreType
        // "NR" for number-right scoring and "FS" for formula scoring.
        return new IrtParamImpl(BigDecimal.valueOf(a), BigDecimal.valueOf(b), BigDecimal.valueOf(c), null, 4, 1,
                BigDecimal.valueOf(weight), scoreType);
    }

    /** a = 0.9, b = 0.3, D = {0.5, -0.4}: three categories weighted 0, 1, 2. */
    static IrtParam polytomous() {
        return new IrtParamImpl(new BigDecimal("0.9"), new BigDecimal("0.3"), ZERO,
                new BigDecimal[]{new BigDecimal("0.5"), new BigDecimal("-0.4")}, 0, 2);
    }

    static double p3pl(final double a, final double b, final double c, final double theta) {
        // Three-parameter logistic: for a 1.2, b -0.5 and c 0.2 at theta 0 it gives 0.2 + 0.8 / (1
        // + e^-1.0212) ≈ 0.788.
        return c + (1 - c) / (1 + Math.exp(-D * a * (theta - b)));
    }

    /** Category probabilities of {@link #polytomous()} at theta 0. */
    static double[] polytomousAtZero() {
        // Category k's numerator is the exp of D a times the sum of (theta - b + d_j) over its
        // first k steps. At theta 0 these are 1, e^0.306 ≈ 1.358 and e^-0.766 ≈ 0.465, which
        // divide by their sum into about 0.354, 0.481 and 0.165.
        final double[] e = {1, Math.exp(D * 0.9 * (-0.3 + 0.5)), Math.exp(D * 0.9 * (2 * -0.3 + 0.5 - 0.4))};
        final double sum = e[0] + e[1] + e[2];
        return new double[]{e[0] / sum, e[1] / sum, e[2] / sum};
    }

    @Test
    void probirtDichotomousIsThreeParameterLogisticAndClamped() {
        final double p = p3pl(1.2, -0.5, 0.2, 0);
        final BigDecimal[] result = IrtFunctionEnum.PROBIRT.calculate(dichotomous(1.2, -0.5, 0.2, 1, "NR"), ZERO, CategoryType.SCORE);
        assertEquals(2, result.length);
        assertEquals(1 - p, result[0].doubleValue(), EPS);
        assertEquals(p, result[1].doubleValue(), EPS);

        // At theta -100 the right-answer probability would be nearly zero, so the result must
        // equal Constants.MIN_PROBABILITY instead.
        final BigDecimal[] low = IrtFunctionEnum.PROBIRT.calculate(dichotomous(1.2, 0, 0, 1, "NR"), BigDecimal.valueOf(-100),
                CategoryType.SCORE);
        assertEquals(0, Constants.MIN_PROBABILITY.compareTo(low[1]));
    }

    @Test
    void probirtPolytomousScalesScoreByCategoryType() {
        final double[] prob = polytomousAtZero();
        // The expected score weights each category by its score 0, 1 or 2: about 0.481 + 2 × 0.165
        // ≈ 0.81.
        final double score = prob[1] + 2 * prob[2];

        final BigDecimal[] result = IrtFunctionEnum.PROBIRT.calculate(polytomous(), ZERO, CategoryType.SCORE);
        // One expected score comes first, then one probability per category.
        assertEquals(4, result.length);
        assertEquals(score, result[0].doubleValue(), EPS);
        for (int k = 0; k < 3; k++) {
            assertEquals(prob[k], result[k + 1].doubleValue(), EPS);
        }
        // SCORE_OVER_CATEGORIES divides the expected score by 2, the top category score.
        assertEquals(score / 2, IrtFunctionEnum.PROBIRT.calculate(polytomous(), ZERO, CategoryType.SCORE_OVER_CATEGORIES)[0].doubleValue(),
                EPS);
        // DO_NOT_USE zeroes the score slot but still fills in the probabilities.
        final BigDecimal[] unused = IrtFunctionEnum.PROBIRT.calculate(polytomous(), ZERO, CategoryType.DO_NOT_USE);
        assertEquals(0, unused[0].signum());
        assertEquals(prob[2], unused[3].doubleValue(), EPS);
    }

    @Test
    void probirtRefusesTheListForm() {
        assertThrows(UnsupportedOperationException.class,
                () -> IrtFunctionEnum.PROBIRT.calculate(List.of(polytomous()), ZERO, CategoryType.SCORE));
    }

    @Test
    void trueScoreOfOneNumberRightItem() {
        final double p = p3pl(1.2, -0.5, 0.2, 0);
        // Derivative of the 3PL curve, D a (1 - p)(p - c) / (1 - c). Information is this slope
        // squared over the variance p (1 - p).
        final double slope = D * 1.2 * (1 - p) * (p - 0.2) / 0.8;
        final double variance = p * (1 - p);

        final BigDecimal[] result = IrtFunctionEnum.TRUESCORE.calculate(dichotomous(1.2, -0.5, 0.2, 1, "NR"), ZERO, CategoryType.SCORE);
        assertEquals(p, result[TrueScore.TCC].doubleValue(), EPS);
        assertEquals(slope * slope / variance, result[TrueScore.TINF].doubleValue(), EPS);
        assertEquals(slope, result[TrueScore.SLOPE].doubleValue(), EPS);
        assertEquals(Math.sqrt(variance), result[TrueScore.CSEM].doubleValue(), EPS);
    }

    @Test
    void trueScoreOfFormulaScoredItemScalesByChoices() {
        // With 4 choices a wrong answer scores -1/3, so score, slope and spread scale by 4/3.
        final double p = p3pl(1.2, -0.5, 0.2, 0);
        final double slope = 4.0 / 3 * D * 1.2 * (1 - p) * (p - 0.2) / 0.8;
        final double variance = 16.0 / 9 * p * (1 - p);

        final BigDecimal[] result = IrtFunctionEnum.TRUESCORE.calculate(dichotomous(1.2, -0.5, 0.2, 1, "FS"), ZERO, CategoryType.SCORE);
        // A wrong answer costs a third of a point, so the true score is p - (1 - p) / 3, about
        // 0.717 for p ≈ 0.788.
        assertEquals(p - (1 - p) / 3, result[TrueScore.TCC].doubleValue(), EPS);
        assertEquals(slope, result[TrueScore.SLOPE].doubleValue(), EPS);
        assertEquals(Math.sqrt(variance), result[TrueScore.CSEM].doubleValue(), EPS);
        assertEquals(slope * slope / variance, result[TrueScore.TINF].doubleValue(), EPS);
    }

    @Test
    void trueScoreOfListSumsWeightedItemsBeforeCsemAndInformation() {
        final double p = p3pl(0.8, 0.7, 0.15, 0);
        final double[] prob = polytomousAtZero();
        final double mean = prob[1] + 2 * prob[2];
        // Variance of the category score, E[w²] - (E[w])², with scores 0, 1 and 2.
        final double polyVariance = prob[1] + 4 * prob[2] - mean * mean;
        // Weight 2 on the dichotomous item; the partial-credit slope is D a times its variance.
        final double slope = 2 * D * 0.8 * (1 - p) * (p - 0.15) / 0.85 + D * 0.9 * polyVariance;
        // Variances add across items, each scaled by its weight squared, so the weight-2 item adds
        // 4 p (1 - p).
        final double variance = 4 * p * (1 - p) + polyVariance;

        final BigDecimal[] result = IrtFunctionEnum.TRUESCORE.calculate(List.of(dichotomous(0.8, 0.7, 0.15, 2, "NR"), polytomous()), ZERO,
                CategoryType.SCORE);
        assertEquals(2 * p + mean, result[TrueScore.TCC].doubleValue(), EPS);
        assertEquals(slope, result[TrueScore.SLOPE].doubleValue(), EPS);
        assertEquals(Math.sqrt(variance), result[TrueScore.CSEM].doubleValue(), EPS);
        assertEquals(slope * slope / variance, result[TrueScore.TINF].doubleValue(), EPS);
    }

    @Test
    void minimumTrueScoreComesFromGuessingUnderBothScorings() {
        // NR: c = 0.2, weight 2. FS: c = 0.25 with 4 choices gives a mean of 0 and variance (4/3)² c (1 - c).
        final List<IrtParam> items = List.of(dichotomous(1.2, -0.5, 0.2, 2, "NR"), dichotomous(1, 0, 0.25, 1, "FS"), polytomous());
        // Theta 10 is passed, yet the expected minimum is the guessing level: 2 × 0.2 for the NR
        // item, 0.25 - 0.75 / 3 = 0 for the FS item and 0 for the polytomous item's lowest
        // category, so 0.4 in all.
        final BigDecimal[] result = IrtFunctionEnum.TRUESCOREM.calculate(items, BigDecimal.TEN, CategoryType.SCORE);
        assertEquals(0.4, result[TrueScoreMin.TRUE_MIN].doubleValue(), EPS);
        // Only the dichotomous items add variance: 2² × 0.2 × 0.8 = 0.64 and (4/3)² × 0.25 × 0.75.
        // The polytomous item sits in a single category and adds none.
        assertEquals(Math.sqrt(4 * 0.16 + 16.0 / 9 * 0.1875), result[TrueScoreMin.TRUE_MIN_CSEM].doubleValue(), EPS);
    }
}
