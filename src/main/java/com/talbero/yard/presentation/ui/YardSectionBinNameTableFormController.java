/*
 * Configures a bin-name table form for yard sections so that two list-of-values widgets, the block
 * ASN_CONV_ID_COL column and the YRDSCTN_CONV_ID_COL40 column, carry the current yard model key.
 * The key is read from the yardModelGkey attribute of the request context. On submit the form
 * hands off to a reconcile-and-validate listener.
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
import com.talbero.yard.YardField;
import com.talbero.yard.presentation.ReconcileValidateYardFormListener;

import java.io.Serializable;
import java.util.Map;

	public class YardSectionBinNameTableFormController extends FormController {

	@Override
	public void configure() {
		super.configure();
		
		// May be null if nothing set this attribute during the request; it is passed on as the
		// dependence value either way.
		final Serializable yardModelGkey = (Serializable) PresentationContextUtils.getRequestContext().getAttribute("yardModelGkey");
		
		CarinaLovWidget widget = (CarinaLovWidget) getFormWidget(BlockField.ASN_CONV_ID_COL);
		LovKey widgetLovKey = null;
		Map<Object, Object> params = null;
		// Each widget is optional on the form, so each block is skipped on its own when its widget
		// is absent.
		if (widget != null) {
			widgetLovKey = widget.getLovKey();
			params = widgetLovKey.getParameterMap();
			// The dependence names only the owning-bin field and binds the yard model key to it;
			// the key's parameter map is changed in place and the key is then set back on the
			// widget.
			params.put(new FieldDependence(null, null, BinField.BNT_OWNING_BIN.getFieldId(), false, false), yardModelGkey);
			widget.setLovKey(widgetLovKey);
		}
		
		// The same dependence is applied to the second column, reusing the two local variables.
		widget = (CarinaLovWidget) getFormWidget(YardField.YRDSCTN_CONV_ID_COL40);
		if (widget != null) {
			widgetLovKey = widget.getLovKey();
			params = widgetLovKey.getParameterMap();
			params.put(new FieldDependence(null, null, BinField.BNT_OWNING_BIN.getFieldId(), false, false), yardModelGkey);
			widget.setLovKey(widgetLovKey);
		}
	}

	public ISubmitFormListener createSubmitFormListener() {
		return new ReconcileValidateYardFormListener();
	} //end createSubmitFormListener
} //end YardSectionBinNameTableFormController
