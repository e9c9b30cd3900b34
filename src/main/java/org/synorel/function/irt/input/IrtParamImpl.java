/*
 * Holds one item's IRT parameters (a, b, c and the d array), its choice and category counts, its
 * earned weight and its score type, and derives the item's category weights. Each constructor
 * chains down to the eight-argument one, so a missing weight becomes ONE and a missing score type
 * becomes NR. The nine-argument constructor also sets explicit category weights. getMaxWeight and
 * getWeightPos both read through getItemCategoryWeights, so they see the same array. Weight and
 * the partial flag can change through setters, and getWeightPos depends on both.
 */
package org.synorel.function.irt.input;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Domain object to accept a set of IRT parameters and their values that are required to compute
 * Theta or the latent variable of the item response.
 *
 *
 */
public class IrtParamImpl implements Serializable, IrtParam {

  private static final long serialVersionUID = 4083329991950324239L;

  private final BigDecimal irtParamA;
  private final BigDecimal irtParamB;
  private final BigDecimal irtParamC;
  private final BigDecimal[] irtParamD;
  private final int numOfCategories;
  private final int numOfChoices;
  private BigDecimal weight = BigDecimal.ZERO;
  /**
   * No constructor sets this flag; only setPartial changes it, so a new item always starts as not
   * partial.
   */
  private boolean partial = false;
  private String scoreType = null;

  /**
   * Null means default weights are built on the first call to getItemCategoryWeights.
   */
  private BigDecimal[] itemCategoryWeights = null;

  public IrtParamImpl(final BigDecimal a, final BigDecimal b, final BigDecimal c,
      final BigDecimal[] d, final int numberOfChoices, final int numberOfCategories) {
    this(a, b, c, d, numberOfChoices, numberOfCategories, BigDecimal.ONE);
  }

  public IrtParamImpl(final BigDecimal a, final BigDecimal b, final BigDecimal c,
      final BigDecimal[] d, final int numberOfChoices, final int numberOfCategories,
      final BigDecimal weight) {
    this(a, b, c, d, numberOfChoices, numberOfCategories, weight, NUMBER_RIGHT_SCORE_TYPE);
  }

  public IrtParamImpl(final BigDecimal a, final BigDecimal b, final BigDecimal c,
      final BigDecimal[] d, final int numberOfChoices, final int numberOfCategories,
      final BigDecimal weight, final String scoreType) {

    this.irtParamA = a;
    this.irtParamB = b;
    this.irtParamC = c;
    this.irtParamD = d;
    this.numOfCategories = numberOfCategories;
    this.numOfChoices = numberOfChoices;
    this.weight = weight;
    this.scoreType = scoreType;

  }

  public IrtParamImpl(final BigDecimal a, final BigDecimal b, final BigDecimal c,
      final BigDecimal[] d, final int numberOfChoices, final int numberOfCategories,
      final BigDecimal weight, final String scoreType, final BigDecimal[] itemCategoryWeights) {

    this(a, b, c, d, numberOfChoices, numberOfCategories, weight, scoreType);
    // Runs after the chained constructor, so explicit category weights replace the lazily built
    // defaults.
    this.itemCategoryWeights = itemCategoryWeights;

  }

  @Override
  public BigDecimal getIrtParamA() {
    return irtParamA;
  }

  @Override
  public BigDecimal getIrtParamB() {
    return irtParamB;
  }

  @Override
  public BigDecimal getIrtParamC() {
    return irtParamC;
  }

  @Override
  public BigDecimal[] getIrtParamD() {
    return irtParamD;
  }

  @Override
  public int getNumOfChoices() {
    return numOfChoices;
  }

  @Override
  public int getNumOfCategories() {
    return numOfCategories;
  }

  @Override
  public BigDecimal[] getItemCategoryWeights() {

    // Default weights run from 0 to numOfCategories: for 3 categories the array is 0, 1, 2, 3,
    // with length four. The built array is cached in the field and returned directly, so every
    // caller shares that one instance.
    if (null == itemCategoryWeights) {
      itemCategoryWeights = new BigDecimal[numOfCategories + 1];
      for (int i = 0; i < itemCategoryWeights.length; i++) {
        itemCategoryWeights[i] = BigDecimal.valueOf(i);
      }
    }

    return itemCategoryWeights;
  }

  public void setItemCategoryWeights(final BigDecimal[] itemCategoryWeights) {
    this.itemCategoryWeights = itemCategoryWeights;
  }

  @Override
  public BigDecimal getWeight() {
    return weight;
  }

  public void setWeight(final BigDecimal weight) {
    this.weight = weight;
  }

  @Override
  public boolean isTypeScoreNumberRight() {
    return NUMBER_RIGHT_SCORE_TYPE.equals(scoreType);
  }

  @Override
  public boolean isDichotomousItem() {
    // One category means the default weights are just 0 and 1.
    return getNumOfCategories() == 1;
  }

  @Override
  public BigDecimal getMaxWeight() {
    // The last entry is taken as the maximum; with default weights it equals numOfCategories.
    final BigDecimal[] w = getItemCategoryWeights();
    return w[w.length - 1];
  }

  @Override
  public int getWeightPos() {

    // A partial item always reports position 0, whatever its weight.
    if (this.isPartial()) {
      return 0;
    }

    final BigDecimal[] itemWeights = getItemCategoryWeights();

    // The position is one-based. With weights 0, 1, 2, 3 and a weight of 2, the match is at index
    // 2, so 3 is returned. 0 means the item is partial or no weight matched. compareTo ignores
    // scale, so 2.0 matches 2.
    for (int i = 0; i < itemWeights.length; i++) {
      if (itemWeights[i].compareTo(weight) == 0) {
        return i + 1;
      }
    }

    return 0;
  }

  @Override
  public boolean isPartial() {
    return partial;
  }

  public void setPartial(final boolean partial) {
    this.partial = partial;
  }

}
