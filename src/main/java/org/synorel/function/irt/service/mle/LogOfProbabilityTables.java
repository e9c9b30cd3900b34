package org.synorel.function.irt.service.mle;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import org.synorel.function.irt.input.IrtParam;
import org.synorel.function.irt.input.ThetaPoints;
import org.synorel.scoring.math.BigDecimalMath;

/**
 * Represents and builds the log of probability tables used in 
 * maximum likelihood estimation.
 */
public class LogOfProbabilityTables {
	
	/**
	 * Scaling factor. The original model is D(x_{ij} - b_i) and the logistic
	 * model is P_{ij} = 1/(1+exp(-D*a_i(x_{ij} - b_i) The IRT model does not
	 * carry the scaling factor D and it need to be multiplied by a_i*D
	 */
	private static final BigDecimal scaleFactor = new BigDecimal("1.7");
	
	/**
	 * Probabilities are clamped to [1e-15, 1 - 1e-15] so neither p nor 1 - p is zero when the log
	 * is taken. The smallest log is then about -34.5.
	 */
	private static final BigDecimal minProbability = new BigDecimal("0.000000000000001");
	private static final BigDecimal maxProbability = 
		BigDecimal.ONE.subtract(minProbability);
	
	/**
	 * Exponent arguments are clamped to [-170, 170], so every exp result stays below about 10^74
	 * in size.
	 */
	private static final BigDecimal maxExponent = BigDecimal.valueOf(170L);
	private static final BigDecimal minExponent = maxExponent.negate();
	
	/**
	 * Indexed as [item][theta point][response position]. The last dimension has 3 entries for
	 * dichotomous items and D-length + 2 for polytomous ones.
	 */
	private final BigDecimal[][][] logTables;
	
	/**
	 * Builds the log of probability tables for each item and each theta point.
	 * <p>The third index is the response position.</p>
	 * 
	 * @param items the list of item parameters that will be used to build the
	 * log of probability tables
	 * @param thetaPoints for which the tables are to be built
	 * 
	 * @throws IllegalArgumentException if the list of item parameters is null or
	 * empty or if the list of theta points is null.
	 */
	public LogOfProbabilityTables(List<IrtParam> items, ThetaPoints thetaPoints) {
		if (items == null || items.isEmpty()) {
			throw new IllegalArgumentException("List of items cannot be null/empty");
		}
		
		if (thetaPoints == null) {
			throw new IllegalArgumentException("ThetaPoints cannot be null");
		}
		
		// Inner arrays are left null here and assigned per entry by the fill methods.
		logTables = new BigDecimal[items.size()][thetaPoints.getNumberOfQuadraturePoints()][];
		for (int item = 0, len = items.size(); item < len; item++) {
			fillItemTables(item, items.get(item), thetaPoints);
		}
	}
	
	/**
	 * Returns the log of the probability table entry for the specified item, 
	 * theta point and response position.
	 * 
	 * @param item the item index
	 * @param thetaPoint the theta point index
	 * @param respPos the response position index
	 * @return the corresponding entry in the log of the probability tables
	 */
	public BigDecimal get(int item, int thetaPoint, int respPos) {
		return logTables[item][thetaPoint][respPos];
	}
	
	/**
	 * Fills the table entries for the specified item.
	 * 
	 * @param item the item for which the tables are to be populated
	 * @param params the item parameter for the item
	 * @param thetaPoints the collection of thetas for theta space
	 */
	private void fillItemTables(int item, IrtParam params, 
			ThetaPoints thetaPoints) {
		// Discrimination is scaled by D = 1.7 once per item, not once per point.
		BigDecimal baseA = params.getIrtParamA().multiply(scaleFactor);
		for (int point = 0; point < thetaPoints.getNumberOfQuadraturePoints(); 
				point++) {
			if (params.isDichotomousItem()) {
				fillDichotomousEntry(item, point, params, 
						thetaPoints.getTheta(point), baseA);
			} else {
				fillPolytomousEntry(item, point, params, 
						thetaPoints.getTheta(point), baseA);
			}
		}
	}
	
