package org.synorel.function.irt.input;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 *
 * The theta points is the points which identify when the NR function is computing the values of
 * each of the points.
 *
 *
 */
public interface ThetaPoints extends Serializable {

    BigDecimal getMin();

    BigDecimal getMax();

    BigDecimal getInc();

    /**
     * Number of grid points; valid getTheta indices start at 0.
     */
    int getNumberOfQuadraturePoints();
    BigDecimal getTheta(int point);

}
