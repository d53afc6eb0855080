/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCButton, which Maven Central does not serve. */
package com.ulcjava.base.application;

import com.ulcjava.base.application.enabler.IEnabler;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.event.IActionListener;

import java.util.ArrayList;
import java.util.List;

/** A push button; clicking it (doClick) tells its action listeners, if its enabler allows. */
public class ULCButton extends ULCComponent {

    private String _text;
    private char _mnemonic;
    private IEnabler _enabler;
    private final List<IActionListener> _listeners = new ArrayList<>();

    public ULCButton() {
        this("");
    }

    public ULCButton(String inText) {
        _text = inText;
    }

    public String getText() {
        return _text;
    }

    public void setText(String inText) {
        _text = inText;
    }

    public char getMnemonic() {
        return _mnemonic;
    }

    public void setMnemonic(char inMnemonic) {
        _mnemonic = inMnemonic;
    }

    public void setEnabler(IEnabler inEnabler) {
        _enabler = inEnabler;
    }

    public boolean isEnabled() {
        return _enabler == null || _enabler.isEnabling();
    }

    public void addActionListener(IActionListener inListener) {
        _listeners.add(inListener);
    }

    public void removeActionListener(IActionListener inListener) {
        _listeners.remove(inListener);
    }

    public void doClick() {
        if (!isEnabled()) {
            return;
        }
        ActionEvent event = new ActionEvent(this, _text);
        for (IActionListener listener : new ArrayList<>(_listeners)) {
            listener.actionPerformed(event);
        }
    }
}
