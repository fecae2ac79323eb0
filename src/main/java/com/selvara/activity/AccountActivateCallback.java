/*
 * Reports the outcome of an account activation request as a toast. A 422 failure code gets its own
 * message, any other failure a general one, and success a confirmation.
 */
package com.selvara.activity;

import com.S2i.s2i.R;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.util.ToastUtil;

class AccountActivateCallback implements HttpClientCallback {

    final S2iLoginActivity outerActivity;

    AccountActivateCallback(S2iLoginActivity s2iLoginActivity) {
        this.outerActivity = s2iLoginActivity;
    }


    public void onActivateSucceeded(Void ignored) {
        ToastUtil.showToast(R.string.s2i_account_activate_succeeded);
    }

    @Override
    public void onFailure(int code, String caption) {
        // A 422 status is checked first and returns early, so it never also shows the general
        // failure toast.
        if (code == 422) {
            ToastUtil.showToast(R.string.s2i_activation_failed_422);
            return;
        }
        ToastUtil.showToast(R.string.s2i_account_activate_failed);
    }

    @Override
    public void onSuccess(Object response) {
        // Void has no instances, so this cast only passes when the response is null; the response
        // body is never read.
        this.onActivateSucceeded((Void) response);
    }
}
