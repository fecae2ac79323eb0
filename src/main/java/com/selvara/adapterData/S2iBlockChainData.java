/*
 * Plain holder of one title and its content text for a blockchain screen row; both fields are null
 * until set.
 */
package com.selvara.adapterData;

/**
 * One title/content row of the blockchain screen.
 */
public class S2iBlockChainData {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
