/*
 * Lets the user pick, add and remove web service addresses, then re-initialises the client against
 * the chosen one. init builds a list of three built-in entries (Live, Test, Dev) followed by the
 * saved "New:" entries, and binds it to a ListView whose rows select or delete entries. Picking a
 * valid row or pressing back runs saveAndReconnect, which persists only the "New:" entries and
 * starts a client init request. The onSuccess and onFailure overrides then decide whether the
 * screen closes, retries or sends the user to login. reinitRequested carries the retry state
 * between them.
 */
package com.selvara.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.selvara.bean.ServerUrlBean;
import com.selvara.bean.ViewHolder;
import com.selvara.main.S2iClientManager;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class S2iSettingServerUrlActivity extends AbsBaseActivity implements View.OnClickListener{
    /**
     * Shared by the adapter, the add dialog and saveServerUrls. Holds ServerUrlBean rows in
     * display order, built-in entries first.
     */
    private List serverUrls;
    /**
     * Set when onFailure starts a second init request after a 401, so onSuccess skips its toast
     * for that retry.
     */
    private boolean reinitRequested = false;

    private void init() {
        reinitRequested = false;
        enableBackBtn();
        setCustomTitle(getResources().getString(R.string.s2i_server_url));
        final ImageButton imgBtn = findViewById(R.id.navigation_btn_back); //设置返回按钮
        imgBtn.setOnClickListener(this);
        ImageView mIvBaseAdd = findViewById(R.id.nacigation_img_refrush);
        mIvBaseAdd.setVisibility(View.VISIBLE);
        mIvBaseAdd.setOnClickListener(this);
        mIvBaseAdd.setBackground(ContextCompat.getDrawable(this, R.drawable.s2i_title_add));

        Drawable background = mIvBaseAdd.getBackground();
        try {
            int color = Color.parseColor(GlobInfo.getTitleTextColor(this));//先获取设置的color转成Int
            // The multiply colour has zero RGB, so each pixel's RGB becomes the title text colour
            // while its alpha is kept, which recolours the icon's shape. A colour string that
            // fails to parse leaves the icon untinted.
            background.setColorFilter(new LightingColorFilter(0xFF000000, color));
            mIvBaseAdd.setBackground(background);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIvBaseAdd.setAdjustViewBounds(true);
        ViewGroup.LayoutParams pp = mIvBaseAdd.getLayoutParams();
        // Layout sizes are raw pixels, not dp, so the icon's physical size varies with screen
        // density.
        pp.width = 60;
        pp.height = 60;
        mIvBaseAdd.setLayoutParams(pp);

        ListView listView = findViewById(R.id.urlistView);

        serverUrls = buildServerUrlList();
        ToastUtil.showToast(serverUrls.size());
        listView.setAdapter(new SettingsAdapters.ServerUrlAdapter(this, serverUrls, R.layout.s2i_server_url_item) {
            @Override
            public void convert(ViewHolder holder, Object o, int position) {
                // The adapter calls the untyped overload, which casts and forwards to the
                // ServerUrlBean overload below.
                convert(holder, (ServerUrlBean) o, position);
            }

            public void convert(ViewHolder holder, ServerUrlBean t, int position) {
                holder.setText(R.id.itemTitle, t.Title);
                holder.setText(R.id.itemText, t.Text);
                // Only user-added entries show a delete icon; the three built-in titles hide it.
                if (t.Title.equals("New:")) {
                    holder.getView(R.id.itemDelete).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.itemDelete).setVisibility(View.GONE);
                }

                // The row matching the address stored under WEB_URL is painted with the green
                // frame colour to mark the active server. All other rows get the divider colour.
                if (t.Text.equals(GlobInfo.getConfigValue("WEB_URL", ""))) {
                    int color = Color.parseColor(GlobInfo.getFrameLocalGreen(S2iSettingServerUrlActivity.this));
                    holder.getView(R.id.itemId).setBackgroundColor(color);
                } else {
                    holder.getView(R.id.itemId).setBackgroundResource(R.color.line_divider);
                }

                holder.setOnClickListener(R.id.itemLinearLayout, view -> {
                    String url = ((ServerUrlBean) serverUrls.get(position)).Text.trim();
                    if (TextUtils.isEmpty(url)) {
                        ToastUtil.showToast(getString(R.string.s2i_input_correct_url));
                    } else if (url.contains("http://") || url.contains("https://")) {
                        // 保存当前选择的URL到缓存中
                        GlobInfo.setConfigValue("WEB_URL", url);
                        // 更新使用的ServiceURL
                        S2iClientManager.getInstance().setWebServiceUrl(url);
                        // 重新启动SDK
                        saveAndReconnect();
                    } else {
                        ToastUtil.showToast(getString(R.string.s2i_input_correct_url));
                    }

                });

                holder.setOnClickListener(R.id.itemDelete, view -> {
                    String title = ((ServerUrlBean) serverUrls.get(position)).Title;
                    // Built-in rows are refused here as well, even though their delete icon is
                    // hidden.
                    if (title.equals("Live:") || title.equals("Test:") || title.equals("Dev:")) {
                        ToastUtil.showToast("系统信息不可删除");
                    } else {
                        // Removal only changes the in-memory list. The saved "New:" list is
                        // rewritten only when saveAndReconnect runs.
                        dataList.remove(position);
                        notifyDataSetChanged();
                    }

                });
            }
        });
    }

    private void closeActivity() {
        this.finish();
    }

    /**
     * 构造默认serviceURL
     */
    private List buildServerUrlList() {
        List lst = new ArrayList();

        ServerUrlBean obj;
        // 内置的Live:ServiceURL
        obj = new ServerUrlBean();
        obj.Title = "Live:";
        String LiveUrl = GlobInfo.getWebServiceUrl(this);
        // The Live entry uses the stored web service address, unless it is empty or equals the
        // built-in Test address; then a fixed fallback is shown. This way the Live row never
        // duplicates the Test row.
        if (TextUtils.isEmpty(LiveUrl) || LiveUrl.equals("https://dec.vendor.example/api/svc")) {
            LiveUrl = "https://svc5.vendor.example/api/svc";
        }
        obj.Text = LiveUrl;
        lst.add(obj);

        // 内置的Test:ServiceURL
        obj = new ServerUrlBean();
        obj.Title = "Test:";
        obj.Text = "https://dec.vendor.example/api/svc";
        lst.add(obj);

        // 内置的Dev:ServiceURL
        obj = new ServerUrlBean();
        obj.Title = "Dev:";
        obj.Text = "http://dev.svc.vendor.example/api/svc";
        lst.add(obj);

        // 读取缓存中上次保存的New:ServiceURL
        List<String> newList = GlobInfo.getServerUrlList();
        // A null or empty saved list leaves just the three built-in rows. Saved entries are
        // trimmed and appended in stored order.
        if (newList != null && newList.size() > 0) {
            for (int i = 0; i < newList.size(); i++) {
                obj = new ServerUrlBean();
                obj.Title = "New:";
                obj.Text = newList.get(i).trim();
                lst.add(obj);
            }
        }
        return lst;
    }

    /**
     * 保存所有New:ServiceURL并重新启动SDK
     */
    private void saveAndReconnect() {
        // Saving first means entries added or removed on this screen are kept even if the init
        // request then fails.
        saveServerUrls(serverUrls);
        // The onSuccess and onFailure overrides below handle the outcome of this request.
        doClientInitRequest();
    }

    @Override
    public void onClick(View view) {
        // Back does not finish directly. It saves and re-initialises, and the screen closes from
        // the callbacks.
        if (view.getId() == R.id.navigation_btn_back) {
            saveAndReconnect();
        } else if (view.getId() == R.id.nacigation_img_refrush) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogItem = inflater.inflate(R.layout.s2i_dialog_modify_url, new LinearLayout(this), false);
            AlertDialog addUrlDialog = new AlertDialog.Builder(this, R.style.dialog_uvc).create();
            // A placeholder EditText is set before show() so the dialog window allows the soft
            // keyboard. The real layout then replaces the content after show(), once the window
            // exists.
            addUrlDialog.setView(new EditText(this));
            addUrlDialog.show();
            addUrlDialog.setContentView(dialogItem);

            addUrlDialog.setCanceledOnTouchOutside(false);
            final EditText et_url = dialogItem.findViewById(R.id.modify_et_url);
            String weburl = S2iClientManager.getWebServiceUrl();
            // The field starts with the address the client manager currently uses, so a small edit
            // gives a new entry.
            et_url.setText(weburl);
            final Button btnOK = dialogItem.findViewById(R.id.modify_tip_btn_ok);
            final Button btnCancel = dialogItem.findViewById(R.id.modify_tip_btn_cancel);
            btnCancel.setOnClickListener(v -> addUrlDialog.dismiss());
            btnOK.setOnClickListener(v -> {
                String sURL = et_url.getText().toString().trim();
                if (TextUtils.isEmpty(sURL)) {
                    ToastUtil.showToast(getString(R.string.s2i_input_correct_url));
                } else if (sURL.contains("http://") || sURL.contains("https://")) {
                    // 添加当前输入的URL到列表中
                    ServerUrlBean obj = new ServerUrlBean();
                    obj.Title = "New:";
                    obj.Text = sURL;
                    // Duplicates are not checked. The entry stays only in memory until
                    // saveAndReconnect writes the "New:" list.
                    serverUrls.add(obj);
                    ((SettingsAdapters.ServerUrlAdapter) ((ListView) findViewById(R.id.urlistView)).getAdapter()).notifyDataSetChanged();
                    addUrlDialog.dismiss();
                    ToastUtil.showToast("保存成功");
                } else {
                    ToastUtil.showToast(getString(R.string.s2i_input_correct_url));
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_s2i_setting_server_url);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFailure(int status, String errInfo) {
        // A 401 while auto-login is on clears the saved flag, token, role and user id before
        // choosing how to recover. A 401 without auto-login falls through and closes the screen.
        if (GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false) && (status == 401)) {
            GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
            GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, "");
            GlobInfo.setConfigValue(GlobInfo.USER_ROlE, 0);
            GlobInfo.setConfigValue("userId", "");

            if (Constants.isForceLogin()) {
                Intent it = new Intent(S2iSettingServerUrlActivity.this, S2iLoginActivity.class);
                // The first-login extras are added only when the stored S2iSDK flag is false;
                // S2iClientManager.SDK is the default when the flag is unset.
                if (!GlobInfo.getConfigValue("S2iSDK", S2iClientManager.SDK)) {
                    it.putExtra("firstLogin", true);
                    it.putExtra("fromServerUrl", true);
                }
                startActivity(it);
            } else {
                // Without forced login the client is initialised again, and the flag makes
                // onSuccess skip its toast for this retry.
                doClientInitRequest();
                reinitRequested = true;
            }
            return;
        }
        // Status 467 goes to the base handling; every other failure just closes the screen.
        if (status == 467) {
            super.onFailure(status, errInfo);
            return;
        }
        closeActivity();
    }

    @Override
    public void onSuccess(Object dataObject) {
        super.onSuccess(dataObject);
        if (!reinitRequested) {
            ToastUtil.showToast("更新成功");
        }
        finish();
    }

    /**
     * 保存所有New:ServiceURL到缓存中
     *
     * @param lst 页面传入的ServiceURL全集
     */
    private void saveServerUrls(List lst) {
        // Only "New:" rows are written, because built-in rows are rebuilt on each open. Removing
        // every added row saves an empty list, while a null or empty input list saves nothing.
        if (lst != null && lst.size() > 0) {
            List<String> newList = new ArrayList<String>();
            for (int i = 0; i < lst.size(); i++) {
                if (((ServerUrlBean) lst.get(i)).Title.equals("New:")) {
                    newList.add(((ServerUrlBean) lst.get(i)).Text.trim());
                }
            }
            GlobInfo.saveServerUrlList(newList);
        }
    }
}
