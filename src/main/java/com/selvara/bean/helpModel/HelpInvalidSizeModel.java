package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * Hint: "The code does not fit the box: move closer or farther."
 */
public class HelpInvalidSizeModel extends HelpModel {

    public HelpInvalidSizeModel() {
        super(R.string.s2i_help_tip_invalid_size, 0, 0, 3, 0, 5);
    }
}
