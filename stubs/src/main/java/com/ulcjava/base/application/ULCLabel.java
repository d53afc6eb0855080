/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCLabel, which Maven Central does not serve. */
package com.ulcjava.base.application;

/** A text label. */
public class ULCLabel extends ULCComponent {

    private String _text;

    public ULCLabel() {
        this("");
    }

    public ULCLabel(String inText) {
        _text = inText;
    }

    public String getText() {
        return _text;
    }

    public void setText(String inText) {
        _text = inText;
    }
}
