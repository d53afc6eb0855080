/* Stand-in for the platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFileChooseHandler, which is not in this tree. */
package com.talbero.framework.ulc.server.application.controller.listener;

import com.ulcjava.base.application.IFileChooseHandler;
import org.apache.log4j.Logger;

/** Handles the file a user chose: the first chosen file goes to safeOnSucess; a failure is logged. */
public abstract class AbstractCarinaFileChooseHandler implements IFileChooseHandler {

    private static final Logger LOGGER = Logger.getLogger(AbstractCarinaFileChooseHandler.class);

    @Override
    public void onSuccess(String[] inFilePaths, String[] inFileNames) {
        if (inFilePaths.length > 0) {
            safeOnSucess(inFilePaths[0], inFileNames[0]);
        }
    }

    @Override
    public void onFailure(int inReason, String inDescription) {
        LOGGER.info("no file chosen: " + inDescription);
    }

    protected abstract void safeOnSucess(String inFilePath, String inFileName);
}
