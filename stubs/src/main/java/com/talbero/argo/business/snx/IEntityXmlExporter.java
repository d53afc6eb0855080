/* Stand-in for the platform's com.talbero.argo.business.snx.IEntityXmlExporter, which is not in this tree. */
package com.talbero.argo.business.snx;

import java.io.Serializable;
import java.util.Iterator;

import org.jdom.Element;

/** Writes the entities with the given keys as SNX elements. */
public interface IEntityXmlExporter {
    void setPrimaryKeys(Serializable[] inPrimaryKeys);

    Iterator<Element> getElementIterator();
}
