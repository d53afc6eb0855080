/* Stand-in for the platform's com.talbero.framework.presentation.view.DefaultSharedUiTableManager, which is not in this tree. */
package com.talbero.framework.presentation.view;

import com.talbero.framework.presentation.IPresentationHelper;
import com.talbero.framework.presentation.context.RequestContext;

/** The manager of a table that lists the stored entities of its variform's entity. */
public class DefaultSharedUiTableManager extends AbstractSharedUiTableManager {

    public DefaultSharedUiTableManager() {
        super();
    }

    public DefaultSharedUiTableManager(RequestContext inRequestContext, IPresentationHelper inPresentationHelper) {
        super(inRequestContext, inPresentationHelper);
    }
}
