/* Stand-in for the workflow server's message reader; reads the XML form that Marshaller writes. */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.message.MessageUID;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Unmarshaller {

    public static WorkflowMessage unmarshal(Document doc) throws MarshalException {
        Element root = doc.getDocumentElement();
        if (root == null || !"message".equals(root.getTagName())) {
            throw new MarshalException("Not a workflow message: no <message> root element", null);
        }
        WorkflowMessage msg = new WorkflowMessage();
        if (root.hasAttribute("uid")) {
            msg.setMessageUID(new MessageUID(root.getAttribute("uid"), root.getAttribute("name")));
        }
        try {
            if (root.hasAttribute("type")) {
                msg.setType(WorkflowMessage.MessageType.valueOf(root.getAttribute("type")));
            }
        } catch (IllegalArgumentException e) {
            throw new MarshalException("Unknown message type " + root.getAttribute("type"), e);
        }
        msg.setKey(attribute(root, "key"));
        msg.setOrigin(attribute(root, "origin"));
        for (Element child : children(root, null)) {
            if ("param".equals(child.getTagName())) {
                msg.putValue(child.getAttribute("name"), paramValue(child));
            } else if ("command".equals(child.getTagName())) {
                WPCLCommand command = new WPCLCommand(child.getAttribute("mode"));
                for (Element param : children(child, "param")) {
                    command.addParameter(param.getAttribute("name"), param.getTextContent());
                }
                msg.setCommand(command);
            }
        }
        return msg;
    }

    private static Object paramValue(Element param) {
        List<Element> items = children(param, "item");
        if (items.isEmpty() && !"true".equals(param.getAttribute("list"))) {
            return param.getTextContent();
        }
        List<String> values = new ArrayList<String>();
        for (Element item : items) {
            values.add(item.getTextContent());
        }
        return values;
    }

    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tag == null || tag.equals(((Element) node).getTagName()))) {
                result.add((Element) node);
            }
        }
        return result;
    }
}
