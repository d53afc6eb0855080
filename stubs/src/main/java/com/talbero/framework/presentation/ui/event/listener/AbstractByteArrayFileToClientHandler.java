/* Stand-in for the platform's com.talbero.framework.presentation.ui.event.listener.AbstractByteArrayFileToClientHandler, which is not in this tree. */
package com.talbero.framework.presentation.ui.event.listener;

/** Supplies the bytes of a file sent to the client and is told where it went. */
public abstract class AbstractByteArrayFileToClientHandler {

    /** The contents of the file (made when the transfer asks for them). */
    protected abstract byte[] prepareData();

    /** Told the number of bytes sent and the file name they were saved as. */
    protected abstract void safeOnSucess(long inToClientByteCount, String inToClientAbsoluteFilePath);

    public byte[] getData() {
        return prepareData();
    }

    public void onSuccess(long inToClientByteCount, String inToClientAbsoluteFilePath) {
        safeOnSucess(inToClientByteCount, inToClientAbsoluteFilePath);
    }
}
