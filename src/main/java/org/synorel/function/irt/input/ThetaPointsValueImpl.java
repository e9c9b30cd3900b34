/*
 * Theta grid built from an explicit array of values, which may be unevenly spaced. The parent
 * receives the first and last values as bounds, the first gap as inc and the length as the count,
 * while getTheta reads this class's own copy. The array needs at least two entries.
 */
package org.synorel.function.irt.input;

import java.math.BigDecimal;
import java.util.Arrays;

public class ThetaPointsValueImpl extends ThetaPointsImpl {

    private static final long serialVersionUID = 3691000396769707770L;
    private final BigDecimal[] thetaPoints;

    public ThetaPointsValueImpl(final BigDecimal[] thetaPoints) {
        super(thetaPoints[0], thetaPoints[thetaPoints.length - 1], thetaPoints[1].subtract(thetaPoints[0]), thetaPoints.length);
        this.thetaPoints = Arrays.copyOf(thetaPoints, thetaPoints.length);
    }


    @Override
    public BigDecimal getTheta(final int point) {
        return thetaPoints[point];
    }
}
