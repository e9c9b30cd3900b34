/*
 * Runs each IRT job once on the same three items and prints the returned arrays. PROBIRT works on
 * one item at theta 0, and TRUESCORE and TRUESCOREM work on the whole list at theta 0. TCC, TINF
 * and CSEM go through the service factory over a theta grid. MLE needs its own item list, because
 * there an item's weight carries the examinee's score on it.
 */
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.synorel.function.irt.IrtFunction.CategoryType;
import org.synorel.function.irt.IrtFunctionEnum;
import org.synorel.function.irt.input.IrtParam;
import org.synorel.function.irt.input.IrtParamImpl;
import org.synorel.function.irt.input.ThetaPoints;
import org.synorel.function.irt.input.ThetaPointsImpl;
import org.synorel.function.irt.service.IrtServiceFactory;

/**
 * Builds two dichotomous items and one polytomous item and prints each job's result.
 */
public class IrtExample {

    public static void main(final String[] args) {
        final IrtParam first = new IrtParamImpl(new BigDecimal("1.2"), new BigDecimal("-0.5"), new BigDecimal("0.2"), null, 4, 1);
        final IrtParam second = new IrtParamImpl(new BigDecimal("0.8"), new BigDecimal("0.7"), new BigDecimal("0.15"), null, 4, 1);
        // The two step values give three categories scored 0, 1 and 2.
        final IrtParam poly = new IrtParamImpl(new BigDecimal("0.9"), new BigDecimal("0.3"), BigDecimal.ZERO,
                new BigDecimal[]{new BigDecimal("0.5"), new BigDecimal("-0.4")}, 0, 2);
        final List<IrtParam> items = List.of(first, second, poly);
        final CategoryType type = CategoryType.SCORE;
        // Bounds -2 and 2 with step 1 give the five points -2, -1, 0, 1 and 2, so TCC and TINF
        // each print five values.
        final ThetaPoints grid = new ThetaPointsImpl(new BigDecimal("-2"), new BigDecimal("2"), BigDecimal.ONE);

        System.out.println("PROBIRT dichotomous at 0: " + Arrays.toString(IrtFunctionEnum.PROBIRT.calculate(first, BigDecimal.ZERO, type)));
        // Prints the expected score and then one probability per category, about {0.81, 0.354,
        // 0.481, 0.165}.
        System.out.println("PROBIRT polytomous at 0:  " + Arrays.toString(IrtFunctionEnum.PROBIRT.calculate(poly, BigDecimal.ZERO, type)));
        System.out.println("TRUESCORE at 0 {tcc, tinf, slope, csem}: "
                + Arrays.toString(IrtFunctionEnum.TRUESCORE.calculate(items, BigDecimal.ZERO, type)));
        System.out.println("TRUESCOREM {min, csem}: " + Arrays.toString(IrtFunctionEnum.TRUESCOREM.calculate(items, BigDecimal.ZERO, type)));
        System.out.println("TCC on -2..2:  " + Arrays.toString(IrtServiceFactory.TCC.compute(items, grid, type)));
        System.out.println("TINF on -2..2: " + Arrays.toString(IrtServiceFactory.TINF.compute(items, grid, type)));
        System.out.println("CSEM per raw score: " + Arrays.toString(IrtServiceFactory.CSEM.compute(items, grid, type)));

        // For MLE each item's weight is the examinee's score on it: the first right (weight 1),
        // the second wrong (weight 0), the middle category of the polytomous item (weight 1).
        final List<IrtParam> responses = List.of(first,
                new IrtParamImpl(new BigDecimal("0.8"), new BigDecimal("0.7"), new BigDecimal("0.15"), null, 4, 1, BigDecimal.ZERO), poly);
        // The no-argument grid runs from -3 to 3 in steps of 0.3, and the estimate comes back in
        // the second slot as the grid point of highest likelihood.
        System.out.println("MLE {0, theta}: " + Arrays.toString(IrtServiceFactory.MLE.compute(responses, new ThetaPointsImpl(), type)));
    }
}
