/* Stand-in for the platform's com.talbero.framework.web.FrameworkGuiMetafield, which is not in this tree. */
package com.talbero.framework.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Fields of the platform's own UI views (here: the live data cache details). */
public class FrameworkGuiMetafield {
    public static final MetafieldId CACHE_ENTITY_NAME = MetafieldIdFactory.valueOf("cacheEntityName");
    public static final MetafieldId CACHE_OBJECT_COUNT = MetafieldIdFactory.valueOf("cacheObjectCount");
    public static final MetafieldId CACHE_SCOPE_LEVEL_ONE_NAME = MetafieldIdFactory.valueOf("cacheScopeLevelOneName");
    public static final MetafieldId CACHE_SCOPE_LEVEL_TWO_NAME = MetafieldIdFactory.valueOf("cacheScopeLevelTwoName");
    public static final MetafieldId CACHE_SCOPE_LEVEL_THREE_NAME = MetafieldIdFactory.valueOf("cacheScopeLevelThreeName");
    public static final MetafieldId CACHE_SCOPE_LEVEL_FOUR_NAME = MetafieldIdFactory.valueOf("cacheScopeLevelFourName");

    private FrameworkGuiMetafield() {
    }
}
