/*
 * Defines LEFT, RIGHT and UNKNOWN as shared constants of an AtomizedEnum subclass. The static
 * methods pass this class object to the inherited static helpers for lookup by name and for map,
 * list and iterator listings. getMappingClassName names the persistence mapping class.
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



public  class LinearOriginEnum  extends  AtomizedEnum 
{

	/*
	 * Static methods
	 */

	public static LinearOriginEnum getEnum(String inName)
	{
		// Calling this static method initializes the class, creating the three constants before
		// the base lookup runs; a null result passes through the cast.
		return (LinearOriginEnum)getEnum(LinearOriginEnum.class, inName);
	}

	public static Map getEnumMap()
	{
		return getEnumMap(LinearOriginEnum.class);
	}

	public static List getEnumList()
	{
		return getEnumList(LinearOriginEnum.class);
	}

	public static Collection getList()
	{
		// Same result as getEnumList, returned as a Collection.
		return getEnumList(LinearOriginEnum.class);
	}

	public static Iterator iterator()
	{
		return iterator(LinearOriginEnum.class);
	}

	
	
	/*
	 * Static fields
	 */

	
	

    public static final LinearOriginEnum LEFT = new LinearOriginEnum("LEFT", "atom.LinearOriginEnum.LEFT.description", "atom.LinearOriginEnum.LEFT.code", "red", "", "");
    	    
    /**
     * Each constant uses its field name as key and inside both atom.LinearOriginEnum resource
     * keys, with its own background color and empty foreground color and icon path.
     */
    public static final LinearOriginEnum RIGHT = new LinearOriginEnum("RIGHT", "atom.LinearOriginEnum.RIGHT.description", "atom.LinearOriginEnum.RIGHT.code", "green", "", "");
    	    
    public static final LinearOriginEnum UNKNOWN = new LinearOriginEnum("UNKNOWN", "atom.LinearOriginEnum.UNKNOWN.description", "atom.LinearOriginEnum.UNKNOWN.code", "lightslategray", "", "");

	
 	
	// Constructor
	protected LinearOriginEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath)
	{
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}


	// Persistence mapping class for this enum.
	@Override
	public String getMappingClassName()
	{
		// This string is not checked by the compiler, so it must be changed by hand if the
		// persistence class is renamed or moved.
		return "com.talbero.yard.persistence.atoms.UserTypeLinearOriginEnum";
	}


	
}
