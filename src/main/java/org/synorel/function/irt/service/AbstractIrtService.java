package org.synorel.function.irt.service;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import org.synorel.function.irt.Constants;
import org.synorel.function.irt.IrtFunction;
import org.synorel.function.irt.IrtFunctionEnum;
import org.synorel.function.irt.TrueScore;
import org.synorel.function.irt.TrueScoreMin;
import org.synorel.function.irt.input.IrtParam;
import org.synorel.function.irt.input.ThetaPoints;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractIrtService implements Serializable {

  private static final long serialVersionUID = 6200557939261631843L;

  protected final transient Logger _logger = LoggerFactory.getLogger(this.getClass());

  /**
   * Calls TRUESCORE once per grid point and keeps entry resultIndex of each result: TrueScore.TCC in
   * the TCC subclass, TrueScore.TINF in the TINF subclass.
   */
  protected BigDecimal[] computeTccTinf(final List<IrtParam> irtParams, final ThetaPoints thetaPoints, final IrtFunction.CategoryType categoryType, final int resultIndex) {

    if (_logger.isTraceEnabled()) {
      _logger.trace("Computing TCC/TINF for: {}", thetaPoints);
    }

    final BigDecimal[] result = new BigDecimal[thetaPoints.getNumberOfQuadraturePoints()];

    for (int i = 0; i < result.length; ++i) {
      final BigDecimal theta = thetaPoints.getTheta(i);

      final BigDecimal[] tccResults = IrtFunctionEnum.TRUESCORE.calculate(irtParams, theta, categoryType);

      if (_logger.isTraceEnabled()) {
        _logger.trace("{} .... {}", theta, tccResults[resultIndex]);
      }

      result[i] = tccResults[resultIndex];
    }

    return result;
  }

  /**
   * Scores at or above the true score at THETA_MAX give THETA_MAX. Scores not more than 0.00005
   * above the TRUESCOREM value at THETA_MIN give THETA_MIN. All others are solved by Newton's
   * method.
   */
  protected BigDecimal thetaScore(final List<IrtParam> irtParams, final BigDecimal tsc,
      final IrtFunction.CategoryType categoryType) {
    BigDecimal theta = Constants.THETA_MAX;

    final BigDecimal[] maxTrueScore = IrtFunctionEnum.TRUESCORE.calculate(irtParams, theta,
        categoryType);

    if (tsc.compareTo(maxTrueScore[TrueScore.TCC]) < 0) {
      theta = Constants.THETA_MIN;

      final BigDecimal[] minTrueScore = IrtFunctionEnum.TRUESCOREM.calculate(irtParams, theta,
          categoryType);

      if (tsc.compareTo(minTrueScore[TrueScoreMin.TRUE_MIN].add(new BigDecimal("0.00005"))) > 0) {
        // Everything else falls under a theta value being found
        // by the Newton's method.
        theta = solveTheta(irtParams, tsc, categoryType);
      }
    }

    return theta;
  }

  /**
   * Implements Newton method for finding a zero crossing (whether through a local minimum, local
   * maximum, or plateau is immaterial).
   */
  private BigDecimal solveTheta(final List<IrtParam> irtParams, final BigDecimal tsc,
      final IrtFunction.CategoryType categoryType) {
    // Starts at theta 0. Entry TCC of TRUESCORE is the score matched against tsc, and SLOPE is the
    // divisor.
    int numIter = 0;
    BigDecimal theta = BigDecimal.ZERO;
    BigDecimal sensitivity = Constants.DEFAULT_CRIT;

    while (true) {
      final BigDecimal[] trueScore = IrtFunctionEnum.TRUESCORE.calculate(irtParams, theta,
          categoryType);

      // A slope below MIN_SLOPE would make the step too large, so theta is pinned to the bound on
      // its current side.
      if (trueScore[TrueScore.SLOPE].abs().compareTo(Constants.MIN_SLOPE) < 0) {
        return boundTheta(theta);
      }

      // A MathContext is required because a non-terminating quotient would otherwise throw
      // ArithmeticException.
      BigDecimal increment = tsc.subtract(trueScore[TrueScore.TCC]).divide(trueScore[TrueScore.SLOPE],
          MathContext.DECIMAL64);
      increment = clampIncrement(increment);

      final BigDecimal absIncrement = increment.abs();

      if (absIncrement.compareTo(Constants.THETA_MAX_BOUNDS) > 0) {
        return boundTheta(theta);
      }

      if (absIncrement.compareTo(Constants.DEFAULT_CRIT) < 0) {

        // Move no more than one point off from convergence.
        validateConvergence(trueScore[TrueScore.TCC], tsc);

        return theta;
      }

      // Check convergence.
      BigDecimal relativeError = tsc.subtract(trueScore[TrueScore.TCC]).abs();

      // A target of zero keeps the absolute error, which avoids dividing by zero.
      if (tsc.compareTo(BigDecimal.ZERO) != 0) {
        relativeError = relativeError.divide(tsc, MathContext.DECIMAL64).abs();
      }

      if (relativeError.compareTo(sensitivity) < 0) {
        validateConvergence(trueScore[TrueScore.TCC], tsc);

        return theta;
      }

      theta = theta.add(increment);

      // Keep theta within bounds.
      if (theta.compareTo(Constants.THETA_MIN) < 0) {
        // Leaving the lower bound returns THETA_MIN_UP_BY_ONE, the same value boundTheta gives.
        return Constants.THETA_MIN_UP_BY_ONE;
      } else if (theta.compareTo(Constants.THETA_MAX) > 0) {
        return Constants.THETA_MAX;
      }

      // After MAX_ITERATIONS iterations, relax the convergence criterion on every further
      // iteration.
      ++numIter;

      // After MAX_ITERATIONS iterations the criterion is scaled by CRIT_MULTIPLYER on each pass.
      // Once it exceeds MIN_CRIT the method throws instead of looping forever.
      if (numIter > Constants.MAX_ITERATIONS) {
        sensitivity = sensitivity.multiply(Constants.CRIT_MULTIPLYER);

        if (sensitivity.compareTo(Constants.MIN_CRIT) > 0) {
          throw new IllegalStateException("Newton's method not converging for score");
        }
      }
    }
  }

  /**
   * The difference is relative unless the target's magnitude is below SCORE_DIFF_MIN_SCORE. Only a
   * computed score above the target can exceed SCORE_DIFF_MIN, because the sign is kept.
   */
  private void validateConvergence(final BigDecimal tsc, final BigDecimal initialTsc) {
    BigDecimal tscDiffer = tsc.subtract(initialTsc);
    if (initialTsc.abs().compareTo(Constants.SCORE_DIFF_MIN_SCORE) >= 0) {
      tscDiffer = tscDiffer.divide(initialTsc, MathContext.DECIMAL64);
    }
    if (tscDiffer.compareTo(Constants.SCORE_DIFF_MIN) > 0) {
      throw new IllegalStateException("Newton's method not converging in validation");
    }
  }

  /**
   * Adjusts theta so it within bounds.
   */
  private BigDecimal boundTheta(final BigDecimal theta) {
    BigDecimal result = null;

    // Theta of exactly zero goes to the lower side.
    if (theta.compareTo(BigDecimal.ZERO) > 0) {
      result = Constants.THETA_MAX;
    } else {
      result = Constants.THETA_MIN_UP_BY_ONE;
    }

    return result;

  }

  /**
   * Does not allow the increment to traverse outside the bounds of accuracy possible.
   */
  private BigDecimal clampIncrement(final BigDecimal increment) {
    BigDecimal result = null;

    if (increment.compareTo(Constants.MAX_POSITIVE_INCREMENT) > 0) {
      result = Constants.MAX_POSITIVE_INCREMENT;
    } else if (increment.compareTo(Constants.MIN_NEGATIVE_INCREMENT) < 0) {
      result = Constants.MIN_NEGATIVE_INCREMENT;
    } else {
      result = increment;
    }

    return result;

  }

}
