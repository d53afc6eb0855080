/* Stand-in for the platform's com.talbero.spatial.business.api.ISpatialBinUtils, which is not in this tree. */
package com.talbero.spatial.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.business.model.BinContext;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;

/** Reads of bin values and bin name upkeep (bean spatialBinUtils). */
public interface ISpatialBinUtils {

    /** The fields of the bin of the gkey, read as the named entity; null when there is no such bin. */
    ValueHolder getBinValuesFromGkey(String inEntityName, MetafieldIdList inFields, Serializable inBinGkey);

    /** The fields of the bins of the named entity directly owned by the bin of the gkey. */
    QueryResult getValuesForOwnedBinsFromGkey(String inEntityName, MetafieldIdList inFields, Serializable inOwningBinGkey);

    /** The values of the bins owned by inOwningBinGkey whose field inSelectorField equals inSelectorValue. */
    QueryResult getValuesForOwnedBinFromSelector(String inEntityName, MetafieldIdList inFields, Serializable inOwningBinGkey,
                                                 MetafieldId inSelectorField, Object inSelectorValue);

    /** The fields of the descendants (of the named entity, in the context if given) of the bin that intersect the geometry. */
    QueryResult getValuesForOwnedIntersectingBins(String inEntityName, MetafieldIdList inFields, Serializable inOwningBinGkey,
                                                  Geometry inGeometry, BinContext inBinContext);

    void updateCachedBinNamesForBinAndDescendants(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey);
}
