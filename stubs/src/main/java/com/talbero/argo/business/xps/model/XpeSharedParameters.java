/* Stand-in for the platform's com.talbero.argo.business.xps.model.XpeSharedParameters, which is not in this tree. */
package com.talbero.argo.business.xps.model;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import java.io.Serializable;
import java.util.List;

/** A named set of shared parameters (e.g. an expert decking strategy) of a yard. */
public class XpeSharedParameters extends HibernatingEntity {
    private Long _sharedparametersGkey;
    private Long _sharedparametersPkey;
    private String _sharedparametersId;
    private String _sharedparametersName;
    private Yard _sharedparametersYard;
    private List<XpeSharedParametersParameters> _sharedparametersParameters;

    @Override
    public Serializable getPrimaryKey() {
        return _sharedparametersGkey;
    }

    public Long getSharedparametersGkey() {
        return _sharedparametersGkey;
    }

    protected void setSharedparametersGkey(Long inSharedparametersGkey) {
        _sharedparametersGkey = inSharedparametersGkey;
    }

    public Long getSharedparametersPkey() {
        return _sharedparametersPkey;
    }

    public void setSharedparametersPkey(Long inSharedparametersPkey) {
        _sharedparametersPkey = inSharedparametersPkey;
    }

    public String getSharedparametersId() {
        return _sharedparametersId;
    }

    public void setSharedparametersId(String inSharedparametersId) {
        _sharedparametersId = inSharedparametersId;
    }

    public String getSharedparametersName() {
        return _sharedparametersName;
    }

    public void setSharedparametersName(String inSharedparametersName) {
        _sharedparametersName = inSharedparametersName;
    }

    public Yard getSharedparametersYard() {
        return _sharedparametersYard;
    }

    public void setSharedparametersYard(Yard inSharedparametersYard) {
        _sharedparametersYard = inSharedparametersYard;
    }

    public List<XpeSharedParametersParameters> getSharedparametersParameters() {
        return _sharedparametersParameters;
    }

    public void setSharedparametersParameters(List<XpeSharedParametersParameters> inSharedparametersParameters) {
        _sharedparametersParameters = inSharedparametersParameters;
    }
}
