package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * Hint: "Keep the phone level with the code."
 */
public class HelpLevelModel extends HelpModel {

    public HelpLevelModel() {
        super(R.string.s2i_help_tip_level, 0, 0, 3, 0, 5);
    }
}
