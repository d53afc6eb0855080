/*
 * Scopes the row standard, row alternate and tier lookup lists to the current yard model by adding
 * the request's yardModelGkey to each lov key's parameters, keyed on the owning bin field. It
 * submits through ReconcileValidateYardFormListener.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.yard.presentation.ReconcileValidateYardFormListener;

import java.io.Serializable;
import java.util.Map;

public class StackBlockBinNameTableFormController extends FormController {

	@SuppressWarnings("unchecked")
	@Override
	public void configure() {

		// The base configuration runs first so the widgets and their lov keys exist before they
		// are changed.
		super.configure();

		// Update lov widgets related to Yard model
		Serializable yardModelGkey = (Serializable) PresentationContextUtils.getRequestContext().getAttribute("yardModelGkey");

		// Each widget may be missing and is skipped if so. The owning-bin FieldDependence is
		// mapped to the yard model key, and the key is set back so the widget uses the new
		// parameter.
		CarinaLovWidget lovWidget = (CarinaLovWidget) getFormWidget(BlockField.ABL_CONV_ID_ROW_STD);
		if (lovWidget != null) {
			LovKey widgetLovKey = lovWidget.getLovKey();
			Map<Object, Object> params = widgetLovKey.getParameterMap();
			params.put(new FieldDependence(null, null, BinField.BNT_OWNING_BIN.getFieldId(), false, false), yardModelGkey);
			lovWidget.setLovKey(widgetLovKey);
		}

		// Same scoping for the alternate row list.
		lovWidget = (CarinaLovWidget) getFormWidget(BlockField.ABL_CONV_ID_ROW_ALT);
		if (lovWidget != null) {
			LovKey widgetLovKey = lovWidget.getLovKey();
			Map<Object, Object> params = widgetLovKey.getParameterMap();
			params.put(new FieldDependence(null, null, BinField.BNT_OWNING_BIN.getFieldId(), false, false), yardModelGkey);
			lovWidget.setLovKey(widgetLovKey);
		}

		// Same scoping for the tier list.
		lovWidget = (CarinaLovWidget) getFormWidget(BlockField.ABL_CONV_ID_TIER);
		if (lovWidget != null) {
			LovKey widgetLovKey = lovWidget.getLovKey();
			Map<Object, Object> params = widgetLovKey.getParameterMap();
			params.put(new FieldDependence(null, null, BinField.BNT_OWNING_BIN.getFieldId(), false, false), yardModelGkey);
			lovWidget.setLovKey(widgetLovKey);
		}
	}

    /**
     * Replaces the base submit listener, so submitting this form goes through
     * ReconcileValidateYardFormListener.
     */
    public ISubmitFormListener createSubmitFormListener() {
        return new ReconcileValidateYardFormListener();
    }
}
