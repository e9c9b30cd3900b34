/*
 * Base class for the IRT functions. It gives each subclass a logger named after its runtime class,
 * and it supplies the factor that scales a polytomous item's expected category-weighted score.
 */
package org.synorel.function.irt;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractIrtFunction implements Serializable {

    protected final transient Logger _logger = LoggerFactory.getLogger(getClass());

    public AbstractIrtFunction() {
    }

    /**
     * A null type or DO_NOT_USE gives 0 and SCORE gives 1. SCORE_OVER_CATEGORIES gives 1 divided
     * by the last weight, so weights {0, 1, 2, 3} give 0.333..., and a zero last weight makes the
     * divide throw ArithmeticException.
     */
    protected BigDecimal polytomousItemCategoryWeight(final IrtFunction.CategoryType useItemCategoryWeight, final BigDecimal[] itemCategoryWeights) {
        if (useItemCategoryWeight == null) {
            return BigDecimal.ZERO;
        }

        switch (useItemCategoryWeight) {
            case SCORE_OVER_CATEGORIES:
                return BigDecimal.ONE.divide(itemCategoryWeights[itemCategoryWeights.length - 1], MathContext.DECIMAL64);
            case SCORE:
                return BigDecimal.ONE;
            case DO_NOT_USE:
            default:
                return BigDecimal.ZERO;
        }
    }
}
