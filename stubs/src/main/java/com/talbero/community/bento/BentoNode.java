/* Stand-in for the platform's com.talbero.community.bento.BentoNode, which is not in this tree. */
package com.talbero.community.bento;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named tree node of typed attributes (string, long, boolean, double, instant, string list) and child nodes.
 * It is written to / read from a data stream (binary) and printed as / read from XML.
 */
public class BentoNode {

    private static final char STRING = 'S';
    private static final char LONG = 'L';
    private static final char BOOLEAN = 'B';
    private static final char DOUBLE = 'D';
    private static final char INSTANT = 'I';
    private static final char STRING_ARRAY = 'A';

    private final String _name;
    private final Map<String, BentoAttribute> _attributes = new LinkedHashMap<>();
    private final List<BentoNode> _nodes = new ArrayList<>();

    public BentoNode(String inName) {
        _name = inName;
    }

    /** A node (without name) holding the node read from the input as its child. */
    public BentoNode(DataInput inInput) throws IOException {
        _name = "";
        _nodes.add(read(inInput));
    }

    public String getName() {
        return _name;
    }

    // ----- adding

    public void addString(String inName, String inValue) {
        if (inValue != null) {
            _attributes.put(inName, new BentoString(inName, inValue));
        }
    }

    public void addLong(String inName, Long inValue) {
        if (inValue != null) {
            _attributes.put(inName, new BentoS64(inName, inValue));
        }
    }

    public void addBoolean(String inName, boolean inValue) {
        _attributes.put(inName, new BentoAttribute(inName, inValue));
    }

    public void addDouble(String inName, double inValue) {
        _attributes.put(inName, new BentoAttribute(inName, inValue));
    }

    public void addInstant(String inName, Date inValue) {
        if (inValue != null) {
            _attributes.put(inName, new BentoAttribute(inName, new Date(inValue.getTime())));
        }
    }

    public void addStringArray(String inName, List<String> inValues) {
        if (inValues != null) {
            _attributes.put(inName, new BentoAttribute(inName, Collections.unmodifiableList(new ArrayList<>(inValues))));
        }
    }

    public void addChildNode(BentoNode inNode) {
        _nodes.add(inNode);
    }

    // ----- reading

    public BentoAttribute findAttribute(String inName) {
        return _attributes.get(inName);
    }

    public Collection<BentoAttribute> getAttributes() {
        return Collections.unmodifiableCollection(_attributes.values());
    }

    public List<BentoNode> getNodes() {
        return Collections.unmodifiableList(_nodes);
    }

