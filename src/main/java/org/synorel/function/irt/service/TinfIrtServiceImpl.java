package org.synorel.function.irt.service;

import java.math.BigDecimal;
import java.util.List;

import org.synorel.function.irt.IrtFunction;
import org.synorel.function.irt.TrueScore;
import org.synorel.function.irt.input.IrtParam;
import org.synorel.function.irt.input.ThetaPoints;

class TinfIrtServiceImpl extends AbstractIrtService implements IrtService {

  private static final long serialVersionUID = -4678983432189528843L;

  @Override
  public BigDecimal[] compute(final List<IrtParam> irtParams, final ThetaPoints thetaPoints,
      final IrtFunction.CategoryType categoryType) {
    // Entry TINF of each TRUESCORE result, giving one value per theta point on the same grid as TCC.
    return super.computeTccTinf(irtParams, thetaPoints, categoryType, TrueScore.TINF);
  }

}
