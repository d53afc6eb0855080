/* Stand-in for the platform's metafield dictionary (bean metafieldDictionary): the field definitions of the modules. */
package com.talbero.framework.metafields;

import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.MeasurementUnit;
import com.talbero.framework.util.unit.TimeUnit;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the definitions that the modules declare in their resources {@code metafields/*.xml}
 * ({@code <metafield id=".." dataUnit=".." userUnit=".." dependsOn="a,b"/>}, units named as the constants of
 * MassUnitEnum, LengthUnit or TimeUnit) and those set on it (bean property metafields); a field with none answers null.
 */
public class MetafieldDictionary implements IMetafieldDictionary {

    private static final String DEFINITIONS = "classpath*:metafields/*.xml";

    private final Map<MetafieldId, Metafield> _metafields = new ConcurrentHashMap<>();

    public MetafieldDictionary() {
        try {
            for (Resource resource : new PathMatchingResourcePatternResolver().getResources(DEFINITIONS)) {
                try (InputStream in = resource.getInputStream()) {
                    NodeList fields = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("metafield");
                    for (int i = 0; i < fields.getLength(); i++) {
                        Element field = (Element) fields.item(i);
                        MetafieldIdList dependentFields = new MetafieldIdList();
                        for (String id : field.getAttribute("dependsOn").split(",")) {
                            if (!id.trim().isEmpty()) {
                                dependentFields.add(MetafieldIdFactory.valueOf(id.trim()));
                            }
                        }
                        Measured measured = field.hasAttribute("dataUnit")
                                ? new Measured(unitOf(field.getAttribute("dataUnit")), unitOf(field.getAttribute("userUnit"))) : null;
                        MetafieldId id = MetafieldIdFactory.valueOf(field.getAttribute("id"));
                        _metafields.put(id, new Metafield(id, measured, dependentFields));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the field definitions " + DEFINITIONS, e);
        }
    }

    private static MeasurementUnit unitOf(String inName) throws ReflectiveOperationException {
        for (Class<?> units : new Class<?>[]{MassUnitEnum.class, LengthUnit.class, TimeUnit.class}) {
            try {
                return (MeasurementUnit) units.getField(inName).get(null);
            } catch (NoSuchFieldException e) {
                // another kind of unit
            }
        }
        throw new NoSuchFieldException("no measurement unit " + inName);
    }

    public void setMetafields(List<Metafield> inMetafields) {
        for (Metafield metafield : inMetafields) {
            _metafields.put(metafield.getFieldId(), metafield);
        }
    }

    @Override
    public Metafield findMetafield(MetafieldId inFieldId) {
        return _metafields.get(inFieldId);
    }
}
