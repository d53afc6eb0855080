/*
 * Fixes the stowage bin and transfer zone bin of a transfer zone association form to the bins
 * given as attributes, and scopes its group name choices to the yard model. Configuration looks up
 * each given bin's name and replaces that widget's list with a one-entry dynamic list mapping the
 * name to the gkey string. It also loads the stored group name when the form has an entity. After
 * values are assigned, a plain create selects the given bin gkeys. configureField adds a yard
 * model dependence to the group name list.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.key.DynamicLovKey;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.OverriddenFieldUsage;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.ValueObject;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Controller to restrict user selection of transfer zone and stowage bins to the values which have been defined earlier
 * This also restricts the group name selection for the user. As the group name is used to group the TZAs according to a name.
 * This controller will pick the group name that is being used in the Yard Model
 */
public class TransferZoneAssociationFormController extends FormController {


    @Override
    protected void afterValuesAssigned() {
        // A form is a clone only when the "clone" attribute holds Boolean.TRUE; clones keep the
        // bin values they were given.
        boolean isClone = this.getAttribute("clone") != null && Boolean.TRUE.equals(this.getAttribute("clone"));
        if (FormAction.CREATE.equals(getFormAction()) && !isClone) {

            final Serializable stowageBinGkey = (Serializable) getAttribute(YardField.TZA_STOWAGE_BIN.getFieldId());
            final Serializable transferZoneBinGkey = (Serializable) getAttribute(YardField.TZA_TRANSFER_ZONE_BIN.getFieldId());

            ICarinaWidget widget = getFormWidget(YardField.TZA_STOWAGE_BIN);
            if (widget != null) {
                // A missing attribute is passed on as null.
                widget.setValue(stowageBinGkey);
            }
            widget = getFormWidget(YardField.TZA_TRANSFER_ZONE_BIN);
            if (widget != null) {
                widget.setValue(transferZoneBinGkey);
            }
        }

    }

    @Override
    protected void configure() {

        super.configure();
        String stowageBinName = null;
        String transferZoneName = null;

        Serializable stowageBinGkey = (Serializable) getAttribute(YardField.TZA_STOWAGE_BIN.getFieldId());
        if (stowageBinGkey != null) {
            // Only the name field of the "AbstractBin" entity is fetched. When no value object
            // comes back, the name stays null and the widget's list is left as configured.
            ValueObject vao = CrudDelegate.retrieveValueObjectForEntity(FrameworkPresentationUtils.getUserContext(),
                                                                        "AbstractBin",
                                                                        stowageBinGkey,
                                                                        new String[] {BinField.ABN_NAME.getFieldId()});
            stowageBinName = vao != null ? vao.getFieldString(BinField.ABN_NAME) : null;
        }
        Serializable transferZoneBinGkey = (Serializable) getAttribute(YardField.TZA_TRANSFER_ZONE_BIN.getFieldId());
        if (transferZoneBinGkey != null) {
            ValueObject vao = CrudDelegate.retrieveValueObjectForEntity(FrameworkPresentationUtils.getUserContext(),
                                                                        "AbstractBin",
                                                                        transferZoneBinGkey,
                                                                        new String[] {BinField.ABN_NAME.getFieldId()});
            transferZoneName = vao != null ? vao.getFieldString(BinField.ABN_NAME) : null;
        }
        CarinaLovWidget widget = (CarinaLovWidget) getFormWidget(YardField.TZA_STOWAGE_BIN);
        // The list is replaced only when a name was found. For example, stowage bin gkey 42 named
        // "A1" gives a list with the single entry "A1" mapped to "42".
        if (widget != null && stowageBinName != null) {
            LinkedHashMap<String, Serializable> entries = new LinkedHashMap<String, Serializable>();
            entries.put(stowageBinName, stowageBinGkey.toString());
            widget.setLovKey(new DynamicLovKey("com.talbero.framework.lov.DYNAMIC", entries));
        }
        widget = (CarinaLovWidget) getFormWidget(YardField.TZA_TRANSFER_ZONE_BIN);
        if (widget != null && transferZoneName != null) {
            LinkedHashMap<String, Serializable> entries = new LinkedHashMap<String, Serializable>();
            entries.put(transferZoneName, transferZoneBinGkey.toString());
            widget.setLovKey(new DynamicLovKey("com.talbero.framework.lov.DYNAMIC", entries));
        }
        widget = (CarinaLovWidget) getFormWidget(YardField.TZA_GROUP_NAME);

        // The group is read only for an existing entity, so a new record has no gkey and shows no
        // stored group. A null group leaves the widget value as it was.
        if (widget != null && getEntityGkey() != null) {
            // The stored field value must be a String, or the cast fails.
            String group = (String) FrameworkPresentationUtils.getEntityFieldValue("TransferZoneAssociation", getEntityGkey(), YardField.TZA_GROUP_NAME);
            if (group != null) {
                widget.setValue(group);
            }
        }
    }

    /**
     * Every field usage comes back wrapped in an override, but only the group name field gets a
     * different lookup key.
     */
    public FieldUsage configureField(FieldUsage inFieldUsage) {
        MetafieldId fieldId = inFieldUsage.getMetafieldId();
        OverriddenFieldUsage override = new OverriddenFieldUsage(inFieldUsage);
        //Filter the group names based on the selected Yard Model
        if (YardField.TZA_GROUP_NAME.equals(fieldId)) {
            LovKey widgetLovKey = inFieldUsage.getLovKey();
            Map<Object, Object> params = widgetLovKey.getParameterMap();
            Serializable yardModelGkey = (Serializable) getAttribute("yardModelGkey");
            // The dependence maps the owning yard model field id to the "yardModelGkey" attribute,
            // which may be null.
            params.put(new FieldDependence(null, null, YardField.TZA_OWNING_YARD_MODEL.getFieldId(), false, false),
                       yardModelGkey);
            override.setLovKey(widgetLovKey);
        }
        return override;
    }

}
