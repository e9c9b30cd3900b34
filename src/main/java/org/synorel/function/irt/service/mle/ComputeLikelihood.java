package org.synorel.function.irt.service.mle;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.List;

import org.synorel.function.irt.input.IrtParam;
import org.synorel.function.irt.input.ThetaPoints;
import org.synorel.scoring.math.BigDecimalMath;

/**
 * Computes the likelihood for a maximum likelihood estimation. The log tables
 * are first created, then summed for each theta value over all of the items
 * and exponentiated. The maximum value of the likelihood is recorded as are the
 * total number of tries and rights, i.e., the raw score.
 *
 */
public class ComputeLikelihood {

    /**
     * The likelihood for a given model's response.
     *
     */
    private final BigDecimal[] likelihood;

    /**
     * The number of tries for each item.
     */
    private final BigDecimal[] triedScoresPerItem;

    /**
     * The number of rights, i.e., the score, for each item.
     */
    private final BigDecimal[] rightScoresPerItem;

    /**
     * The total number of tries across all of the items in a given section
     * of the test.
     */
    private BigDecimal triedTotalForAllItems = BigDecimal.ZERO;

    /**
     * The total number of rights across all of the items in the test. This is the 
     * raw score.
     */
    private BigDecimal rightTotalForAllItems = BigDecimal.ZERO;

    /**
     * The maximum likelihood value.
     */
    private BigDecimal maximumLikelihoodValue;

    /**
     * The index corresponding to the maximum likelihood value.
     */
    private int maximumLikelihoodIndex;

    /**
     * Builds the log tables first, so a null or empty item list, or null theta points, fails with
     * IllegalArgumentException before any field is set. Each likelihood entry holds a sum of logs
     * until findMaximum converts it.
     */
    public ComputeLikelihood(List<IrtParam> itemParams,
            final ThetaPoints thetaPoints) {
        LogOfProbabilityTables logTables = new LogOfProbabilityTables(
                itemParams, thetaPoints);

        likelihood = new BigDecimal[thetaPoints.getNumberOfQuadraturePoints()];
        Arrays.fill(likelihood, BigDecimal.ZERO);

        triedScoresPerItem = new BigDecimal[itemParams.size()];
        rightScoresPerItem = new BigDecimal[itemParams.size()];

        IrtParam itemParam;

        for (int item = 0, len = itemParams.size(); item < len; item++) {
            itemParam = itemParams.get(item);
            // Position 0 is never read here, so an item with weight position 0 adds nothing to the
            // likelihood but still counts toward both totals below. Dichotomous tables hold the
            // wrong answer at 1 and the right answer at 2. Polytomous tables hold category k at k
            // + 1.
            int responseIndex = itemParam.getWeightPos();
            if (responseIndex > 0) {
                for (int point = 0; point < thetaPoints.getNumberOfQuadraturePoints(); point++) {
                    likelihood[point] = likelihood[point].add(
                            logTables.get(item, point, responseIndex));
                }
            }

            triedScoresPerItem[item] = itemParam.getMaxWeight();
            triedTotalForAllItems = triedTotalForAllItems
                    .add(triedScoresPerItem[item]);

            rightScoresPerItem[item] = itemParam.getWeight();
            rightTotalForAllItems = rightTotalForAllItems
                    .add(rightScoresPerItem[item]);
        }

        // This must run after every item is summed, because the maximum is taken on the log scale.
        findMaximum(thetaPoints);
    }

    /**
     * Finds the maximum likelihood, then normalizes the likelihood values.
     */
    private void findMaximum(final ThetaPoints thetaPoints) {
        maximumLikelihoodIndex = -1;
        maximumLikelihoodValue = null;
        for (int q = 0; q < thetaPoints.getNumberOfQuadraturePoints(); q++) {
            // The >= lets a later point with an equal value take over, so ties go to the highest
            // index. With no points the index stays -1 and the value stays null.
            if (maximumLikelihoodValue == null
                    || likelihood[q].compareTo(maximumLikelihoodValue) >= 0) {
                maximumLikelihoodValue = likelihood[q];
                maximumLikelihoodIndex = q;
            }
        }

        // maximumLikelihoodValue keeps the log-scale maximum; normalization replaces only the
        // array entries.
        normalizeLikelihood();
    }

    /**
     * Normalizes the likelihood values. Values whose log lies more than 10
     * below the maximum are set to zero.
     */
    private void normalizeLikelihood() {
        BigDecimal sum = BigDecimal.ZERO;

        // Points more than 10 below the maximum on the log scale, that is below about exp(-10) ≈
        // 4.5e-5 of the peak, become zero.
        BigDecimal minOfLn = BigDecimal.TEN.negate();

        BigDecimal logRatio;
        for (int k = 0; k < likelihood.length; k++) {
            // logRatio is never positive, so each kept value lies in (0, 1] and the peak becomes 1.
            // For example, a point 1 below the peak gets exp(-1) ≈ 0.368, and one 12 below gets 0
            // before scaling.
            logRatio = likelihood[k].subtract(maximumLikelihoodValue);
            likelihood[k] = BigDecimal.ZERO;

            if (logRatio.compareTo(minOfLn) >= 0) {
                likelihood[k] = BigDecimalMath.exp(logRatio);
                sum = sum.add(likelihood[k]);
            }
        }

        // This guards the division below when no point was kept.
        if (sum.compareTo(BigDecimal.ZERO) == 0) {
            sum = BigDecimal.ONE;
        }
        // The reciprocal is taken once at 16 significant digits and then applied by
        // multiplication, so the entries sum to one.
        BigDecimal reciprocalOfSum = BigDecimal.ONE.divide(sum, MathContext.DECIMAL64);
        for (int k = 0; k < likelihood.length; k++) {
            likelihood[k] = likelihood[k].multiply(reciprocalOfSum);
        }
    }

    /**
     * Gets the likelihood values.
     *
     * @return array of likelihood values
     */
    public BigDecimal[] getLikelihood() {
        // Returns the internal array, so a caller that changes it changes this object.
        return likelihood;
    }

    /**
     * Gets the number of tries for each item.
     * @return array of tries for each item
     */
    public BigDecimal[] getTriedScoresPerItem() {
        return triedScoresPerItem;
    }

    /**
     * Gets the number of rights, i.e., the score, for each item. 
     * @return array of rights for each item
     */
    public BigDecimal[] getRightScoresPerItem() {
        return rightScoresPerItem;
    }

    /**
     * Gets the total number of tries across all items in a given test section.
     * 
     * @return the total tries on all items in a section
     */
    public BigDecimal getTriedTotalForAllItems() {
        return triedTotalForAllItems;
    }

    /**
     * Get the total number of rights across all items in the test. This is the
     * raw score.
     *
     * @return the total rights on all items in the test
     */
    public BigDecimal getRightTotalForAllItems() {
        return rightTotalForAllItems;
    }

    /**
     * Gets the maximum likelihood.
     *
     * @return the maximum likelihood value
     */
    public BigDecimal getMaximumLikelihoodValue() {
        return maximumLikelihoodValue;
    }

    /**
     * Gets the index of the maximum likelihood.
     *
     * @return the maximum likelihood index
     */
    public int getMaximumLikelihoodIndex() {
        return maximumLikelihoodIndex;
    }

}
