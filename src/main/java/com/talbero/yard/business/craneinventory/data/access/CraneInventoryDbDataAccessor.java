/*
 * Answers the same crane inventory lookups as the cache accessor, but runs the parent's domain
 * queries through HibernateApi against the database. findOccupants asks only for the twelve
 * occupant fields and groups the rows by point of work. isContainerAtBackreach uses an existence
 * check. findOccupantsByBin loads full entities and converts each entity's value object.
 */
package com.talbero.yard.business.craneinventory.data.access;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.ICranePositionOccupant;
import com.talbero.yard.business.atoms.CraneSlotTypeEnum;
import com.talbero.yard.business.model.CraneSlotOccupant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Implementation of {@link ICraneInventoryDataAccessor} using {@link HibernateApi}
 * </p>
 */
public class CraneInventoryDbDataAccessor extends AbstractCraneInventoryDataAccessor {
	public static final String BEAN_ID = "craneInventoryDbDataAccessor";

	/**
	 * Pre-filling each requested gkey with an empty list keeps addToOccupantMap from hitting a
	 * missing key. It also means a point of work with no occupants gets an empty list.
	 */
	@Override
	public Map<Long, List<ICranePositionOccupant>> findOccupants(List<Long> inPowGkeys, List<CraneSlotTypeEnum> inCraneSlotTypeEnums) {
		//Get all crane slot occupants from the DB query
		Map<Long, List<ICranePositionOccupant>> occupantMap = new HashMap<>();
		//Initialize the map using the pow gkeys list
		inPowGkeys.forEach((powGkey) -> occupantMap.put(powGkey, new ArrayList<>()));

		DomainQuery dq = getDomainQuery(inPowGkeys, inCraneSlotTypeEnums);

		// These are exactly the fields get reads from a value holder; dropping one here means get
		// reads a field the row was not asked for.
		MetafieldIdList metafieldIds = new MetafieldIdList(new MetafieldId[]{YardField.CSO_GKEY, YardField.CSO_POW_GKEY,
				YardField.CSO_OPERATIONAL_POS_ID, YardField.CSO_SLOT_TYPE, YardField.CSO_UNIT_REFERENCE,
				YardField.CSO_UFV_GKEY, YardField.CSO_UNIT_ID, YardField.CSO_CHE_GKEY, YardField.CSO_BLOCKED,
				YardField.CSO_POSITION_BIN, YardField.CSO_POSITION_TIER, YardField.CSO_CHANGED});
		dq.addDqFields(metafieldIds);
		QueryResult csoQr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		//For each result row, add the crane slot occupant to its POW's list
		if (csoQr.getTotalResultCount() != 0) {
			// Rows are read by index from zero up to the total result count, and each one is
			// grouped under its point of work.
			for (int i = 0; i < csoQr.getTotalResultCount(); i++) {
				ValueHolder csoVh = csoQr.getValueHolder(i);
				addToOccupantMap(occupantMap, csoVh);
			}
		}
		return occupantMap;
	}

	@Override
	public boolean isContainerAtBackreach(@NotNull String inCtrId) {
		DomainQuery dq = getContainerAtBackreachQuery(inCtrId);
		// Asks the database only whether a matching row exists, so no occupant data is loaded.
		return HibernateApi.getInstance().existsByDomainQuery(dq);
	}

	@Override
	public List<ICranePositionOccupant> findOccupantsByBin(@NotNull Long inBinGkey) {
		List<ICranePositionOccupant> occupants = new ArrayList<>();
		DomainQuery dq = getCsoPositionsByBinQuery(inBinGkey);
		// Loads whole CraneSlotOccupant entities instead of a field list, then reuses get on each
		// entity's value object, so that object must expose the same CSO fields.
		List<CraneSlotOccupant> csoList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		for (CraneSlotOccupant cso : csoList) {
			occupants.add(get(cso.getValueObject()));
		}
		return occupants;
	}
}
