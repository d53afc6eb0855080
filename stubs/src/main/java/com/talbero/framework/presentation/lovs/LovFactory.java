/* Stand-in for the platform's com.talbero.framework.presentation.lovs.LovFactory, which is not in this tree. */
package com.talbero.framework.presentation.lovs;

import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.key.LovKey;

/** Makes the list of values named by a key. */
public interface LovFactory {

    Lov fetchLov(LovKey inLovKey, RequestContext inRequestContext);
}
