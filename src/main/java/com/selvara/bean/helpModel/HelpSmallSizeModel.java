package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * Hint: "The code is too small: move the phone closer."
 */
public class HelpSmallSizeModel extends HelpModel {

    public HelpSmallSizeModel() {
        super(R.string.s2i_help_tip_small_size, 0, 0, 3, 0, 5);
    }
}
