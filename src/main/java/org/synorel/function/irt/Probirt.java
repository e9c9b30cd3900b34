package org.synorel.function.irt;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import org.synorel.function.irt.input.IrtParam;
import org.synorel.scoring.math.BigDecimalMath;

/**
 * Computes IRT category probabilities for a single item.
 */
public class Probirt extends AbstractIrtFunction implements IrtFunction {

    private static final long serialVersionUID = -5257218796802650839L;

    /**
     * Compute IRT probabilities.
     *
     * @return for a dichotomous item: {1 - prob, prob}; for a polytomous item: array[0] == itemRawScore,
     *         array[i] = prob for level[i]
     */
    @Override
    public BigDecimal[] calculate(final IrtParam irtParam, final BigDecimal theta, final CategoryType useItemCategoryWeight) {
        _logger.trace("Computing probirt function for theta [{}] with item {}; using item category weight [{}]", theta, irtParam,
                useItemCategoryWeight);

        final BigDecimal[] itemCategoryWeights = irtParam.getItemCategoryWeights();
        final BigDecimal irtParamA = irtParam.getIrtParamA(); // slope
        final BigDecimal irtParamB = irtParam.getIrtParamB(); // location
        final BigDecimal irtParamC = irtParam.getIrtParamC(); // lower asymptote

        final BigDecimal[] irtParamD = irtParam.getIrtParamD();

        // A category count of 1 marks a dichotomous item; every other count takes the polytomous
        // path.
        if (irtParam.getNumOfCategories() == 1) {
            // ***** Dichotomous ****
            final BigDecimal expArg = BigDecimalMath.exp(this.clampPsiArg(Constants.DFACN.multiply(irtParamA)
                    .multiply(theta.subtract(irtParamB))));
            final BigDecimal probability = this.clampProbability(irtParamC.add(BigDecimal.ONE.subtract(irtParamC)
                    .divide(BigDecimal.ONE.add(expArg), MathContext.DECIMAL64)));
            _logger.trace("Dichotomous output for theta [{}], probirt = [{}]", theta, probability);
            return new BigDecimal[]{
                        BigDecimal.ONE.subtract(probability), probability
                    };
        }

        // There is one slot per category weight, plus slot 0, which receives the expected score.
        final BigDecimal[] psi = new BigDecimal[itemCategoryWeights.length + 1];

        // ***** Polytomous ****
        final BigDecimal useItemCategoryWeightValue = super.polytomousItemCategoryWeight(useItemCategoryWeight, itemCategoryWeights);

        // array uses 1 relative index, so number of categories = psi.length -1.
        BigDecimal psiArg;
        BigDecimal psiArgMax = BigDecimal.ZERO;
        BigDecimal sumOfD = BigDecimal.ZERO;
        BigDecimal k = new BigDecimal("-1");

        // first compute the psi arguments and their maximum, which sets the normFac offset
        for (int i = 1; i < psi.length; i++) {
            // k runs 0, 1, 2, ..., and sumOfD holds the sum of the D values before category i, so
            // category 1 always gets k = 0 and sumOfD = 0.
            k = k.add(BigDecimal.ONE);

            psiArg = Constants.DFAC
                    .multiply(irtParamA)
                    .multiply(k.multiply(theta.subtract(irtParamB)).add(sumOfD));

            psi[i] = psiArg;

            // sumOfD is updated after psi[i] is stored, and the guard keeps the D index below
            // numOfCategories.
            if (i <= irtParam.getNumOfCategories()) {
                sumOfD = sumOfD.add(irtParamD[i - 1]);
            }
            // psiArgMax starts at zero, so the offset below never uses a maximum under zero.
            psiArgMax = BigDecimalMath.max(psiArg, psiArgMax);
        }

        BigDecimal sum = BigDecimal.ZERO;
        //normalize the sum, but use a large offset
        final BigDecimal normFac = psiArgMax.subtract(BigDecimal.valueOf(50L));

        for (int i = 1; i < psi.length; i++) {
            //sum of  e^(d*a*b)
            psi[i] = BigDecimalMath.exp(this.clampPsiArg(psi[i].subtract(normFac)));
            // Every term is positive, so sum is never zero.
            sum = sum.add(psi[i]);
        }

        BigDecimal itemScore = BigDecimal.ZERO;

        for (int i = 1; i < psi.length; i++) {
            //prob is e^(d*a*b)/sum(e^(d*a*b))
            psi[i] = psi[i].divide(sum, MathContext.DECIMAL64);
            // accumulate the expected weighted score
            itemScore = itemScore.add(psi[i].multiply(itemCategoryWeights[i - 1]));
        }

        // When the factor is zero (DO_NOT_USE or null), psi[0] is zero even though the
        // probabilities remain valid.
        itemScore = itemScore.multiply(useItemCategoryWeightValue);
        psi[0] = itemScore;
        _logger.trace("Polytomous output for theta [{}], probirt = [{}]", theta, itemScore);
        return psi;
    }

    @Override
    public BigDecimal[] calculate(final List<IrtParam> irtParamList, final BigDecimal theta, final CategoryType useItemCategoryWeight) {
        throw new UnsupportedOperationException("Unsupported method calculate(List, BigDecimal, CategoryType) called!");
    }

    /**
     * Limits an exponent argument to [MIN_PSIARG, MAX_PSIARG].
     */
    private BigDecimal clampPsiArg(final BigDecimal psiArg) {
        if (psiArg.compareTo(Constants.MIN_PSIARG) < 0) {
            return Constants.MIN_PSIARG;
        }

        if (psiArg.compareTo(Constants.MAX_PSIARG) > 0) {
            return Constants.MAX_PSIARG;
        }

        return psiArg;
    }

    /**
     * Keeps the dichotomous probability inside [MIN_PROBABILITY, MAX_PROBABILITY].
     */
    private BigDecimal clampProbability(final BigDecimal probability) {

        // Look for probabilities outside the interval (0,1) and clamp them to the boundaries
        if (probability.compareTo(Constants.MAX_PROBABILITY) > 0) {
            return Constants.MAX_PROBABILITY;
        }

        if (probability.compareTo(Constants.MIN_PROBABILITY) < 0) {
            return Constants.MIN_PROBABILITY;
        }

        return probability;
    }

}
