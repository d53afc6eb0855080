/*
 * Makes field reads on a unit value object fall back to related entities. A field missing here,
 * other than the cache's most-recent-update field, is read through the related entity that its
 * qualified-id prefix selects. Fields that are present, and missing fields with no known prefix,
 * are read from the local value map. That map read returns the entity primary key when nothing is
 * stored under the generic primary-key id or under this entity's own primary-key field.
 */
package com.talbero.yard.cache;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.util.UnitValueObjectDecorator;

import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class TestUnitValueObjectDecorator extends UnitValueObjectDecorator {


	public TestUnitValueObjectDecorator(String inEntityName, ValueHolder inValueHolder) {
		super(inEntityName, inValueHolder);
	}

	public TestUnitValueObjectDecorator(ValueObject inValueObject) {
		super(inValueObject);
	}
	
	@Override
	@Nullable
	public Object getFieldValue(MetafieldId inMetaId) {
		boolean isFieldPresent = isFieldPresent(inMetaId);
		// The most-recent-update id never goes through a related entity, even when it is absent.
		// It goes straight to the map, so it can come back null.
		if(isFieldPresent == false
				&& ! IEntityCache.MOST_RECENT_UPDATE_FOR_CACHED_ENTITY.equals(inMetaId)) {
			String relatedFieldEntityName = getRelatedFieldEntityName(inMetaId);
			if(relatedFieldEntityName != null) {
				Object value = super.getFieldValue(inMetaId, relatedFieldEntityName, null);
				return value;
			} else {
				return getFieldValueFromMap(inMetaId);
			}
		}
		return getFieldValueFromMap(inMetaId);
	}
	
	private Object getFieldValueFromMap(MetafieldId inMetaId) {
		Object value = getValueMap().get(inMetaId);
		if(value == null) {
			if(MetafieldId.PRIMARY_KEY.equals(inMetaId)) {
				value = getEntityPrimaryKey();
			} else if(getPrimaryKeyField() != null) {
				if(getPrimaryKeyField().equals(inMetaId)) {
					value = getEntityPrimaryKey();
				}
			}
		}
		return value;
	}
	
	/**
	 * Prefix order matters: 'eqtyp' and 'eqs' are tested before the bare 'eq', so an id such as
	 * 'eqsXyz' gives EquipmentState, not Equipment. Both 'unit' and 'ue' give Unit. An unmatched
	 * prefix logs an error and returns null, which sends getFieldValue back to the value map.
	 */
	public String getRelatedFieldEntityName(MetafieldId inMetafieldId) {
		String fieldName = inMetafieldId.getQualifiedId();
		if(fieldName.startsWith("ufv")) {
			return "UnitFacilityVisit";
		} else if(fieldName.startsWith("wi") || fieldName.startsWith("mvhs")) {
			return "WorkInstruction";
		} else if(fieldName.startsWith("unit")) {
			return "Unit";
		} else if(fieldName.startsWith("ue")) {
			return "Unit";
		} else if(fieldName.startsWith("gds")) {
			return "GoodsBase";
		} else if(fieldName.startsWith("eqtyp")) {
			return "EquipType";
		} else if(fieldName.startsWith("eqs")) {
			return "EquipmentState";
		} else if(fieldName.startsWith("eq")) {
			return "Equipment";
		}
		LOGGER.error("getRelatedFieldEntityName: Could not derive the 'EntityOfName' for field[" + fieldName + "]");
		return null;
	}
	
	private static Map<MetafieldId, String> _ufvRelatedFieldToEntityNameMap = null;
	private static final Logger LOGGER = Logger.getLogger(TestUnitValueObjectDecorator.class);
}
