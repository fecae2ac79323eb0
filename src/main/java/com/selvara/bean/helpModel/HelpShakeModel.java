package com.selvara.bean.helpModel;

import com.S2i.s2i.R;

/**
 * Hint: "The phone is shaking: hold it steady."
 */
public class HelpShakeModel extends HelpModel {

    public HelpShakeModel() {
        super(R.string.s2i_help_tip_shake, 0, 0, 3, 0, 5);
    }
}
