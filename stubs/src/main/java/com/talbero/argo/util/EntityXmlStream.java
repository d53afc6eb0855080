/* Stand-in for the platform's com.talbero.argo.util.EntityXmlStream, which is not in this tree. */
package com.talbero.argo.util;

import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.framework.util.BizFailure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * An SNX document of the entities with the given keys, readable as a byte stream: a root element holding the
 * elements of the entity's SNX exporter. The document is built on the first read.
 */
public class EntityXmlStream extends InputStream {
    private static final Namespace XSI = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

    private final String _entityName;
    private final Serializable[] _primaryKeys;
    private final String _rootElementName;
    private final String _schemaLocation;
    private InputStream _bytes;

    public EntityXmlStream(String inEntityName, Serializable[] inPrimaryKeys, String inRootElementName, String inSchemaLocation) {
        _entityName = inEntityName;
        _primaryKeys = inPrimaryKeys;
        _rootElementName = inRootElementName;
        _schemaLocation = inSchemaLocation;
    }

    private InputStream bytes() throws IOException {
        if (_bytes == null) {
            IEntityXmlExporter exporter = SnxUtil.getSnxExporterForEntity(_entityName);
            if (exporter == null) {
                throw BizFailure.create("No SNX exporter for entity " + _entityName);
            }
            exporter.setPrimaryKeys(_primaryKeys);
            Element root = new Element(_rootElementName);
            if (_schemaLocation != null) {
                root.setAttribute("schemaLocation", _schemaLocation, XSI);
            }
            for (Iterator<Element> it = exporter.getElementIterator(); it.hasNext(); ) {
                root.addContent(it.next());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
            _bytes = new ByteArrayInputStream(out.toByteArray());
        }
        return _bytes;
    }

    @Override
    public int read() throws IOException {
        return bytes().read();
    }

    @Override
    public int read(byte[] inBuffer, int inOffset, int inLength) throws IOException {
        return bytes().read(inBuffer, inOffset, inLength);
    }

    @Override
    public void close() throws IOException {
        _bytes = null;
    }
}
