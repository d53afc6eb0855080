package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueHolder;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardSection;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.apache.commons.math3.util.Precision;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Session bean that updates stack blocks, rebuilds their default footprint, and re-pairs yard
 * section rows when the 40s extension direction changes.
 */
public class YardManagerPea extends BaseSessionPea implements IYardManager {

    /**
     * Defaults to an empty list.
     */
    private final List<Double> _reefSpaceTempConfig = new ArrayList<Double>(2);

    /**
     * @param inXCoord X coordinate of the stack block.
     * @param inYCoord Y coordinate of the stack block.
     * @return Geometry representing the polygon of the stack block.
     */
    protected Geometry createStackBlockPolygon(double inXCoord, double inYCoord) {
        // Builds a square of side 3048 anchored at its lower-left corner. For example, (1000,
        // 2000) gives corners (1000,2000) and (4048,5048).
        GeometryFactory gf = new GeometryFactory();

        Coordinate stackLeftBottom = new Coordinate(inXCoord, inYCoord);
        Coordinate stackLeftTop = new Coordinate(inXCoord, inYCoord + 3048.0);
        Coordinate stackRightTop = new Coordinate(inXCoord + 3048.0, inYCoord + 3048.0);
        Coordinate stackRightBottom = new Coordinate(inXCoord + 3048.0, inYCoord);

        // JTS needs a closed ring, so the first coordinate is repeated as the last.
        return gf.createPolygon(gf.createLinearRing(new Coordinate[]{stackLeftBottom, stackLeftTop, stackRightTop, stackRightBottom, stackLeftBottom}), null);
    }

    @Override
    public StackBlock updateStackBlock(StackBlock inStackBlock, FieldChanges inFieldChanges, Double inAnchorXcm, Double inAnchorYcm) {
        HibernateApi hibernateApi = HibernateApi.getInstance();
        boolean isReeferSpaceConfigSet = false;
        Geometry polygon = inStackBlock.getAbnPolygon();
        if (polygon != null && inAnchorXcm != null && inAnchorYcm != null) {
            final Envelope blockEnvelope = (polygon).getEnvelopeInternal();
            // Precision.EPSILON is about 1e-16, so any change to the anchor clears the polygon.
            // The cleared polygon is then rebuilt at the new anchor further down.
            if (!(Precision.equals(blockEnvelope.getMinX(), inAnchorXcm, Precision.EPSILON)
                    && Precision.equals(blockEnvelope.getMinY(), inAnchorYcm, Precision.EPSILON))) {
                //Dont change the geometry if the minx and miny are same. 
                inStackBlock.updateBinPolygon(null);
            }
        }
        // The reefer values are held aside and removed before applyFieldChanges, so they are never
        // applied as ordinary fields. The flag still forces the geometry to be recalculated below.
        if (inFieldChanges.hasFieldChange(YardBizMetafield.STKBLK_REEFER_COL_SPACING_CM) ||
                inFieldChanges.hasFieldChange(YardBizMetafield.STKBLK_REEFER_COL)) {
            //create a reeferSpaceConfig temp variable
            setReeferSpaceConfig(inFieldChanges);
            //delete these field changes
            inFieldChanges.removeFieldChange(YardBizMetafield.STKBLK_REEFER_COL_SPACING_CM);
            inFieldChanges.removeFieldChange(YardBizMetafield.STKBLK_REEFER_COL);
            isReeferSpaceConfigSet = true;
        }
        inStackBlock.applyFieldChanges(inFieldChanges);

        // Runs after the changes are applied and fills only null fields, so values the caller
        // supplied are kept.
        ValueHolder defaultValues = StackBlock.getDefaultValuesForBlockType(inStackBlock.getAyblkBlockType());
        for (MetafieldId field : defaultValues.getFields()) {
            if (inStackBlock.getFieldValue(field) == null)
                inStackBlock.setFieldValue(field, defaultValues.getFieldValue(field));
        }


        // Both anchors are unboxed here, so they must be non-null whenever the block has no
        // polygon at this point.
        if (inStackBlock.getAbnPolygon() == null) {
            //Build a default polygon from the anchor X,Y values.


            double currentX = (inAnchorXcm);
            double currentY = (inAnchorYcm);


            GeometryFactory gf = new GeometryFactory();

            Coordinate stackLeftBottom = new Coordinate(currentX, currentY);
            Coordinate stackLeftTop = new Coordinate(currentX, currentY + 3048.0);
            Coordinate stackRightTop = new Coordinate(currentX + 3048.0, currentY + 3048.0);
            Coordinate stackRightBottom = new Coordinate(currentX + 3048.0, currentY);

            Geometry stackPolygon = gf.createPolygon(gf.createLinearRing(new Coordinate[]{stackLeftBottom, stackLeftTop, stackRightTop, stackRightBottom, stackLeftBottom}), null);
            inStackBlock.updateBinPolygon(stackPolygon);
        }

        // The reefer changes were removed earlier, so these checks see only the remaining changes.
        // Renaming descendants is needed only when a row convention or label scheme changed.
        if (inFieldChanges.hasFieldChange(BlockField.ABL_CONV_ID_ROW_STD)
                || inFieldChanges.hasFieldChange(BlockField.ABL_CONV_ID_ROW_ALT)
                || inFieldChanges.hasFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST)) {
            AbstractBin.updateCachedBinNamesForDescendants(ContextHelper.getThreadUserContext(), inStackBlock.getAbnGkey(), ContextHelper.getThreadMessageCollector());
        }