    /** The first node of that name among the descendants (depth first), or null. */
    public BentoNode findNode(String inName) {
        for (BentoNode node : _nodes) {
            if (node._name.equals(inName)) {
                return node;
            }
        }
        for (BentoNode node : _nodes) {
            BentoNode found = node.findNode(inName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Object value(String inName) {
        BentoAttribute attribute = _attributes.get(inName);
        return attribute == null ? null : attribute.getValueAsObject();
    }

    public String getString(String inName) {
        Object value = value(inName);
        return value == null ? null : value.toString();
    }

    public Long getLong(String inName) {
        Object value = value(inName);
        return value instanceof Number ? Long.valueOf(((Number) value).longValue())
                : value instanceof String ? Long.valueOf((String) value) : null;
    }

    public Boolean getBoolean(String inName) {
        Object value = value(inName);
        return value instanceof Boolean ? (Boolean) value : value instanceof String ? Boolean.valueOf((String) value) : null;
    }

    public Double getDouble(String inName) {
        Object value = value(inName);
        return value instanceof Number ? Double.valueOf(((Number) value).doubleValue())
                : value instanceof String ? Double.valueOf((String) value) : null;
    }

    public Date getInstant(String inName) {
        Object value = value(inName);
        return value instanceof Date ? new Date(((Date) value).getTime()) : value instanceof Long ? new Date((Long) value) : null;
    }

    @SuppressWarnings("unchecked")
    public List<String> getStringArray(String inName) {
        Object value = value(inName);
        return value instanceof List ? (List<String>) value : null;
    }

    // ----- binary form

    /** Writes the node, its attributes and its children to the output (read back by the DataInput constructor). */
    public void writeTo(DataOutput inOutput) throws IOException {
        inOutput.writeUTF(_name);
        inOutput.writeInt(_attributes.size());
        for (BentoAttribute attribute : _attributes.values()) {
            Object value = attribute.getValueAsObject();
            char type = typeOf(value);
            inOutput.writeChar(type);
            inOutput.writeUTF(attribute.getName());
            switch (type) {
                case LONG:
                    inOutput.writeLong((Long) value);
                    break;
                case BOOLEAN:
                    inOutput.writeBoolean((Boolean) value);
                    break;
                case DOUBLE:
                    inOutput.writeDouble((Double) value);
                    break;
                case INSTANT:
                    inOutput.writeLong(((Date) value).getTime());
                    break;
                case STRING_ARRAY:
                    List<?> items = (List<?>) value;
                    inOutput.writeInt(items.size());
                    for (Object item : items) {
                        inOutput.writeUTF(String.valueOf(item));
                    }
                    break;
                default:
                    inOutput.writeUTF(String.valueOf(value));
            }
        }
        inOutput.writeInt(_nodes.size());
        for (BentoNode node : _nodes) {
            node.writeTo(inOutput);
        }
    }

    private static BentoNode read(DataInput inInput) throws IOException {
        BentoNode node = new BentoNode(inInput.readUTF());
        int attributeCount = inInput.readInt();
        for (int i = 0; i < attributeCount; i++) {
            char type = inInput.readChar();
            String name = inInput.readUTF();
            switch (type) {
                case LONG:
                    node.addLong(name, inInput.readLong());
                    break;
                case BOOLEAN:
                    node.addBoolean(name, inInput.readBoolean());
                    break;
                case DOUBLE:
                    node.addDouble(name, inInput.readDouble());
                    break;
                case INSTANT:
                    node.addInstant(name, new Date(inInput.readLong()));
                    break;
                case STRING_ARRAY:
                    int count = inInput.readInt();
                    List<String> items = new ArrayList<>(count);
                    for (int j = 0; j < count; j++) {
                        items.add(inInput.readUTF());
                    }
                    node.addStringArray(name, items);
                    break;
                default:
                    node.addString(name, inInput.readUTF());
            }
        }
        int nodeCount = inInput.readInt();
        for (int i = 0; i < nodeCount; i++) {
            node.addChildNode(read(inInput));
        }
        return node;
    }

    private static char typeOf(Object inValue) {
        if (inValue instanceof Long) {
            return LONG;
        }
        if (inValue instanceof Boolean) {
            return BOOLEAN;
        }
        if (inValue instanceof Double) {
            return DOUBLE;
        }
        if (inValue instanceof Date) {
            return INSTANT;
        }
        if (inValue instanceof List) {
            return STRING_ARRAY;
        }
        return STRING;
    }

    // ----- XML form

    private static final Map<Character, String> XML_TAGS = new LinkedHashMap<>();

    static {
        XML_TAGS.put(STRING, "string");
        XML_TAGS.put(LONG, "s64");
        XML_TAGS.put(BOOLEAN, "boolean");
        XML_TAGS.put(DOUBLE, "double");
        XML_TAGS.put(INSTANT, "instant");
        XML_TAGS.put(STRING_ARRAY, "stringArray");
    }

    /** The node as an XML element: {@code <node name="..">} with typed attribute elements and child nodes. */
    public Element toElement() {
        Element element = new Element("node").setAttribute("name", _name);
        for (BentoAttribute attribute : _attributes.values()) {
            Object value = attribute.getValueAsObject();
            char type = typeOf(value);
            Element child = new Element(XML_TAGS.get(type)).setAttribute("name", attribute.getName());
            if (type == STRING_ARRAY) {
                for (Object item : (List<?>) value) {
                    child.addContent(new Element("item").setText(String.valueOf(item)));
                }
            } else {
                child.setText(type == INSTANT ? String.valueOf(((Date) value).getTime()) : String.valueOf(value));
            }
            element.addContent(child);
        }
        for (BentoNode node : _nodes) {
            element.addContent(node.toElement());
        }
        return element;
    }

    /** Reads a node from the XML form written by {@link #toElement()} / {@link #toString()}. */
    public static BentoNode createFromElement(Element inElement) {
        String name = inElement.getAttributeValue("name");
        BentoNode node = new BentoNode(name != null ? name : inElement.getName());
        for (Object each : inElement.getChildren()) {
            Element child = (Element) each;
            String childName = child.getAttributeValue("name");
            String text = child.getTextTrim();
            switch (child.getName()) {
                case "node":
                    node.addChildNode(createFromElement(child));
                    break;
                case "s64":
                    node.addLong(childName, Long.valueOf(text));
                    break;
                case "boolean":
                    node.addBoolean(childName, Boolean.parseBoolean(text));
                    break;
                case "double":
                    node.addDouble(childName, Double.parseDouble(text));
                    break;
                case "instant":
                    node.addInstant(childName, new Date(Long.parseLong(text)));
                    break;
                case "stringArray":
                    List<String> items = new ArrayList<>();
                    for (Object item : child.getChildren("item")) {
                        items.add(((Element) item).getText());
                    }
                    node.addStringArray(childName, items);
                    break;
                case "string":
                    node.addString(childName, child.getText());
                    break;
                default:
                    node.addChildNode(createFromElement(child));
            }
        }
        return node;
    }

    @Override
    public String toString() {
        return new XMLOutputter(Format.getPrettyFormat()).outputString(toElement());
    }
}
