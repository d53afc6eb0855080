/*
 * Configures the bulk yard section creation form on top of the base yard section controller.
 * During configuration, the two conveyor id lists of values are narrowed to the yard model whose
 * key arrives in the yardModelGkey attribute. This is done by adding that key as a dependence on
 * the owning-bin field in each list's parameter map. After values are assigned, the physical
 * section length is preset to the basic 20 length.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;

import java.io.Serializable;
import java.util.Map;

@SuppressWarnings("serial")
public class BulkCreateYardSectionsFormController extends BaseYardSectionFormController {

    @Override
	public void configure() {
		super.configure();
        Serializable yardModelKey = (Serializable) getAttribute("yardModelGkey");
        CarinaLovWidget widget;
        // yard section conv Id(Ingress/Egress), & Yard Section Conv Id (40ft Ingress/Egress) lov filtered for different yard models
        widget = (CarinaLovWidget) getFormWidget(BlockField.ASN_CONV_ID_COL);
        if (widget != null) {
            LovKey widgetLovKey = widget.getLovKey();
            Map<Object, Object> params = widgetLovKey.getParameterMap();
            // The dependence on the owning bin field carries the yard model key as its value, and
            // the updated list key is set back on the widget. The 40 ft conveyor list below
            // repeats the same steps.
            params.put(new FieldDependence(null, null, BinField.BNT_OWNING_BIN.getFieldId(), false,
                    false), yardModelKey);
            widget.setLovKey(widgetLovKey);
        }
        widget = (CarinaLovWidget) getFormWidget(YardField.YRDSCTN_CONV_ID_COL40);
        if (widget != null) {
            LovKey widgetLovKey = widget.getLovKey();
            Map<Object, Object> params = widgetLovKey.getParameterMap();
            params.put(new FieldDependence(null, null, BinField.BNT_OWNING_BIN.getFieldId(), false,
                    false), yardModelKey);
            widget.setLovKey(widgetLovKey);
        }
	}

    @SuppressWarnings("unchecked")
	@Override
    protected void afterValuesAssigned() {
        super.afterValuesAssigned();
        ICarinaLovWidget physicalSectionLengthWidget = (ICarinaLovWidget) getFormWidget(YardBizMetafield.SECTION_PHYSICAL_LENGTH);
        if (physicalSectionLengthWidget != null) {
            physicalSectionLengthWidget.setValue(EquipBasicLengthEnum.BASIC20);
        }
    }
}
