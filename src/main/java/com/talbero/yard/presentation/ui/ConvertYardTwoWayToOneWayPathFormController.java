/*
 * Restricts the path list of the two-way-to-one-way conversion form to two graph paths. Their keys
 * come from the current ZK execution's arguments. A GraphPath domain query that returns the
 * formatted path, filtered on those keys, becomes the widget's list key.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.spatial.GraphField;
import com.talbero.yard.YardBizMetafield;

import java.io.Serializable;
import java.util.Map;

import org.zkoss.zk.ui.Executions;

@SuppressWarnings("serial")
public class ConvertYardTwoWayToOneWayPathFormController extends FormController {

    @SuppressWarnings("rawtypes")
	@Override
    protected void configure(){
        super.configure();
        filterYardPathLov();
    }

    private void filterYardPathLov(){
        CarinaLovWidget pathWidget = (CarinaLovWidget) getFormWidget(YardBizMetafield.GRE_FORMATED_PATH);
        Map params = Executions.getCurrent().getArg();
        Long pathGkey = (Long)params.get("entityGkey");
        Long otherPathGkey = (Long)params.get(YardBizMetafield.GRE_OTHER_PATH_GKEY.getFieldId());
        // The selected path and its paired other path make up the whole choice. A key absent from
        // the arguments enters the array as null.
        Serializable[] pathGkeys = {pathGkey,otherPathGkey};
        
        DomainQuery dq = QueryUtils.createDomainQuery("GraphPath")
                .addDqField(YardBizMetafield.GRE_FORMATED_PATH)
                .addDqPredicate(PredicateFactory.in(GraphField.GRE_GKEY,pathGkeys));
        pathWidget.setLovKey(LovKeyFactory.valueOf(dq));
    }
}
