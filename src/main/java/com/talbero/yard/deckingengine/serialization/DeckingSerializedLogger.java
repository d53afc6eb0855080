/*
 * Writes decking problem data to the log as a serialized node, but only when the additional
 * decking diagnostics setting is on for the user context bound to the current thread. The boolean
 * result tells the caller whether anything was written.
 */
package com.talbero.yard.deckingengine.serialization;

import com.talbero.argo.ContextHelper;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.portal.UserContext;
import com.talbero.yard.YardConfig;
import com.talbero.yard.deckingengine.model.DeckingProblemData;

import java.io.IOException;

import org.apache.log4j.Logger;

public class DeckingSerializedLogger {

    private static final Logger LOGGER = Logger.getLogger(DeckingSerializedLogger.class);

    public static boolean saveSerializedDeckingProblemData(DeckingProblemData inDpData) throws IOException {
        if (isDeckingXmlSavingAllowed()) {

            // Two delimiter lines before and after the node make the serialized block easy to find
            // and cut out of the log.
            String delimiterStr = "<!-- ================================================== -->";

            LOGGER.info(delimiterStr);
            LOGGER.info(delimiterStr);
            BentoNode bento = DeckingSerializationUtils.deckingProblemDataToBentoNode(inDpData);
            LOGGER.info(bento);
            LOGGER.info(delimiterStr);
            LOGGER.info(delimiterStr);

            return true;
        }
        else
            return false;
    }

    public static boolean isDeckingXmlSavingAllowed() {
        UserContext userContext = ContextHelper.getThreadUserContext();
        return YardConfig.ADDITIONAL_DECKING_DIAGNOSTICS.isOn(userContext);
    }
}
