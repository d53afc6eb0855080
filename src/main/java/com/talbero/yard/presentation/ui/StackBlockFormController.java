/*
 * Drives the stack block form: once values are assigned, a plain create copies the anchor
 * latitude, longitude and orientation from form attributes into their widgets, and a clone blanks
 * the bin name. Configuration hides the reefer column widgets on create, scopes several lookup
 * lists to the yard model key held in the "yardModelGkey" attribute, and points the block type
 * list at the stack block types. A listener on the block type widget then fills still-empty fields
 * with that type's defaults. Each widget lookup is null-checked, so a field absent from the form
 * layout is simply skipped.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.ValueHolder;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.presentation.YardLovFactory;
import com.talbero.yard.web.YardGuiMetafield;

import java.io.Serializable;
import java.util.Map;

/**
 *
 * Stack Block form code
 *
 */
public class StackBlockFormController extends FormController {

    @Override
    public void afterValuesAssigned() {
        // A form counts as a clone only when the "clone" attribute holds Boolean.TRUE; an absent
        // attribute or any other value means not a clone.
        boolean isClone = this.getAttribute("clone") != null && Boolean.TRUE.equals(this.getAttribute("clone"));
        // Only a create that is not a clone takes its anchor from attributes; a cloned form keeps
        // the anchor values it was given.
        if (FormAction.CREATE.equals(getFormAction()) && !isClone) {

            // Get the lat, long, orientation values
            final Double latitudeValue = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_LATITUDE.getFieldId());
            // Each anchor attribute must hold a Double or nothing, since any other type fails the
            // cast with a ClassCastException before a widget is touched.
            final Double longitudeValue = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE.getFieldId());
            final Double orientationValue = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION.getFieldId());

            // Set the values from the explorer attribute
            ICarinaWidget widget = getFormWidget(BinField.ABN_GEODETIC_ANCHOR_LATITUDE);
            if (widget != null) {
                // A missing attribute is passed on as null rather than skipped.
                widget.setValue(latitudeValue);
            }
            widget = getFormWidget(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE);
            if (widget != null) {
                widget.setValue(longitudeValue);
            }
            widget = getFormWidget(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION);
            if (widget != null) {
                widget.setValue(orientationValue);
            }
        }
        // This check stands apart from the create check, so a clone gets its name emptied whatever
        // the form action is.
        if (isClone) {
            ICarinaWidget widget = getFormWidget(BinField.ABN_NAME);
            if (widget != null) {
                widget.setValue("");
            }
        }
    }

    //Executed when form is opened
    @Override
    public void configure() {

        super.configure();

        //hide the reefer column widgets on the create form
        CarinaWidget reefColSpaceWid = (CarinaWidget) getFormWidget(YardGuiMetafield.STKBLK_REEFER_COL_SPACING_CM);
        CarinaWidget reefColWidget = (CarinaWidget) getFormWidget(YardGuiMetafield.STKBLK_REEFER_COL);
        // The reefer column widgets stay visible for every action except create.
        if (FormAction.CREATE.equals(getFormAction())) {
            if (reefColWidget != null) {
                reefColWidget.setVisible(false);
            }
            if (reefColSpaceWid != null) {
                reefColSpaceWid.setVisible(false);
            }
        }


        // The key is not checked, so a null yard model key is stored as the dependence value in
        // each list below.
        Serializable yardModelKey = (Serializable) getAttribute("yardModelGkey");

        // The row and tier conversion lists get the same dependence, which maps the owning bin
        // field id to the yard model key. Each list's parameter map is filled and the same key
        // object is then set back on the widget.
        CarinaLovWidget lovWidget = (CarinaLovWidget) getFormWidget(BlockField.ABL_CONV_ID_ROW_STD);
        if (lovWidget != null) {
            LovKey widgetLovKey = lovWidget.getLovKey();
            Map<Object, Object> params = widgetLovKey.getParameterMap();
            params.put(new FieldDependence(null, null, BinField.BNT_OWNING_BIN.getFieldId(), false, false), yardModelKey);
            lovWidget.setLovKey(widgetLovKey);
        }
        lovWidget = (CarinaLovWidget) getFormWidget(BlockField.ABL_CONV_ID_ROW_ALT);
        if (lovWidget != null) {
            LovKey widgetLovKey = lovWidget.getLovKey();
            Map<Object, Object> params = widgetLovKey.getParameterMap();
            params.put(new FieldDependence(null, null, BinField.BNT_OWNING_BIN.getFieldId(), false, false), yardModelKey);
            lovWidget.setLovKey(widgetLovKey);
        }
        lovWidget = (CarinaLovWidget) getFormWidget(BlockField.ABL_CONV_ID_TIER);
        if (lovWidget != null) {
            LovKey widgetLovKey = lovWidget.getLovKey();
            Map<Object, Object> params = widgetLovKey.getParameterMap();
            params.put(new FieldDependence(null, null, BinField.BNT_OWNING_BIN.getFieldId(), false, false), yardModelKey);
            lovWidget.setLovKey(widgetLovKey);
        }
        // The block type list gets a fixed key in place of its configured one, with no yard model
        // parameter.
        lovWidget = (CarinaLovWidget) getFormWidget(YardField.AYBLK_BLOCK_TYPE);
        if (lovWidget != null) {
            lovWidget.setLovKey(YardLovFactory.STACK_BLOCK_TYPES);
        }

        lovWidget = (CarinaLovWidget) getFormWidget(YardField.STKBLK_RTG_LANE);
        if (lovWidget != null) {
            LovKey widgetLovKey = lovWidget.getLovKey();
            Map<Object, Object> params = widgetLovKey.getParameterMap();
            // The RTG lane list's parameter map is keyed by the field object BGP_OWNING_BIN itself
            // rather than by a FieldDependence.
            params.put(BinField.BGP_OWNING_BIN, yardModelKey);
            lovWidget.setLovKey(widgetLovKey);
        }

        // This looks up the same block type widget as above, this time as a CarinaWidget so a
        // value listener can be attached; the final copies let the anonymous listener capture
        // them.
        final CarinaWidget formWidget = (CarinaWidget) getFormWidget(YardField.AYBLK_BLOCK_TYPE);
        final CarinaWidget formWidgetFinal = formWidget;
        final FormController formController = this;
        if (formWidget != null) {
            formWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                protected void safeValueChanged(CarinaFormValueEvent inCarinaFormValueEvent) {
                    YardBlockTypeEnum blockType = (YardBlockTypeEnum) formWidgetFinal.getValue();
                    ValueHolder vh = StackBlock.getDefaultValuesForBlockType(blockType);

                    for (MetafieldId fieldId : vh.getFields()) {
                        ICarinaWidget widget = formController.getFormWidget(fieldId);
                        // Defaults fill only widgets that are still null, so user input survives a
                        // type change. Defaults written for an earlier type also stay: for
                        // example, switching from type A to type B keeps a field filled from A's
                        // defaults, because it is no longer null.
                        if (widget != null && widget.getValue() == null) {
                            widget.setValue(vh.getFieldValue(fieldId));
                        }
                    }
                }
            });
        }
    }
}
