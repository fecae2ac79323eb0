package com.selvara.adapterData;

/**
 * One entry of the help list: index 0 is the help video, 1 to 4 the help page of a scan mode.
 */
public class S2iHelpListData {
    private final int index;
    private final String title;

    public S2iHelpListData(int index, String title) {
        this.index = index;
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }
}
