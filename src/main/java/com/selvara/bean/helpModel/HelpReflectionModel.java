package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * Hint: "Reflection on the code: tilt the phone a little."
 */
public class HelpReflectionModel extends HelpModel {

    public HelpReflectionModel() {
        super(R.string.s2i_help_tip_reflection, 0, 0, 3, 3, 5);
    }
}
