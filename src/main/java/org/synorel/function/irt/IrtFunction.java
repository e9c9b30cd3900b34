/*
 * Contract that Probirt, TrueScore and TrueScoreMin all implement: compute a BigDecimal array at a
 * theta, for one item or for a list of items, with a CategoryType choosing how polytomous category
 * weights scale the score.
 */
package org.synorel.function.irt;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.synorel.function.irt.input.IrtParam;

public interface IrtFunction extends Serializable {

    public BigDecimal[] calculate(IrtParam irtParam, BigDecimal theta, CategoryType useItemCategoryWeight);

    public BigDecimal[] calculate(List<IrtParam> irtParamList, BigDecimal theta, CategoryType useItemCategoryWeight);

    enum CategoryType {
        // Polytomous
        DO_NOT_USE, SCORE_OVER_CATEGORIES, SCORE;

        /**
         * Maps the integer codes 0, 1 and 2 to DO_NOT_USE, SCORE_OVER_CATEGORIES and SCORE. Any
         * other value throws IllegalArgumentException.
         */
        public static CategoryType parse(final int useItemCategoryWeightParam) {
            switch (useItemCategoryWeightParam) {
                case 2:
                    return SCORE;
                case 1:
                    return SCORE_OVER_CATEGORIES;
                case 0:
                    return DO_NOT_USE;
                default:
                    throw new IllegalArgumentException("Invalid CategoryType parameter: " + useItemCategoryWeightParam);
            }

        }
    }

}
