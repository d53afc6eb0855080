/* Stand-in for the platform's com.talbero.framework.presentation.lovs.Lov, which is not in this tree. */
package com.talbero.framework.presentation.lovs;

import com.talbero.framework.presentation.context.RequestContext;

import java.util.Collection;

/** A list of values to pick from. */
public interface Lov {

    Collection<LovValue> getCollection(RequestContext inRequestContext, LovSearchCriteria inSearchCriteria);
}
