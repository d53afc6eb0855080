/* Stand-in for the platform's com.talbero.extension.handler.AbstractExtensionResponse, which is not in this tree. */
package com.talbero.extension.handler;

/**
 * What running a code extension gave back; records whether an extension ran and what failed.
 */
public abstract class AbstractExtensionResponse {

    private boolean _extensionInvoked;
    private Throwable _failure;

    public boolean isExtensionInvoked() {
        return _extensionInvoked;
    }

    public void setExtensionInvoked(boolean inInvoked) {
        _extensionInvoked = inInvoked;
    }

    public Throwable getFailure() {
        return _failure;
    }

    public void setFailure(Throwable inFailure) {
        _failure = inFailure;
    }
}
