package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * Hint: "The picture is too dark: turn on the light."
 */
public class HelpDarkModel extends HelpModel {

    public HelpDarkModel() {
        super(R.string.s2i_help_tip_dark, 0, 0, 3, 0, 5);
    }
}
