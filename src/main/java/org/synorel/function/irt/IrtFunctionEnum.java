/*
 * Exposes one shared instance of each IRT function as an enum constant, so TrueScore reaches
 * Probirt through IrtFunctionEnum.PROBIRT. Both calculate methods simply forward to the held
 * instance.
 */
package org.synorel.function.irt;

import java.math.BigDecimal;
import java.util.List;

import org.synorel.function.irt.input.IrtParam;

public enum IrtFunctionEnum implements IrtFunction {

    PROBIRT(Probirt.class),
    TRUESCORE(TrueScore.class),
    TRUESCOREM(TrueScoreMin.class);

    private final IrtFunction _irtFunction;

    /**
     * Each class is instantiated once, through its no-arg constructor, when the enum is
     * initialised. Any reflective failure is rethrown as IllegalStateException, so every listed
     * class needs an accessible no-arg constructor.
     */
    private IrtFunctionEnum(Class<? extends IrtFunction> irtFunctionClass) {
        try {
            this._irtFunction = irtFunctionClass.newInstance();
        } catch (Exception ex) {
            throw new IllegalStateException("Failed to create instance of IrtFunction class [" + irtFunctionClass + "]; error: " + ex, ex);
        }
    }

    @Override
    public BigDecimal[] calculate(IrtParam irtParam, BigDecimal theta, CategoryType useItemCategoryWeight) {
        return this._irtFunction.calculate(irtParam, theta, useItemCategoryWeight);
    }

    @Override
    public BigDecimal[] calculate(List<IrtParam> irtParamList, BigDecimal theta, CategoryType useItemCategoryWeight) {
        return this._irtFunction.calculate(irtParamList, theta, useItemCategoryWeight);
    }
}
