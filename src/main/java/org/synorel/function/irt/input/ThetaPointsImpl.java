/*
 * Describes an evenly spaced theta grid from min to max in steps of inc, and maps a point index to
 * its theta value. Both argument constructors reject a null bound or increment, and reject max
 * below min. The three-argument constructor counts the points by stepping through the range, while
 * the four-argument one takes the count as given. getTheta computes min plus inc times point on
 * demand, so no array of values is stored.
 */
package org.synorel.function.irt.input;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 *
 * The theta points contain the min, max, and increment values where the IRT computing functions
 * will need to loop through the sequence when it's computing the results.
 *
 *
 */
public class ThetaPointsImpl implements Serializable, ThetaPoints {

    private static final long serialVersionUID = 8165616290601843719L;
    private final BigDecimal min;
    private final BigDecimal max;
    private final BigDecimal inc;
    private final int numberOfQuadraturePoints;

    public ThetaPointsImpl() {
        // BigDecimal addition is exact, so -3 to 3 by 0.3 lands exactly on 3 and gives 21 points.
        this(BigDecimal.valueOf(-3L), BigDecimal.valueOf(3L), new BigDecimal("0.3"));
    }

    public ThetaPointsImpl(final BigDecimal min, final BigDecimal max, final BigDecimal inc) {

        if (min == null) {
            throw new IllegalArgumentException("Min theta value cannot be null");
        }
        if (max == null) {
            throw new IllegalArgumentException("Max theta value cannot be null");
        }
        if (inc == null) {
            throw new IllegalArgumentException("Increment theta value cannot be null");
        }

        if (max.compareTo(min) < 0) {
            throw new IllegalArgumentException(
                    "Max theta value cannot be less than min value; max=" + max + ", min=" + min);
        }

        this.min = min;
        this.max = max;
        this.inc = inc;
        // countPoints reads the min, max and inc fields, so it must run after they are assigned.
        this.numberOfQuadraturePoints = countPoints();
    }

    public ThetaPointsImpl(final BigDecimal min, final BigDecimal max, final BigDecimal inc, final int numberOfQuadraturePoints) {
        if (min == null) {
            throw new IllegalArgumentException("Min theta value cannot be null");
        }
        if (max == null) {
            throw new IllegalArgumentException("Max theta value cannot be null");
        }
        if (inc == null) {
            throw new IllegalArgumentException("Increment theta value cannot be null");
        }
        if (max.compareTo(min) < 0) {
            throw new IllegalArgumentException(
                    "Max theta value cannot be less than min value; max=" + max + ", min=" + min);
        }

        this.min = min;
        this.max = max;
        this.inc = inc;
        // The count is not checked against the range; the bound checks in getTheta still apply.
        this.numberOfQuadraturePoints = numberOfQuadraturePoints;
    }

    private int countPoints() {
        BigDecimal theta = min;
        int count = 0;

        // max is counted when the steps land on it exactly. For min 0, max 1 and inc 0.5 the
        // points are 0, 0.5 and 1, so the count is 3.
        while (theta.compareTo(this.max) <= 0) {
            ++count;
            theta = theta.add(this.inc);
        }

        return count;
    }

    @Override
    public BigDecimal getMin() {
        return min;
    }

    @Override
    public BigDecimal getMax() {
        return max;
    }

    @Override
    public BigDecimal getInc() {
        return inc;
    }

    @Override
    public int getNumberOfQuadraturePoints() {
        return numberOfQuadraturePoints;
    }

    @Override
    public BigDecimal getTheta(final int point) {
        if (point >= numberOfQuadraturePoints) {
            throw new IllegalArgumentException("Point passed is not less than number of points computed");
        }
        final BigDecimal theta = min.add(inc.multiply(BigDecimal.valueOf(point)));
        // Possible when a caller-supplied count exceeds what the range holds. For example, min 0,
        // max 1, inc 0.5 and a count of 4 give 1.5 at point 3, which throws.
        if (theta.compareTo(max) > 0) {
            throw new IllegalStateException("Computed theta ["+ theta +"] is greater than maximum theta value ["+ max +"]");
        }
        return theta;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("ThetaPoints min: ").append(min).append(" max: ").append(max);
        sb.append(" inc: ").append(inc).append(" points: ").append(numberOfQuadraturePoints);

        return sb.toString();
    }


}
