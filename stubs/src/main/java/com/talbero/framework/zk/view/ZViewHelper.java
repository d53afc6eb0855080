/* Stand-in for the platform's com.talbero.framework.zk.view.ZViewHelper, which is not in this tree. */
package com.talbero.framework.zk.view;

/** Makes the standard buttons of ZK views. */
public final class ZViewHelper {

    private ZViewHelper() {
    }

    public static ZButton createSaveButton() {
        return new ZButton("Save", null);
    }

    public static ZButton createCancelButton() {
        return new ZButton("Cancel", null);
    }
}
