/* Stand-in for the platform's com.talbero.framework.presentation.util.filetransfer.FileTransferUtil, which is not in this tree. */
package com.talbero.framework.presentation.util.filetransfer;

public class FileTransferUtil {
}
