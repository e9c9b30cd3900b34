/*
 * Picks a maximum-likelihood theta from the grid. The tried and right totals from
 * ComputeLikelihood decide between the grid minimum, the grid maximum, or the grid point at the
 * highest likelihood index. The result has two entries, zero and then theta. categoryType is not
 * used.
 */
package org.synorel.function.irt.service;

import java.math.BigDecimal;
import java.util.List;

import org.synorel.function.irt.IrtFunction;
import org.synorel.function.irt.input.IrtParam;
import org.synorel.function.irt.input.ThetaPoints;
import org.synorel.function.irt.service.mle.ComputeLikelihood;

class MLEIrtServiceImpl implements IrtService {

  private static final long serialVersionUID = 7908252339359778498L;

  @Override
  public BigDecimal[] compute(final List<IrtParam> irtParams, final ThetaPoints thetaPoints,
      final IrtFunction.CategoryType categoryType) {

    final ComputeLikelihood likelihood = new ComputeLikelihood(irtParams, thetaPoints);

    final BigDecimal theta;
    // If nothing was tried or nothing was right, theta falls to the grid minimum.
    if (likelihood.getTriedTotalForAllItems().compareTo(BigDecimal.ZERO) != 0
        && likelihood.getRightTotalForAllItems().compareTo(BigDecimal.ZERO) != 0) {
      // Right within 0.1 of tried, meaning nearly every response was right, maps to the grid
      // maximum. For example, 10 tried and 10 right gives max.
      if (likelihood.getRightTotalForAllItems().subtract(likelihood.getTriedTotalForAllItems())
          .abs().compareTo(new BigDecimal("0.1")) < 0) {
        theta = thetaPoints.getMax();
      } else {
        theta = thetaPoints.getTheta(likelihood.getMaximumLikelihoodIndex());
      }
    } else {
      theta = thetaPoints.getMin();
    }

    return new BigDecimal[] {BigDecimal.ZERO, theta};
  }
}
