/* Stand-in for the workflow server's HTTP device: a resource reached at a URL. */
package com.sysavio.workflow.comm;

public class HTTPDevice implements IDestination {
    private final String name;
    private final String url;

    public HTTPDevice(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
