/* Stand-in for the platform's com.talbero.argo.portal.context.ArgoUserContextProvider, which is not in this tree. */
package com.talbero.argo.portal.context;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.portal.UserContext;

import java.io.Serializable;

import org.springframework.beans.factory.ListableBeanFactory;

/** Makes user contexts (bean "userContextProvider"). */
public class ArgoUserContextProvider {

    /** The system user's context at the scope entity inScopeKey of level inScope (operator, complex, facility, yard). */
    public UserContext getSystemUserContextForScope(ScopeEnum inScope, Serializable inScopeKey, ListableBeanFactory inBeanFactory) {
        Long key = inScopeKey == null ? null : ((Number) inScopeKey).longValue();
        return ContextHelper.getSystemUserContextForScope(inScope, key);
    }
}
