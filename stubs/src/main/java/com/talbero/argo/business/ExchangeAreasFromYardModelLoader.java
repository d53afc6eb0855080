/* Stand-in for the argo module's business request "argLoadExchangeAreasFromYardModel", which is not in this tree. */
package com.talbero.argo.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.spatial.BinField;
import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.function.BiConsumer;

/**
 * Loads the exchange areas of the yard (request parameter yrdGkey) from its yard model: the model's transfer zone
 * blocks; answers their names as the return value. A yard that is missing or has no model is an error.
 */
public class ExchangeAreasFromYardModelLoader implements BiConsumer<BizRequest, BizResponse> {
    private static final Logger LOGGER = Logger.getLogger(ExchangeAreasFromYardModelLoader.class);

    @Override
    public void accept(BizRequest inRequest, BizResponse inResponse) {
        Yard yard = HibernateApi.getInstance().get(Yard.class, inRequest.getParameter(ArgoField.YRD_GKEY.getFieldId()));
        if (yard == null || yard.getYrdBinModel() == null) {
            throw BizFailure.create("No yard model to load exchange areas from for yard " + inRequest.getParameter(ArgoField.YRD_GKEY.getFieldId()));
        }
        ArrayList<String> areas = new ArrayList<>();
        for (Object block : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("AbstractYardBlock")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, yard.getYrdBinModel().getAbnGkey())))) {
            Object type = ((HibernatingEntity) block).getFieldValue(MetafieldIdFactory.valueOf("ayblkBlockType"));
            if (type instanceof AtomizedEnum && ((AtomizedEnum) type).getKey().startsWith("TRANSFER_ZONE")) {
                areas.add((String) ((HibernatingEntity) block).getFieldValue(BinField.ABN_NAME));
            }
        }
        LOGGER.info("yard " + yard.getYrdId() + ": " + areas.size() + " exchange areas loaded from its yard model");
        inResponse.setReturnValue(areas);
    }
}
