/* Stand-in for the platform's com.talbero.argo.business.xps.model.Che, which is not in this tree. */
package com.talbero.argo.business.xps.model;

import com.talbero.argo.business.atoms.BatteryStateEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.CheLiftOperationalStatusEnum;
import com.talbero.argo.business.atoms.CheOperatingModeEnum;
import com.talbero.argo.business.atoms.CheStatusEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A piece of container handling equipment (crane, straddle, truck ...) of a yard. */
public class Che extends HibernatingEntity {
    private Long _cheGkey;
    private Long _chePkey;
    private Long _cheId;
    private String _cheShortName;
    private String _cheLoginName;
    private CheKindEnum _cheKindEnum;
    private CheOperatingModeEnum _cheOperatingModeEnum;
    private CheJobStepStateEnum _cheJobStepStateEnum;
    private CheStatusEnum _cheStatusEnum;
    private CheLiftOperationalStatusEnum _cheLiftOperationalStatus;
    private Boolean _cheSuspendAutoDispatch;
    private Boolean _cheIsAutomated;
    private LocPosition _cheLastKnownLocPos;
    private Yard _cheYard;
    private ChePool _chePool;
    private PointOfWork _chePointOfWork;
    private Long _hasTrailer;


    /** Kinds of automated horizontal transport. */
    public static final List<CheKindEnum> AHT_CHE_KINDS = Collections.unmodifiableList(Arrays.asList(CheKindEnum.AGV, CheKindEnum.ASH));

    public static Che hydrate(java.io.Serializable inGkey) {
        return HibernateApi.getInstance().load(Che.class, inGkey);
    }

    public static Che findByGkey(Long inGkey) {
        return inGkey == null ? null : HibernateApi.getInstance().get(Che.class, inGkey);
    }

    public static Che findCheByShortName(String inShortName, Yard inYard) {
        DomainQuery dq = QueryUtils.createDomainQuery("Che").addDqPredicate(PredicateFactory.eq(ArgoField.CHE_SHORT_NAME, inShortName));
        if (inYard != null) {
            dq.addDqPredicate(PredicateFactory.eq(ArgoField.CHE_YARD, inYard.getYrdGkey()));
        }
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return list.isEmpty() ? null : (Che) list.get(0);
    }

    public static Che findCheByShortNameProxy(String inShortName) {
        return findCheByShortName(inShortName, null);
    }

    public static Che findOrCreateChe(String inShortName, Yard inYard, boolean inIsAutomated) {
        Che che = findCheByShortName(inShortName, inYard);
        if (che == null) {
            che = new Che();
            che.setCheShortName(inShortName);
            che.setCheYard(inYard);
            che.setCheIsAutomated(inIsAutomated);
            HibernateApi.getInstance().save(che);
            che.setCheId(che.getCheGkey());
        }
        return che;
    }

    public static Che findOrCreateChe(long inCheId, Yard inYard) {
        DomainQuery dq = QueryUtils.createDomainQuery("Che").addDqPredicate(PredicateFactory.eq(ArgoField.CHE_ID, inCheId))
                .addDqPredicate(PredicateFactory.eq(ArgoField.CHE_YARD, inYard.getYrdGkey()));
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (!list.isEmpty()) {
            return (Che) list.get(0);
        }
        Che che = new Che();
        che.setCheId(inCheId);
        che.setCheShortName(String.valueOf(inCheId));
        che.setCheYard(inYard);
        HibernateApi.getInstance().save(che);
        return che;
    }

    public void setCheIsAutomated(boolean inIsAutomated) {
        _cheIsAutomated = inIsAutomated;
    }

    public void setHasTrailer(long inHasTrailer) {
        _hasTrailer = inHasTrailer;
    }

    public boolean isAutomatedChe() {
        return Boolean.TRUE.equals(_cheIsAutomated);
    }

    public boolean isAutoTruck() {
        return isAutomatedChe() && (CheKindEnum.TT.equals(_cheKindEnum) || CheKindEnum.ITV.equals(_cheKindEnum));
    }

    public boolean isAgvOrAutoTruck() {
        return CheKindEnum.AGV.equals(_cheKindEnum) || isAutoTruck();
    }

    public boolean isAutomatedItv() {
        return isAutomatedChe() && (CheKindEnum.ITV.equals(_cheKindEnum) || AHT_CHE_KINDS.contains(_cheKindEnum));
    }

    public boolean isAutomatedYardCrane() {
        return isAutomatedChe() && (CheKindEnum.ASC.equals(_cheKindEnum) || CheKindEnum.RTG.equals(_cheKindEnum));
    }

    public void updateCheKindEnum(CheKindEnum inKind) {
        _cheKindEnum = inKind;
    }

    public void updateChePointOfWork(PointOfWork inPow) {
        _chePointOfWork = inPow;
    }

    public void updateChePoolEntity(ChePool inPool) {
        _chePool = inPool;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _cheGkey;
    }

    public Long getCheGkey() {
        return _cheGkey;
    }

    protected void setCheGkey(Long inCheGkey) {
        _cheGkey = inCheGkey;
    }

    public Long getChePkey() {
        return _chePkey;
    }

    public void setChePkey(Long inChePkey) {
        _chePkey = inChePkey;
    }

    public Long getCheId() {
        return _cheId;
    }

    public void setCheId(Long inCheId) {
        _cheId = inCheId;
    }

