/*
 * Builds the CHE location table from the last known CHE positions that the CHE location store
 * holds for the yard in the current request. createCustomModel resolves the yard key, sets an
 * ascending sort on CHE id, and then has getLatestCheLocationsAsVh turn each stored location into
 * one row.
 */
package com.talbero.yard.presentation.view;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.portal.CheLastLocation;
import com.talbero.argo.portal.store.ICheLocationStore;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.query.common.api.SortSequence;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * CheLocationSharedUiTableManager  this is used for retrieving and sorting the last known CHE locations from the CHE location store
 */
public class CheLocationSharedUiTableManager extends AbstractSharedUiTableManager {

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public List<ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        ICheLocationStore cheLocationStore = (ICheLocationStore) PortalApplicationContext.getBean("cheLocationStore");
        // The store is queried by a Long yard key. With no yard in scope, a yard-scope-required
        // failure is thrown before the store is read.
        Long yardKey = (Long) ContextHelper.getYardKey(getRequestContext());
        if (yardKey == null) {
            throw BizFailure.create(ArgoPropertyKeys.YARD_SCOPE_REQUIRED, null);
        }
        // The sort is set before the rows are returned so the table orders them ascending by CHE
        // id; for example, ids B2 then A1 display as A1, B2.
        setListOrdering();
        return getLatestCheLocationsAsVh(cheLocationStore.getCheLastLocations(yardKey));
    }

    /**
     * Produces one row per location, in the collection's iteration order; an empty collection
     * gives an empty list.
     */
    private List<ValueHolder> getLatestCheLocationsAsVh(Collection<CheLastLocation> inLastLocations) {
        List<ValueHolder> valueHolders = new ArrayList<>();
        for (CheLastLocation cheLastLocation : inLastLocations) {
            // The CHE key serves as the row's primary key, so each CHE has its own
            // key.
            ValueObject valueObject = new ValueObject("ChePositions");
            valueObject.setEntityPrimaryKey(cheLastLocation.getCheGkey());
            valueObject.setFieldValue(ArgoField.CHE_ID, cheLastLocation.getCheId());
            valueObject.setFieldValue(ArgoField.CHE_GKEY, cheLastLocation.getCheGkey());
            valueObject.setFieldValue(ArgoField.CHE_SHORT_NAME, cheLastLocation.getCheName());
            // The nearest bin is shown as the last position. The bin key, GPS latitude and
            // longitude, update time and X/Y coordinates are kept in separate fields of the same
            // row.
            valueObject.setFieldValue(ArgoField.CHE_LAST_POSITION, cheLastLocation.getNearestBin());
            valueObject.setFieldValue(ArgoBizMetafield.CHE_TYPE, cheLastLocation.getCheType());
            valueObject.setFieldValue(ArgoBizMetafield.CHE_LAST_POSITION_GKEY, cheLastLocation.getBinGkey());
            valueObject.setFieldValue(ArgoBizMetafield.CHE_GPS_LATITUDE, cheLastLocation.getLatitude());
            valueObject.setFieldValue(ArgoBizMetafield.CHE_GPS_LONGITUDE, cheLastLocation.getLongitude());
            valueObject.setFieldValue(ArgoBizMetafield.CHE_LAST_UPDATED, cheLastLocation.getUpdated());
            valueObject.setFieldValue(ArgoBizMetafield.CHE_X_COORD, cheLastLocation.getX());
            valueObject.setFieldValue(ArgoBizMetafield.CHE_Y_COORD, cheLastLocation.getY());
            valueHolders.add(valueObject);
        }
        return valueHolders;
    }

    protected void setListOrdering() {
        setOrderings(new SortSequence(new Ordering[]{new Ordering(Ordering.asc(ArgoGuiMetafield.CHE_ID))}));
    }
}
