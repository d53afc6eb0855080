/* Stand-in for the platform's com.talbero.argo.business.xps.util.StackStatusUtils, which is not in this tree. */
package com.talbero.argo.business.xps.util;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.MoveKindAllowed;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.spatial.business.model.AbstractBin;
import org.apache.log4j.Logger;

/**
 * Reads and writes stack status strings. One character per position, blank when unset:
 * 0 impediment (A aisle, B building, R roadway, P pole, H hydrant, T extended TP, X temporarily blocked,
 * 2 twenty-only stall, 5 forty-five-only stall), 1 tier limit (digit; a letter from A means limit 3, 4 ...
 * with high cubes to be avoided), 2 reefer tiers (digit), 3 men working (M), 4 chassis, 5 protected,
 * 6 transfer-point type (R or D rack, G grounded, A asynchronous), 7 segregation (6 forty-five preferred),
 * 8 twin (T dedicated, B buffer), 9 charging (C). Short strings read as blank.
 */
public class StackStatusUtils {
    private static final Logger LOGGER = Logger.getLogger(StackStatusUtils.class);
    public static final int STATUS_LENGTH = 10;
    public static final String EMPTY_STATUS = "          ";
    private static final int IMPEDIMENT = 0;
    private static final int TIER_LIMIT = 1;
    private static final int REEFER = 2;
    private static final int MEN_WORKING = 3;
    private static final int CHASSIS = 4;
    private static final int PROTECTED = 5;
    private static final int TRANSFER_TYPE = 6;
    private static final int SEGREGATION = 7;
    private static final int TWIN = 8;
    private static final int CHARGING = 9;
    private static final char BLANK = ' ';

    private StackStatusUtils() {
    }

    public static String getEmptyStatusChars() {
        return EMPTY_STATUS;
    }

    /** An empty status with inChar at position inPosition. */
    public static String getNewStatusString(int inPosition, char inChar) {
        return withChar(EMPTY_STATUS, inPosition, inChar);
    }

    private static char charAt(String inStatus, int inPosition) {
        return inStatus == null || inStatus.length() <= inPosition ? BLANK : inStatus.charAt(inPosition);
    }

    private static String withChar(String inStatus, int inPosition, char inChar) {
        StringBuilder sb = new StringBuilder(inStatus == null ? "" : inStatus);
        while (sb.length() < STATUS_LENGTH) {
            sb.append(BLANK);
        }
        sb.setCharAt(inPosition, inChar);
        return sb.toString();
    }

    public static char getImpedimentStatus(String inStatus) {
        return charAt(inStatus, IMPEDIMENT);
    }

    public static char getTierLimitStatus(String inStatus) {
        return charAt(inStatus, TIER_LIMIT);
    }

    public static char getReeferStatus(String inStatus) {
        return charAt(inStatus, REEFER);
    }

    public static char getMenWorkingStatus(String inStatus) {
        return charAt(inStatus, MEN_WORKING);
    }

    public static char getChassisStatus(String inStatus) {
        return charAt(inStatus, CHASSIS);
    }

    public static char getProtectedStatus(String inStatus) {
        return charAt(inStatus, PROTECTED);
    }

    public static char getSegregationStatus(String inStatus) {
        return charAt(inStatus, SEGREGATION);
    }

    public static char getTwinStackStatusChar(String inStatus) {
        return charAt(inStatus, TWIN);
    }

    /** The tier limit as a number; 0 when there is none. */
    public static int getTierLimitStatusAsNumeric(String inStatus) {
        char c = getTierLimitStatus(inStatus);
        if (Character.isDigit(c)) {
            return c - '0';
        }
        if (c >= 'A' && c <= 'Z') {
            return c - 'A' + 3;
        }
        return 0;
    }

    public static boolean avoidHighCube(String inStatus) {
        char c = getTierLimitStatus(inStatus);
        return c >= 'A' && c <= 'Z';
    }

    public static boolean isMenWorking(String inStatus) {
        return getMenWorkingStatus(inStatus) == 'M';
    }

    public static String getStatusCharsForMenWorking(String inStatus, boolean inMenWorking) {
        return withChar(inStatus, MEN_WORKING, inMenWorking ? 'M' : BLANK);
    }

    public static String getStatusCharsTransferType(String inStatus, char inTransferType) {
        return withChar(inStatus, TRANSFER_TYPE, inTransferType);
    }

    public static boolean isTempBlocked(String inStatus) {
        return isTempBlocked(getImpedimentStatus(inStatus));
    }

    public static boolean isTempBlocked(char inImpediment) {
        return inImpediment == 'X';
    }

