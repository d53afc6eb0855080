/* Stand-in for the platform's com.talbero.argo.business.model.Yard, which is not in this tree. */
package com.talbero.argo.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.XpsImportStateEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;
import java.util.List;

/** A yard of a facility; refers to its yard (bin) model and keeps the files imported for it. */
public class Yard extends HibernatingEntity implements ILocation {
    private Long _yrdGkey;
    private String _yrdId;
    private String _yrdName;
    private Facility _yrdFacility;
    private AbstractBin _yrdBinModel;
    private byte[] _yrdCompiledYard;
    private byte[] _yrdBerthTextFile;
    private String _yrdSparcsSettings;
    private XpsImportStateEnum _yrdXpsImportState;
    private LifeCycleStateEnum _yrdLifeCycleState = LifeCycleStateEnum.ACTIVE;

    public static Yard findOrCreateYard(String inId, String inName, Facility inFacility) {
        Yard yard = findYard(inId, inFacility);
        if (yard == null) {
            yard = new Yard();
            yard.setYrdId(inId);
            yard.setYrdName(inName);
            yard.setYrdFacility(inFacility);
            HibernateApi.getInstance().save(yard);
        }
        return yard;
    }

    public static Yard findYard(String inId, Facility inFacility) {
        DomainQuery dq = QueryUtils.createDomainQuery("Yard").addDqPredicate(PredicateFactory.eq(ArgoField.YRD_ID, inId));
        if (inFacility != null) {
            dq.addDqPredicate(PredicateFactory.eq(ArgoField.YRD_FACILITY, inFacility.getFcyGkey()));
        }
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return list.isEmpty() ? null : (Yard) list.get(0);
    }

    public static List<Yard> findActiveYardsForFacility(Facility inFacility) {
        DomainQuery dq = QueryUtils.createDomainQuery("Yard").addDqPredicate(PredicateFactory.eq(ArgoField.YRD_FACILITY, inFacility.getFcyGkey()))
                .addDqPredicate(PredicateFactory.eq(ArgoField.YRD_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /** Active yards whose XPS files have been imported (state READY). */
    public static List<Yard> findActiveImportReadyYards() {
        DomainQuery dq = QueryUtils.createDomainQuery("Yard")
                .addDqPredicate(PredicateFactory.eq(ArgoField.YRD_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
                .addDqPredicate(PredicateFactory.eq(ArgoField.YRD_XPS_IMPORT_STATE, XpsImportStateEnum.READY));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    public static Yard hydrate(Serializable inGkey) {
        return HibernateApi.getInstance().load(Yard.class, inGkey);
    }

    public static Yard loadByGkey(Serializable inGkey) {
        return inGkey == null ? null : HibernateApi.getInstance().get(Yard.class, inGkey);
    }

    public boolean isReady() {
        return XpsImportStateEnum.READY.equals(_yrdXpsImportState);
    }

    /**
     * A flag from the yard's settings file: a line "KEY=value" or "KEY value" whose value is Y, YES, TRUE or 1.
     */
    public boolean getConfigFromSettingsFile(String inKey) {
        if (_yrdSparcsSettings == null || inKey == null) {
            return false;
        }
        for (String line : _yrdSparcsSettings.split("\\r?\\n")) {
            String[] parts = line.trim().split("[=\\s]+", 2);
            if (parts.length == 2 && parts[0].equalsIgnoreCase(inKey)) {
                String value = parts[1].trim();
                return "Y".equalsIgnoreCase(value) || "YES".equalsIgnoreCase(value) || "TRUE".equalsIgnoreCase(value) || "1".equals(value);
            }
        }
        return false;
    }

    public void setBinModel(AbstractBin inBinModel) {
        _yrdBinModel = inBinModel;
    }

    public String getId() {
        return _yrdId;
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return _yrdLifeCycleState;
    }

    @Override
    public Serializable getLocGkey() {
        return _yrdGkey;
    }

    @Override
    public String getLocId() {
        return _yrdId;
    }

    public Facility getLocFacility() {
        return _yrdFacility;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _yrdGkey;
    }

    public Long getYrdGkey() {
        return _yrdGkey;
    }

    protected void setYrdGkey(Long inYrdGkey) {
        _yrdGkey = inYrdGkey;
    }

    public String getYrdId() {
        return _yrdId;
    }

    public void setYrdId(String inYrdId) {
        _yrdId = inYrdId;
    }

    public String getYrdName() {
        return _yrdName;
    }

    public void setYrdName(String inYrdName) {
        _yrdName = inYrdName;
    }

    public Facility getYrdFacility() {
        return _yrdFacility;
    }

    public void setYrdFacility(Facility inYrdFacility) {
        _yrdFacility = inYrdFacility;
    }

    public AbstractBin getYrdBinModel() {
        return _yrdBinModel;
    }

    public void setYrdBinModel(AbstractBin inYrdBinModel) {
        _yrdBinModel = inYrdBinModel;
    }

    public byte[] getYrdCompiledYard() {
        return _yrdCompiledYard;
    }

    public void setYrdCompiledYard(byte[] inYrdCompiledYard) {
        _yrdCompiledYard = inYrdCompiledYard;
    }

    public byte[] getYrdBerthTextFile() {
        return _yrdBerthTextFile;
    }

    public void setYrdBerthTextFile(byte[] inYrdBerthTextFile) {
        _yrdBerthTextFile = inYrdBerthTextFile;
    }

    public String getYrdSparcsSettings() {
        return _yrdSparcsSettings;
    }

    public void setYrdSparcsSettings(String inYrdSparcsSettings) {
        _yrdSparcsSettings = inYrdSparcsSettings;
    }

    public XpsImportStateEnum getYrdXpsImportState() {
        return _yrdXpsImportState;
    }

    public void setYrdXpsImportState(XpsImportStateEnum inYrdXpsImportState) {
        _yrdXpsImportState = inYrdXpsImportState;
    }

    public LifeCycleStateEnum getYrdLifeCycleState() {
        return _yrdLifeCycleState;
    }

    public void setYrdLifeCycleState(LifeCycleStateEnum inYrdLifeCycleState) {
        _yrdLifeCycleState = inYrdLifeCycleState;
    }

    public void setLifeCycleState(LifeCycleStateEnum inState) {
        _yrdLifeCycleState = inState;
    }
}
