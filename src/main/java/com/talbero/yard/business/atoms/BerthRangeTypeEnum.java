/*
 * Defines DIVISION, TERMINAL, USER and UNKNOWN as shared constants of an AtomizedEnum subclass.
 * The static methods only pass this class object to the inherited static helpers, which do the
 * lookup by name and build the map, list or iterator of constants. getMappingClassName names the
 * class the persistence layer uses for this type.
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



public  class BerthRangeTypeEnum  extends  AtomizedEnum 
{

	/*
	 * Static methods
	 */

	public static BerthRangeTypeEnum getEnum(String inName)
	{
		// Because this is a static method of this class, calling it initializes the class and its
		// four constants before the base lookup; the cast passes a null result through as null.
		return (BerthRangeTypeEnum)getEnum(BerthRangeTypeEnum.class, inName);
	}

	public static Map getEnumMap()
	{
		return getEnumMap(BerthRangeTypeEnum.class);
	}

	public static List getEnumList()
	{
		return getEnumList(BerthRangeTypeEnum.class);
	}

	public static Collection getList()
	{
		// Same call as getEnumList, exposed under a Collection return type.
		return getEnumList(BerthRangeTypeEnum.class);
	}

	public static Iterator iterator()
	{
		return iterator(BerthRangeTypeEnum.class);
	}

	
	
	/*
	 * Static fields
	 */

	
	

    public static final BerthRangeTypeEnum DIVISION = new BerthRangeTypeEnum("DIVISION", "atom.BerthRangeTypeEnum.DIVISION.description", "atom.BerthRangeTypeEnum.DIVISION.code", "red", "", "");
    	    
    /**
     * As with DIVISION, every constant uses its field name as key and as the middle part of both
     * atom.BerthRangeTypeEnum resource keys, sets its own background color, and leaves foreground
     * color and icon path empty.
     */
    public static final BerthRangeTypeEnum TERMINAL = new BerthRangeTypeEnum("TERMINAL", "atom.BerthRangeTypeEnum.TERMINAL.description", "atom.BerthRangeTypeEnum.TERMINAL.code", "sienna", "", "");
    	    
    public static final BerthRangeTypeEnum USER = new BerthRangeTypeEnum("USER", "atom.BerthRangeTypeEnum.USER.description", "atom.BerthRangeTypeEnum.USER.code", "darkslateblue", "", "");
    	    
    public static final BerthRangeTypeEnum UNKNOWN = new BerthRangeTypeEnum("UNKNOWN", "atom.BerthRangeTypeEnum.UNKNOWN.description", "atom.BerthRangeTypeEnum.UNKNOWN.code", "lightslategray", "", "");

	
 	
	// Constructor
	protected BerthRangeTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath)
	{
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}


	// Persistence mapping class for this enum.
	@Override
	public String getMappingClassName()
	{
		// Held as a string literal rather than a Class reference, so a wrong or outdated name is
		// not caught at compile time.
		return "com.talbero.yard.persistence.atoms.UserTypeBerthRangeTypeEnum";
	}


	
}
