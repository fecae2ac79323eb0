package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * Hint: "The code is too large: move the phone away."
 */
public class HelpLargeSizeModel extends HelpModel {

    public HelpLargeSizeModel() {
        super(R.string.s2i_help_tip_large_size, 0, 0, 3, 0, 5);
    }
}
