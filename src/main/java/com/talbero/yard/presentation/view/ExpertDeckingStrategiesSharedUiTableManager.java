/*
 * Lists expert decking strategies. It fetches shared parameter rows and yard details from the yard
 * business facade, then keeps only rows whose id maps to a decking depart mode. The facade fills
 * two collections passed in: sharedParamList with parameter rows, and yardInfoMap with a yard id
 * and name per yard key. Each kept row is copied into a new value object holding the strategy key,
 * yard key, yard id and name, strategy id, name and depart mode.
 */
package com.talbero.yard.presentation.view;

import com.talbero.argo.XpsField;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.business.decking.DeckingPenaltyParameters;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.web.YardGuiMetafield;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

public class ExpertDeckingStrategiesSharedUiTableManager extends AbstractSharedUiTableManager {

    /**{@inheritDoc}*/
    @Override
    public List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {

        List<ValueHolder> vhList = new ArrayList<ValueHolder>();
        List<ValueHolder> sharedParamList =  new ArrayList<ValueHolder>();
        Map<Long,Tuple<String,String>> yardInfoMap = new HashMap<Long,Tuple<String,String>>();
        IYardBizFacade yardBizFacade =  (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        //find the list of decking penalty expert strategies
        RequestContext rc = PresentationContextUtils.getRequestContext();
        // The facade fills sharedParamList and yardInfoMap in place rather than returning them, so
        // both must exist, empty, before this call.
        yardBizFacade.findSharedParametersData(rc.getUserContext(), mc, sharedParamList, yardInfoMap);

        for(ValueHolder sharedParmVh: sharedParamList)
        {
            String id = (String) sharedParmVh.getFieldValue(XpsField.SHAREDPARAMETERS_ID);
            String departModeName = DeckingPenaltyParameters.mapSharedParamIdToDeckingDepartModeName(id);

            //ignore the strategy which is not in the mapping table.
            if(!departModeName.isEmpty())
            {
                //construct a value object from VH
                Long yardKey = (Long) sharedParmVh.getFieldValue(XpsField.SHAREDPARAMETERS_YARD);
                ValueObject vao = new ValueObject("");
                vao.setFieldValue(YardGuiMetafield.ED_STRATEGY_GKEY, sharedParmVh.getFieldValue(XpsField.SHAREDPARAMETERS_GKEY));
                vao.setFieldValue(YardGuiMetafield.ED_STRATEGY_YARD, yardKey);
                // The map's tuple holds the yard id first and the yard name second, looked up by
                // the row's yard key.
                vao.setFieldValue(YardGuiMetafield.ED_STRATEGY_YARD_ID, yardInfoMap.get(yardKey).getFirst());
                vao.setFieldValue(YardGuiMetafield.ED_STRATEGY_YARD_NAME, yardInfoMap.get(yardKey).getSecond());
                vao.setFieldValue(YardGuiMetafield.ED_STRATEGY_ID, sharedParmVh.getFieldValue(XpsField.SHAREDPARAMETERS_ID));
                // The value object is set as its own primary key, so each row is identified by the
                // object itself.
                vao.setEntityPrimaryKey(vao);

                String strategyName = (String) sharedParmVh.getFieldValue(XpsField.SHAREDPARAMETERS_NAME);
                // StringUtils.isEmpty treats both null and an empty string as missing, so either
                // one falls back to the default strategy name.
                if(StringUtils.isEmpty(strategyName))
                {
                    //If the NAME field of decking strategy is empty, then use the default strategy name for the client
                    strategyName = SharedParameters.getDefaultStrategyName();
                }
                vao.setFieldValue(YardGuiMetafield.ED_STRATEGY_NAME, strategyName);
                vao.setFieldValue(YardGuiMetafield.ED_STRATEGY_DEPART_MODE, departModeName);
                vhList.add(vao);
            }
        }
        // Rows keep the order in which the facade listed them, minus unmapped strategies; no
        // ordering is set here.
        return vhList;
    }
}
