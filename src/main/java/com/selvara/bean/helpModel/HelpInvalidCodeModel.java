package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * Hint: "No valid code in the box: put the code in the box."
 */
public class HelpInvalidCodeModel extends HelpModel {

    public HelpInvalidCodeModel() {
        super(R.string.s2i_help_tip_invalid_code, 0, 0, 3, 3, 5);
    }
}
