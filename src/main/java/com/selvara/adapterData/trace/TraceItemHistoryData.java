/*
 * Scan history row whose constructor fixes the item type to TYPE_SCAN_HISTORY. TraceItemAdapter
 * shows scanCount through a string format.
 */
package com.selvara.adapterData.trace;

/**
 * Scan history row: how often and since when the code was scanned.
 */
public class TraceItemHistoryData extends TraceItemBaseData {
    private int scanCount;
    /**
     * Text that is already formatted, shown as it is.
     */
    private String firstScanTime;
    private String serialNumber;
    private String activationTime;

    public TraceItemHistoryData() {
        super(TYPE_SCAN_HISTORY);
    }

    public int getScanCount() {
        return scanCount;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public String getFirstScanTime() {
        return firstScanTime;
    }

    public void setFirstScanTime(String firstScanTime) {
        this.firstScanTime = firstScanTime;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(String activationTime) {
        this.activationTime = activationTime;
    }
}
