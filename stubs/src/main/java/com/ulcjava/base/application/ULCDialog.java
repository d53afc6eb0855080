/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCDialog, which Maven Central does not serve. */
package com.ulcjava.base.application;

/** A dialog window, modal or not, owned by another window. */
public class ULCDialog extends ULCWindow {

    private final ULCWindow _owner;
    private final boolean _modal;
    private String _title;
    private ULCButton _defaultButton;

    public ULCDialog(ULCWindow inOwner, String inTitle, boolean inModal) {
        _owner = inOwner;
        _title = inTitle;
        _modal = inModal;
        setVisible(false);
    }

    public ULCWindow getOwner() {
        return _owner;
    }

    public boolean isModal() {
        return _modal;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String inTitle) {
        _title = inTitle;
    }

    public ULCButton getDefaultButton() {
        return _defaultButton;
    }

    public void setDefaultButton(ULCButton inDefaultButton) {
        _defaultButton = inDefaultButton;
    }
}
