/*
 * Each constant builds one instance of its implementation class when the enum is first initialized
 * and forwards every compute call to it, so all callers share that delegate. newInstance needs a
 * no-argument constructor. Any failure becomes an IllegalStateException while the enum class is
 * being initialized.
 */
package org.synorel.function.irt.service;

import java.math.BigDecimal;
import java.util.List;

import org.synorel.function.irt.IrtFunction;
import org.synorel.function.irt.input.IrtParam;
import org.synorel.function.irt.input.ThetaPoints;

public enum IrtServiceFactory implements IrtService {
    CSEM(CsemIrtServiceImpl.class),
    TCC(TccIrtServiceImpl.class),
    TINF(TinfIrtServiceImpl.class),
    MLE(MLEIrtServiceImpl.class);

    @SuppressWarnings("synthetic-access")
    IrtServiceFactory(final Class<? extends IrtService> serviceClass) {
        try {
            this._serviceDelegate = serviceClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to create instance of IrtService class ["+ serviceClass +"]; error: "+ e, e);
        }
    }

    private final IrtService _serviceDelegate;


    @Override
    public BigDecimal[] compute(final List<IrtParam> irtParams, final ThetaPoints thetaPoints, final IrtFunction.CategoryType categoryType) {
        return this._serviceDelegate.compute(irtParams, thetaPoints, categoryType);
    }



}
