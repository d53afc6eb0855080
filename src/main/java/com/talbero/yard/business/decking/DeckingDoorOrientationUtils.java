package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TransferZoneAssociation;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class contains methods for finding out door direction of a container
 * - in particular, whether container's actual orientation will correspond to the
 * planned orientation (defined by a winning WI), and whether the door faces the transfer zone.
 */

@SuppressWarnings("squid:S1118")
public class DeckingDoorOrientationUtils {
    private DeckingDoorOrientationUtils() {
        Logger theLogger = Logger.getLogger(DeckingDoorOrientationUtils.class.getName());
        theLogger.error("DeckingDoorOrientationUtils is an utility class and should not be instantiated");
    }

    public enum DoorConfigurationForTwins {
        INWARD,
        OUTWARD,
        REQUIRES_SYNCHRONOUS_TRANSFER_TYPE, //<-Indicates that the room ahead must have inward config,
        // and room behind should have outward config
        UNDEFINED,
        DISCHARGE_UNDETERMINED
    }

    private enum DoorFacesWhenInTZ {
        AWAY_FROM_STOWAGE_BLOCK,
        TOWARDS_STOWAGE_BLOCK,
        UNDEFINED
    }

    /**
     * This method expects the two WIs of a twinlift. It determines whether current door directions
     * of both containers will correspond to their planned door directions.
     * Returns false for a null argument and true when the twins are neither loads nor discharges
     * or when any of the door directions is null.
     *
     * @param inWi1
     * @param inWi2
     * @return
     */
    public static boolean doTwinDoorDirectionsCorrespond(WorkInstruction inWi1, WorkInstruction inWi2) {
        Logger theLogger = Logger.getLogger(DeckingDoorOrientationUtils.class.getName());
        if (inWi1 == null || inWi2 == null) {
            theLogger.error("doTwinDoorDirectionsCorrespond: NULL argument");
            return false;
        }

        // Both WIs must share the move kind; a load paired with a discharge counts as neither and
        // is treated like a yard move.
        boolean isLoad = WiMoveKindEnum.VeslLoad.equals(inWi1.getWiMoveKind()) && WiMoveKindEnum.VeslLoad.equals(inWi2.getWiMoveKind());
        boolean isDisch = WiMoveKindEnum.VeslDisch.equals(inWi1.getWiMoveKind()) && WiMoveKindEnum.VeslDisch.equals(inWi2.getWiMoveKind());
        if (!isLoad && !isDisch) {
            theLogger.debug("Twins are neither LOAD nor DISCH - apparently YARD MOVE; door directions irrelevant");
            return true;
        }

        DoorDirectionEnum curDoorDir1 = inWi1.getWiUfv().getUfvDoorDirection();
        DoorDirectionEnum curDoorDir2 = inWi2.getWiUfv().getUfvDoorDirection();
        DoorDirectionEnum planDoorDir1 = inWi1.getWiDoorDirection();
        DoorDirectionEnum planDoorDir2 = inWi2.getWiDoorDirection();
        // Any missing current or planned direction makes the pair pass, so a null never blocks a
        // twin.
        if (curDoorDir1 == null || curDoorDir2 == null
                || planDoorDir1 == null || planDoorDir2 == null) {
            theLogger.error("doTwinDoorDirectionsCorrespond: one planned or current door directions is NULL");
            return true; //<- ambiguous
        }

        // For a load the planned direction is the one aboard ship and the current one is in the
        // yard; for a discharge the roles swap.
        DoorDirectionEnum shipDoorDir1 = isLoad ? planDoorDir1 : curDoorDir1;
        DoorDirectionEnum shipDoorDir2 = isLoad ? planDoorDir2 : curDoorDir2;
        DoorDirectionEnum yardDoorDir1 = isLoad ? curDoorDir1 : planDoorDir1;
        DoorDirectionEnum yardDoorDir2 = isLoad ? curDoorDir2 : planDoorDir2;
        // On the ship side ANY or UNKNOWN on either container is accepted as a match.
        boolean shipDoorDirCorrespond = shipDoorDir1.equals(shipDoorDir2)
                || DoorDirectionEnum.ANY.equals(shipDoorDir1) || DoorDirectionEnum.UNKNOWN.equals(shipDoorDir1)
                || DoorDirectionEnum.ANY.equals(shipDoorDir2) || DoorDirectionEnum.UNKNOWN.equals(shipDoorDir2);
        // On the yard side UNKNOWN on either container fails the check, while ANY still matches
        // anything.
        boolean yardDoorDirCorrespond = !DoorDirectionEnum.UNKNOWN.equals(yardDoorDir1) && !DoorDirectionEnum.UNKNOWN.equals(yardDoorDir2)
                && (yardDoorDir1.equals(yardDoorDir2)
                || DoorDirectionEnum.ANY.equals(yardDoorDir1)
                || DoorDirectionEnum.ANY.equals(yardDoorDir2)
        );
        boolean doorDirCorrespond = shipDoorDirCorrespond && yardDoorDirCorrespond;

        if (doorDirCorrespond) {
            theLogger.debug("Door directions of " + inWi1.describeWi() + " and " + inWi2.describeWi() + " correspond");
        } else {
            theLogger.debug("Door directions of " + inWi1.describeWi() + " and " + inWi2.describeWi() + " do NOT correspond");
        }
        return doorDirCorrespond;
    }