    public String getCheShortName() {
        return _cheShortName;
    }

    public void setCheShortName(String inCheShortName) {
        _cheShortName = inCheShortName;
    }

    public String getCheLoginName() {
        return _cheLoginName;
    }

    public void setCheLoginName(String inCheLoginName) {
        _cheLoginName = inCheLoginName;
    }

    public CheKindEnum getCheKindEnum() {
        return _cheKindEnum;
    }

    public void setCheKindEnum(CheKindEnum inCheKindEnum) {
        _cheKindEnum = inCheKindEnum;
    }

    public CheOperatingModeEnum getCheOperatingModeEnum() {
        return _cheOperatingModeEnum;
    }

    public void setCheOperatingModeEnum(CheOperatingModeEnum inCheOperatingModeEnum) {
        _cheOperatingModeEnum = inCheOperatingModeEnum;
    }

    public CheJobStepStateEnum getCheJobStepStateEnum() {
        return _cheJobStepStateEnum;
    }

    public void setCheJobStepStateEnum(CheJobStepStateEnum inCheJobStepStateEnum) {
        _cheJobStepStateEnum = inCheJobStepStateEnum;
    }

    public CheStatusEnum getCheStatusEnum() {
        return _cheStatusEnum;
    }

    public void setCheStatusEnum(CheStatusEnum inCheStatusEnum) {
        _cheStatusEnum = inCheStatusEnum;
    }

    public CheLiftOperationalStatusEnum getCheLiftOperationalStatus() {
        return _cheLiftOperationalStatus;
    }

    public void setCheLiftOperationalStatus(CheLiftOperationalStatusEnum inCheLiftOperationalStatus) {
        _cheLiftOperationalStatus = inCheLiftOperationalStatus;
    }

    public Boolean getCheSuspendAutoDispatch() {
        return _cheSuspendAutoDispatch;
    }

    public void setCheSuspendAutoDispatch(Boolean inCheSuspendAutoDispatch) {
        _cheSuspendAutoDispatch = inCheSuspendAutoDispatch;
    }

    public Boolean getCheIsAutomated() {
        return _cheIsAutomated;
    }

    public void setCheIsAutomated(Boolean inCheIsAutomated) {
        _cheIsAutomated = inCheIsAutomated;
    }

    public LocPosition getCheLastKnownLocPos() {
        return _cheLastKnownLocPos;
    }

    public void setCheLastKnownLocPos(LocPosition inCheLastKnownLocPos) {
        _cheLastKnownLocPos = inCheLastKnownLocPos;
    }

    public Yard getCheYard() {
        return _cheYard;
    }

    public void setCheYard(Yard inCheYard) {
        _cheYard = inCheYard;
    }

    public ChePool getChePool() {
        return _chePool;
    }

    public void setChePool(ChePool inChePool) {
        _chePool = inChePool;
    }

    public PointOfWork getChePointOfWork() {
        return _chePointOfWork;
    }

    public void setChePointOfWork(PointOfWork inChePointOfWork) {
        _chePointOfWork = inChePointOfWork;
    }

    public Long getHasTrailer() {
        return _hasTrailer;
    }

    public void setHasTrailer(Long inHasTrailer) {
        _hasTrailer = inHasTrailer;
    }

    private LifeCycleStateEnum _lifeCycleState = LifeCycleStateEnum.ACTIVE;
    private BatteryStateEnum _cheEnergyStateEnum;

    public static boolean isYardCrane(CheKindEnum inKind) {
        return CheKindEnum.ASC.equals(inKind) || CheKindEnum.RTG.equals(inKind) || CheKindEnum.SC.equals(inKind) || CheKindEnum.ASH.equals(inKind);
    }

    public static Che findCheByNameAndKind(String inShortName, Yard inYard, CheKindEnum inKind) {
        Che che = findCheByShortName(inShortName, inYard);
        return che != null && inKind.equals(che.getCheKindEnum()) ? che : null;
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return _lifeCycleState;
    }

    public void setLifeCycleState(LifeCycleStateEnum inState) {
        _lifeCycleState = inState;
    }

    public BatteryStateEnum getCheEnergyStateEnum() {
        return _cheEnergyStateEnum;
    }

    public void setCheEnergyStateEnum(BatteryStateEnum inState) {
        _cheEnergyStateEnum = inState;
    }

    public Boolean getCheTwinLiftCapable() {
        return _cheTwinLiftCapable;
    }

    public void setCheTwinLiftCapable(Boolean inTwinLiftCapable) {
        _cheTwinLiftCapable = inTwinLiftCapable;
    }

    public Double getCheMaximumWeightInKg() {
        return _cheMaximumWeightInKg;
    }

    public void setCheMaximumWeightInKg(Double inMaximumWeightInKg) {
        _cheMaximumWeightInKg = inMaximumWeightInKg;
    }

    public Double getCheTwinDiffWgtAllowanceInKg() {
        return _cheTwinDiffWgtAllowanceInKg;
    }

    public void setCheTwinDiffWgtAllowanceInKg(Double inAllowanceInKg) {
        _cheTwinDiffWgtAllowanceInKg = inAllowanceInKg;
    }

    private Boolean _cheTwinLiftCapable;
    private Double _cheMaximumWeightInKg;
    private Double _cheTwinDiffWgtAllowanceInKg;
}
