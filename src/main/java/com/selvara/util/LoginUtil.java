/*
 * Runs a WeChat authorization login and turns the result into the app's UserBean. login creates
 * the WeChat API on first use, checks that WeChat is installed, and sends an auth request carrying
 * a fresh random state. The intent WeChat sends back goes to handleWxResponse, which checks that
 * state, trades the returned code for an access token and openid, then fetches the profile. Every
 * outcome reaches the single listener held by the singleton, so setLoginListener must run before
 * login, and the callback must reach the same instance that saved the state.
 */
package com.selvara.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvara.bean.login.UserBean;
import com.selvara.bean.login.WechatUserBean;
import com.selvara.okhttp.base.OkHttpUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.SecureRandom;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

    /**
     * Single shared instance; the pending state, API handle and listener live here so the callback
     * path sees what login set up.
     */
    private static LoginUtil mInstance;
    private static final SecureRandom RANDOM = new SecureRandom();
    private final String mStateKey = "s2i_wechat_state";
    /**
     * State sent with the latest auth request; null when no login is waiting, and cleared as soon
     * as a successful response is checked against it.
     */
    private String mState;
    private IWXAPI mWxapi;
    private String mAppId;
    private LoginListener mListener;

    private LoginUtil() {
    }

    public static LoginUtil getInstance() {
        if (mInstance == null) {
            mInstance = new LoginUtil();
        }
        return mInstance;
    }

    /**
     * 初始化WXAPI
     *
     * @param context
     * @param loginType
     */
    private void initWxApi(Context context, @LoginType int loginType) {
        // 微信登录
        if (loginType == 0) {
            mAppId = GlobInfo.getWechatId(context);
            // registerApp ties the app id to WeChat before any request is sent; it runs once,
            // since login and isWxAppInstalled call initWxApi only while mWxapi is null.
            mWxapi = WXAPIFactory.createWXAPI(context, mAppId, true);
            mWxapi.registerApp(mAppId);
        }
    }

    /**
     * 开始登录
     *
     * @param loginType
     */
    public void login(Context context, @LoginType int loginType) {
        //lazy init
        if (mWxapi == null) {
            initWxApi(context, loginType);
        }
        // 判断是否已经安装微信了
        if (!isWxAppInstalled(context, loginType)) {
            // Code 0 reports a missing app; the message names WeChat only for type 0.
            String app = loginType == 0 ? "微信" : "应用";
            mListener.onFailure(0, "请先安装" + app);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for a code whose token also allows the profile call made in
        // requestUserInfo.
        req.scope = "snsapi_userinfo";
        // A new state replaces any earlier one, so only the latest request's response can pass the
        // check in handleWxResponse.
        mState = createState();
        req.state = mState;
        mWxapi.sendReq(req);
    }

    /**
     * Builds the state as the key, an underscore and 16 random bytes in lowercase hex; every byte
     * gives two digits, negative ones included (-1 becomes ff), so the result is always 16 + 1 +
     * 32 = 49 characters.
     */
    private String createState() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(mStateKey).append('_');
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * 要求外面一定要设置login的监听，重写里面的两个方法
     *
     * @param listener
     */
    public void setLoginListener(LoginListener listener) {
        // Only one listener is kept; a later call replaces it, and each result goes to whichever
        // listener is set when that result arrives.
        mListener = listener;
    }

    /**
     * 判断微信是否安装
     *
     * @return
     */
    private boolean isWxAppInstalled(Context context, @LoginType int loginType) {
        //lazy init
        if (mWxapi == null) {
            initWxApi(context, loginType);
        }
        // Only the WeChat login (type 0) has an API; another type reports its app missing.
        return mWxapi != null && mWxapi.isWXAppInstalled();
    }

    /**
     * Takes the intent WeChat delivers after its auth screen and dispatches it to onResp; the
     * state check reads mState, so this must run on the instance that called login.
     */
    public void handleWxResponse(Context context, Intent intent) {
        if (mWxapi == null) {
            // Built without registerApp, only so the intent can be parsed.
            mWxapi = WXAPIFactory.createWXAPI(context, mAppId, true);
        }
        mWxapi.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp baseResp) {
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                        // The saved state is read and cleared before comparing, so a second
                        // response for the same request finds null and fails with code 2.
                        String expectedState = mState;
                        mState = null;
                        if (expectedState == null || !expectedState.equals(authResp.state)) {
                            mListener.onFailure(2, "暂时无法登录");
                            finishActivity(context);
                        } else {
                            String code = authResp.code;
                            requestAccessToken(context, code);
                        }
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        mListener.onFailure(1, "您取消了登录");
                        finishActivity(context);
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        mListener.onFailure(2, "您拒绝了登录");
                        finishActivity(context);
                        break;
                    default:
                        mListener.onFailure(2, "暂时无法登录");
                        finishActivity(context);
                        break;
                }
                // Runs after every case, so the activity closes even on ERR_OK while the token
                // request is still pending; the later network callbacks still reach the listener
                // through this instance.
                finishActivity(context);
            }
        });
    }

    /**
     * 请求微信网络数据,获取token
     *
     * @param code
     */
    private void requestAccessToken(final Context context, String code) {
        // Trades the one-time code for an access token and openid at WeChat's OAuth endpoint,
        // using the app id set by initWxApi and the secret from GlobInfo.
        StringBuilder appUrl = new StringBuilder("https://api.weixin.qq.com/sns/oauth2/access_token");
        appUrl.append("?appid=")
                .append(mAppId)
                .append("&secret=")
                .append(GlobInfo.getWechatSecret(context))
                .append("&code=")
                .append(code)
                .append("&grant_type=authorization_code");
        OkHttpClient client = OkHttpUtil.getInstance().getOkHttpClient();
        Request request = new Request.Builder().url(appUrl.toString()).get().build();
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, so the listener
        // is called off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mListener.onFailure(3, "token获取失败");
                finishActivity(context);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String body = response.body().string();
                    try {
                        JSONObject object = new JSONObject(body);
                        // getString throws when a key is missing, so an error reply without
                        // access_token or openid ends in code 5 instead of a profile request.
                        String accessToken = object.getString("access_token");
                        String openId = object.getString("openid");
                        requestUserInfo(context, accessToken, openId);//获取用户相关信息
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mListener.onFailure(5, "数据读取失败，请重试");
                        finishActivity(context);
                    }
                } else {
                    mListener.onFailure(4, "数据读取失败，请重试");
                    finishActivity(context);
                }
            }
        });
    }

    /**
     * 获取微信用户头像和昵称
     *
     * @param accessToken
     * @param openid
     */
    private void requestUserInfo(final Context context, String accessToken, final String openid) {
        StringBuilder userUrl = new StringBuilder("https://api.weixin.qq.com/sns/userinfo");
        userUrl.append("?access_token=")
                .append(accessToken)
                .append("&openid=")
                .append(openid);
        OkHttpClient client = OkHttpUtil.getInstance().getOkHttpClient();

        Request request = new Request.Builder().url(userUrl.toString()).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mListener.onFailure(6, "数据读取失败，请重试");
                finishActivity(context);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String body = response.body().string();
                    Gson gson = new Gson();
                    // 微信返回的用户信息
                    JsonObject json = gson.fromJson(body, JsonObject.class);
                    if (json == null || json.has("errcode")) {
                        // An error object (e.g. an expired access token) carries no user.
                        mListener.onFailure(6, "数据读取失败，请重试");
                        finishActivity(context);
                        return;
                    }
                    WechatUserBean bean = gson.fromJson(json, WechatUserBean.class);
                    // app使用的用户信息
                    UserBean userBean = new UserBean();
                    userBean.setCity(bean.getCity());
                    userBean.setCountry(bean.getCountry());
                    userBean.setHeadImageUrl(bean.getHeadimgurl());
                    userBean.setNickname(bean.getNickname());
                    userBean.setProvince(bean.getProvince());
                    // A sex value of 1 stays 1; any other value, a missing one included, becomes
                    // 0.
                    userBean.setSex(bean.getSex() == 1 ? 1 : 0);
                    // The openid serves as the app-side user id.
                    userBean.setId(openid);
                    mListener.onLoginSuccess(userBean);
                    finishActivity(context);
                } else {
                    mListener.onFailure(4, "数据读取失败，请重试");
                    finishActivity(context);
                }
            }
        });
    }

    /**
     * Finishes the host only when it is an Activity; any other context is left alone.
     */
    private void finishActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Source-only markers for the int arguments. Codes used here: 0 app missing, 1 cancelled, 2
     * denied, other WeChat error or state mismatch, 3 token request failed, 4 empty body, 5 token
     * reply unreadable, 6 profile request failed.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LoginErrorCode {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface LoginType {
    }

    /**
     * Success comes only after both network calls; either method may be called from an OkHttp
     * worker thread.
     */
    public interface LoginListener {
        void onLoginSuccess(UserBean userBean);

        void onFailure(@LoginErrorCode int errorCode, String error);

    }
}
