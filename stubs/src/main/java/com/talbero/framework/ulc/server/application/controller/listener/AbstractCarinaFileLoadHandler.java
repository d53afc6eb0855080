/* Stand-in for the platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFileLoadHandler, which is not in this tree. */
package com.talbero.framework.ulc.server.application.controller.listener;

import com.ulcjava.base.application.IFileLoadHandler;
import org.apache.log4j.Logger;

import java.io.InputStream;

/** Handles a loaded file: the first loaded file goes to safeOnSucess; a failure is logged. */
public abstract class AbstractCarinaFileLoadHandler implements IFileLoadHandler {

    private static final Logger LOGGER = Logger.getLogger(AbstractCarinaFileLoadHandler.class);

    @Override
    public void onSuccess(InputStream[] inInputStreams, String[] inFilePaths, String[] inFileNames) {
        if (inInputStreams.length > 0) {
            safeOnSucess(inInputStreams[0], inFilePaths[0], inFileNames[0]);
        }
    }

    @Override
    public void onFailure(int inReason, String inDescription) {
        LOGGER.error("file not loaded: " + inDescription);
    }

    public abstract void safeOnSucess(InputStream inStream, String inFilePath, String inFileName);
}
