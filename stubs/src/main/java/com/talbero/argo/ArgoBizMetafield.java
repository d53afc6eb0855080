/* Stand-in for the platform's com.talbero.argo.ArgoBizMetafield, which is not in this tree. */
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Field ids of argo values that are not entity fields (CHE last location columns). */
public class ArgoBizMetafield {
    private ArgoBizMetafield() {
    }

    public static final MetafieldId CHE_GPS_LATITUDE = MetafieldIdFactory.valueOf("cheGpsLatitude");
    public static final MetafieldId CHE_GPS_LONGITUDE = MetafieldIdFactory.valueOf("cheGpsLongitude");
    public static final MetafieldId CHE_LAST_POSITION_GKEY = MetafieldIdFactory.valueOf("cheLastPositionGkey");
    public static final MetafieldId CHE_LAST_UPDATED = MetafieldIdFactory.valueOf("cheLastUpdated");
    public static final MetafieldId CHE_TYPE = MetafieldIdFactory.valueOf("cheType");
    public static final MetafieldId CHE_X_COORD = MetafieldIdFactory.valueOf("cheXCoord");
    public static final MetafieldId CHE_Y_COORD = MetafieldIdFactory.valueOf("cheYCoord");
}
