/* Stand-in for the platform's com.talbero.framework.presentation.util.filetransfer.FileChooserHelper, which is not in this tree. */
package com.talbero.framework.presentation.util.filetransfer;

public class FileChooserHelper {
}