    public static boolean isAisle(char inImpediment) {
        return inImpediment == 'A';
    }

    public static boolean isBuilding(char inImpediment) {
        return inImpediment == 'B';
    }

    public static boolean isRoadway(char inImpediment) {
        return inImpediment == 'R';
    }

    public static boolean isPole(char inImpediment) {
        return inImpediment == 'P';
    }

    public static boolean isHydrant(char inImpediment) {
        return inImpediment == 'H';
    }

    public static boolean isExtendedTp(char inImpediment) {
        return inImpediment == 'T';
    }

    public static boolean isTwentyOnlyStall(char inImpediment) {
        return inImpediment == '2';
    }

    public static boolean isFortyFiveOnlyStall(char inImpediment) {
        return inImpediment == '5';
    }

    /** A fixed obstruction (aisle, building, roadway, pole or hydrant) is in the stack. */
    public static boolean isPhysicalObstruction(String inStatus) {
        char c = getImpedimentStatus(inStatus);
        return isAisle(c) || isBuilding(c) || isRoadway(c) || isPole(c) || isHydrant(c);
    }

    public static boolean isFortyFivePreferred(char inSegregation) {
        return inSegregation == '6';
    }

    public static boolean isTwinDedicated(char inTwin) {
        return inTwin == 'T';
    }

    public static boolean isTwinBuffer(char inTwin) {
        return inTwin == 'B';
    }

    public static boolean isCharging(String inStatus) {
        return charAt(inStatus, CHARGING) == 'C';
    }

    /** Tier inTier is a reefer slot when it is at or below the number of reefer tiers. */
    public static boolean isReeferSlot(String inStatus, long inTier) {
        char c = getReeferStatus(inStatus);
        return Character.isDigit(c) && inTier >= 1 && inTier <= c - '0';
    }

    public static boolean isReeferSlot(String inStatus, Long inTier) {
        return inTier != null && isReeferSlot(inStatus, inTier.longValue());
    }

    public static boolean isTpTransferTypeRack(String inStatus) {
        char c = charAt(inStatus, TRANSFER_TYPE);
        return c == 'R' || c == 'D';
    }

    public static boolean isTpTransferTypeGrounded(String inStatus) {
        return charAt(inStatus, TRANSFER_TYPE) == 'G';
    }

    public static boolean isTpTransferTypeAsync(String inStatus) {
        return charAt(inStatus, TRANSFER_TYPE) == 'A';
    }

    /** Whether the stack's stored status marks it an asynchronous transfer point. */
    public static boolean isTpTransferTypeAsync(AbstractBin inStack) {
        StackStatus status = StackStatus.findStackStatus(inStack);
        return status != null && isTpTransferTypeAsync(status.getStackstatusStatusChars());
    }

    /** The move kinds as stored: their keys joined by commas. */
    public static String getMoveKindAllowedString(WiMoveKindEnum[] inMoveKinds) {
        StringBuilder sb = new StringBuilder();
        for (WiMoveKindEnum kind : inMoveKinds) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(kind.getKey());
        }
        return sb.toString();
    }

    public static boolean isMoveKindAllowed(WiMoveKindEnum inMoveKind, String inMoveKinds) {
        if (inMoveKind == null || inMoveKinds == null) {
            return false;
        }
        for (String key : inMoveKinds.split(",")) {
            if (key.trim().equals(inMoveKind.getKey())) {
                return true;
            }
        }
        return false;
    }

    /** A bin without a move-kinds record allows every move kind. */
    public static boolean isMoveKindAllowed(AbstractBin inBin, WiMoveKindEnum inMoveKind) {
        MoveKindAllowed mka = MoveKindAllowed.findMoveKindAllowed(inBin);
        return mka == null || isMoveKindAllowed(inMoveKind, mka.getMovekindallowedMoveKinds());
    }

    public static String getStatusCharsForTempBlocked(String inStatus, boolean inBlocked) {
        return withChar(inStatus, IMPEDIMENT, inBlocked ? 'X' : BLANK);
    }

    /** Marks the stack temporarily blocked in the yard (its stack status made when missing); inReason is logged. */
    public static StackStatus markStackTempBlocked(Yard inYard, AbstractBin inStack, String inReason) {
        StackStatus status = StackStatus.findOrCreateStackStatus(inStack, inYard);
        String chars = status.getStackstatusStatusChars() == null ? EMPTY_STATUS : status.getStackstatusStatusChars();
        status.setStackstatusStatusChars(getStatusCharsForTempBlocked(chars, true));
        LOGGER.info("stack " + inStack.getAbnName() + " temporarily blocked: " + inReason);
        return status;
    }
}