    /**
     * Returns the door direction the container will have in the yard; null is possible when the
     * chosen WI or unit carries none.
     */
    public static DoorDirectionEnum getYardDoorDirectionForWi(@NotNull WorkInstruction inWi) {
        if (inWi == null) {
            return DoorDirectionEnum.UNKNOWN;
        }
        Logger theLogger = Logger.getLogger(DeckingDoorOrientationUtils.class.getName());

        // Discharges and automated-ITV yard moves already under carry take the planned direction
        // from the WI, because the yard end is the destination.
        if (WiMoveKindEnum.VeslDisch.equals(inWi.getWiMoveKind()) ||
                (WiMoveKindEnum.YardMove.equals(inWi.getWiMoveKind()) &&
                        WiMoveStageEnum.CARRY_UNDERWAY.equals(inWi.getWiMoveStage()) &&
                        inWi.isBeingCarriedByAutomatedItv())) {

            DoorDirectionEnum doorDir = inWi.getWiDoorDirection();
            String doorDirStr = doorDir != null ? doorDir.getKey() : "null";

            // A WI ending in a transfer zone hands on to the next WI, whose planned direction is
            // the one that holds in the yard; without a next WI the own direction is kept.
            if (inWi.getWiPosition().isTransferZone()) {
                theLogger.debug("Inbound " + inWi.describeWi() + " is to TZ. Correct yard door direction is retrieved from next WI");
                WorkInstruction nextWi = inWi.getNextWorkInstruction();
                if (nextWi != null) {
                    doorDir = nextWi.getWiDoorDirection();
                    doorDirStr = doorDir != null ? doorDir.getKey() : "null";
                    theLogger.debug(nextWi.describeWi() + " has door direction " + doorDirStr);
                    return doorDir;
                } else {
                    theLogger.debug("However next WI == null - returning door direction " + doorDirStr);
                }
            }
            theLogger.debug("For discharge " + inWi.describeWi() + " returning its door direction " + doorDirStr);
            return doorDir;
        } else if (WiMoveKindEnum.VeslLoad.equals(inWi.getWiMoveKind()) ||
                (WiMoveKindEnum.YardMove.equals(inWi.getWiMoveKind())
                        && WiMoveStageEnum.PLANNED.equals(inWi.getWiMoveStage()))) {
            DoorDirectionEnum doorDir = inWi.getWiUfv().getUfvDoorDirection();
            String doorDirStr = doorDir != null ? doorDir.getKey() : "null";
            theLogger.debug("For load " + inWi.describeWi() + " returning UFV door direction " + doorDirStr);
            return doorDir;
        }
        // Any other kind or stage, for example a yard move that is neither planned nor carried by
        // an automated ITV, gives UNKNOWN.
        theLogger.debug(inWi.describeWi() + " is of an unexpected type or in unexpected state - returning UNKNOWN door direction");
        return DoorDirectionEnum.UNKNOWN;
    }


