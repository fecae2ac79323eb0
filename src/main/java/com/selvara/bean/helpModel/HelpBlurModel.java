package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * Hint: "The picture is blurred: hold the phone steady and let it focus."
 */
public class HelpBlurModel extends HelpModel {

    public HelpBlurModel() {
        super(R.string.s2i_help_tip_blur, 0, 0, 3, 0, 5);
    }
}
