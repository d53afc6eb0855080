/* Stand-in for the platform's com.talbero.inventory.business.moves.DeckingHistory, which is not in this tree. */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.inventory.business.atoms.DeckingHistoryRecordPhaseEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.argo.ContextHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The record of a decking decision: which slot the decker chose for a unit's yard visit, with its score, how long
 * it took and the details of the decision.
 */
public class DeckingHistory extends HibernatingEntity {

    private Long _dhGkey;
    private UnitYardVisit _dhUyv;
    private Date _dhTime;
    private String _dhDeckingType;
    private String _dhNodeName;
    private Yard _dhYard;
    private AbstractBin _dhFromPosBin;
    private AbstractBin _dhToPosBin;
    private String _dhToPosSlot;
    private Long _dhToPosTier;
    private Long _dhTotalScore;
    private Long _dhExecutionTime;
    private String _dhDetails;
    private DeckingHistoryRecordPhaseEnum _dhPhase;

    public DeckingHistory() {
    }

    private static DeckingHistory create(UnitYardVisit inUyv, Date inTime, String inDeckingType, String inNodeName, Yard inYard,
                                         AbstractBin inToBin, String inToSlot, Long inToTier, Long inTotalScore, Long inExecutionTime,
                                         String inDetails, DeckingHistoryRecordPhaseEnum inPhase) {
        DeckingHistory dh = new DeckingHistory();
        dh._dhUyv = inUyv;
        dh._dhTime = inTime;
        dh._dhDeckingType = inDeckingType;
        dh._dhNodeName = inNodeName;
        dh._dhYard = inYard;
        UnitFacilityVisit ufv = inUyv == null ? null : inUyv.getUyvUfv();
        dh._dhFromPosBin = ufv == null || ufv.getUfvLastKnownPosition() == null ? null : ufv.getUfvLastKnownPosition().getPosBin();
        dh._dhToPosBin = inToBin;
        dh._dhToPosSlot = inToSlot;
        dh._dhToPosTier = inToTier;
        dh._dhTotalScore = inTotalScore;
        dh._dhExecutionTime = inExecutionTime;
        dh._dhDetails = inDetails;
        dh._dhPhase = inPhase;
        HibernateApi.getInstance().save(dh);
        return dh;
    }

    /** Records (and saves) the decision to put the unit into the stack at the tier. */
    public static DeckingHistory create(UnitYardVisit inUyv, Date inTime, String inDeckingType, String inNodeName, Yard inYard,
                                        AbstractBin inStack, Long inTier, Long inTotalScore, Long inExecutionTime, String inDetails,
                                        DeckingHistoryRecordPhaseEnum inPhase) {
        String slot = inStack == null ? null : inTier == null ? inStack.getAbnName() : inStack.getAbnName() + "." + inTier;
        return create(inUyv, inTime, inDeckingType, inNodeName, inYard, inStack, slot, inTier, inTotalScore, inExecutionTime, inDetails, inPhase);
    }

    /** Records (and saves) the decision to put the unit to the position. */
    public static DeckingHistory create(UnitYardVisit inUyv, Date inTime, String inDeckingType, String inNodeName, Yard inYard,
                                        LocPosition inPosition, Long inTotalScore, Long inExecutionTime, String inDetails,
                                        DeckingHistoryRecordPhaseEnum inPhase) {
        return create(inUyv, inTime, inDeckingType, inNodeName, inYard, inPosition == null ? null : inPosition.getPosBin(),
                inPosition == null ? null : inPosition.getPosSlot(), inPosition == null ? null : inPosition.getPosTier(),
                inTotalScore, inExecutionTime, inDetails, inPhase);
    }

    /** As above, with the decision details given as name/value pairs. */
    public static DeckingHistory create(UnitYardVisit inUyv, Date inTime, String inDeckingType, String inNodeName, Yard inYard,
                                        LocPosition inPosition, Long inTotalScore, Long inExecutionTime, Map<String, Object> inDetails,
                                        DeckingHistoryRecordPhaseEnum inPhase) {
        return create(inUyv, inTime, inDeckingType, inNodeName, inYard, inPosition, inTotalScore, inExecutionTime,
                inDetails == null ? null : inDetails.toString(), inPhase);
    }

    /** Records the slot chosen for the unit (in the thread's yard) as the selected decision, now. */
    public static DeckingHistory createDeckingHistoryRecordForValidSlot(UnitFacilityVisit inUfv, String inSlotName, long inTier,
                                                                        Serializable inStackKey, Map<String, Object> inDetails,
                                                                        String inDeckingType, long inTotalScore, long inExecutionTime) {
        Yard yard = ContextHelper.getThreadYard();
        AbstractBin stack = inStackKey == null ? null : HibernateApi.getInstance().get(AbstractBin.class, inStackKey);
        return create(inUfv.getUyvForYard(yard), new Date(), inDeckingType, null, yard, stack, inSlotName, inTier, inTotalScore,
                inExecutionTime, inDetails == null ? null : inDetails.toString(), DeckingHistoryRecordPhaseEnum.SELECTED);
    }

    /** The stored decisions about the unit yard visit, oldest first. */
    public static List<DeckingHistory> findDeckingHistoryForUnit(Serializable inUyvKey) {
        List<DeckingHistory> result = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("DeckingHistory"))) {
            DeckingHistory dh = (DeckingHistory) each;
            if (dh._dhUyv != null && inUyvKey != null && inUyvKey.equals(dh._dhUyv.getPrimaryKey())) {
                result.add(dh);
            }
        }
        result.sort((inA, inB) -> inA._dhTime == null || inB._dhTime == null ? 0 : inA._dhTime.compareTo(inB._dhTime));
        return result;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _dhGkey;
    }

    public Long getDhGkey() {
        return _dhGkey;
    }

    protected void setDhGkey(Long inValue) {
        _dhGkey = inValue;
    }

    public UnitYardVisit getDhUyv() {
        return _dhUyv;
    }

    public Date getDhTime() {
        return _dhTime;
    }

    public String getDhDeckingType() {
        return _dhDeckingType;
    }

    public String getDhNodeName() {
        return _dhNodeName;
    }

    public Yard getDhYard() {
        return _dhYard;
    }

    public AbstractBin getDhFromPosBin() {
        return _dhFromPosBin;
    }

    public void setDhFromPosBin(AbstractBin inValue) {
        _dhFromPosBin = inValue;
    }

    public AbstractBin getDhToPosBin() {
        return _dhToPosBin;
    }

    public void setDhToPosBin(AbstractBin inValue) {
        _dhToPosBin = inValue;
    }

    public String getDhToPosSlot() {
        return _dhToPosSlot;
    }

    public Long getDhToPosTier() {
        return _dhToPosTier;
    }

    public Long getDhTotalScore() {
        return _dhTotalScore;
    }

    public Long getDhExecutionTime() {
        return _dhExecutionTime;
    }

    public String getDhDetails() {
        return _dhDetails;
    }

    public DeckingHistoryRecordPhaseEnum getDhPhase() {
        return _dhPhase;
    }
}