    /**
     * This method checks whether inCntrDoorDirection is toward TZ - taking into account relation between
     * block direction and association of transfer zone and its close slot.<br>
     * <br>
     * This method returns TRUE also for UNKNOWN, ANY or null door direction and for a null block
     *
     * @param inTzBlock
     * @param inAscBlock
     * @param inCntrDoorDirection
     * @return
     */
    public static boolean isDoorDirFacingTZ(StackBlock inTzBlock, StackBlock inAscBlock, DoorDirectionEnum inCntrDoorDirection) {
        Logger theLogger = Logger.getLogger(DeckingDoorOrientationUtils.class.getName());
        if (inTzBlock == null || inAscBlock == null) {
            theLogger.error("isDoorDirFacingTZ - invalid parameter " +
                    (inTzBlock == null ? "inTzBlock" : "inAscBlock") + " - returning TRUE");
            return true;
        }
        // Null, UNKNOWN and ANY are all accepted as facing the TZ so they never reject a
        // placement.
        if (DoorDirectionEnum.UNKNOWN.equals(inCntrDoorDirection) || DoorDirectionEnum.ANY.equals(inCntrDoorDirection) ||
                inCntrDoorDirection == null) {
            theLogger.debug("isDoorDirFacingTZ " + (inCntrDoorDirection != null ? inCntrDoorDirection.getKey() : "is NULL") +
                    " - undefined or ANY door direction - returning TRUE");
            return true;
        }

        TZBlockAssociationEnum tzbAssoc = TransferZoneAssociation.getTZAssociationEnum(inTzBlock);
        // The direction comes from the ASC block, while the TZ association comes from the TZ
        // block; the two blocks are passed separately.
        CompassDirectionEnum blockDirection = inAscBlock.getStkblkDirection();
        theLogger.debug("Block direction " + (blockDirection != null ? blockDirection.getKey() : "null") +
                "; TZ location " + tzbAssoc.getKey() + "; container door direction " + inCntrDoorDirection.getKey());

        DoorFacesWhenInTZ cntrDoorOrientation = resolveCntrDoorYardOrientation(inCntrDoorDirection, blockDirection, tzbAssoc);
        // Only AWAY_FROM_STOWAGE_BLOCK counts as facing; UNDEFINED and TOWARDS both give false.
        boolean isFacingTz = DoorFacesWhenInTZ.AWAY_FROM_STOWAGE_BLOCK.equals(cntrDoorOrientation);
        theLogger.debug("Container orientation " + cntrDoorOrientation + "; isDoorDirFacingTZ returns " + isFacingTz);
        return isFacingTz;
    }

    /**
     * This method calculates whether container's door direction will be in yard towards the low or high row,
     * accounting for block direction and TZ location. NOTE that this is only applicable to block directions
     * of EAST/NORTH (north equals east) and WEST/SOUTH (south equals west)
     *
     * @param inCntrDoorDir
     * @param inBlockDirection
     * @param inTzAssocLocation
     * @return
     */
    private static DoorFacesWhenInTZ resolveCntrDoorYardOrientation(@Nullable DoorDirectionEnum inCntrDoorDir,
                                                                    @Nullable CompassDirectionEnum inBlockDirection,
                                                                    TZBlockAssociationEnum inTzAssocLocation) {

        // FWD and AFT are tested before the compass checks, so they map to high and low row
        // whatever the block direction is.
        if (DoorDirectionEnum.FWD.equals(inCntrDoorDir)) {
            return resolveYardOrientationFacingHighRow(inTzAssocLocation);

        } else if (DoorDirectionEnum.AFT.equals(inCntrDoorDir)) {
            return resolveYardOrientationFacingLowRow(inTzAssocLocation);

        } else if (doorDirectionMatchesCompassDirection(inCntrDoorDir, inBlockDirection)) {
            return resolveYardOrientationFacingHighRow(inTzAssocLocation);

        } else if (doorDirectionOppositeCompassDirection(inCntrDoorDir, inBlockDirection)) {
            return resolveYardOrientationFacingLowRow(inTzAssocLocation);

        } else {
            Logger theLogger = Logger.getLogger(DeckingDoorOrientationUtils.class.getName());
            theLogger.warn("Door direction for a twin is neither F, A nor corresponds or opposite to block compass direction");
            return DoorFacesWhenInTZ.UNDEFINED;
        }
    }

