/* Stand-in for the platform's com.talbero.argo.business.snx.AbstractBinExporter, which is not in this tree. */
package com.talbero.argo.business.snx;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;

import java.io.Serializable;
import java.util.List;

import org.jdom.Element;

/**
 * Exporter of one bin kind: writes the fields every bin has (the ones the bin importer reads back), then the
 * subclass's own fields.
 */
public abstract class AbstractBinExporter extends AbstractSnxXmlExporter implements SnxBinBase {

    protected AbstractBinExporter() {
        super(null, null);
    }

    protected abstract String getBinEntityName();

    protected abstract String getBinElementName();

    protected abstract void addBinSubClassFieldsToDq(DomainQuery inDq);

    protected abstract void appendBinSubClassAttributes(Element inBinElement);

    @Override
    protected DomainQuery createScalarQuery() {
        DomainQuery dq = QueryUtils.createDomainQuery(getBinEntityName())
                .addDqField(BinField.ABN_SUB_TYPE)
                .addDqField(BinField.ABN_NAME)
                .addDqField(BinField.ABN_NAME_ALT)
                .addDqField(BinField.ABN_LONG_NAME)
                .addDqField(BinField.ABN_POLYGON)
                .addDqField(BinField.ABN_CENTERLINE)
                .addDqField(BinField.ABN_GEODETIC_ANCHOR_LATITUDE)
                .addDqField(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE)
                .addDqField(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION)
                .addDqField(BinField.ABN_BIN_LEVEL)
                .addDqField(BinField.ABN_Z_INDEX_MIN)
                .addDqField(BinField.ABN_Z_INDEX_MAX)
                .addDqField(BinField.ABN_VERTICAL_MIN)
                .addDqField(BinField.ABN_VERTICAL_MAX)
                .addDqField(BinCompoundField.ABN_BIN_TYPE_ID)
                .addDqField(BinCompoundField.ABN_PARENT_BIN_NAME)
                .setFullLeftOuterJoin(true);
        addBinSubClassFieldsToDq(dq);
        return dq;
    }

    @Override
    protected MetafieldId getLifeCycleStateField() {
        return BinField.ABN_LIFE_CYCLE_STATE;
    }

    @Override
    protected Element createOneEntityElement() {
        Element el = createElement(getBinElementName());
        setAttributeFromField(el, "name", BinField.ABN_NAME);
        setAttributeFromField(el, "parent-name", BinCompoundField.ABN_PARENT_BIN_NAME);
        setAttributeFromField(el, "sub-type", BinField.ABN_SUB_TYPE);
        setAttributeFromField(el, "name-alt", BinField.ABN_NAME_ALT);
        setAttributeFromField(el, "long-name", BinField.ABN_LONG_NAME);
        setAttributeFromField(el, "polygon", BinField.ABN_POLYGON);
        setAttributeFromField(el, "center-line", BinField.ABN_CENTERLINE);
        setAttributeFromField(el, "geo-anchor-latitude", BinField.ABN_GEODETIC_ANCHOR_LATITUDE);
        setAttributeFromField(el, "geo-anchor-longitude", BinField.ABN_GEODETIC_ANCHOR_LONGITUDE);
        setAttributeFromField(el, "geo-anchor-orientation", BinField.ABN_GEODETIC_ANCHOR_ORIENTATION);
        setAttributeFromField(el, "level", BinField.ABN_BIN_LEVEL);
        setAttributeFromField(el, "z-index-min", BinField.ABN_Z_INDEX_MIN);
        setAttributeFromField(el, "z-index-max", BinField.ABN_Z_INDEX_MAX);
        setAttributeFromField(el, "vertical-min", BinField.ABN_VERTICAL_MIN);
        setAttributeFromField(el, "vertical-max", BinField.ABN_VERTICAL_MAX);
        setAttributeFromField(el, "type", BinCompoundField.ABN_BIN_TYPE_ID);
        appendBinSubClassAttributes(el);
        appendBinNameTables(el);
        return el;
    }

    /** Adds the bin's name tables (with their names) as "bin-name-table" children, as the bin importer reads them. */
    private void appendBinNameTables(Element inBinElement) {
        Serializable binKey = currentPrimaryKey();
        if (binKey == null) {
            return;
        }
        List tables = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("BinNameTable")
                .addDqPredicate(PredicateFactory.eq(BinField.BNT_OWNING_BIN, binKey)));
        for (Object t : tables) {
            HibernatingEntity table = (HibernatingEntity) t;
            Element tableEl = createElement("bin-name-table");
            setEntityAttribute(tableEl, "table-index", table, BinField.BNT_TABLE_INDEX);
            setEntityAttribute(tableEl, "table-name", table, BinField.BNT_TABLE_NAME);
            setEntityAttribute(tableEl, A_LIFE_CYCLE_STATE, table, BinField.BNT_LIFE_CYCLE_STATE);
            List names = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("BinName")
                    .addDqPredicate(PredicateFactory.eq(BinField.BNM_NAME_TABLE, table.getPrimaryKey())));
            for (Object n : names) {
                HibernatingEntity name = (HibernatingEntity) n;
                Element nameEl = createElement("bin-name");
                setEntityAttribute(nameEl, "logical-position", name, BinField.BNM_LOGICAL_POSITION);
                setEntityAttribute(nameEl, "user-name", name, BinField.BNM_USER_NAME);
                setEntityAttribute(nameEl, A_LIFE_CYCLE_STATE, name, BinField.BNM_LIFE_CYCLE_STATE);
                tableEl.addContent(nameEl);
            }
            inBinElement.addContent(tableEl);
        }
    }

    private static void setEntityAttribute(Element inElement, String inName, HibernatingEntity inEntity, MetafieldId inFieldId) {
        String text = SnxUtil.formatValue(inEntity.getFieldValue(inFieldId));
        if (text != null) {
            inElement.setAttribute(inName, text);
        }
    }
}