	/**
	 * Fills the log table entry for the specified item and the specified
	 * theta point for a dichotomous item.
	 * 
	 * @param item the item index or call number
	 * @param point the corresponding theta point index
	 * @param params the item parameter
	 * @param theta the specific theta point 
	 * @param baseA the item discrimination value
	 */
	private void fillDichotomousEntry(int item, int point, IrtParam params,
			BigDecimal theta, BigDecimal baseA) {
		BigDecimal irtParamC = params.getIrtParamC();
		BigDecimal oneMinusC = BigDecimal.ONE.subtract(irtParamC);
		
		// Without a positive choice count the weight is 0, so entry 0 reduces to logQ.
		BigDecimal oneOverC = BigDecimal.ZERO;
		if (params.getNumOfChoices() > 0) {
			oneOverC = BigDecimal.ONE.divide(
					BigDecimal.valueOf(params.getNumOfChoices()), 
					MathContext.DECIMAL64);
		}
		BigDecimal oneMinusOneOverC = BigDecimal.ONE.subtract(oneOverC);
		// This is p = c + (1 - c) / (1 + exp(-D·a·(theta - b))). For theta = b and c = 0.2 the
		// exponent is 0, giving p = 0.2 + 0.8 / 2 = 0.6.
		BigDecimal temp = baseA.multiply(
				theta.subtract(params.getIrtParamB()));
		
		BigDecimal temp1 = BigDecimal.ONE.add(
				BigDecimalMath.exp(
						BigDecimalMath.min(maxExponent, 
								BigDecimalMath.max(minExponent, temp)).negate()));
		temp = oneMinusC.divide(temp1, MathContext.DECIMAL64);
		temp = irtParamC.add(temp);
		
		BigDecimal p = BigDecimalMath.min(
				maxProbability, 
				BigDecimalMath.max(minProbability, temp));
		BigDecimal logP = BigDecimalMath.log(p);
		BigDecimal logQ = BigDecimalMath.log(BigDecimal.ONE.subtract(p));
		
		// Entry 0 weights logP by 1/numChoices and logQ by the rest; with 4 choices it is
		// 0.25·logP + 0.75·logQ.
		temp1 = oneOverC.multiply(logP).add(oneMinusOneOverC.multiply(logQ));
		
		// The order is fixed: 0 mixed, 1 wrong (logQ), 2 right (logP).
		logTables[item][point] = new BigDecimal[] {temp1, logQ, logP};
	}
	
	/**
	 * Fills the log table entry for the specified item and the specified
	 * theta point for a polytomous item.
	 * 
	 * @param item the item index or call number
	 * @param point the corresponding theta point index
	 * @param params the item parameter
	 * @param theta the specific theta point 
	 * @param baseA the item discrimination value
	 */
	private void fillPolytomousEntry(int item, int point, IrtParam params,
			BigDecimal theta, BigDecimal baseA) {
		BigDecimal[] irtParamD = params.getIrtParamD();
		BigDecimal[] temp = new BigDecimal[irtParamD.length + 2];
		
		BigDecimal temp2;
		// running sum of the D parameters
		BigDecimal sumOfD = BigDecimal.ZERO;
		// sum of the exponentials over all categories
		BigDecimal sum = BigDecimal.ZERO;
		// Category k uses the exponent D·a·(k·(theta - b) + d_0 + … + d_{k-1}); category 0 has
		// exponent 0 and weight 1.
		for (int k = 0; k <= irtParamD.length; k++) {
			temp2 = BigDecimal.valueOf(k).multiply(
					theta.subtract(params.getIrtParamB()));
			temp2 = temp2.add(sumOfD);
			temp2 = baseA.multiply(temp2);
			temp2 = BigDecimalMath.max(minExponent, temp2);
			temp2 = BigDecimalMath.min(maxExponent, temp2);
			
			temp[k + 1] = BigDecimalMath.exp(temp2);

			sum = sum.add(temp[k + 1]);
			if (k < irtParamD.length) {
				// d_k is added only after use, so category k sees just the first k terms.
				sumOfD = sumOfD.add(irtParamD[k]);
			}
		}
		
		for (int k = 0; k <= irtParamD.length; k++) {
			// sum is a sum of positive exponentials and never zero. An empty D array yields one
			// category whose probability 1 is clamped to 1 - 1e-15.
			temp2 = temp[k + 1].divide(sum, MathContext.DECIMAL64);
			temp2 = BigDecimalMath.min(maxProbability, 
					BigDecimalMath.max(minProbability, temp2));
			temp[k + 1] = BigDecimalMath.log(temp2);
		}
		
		// Position 0 repeats category 0, so each response position from 1 upward maps to category
		// position − 1.
		temp[0] = temp[1];
		
		logTables[item][point] = temp;
	}

}
