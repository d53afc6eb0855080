/* Stand-in for the platform's com.talbero.argo.portal.IArgoYardBizFacade, which is not in this tree. */
package com.talbero.argo.portal;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The slot checks the yard module provides to argo. */
public interface IArgoYardBizFacade {
    HashMap<Long, String> getTierNameMapFromStackName(UserContext inContext, MessageCollector inCollectorString, String inStackName);

    Boolean isValidYardBin(UserContext inUserContext, MessageCollector inMessageCollector, String inPos);

    Boolean isSlotInWheeledBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPos);

    Boolean isSlotInGroundedBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPos);

    Boolean isSlotInTransferZoneBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPos);

    Boolean isSlotInGridBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPos);

    List<String> getWheeledYardSectionPositions(UserContext inUserContext, MessageCollector inMessageCollector,
                                                String inSection, EquipBasicLengthEnum inEqLength, Boolean inIsPosName, Boolean inIncludeTier);

    Long getStackColIndex(UserContext inUserContext, MessageCollector inMessageCollector, String inPos);

    Map<String, Map<Serializable, String>> findUfvsByPositionForWheeledYardInv(UserContext inUserContext, MessageCollector inMessageCollector,
                                                                            List<String> inPosSlots);

    Boolean isValidTrackPosition(UserContext inUserContext, MessageCollector inMessageCollector, String inTrackName, String inTrackSpot);

    Boolean isTrackRelative(UserContext inUserContext, MessageCollector inMessageCollector, String inTrackName);

    Boolean isTrackExist(UserContext inUserContext, MessageCollector inMessageCollector, String inTrackName);

    List<String> getNearestRailTzSlot(UserContext inUserContext, MessageCollector inMessageCollector,
                                      Point inCentroid, Serializable inYardModelGkey, List<String> inBlocks);

    List<String> getBollardsWithLocation(UserContext inUserContext, MessageCollector inMessageCollector);

    String getBlockType(UserContext inUserContext, String inSlot);
}
