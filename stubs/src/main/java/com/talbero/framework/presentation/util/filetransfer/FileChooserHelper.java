/* Stand-in for the platform's com.talbero.framework.presentation.util.filetransfer.FileChooserHelper, which is not in this tree. */
package com.talbero.framework.presentation.util.filetransfer;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.shared.FileChooserConfig;

/** Builds file chooser configurations. */
public class FileChooserHelper {

    private FileChooserHelper() {
    }

    /** A chooser (a FileChooserConfig) titled by inTitleKey that lets through files with the extensions inExtensions. */
    public static Object getFilteredFileChooser(PropertyKey inTitleKey, String[] inExtensions) {
        FileChooserConfig config = new FileChooserConfig();
        String title = FrameworkPresentationUtils.getTranslation(inTitleKey);
        config.setDialogTitle(title);
        config.addFileFilterConfig(new FileChooserConfig.FileFilterConfig(inExtensions, String.join(",", inExtensions)));
        return config;
    }
}
