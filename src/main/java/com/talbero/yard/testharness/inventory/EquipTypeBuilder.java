/*
 * Adds equipment-type settings to any property builder: typed keys name each property, and default
 * methods store values under them through withPropertyUnmodifiable and return the builder so calls
 * can be chained. The length shortcuts funnel into withNominalLength, withReeferType records the
 * ISO group alongside the reefer type, and isReefer reads the stored reefer type back through
 * findResource.
 */
package com.talbero.yard.testharness.inventory;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.framework.util.typedkey.PropertyBuilder;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

/**
 * EquipTypeBuilder: equipment type properties for unit builders
 *
 */
public interface EquipTypeBuilder<B extends PropertyBuilder> extends PropertyBuilder<B> {

	/**
	 * Keys under which the default methods below store their values; EQUIP_TYPE_ID holds the code
	 * passed to withEquipCode.
	 */
	TypedKey<String> EQUIP_TYPE_ID = TypedKey.stringKey( "EQUIP_TYPE_ID" ).avoidKeyCollisions();
	TypedKey<EquipClassEnum> EQUIP_CLASS = TypedKey.forClass( EquipClassEnum.class ).avoidKeyCollisions();
	TypedKey<EquipBasicLengthEnum> BASIC_LENGTH = TypedKey.forClass( EquipBasicLengthEnum.class ).avoidKeyCollisions();
	TypedKey<EquipNominalLengthEnum> NOMINAL_LENGTH = TypedKey.forClass( EquipNominalLengthEnum.class ).avoidKeyCollisions();
	TypedKey<EquipNominalHeightEnum> NOMINAL_HEIGHT = TypedKey.forClass( EquipNominalHeightEnum.class ).avoidKeyCollisions();
	TypedKey<EquipRfrTypeEnum> REEFER_TYPE = TypedKey.forClass( EquipRfrTypeEnum.class ).avoidKeyCollisions();
	TypedKey<EquipIsoGroupEnum> ISO_GROUP = TypedKey.forClass( EquipIsoGroupEnum.class ).avoidKeyCollisions();

	/**
	 * Each length shortcut delegates to withNominalLength, so withLength40() stores NOM40 under
	 * NOMINAL_LENGTH exactly as withNominalLength(NOM40) would.
	 */
	default B withLength20() {
		return withNominalLength( EquipNominalLengthEnum.NOM20 );
	}

	default B withLength40() {
		return withNominalLength( EquipNominalLengthEnum.NOM40 );
	}

	default B withLength45() {
		return withNominalLength( EquipNominalLengthEnum.NOM45 );
	}

	default B withNominalLength( EquipNominalLengthEnum inLength ) {
		return withPropertyUnmodifiable( NOMINAL_LENGTH, inLength );
	}

	default B withNominalHeight( EquipNominalHeightEnum inHeight ) {
		return withPropertyUnmodifiable( NOMINAL_HEIGHT, inHeight );
	}

	default B withEquipCode( String inEquipCode ) {
		return withPropertyUnmodifiable( EQUIP_TYPE_ID, inEquipCode );
	}

	default B withOpenTop() {
		return withPropertyUnmodifiable( ISO_GROUP, EquipIsoGroupEnum.UT );
	}

	/**
	 * Writes ISO_GROUP first and discards that call's result, then returns the builder from the
	 * REEFER_TYPE write; withOpenTop also writes ISO_GROUP.
	 */
	default B withReeferType( EquipRfrTypeEnum inReeferType, EquipIsoGroupEnum inIsoGroup ) {
		withPropertyUnmodifiable( ISO_GROUP, inIsoGroup );
		return withPropertyUnmodifiable( REEFER_TYPE, inReeferType );
	}

	/**
	 * Any stored reefer type other than NON_RFR counts as a reefer; the lookup result is
	 * dereferenced directly, so REEFER_TYPE must have been set before this is called.
	 */
	default boolean isReefer() {
		return !findResource( REEFER_TYPE ).equals( EquipRfrTypeEnum.NON_RFR );
	}

}
