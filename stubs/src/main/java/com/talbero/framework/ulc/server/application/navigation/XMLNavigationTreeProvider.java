/* Stand-in for the platform's com.talbero.framework.ulc.server.application.navigation.XMLNavigationTreeProvider, which is not in this tree. */
package com.talbero.framework.ulc.server.application.navigation;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the navigation tree from the XML file at the path it is built with (a classpath resource):
 * <pre>
 * &lt;navigation&gt;
 *   &lt;node id="YE_APP" label="Yard Editor" command="openYardEditorCommand"&gt;
 *     &lt;node id="..." label="..." command="..."/&gt;
 *   &lt;/node&gt;
 * &lt;/navigation&gt;
 * </pre>
 * The tree is read when first asked for.
 */
public class XMLNavigationTreeProvider implements INavigationTreeProvider {

    private final String _path;
    private List<Node> _roots;

    public XMLNavigationTreeProvider(String inPath) {
        _path = inPath;
    }

    public String getPath() {
        return _path;
    }

    /** The bean name of the session lifecycle listener an application's sessions start with; none by default. */
    public String getSessionLifecyleListenerBeanIdForApp() {
        return null;
    }

    /** The top nodes of the tree. */
    @Override
    public synchronized List<Node> getRoots() {
        if (_roots == null) {
            _roots = read();
        }
        return _roots;
    }

    private List<Node> read() {
        String resource = _path.startsWith("/") ? _path.substring(1) : _path;
        try (InputStream in = XMLNavigationTreeProvider.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("no navigation file " + _path);
            }
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            return children(doc.getDocumentElement());
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("bad navigation file " + _path, e);
        }
    }

    private static List<Node> children(Element inParent) {
        List<Node> nodes = new ArrayList<>();
        for (org.w3c.dom.Node child = inParent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && "node".equals(child.getNodeName())) {
                Element e = (Element) child;
                nodes.add(new Node(NavigationId.getInstance(e.getAttribute("id")), e.getAttribute("label"),
                        e.getAttribute("command").isEmpty() ? null : e.getAttribute("command"), children(e)));
            }
        }
        return Collections.unmodifiableList(nodes);
    }

    /** A node of the navigation tree: an id, a label, the id of the command it runs (or null) and its children. */
    public static final class Node {
        private final NavigationId _id;
        private final String _label;
        private final String _commandId;
        private final List<Node> _children;

        Node(NavigationId inId, String inLabel, String inCommandId, List<Node> inChildren) {
            _id = inId;
            _label = inLabel;
            _commandId = inCommandId;
            _children = inChildren;
        }

        public NavigationId getId() {
            return _id;
        }

        public String getLabel() {
            return _label;
        }

        public String getCommandId() {
            return _commandId;
        }

        public List<Node> getChildren() {
            return _children;
        }
    }
}
