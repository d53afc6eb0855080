/* Stand-in for the platform's com.talbero.framework.portal.CrudBizDelegate, which is not in this tree. */
package com.talbero.framework.portal;

import com.talbero.framework.presentation.context.RequestContext;

import java.io.Serializable;

/** The CRUD requests of a UI request, as the request's user (bean "crudBizDelegate"). */
public class CrudBizDelegate {
    public BizResponse requestUpdate(RequestContext inRequestContext, String inEntityName, Serializable inKey, FieldChanges inChanges) {
        return CrudDelegate.requestUpdate(inRequestContext.getUserContext(), inEntityName, inKey, inChanges);
    }
}
