/*
 * Checks the inputs the jobs consume: IrtParamImpl's default category weights and score type,
 * ThetaPointsImpl's evenly spaced grid and its argument checks, ThetaPointsValueImpl's explicit
 * values, and CategoryType's integer codes.
 */
package org.synorel.function.irt.input;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.synorel.function.irt.IrtFunction.CategoryType;

/**
 * Items, theta grids and category types as a caller builds them.
 */
class InputsTest {

    @Test
    void itemDefaultsWeightsToCategoriesAndFindsTheWeightPosition() {
        final IrtParamImpl item = new IrtParamImpl(BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO,
                new BigDecimal[]{BigDecimal.ONE, BigDecimal.ONE}, 0, 2, new BigDecimal("1.0"));
        // With no category weights given, two steps give three categories scored 0, 1 and 2.
        assertArrayEquals(new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ONE, BigDecimal.valueOf(2)}, item.getItemCategoryWeights());
        assertEquals(2, item.getWeightPos());
        assertTrue(item.isTypeScoreNumberRight());
        assertFalse(item.isDichotomousItem());

        item.setWeight(BigDecimal.TEN);
        // Here a weight of 10, which matches no category score, gives position 0.
        assertEquals(0, item.getWeightPos());
        // Passing IrtParam.FORMULA_SCORE_TYPE turns off number-right scoring.
        assertFalse(new IrtParamImpl(BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO, null, 4, 1, BigDecimal.ONE,
                IrtParam.FORMULA_SCORE_TYPE).isTypeScoreNumberRight());
    }

    @Test
    void thetaGridCountsItsPointsAndRefusesNullOrReversedBounds() {
        final ThetaPoints grid = new ThetaPointsImpl();
        // The default grid runs from -3 to 3 in steps of 0.3: (3 - (-3)) / 0.3 + 1 = 21 points,
        // with point 2 at -3 + 0.6 = -2.4 and point 20 at 3.
        assertEquals(21, grid.getNumberOfQuadraturePoints());
        // compareTo is used instead of equals, so the scale of the computed value does not matter.
        assertEquals(0, new BigDecimal("-2.4").compareTo(grid.getTheta(2)));
        assertEquals(0, BigDecimal.valueOf(3).compareTo(grid.getTheta(20)));

        assertThrows(IllegalArgumentException.class, () -> new ThetaPointsImpl(null, BigDecimal.ONE, BigDecimal.ONE));
        // A minimum above the maximum, 1 against 0, is refused just like a null bound.
        assertThrows(IllegalArgumentException.class, () -> new ThetaPointsImpl(BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ONE));
    }

    @Test
    void thetaValuesAreReturnedAsGiven() {
        final BigDecimal[] values = {BigDecimal.valueOf(-2), new BigDecimal("0.5"), BigDecimal.valueOf(3)};
        // The grid takes explicit values instead of bounds and a step; the count is the array
        // length and the last value is the maximum.
        final ThetaPoints grid = new ThetaPointsValueImpl(values);
        assertEquals(3, grid.getNumberOfQuadraturePoints());
        assertEquals(values[1], grid.getTheta(1));
        assertEquals(values[2], grid.getMax());
    }

    @Test
    void categoryTypeParsesItsThreeCodesOnly() {
        assertEquals(CategoryType.DO_NOT_USE, CategoryType.parse(0));
        assertEquals(CategoryType.SCORE_OVER_CATEGORIES, CategoryType.parse(1));
        assertEquals(CategoryType.SCORE, CategoryType.parse(2));
        // Any code outside 0 to 2 is refused.
        assertThrows(IllegalArgumentException.class, () -> CategoryType.parse(3));
    }
}
