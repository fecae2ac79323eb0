package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * Hint: "The picture is not sharp enough: let the camera focus."
 */
public class HelpSharpModel extends HelpModel {

    public HelpSharpModel() {
        super(R.string.s2i_help_tip_sharp, 0, 0, 3, 0, 5);
    }
}
