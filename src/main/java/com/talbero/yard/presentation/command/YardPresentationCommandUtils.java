package com.talbero.yard.presentation.command;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.portal.ISpatialBinProcessor;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Utilities for commands used in the Yard UI
 *
 */
public class YardPresentationCommandUtils {

    /**
     * Fixes the invalid bin polygons under the given yard model, then returns true if the yard bin model is ready
     * for generating an XPS model. Returns false if no yard model gkey is given.
     */
    public static boolean yardBinModelIsReadyForXps(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey) {
        if (inYardModelGkey == null) {
            LOGGER.error("yardBinModelIsReadyForXps() - inYardModelGkey is null");
            return false;
        }
        ISpatialBinProcessor spatialBinProcessor = (ISpatialBinProcessor) PortalApplicationContext.getBean("spatialBinProcessor");
        // The gkey is cast to Long, so a gkey of any other type throws ClassCastException.
        // Polygons are repaired before the readiness check so fixable geometry does not fail it.
        spatialBinProcessor.countAndFixAllInvalidBinPolygonsInDescendants(inUserContext, inMessageCollector, (Long) inYardModelGkey);

        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        // The readiness check writes to a fresh collector, so its messages are dropped and only
        // the boolean reaches the caller; a null result counts as not ready.
        return Boolean.TRUE.equals(yardBizFacade.yardBinModelIsReadyForXps(inUserContext, MessageCollectorFactory.createMessageCollector(), inYardModelGkey));
    }
    //============================================= private stuff ========================================================

    private static final Logger LOGGER = Logger.getLogger(YardPresentationCommandUtils.class);
}
