/*
 * Defines LABEL, BOLLARD, SLIP and UNKNOWN as shared constants of an AtomizedEnum subclass. Each
 * static accessor hands this class object to the matching inherited static helper, so lookup by
 * name and listing as map, list or iterator all run in the base class. getMappingClassName gives
 * the persistence layer the name of its mapping class.
 */
package com.talbero.yard.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * Yard Enum class
 */



public  class BerthMarkerTypeEnum  extends  AtomizedEnum 
{

	/*
	 * Static methods
	 */

	public static BerthMarkerTypeEnum getEnum(String inName)
	{
		// Calling this static method initializes the class first, so all four constants below
		// exist before the base lookup runs; a null result from the base passes through the cast
		// unchanged.
		return (BerthMarkerTypeEnum)getEnum(BerthMarkerTypeEnum.class, inName);
	}

	public static Map getEnumMap()
	{
		return getEnumMap(BerthMarkerTypeEnum.class);
	}

	public static List getEnumList()
	{
		return getEnumList(BerthMarkerTypeEnum.class);
	}

	public static Collection getList()
	{
		// Returns the same base list as getEnumList, only typed as Collection.
		return getEnumList(BerthMarkerTypeEnum.class);
	}

	public static Iterator iterator()
	{
		return iterator(BerthMarkerTypeEnum.class);
	}

	
	
	/*
	 * Static fields
	 */

	
	

    public static final BerthMarkerTypeEnum LABEL = new BerthMarkerTypeEnum("LABEL", "atom.BerthMarkerTypeEnum.LABEL.description", "atom.BerthMarkerTypeEnum.LABEL.code", "red", "", "");
    	    
    /**
     * Like LABEL above, each constant passes its field name as key, resource keys of the form
     * atom.BerthMarkerTypeEnum.<name>.description and .code, a distinct background color, and
     * empty foreground color and icon path.
     */
    public static final BerthMarkerTypeEnum BOLLARD = new BerthMarkerTypeEnum("BOLLARD", "atom.BerthMarkerTypeEnum.BOLLARD.description", "atom.BerthMarkerTypeEnum.BOLLARD.code", "sienna", "", "");
    	    
    public static final BerthMarkerTypeEnum SLIP = new BerthMarkerTypeEnum("SLIP", "atom.BerthMarkerTypeEnum.SLIP.description", "atom.BerthMarkerTypeEnum.SLIP.code", "green", "", "");
    	    
    public static final BerthMarkerTypeEnum UNKNOWN = new BerthMarkerTypeEnum("UNKNOWN", "atom.BerthMarkerTypeEnum.UNKNOWN.description", "atom.BerthMarkerTypeEnum.UNKNOWN.code", "lightslategray", "", "");

	
 	
	// Constructor
	protected BerthMarkerTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath)
	{
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}


	// Persistence mapping class for this enum.
	@Override
	public String getMappingClassName()
	{
		// The name is a plain string the compiler never checks, so renaming or moving that
		// persistence class means updating this literal by hand.
		return "com.talbero.yard.persistence.atoms.UserTypeBerthMarkerTypeEnum";
	}


	
}
