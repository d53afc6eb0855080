/*
 * Decides whether a reefer container must be rehandled because its door direction differs from the
 * one its stack requires. needChangeReeferDoorDirection removes non-reefers and containers with an
 * UNKNOWN direction, then compares the container with calculateStackDoorDirection. That method
 * starts from the block's compass door direction and applies the section's pattern: same,
 * opposite, even/odd parity, or a three-step cycle over the row (or over the column in straddle
 * blocks). Both methods are static and keep no state.
 */
package com.talbero.yard.deckingengine.solution;

import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.util.DoorDirectionUtils;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.decking.BlockInfo;
import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.IDeckingContainer;

import org.apache.log4j.Logger;

public class RehandleReefDoorDirectionResultsBuilder {

    private static final Logger LOGGER = Logger.getLogger(RehandleReefDoorDirectionResultsBuilder.class);

    /**
     * The private constructor keeps the class static-only.
     */
    private RehandleReefDoorDirectionResultsBuilder() { }

    /**
     * The result is true only when the container is a reefer, its direction is not UNKNOWN, and
     * the stack direction is neither ANY nor equal to it. A null container direction passes the
     * UNKNOWN check and then never equals the stack direction, so it yields true unless the stack
     * is ANY.
     */
    public static boolean needChangeReeferDoorDirection(final IDeckingContainer inContainer, final BlockInfo inBlockInfo,
                                                        final StackInfo inStackInfo ) {

        if (!inContainer.isReefer()) {
            return false;
        }

        DoorDirectionEnum cntrDoorDirection = inContainer.getDoorDirection();
        if (cntrDoorDirection != null && DoorDirectionEnum.UNKNOWN.equals(cntrDoorDirection)) {
            return false;
        }

        DoorDirectionEnum stackDoorDirection = calculateStackDoorDirection(inBlockInfo, inStackInfo);
        if (!(DoorDirectionEnum.ANY.equals(stackDoorDirection) || stackDoorDirection.equals(cntrDoorDirection))) {
            return true;
        }
        return false;
    }

    /**
     * The result starts as ANY and keeps that value for any section pattern, or cycle remainder,
     * that none of the branches handles.
     */
    static DoorDirectionEnum calculateStackDoorDirection(BlockInfo inBlockInfo, StackInfo inStackInfo) {
        DoorDirectionEnum result = DoorDirectionEnum.ANY;

        DoorDirectionEnum blockDoorDirection = DoorDirectionUtils.getDoorDirFromCompassDir(inBlockInfo.getBlockDoorDirection());
        // A block without a usable compass direction imposes nothing, so every stack in it accepts
        // any door direction.
        if (DoorDirectionEnum.UNKNOWN.equals(blockDoorDirection)) {
            return DoorDirectionEnum.ANY;
        }

        SectionInfo sectionInfo = inStackInfo.getSectionInfo();
        SectionDoorDirectionEnum sectionDoorDirection = sectionInfo.getDoorDirection();
        // A section with no pattern simply follows the block direction.
        if (sectionDoorDirection == null) {
            return blockDoorDirection;
        }


        if (SectionDoorDirectionEnum.SAME.equals(sectionDoorDirection)) {
            result = blockDoorDirection;
        } else if (SectionDoorDirectionEnum.OPPOSITE.equals(sectionDoorDirection)) {
            result = DoorDirectionUtils.getOppositeDoorDirection(blockDoorDirection);
        } else if (SectionDoorDirectionEnum.EVEN.equals(sectionDoorDirection)
                || SectionDoorDirectionEnum.ODD.equals(sectionDoorDirection)) {

            long spot;
            // Straddle blocks alternate by column index and other block types alternate by section
            // row. The ALT branches below choose the position the same way.
            if (inBlockInfo.getBlockType() == YardBlockTypeEnum.STRADDLE) {
                spot = inStackInfo.getColumnIndex();
            } else {
                spot = sectionInfo.getRow();
            }

            // Position 0 always gets the opposite direction whether the pattern is EVEN or ODD.
            // For EVEN, row 4 keeps the block direction and row 3 flips it. A negative odd
            // position gives -1 from % in Java, so ODD flips it too.
            if ((spot != 0) && ((SectionDoorDirectionEnum.EVEN.equals(sectionDoorDirection) && ((spot % 2L) == 0))
                    || (SectionDoorDirectionEnum.ODD.equals(sectionDoorDirection) && ((spot % 2L) == 1)))) {
                result = blockDoorDirection;
            } else {
                result = DoorDirectionUtils.getOppositeDoorDirection(blockDoorDirection);
            }
        } else {
            // For ALT1 the remainder mod 3 picks the direction: row 6 (0) keeps the block
            // direction, row 4 (1) flips it, and row 5 (2) leaves ANY. Position 0 counts as
            // remainder 0.
            if (SectionDoorDirectionEnum.ALT1.equals(sectionDoorDirection)) {
                long spot;
                if (inBlockInfo.getBlockType() == YardBlockTypeEnum.STRADDLE) {
                    spot = inStackInfo.getColumnIndex();
                } else {
                    spot = sectionInfo.getRow();
                }

                long value = 0L;
                if (spot != 0) {
                    value = spot % 3L;
                }

                if (value == 0) {
                    result = blockDoorDirection;
                } else if (value == 1) {
                    result = DoorDirectionUtils.getOppositeDoorDirection(blockDoorDirection);
                }
            } else if (SectionDoorDirectionEnum.ALT2.equals(sectionDoorDirection)) {
                long spot;
                if (inBlockInfo.getBlockType() == YardBlockTypeEnum.STRADDLE) {
                    spot = inStackInfo.getColumnIndex();
                } else {
                    spot = sectionInfo.getRow();
                }

                long value = 0L;
                if (spot != 0) {
                    value = spot % 3L;
                }

                if (value == 0) {
                    result = DoorDirectionUtils.getOppositeDoorDirection(blockDoorDirection);
                } else if (value == 1) {
                    result = blockDoorDirection;
                }
            }
        }

        return result;
    }
}
