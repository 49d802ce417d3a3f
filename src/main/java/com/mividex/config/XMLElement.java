package com.mividex.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One element of a parsed XML file: its attributes and its child elements.
 */
class XMLElement {
    private final Element element;

    /**
     * Reads the document's root element.
     */
    XMLElement(InputStream in) throws IOException {
        try {
            element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    private XMLElement(Element element) {
        this.element = element;
    }

    /**
     * Direct children with this tag name, in document order (empty if none).
     */
    List<XMLElement> getChildrenByName(String name) {
        List<XMLElement> children = new ArrayList<XMLElement>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                children.add(new XMLElement((Element) node));
            }
        }
        return children;
    }

    /**
     * The attribute's value, or null when the element has none.
     */
    String getAttribute(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
