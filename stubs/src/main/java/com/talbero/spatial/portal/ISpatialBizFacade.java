/* Stand-in for the platform's com.talbero.spatial.portal.ISpatialBizFacade, which is not in this tree. */
package com.talbero.spatial.portal;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Map;

/** Spatial operations offered to the presentation layer (bean spatialBizFacade). */
public interface ISpatialBizFacade {

    /** Gkey of the ancestor of the bin at the level (the bin's own gkey at its own level), or null. */
    Serializable getPrimaryKeyAncestorBinAtLevel(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey, long inLevel);

    /** For each section of the block, the gkeys of its stacks by column. */
    Map<Serializable, LinkedList<Serializable>> getSectionBinDescendantsMap(UserContext inUserContext, MessageCollector inMessageCollector,
                                                                          Serializable inBlockGkey);

    void updateBinGeometries(UserContext inUserContext, MessageCollector inMessageCollector, Map<Serializable, Geometry> inBinGeometries);

    /** Creates (no gkey) or updates the bin group with the changes; returns its gkey. */
    Serializable createOrUpdateBinGroup(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGroupGkey,
                                        FieldChanges inFieldChanges);

    /** Values of the fields for each descendant of the bin (only those of the class when one is given), by gkey. */
    Map<Serializable, ValueHolder> getBinValueMapForGkey(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey,
                                                       Class inDescendantClass, MetafieldIdList inFields);

    void deleteBinGeometryForBinAndOwnedBins(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey);
}
