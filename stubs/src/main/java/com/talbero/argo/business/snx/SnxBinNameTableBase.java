/* Stand-in for the platform's com.talbero.argo.business.snx.SnxBinNameTableBase, which is not in this tree. */
package com.talbero.argo.business.snx;

import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinNameTable;

import org.jdom.Element;

/** The importer of bin name tables, which are read as children of their owning bin's element. */
public interface SnxBinNameTableBase {
    BinNameTable parseBinNameTableElement(Element inElement, AbstractBin inOwningBin) throws BizViolation;
}
