/* Stand-in for the platform's com.talbero.spatial.business.api.IBinClassesMetaData, which is not in this tree. */
package com.talbero.spatial.business.api;

import com.talbero.spatial.business.model.AbstractBin;

/** What is known about the classes of bins (bean binClassesMetaData). */
public interface IBinClassesMetaData {

    /** The concrete class of the bin. */
    Class getClassForBin(AbstractBin inBin);

    /** Whether the bin's concrete class is the class or one of its subclasses. */
    boolean isBinAnInstanceOf(AbstractBin inBin, Class inClass);
}
