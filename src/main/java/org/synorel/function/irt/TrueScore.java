/*
 * Computes test-level values at a theta: the weighted true score, its slope, the standard error as
 * the square root of the score variance, and the information as slope squared over variance.
 * computeItemScores turns one item's Probirt output into a {trueScore, slope, variance} triple.
 * The list method sums those triples over all items before taking the root and the ratio.
 */
package org.synorel.function.irt;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import org.synorel.function.irt.input.IrtParam;
import org.synorel.scoring.math.BigDecimalMath;

public class TrueScore extends AbstractIrtFunction implements IrtFunction {

    private static final long serialVersionUID = 4296786189092890073L;

    /**
     * Indices into the returned {trueScore, tinf, slope, csem} array, so reordering that array
     * must keep these constants in step.
     */
    public static final int TCC = 0;
    public static final int TINF = TCC + 1;
    public static final int SLOPE = TINF + 1;
    public static final int CSEM = SLOPE + 1;

    @Override
    public BigDecimal[] calculate(final IrtParam irtParam, final BigDecimal theta, final CategoryType useItemCategoryWeight) {
        final BigDecimal[] itemScores = this.computeItemScores(irtParam, theta, useItemCategoryWeight);

        final BigDecimal trueScore = itemScores[0];
        final BigDecimal slope = itemScores[1];
        final BigDecimal totalItemVariance = itemScores[2];

        final BigDecimal csem = BigDecimalMath.sqrt(totalItemVariance, MathContext.DECIMAL64);
        final BigDecimal tinf = this.slopeSquaredOverVariance(totalItemVariance, slope);

        return new BigDecimal[]{
                    trueScore, tinf, slope, csem
                };
    }

    @Override
    public BigDecimal[] calculate(final List<IrtParam> irtParamList, final BigDecimal theta, final CategoryType useItemCategoryWeight) {
        // Running totals over the items. An empty list leaves all three at zero, so tinf falls
        // back to the zero slope.
        BigDecimal trueScore = BigDecimal.ZERO;
        BigDecimal slope = BigDecimal.ZERO;
        BigDecimal totalVariance = BigDecimal.ZERO;

        // Variances are summed before the single square root. For example, two items with variance
        // 0.25 each give sqrt(0.5) ≈ 0.707, not 1.
        for (final IrtParam irtParam : irtParamList) {
            final BigDecimal[] itemScores = this.computeItemScores(irtParam, theta, useItemCategoryWeight);
            trueScore = trueScore.add(itemScores[0]);
            slope = slope.add(itemScores[1]);
            totalVariance = totalVariance.add(itemScores[2]);
        }

        BigDecimal csem = BigDecimalMath.sqrt(totalVariance, MathContext.DECIMAL64);
        final BigDecimal tinf = this.slopeSquaredOverVariance(totalVariance, slope);

        _logger.trace("Multiple item true score output for theta [{}] with trueScore [{}] and slope [{}] num of items used [{}]", theta,
                trueScore, slope, irtParamList.size());

        return new BigDecimal[]{
                    trueScore, tinf, slope, csem
                };
    }

    /**
     * Information is slope²/variance, so slope 0.4 and variance 0.2 give 0.16/0.2 = 0.8. A zero
     * variance would make the divide throw, so the slope itself is returned instead.
     */
    private BigDecimal slopeSquaredOverVariance(final BigDecimal variance, final BigDecimal slope) {
        final BigDecimal tinf;
        if (variance.compareTo(BigDecimal.ZERO) != 0) {
            tinf = slope.multiply(slope).divide(variance, MathContext.DECIMAL64);
        } else {
            tinf = slope;// no variance: keep tinf as large as slope
        }
        return tinf;
    }