    /**
     * Find out if door direction corresponds to compas direction
     *
     * @param inOrientation
     * @param inBlockDirection
     * @return
     */
    public static boolean doorDirectionMatchesCompassDirection(DoorDirectionEnum inOrientation, CompassDirectionEnum inBlockDirection) {
        if (CompassDirectionEnum.EAST.equals(inBlockDirection) && DoorDirectionEnum.EAST.equals(inOrientation)) {
            return true;
        }
        if (CompassDirectionEnum.WEST.equals(inBlockDirection) && DoorDirectionEnum.WEST.equals(inOrientation)) {
            return true;
        }
        if (CompassDirectionEnum.NORTH.equals(inBlockDirection) && DoorDirectionEnum.NORTH.equals(inOrientation)) {
            return true;
        }
        if (CompassDirectionEnum.SOUTH.equals(inBlockDirection) && DoorDirectionEnum.SOUTH.equals(inOrientation)) {
            return true;
        }
        return false;
    }

    /**
     * Find out if door direction is opposte to compas direction
     *
     * @param inOrientation
     * @param inBlockDirection
     * @return
     */
    private static boolean doorDirectionOppositeCompassDirection(DoorDirectionEnum inOrientation, CompassDirectionEnum inBlockDirection) {
        if (CompassDirectionEnum.EAST.equals(inBlockDirection) && DoorDirectionEnum.WEST.equals(inOrientation)) {
            return true;
        }
        if (CompassDirectionEnum.WEST.equals(inBlockDirection) && DoorDirectionEnum.EAST.equals(inOrientation)) {
            return true;
        }
        if (CompassDirectionEnum.NORTH.equals(inBlockDirection) && DoorDirectionEnum.SOUTH.equals(inOrientation)) {
            return true;
        }

        return CompassDirectionEnum.SOUTH.equals(inBlockDirection) && DoorDirectionEnum.NORTH.equals(inOrientation);
    }

    /**
     * This method assumes that container door is facing high row.
     * Check if it happens so that the door is facing away from the yard block, or towards it, taking into
     * account TZ location. We return away on unknown location or hitting middle row
     *
     * @param inTzBlockAssoc
     * @return
     */
    private static DoorFacesWhenInTZ resolveYardOrientationFacingHighRow(TZBlockAssociationEnum inTzBlockAssoc) {
        // High row TZ: a door toward the high row points out of the block into the TZ. Low row TZ:
        // it points back into the block.
        if (TZBlockAssociationEnum.ROWHIGH.equals(inTzBlockAssoc)) {
            return DoorFacesWhenInTZ.AWAY_FROM_STOWAGE_BLOCK;
        } else if (TZBlockAssociationEnum.ROWLOW.equals(inTzBlockAssoc)) {
            return DoorFacesWhenInTZ.TOWARDS_STOWAGE_BLOCK;
        }
        // Any other association, including a middle row or unknown one, defaults to away.
        return DoorFacesWhenInTZ.AWAY_FROM_STOWAGE_BLOCK;
    }

    /**
     * This method assumes that container door is facing low row.
     * Check if it happens so that the door is facing away from the yard block, or towards it, taking into
     * account TZ location. We return towards on unknown location or hitting middle row
     *
     * @param inTzBlockAssoc
     * @return
     */
    private static DoorFacesWhenInTZ resolveYardOrientationFacingLowRow(TZBlockAssociationEnum inTzBlockAssoc) {
        // Mirror of the high row case; here any other association defaults to towards, not away.
        if (TZBlockAssociationEnum.ROWLOW.equals(inTzBlockAssoc)) {
            return DoorFacesWhenInTZ.AWAY_FROM_STOWAGE_BLOCK;
        } else if (TZBlockAssociationEnum.ROWHIGH.equals(inTzBlockAssoc)) {
            return DoorFacesWhenInTZ.TOWARDS_STOWAGE_BLOCK;
        }
        return DoorFacesWhenInTZ.TOWARDS_STOWAGE_BLOCK;
    }
}
