package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * Hint: "The code is rotated: turn the phone to match the code."
 */
public class S2iHelpImageRotateModel extends HelpModel {

    public S2iHelpImageRotateModel() {
        super(R.string.s2i_help_tip_rotate, 0, 0, 3, 3, 5);
    }
}
