/* Stand-in for the platform's com.talbero.framework.presentation.util.filetransfer.FileTransferUtil, which is not in this tree. */
package com.talbero.framework.presentation.util.filetransfer;

import com.talbero.framework.presentation.ui.event.listener.AbstractByteArrayFileToClientHandler;
import com.ulcjava.base.shared.FileChooserConfig;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Filedownload;

/** Sends files to the user's browser. */
public class FileTransferUtil {

    private static final Logger LOGGER = Logger.getLogger(FileTransferUtil.class);

    private FileTransferUtil() {
    }

    /**
     * Sends the handler's bytes to the browser as a download named after the chooser's preselected file (else
     * "export" with the chooser's first extension), then tells the handler. Outside a ZK request nothing is sent.
     */
    public static void storeFileToClient(AbstractByteArrayFileToClientHandler inHandler, Object inFileChooserConfig) {
        String fileName = fileName(inFileChooserConfig);
        byte[] data = inHandler.getData();
        if (data == null) {
            LOGGER.warn("no data to send as " + fileName);
            return;
        }
        if (Executions.getCurrent() == null) {
            LOGGER.warn("no UI request to send " + fileName + " to");
            return;
        }
        Filedownload.save(data, "application/octet-stream", fileName);
        inHandler.onSuccess(data.length, fileName);
    }

    private static String fileName(Object inConfig) {
        if (inConfig instanceof FileChooserConfig) {
            FileChooserConfig config = (FileChooserConfig) inConfig;
            if (config.getSelectedFile() != null) {
                return config.getSelectedFile();
            }
            if (!config.getFileFilterConfigs().isEmpty() && config.getFileFilterConfigs().get(0).getAllowedExtensions().length > 0) {
                return "export" + config.getFileFilterConfigs().get(0).getAllowedExtensions()[0];
            }
        }
        return "export";
    }
}
