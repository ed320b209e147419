/* Stand-in for the workflow server's workflow message: id, type, work order key, origin, parameters, command. */
package com.sysavio.workflow.message;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class WorkflowMessage {
    public enum MessageType { request, ack, nack }

    private IMessageUID messageUID;
    private MessageType type = MessageType.request;
    private String key;
    private String origin;
    private WPCLCommand command;
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

    public WorkflowMessage() {
    }

    public WorkflowMessage(IMessageUID messageUID, MessageType type) {
        this.messageUID = messageUID;
        this.type = type;
    }

    public IMessageUID getMessageUID() {
        return messageUID;
    }

    public void setMessageUID(IMessageUID messageUID) {
        this.messageUID = messageUID;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public WPCLCommand getCommand() {
        return command;
    }

    public void setCommand(WPCLCommand command) {
        this.command = command;
    }

    /** A String, a List of String, or what was put; null when absent. */
    public Object getParameterValue(String name) {
        return parameters.get(name);
    }

    public void putValue(String name, Object value) {
        parameters.put(name, value);
    }

    public Collection<String> getParameterNames() {
        return parameters.keySet();
    }

    public WorkflowPayload getPayload() {
        return new WorkflowPayload(parameters);
    }
}
