/* Stand-in for the platform's implementation of ISpatialBizFacade (bean spatialBizFacade). */
package com.talbero.spatial.portal;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Works on the stored bins directly. */
public class SpatialBizFacade implements ISpatialBizFacade {

    @Override
    public Serializable getPrimaryKeyAncestorBinAtLevel(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey,
                                                        long inLevel) {
        AbstractBin bin = load(inBinGkey);
        AbstractBin ancestor = bin == null ? null : bin.findAncestorBinAtLevel(inLevel);
        return ancestor == null ? null : ancestor.getAbnGkey();
    }

    @Override
    public Map<Serializable, LinkedList<Serializable>> getSectionBinDescendantsMap(UserContext inUserContext, MessageCollector inMessageCollector,
                                                                                 Serializable inBlockGkey) {
        Map<Serializable, LinkedList<Serializable>> result = new LinkedHashMap<Serializable, LinkedList<Serializable>>();
        AbstractBin block = load(inBlockGkey);
        if (block == null) {
            return result;
        }
        List<AbstractBin> sections = new ArrayList<AbstractBin>();
        for (AbstractBin bin : block.findOwnedBins(null)) {
            if (bin instanceof AbstractSection) {
                sections.add(bin);
            }
        }
        Collections.sort(sections, new BinModelHelper.RowIndexComparator());
        for (AbstractBin section : sections) {
            List<AbstractBin> stacks = new ArrayList<AbstractBin>();
            for (AbstractBin bin : section.findOwnedBins(null)) {
                if (bin instanceof AbstractStack) {
                    stacks.add(bin);
                }
            }
            Collections.sort(stacks, new BinModelHelper.ColIndexComparator());
            LinkedList<Serializable> stackGkeys = new LinkedList<Serializable>();
            for (AbstractBin stack : stacks) {
                stackGkeys.add(stack.getAbnGkey());
            }
            result.put(section.getAbnGkey(), stackGkeys);
        }
        return result;
    }

    @Override
    public void updateBinGeometries(UserContext inUserContext, MessageCollector inMessageCollector, Map<Serializable, Geometry> inBinGeometries) {
        for (Map.Entry<Serializable, Geometry> entry : inBinGeometries.entrySet()) {
            AbstractBin bin = load(entry.getKey());
            if (bin != null) {
                bin.updateBinPolygon(entry.getValue());
            }
        }
    }

    @Override
    public Serializable createOrUpdateBinGroup(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGroupGkey,
                                               FieldChanges inFieldChanges) {
        BinGroup group = inBinGroupGkey == null ? null : HibernateApi.getInstance().get(BinGroup.class, inBinGroupGkey);
        if (group == null) {
            AbstractBin owner = inFieldChanges.hasFieldChange(BinField.BGP_OWNING_BIN)
                    ? asBin(inFieldChanges.getFieldChange(BinField.BGP_OWNING_BIN).getNewValue()) : null;
            String name = inFieldChanges.hasFieldChange(BinField.BGP_NAME)
                    ? (String) inFieldChanges.getFieldChange(BinField.BGP_NAME).getNewValue() : null;
            group = BinGroup.findOrCreateBinGroup(owner, name);
        }
        for (MetafieldId field : inFieldChanges.getFieldIds()) {
            Object value = inFieldChanges.getFieldChange(field).getNewValue();
            group.setFieldValue(field, BinField.BGP_OWNING_BIN.equals(field) ? asBin(value) : value);
        }
        return group.getBgpGkey();
    }

    @Override
    public Map<Serializable, ValueHolder> getBinValueMapForGkey(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey,
                                                              Class inDescendantClass, MetafieldIdList inFields) {
        Map<Serializable, ValueHolder> result = new LinkedHashMap<Serializable, ValueHolder>();
        AbstractBin bin = load(inBinGkey);
        if (bin == null) {
            return result;
        }
        List<Serializable> gkeys = new ArrayList<Serializable>();
        gkeys.add(bin.getAbnGkey());
        for (AbstractBin descendant : bin.findAllDescendants()) {
            if (inDescendantClass == null || AbstractBin.isBinInstanceOf(descendant, inDescendantClass)) {
                gkeys.add(descendant.getAbnGkey());
            }
        }
        MetafieldIdList fields = new MetafieldIdList(inFields);
        if (!fields.contains(BinField.ABN_GKEY)) {
            fields.add(BinField.ABN_GKEY);
        }
        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(QueryUtils.createDomainQuery("AbstractBin")
                .addDqFields(fields)
                .addDqPredicate(PredicateFactory.in(BinField.ABN_GKEY, gkeys.toArray(new Serializable[gkeys.size()]))));
        for (int i = 0; i < qr.getTotalResultCount(); i++) {
            result.put((Serializable) qr.getValue(i, BinField.ABN_GKEY), qr.getValueHolder(i));
        }
        return result;
    }

    @Override
    public void deleteBinGeometryForBinAndOwnedBins(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey) {
        AbstractBin bin = load(inBinGkey);
        if (bin == null) {
            return;
        }
        bin.updateBinPolygon(null);
        for (AbstractBin descendant : bin.findAllDescendants()) {
            descendant.updateBinPolygon(null);
        }
    }

    private static AbstractBin asBin(Object inValue) {
        return inValue instanceof AbstractBin ? (AbstractBin) inValue : load((Serializable) inValue);
    }

    private static AbstractBin load(Serializable inBinGkey) {
        return inBinGkey == null ? null : HibernateApi.getInstance().get(AbstractBin.class, inBinGkey);
    }
}
