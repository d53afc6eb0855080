/* Stand-in for the ULC toolkit's com.ulcjava.base.application.IFileChooseHandler, which Maven Central does not serve. */
package com.ulcjava.base.application;

/** Told the outcome of ClientContext.chooseFile. */
public interface IFileChooseHandler {
    int CANCELLED = 0;

    void onSuccess(String[] inFilePaths, String[] inFileNames);

    void onFailure(int inReason, String inDescription);
}
