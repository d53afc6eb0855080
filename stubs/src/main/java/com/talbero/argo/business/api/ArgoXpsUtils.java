/* Stand-in for the platform's com.talbero.argo.business.api.ArgoXpsUtils, which is not in this tree. */
package com.talbero.argo.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.argo.business.xps.model.XpeSharedParameters;
import com.talbero.argo.business.xps.model.XpeSharedParametersParameters;
import com.talbero.framework.persistence.HibernateApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * XPS helpers. The equipment-control (EC) parameters of a yard are kept as the yard's shared parameters with id
 * {@link #EC_PARAMETERS_ID} (default strategy).
 */
public class ArgoXpsUtils {
    public static final String EC_PARAMETERS_ID = "ECPARM";

    private ArgoXpsUtils() {
    }

    /** The value of EC parameter inName of the thread's yard, or null. */
    public static String getEcParameterValue(String inName) {
        Serializable yardKey = ContextHelper.getThreadYardKey();
        return yardKey == null ? null : SharedParameters.getSharedParameterParmsAsMap(EC_PARAMETERS_ID, null, yardKey).get(inName);
    }

    /** Sets EC parameter inName of the thread's yard. */
    public static void setEcParameterValue(String inName, String inValue) {
        Yard yard = ContextHelper.getThreadYard();
        if (yard == null) {
            throw new IllegalStateException("setEcParameterValue needs a yard scope");
        }
        Serializable key = SharedParameters.findSharedParametersForParamName(EC_PARAMETERS_ID, null, yard.getYrdGkey());
        XpeSharedParameters parameters = key == null ? null : HibernateApi.getInstance().get(XpeSharedParameters.class, key);
        if (parameters == null) {
            parameters = new XpeSharedParameters();
            parameters.setSharedparametersId(EC_PARAMETERS_ID);
            parameters.setSharedparametersName(SharedParameters.getDefaultStrategyName());
            parameters.setSharedparametersYard(yard);
            parameters.setSharedparametersParameters(new ArrayList<>());
            HibernateApi.getInstance().save(parameters);
        }
        List<XpeSharedParametersParameters> list = parameters.getSharedparametersParameters();
        if (list == null) {
            list = new ArrayList<>();
            parameters.setSharedparametersParameters(list);
        }
        for (XpeSharedParametersParameters parameter : list) {
            if (inName.equals(parameter.getName())) {
                parameter.setValue(inValue);
                return;
            }
        }
        XpeSharedParametersParameters parameter = new XpeSharedParametersParameters();
        parameter.setName(inName);
        parameter.setValue(inValue);
        HibernateApi.getInstance().save(parameter);
        list.add(parameter);
    }
}
