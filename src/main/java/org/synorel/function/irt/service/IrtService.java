/*
 * Common contract for the IRT computations: each takes item parameters, a theta grid and a
 * category type, and returns an array whose meaning depends on the implementation.
 */
package org.synorel.function.irt.service;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.synorel.function.irt.IrtFunction;
import org.synorel.function.irt.input.IrtParam;
import org.synorel.function.irt.input.ThetaPoints;

public interface IrtService extends Serializable {

    BigDecimal[] compute(List<IrtParam> irtParams, ThetaPoints thetaPoints, final IrtFunction.CategoryType categoryType);

}
