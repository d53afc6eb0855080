/* Stand-in for the platform's com.talbero.argo.business.api.IArgoControlManager, which is not in this tree. */
package com.talbero.argo.business.api;

import com.google.common.base.Optional;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.CheZone;
import com.talbero.spatial.business.model.AbstractBin;

import java.util.List;

/** What the yard asks of equipment control (CHEs, their zones, operational positions, ITV paths); bean "controlManager". */
public interface IArgoControlManager {
    String BEAN_ID = "controlManager";

    /** Whether ITVs have a drive time (a yard path) from inFromBin to inToBin. */
    boolean existsValidItvDriveTimeBetween(AbstractBin inFromBin, AbstractBin inToBin);

    List<CheZone> findActiveCheZonesForBlocks(List<String> inBlockNames);

    List<Che> findAllCheWithZoneInSection(Long inRowIndex, String inBlockName, String inSectionName);

    List<Che> findAllCheWithZoneInStack(Long inColIndex, Long inRowIndex, String inBlockName, String inStackName);

    /** The CHEs of kind inCheKind (any kind for null) with a zone in the block. */
    List<Che> getChesWithZonesInBlock(AbstractBin inBlock, CheKindEnum inCheKind);

    /** The bin of the equipment-control position inOpsPosId, or null. */
    Long getBinGkeyOfEciPosition(String inOpsPosId);

    /** The id of the configuration setting naming the transfer-zone decker's temporal model. */
    String getConfigurationIdControlTzDeckerTemporalModel();

    /** The move kind as equipment control sees it for a move to inToPosition. */
    WiMoveKindEnum getEffectiveMoveKind(WiMoveKindEnum inMoveKind, LocPosition inToPosition);

    boolean isAscendingLaneOrderPreferred();

    boolean isOpsPosIdApron(String inOpsPosId);

    boolean isOpsPosIdQclane(String inOpsPosId);

    /** Whether vessel position 1 is higher on the quay than position 2 for the move inWiGkey; absent when unknown. */
    Optional<Boolean> isPos1HigherOnQuay(Long inWiGkey, LocPosition inPos1, LocPosition inPos2);

    /** The equipment-control position id of a position, or null. */
    String resolveOpsPosIdFromLocPosition(LocPosition inPosition);
}
