package com.talbero.yard.business.stow;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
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

/**
 * Utility methods for yard related UFV operations
 */

public class YardInventorySpatialUtils {
  private YardInventorySpatialUtils() {
  }

  /**
   * Reads UFV fields to extract reference to a YardStack, from which a polygon is constructed.
   * If the unit is 40' length (or more?) an extended polygon is returned.
   *
   * @param inPositionable the positionable whose yard stack is looked up
   * @return cm polygon or null if not able to calculate it from this data in UFV or YardStack
   */
  @Nullable
  public static Polygon calculatePositionablePolygonInYard(IPositionable inPositionable) {
    Polygon positionablePolygonCm = null;

    //todo: do we need to switch here? Can't really tell yet, May be able to use same code for WI position
    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inPositionable.getUfvGkey());

    YardStack positionableStack = getPositionableYardStack(inPositionable);
    if (positionableStack == null) {
      // The unit id is read from the UFV hydrated above, so the error can still name the unit even
      // though no stack was found.
      LOGGER.error("calculatePositionablePolygonInYard(): positionableStack == null for " + ufv.getUfvUnit().getUnitId());
    } else {
      EquipNominalLengthEnum nomLength = ufv.getUfvUnit().getUnitEquipment().getEqEquipType().getEqtypNominalLength();
      // Non-20' lengths come back lengthened by the overhang beyond the 20' footprint, so a 40' or
      // 45' unit covers its paired slot.
      positionablePolygonCm = calculatePolygonCmForYardStackAndCntrLength(positionableStack, nomLength);
    }
    return positionablePolygonCm;
  }

  @Nullable
  public static YardStack getPositionableYardStack(IPositionable inPositionable) {
    YardStack positionableStack = null;

    // The bin gkey lives in a different field for a UFV than for a work instruction, so the field
    // must match the positionable's type.
    MetafieldId metafieldId = getPositionableBinMetafieldId(inPositionable);

    ValueObject vo = inPositionable.getValueObject(new MetafieldIdList(new MetafieldId[]{metafieldId}));
    if (vo != null) {
      Serializable positionableBinGkey = (Serializable) vo.getFieldValue(metafieldId);
      if (positionableBinGkey == null) {
        LOGGER.error("getPositionableYardStack(): positionableBinGkey == null");
      } else {
        AbstractBin positionableBin = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, positionableBinGkey);
        // The bin may be some other kind of AbstractBin; only a YardStack is downcast, anything
        // else leaves the result null.
        if (positionableBin != null && AbstractBin.isBinInstanceOf(positionableBin, YardStack.class)) {
          positionableStack = (YardStack) HibernateApi.getInstance().downcast(positionableBin, YardStack.class);
        }
      }
    } else {
      LOGGER.error("getPositionableYardStack(): positionable vo == null");
    }

    return positionableStack;
  }

  /**
   * Reads WI fields to extract reference to a YardStack, from which a polygon is constructed.
   * If the unit is 40' length (or more?) an extended polygon is returned.
   *
   * @param inWorkInstruction the work instruction whose position bin is used
   * @return the Polygon object constructed from the YardStack data, or null if not able to calculate it
   */
  @Nullable
  public static Polygon calculateWiPolygon(WorkInstruction inWorkInstruction) {
    // Unlike the UFV path, this assumes the WI has a position with a bin, and the bin is loaded
    // directly as a YardStack without a type check.
    Long wiBinGkey = inWorkInstruction.getWiPosition().getPosBin().getAbnGkey();
    YardStack yardStack = (YardStack) HibernateApi.getInstance().load(YardStack.class, wiBinGkey);

    EquipNominalLengthEnum nomLength = inWorkInstruction.getWiUfv().getUfvUnit().getPrimaryEq().getEqEquipType().getEqtypNominalLength();
    return calculatePolygonCmForYardStackAndCntrLength(yardStack, nomLength);
  }

  /**
   * Constructs a Polygon in cm from an AbstractBin.getAbnPolygon(). For a unit longer than 20', overhang is added
   * to the stack, towards the side away from a stack overhung by the yardStack.
   *
   * @param inYardStack  A YardStack SPARCS Entity object, originally selected for yard stowage placement of a unit.
   * @param inNomLength Nominal container length of the unit expected to be stowed upon the inYardStack.
   * @return Generates and returns a polygon from the input argument inYardStack and cntr length, or null if the stack has no polygon.
   */
  @Nullable
  public static Polygon calculatePolygonCmForYardStackAndCntrLength(@NotNull YardStack inYardStack, EquipNominalLengthEnum inNomLength) {
    // Returns the stack's own polygon unchanged for a 20' unit, so callers must not mutate it.
    Polygon resultPolygonCm = (Polygon) ((AbstractBin) inYardStack).getAbnPolygon();
    if (resultPolygonCm == null) {
      LOGGER.warn("calculatePolygonForBinAndCntrLength(): inYardStack.getAbnPolygon() == null - yard not configured correctly for hazmat placement checking");
    } else {
      // Only NOM20 is left as is; every other length is treated as longer and extended.
      if (!inNomLength.equals(EquipNominalLengthEnum.NOM20)) {
        double twentyFootCntrLengthCm = EquipNominalLengthEnum.NOM20.getValueInUnits(LengthUnitEnum.CENTIMETERS);
        double actualCntrLengthCm = inNomLength.getValueInUnits(LengthUnitEnum.CENTIMETERS);
        // For a 40' unit this is the 40' length minus the 20' length in cm; with the test yard
        // values the stack runs from 280000 to 280610 and the 40' result to 281219.6, an extension
        // of 609.6.
        double extentionCm = actualCntrLengthCm - twentyFootCntrLengthCm;
        // With no overhung stack there is no direction to grow in, so the 20' polygon is returned
        // even for a longer unit.
        YardStack pairedStack = getAnOverhungStack(inYardStack);
        if (pairedStack != null) {
          // The far corner from the paired stack's first coordinate sets which end of this stack
          // is lengthened, so the extension points away from the paired stack.
          Coordinate coordOnFurthestSideCm = JTSUtils.calcFurthestCoordFromCoord(pairedStack.getAbnPolygon().getCoordinate(), resultPolygonCm.getCoordinates());
          if (coordOnFurthestSideCm == null) {
            LOGGER.error("calculatePolygonForBinAndCntrLength(): coordOnFurthestSideCm == null " + pairedStack);
          } else {
            resultPolygonCm = JTSUtils.createLengthenedRectangle(resultPolygonCm, coordOnFurthestSideCm, extentionCm);
          }
        }
      }
    }
    return resultPolygonCm;
  }
  
  private static MetafieldId getPositionableBinMetafieldId(IPositionable inPositionable) {
    MetafieldId metafieldId;
    // Any type other than UNIT_FACILITY_VISIT is read as a work instruction.
    if (IPositionable.PositionType.UNIT_FACILITY_VISIT.equals(inPositionable.getType())) {
      metafieldId = UnitField.UFV_POS_BIN;
    } else {
      metafieldId = MovesCompoundField.WI_POS_BIN;
    }
    return metafieldId;
  }

  @Nullable
  private static YardStack getAnOverhungStack(YardStack inYardStack) {
    YardStack overhungYardStack = null;

    List<AbstractStack> overhungStacks = inYardStack.findStacksOverhungByThisStack();
    if (!overhungStacks.isEmpty()) {
      // Only the first overhung stack is used; any others are ignored.
      overhungYardStack = (YardStack) HibernateApi.getInstance().downcast(overhungStacks.get(0), YardStack.class);
    }

    return overhungYardStack;
  }

  protected static final Logger LOGGER = Logger.getLogger(YardInventorySpatialUtils.class);
}
