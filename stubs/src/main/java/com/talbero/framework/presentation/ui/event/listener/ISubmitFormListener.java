/* Stand-in for the platform's com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener, which is not in this tree. */
package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.ui.IFormController;

/** Told of the outcome of a form's submit. */
public interface ISubmitFormListener {

    void createSuccessful(IFormController inSource, BizResponse inResponse);

    void createFailed(IFormController inSource, BizResponse inResponse);

    void updateSuccessful(IFormController inSource, BizResponse inResponse);

    void updateFailed(IFormController inSource, BizResponse inResponse);
}
