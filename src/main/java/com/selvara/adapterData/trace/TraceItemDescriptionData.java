/*
 * Free text row that starts as TYPE_TRACE_DESCRIPTION; calling setItemType with a warning, flee or
 * alert type turns its text red in TraceItemAdapter.
 */
package com.selvara.adapterData.trace;

/**
 * Free text row.
 */
public class TraceItemDescriptionData extends TraceItemBaseData {
    private String content;

    public TraceItemDescriptionData() {
        super(TYPE_TRACE_DESCRIPTION);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
