/* Stand-in for the platform's com.talbero.framework.presentation.IPresentationHelper, which is not in this tree. */
package com.talbero.framework.presentation;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.ValueHolder;
import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

/** Reads entities for views (bean "presentationHelper": {@link FrameworkPresentationUtils.PresentationHelper}). */
public interface IPresentationHelper {

    /**
     * The values of inFields of the entity inEntityName with key inPrimaryKey; when it is not stored, null, or an
     * IllegalArgumentException if inFailIfMissing.
     */
    ValueHolder getEntityFieldValues(String inEntityName, @NotNull Serializable inPrimaryKey, MetafieldIdList inFields, boolean inFailIfMissing);
}
