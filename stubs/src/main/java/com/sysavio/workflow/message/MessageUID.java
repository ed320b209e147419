/* Stand-in for the workflow server's message id. */
package com.sysavio.workflow.message;

public class MessageUID implements IMessageUID {
    private final String uid;
    private final String name;

    public MessageUID(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public String getName() {
        return name;
    }
}
