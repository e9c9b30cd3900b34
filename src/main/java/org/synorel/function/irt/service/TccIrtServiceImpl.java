/*
 * Produces the test characteristic curve over a theta grid by calling the shared computeTccTinf
 * loop in AbstractIrtService, which calls TRUESCORE once per point. The TINF service runs the same
 * loop and keeps a different entry, so both arrays line up point for point.
 */
package org.synorel.function.irt.service;

import java.math.BigDecimal;
import java.util.List;

import org.synorel.function.irt.IrtFunction;
import org.synorel.function.irt.TrueScore;
import org.synorel.function.irt.input.IrtParam;
import org.synorel.function.irt.input.ThetaPoints;

class TccIrtServiceImpl extends AbstractIrtService implements IrtService {

  private static final long serialVersionUID = 36928768550978188L;

  @Override
  public BigDecimal[] compute(final List<IrtParam> irtParams, final ThetaPoints thetaPoints,
      final IrtFunction.CategoryType categoryType) {
    // Entry TCC of each TRUESCORE result, giving one value per theta point.
    return super.computeTccTinf(irtParams, thetaPoints, categoryType, TrueScore.TCC);
  }

}
