/*
 * Computes a conditional standard error of measurement for each whole raw score from 0 up to the
 * maximum possible raw score. For each raw score, thetaScore in AbstractIrtService finds the
 * matching theta, and the CSEM entry of TRUESCORE at that theta is kept. Raw scores below the
 * minimum true score take the CSEM from TRUESCOREM instead. The thetaPoints argument is not used.
 */
package org.synorel.function.irt.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.synorel.function.irt.IrtFunction;
import org.synorel.function.irt.IrtFunctionEnum;
import org.synorel.function.irt.TrueScore;
import org.synorel.function.irt.TrueScoreMin;
import org.synorel.function.irt.input.IrtParam;
import org.synorel.function.irt.input.ThetaPoints;

@SuppressWarnings("boxing")
class CsemIrtServiceImpl extends AbstractIrtService implements IrtService {

    private static final long serialVersionUID = 7209523197381092093L;

    @Override
    public BigDecimal[] compute(final List<IrtParam> irtParams, final ThetaPoints thetaPoints, final IrtFunction.CategoryType categoryType) {

        BigDecimal startRs = BigDecimal.ZERO;
        BigDecimal maxRs = BigDecimal.ZERO;

        for (IrtParam irtParam : irtParams) {
            BigDecimal mult = BigDecimal.ONE;

            // SCORE multiplies each weight by the item's category count. DO_NOT_USE drops items
            // with more than one category. Other types count each weight once. For example, under
            // SCORE, items with weights 1 and 2 and with 1 and 3 categories give 1 + 6 = 7.
            if (categoryType == IrtFunction.CategoryType.SCORE) {
                mult = BigDecimal.valueOf(irtParam.getNumOfCategories());
            } else if (categoryType == IrtFunction.CategoryType.DO_NOT_USE && irtParam.getNumOfCategories() > 1) {
                mult = BigDecimal.ZERO;
            }

            maxRs = maxRs.add(irtParam.getWeight().multiply(mult));
        }

        if (_logger.isTraceEnabled()) {
            _logger.trace("Raw score max -> {}", maxRs);
        }

        // Entry TRUE_MIN is the minimum true score compared with each raw score; TRUE_MIN_CSEM is
        // the CSEM used for raw scores below it.
        final BigDecimal[] tsm = IrtFunctionEnum.TRUESCOREM.calculate(irtParams, null, categoryType);

        if (_logger.isTraceEnabled()) {
            _logger.trace("True score min -> {}", tsm[TrueScoreMin.TRUE_MIN]);
        }

        final List<BigDecimal> results = new ArrayList<>();

        // Steps by one, so maxRs 7 yields 8 entries, for raw scores 0 through 7.
        for (BigDecimal rs = startRs; rs.compareTo(maxRs) <= 0; rs = rs.add(BigDecimal.ONE)) {
            if (_logger.isTraceEnabled()) {
                _logger.trace("Raw score -> {}", rs);
            }

            final BigDecimal theta = thetaScore(irtParams, rs, categoryType);
            BigDecimal csem = IrtFunctionEnum.TRUESCORE.calculate(irtParams, theta, categoryType)[TrueScore.CSEM];
            if (_logger.isTraceEnabled()) {
                _logger.trace("Theta [{}] with csem [{}]", theta, csem);
            }

            // The TRUESCORE CSEM found above is replaced for these raw scores.
            if (rs.compareTo(tsm[TrueScoreMin.TRUE_MIN]) < 0) {
                csem = tsm[TrueScoreMin.TRUE_MIN_CSEM];
            }

            if (_logger.isTraceEnabled()) {
                _logger.trace("Raw score value [{}] with csem [{}]", rs, csem);
            }

            results.add(csem);
        }

        return results.toArray(new BigDecimal[results.size()]);
    }

}
