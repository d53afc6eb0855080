/* Stand-in for the platform's com.talbero.argo.business.snx.AbstractCtrStackExporter, which is not in this tree. */
package com.talbero.argo.business.snx;

import com.talbero.argo.OverridesField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BlockField;

import org.jdom.Element;

/** Exporter of container stacks: the column index and the allowed container lengths, as the stack importer reads them. */
public abstract class AbstractCtrStackExporter extends AbstractBinExporter implements SnxStackBase {
    private static final String[] ATTRIBUTES = {"allows-20s", "allows-24s", "allows-30s", "allows-35s", "allows-40s", "allows-45s", "allows-48s", "allows-53s"};
    private static final MetafieldId[] FIELDS = {OverridesField.ACNSK_ALLOWS20S, OverridesField.ACNSK_ALLOWS24S, OverridesField.ACNSK_ALLOWS30S,
            OverridesField.ACNSK_ALLOWS35S, OverridesField.ACNSK_ALLOWS40S, OverridesField.ACNSK_ALLOWS45S, OverridesField.ACNSK_ALLOWS48S,
            OverridesField.ACNSK_ALLOWS53S};

    @Override
    protected void addBinSubClassFieldsToDq(DomainQuery inDq) {
        inDq.addDqField(BlockField.AST_COL_INDEX);
        for (MetafieldId field : FIELDS) {
            inDq.addDqField(field);
        }
    }

    @Override
    protected void appendBinSubClassAttributes(Element inBinElement) {
        setAttributeFromField(inBinElement, "col-index", BlockField.AST_COL_INDEX);
        for (int i = 0; i < FIELDS.length; i++) {
            setAttributeFromField(inBinElement, ATTRIBUTES[i], FIELDS[i]);
        }
    }
}
