package org.synorel.function.irt.input;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 *
 * Data interface for IRT (Item Response Theory).
 *
 *
 *
 */
public interface IrtParam extends Serializable {

  /**
   * Type Number Right scoring identifier. This value will used for all dichotomous real matches.
   */
  String NUMBER_RIGHT_SCORE_TYPE = "NR";

  /**
   * Type FS *** this is used for FSO partial credit item.
   */
  String FORMULA_SCORE_TYPE = "FS";

  /**
   * Weights per score category, indexed from 0. getMaxWeight in IrtParamImpl returns the last
   * entry, so the order of entries matters.
   */
  BigDecimal[] getItemCategoryWeights();

  BigDecimal getIrtParamA();

  BigDecimal getIrtParamB();

  BigDecimal getIrtParamC();

  BigDecimal[] getIrtParamD();

  /**
   * In IrtParamImpl a value of exactly 1 marks a dichotomous item, and the default weight table
   * has one more entry than this count.
   */
  int getNumOfCategories();

  int getNumOfChoices();

  BigDecimal getWeight();

  /**
   * Highest category weight, as taken from getItemCategoryWeights.
   */
  BigDecimal getMaxWeight();

  /**
   * Partial-credit item or dichotomous item.
   * 
   * @return true when this item is a partial-credit item otherwise false.
   */
  boolean isPartial();

  /**
   * Once we get the weight the method @getWeightPos() is to determine which category the weight is
   * at. This is necessary when trying to score partial-credit item because we need to apply the
   * partial-credit log formula.
   * 
   * @return Category value of the weight
   */
  int getWeightPos();

  /**
   * Type of scoring 'NR': Binary number right (0/1), Partial credit if weight/score is not binary.
   * 
   * @return true when the score type is Binary number right (NR) otherwise false.
   */
  boolean isTypeScoreNumberRight();

  /**
   * Dichotomous item - A question in which the student provides a response that is only graded as
   * right or wrong. No partial credit or multiple-point questions are assigned with a
   * dichotomously scored question. Also dichotomously scored items are the least discriminating
   * types of items.
   * 
   * @return true when this is a binary item otherwise false.
   */
  boolean isDichotomousItem();

}
