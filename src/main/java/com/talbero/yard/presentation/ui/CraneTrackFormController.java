/*
 * Controls the crane track form. On clone, the name widget is blanked so the copy does not keep
 * the source's name. While field usages are built, the origin field's list is limited to the yard
 * model's origin transforms. The bin coordinates table field makes the yard business facade
 * generate bin coordinate details for the track being edited.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.OverriddenFieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardLovFactory;
import com.talbero.yard.web.YardGuiMetafield;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class CraneTrackFormController extends FormController {

    @Override
    public void afterValuesAssigned() {
        // Only an attribute equal to Boolean.TRUE marks the form as a clone.
        boolean isClone = this.getAttribute("clone") != null && Boolean.TRUE.equals(this.getAttribute("clone"));
        if(isClone){
            ICarinaWidget widget = getFormWidget(BinField.ABN_NAME);
            if (widget != null) {
                widget.setValue("");
            }
        }
    }
    /**
     * Every field is wrapped in an overriding usage. Only the crane origin and bin coordinates
     * table fields are altered; all others pass through the wrapper unchanged.
     */
    protected FieldUsage configureField(FieldUsage inFieldUsage) {
    OverriddenFieldUsage override = new OverriddenFieldUsage(inFieldUsage);
    MetafieldId fieldId = inFieldUsage.getMetafieldId();
    if (YardField.YCT_ORIGIN.equals(fieldId)) {
        override = configureCraneOriginField(override);
    } else if (YardGuiMetafield.BIN_COORDINATES_TABLE.equals(fieldId)) {
        override = configureBinCoordinates(override);
    }
    return override;
}

    private OverriddenFieldUsage configureCraneOriginField(OverriddenFieldUsage inFieldUsage) {
        // The yard model key comes from the form's yardModelGkey attribute and feeds the lov
        // factory's origin transforms query.
        Serializable yardModelGkey = (Serializable) getAttribute("yardModelGkey");
        DomainQuery dq = YardLovFactory.getYardOriginTransformsDomainQuery(yardModelGkey);
        inFieldUsage.setLovKey(LovKeyFactory.valueOf(dq));
       return inFieldUsage;
    }

    /**
     * Generates the bin coordinate details of the crane track.
     */
    private OverriddenFieldUsage configureBinCoordinates(OverriddenFieldUsage inFieldUsage) {
        Serializable trackGkey = this.getEntityGkey();
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        // Generation runs as a side effect each time this field usage is configured, with a null
        // message collector. The usage itself is returned unchanged.
        yardBizFacade.generateBinCoordinateDetails(userContext, null, trackGkey);
        return inFieldUsage;
    }



    private static final Logger LOGGER = Logger.getLogger(CraneTrackFormController.class);
}
