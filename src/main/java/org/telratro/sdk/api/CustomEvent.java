package org.telratro.sdk.api;

/**
 * An analytics event: a name and its string parameters, in order.
 */
public class CustomEvent {
    private final String name;
    private final String[] params;

    public CustomEvent(String name, String... params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public String[] getParams() {
        return params;
    }
}
