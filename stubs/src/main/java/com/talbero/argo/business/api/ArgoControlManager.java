/* Stand-in for the platform's control-side implementation of com.talbero.argo.business.api.IArgoControlManager (bean "controlManager"). */
package com.talbero.argo.business.api;

import com.google.common.base.Optional;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.CheZone;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Equipment control answers from the stored CHEs and CHE zones of the thread's yard. Equipment-control positions
 * (ops pos ids) are the yard bin names, with the prefixes "APRON" and "QCLANE" for the quay-side positions. There are
 * no ITV drive time tables here: a drive exists between any two bins of the same yard model.
 */
public class ArgoControlManager implements IArgoControlManager {
    public static final String APRON_PREFIX = "APRON";
    public static final String QCLANE_PREFIX = "QCLANE";
    public static final String TZ_DECKER_TEMPORAL_MODEL_CONFIG_ID = "TZ_DECKER_TEMPORAL_MODEL";

    private boolean _ascendingLaneOrderPreferred = true;

    public void setAscendingLaneOrderPreferred(boolean inPreferred) {
        _ascendingLaneOrderPreferred = inPreferred;
    }

    @Override
    public boolean existsValidItvDriveTimeBetween(AbstractBin inFromBin, AbstractBin inToBin) {
        if (inFromBin == null || inToBin == null) {
            return false;
        }
        AbstractBin fromModel = inFromBin.findAncestorBinAtLevel(1L);
        AbstractBin toModel = inToBin.findAncestorBinAtLevel(1L);
        return fromModel != null && fromModel.equals(toModel);
    }

    private static List<CheZone> zones(DomainQuery inQuery) {
        List<CheZone> zones = new ArrayList<>();
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(
                inQuery.addDqPredicate(PredicateFactory.eq(ArgoField.CHEZONE_YARD, ContextHelper.getThreadYardKey())))) {
            zones.add((CheZone) o);
        }
        return zones;
    }

    @Override
    public List<CheZone> findActiveCheZonesForBlocks(List<String> inBlockNames) {
        return zones(QueryUtils.createDomainQuery("CheZone").addDqPredicate(PredicateFactory.in(ArgoField.CHEZONE_SEL_BLOCK, inBlockNames)));
    }

    private static List<Che> chesOfZones(List<CheZone> inZones, CheKindEnum inKind) {
        Set<Che> ches = new LinkedHashSet<>();
        for (CheZone zone : inZones) {
            Che che = zone.getChezoneCheId() == null ? null : Che.findByGkey(zone.getChezoneCheId());
            if (che == null) {
                che = Che.findOrCreateChe(zone.getChezoneCheId(), ContextHelper.getThreadYard());
            }
            if (che != null && (inKind == null || inKind.equals(che.getCheKindEnum()))) {
                ches.add(che);
            }
        }
        return new ArrayList<>(ches);
    }

    private static boolean covers(Long inFirst, Long inLast, Long inIndex) {
        return inIndex == null || (inFirst == null || inFirst <= inIndex) && (inLast == null || inIndex <= inLast);
    }

    @Override
    public List<Che> findAllCheWithZoneInSection(Long inRowIndex, String inBlockName, String inSectionName) {
        List<CheZone> inSection = new ArrayList<>();
        for (CheZone zone : findActiveCheZonesForBlocks(java.util.Collections.singletonList(inBlockName))) {
            if (covers(zone.getChezoneOrdFirstRow(), zone.getChezoneOrdLastRow(), inRowIndex)) {
                inSection.add(zone);
            }
        }
        return chesOfZones(inSection, null);
    }

    @Override
    public List<Che> findAllCheWithZoneInStack(Long inColIndex, Long inRowIndex, String inBlockName, String inStackName) {
        List<CheZone> inStack = new ArrayList<>();
        for (CheZone zone : findActiveCheZonesForBlocks(java.util.Collections.singletonList(inBlockName))) {
            if (covers(zone.getChezoneOrdFirstRow(), zone.getChezoneOrdLastRow(), inRowIndex)
                    && covers(zone.getChezoneOrdFirstColumn(), zone.getChezoneOrdLastColumn(), inColIndex)) {
                inStack.add(zone);
            }
        }
        return chesOfZones(inStack, null);
    }

    @Override
    public List<Che> getChesWithZonesInBlock(AbstractBin inBlock, CheKindEnum inCheKind) {
        return chesOfZones(findActiveCheZonesForBlocks(java.util.Collections.singletonList(inBlock.getAbnName())), inCheKind);
    }

    /** The bin of the thread's yard model named inOpsPosId, or null. */
    @Override
    public Long getBinGkeyOfEciPosition(String inOpsPosId) {
        AbstractBin model = ContextHelper.getThreadYard() == null ? null : ContextHelper.getThreadYard().getYrdBinModel();
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(
                QueryUtils.createDomainQuery("AbstractBin").addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, inOpsPosId)))) {
            AbstractBin bin = (AbstractBin) o;
            if (model == null || model.equals(bin.findAncestorBinAtLevel(1L))) {
                return bin.getAbnGkey() == null ? null : ((Number) bin.getAbnGkey()).longValue();
            }
        }
        return null;
    }

    @Override
    public String getConfigurationIdControlTzDeckerTemporalModel() {
        return TZ_DECKER_TEMPORAL_MODEL_CONFIG_ID;
    }

    /** Equipment control moves the unit as planned: the move kind stays. */
    @Override
    public WiMoveKindEnum getEffectiveMoveKind(WiMoveKindEnum inMoveKind, LocPosition inToPosition) {
        return inMoveKind;
    }

    @Override
    public boolean isAscendingLaneOrderPreferred() {
        return _ascendingLaneOrderPreferred;
    }

    @Override
    public boolean isOpsPosIdApron(String inOpsPosId) {
        return inOpsPosId != null && inOpsPosId.toUpperCase().startsWith(APRON_PREFIX);
    }

    @Override
    public boolean isOpsPosIdQclane(String inOpsPosId) {
        return inOpsPosId != null && inOpsPosId.toUpperCase().startsWith(QCLANE_PREFIX);
    }

    /** Vessel positions are compared by their slots' tier (the part after the last dot); absent when either is unknown. */
    @Override
    public Optional<Boolean> isPos1HigherOnQuay(Long inWiGkey, LocPosition inPos1, LocPosition inPos2) {
        Long tier1 = tier(inPos1);
        Long tier2 = tier(inPos2);
        return tier1 == null || tier2 == null ? Optional.<Boolean>absent() : Optional.of(tier1 > tier2);
    }

    private static Long tier(LocPosition inPos) {
        String slot = inPos == null ? null : inPos.getPosSlot();
        if (slot == null || slot.length() < 2) {
            return null;
        }
        String tier = slot.substring(slot.length() - 2);
        return tier.matches("\\d\\d") ? Long.valueOf(tier) : null;
    }

    @Override
    public String resolveOpsPosIdFromLocPosition(LocPosition inPosition) {
        if (inPosition == null) {
            return null;
        }
        if (inPosition.getPosOperationalPosId() != null) {
            return inPosition.getPosOperationalPosId();
        }
        return inPosition.getPosBin() != null ? inPosition.getPosBin().getAbnName() : inPosition.getPosSlot();
    }
}
