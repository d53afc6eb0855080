/*
 * Holds a list of last known CHE locations together with message strings, both starting as empty
 * mutable lists that the setters can replace.
 */
package com.talbero.yard.business;

import com.talbero.argo.portal.CheLastLocation;

import java.util.ArrayList;
import java.util.List;

public class CheLastLocationResponse{

    private List<CheLastLocation> _content;

    private List<String> _messages;

    public CheLastLocationResponse() {
        _content = new ArrayList<>();
        _messages = new ArrayList<>();
    }

    public List<CheLastLocation> getContent() {
        return _content;
    }

    /**
     * Stores the given list itself rather than a copy, so a null argument leaves content null.
     */
    public void setContent(final List<CheLastLocation> inContent) {
        _content = inContent;
    }

    public List<String> getMessages() {
        return _messages;
    }

    public void setMessages(final List<String> inMessages) {
        _messages = inMessages;
    }

    @Override
    public String toString() {
        return "CheBinPositionResponse{" + "content=" + _content + ", messages=" + _messages + '}';
    }
}
