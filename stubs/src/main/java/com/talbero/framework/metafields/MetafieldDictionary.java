/* Stand-in for the platform's metafield dictionary (bean metafieldDictionary): the field definitions it is given. */
package com.talbero.framework.metafields;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the definitions set on it (bean property metafields); a field with none answers null. */
public class MetafieldDictionary implements IMetafieldDictionary {

    private final Map<MetafieldId, Metafield> _metafields = new ConcurrentHashMap<>();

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
