package com.talbero.yard.business.stow2.hazmat;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardInventorySpatialUtils {

    private YardInventorySpatialUtils() {
    }

    /**
     * Make a polygon for the primary equipment's nominal length of a positionable object onto its yard stack.
     * @param inPositionable an inventory positionable
     * @return the polygon in Centimeters
     */
    @Nullable
    public static Polygon calculatePositionablePolygonInYard(@NotNull IPositionable inPositionable) {
        // The polygon comes from the stack data of the positionable together with the nominal
        // length read from its value object.
        YardStackDataHolder yardStackDH = YardStackDataHolder.createYardStackDHforPositionable(inPositionable);
        EquipNominalLengthEnum nomLength = (EquipNominalLengthEnum)inPositionable.getValueObject().getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH);
        return yardStackDH.calculatePolygonCmForCntrLength(nomLength);
    }

    /**
     * Get the yardStack of a yard positionable by loading its positionable bin
     * @param inPositionable just about any object that can be stowed
     * @return a yardStack tree bin, or null if anything' wrong (null pos bin)
     */
    @Nullable
    public static YardStack getPositionableYardStack(IPositionable inPositionable) {
        YardStack positionableStack = null;

        MetafieldId metafieldId = getPositionableBinMetafieldId(inPositionable);
        // Only the position-bin field is requested. A UFV reads UFV_POS_BIN, and anything else
        // reads WI_POS_BIN.
        ValueObject vo = inPositionable.getValueObject(new MetafieldIdList(metafieldId));
        if (vo != null) {
                Serializable positionableBinGkey = (Serializable)vo.getFieldValue(metafieldId);
                if (positionableBinGkey == null) {
                    LOGGER.error("getPositionableYardStack(): positionableBinGkey == null");
                } else {
                    // load assumes the bin is persistent. 'upcast' from abstractBin to stack bin is OK
                    AbstractBin positionableBin = (AbstractBin)HibernateApi.getInstance().load(AbstractBin.class, positionableBinGkey);
                    // The result stays null when the bin is not a YardStack, for example a bin at
                    // another level of the tree.
                    if (positionableBin != null && AbstractBin.isBinInstanceOf(positionableBin, YardStack.class)) {
                        positionableStack = (YardStack) HibernateApi.getInstance().downcast(positionableBin,YardStack.class);
                    }
                }
        } else {
            LOGGER.error("getPositionableYardStack(): positionable vo == null");
        }
        return positionableStack;
    }

    /**
     * Make a polygon for a yard planned WI based on the kind of equipment for its UFV,
     * onto the yard stack of its position bin.
     * Uses {@link #calculatePolygonCmForYardStackAndCntrLength}
     * @param inWorkInstruction yard wi
     * @return a polygon for the equip
     */
    @Nullable
    public static Polygon calculateWiPolygon(WorkInstruction inWorkInstruction) {
        // This assumes the position bin is a yard stack. The load is not type-checked here, unlike
        // in getPositionableYardStack.
        Long wiBinGkey = inWorkInstruction.getWiPosition().getPosBin().getAbnGkey();
        YardStack yardStack =(YardStack)HibernateApi.getInstance().load(YardStack.class, wiBinGkey);
        EquipNominalLengthEnum nomLength = inWorkInstruction.getWiUfv().getUfvUnit().getPrimaryEq().getEqEquipType().getEqtypNominalLength();
        return calculatePolygonCmForYardStackAndCntrLength(yardStack, nomLength);
    }


    /**
     * Make a polygon for a container length onto the yard stack.  Uses {@link YardStackDataHolder#calculatePolygonCmForCntrLength}
     * @param inYardStack   a yard stack
     * @param inNomLength  a container nominal length
     * @return a polygon
     */
    @Nullable
    public static Polygon calculatePolygonCmForYardStackAndCntrLength(@NotNull YardStack inYardStack, EquipNominalLengthEnum inNomLength ) {
        YardStackDataHolder yardStackDH = YardStackDataHolder.createYardStackDHforYardStack(inYardStack);
        return yardStackDH.calculatePolygonCmForCntrLength(inNomLength);
    }

    /**
     * Get overhung bin geometry for a given stack. Does not elongate the polygon to account for the overhang.
     * Gives a null if it does not overhang or the overhung stack has no polygon.
     * @param inYardStack a yard stack
     * @return the polygone
     */
    public static Polygon getOverhungStackPolygon(@NotNull YardStack inYardStack) {
        Polygon resultPolygonCm = null;
        YardStack pairedStack = getAnOverhungStack(inYardStack);
        if (pairedStack != null) {
            Polygon pairedPolygon = (Polygon) pairedStack.getAbnPolygon();
            if (pairedPolygon != null) {
                resultPolygonCm = pairedPolygon;
            } else {
                LOGGER.warn("getOverhungStackPolygon() called for a stack that does not overhang");
            }
        }
        return resultPolygonCm;
    }

    /**
     * Make a polygon for a 4X length onto the yard stack.  NOT a broadside polygon!
     * The own stack polygon is lengthened on the side furthest from the paired stack.
     * @param inOwnStackPolygon  a valid yard stack polygon
     * @param inPairedStackPolygon the polygon of the paired (overhung) stack
     * @param inNomLength  the container nominal length
     * @param inStackName  the stack name, used for logging
     * @return the lengthened polygon, or null if no furthest coordinate was found
     */
    @Nullable
    public static Polygon calculatePolygonCmForYardStackAndCntrBasicLength40(Polygon inOwnStackPolygon, Polygon inPairedStackPolygon,
                                                                             EquipNominalLengthEnum inNomLength, String inStackName) {
        // The extension is the container length minus a 20-foot length, both in centimetres. For a
        // 40-foot container that is about 1219 cm minus 610 cm, so about 610 cm.
        double twentyFootCntrLengthCm = EquipNominalLengthEnum.NOM20.getValueInUnits(LengthUnitEnum.CENTIMETERS);
        double actualCntrLengthCm = inNomLength.getValueInUnits(LengthUnitEnum.CENTIMETERS);
        double extentionCm = actualCntrLengthCm - twentyFootCntrLengthCm;

        // The stack grows away from the paired stack. The own-polygon vertex furthest from a point
        // of the paired polygon marks the side to extend.
        Coordinate coordOnFurthestSideCm = JTSUtils.calcFurthestCoordFromCoord(inPairedStackPolygon.getCoordinate(), inOwnStackPolygon.getCoordinates());
        if (coordOnFurthestSideCm == null) {
            LOGGER.error("calculatePolygonForBinAndCntrLength(): coordOnFurthestSideCm == null " + inStackName);
            return null;
        }
        // NOT ROTATED AND TRANSLATED YET!
        return JTSUtils.createLengthenedRectangle(inOwnStackPolygon, coordOnFurthestSideCm, extentionCm);
    }

    static MetafieldId getPositionableBinMetafieldId(IPositionable inPositionable) {
        MetafieldId metafieldId;
        // Any type other than UNIT_FACILITY_VISIT is treated as a work instruction.
        if (IPositionable.PositionType.UNIT_FACILITY_VISIT.equals(inPositionable.getType())) {
            metafieldId = UnitField.UFV_POS_BIN;
        } else {
            metafieldId = MovesCompoundField.WI_POS_BIN;
        }
        return  metafieldId;
    }

    /**
     * Return one overhung stack or none.
     * @param inYardStack a yard stack
     * @return the first stack overhung by this stack, or null
     */
    @Nullable
    private static YardStack getAnOverhungStack(YardStack inYardStack) {
        YardStack overhungYardStack = null;
        List<AbstractStack> overhungStacks = inYardStack.findStacksOverhungByThisStack();
        if (!overhungStacks.isEmpty()) {
            // Only the first overhung stack is used. With several results, the rest are ignored.
            overhungYardStack = (YardStack) HibernateApi.getInstance().downcast(overhungStacks.get(0), YardStack.class);
        }
        return overhungYardStack;
    }

    protected static final Logger LOGGER = Logger.getLogger(YardInventorySpatialUtils.class);

}
