/* Stand-in for the platform's com.talbero.framework.FrameworkUiPropertyKeys, which is not in this tree. */
package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Message keys of the framework, with their default wording. */
public class FrameworkUiPropertyKeys {
    public static final PropertyKey ERROR__APPLICATION_ERROR = PropertyKeyFactory.keyWithFormat("ERROR__APPLICATION_ERROR", "Application error: {0}");
    public static final PropertyKey ERROR__VALIDATION_ERROR = PropertyKeyFactory.keyWithFormat("ERROR__VALIDATION_ERROR", "Validation error: {0}");
    public static final PropertyKey FAILURE__DELETE_VERBOSE = PropertyKeyFactory.keyWithFormat("FAILURE__DELETE_VERBOSE", "Delete verbose: {0}");
    public static final PropertyKey FAILURE__FILE_UPLOAD_TOO_LARGE = PropertyKeyFactory.keyWithFormat("FAILURE__FILE_UPLOAD_TOO_LARGE", "File upload too large: {0}");
    public static final PropertyKey FAILURE__REQUEST = PropertyKeyFactory.keyWithFormat("FAILURE__REQUEST", "Request: {0}");
    public static final PropertyKey FAILURE__REQUEST_VERBOSE = PropertyKeyFactory.keyWithFormat("FAILURE__REQUEST_VERBOSE", "Request verbose: {0}");
    public static final PropertyKey FAILURE__UPDATE_VERBOSE = PropertyKeyFactory.keyWithFormat("FAILURE__UPDATE_VERBOSE", "Update verbose: {0}");
    public static final PropertyKey LABEL_NODE_CACHE_STATUS_ACTIVE = PropertyKeyFactory.keyWithFormat("LABEL_NODE_CACHE_STATUS_ACTIVE", "Node cache status active");
    public static final PropertyKey LABEL_NODE_CACHE_STATUS_DISABLED = PropertyKeyFactory.keyWithFormat("LABEL_NODE_CACHE_STATUS_DISABLED", "Node cache status disabled");
    public static final PropertyKey LABEL_NODE_CACHE_STATUS_INITIALIZING = PropertyKeyFactory.keyWithFormat("LABEL_NODE_CACHE_STATUS_INITIALIZING", "Node cache status initializing");
    public static final PropertyKey LABEL_NODE_CACHE_STATUS_STOPPED = PropertyKeyFactory.keyWithFormat("LABEL_NODE_CACHE_STATUS_STOPPED", "Node cache status stopped");
    public static final PropertyKey LABEL__BROWSE = PropertyKeyFactory.keyWithFormat("LABEL__BROWSE", "Browse");
    public static final PropertyKey LABEL__EXPORT_FILE = PropertyKeyFactory.keyWithFormat("LABEL__EXPORT_FILE", "Export file");
    public static final PropertyKey LABEL__IMPORT_FILE = PropertyKeyFactory.keyWithFormat("LABEL__IMPORT_FILE", "Import file");
    public static final PropertyKey LIVE_DATA_CACHE_INITIALIZING_MESSAGE = PropertyKeyFactory.keyWithFormat("LIVE_DATA_CACHE_INITIALIZING_MESSAGE", "Live data cache initializing message");
    public static final PropertyKey LIVE_DATA_CACHE_INITIALIZING_TITLE = PropertyKeyFactory.keyWithFormat("LIVE_DATA_CACHE_INITIALIZING_TITLE", "Live data cache initializing title");
    public static final PropertyKey LIVE_DATA_CACHE_NOT_AVAILABLE_FOR_ENTITY_MESSAGE = PropertyKeyFactory.keyWithFormat("LIVE_DATA_CACHE_NOT_AVAILABLE_FOR_ENTITY_MESSAGE", "Live data cache not available for entity message");
    public static final PropertyKey LIVE_DATA_CACHE_NOT_AVAILABLE_TITLE = PropertyKeyFactory.keyWithFormat("LIVE_DATA_CACHE_NOT_AVAILABLE_TITLE", "Live data cache not available title");
    public static final PropertyKey LIVE_DATA_CACHING_DISABLED_MESSAGE = PropertyKeyFactory.keyWithFormat("LIVE_DATA_CACHING_DISABLED_MESSAGE", "Live data caching disabled message");
    public static final PropertyKey LIVE_DATA_CACHING_DISABLED_TITLE = PropertyKeyFactory.keyWithFormat("LIVE_DATA_CACHING_DISABLED_TITLE", "Live data caching disabled title");

    private FrameworkUiPropertyKeys() {
    }
}
