/*
 * Builds a change set for a yard model bin from the polygon and geodetic anchor values in the
 * arguments and submits it through the yard facade. Only non-null values become field changes, so
 * an absent argument produces no change entry for its field. Errors open a failure dialog. The
 * optional close listener is fired afterwards in every case. No confirmation is asked.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.Map;

/**
 * Updates the yard model's polygon and geodetic anchor with the values that are given.
 */
public class UpdateYardModelGeometryCommand extends AbstractNoUiCommand {

    /** {@inheritDoc} */
    @Override
    public Object createComponents(Map<String, Object> inArguments) {
        // The model is addressed through "entityGkey"; each other value is keyed by the field id
        // of the BinField it updates.
        Serializable yardModelGkey = (Serializable) inArguments.get("entityGkey");
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        Geometry geometry = (Geometry) inArguments.get(BinField.ABN_POLYGON.getFieldId());
        // These casts require boxed Double values. A String or another Number type throws
        // ClassCastException before any change is sent.
        Double latitude = (Double) inArguments.get(BinField.ABN_GEODETIC_ANCHOR_LATITUDE.getFieldId());
        Double longitude = (Double) inArguments.get(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE.getFieldId());
        Double orientation = (Double) inArguments.get(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION.getFieldId());

        // Example: arguments holding only a polygon and a latitude yield a set with two changes,
        // ABN_POLYGON and ABN_GEODETIC_ANCHOR_LATITUDE.
        FieldChanges fcs = new FieldChanges();

        if (geometry != null) {
            fcs.setFieldChange(BinField.ABN_POLYGON, geometry);
        }
        if (latitude != null) {
            fcs.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_LATITUDE, latitude);
        }
        if (longitude != null) {
            fcs.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE, longitude);
        }
        if (orientation != null) {
            fcs.setFieldChange(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION, orientation);
        }

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade bizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        // Called even when no value was given, in which case the change set is empty.
        bizFacade.updateYardBinModel(userContext, mc, yardModelGkey, fcs);
        // Only errors open the dialog; other messages in the collector are not shown.
        if (mc.hasError()) {
            MessageDialog.showMessageDialog(mc,
                    FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
                    FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
        }

        // Read after the update and notified even when errors were reported, with this command as
        // the event source.
        ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");
        if (eventListener != null) {
            eventListener.actionPerformed(new CarinaUIEvent(this));
        }
        return null;
    }
}
