/*
 * Controls the form for a prestage location belonging to a prestage group. Before the form opens,
 * initForm refuses it, with a dialog, when the group's track plan has no rail tracks or when a new
 * location would pass twenty rows in the source table. configureField limits the block list to
 * stack blocks of the current yard model. afterValuesAssigned hides the four offset fields when
 * the group is track-plan relative. The group key comes from the masterRefFieldValue attribute,
 * which both afterValuesAssigned and the track count query read.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.OverriddenFieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.controller.DefaultTableController;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.model.PrestageGroup;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardEditorUtils;
import com.talbero.yard.presentation.YardLovFactory;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

public class PrestageLocationFormController extends FormController {

	@Override
	public boolean initForm() {
		// The rail track check runs first, so a plan without tracks shows only that message and
		// never reaches the row limit.
		if(!trackPlanHasRailTracks()) {
			return false;
		}
		
		// Precondition: the opening table supplies itself as sourceTableController; its model size
		// is the number of existing locations.
		DefaultTableController defaultTableController = (DefaultTableController)getAttributes().get("sourceTableController");
		int prestageLocations = defaultTableController.getTable().getModel().getSize();
		//Allow upto certain number of PSLs
		if(getEntityGkey() == null && prestageLocations >= 20) {
			// A null entity gkey means create: with 19 existing rows the form opens, with 20 a
			// 21st is refused. Editing an existing location skips the limit.
			BizViolation bv = BizViolation.create(YardPropertyKeys.CANNOT_ADD_MORE_THAN_MAX_ALLOWED_PRESTAGE_LOCATIONS,null,Integer.valueOf(20));
            // The warning is shown and false is returned so the form does not open.
            MessageDialog.showMessageDialog(bv,null,FrameworkLabelPropertyKeys.LABEL_FRAME_WARNING);
			return false;
		}

		// The base initialisation runs only after both checks pass.
		return super.initForm();
	}

	/**
	 * Wraps the usage in an OverriddenFieldUsage so the shared base usage is left unchanged; only
	 * the block field gets a new list, keyed by the yard model from the request context.
	 */
	protected FieldUsage configureField(FieldUsage inFieldUsage) {
		OverriddenFieldUsage override = new OverriddenFieldUsage(inFieldUsage);
		MetafieldId fieldId = inFieldUsage.getMetafieldId();
		if (YardField.PSL_BLOCK.equals(fieldId)) {
			Serializable yrdMdlGkey = (Serializable) PresentationContextUtils.getRequestContext().getAttribute("yardModelGkey");
			DomainQuery dq = YardLovFactory.getStackBlockDomainQuery(yrdMdlGkey);
			override.setLovKey(LovKeyFactory.valueOf(dq));
		}

		return override; // return the (detached) updated FieldUsage
	}

	@Override
	public void afterValuesAssigned() {
		// The base assigns the values first, so the visibility changes below are applied on top of
		// them.
		super.afterValuesAssigned();

		Serializable prestageGroupGkey = (Serializable)getAttribute("masterRefFieldValue");
		// For a track-plan relative group all four offsets are hidden; a missing widget is logged
		// and skipped while the others are still handled.
		if (YardEditorUtils.isPrestageGroupsTrackPlanRelative(prestageGroupGkey)) {
			ICarinaWidget topOffsetWidget = getFormWidget(YardBizMetafield.PSL_TOP_OFFSET);
			if (topOffsetWidget != null) {
				topOffsetWidget.setVisible(false);
			} else {
				LOGGER.warn("configureView: pslTopOffset is null. Field 'pslTopOffset' might be missing from the variform definition");
			}

			ICarinaWidget bottomOffsetWidget = getFormWidget(YardBizMetafield.PSL_BOTTOM_OFFSET);
			if (bottomOffsetWidget != null) {
				bottomOffsetWidget.setVisible(false);
			} else {
				LOGGER.warn("configureView: pslBottomOffset is null. Field 'pslBottomOffset' might be missing from the variform definition");
			}

			ICarinaWidget leftOffsetWidget = getFormWidget(YardBizMetafield.PSL_LEFT_OFFSET);
			if (leftOffsetWidget != null) {
				leftOffsetWidget.setVisible(false);
			} else {
				LOGGER.warn("configureView: pslLeftOffset is null. Field 'pslLeftOffset' might be missing from the variform definition");
			}

			ICarinaWidget rightOffsetWidget = getFormWidget(YardBizMetafield.PSL_RIGHT_OFFSET);
			if (rightOffsetWidget != null) {
				rightOffsetWidget.setVisible(false);
			} else {
				LOGGER.warn("configureView: pslRightOffset is null. Field 'pslRightOffset' might be missing from the variform definition");
			}
		}
	}

	/**
	 * Returns true when the group's plan has at least one rail track. Otherwise it shows an
	 * OK-only information dialog with translated title and message and returns false, and initForm
	 * then stops.
	 */
	private boolean trackPlanHasRailTracks() {

		if(getAssociatedRailTrackCount() > 0) {
			return true;
		}

		MessageTranslator translator = PresentationContextUtils.getRequestContext().getMessageTranslator();
    	String title = translator.getMessage(YardPropertyKeys.PSL_REQUIRES_RAIL_TRACK_TITLE);
    	String message = translator.getMessage(YardPropertyKeys.PSL_REQUIRES_RAIL_TRACK_MESSAGE);

    	OptionDialog.showMessage(message, title, ButtonTypes.OK, "informationMessage",
                null);

    	return false;
	}

	/**
	 * Works in two steps: inside a persistence transaction it finds the group by the master key
	 * and stores its track plan's primary key. Outside the transaction it asks the yard facade for
	 * that plan's rail tracks. The result is 0 when there is no group, no plan or no query result.
	 */
	private int getAssociatedRailTrackCount () {
		final UserContext uc = FrameworkPresentationUtils.getUserContext();
		final PersistenceTemplate pt = new PersistenceTemplate(uc);
		// A one-element array lets the anonymous callback hand the key back, since it can only
		// capture final locals.
		final Serializable[] tpArray = new Serializable[1];

		pt.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {

						Serializable prestageGroupGkey = (Serializable) PrestageLocationFormController.this.getAttribute("masterRefFieldValue");

						DomainQuery query = QueryUtils.createDomainQuery("PrestageGroup")
								.addDqField(YardField.PSG_TRACK_PLAN)
								.addDqPredicate(PredicateFactory.eq(YardField.PSG_GKEY, prestageGroupGkey));

						// The show-active filter is applied, so a group the filter excludes yields
						// no plan and a count of 0.
						query.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

						List psgMap = HibernateApi.getInstance().findEntitiesByDomainQuery(query);
						// Only the first match is used; a null or empty list, or a
						// non-PrestageGroup result, leaves the key null.
						Object obj = psgMap != null && !psgMap.isEmpty() ? psgMap.get(0) : null;
						PrestageGroup psg = obj instanceof PrestageGroup ? (PrestageGroup)obj : null;
						TrackPlan tp = psg != null ? psg.getPsgTrackPlan() : null;
						tpArray[0] = tp != null ? tp.getPrimaryKey() : null;
					}
				}
		);

		int trackCount = 0;

		// retrieve the rail tracks under the TP
		if (tpArray[0] != null) {
			IYardBizFacade ybf = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			// The array is passed as the list of track plan keys, so the query covers exactly one
			// plan.
			QueryResult qr = ybf.getAllRailTracksForTrackPlans(uc, mc, tpArray);

			if (qr != null) {
				trackCount = qr.getCurrentResultCount();
			}
		}

		// The guard avoids building the formatted string unless trace logging is on.
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("Rail TP /w primary_gkey[%s] has (%d) rail tracks",
					tpArray[0] != null ? tpArray[0].toString() : "<unknown TP>", trackCount));
		}

		return trackCount;
	}

	private static final Logger LOGGER = Logger.getLogger(PrestageLocationFormController.class);
}
