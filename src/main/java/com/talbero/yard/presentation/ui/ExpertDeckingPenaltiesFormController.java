/*
 * Supplies the values for the expert decking penalties form. A Long key is loaded through the base
 * controller. A value object passed in directly gets a formatted penalties text added before it is
 * returned. That text comes from penalty data the yard business facade returns for the strategy's
 * id and yard, picked out by the strategy name.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.web.YardGuiMetafield;

import java.io.Serializable;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("serial")
public class ExpertDeckingPenaltiesFormController extends FormController {

	@Override
	public ValueHolder fetchCurrentValues(Serializable inEntityGkey) throws BizViolation {
		if (inEntityGkey instanceof Long) {
			return super.fetchCurrentValues(inEntityGkey);
		} else if (inEntityGkey == null) {
			return null;
		} else if (inEntityGkey instanceof ValueObject) {
			ValueObject vo = (ValueObject) inEntityGkey;
			String formattedPenaltiesStr = createEDPenaltiesFormattedString(vo);
			// If no penalties text can be built, the value object is returned without the
			// formatted field.
			if (formattedPenaltiesStr != null) {
				vo.setFieldValue(YardGuiMetafield.ED_FORMATTED_STRATEGY_PENALTIES, formattedPenaltiesStr);
			}
			return vo;
		} else {
			return null;
		}
	}

    /**
     * @param inEDStrategyVh the parametrized value holder for an expert decking strategy
     * @return formatted string representation of the strategy's penalties.
     * Like so:
     * <pre>
     *    20'	5
     *    40'	3
     * </pre>
     * The above example represents a strategy with 2 penalties defined: 5 for 20' and 3 for 40'
     */
    @Nullable
    private static String createEDPenaltiesFormattedString(ValueHolder inEDStrategyVh) {
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        RequestContext rc = PresentationContextUtils.getRequestContext();
        // The strategy id and yard are read from the value holder. The result maps strategy names
        // to penalty maps of label to penalty text.
        Map<String, Map<String, String>> paramMap = yardBizFacade.getSharedParamrtersPenaltyData(rc.getUserContext(), mc, (String)
                inEDStrategyVh.getFieldValue(YardGuiMetafield.ED_STRATEGY_ID), (Long) inEDStrategyVh.getFieldValue(YardGuiMetafield.ED_STRATEGY_YARD));
        // A null map from the facade, or no entry for the strategy name, makes the whole result
        // null.
        if (paramMap == null) {
            return null;
        }
        Map<String, String> penaltiesMap = paramMap.get((String) inEDStrategyVh.getFieldValue(YardGuiMetafield.ED_STRATEGY_NAME));
        if (penaltiesMap == null) {
            return null;
        }
        StringBuilder formattedPenalties = new StringBuilder();

        SortedSet<String> keys = new TreeSet<String>(penaltiesMap.keySet()); // penalties listed in key order
        for (String key : keys) {
			String value = penaltiesMap.get(key);
			// Values the decking data treats as NaN are shown as a fixed placeholder instead.
			if (DeckingProblemData.isDeckingPenaltyStringNaN(value)) {
				value = "XXXXXX";
			}
			// Each penalty becomes one line: three spaces, the key, a tab, the value and a
			// newline. For example, key 20' with value 5 gives "   20'", a tab, then 5.
			formattedPenalties.append("   ").append(key).append("\t").append(value).append("\n");
		}

        return formattedPenalties.toString();
    }


    private static final Logger LOGGER = Logger.getLogger(ExpertDeckingPenaltiesFormController.class);
}
