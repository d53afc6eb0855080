/* Stand-in for the platform's implementation of IBinClassesMetaData (bean binClassesMetaData). */
package com.talbero.spatial.business;

import com.talbero.spatial.business.api.IBinClassesMetaData;
import com.talbero.spatial.business.model.AbstractBin;

/** Answers from the classes of the stored bins and their sub type codes. */
public class BinClassesMetaData implements IBinClassesMetaData {

    @Override
    public Class getClassForBin(AbstractBin inBin) {
        return inBin == null ? null : inBin.getClass();
    }

    @Override
    public boolean isBinAnInstanceOf(AbstractBin inBin, Class inClass) {
        return AbstractBin.isBinInstanceOf(inBin, inClass);
    }
}
