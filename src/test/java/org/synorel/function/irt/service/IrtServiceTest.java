package org.synorel.function.irt.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.synorel.function.irt.IrtFunction.CategoryType;
import org.synorel.function.irt.input.IrtParam;
import org.synorel.function.irt.input.IrtParamImpl;
import org.synorel.function.irt.input.ThetaPoints;
import org.synorel.function.irt.input.ThetaPointsImpl;
import org.synorel.function.irt.service.mle.ComputeLikelihood;

/**
 * TCC, TINF, CSEM and MLE through the factory, and the likelihood behind MLE.
 */
class IrtServiceTest {

    static final double D = 1.702;
    static final double EPS = 1e-9;
    static final ThetaPoints GRID = new ThetaPointsImpl(BigDecimal.ONE.negate(), BigDecimal.ONE, BigDecimal.ONE);

    /** A dichotomous number-right item with 4 choices; for MLE the weight is the score on it. */
    static IrtParam item(final double a, final double b, final double c, final double weight) {
        return new IrtParamImpl(BigDecimal.valueOf(a), BigDecimal.valueOf(b), BigDecimal.valueOf(c), null, 4, 1, BigDecimal.valueOf(weight));
    }

    static final List<IrtParam> ITEMS = List.of(item(1.2, -0.5, 0.2, 1), item(0.8, 0.7, 0.15, 1));

    static double p(final IrtParam item, final double theta) {
        final double a = item.getIrtParamA().doubleValue();
        final double c = item.getIrtParamC().doubleValue();
        return c + (1 - c) / (1 + Math.exp(-D * a * (theta - item.getIrtParamB().doubleValue())));
    }

    @Test
    void tccIsTheSummedTrueScoreAtEachGridPoint() {
        final BigDecimal[] tcc = IrtServiceFactory.TCC.compute(ITEMS, GRID, CategoryType.SCORE);
        assertEquals(3, tcc.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(p(ITEMS.get(0), i - 1) + p(ITEMS.get(1), i - 1), tcc[i].doubleValue(), EPS);
        }
    }

    @Test
    void tinfIsSlopeSquaredOverVarianceAtEachGridPoint() {
        final BigDecimal[] tinf = IrtServiceFactory.TINF.compute(ITEMS, GRID, CategoryType.SCORE);
        assertEquals(3, tinf.length);
        for (int i = 0; i < 3; i++) {
            double slope = 0;
            double variance = 0;
            for (final IrtParam item : ITEMS) {
                final double p = p(item, i - 1);
                final double c = item.getIrtParamC().doubleValue();
                slope += D * item.getIrtParamA().doubleValue() * (1 - p) * (p - c) / (1 - c);
                variance += p * (1 - p);
            }
            assertEquals(slope * slope / variance, tinf[i].doubleValue(), EPS);
        }
    }

    @Test
    void csemPerRawScoreFromMinimumToTop() {
        // Two items with c = 0.2: raw 0 lies below the minimum true score 0.4 and takes TRUESCOREM's
        // CSEM; raw 1 is reached where p = 0.5; raw 2 is the top true score and so THETA_MAX, where p
        // is clamped to 0.9999999.
        final List<IrtParam> items = List.of(item(1, 0, 0.2, 1), item(1, 0, 0.2, 1));
        final BigDecimal[] csem = IrtServiceFactory.CSEM.compute(items, GRID, CategoryType.SCORE);
        assertEquals(3, csem.length);
        assertEquals(Math.sqrt(2 * 0.2 * 0.8), csem[0].doubleValue(), EPS);
        assertEquals(Math.sqrt(2 * 0.25), csem[1].doubleValue(), 1e-5);
        assertEquals(Math.sqrt(2 * 0.9999999 * 0.0000001), csem[2].doubleValue(), EPS);
    }

    @Test
    void csemRawScoresOfPolytomousItemFollowCategoryType() {
        // Categories 0, 1, 2 with D = {0.5, -0.4}: the expected score is 1 where P(0) = P(2), that
        // is at theta = b - 0.05, and the variance there is 2 P(2). At the top score the variance
        // rounds to zero or below and gives a CSEM of zero.
        final IrtParam item = new IrtParamImpl(new BigDecimal("1.5"), new BigDecimal("0.3"), BigDecimal.ZERO,
                new BigDecimal[]{new BigDecimal("0.5"), new BigDecimal("-0.4")}, 0, 2);
        final BigDecimal[] csem = IrtServiceFactory.CSEM.compute(List.of(item), GRID, CategoryType.SCORE);
        assertEquals(3, csem.length);
        assertEquals(Math.sqrt(2 / (2 + Math.exp(D * 1.5 * 0.45))), csem[1].doubleValue(), 1e-5);
        assertEquals(0, csem[2].signum());
        assertEquals(1, IrtServiceFactory.CSEM.compute(List.of(item), GRID, CategoryType.DO_NOT_USE).length);
    }

    @Test
    void mleGivesTheGridPointOfMaximumLikelihood() {
        // One of two like items right: the likelihood p (1 - p) peaks at theta = b, the grid point 0.6.
        final List<IrtParam> responses = List.of(item(1, 0.6, 0, 1), item(1, 0.6, 0, 0));
        final BigDecimal[] result = IrtServiceFactory.MLE.compute(responses, new ThetaPointsImpl(), CategoryType.SCORE);
        assertEquals(0, result[0].signum());
        assertEquals(0, new BigDecimal("0.6").compareTo(result[1]));
    }

    @Test
    void mleGivesTheGridEndsWhenNothingOrAllIsRight() {
        final ThetaPoints grid = new ThetaPointsImpl();
        final BigDecimal[] none = IrtServiceFactory.MLE.compute(List.of(item(1, 0, 0.2, 0), item(1, 1, 0.2, 0)), grid, CategoryType.SCORE);
        assertEquals(0, grid.getMin().compareTo(none[1]));
        final BigDecimal[] all = IrtServiceFactory.MLE.compute(List.of(item(1, 0, 0.2, 1), item(1, 1, 0.2, 1)), grid, CategoryType.SCORE);
        assertEquals(0, grid.getMax().compareTo(all[1]));
    }

    @Test
    void likelihoodIsNormalizedOverEveryGridPoint() {
        // One right and one wrong on like items: log L = log p + log (1 - p) with D = 1.7, which
        // falls more than 10 below its peak at the ends of -8..8.
        final ThetaPoints grid = new ThetaPointsImpl(BigDecimal.valueOf(-8), BigDecimal.valueOf(8), BigDecimal.ONE);
        final ComputeLikelihood likelihood = new ComputeLikelihood(List.of(item(1, 0, 0, 1), item(1, 0, 0, 0)), grid);
        final double[] expected = new double[17];
        double sum = 0;
        for (int i = 0; i < 17; i++) {
            final double p = 1 / (1 + Math.exp(-1.7 * (i - 8)));
            final double relative = Math.log(p * (1 - p) / 0.25);
            expected[i] = relative < -10 ? 0 : Math.exp(relative);
            sum += expected[i];
        }
        final double[] actual = new double[17];
        for (int i = 0; i < 17; i++) {
            expected[i] /= sum;
            actual[i] = likelihood.getLikelihood()[i].doubleValue();
        }
        assertEquals(0, expected[0]);
        assertArrayEquals(expected, actual, EPS);
        assertEquals(8, likelihood.getMaximumLikelihoodIndex());
        assertEquals(2, likelihood.getTriedTotalForAllItems().intValue());
        assertEquals(1, likelihood.getRightTotalForAllItems().intValue());
    }
}
