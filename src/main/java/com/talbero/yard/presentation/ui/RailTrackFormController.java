/*
 * Adjusts the rail track form. afterValuesAssigned blanks the name on a clone and, for
 * spot-relative track plans, removes the display rectangle tab and hides spot length.
 * configureField scopes the adjacent block list to the yardModelGkey attribute and the prestage
 * group list to trackPlanGkey. For the bin coordinates table, it first has the yard facade
 * generate coordinate details for the current track.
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
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardEditorUtils;
import com.talbero.yard.presentation.YardLovFactory;
import com.talbero.yard.web.YardGuiMetafield;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class RailTrackFormController extends FormController {

    @Override
    public void afterValuesAssigned() {
        // A clone is recognised only when the attribute is Boolean.TRUE; a missing or other value
        // means a normal form.
        boolean isClone = getAttribute("clone") != null && Boolean.TRUE.equals(getAttribute("clone"));

        if (isClone) {
            // The name is cleared so the copy does not carry the source track's name.
            ICarinaWidget widget = getFormWidget(BinField.ABN_NAME);
            if (widget != null) {
                widget.setValue("");
            }
        }

        // Spot length is made optional before it is hidden, so an empty hidden field does not hold
        // up submit.
        if (YardEditorUtils.isTrackSpotRelative((Serializable) getAttribute("trackPlanGkey"))) {
            getFormUiProcessor().removeTab(DISPLAY_RECTANGLE_TAB);

            ICarinaWidget spotLengthWidget = getFormWidget(YardBizMetafield.TPS_SPOT_LENGTH);
            if (spotLengthWidget != null) {
                spotLengthWidget.setRequired(false);
                spotLengthWidget.setVisible(false);
            } else {
                LOGGER.warn("configureView: tpsSpotLength is null. Field 'tpsSpotLength' might be missing from the variform definition");
            }
        }
    }

    /**
     * Dispatches on the metafield id; any other field is returned wrapped but unchanged.
     */
    protected FieldUsage configureField(FieldUsage inFieldUsage) {
        OverriddenFieldUsage override = new OverriddenFieldUsage(inFieldUsage);
        MetafieldId fieldId = inFieldUsage.getMetafieldId();
        if (YardField.TPT_ADJACENT_BLOCK.equals(fieldId)) {
            override = configureAdjacentBlockField(override);
        } else if(YardField.TPT_PRESTAGE_GROUP.equals(fieldId)) {
        	override = configurePrestageGroupField(override);
        } else if(YardGuiMetafield.BIN_COORDINATES_TABLE.equals(fieldId)) {
        	override = configureBinCoordinates(override);
        }

        return override;
    }

    /**
     * Restricts the adjacent block list to stack blocks of the yard model in the form attributes.
     */
    private OverriddenFieldUsage configureAdjacentBlockField(OverriddenFieldUsage inFieldUsage) {
        Serializable yrdMdlGkey = (Serializable) getAttribute("yardModelGkey");
        DomainQuery dq = YardLovFactory.getStackBlockDomainQuery(yrdMdlGkey);
        inFieldUsage.setLovKey(LovKeyFactory.valueOf(dq));
        return inFieldUsage;
    }
    
    /**
     * Restricts the prestage group list to groups of the form's track plan.
     */
    private OverriddenFieldUsage configurePrestageGroupField(OverriddenFieldUsage inFieldUsage) {
        Serializable trackPlanGkey = (Serializable) getAttribute("trackPlanGkey");
        DomainQuery dq = YardLovFactory.getPrestageGroupsDomainQuery(trackPlanGkey);
        inFieldUsage.setLovKey(LovKeyFactory.valueOf(dq));
        return inFieldUsage;
    }
    
    /**
     * Runs coordinate generation for the current entity key with a null message collector before
     * the table field is used; the usage itself is returned unchanged.
     */
    private OverriddenFieldUsage configureBinCoordinates(OverriddenFieldUsage inFieldUsage) {
        Serializable trackGkey = getEntityGkey();
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        yardBizFacade.generateBinCoordinateDetails(userContext, null,trackGkey);
        return inFieldUsage;
    }
    
    /**
     * Asks the yard facade directly whether the form's track plan is spot relative, using a fresh
     * message collector.
     */
    private boolean isTrackSpotRelative() {
    	UserContext userContext = FrameworkPresentationUtils.getUserContext();
    	MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    	
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        Serializable trackPlanGkey = (Serializable) getAttribute("trackPlanGkey");
        return yardBizFacade.isTrackSpotRelative(userContext, mc, trackPlanGkey);
    }

    private static final Logger LOGGER = Logger.getLogger(RailTrackFormController.class);
    /**
     * Must match the tab name in the form definition for removeTab to find it.
     */
    private static final String DISPLAY_RECTANGLE_TAB = "DisplayRectangleTab";
}
