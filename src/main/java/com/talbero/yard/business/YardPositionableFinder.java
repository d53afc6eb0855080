/*
 * Builds the list of positionables visible in a set of yard bins or stacks for a time frame,
 * combining unit facility visits with work instructions. A unit-visit query is narrowed to active
 * visits that are neither departed nor retired and is run through the inherited
 * getVisiblePositionables. A work-instruction query for the same keys and time frame is then
 * handed, with that same list, to addWiPositionables, and the list is returned.
 */
package com.talbero.yard.business;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.PositionableFinder;
import com.talbero.inventory.business.units.PositionableQueryManager;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.api.IYardPositionableFinder;

import java.io.Serializable;
import java.util.List;

public class YardPositionableFinder extends PositionableFinder implements IYardPositionableFinder {

	
	@Override
	public final List<IPositionable> getYardVisiblePositionables(List<Serializable> inOwningBinGkeys, TimeFrame inTimeFrame, MetafieldIdList inFieldList, boolean inKeysAreYrdStacks) {
		
		DomainQuery ufvQuery = PositionableQueryManager.getUfvsDq(inOwningBinGkeys, inKeysAreYrdStacks);
		ufvQuery.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
		// Excludes visits whose transit state is S70_DEPARTED or S99_RETIRED, so a visit still
		// marked active in either of those states is left out.
		ufvQuery.addDqPredicate(PredicateFactoryBase.not(
				PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[]{UfvTransitStateEnum.S70_DEPARTED, UfvTransitStateEnum.S99_RETIRED})));
		
		
		// Both predicates are added before this call runs the query, so only visits passing both
		// filters are turned into positionables.
		List<IPositionable> unitPositionables = getVisiblePositionables(ufvQuery, inOwningBinGkeys, inTimeFrame, inFieldList, inKeysAreYrdStacks);
        DomainQuery wiQuery = PositionableQueryManager.getWisDq(inOwningBinGkeys, inKeysAreYrdStacks);
            // The query returned by decorateWiDqForTimeFrame is the one used from here on, so the
            // reassignment must stay.
            wiQuery = PositionableQueryManager.decorateWiDqForTimeFrame(wiQuery, inTimeFrame);
            wiQuery.addDqFields(POSITIONABLE_FIELD_LIST);
        // The unit list is passed in and then returned as the result, so whatever this call adds
        // to it is part of what callers receive.
        addWiPositionables(inFieldList, unitPositionables, wiQuery);
        
        return unitPositionables;
	}
}
