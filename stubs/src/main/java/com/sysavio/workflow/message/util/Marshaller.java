/*
 * Stand-in for the workflow server's message writer. The XML form is this stand-in's own:
 * <message uid="" name="" type="" key="" origin=""><param name="">text</param>
 * <param name="" list="true"><item>text</item>...</param><command mode=""><param name="">text</param></command></message>
 */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Marshaller {

    public static Marshaller newMarshaller() {
        return new Marshaller();
    }

    public Document marshal(WorkflowMessage msg) throws MarshalException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("message");
            doc.appendChild(root);
            if (msg.getMessageUID() != null) {
                setAttribute(root, "uid", msg.getMessageUID().getUID());
                setAttribute(root, "name", msg.getMessageUID().getName());
            }
            setAttribute(root, "type", msg.getType() == null ? null : msg.getType().name());
            setAttribute(root, "key", msg.getKey());
            setAttribute(root, "origin", msg.getOrigin());
            for (String name : msg.getParameterNames()) {
                Element param = addParam(root, name);
                Object value = msg.getParameterValue(name);
                if (value instanceof List) {
                    param.setAttribute("list", "true");
                    for (Object item : (List<?>) value) {
                        Element element = doc.createElement("item");
                        element.setTextContent(item == null ? "" : item.toString());
                        param.appendChild(element);
                    }
                } else if (value != null) {
                    param.setTextContent(value.toString());
                }
            }
            if (msg.getCommand() != null) {
                Element command = doc.createElement("command");
                command.setAttribute("mode", msg.getCommand().getMode());
                root.appendChild(command);
                for (Map.Entry<String, String> entry : msg.getCommand().getParameters().entrySet()) {
                    addParam(command, entry.getKey()).setTextContent(entry.getValue());
                }
            }
            return doc;
        } catch (Exception e) {
            throw new MarshalException("Could not write the message: " + e.getMessage(), e);
        }
    }

    private static Element addParam(Element parent, String name) {
        Element param = parent.getOwnerDocument().createElement("param");
        param.setAttribute("name", name);
        parent.appendChild(param);
        return param;
    }

    private static void setAttribute(Element element, String name, String value) {
        if (value != null) {
            element.setAttribute(name, value);
        }
    }
}
