/*
 * Registers string-to-value converters used when importing yard entities, one for each target
 * type: bin types, geometries and a set of yard and compass enumerations. Each resolver takes a
 * property name and its text value and returns the typed object. When the text cannot be
 * converted, it throws the BizViolation built by AbstractSnxEntityImporter.invalidValue, which
 * names that property and value. The resolvers keep no state between calls, so the registry can
 * call them in any order and any number of times.
 */
package com.talbero.yard.business;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.snx.AbstractPropertyResolverProvider;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.argo.business.snx.IPropertyResolver;
import com.talbero.argo.util.IPropertyResolverRegistry;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.DynamicTrafficModeEnum;
import com.talbero.yard.business.atoms.HeapCheKindEnum;
import com.talbero.yard.business.atoms.ReeferMonitorSortKeyEnum;
import com.talbero.yard.business.atoms.ReeferMonitorSortOrderEnum;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.TrafficDirectionEnum;
import com.talbero.yard.business.atoms.YardBinAccessEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

public class YardPropertyResolverProvider extends AbstractPropertyResolverProvider {

	
	/**
	 * Adds thirteen resolvers to the given registry, each keyed by the class of the value it
	 * produces.
	 */
	@Override
	public void register(IPropertyResolverRegistry inRegistry) {
		
		inRegistry.put(BinType.class,   new IPropertyResolver() {
            public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
            	// Looks the bin type up by its text; a null result means no bin type matches, and
            	// the import is rejected rather than storing a null reference.
            	BinType binType = BinType.findBinType(inPropertyValue);
                if (binType == null)
                    throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
                return binType;
            }
        });
		
		
		// Parses the value as well-known text into a JTS Geometry, for example 'POINT (10 20)' or
		// a closed ring such as 'POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))'.
		inRegistry.put(Geometry.class,    new IPropertyResolver() {
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				try {
					// A new WKTReader is created on every call, so no reader is shared between
					// imports.
					WKTReader reader = new WKTReader();
					Geometry geom = reader.read(inPropertyValue);
					return geom;
				} catch (ParseException e) {
					// Malformed text such as 'POLYGON ((0 0' raises ParseException, which becomes
					// the same invalid-value BizViolation the other resolvers throw, so callers
					// see one failure type whatever the target class.
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
			}
		});
		
		// This and each enum resolver below follow one pattern: getEnum maps the text to a
		// constant, and a null return, meaning the text names no constant, is rejected.
		inRegistry.put(YardBlockTypeEnum.class,    new IPropertyResolver() {
			
			public Object resolve(String inPropertyName, String inPropertyValue)    throws BizViolation {
				
				YardBlockTypeEnum ret = YardBlockTypeEnum.getEnum(inPropertyValue);
				
				if (ret == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				
				return ret;
			}
		});
		
		inRegistry.put(YardBlockPurposeEnum.class,    new IPropertyResolver() {
						
			public Object resolve(String inPropertyName, String inPropertyValue)    throws BizViolation{
				YardBlockPurposeEnum ret = YardBlockPurposeEnum.getEnum(inPropertyValue);
				
				if (ret == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				
				return ret;
			}
			
		});
		
		// CompassDirectionEnum comes from the argo atoms rather than the yard atoms but is
		// resolved the same way.
		inRegistry.put(CompassDirectionEnum.class,    new IPropertyResolver() {
			
			public Object resolve(String inPropertyName, String inPropertyValue)    throws BizViolation{
				
				CompassDirectionEnum ret = CompassDirectionEnum.getEnum(inPropertyValue);
				
				if (ret == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				
				return ret;
			}
		});
		
		
		inRegistry.put(HeapCheKindEnum.class,    new IPropertyResolver() {
			
			public Object resolve(String inPropertyName, String inPropertyValue)    throws BizViolation {
				
				HeapCheKindEnum ret = HeapCheKindEnum.getEnum(inPropertyValue);
				
				if (ret == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				
				return ret;
			}
			
		});
		
		inRegistry.put(DynamicTrafficModeEnum.class,    new IPropertyResolver() {
			
			public Object resolve(String inPropertyName, String inPropertyValue)    throws BizViolation {
				
				DynamicTrafficModeEnum ret = DynamicTrafficModeEnum.getEnum(inPropertyValue);
				
				if (ret == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				
				return ret;
			}
			
		});
		
		inRegistry.put(BerthMarkerTypeEnum.class,    new IPropertyResolver() {
			
			public Object resolve(String inPropertyName, String inPropertyValue)    throws BizViolation {
				
				BerthMarkerTypeEnum ret = BerthMarkerTypeEnum.getEnum(inPropertyValue);
				
				if (ret == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				
				return ret;
			}
		});
		
		// Sort key and sort order are distinct types, so each gets its own registry entry and its
		// own lookup.
		inRegistry.put(ReeferMonitorSortKeyEnum.class,    new IPropertyResolver() {
			
			public Object resolve(String inPropertyName, String inPropertyValue)    throws BizViolation {
				
				ReeferMonitorSortKeyEnum ret = ReeferMonitorSortKeyEnum.getEnum(inPropertyValue);
				
				if (ret == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				
				return ret;
			}
			
		});
		
		inRegistry.put(ReeferMonitorSortOrderEnum.class,    new IPropertyResolver() {
			
			public Object resolve(String inPropertyName, String inPropertyValue)    throws BizViolation {
				
				ReeferMonitorSortOrderEnum ret = ReeferMonitorSortOrderEnum.getEnum(inPropertyValue);
				
				if (ret == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				
				return ret;
			}
			
		});
		
		inRegistry.put(YardBinAccessEnum.class,    new IPropertyResolver() {
			
			public Object resolve(String inPropertyName, String inPropertyValue)    throws BizViolation {
				
				YardBinAccessEnum ret = YardBinAccessEnum.getEnum(inPropertyValue);
				
				if (ret == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				
				return ret;
			}
			
		});
		
		inRegistry.put(TrafficDirectionEnum.class,    new IPropertyResolver() {
			
			public Object resolve(String inPropertyName, String inPropertyValue)    throws BizViolation {
				
				TrafficDirectionEnum ret = TrafficDirectionEnum.getEnum(inPropertyValue);
				
				if (ret == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				
				return ret;
			}
			
		});
		
		// Last registration; another convertible type is supported by adding a put with a resolver
		// of the same shape before this method ends.
		inRegistry.put(TZBlockAssociationEnum.class,    new IPropertyResolver() {
			
			public Object resolve(String inPropertyName, String inPropertyValue)    throws BizViolation {
				
				TZBlockAssociationEnum ret = TZBlockAssociationEnum.getEnum(inPropertyValue);
				
				if (ret == null) {
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				
				return ret;
			}
			
		});
		
					
				
	}

}