    /**
     * Computes the weighted true score, slope and variance of a single item.
     *
     * @return {trueScore, slope, totalItemVariance}
     */
    private BigDecimal[] computeItemScores(final IrtParam irtParam, final BigDecimal theta, final CategoryType useItemCategoryWeight) {
        _logger.trace("Computing truescore function for theta [{}] with item {}; using item category weight [{}]", theta, irtParam,
                useItemCategoryWeight);

        // For a dichotomous item this is {1 - p, p}. For a polytomous item, index 0 holds the
        // expected weighted score already scaled by the CategoryType factor, and indices 1..n hold
        // the category probabilities.
        final BigDecimal[] probability = IrtFunctionEnum.PROBIRT.calculate(irtParam, theta, useItemCategoryWeight);
        final BigDecimal trueScore;
        final BigDecimal slope;
        final BigDecimal totalItemVariance;

        // The dichotomous slope is 1.702·a/(1 - c)·(1 - p)·(p - c) and the variance is p(1 - p).
        // For example, a = 1, c = 0 and p = 0.5 give slope 0.4255, variance 0.25 and tinf about
        // 0.724. A c of exactly 1 makes the divide throw.
        if (irtParam.getNumOfCategories() == 1) {
            // ***** Dichotomous ****
            final BigDecimal slopeComponent = Constants.DFAC
                    .multiply(irtParam.getIrtParamA())
                    .divide((BigDecimal.ONE.subtract(irtParam.getIrtParamC())), MathContext.DECIMAL64)
                    .multiply(BigDecimal.ONE.subtract(probability[1]))
                    .multiply(probability[1].subtract(irtParam.getIrtParamC()));

            final BigDecimal varComponent = probability[1].multiply(probability[0]);

            // This branch applies formula scoring: the correct probability minus the wrong
            // probability over (choices - 1). With 4 choices and p = 0.7 that is 0.7 - 0.3/3 =
            // 0.6, and the slope scales by 4/3 and the variance by (4/3)².
            if (!irtParam.isTypeScoreNumberRight() && irtParam.getNumOfChoices() > 1) {
                // This is at least 1 here because the guard requires more than one choice, so the
                // divisions below never divide by zero.
                final BigDecimal wrongChoices = BigDecimal.valueOf(irtParam.getNumOfChoices()).subtract(BigDecimal.ONE);
                trueScore = probability[1]
                        .subtract(probability[0].divide(wrongChoices, MathContext.DECIMAL64))
                        .multiply(irtParam.getWeight());

                slope = slopeComponent.multiply(BigDecimal.valueOf(irtParam.getNumOfChoices()).divide(wrongChoices,
                        MathContext.DECIMAL64)).multiply(irtParam.getWeight());
                // The weight enters the variance squared, because scaling a score by w scales its
                // variance by w². For example, weight 2 turns a variance of 0.25 into 1.
                totalItemVariance = varComponent.multiply(BigDecimal.valueOf(irtParam.getNumOfChoices())
                        .divide(wrongChoices, MathContext.DECIMAL64).pow(2)).multiply(irtParam.getWeight()).multiply(irtParam.getWeight());
            } else {
                trueScore = probability[1].multiply(irtParam.getWeight());
                slope = slopeComponent.multiply(irtParam.getWeight());
                totalItemVariance = varComponent.multiply(irtParam.getWeight()).multiply(irtParam.getWeight());
            }

            _logger.trace("Dichotomous output for theta [{}] with trueScore [{}] and slope [{}]", theta, trueScore, slope);
        } else {
            // ***** Polytomous ****
            final BigDecimal useItemCategoryWeightValue = super.polytomousItemCategoryWeight(useItemCategoryWeight,
                    irtParam.getItemCategoryWeights());

            // compute item true score
            BigDecimal expectedScore = BigDecimal.ZERO;
            // expectedScore scores each category by its index 1..n rather than by its weight, and
            // only the slope terms below use it.
            for (int i = 1; i < probability.length; i++) {
                expectedScore = expectedScore.add(BigDecimal.valueOf(i).multiply(probability[i]));
            }

            BigDecimal slopeComponent = BigDecimal.ZERO;
            BigDecimal secondMoment = BigDecimal.ZERO;
            BigDecimal firstMoment = BigDecimal.ZERO;

            // probability has one more entry than the weight array, so weight j pairs with
            // probability[j + 1]. Each slope term multiplies the weighted probability by (j + 1 -
            // expectedScore)·1.702·a.
            for (int j = 0; j < irtParam.getItemCategoryWeights().length; j++) {
                final BigDecimal scaledItemCategoryWeightValue = irtParam.getItemCategoryWeights()[j].multiply(useItemCategoryWeightValue);
                final BigDecimal currentValue = scaledItemCategoryWeightValue.multiply(probability[j + 1]);
                slopeComponent = slopeComponent.add(currentValue.multiply(BigDecimal.valueOf(j + 1).subtract(expectedScore)).multiply(
                        Constants.DFAC.multiply(irtParam.getIrtParamA())));
                secondMoment = secondMoment.add(scaledItemCategoryWeightValue.multiply(currentValue));
                firstMoment = firstMoment.add(currentValue);
            }

            // probability[0] already carries the CategoryType factor, so only the item weight is
            // applied here. With DO_NOT_USE that factor is 0, and the score, slope and variance
            // all come out zero.
            trueScore = probability[0].multiply(irtParam.getWeight());
            slope = slopeComponent.multiply(irtParam.getWeight());
            // The variance is the second moment minus the squared first moment, then scaled by
            // weight². For example, scaled weights {0, 1} at probabilities {0.5, 0.5} give 0.5 -
            // 0.25 = 0.25.
            totalItemVariance = secondMoment.subtract(firstMoment.multiply(firstMoment))
                    .multiply(irtParam.getWeight().multiply(irtParam.getWeight()));
            _logger.debug("Polytomous output for theta [{}] with trueScore [{}] and slope [{}]", theta, trueScore, slope);
        }

        return new BigDecimal[]{
                    trueScore, slope, totalItemVariance
                };
    }
}
