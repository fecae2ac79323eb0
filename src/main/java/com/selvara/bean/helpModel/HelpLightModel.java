package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * Hint: "The picture is too bright: reduce the light."
 */
public class HelpLightModel extends HelpModel {

    public HelpLightModel() {
        super(R.string.s2i_help_tip_light, 0, 0, 3, 0, 5);
    }
}
