/* Stand-in for the platform's com.talbero.xpscache.XpscachePropertyKeys, which is not in this tree. */
package com.talbero.xpscache;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message keys of the XPS object cache.
 */
public class XpscachePropertyKeys {

    public static final PropertyKey LABEL_XPSCACHEDOBJECT_AUDIT_JOB_STATUS = PropertyKeyFactory.keyWithFormat(
            "LABEL_XPSCACHEDOBJECT_AUDIT_JOB_STATUS", "Average audit duration {0} ms, average audits {1}, last audits {2}");

    private XpscachePropertyKeys() {
    }
}
