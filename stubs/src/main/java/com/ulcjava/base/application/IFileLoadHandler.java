/* Stand-in for the ULC toolkit's com.ulcjava.base.application.IFileLoadHandler, which Maven Central does not serve. */
package com.ulcjava.base.application;

import java.io.InputStream;

/** Told the outcome of ClientContext.loadFile. */
public interface IFileLoadHandler {
    int FAILED = 1;

    void onSuccess(InputStream[] inInputStreams, String[] inFilePaths, String[] inFileNames);

    void onFailure(int inReason, String inDescription);
}
