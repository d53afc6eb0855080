/*
 * Defines ROW and COLUMN as shared constants of an AtomizedEnum subclass. Static accessors pass
 * this class object to the inherited static helpers for lookup by name and for map, list and
 * iterator listings, and getMappingClassName names the persistence mapping class.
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



public  class ReeferMonitorSortKeyEnum  extends  AtomizedEnum 
{

	/*
	 * Static methods
	 */

	public static ReeferMonitorSortKeyEnum getEnum(String inName)
	{
		// Calling this static method initializes the class and both constants first; a null from
		// the base lookup passes through the cast.
		return (ReeferMonitorSortKeyEnum)getEnum(ReeferMonitorSortKeyEnum.class, inName);
	}

	public static Map getEnumMap()
	{
		return getEnumMap(ReeferMonitorSortKeyEnum.class);
	}

	public static List getEnumList()
	{
		return getEnumList(ReeferMonitorSortKeyEnum.class);
	}

	public static Collection getList()
	{
		// Identical to getEnumList apart from the Collection return type.
		return getEnumList(ReeferMonitorSortKeyEnum.class);
	}

	public static Iterator iterator()
	{
		return iterator(ReeferMonitorSortKeyEnum.class);
	}

	
	
	/*
	 * Static fields
	 */

	
	

    public static final ReeferMonitorSortKeyEnum ROW = new ReeferMonitorSortKeyEnum("ROW", "atom.ReeferMonitorSortKeyEnum.ROW.description", "atom.ReeferMonitorSortKeyEnum.ROW.code", "", "", "");
    	    
    /**
     * Unlike the other types, both constants pass empty strings for background color as well as
     * foreground color and icon path, and there is no UNKNOWN constant.
     */
    public static final ReeferMonitorSortKeyEnum COLUMN = new ReeferMonitorSortKeyEnum("COLUMN", "atom.ReeferMonitorSortKeyEnum.COLUMN.description", "atom.ReeferMonitorSortKeyEnum.COLUMN.code", "", "", "");

	
 	
	// Constructor
	protected ReeferMonitorSortKeyEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath)
	{
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}


	// Persistence mapping class for this enum.
	@Override
	public String getMappingClassName()
	{
		// The compiler does not check this literal, so it must match the persistence class name
		// exactly.
		return "com.talbero.yard.persistence.atoms.UserTypeReeferMonitorSortKeyEnum";
	}


	
}
