/* Stand-in for the platform's com.talbero.argo.business.snx.AbstractBinExporter, which is not in this tree. */
package com.talbero.argo.business.snx;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;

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
        return el;
    }
}
