/* Stand-in for the platform's field-synthesizer registry, which is not in this tree. */
package com.talbero.framework.util.synthesizer;

import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.portal.context.PortalApplicationContext;

/** The registered field synthesizers: the {@link AbstractFieldSynthesizer} beans of the bean context. */
public final class FieldSynthesizerRegistry {

    private FieldSynthesizerRegistry() {
    }

    /**
     * The value the first registered synthesizer computes for inFieldId from inValueSource and the field's dependent
     * fields (as the metafield dictionary declares them), null when none computes one.
     */
    public static Object synthesize(MetafieldId inFieldId, ValueSource inValueSource) {
        Metafield metafield = ((IMetafieldDictionary) PortalApplicationContext.getBean("metafieldDictionary")).findMetafield(inFieldId);
        MetafieldIdList dependentFields = metafield == null ? new MetafieldIdList() : metafield.getDependentFields();
        for (AbstractFieldSynthesizer synthesizer
                : PortalApplicationContext.getApplicationContext().getBeansOfType(AbstractFieldSynthesizer.class).values()) {
            Object value = synthesizer.synthesizeFieldValue(inFieldId, dependentFields, inValueSource);
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
