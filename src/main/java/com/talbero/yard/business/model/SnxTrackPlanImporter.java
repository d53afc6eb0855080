package com.talbero.yard.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.yard.YardField;

import org.jdom.Element;

/**
 * Importer for navis model TrackPlan
 */
public class SnxTrackPlanImporter extends AbstractBinImporter implements SnxTrackPlanBase {

    /**
     * Parse the optional track plan attributes of the element onto the already created bin.
     *
     * @param inElement - SNX element that is to be parsed.
     * @param inBin the entity
     * @throws com.talbero.framework.util.BizViolation if the sub spot name table can not be found
     */
    @Override
    protected void parseBinElement(Element inElement, AbstractBin inBin) throws BizViolation {
        // All five attributes here are optional, so a missing attribute leaves that property as
        // the bin already has it after parseBin.
        setOptionalProperty(inElement, "max-platforms-spot", inBin, YardField.TPP_MAX_PLATFORMS_SPOT, Integer.class);
        setOptionalBooleanProperty(inElement, "sub-spots-r2-l", inBin, YardField.TPP_SUB_SPOTS_R2_L);
        setOptionalBooleanProperty(inElement, "spots-show-r2-l", inBin, YardField.TPP_SPOTS_SHOW_R2_L);
        setOptionalBooleanProperty(inElement, "spots-are-relative", inBin, YardField.TPP_SPOTS_ARE_RELATIVE);
        // This attribute name uses an underscore, unlike the hyphenated names above, so exported
        // XML must use exactly this spelling.
        setOptionalDoubleProperty(inElement, "meter_mark_offset", inBin, YardField.TPP_METER_MARK_OFFSET);
        // An absent table index means no sub spot name table is set on the plan.
        Long subSpotTableIndex = (Long) getOptionalAttributeValue(inElement, "sub-spot-name-table", Long.class, null);
        if (subSpotTableIndex != null) {
            // The bin arrives typed as AbstractBin, so it is downcast through Hibernate before the
            // TrackPlan lookup and setter can take it.
            TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().downcast(inBin, TrackPlan.class);
            BinNameTable subSpotTable = BinNameTable.findBinNameTableFromTableIndex(subSpotTableIndex, trackPlan);
            // An index that is present but matches no table for this plan fails the import instead
            // of leaving the table unset.
            if (subSpotTable == null) {
                throw invalidValue("sub-spot-name-table", subSpotTableIndex);
            }
            trackPlan.setTppSubSpotNameTable(subSpotTable);
        }
    }

    /**
     * Look up the parent yard model and create the track plan within it.
     *
     * @param inElement - SNX element describing the track plan
     * @return the created track plan
     * @throws com.talbero.framework.util.BizViolation
     */
    @Override
    protected AbstractBin parseBin(Element inElement) throws BizViolation {

        // The yard model named by parent-name is looked up first, since the plan is created inside
        // it.
        String yardModelCode = getRequiredAttributeStringValue(inElement, "parent-name");
        YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardModelCode);
        String trackPlanName = getRequiredAttributeStringValue(inElement, "name");
        TrackPlan trackPlan = TrackPlan.createTrackPlan(yardBinModel, trackPlanName);
        return trackPlan;
    }
}
