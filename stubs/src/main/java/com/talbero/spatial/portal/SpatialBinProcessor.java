/* Stand-in for the platform's implementation of ISpatialBinProcessor (bean spatialBinProcessor). */
package com.talbero.spatial.portal;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.business.model.AbstractBin;
import com.vividsolutions.jts.geom.Geometry;

import org.apache.log4j.Logger;

/** Repairs invalid polygons with a zero-width buffer, which rebuilds them as valid polygons. */
public class SpatialBinProcessor implements ISpatialBinProcessor {

    private static final Logger LOGGER = Logger.getLogger(SpatialBinProcessor.class);

    @Override
    public int countAndFixAllInvalidBinPolygonsInDescendants(UserContext inUserContext, MessageCollector inMessageCollector, Long inBinGkey) {
        AbstractBin bin = inBinGkey == null ? null : HibernateApi.getInstance().get(AbstractBin.class, inBinGkey);
        if (bin == null) {
            return 0;
        }
        int count = 0;
        for (AbstractBin descendant : bin.findAllDescendants()) {
            Geometry polygon = descendant.getAbnPolygon();
            if (polygon != null && !polygon.isValid()) {
                count++;
                descendant.updateBinPolygon(polygon.buffer(0));
            }
        }
        LOGGER.info("countAndFixAllInvalidBinPolygonsInDescendants: fixed " + count + " polygons under bin " + inBinGkey);
        return count;
    }
}
