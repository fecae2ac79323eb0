package com.selvara.bean;

/**
 * One row of the server URL list: Title is "Live:", "Test:", "Dev:" or "New:", Text the URL.
 */
public class ServerUrlBean {
    public String Title;
    public String Text;

    public ServerUrlBean() {
    }
}
