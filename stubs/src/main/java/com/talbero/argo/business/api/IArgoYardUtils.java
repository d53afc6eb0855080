/* Stand-in for the platform's com.talbero.argo.business.api.IArgoYardUtils, which is not in this tree. */
package com.talbero.argo.business.api;

import com.talbero.argo.business.model.AbstractCntrStack;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.MoveKindAllowed;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.xpscache.util.RefIDPosition;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** What argo asks of the yard module about blocks, positions and the yard model (bean "argoYardUtils"). */
public interface IArgoYardUtils {
    String BEAN_ID = "argoYardUtils";

    void updateOrCreateYardModelFromXpsFiles(UserContext inUserContext, Serializable inYardGkey) throws BizViolation;

    List<String> getWheeledYardSectionPositions(UserContext inUserContext, String inSection, EquipBasicLengthEnum inEqLength, Boolean inIsPosName,
                                                Boolean inIncludeTier) throws BizViolation;

    Map<String, Map<Serializable, String>> findUfvsByPositionForWheeledYardInv(UserContext inUserContext, List<String> inPosSlots) throws BizViolation;

    String getFormattedInternalYardPositionFromRefID(RefIDPosition inYardRefID);

    Map<String, AffineTransformation> getXYShiftAffineTransformation(Serializable inYardBinModelGkey, String inYardOriginId);

    Map<String, Point> getMapReferencePointsXYAndLongLatPoints(Serializable inYardBinModelGkey);

    AbstractCntrStack getYardStackForLocPosition(LocPosition inPos);

    MoveKindAllowed findMoveKindAllowedForBin(AbstractBin inBin);

    Serializable getYardBlockGkey(String inBlockCode);

    boolean hasTransferZoneAssociation(AbstractBin inAbstractBin);

    boolean hasOnlyTranstainerTransferZoneAssociation(AbstractBin inAbstractBin);

    boolean isBlockAutoStradBlock(AbstractBlock inBlock);

    boolean isBlockEQPC(AbstractBin inAbstractBin);

    boolean isBlockGridBlock(AbstractBlock inBlock);

    boolean isBlockGroundedBlock(AbstractBlock inBlock);

    boolean isBlockWheeledBlock(AbstractBlock inBlock);

    boolean isBlockStraddleBlock(AbstractBlock inBlock);

    boolean isBlockApron(AbstractBlock inBlock);

    boolean isBlockXray(AbstractBin inBlock);

    boolean isBlockRecharge(AbstractBin inBlock);

    boolean isBlockHeap(AbstractBlock inBlock);

    boolean isYardBlock(AbstractBlock inBlock);

    boolean isBlockTransferZone(AbstractBin inBlock);

    boolean isBlockLandsideTransferZone(AbstractBin inBin);

    boolean isBlockWatersideTransferZone(AbstractBin inBin);

    boolean isStackCantileverTransferPoint(AbstractBin inBin);
}
