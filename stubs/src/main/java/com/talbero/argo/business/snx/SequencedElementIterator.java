/* Stand-in for the platform's com.talbero.argo.business.snx.SequencedElementIterator, which is not in this tree. */
package com.talbero.argo.business.snx;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jdom.Element;

/** The elements of a root iterator followed by those of each sequenced exporter, in order. */
public class SequencedElementIterator implements Iterator<Element> {
    private IEntityXmlExporter[] _exporters = new IEntityXmlExporter[0];
    private int _nextExporter;
    private Iterator<Element> _current;

    public SequencedElementIterator(Iterator<Element> inRoot) {
        _current = inRoot;
    }

    public void setSequencedExporters(IEntityXmlExporter[] inExporters) {
        _exporters = inExporters == null ? new IEntityXmlExporter[0] : inExporters.clone();
    }

    @Override
    public boolean hasNext() {
        while (!_current.hasNext()) {
            if (_nextExporter >= _exporters.length) {
                return false;
            }
            Iterator<Element> next = _exporters[_nextExporter++].getElementIterator();
            _current = next == null ? Collections.<Element>emptyIterator() : next;
        }
        return true;
    }

    @Override
    public Element next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return _current.next();
    }
}
