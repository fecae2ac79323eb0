package com.selvara.bean.helpModel;

/**
 * A scan hint: the text (and optional gif and sound) shown after the same detection problem came
 * up maxCount times in a row. The counters decide when the sound plays, when an upload is forced
 * and when a warning dialog opens; a max of 0 switches that step off.
 */
public class HelpModel {
    /** Consecutive triggers so far. */
    public int count;
    /** Triggers needed before the hint shows (about one second of frames). */
    public int maxCount = 10;

    private final Integer helpTextId;
    private final int helpImageId;
    private final Integer helpSoundId;
    private int soundCount;
    private final int soundMaxCount;
    private int decodeCount;
    private final int decodeMaxCount;
    private int warningCount;
    private final int warningMaxCount;

    protected HelpModel(int helpTextId, int helpImageId, int helpSoundId, int soundMaxCount,
                        int decodeMaxCount, int warningMaxCount) {
        this.helpTextId = helpTextId;
        this.helpImageId = helpImageId;
        this.helpSoundId = helpSoundId;
        this.soundMaxCount = soundMaxCount;
        this.decodeMaxCount = decodeMaxCount;
        this.warningMaxCount = warningMaxCount;
    }

    /**
     * Sets the number of triggers needed before the hint shows.
     */
    public void resetMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public Integer getHelpTextId() {
        return helpTextId;
    }

    public int getHelpImageId() {
        return helpImageId;
    }

    public Integer getHelpSoundId() {
        return helpSoundId;
    }

    public int getSoundCount() {
        return soundCount;
    }

    public void setSoundCount(int soundCount) {
        this.soundCount = soundCount;
    }

    public int getSoundMaxCount() {
        return soundMaxCount;
    }

    public int getDecodeCount() {
        return decodeCount;
    }

    public void setDecodeCount(int decodeCount) {
        this.decodeCount = decodeCount;
    }

    public int getDecodeMaxCount() {
        return decodeMaxCount;
    }

    public int getWarningCount() {
        return warningCount;
    }

    public void setWarningCount(int warningCount) {
        this.warningCount = warningCount;
    }

    public int getWarningMaxCount() {
        return warningMaxCount;
    }
}