        if (inFieldChanges.hasFieldChange(YardField.STKBLK_DEFAULT_COL_SPACING_CM) ||
                inFieldChanges.hasFieldChange(YardField.STKBLK_DEFAULT_COL_WIDTH_CM) ||
                inFieldChanges.hasFieldChange(YardField.STKBLK_DEFAULT_ROW_SPACING_CM) ||
                inFieldChanges.hasFieldChange(YardField.STKBLK_DEFAULT_ROW_WIDTH_CM) ||
                isReeferSpaceConfigSet
                ) {
            setDefaultGeometriesForStackBlock(inStackBlock);
        }
        if (inFieldChanges.hasFieldChange(YardField.STKBLK40S_EXTEND_ASCENDING)) {
            FieldChange fieldChange = inFieldChanges.getFieldChange(YardField.STKBLK40S_EXTEND_ASCENDING);
            Object newValObj = fieldChange.getNewValue();
            // instanceof is already false for null.
            if (newValObj != null && newValObj instanceof Boolean) {
                Boolean stackBlock40sExtendAscending = (Boolean) newValObj;
                List<YardSection> yardSectionList = YardSection.findAllYardSectionsFromBlockGkey(inStackBlock.getAbnGkey());
                if (!yardSectionList.isEmpty()) {
                    // Every row index is collected before any section is changed, so neighbour
                    // lookups do not depend on the order of the list.
                    Set<Long> rowIndexSet = new HashSet<>();
                    for (YardSection yardSection : yardSectionList) {
                        rowIndexSet.add(yardSection.getAsnRowIndex());
                    }
                    for (YardSection yardSection : yardSectionList) {
                        Long rowIndex = yardSection.getAsnRowIndex();
                        Long pairedInto = yardSection.getAsnRowPairedInto();
                        Long pairedFrom = yardSection.getAsnRowPairedFrom();
                        boolean sectionPairedIntoUpdated = updateSectionPairedInto(yardSection, pairedInto, rowIndex, rowIndexSet, stackBlock40sExtendAscending);
                        boolean sectionPairedFromUpdated = updateSectionPairedFrom(yardSection, pairedFrom, rowIndex, rowIndexSet, stackBlock40sExtendAscending);
                        // A section is written only if one of its pair links changed.
                        if (sectionPairedIntoUpdated || sectionPairedFromUpdated) {
                            hibernateApi.update(yardSection);
                        }

                    }
                }
            }
        }
        hibernateApi.saveOrUpdate(inStackBlock);
        return inStackBlock;
    }

    private List<Double> getReeferSpaceConfig(){
        return _reefSpaceTempConfig;
    }

    private void setReeferSpaceConfig(FieldChanges inFieldChanges){
        FieldChange reefColFieldChange = inFieldChanges.getFieldChange(YardBizMetafield.STKBLK_REEFER_COL);
        FieldChange reefColSpaceCmFieldChange = inFieldChanges.getFieldChange(YardBizMetafield.STKBLK_REEFER_COL_SPACING_CM);
        if(reefColFieldChange != null && reefColSpaceCmFieldChange != null){
            Double reefCol = (Double) reefColFieldChange.getNewValue();
            Double reefColSpaceCm = (Double) reefColSpaceCmFieldChange.getNewValue();
            // Both values are stored only when both changes are present: column at index 0,
            // spacing at index 1.
            _reefSpaceTempConfig.add(0, reefCol);
            _reefSpaceTempConfig.add(1, reefColSpaceCm);
        }
    }

    /**
     * Ascending pairs a row with the next one; descending pairs it with the previous one. For
     * example, row 5 ascending pairs into 6. A null link is always reset to that neighbour, or to
     * 0 if the block has no such row. A 0 link is filled only when the neighbour exists. A
     * non-zero link on the correct side is left as is, even if it is not adjacent.
     */
    private boolean updateSectionPairedInto(@NotNull YardSection inYardSection, @Nullable Long inPairedInto, @NotNull Long inRowIndex, @NotNull Set inRowIndexSet, boolean inStackBlock40sExtendAscending) {
        boolean sectionUpdated = false;
        long pairedInto = 0;
        if (inStackBlock40sExtendAscending) {
            pairedInto = inRowIndex + 1;
        } else {
            pairedInto = inRowIndex - 1;
        }
        if (inPairedInto != null) {
            boolean correctOrder = inStackBlock40sExtendAscending ? (inRowIndex < inPairedInto) : (inRowIndex > inPairedInto);
            if (inPairedInto != 0) {
                if (!correctOrder) {
                    // The neighbour is a long, boxed to Long, so it matches the Long row indexes
                    // in the set.
                    if (inRowIndexSet.contains(pairedInto)) {
                        inYardSection.updateRowPairedInto(pairedInto);
                    } else {
                        inYardSection.updateRowPairedInto(0L);
                    }
                    sectionUpdated = true;
                }
            } else {
                if (inRowIndexSet.contains(pairedInto)) {
                    inYardSection.updateRowPairedInto(pairedInto);
                    sectionUpdated = true;
                }
            }
        } else {
            if (inRowIndexSet.contains(pairedInto)) {
                inYardSection.updateRowPairedInto(pairedInto);
            } else {
                inYardSection.updateRowPairedInto(0L);
            }
            sectionUpdated = true;
        }
        return sectionUpdated;
    }

    /**
     * This mirrors updateSectionPairedInto in the opposite direction: ascending takes row 5 from
     * 4, descending takes it from 6.
     */
    private boolean updateSectionPairedFrom(@NotNull YardSection inYardSection, @Nullable Long inPairedFrom, @NotNull Long inRowIndex, @NotNull Set inRowIndexSet, boolean inStackBlock40sExtendAscending) {
        boolean sectionUpdated = false;
        long pairedFrom = 0;
        if (inStackBlock40sExtendAscending) {
            pairedFrom = inRowIndex - 1;
        } else {
            pairedFrom = inRowIndex + 1;
        }
        if (inPairedFrom != null) {
            boolean correctOrder = inStackBlock40sExtendAscending ? (inRowIndex > inPairedFrom) : (inRowIndex < inPairedFrom);
            if (inPairedFrom != 0) {
                if (!correctOrder) {
                    if (inRowIndexSet.contains(pairedFrom)) {
                        inYardSection.updateRowPairedFrom(pairedFrom);
                    } else {
                        inYardSection.updateRowPairedFrom(0L);
                    }
                    sectionUpdated = true;
                }
            } else {
                if (inRowIndexSet.contains(pairedFrom)) {
                    inYardSection.updateRowPairedFrom(pairedFrom);
                    sectionUpdated = true;
                }
            }
        } else {
            if (inRowIndexSet.contains(pairedFrom)) {
                inYardSection.updateRowPairedFrom(pairedFrom);
            } else {
                inYardSection.updateRowPairedFrom(0L);
            }
            sectionUpdated = true;
        }
        return sectionUpdated;
    }

}
