/*
 * Computes the minimum true score and its standard error, taking each dichotomous item's
 * correct-response probability to be its lower asymptote c. Theta and the CategoryType argument
 * are ignored. computeItemMeanAndVariance yields one item's mean and variance, and the list method
 * sums both before taking one square root.
 */
package org.synorel.function.irt;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import org.synorel.function.irt.input.IrtParam;
import org.synorel.scoring.math.BigDecimalMath;

public class TrueScoreMin extends AbstractIrtFunction implements IrtFunction {

    private static final long serialVersionUID = 3374012319081175576L;

    /**
     * Indices into the returned {trueMin, trueMinCSEM} array.
     */
    public static final int TRUE_MIN = 0;
    public static final int TRUE_MIN_CSEM = TRUE_MIN + 1;

    @Override
    public BigDecimal[] calculate(final IrtParam irtParam, final BigDecimal theta, final CategoryType useItemCategoryWeight) {
        final BigDecimal[] itemMeanAndVariance = this.computeItemMeanAndVariance(irtParam);

        final BigDecimal trueMin = itemMeanAndVariance[0];
        final BigDecimal trueMinCSEM = BigDecimalMath.sqrt(itemMeanAndVariance[1], MathContext.DECIMAL64);

        return new BigDecimal[]{
                    trueMin, trueMinCSEM
                };
    }

    @Override
    public BigDecimal[] calculate(final List<IrtParam> irtParamList, final BigDecimal theta, final CategoryType useItemCategoryWeight) {
        BigDecimal trueMin = BigDecimal.ZERO;
        // Accumulates variances rather than standard errors, so the list's CSEM is the square root
        // of their sum.
        BigDecimal stdsq = BigDecimal.ZERO;

        for (final IrtParam irtParam : irtParamList) {
            final BigDecimal[] itemMeanAndVariance = this.computeItemMeanAndVariance(irtParam);
            trueMin = trueMin.add(itemMeanAndVariance[0]);
            stdsq = stdsq.add(itemMeanAndVariance[1]);
        }

        final BigDecimal trueMinCSEM = BigDecimalMath.sqrt(stdsq, MathContext.DECIMAL64);

        return new BigDecimal[]{
                    trueMin, trueMinCSEM
                };
    }

    /**
     * Computes the minimum true score and its variance for a dichotomous item; zero for other items.
     *
     * @return {trueMin, stdsq}
     */
    private BigDecimal[] computeItemMeanAndVariance(final IrtParam irtParam) {

        BigDecimal trueMin = BigDecimal.ZERO;
        BigDecimal stdsq = BigDecimal.ZERO;

        // Items with any other category count contribute zero mean and zero variance.
        if (irtParam.getNumOfCategories() == 1) {
            final int numOfChoices = irtParam.getNumOfChoices();

            if (!irtParam.isTypeScoreNumberRight() && numOfChoices > 1) {
                final BigDecimal irtParamC = irtParam.getIrtParamC();
                final BigDecimal wrongChoices = BigDecimal.valueOf(numOfChoices - 1);
                final BigDecimal term = BigDecimal.valueOf(numOfChoices).divide(wrongChoices, MathContext.DECIMAL64);
                // With formula scoring, the mean is (c - (1 - c)/(n - 1))·w and the variance is
                // (n/(n - 1))²·c(1 - c)·w². For example, n = 4, c = 0.25 and w = 1 give a mean of
                // 0.25 - 0.75/3 = 0 and a variance of (16/9)·0.1875 ≈ 0.333.
                trueMin = trueMin.add(irtParamC.subtract(BigDecimal.ONE.subtract(irtParamC).divide(wrongChoices, MathContext.DECIMAL64)).multiply(
                        irtParam.getWeight()));

                stdsq = stdsq.add(term.multiply(term).multiply(irtParamC).multiply(BigDecimal.ONE.subtract(irtParamC))
                        .multiply(irtParam.getWeight()).multiply(irtParam.getWeight()));
            } else {
                // number-right scoring or at most one choice (numOfChoices <= 1)
                trueMin = trueMin.add(irtParam.getIrtParamC().multiply(irtParam.getWeight()));
                // The variance is c(1 - c)·w², so c = 0.2 and w = 1 give a mean of 0.2 and a
                // variance of 0.16.
                stdsq = stdsq.add(irtParam.getIrtParamC().multiply(BigDecimal.ONE.subtract(irtParam.getIrtParamC()))
                        .multiply(irtParam.getWeight()).multiply(irtParam.getWeight()));
            }
        }

        return new BigDecimal[]{
                    trueMin, stdsq
                };
    }
}
