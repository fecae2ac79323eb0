/*
 * Lists "follow system" first and then one entry per SelvaRaModule.Language, each labelled with
 * its language name written in that language. The row of the stored choice is checked: enum index
 * plus one, or row 0 when the stored value is empty or unknown. A click on the current choice just
 * closes the screen. Any other click stores the enum name, or "" for the system language, and
 * restarts the app.
 */
package com.selvara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.S2i.s2i.R;
import com.selvara.main.SelvaRaModule;
import com.selvara.util.GlobInfo;
import com.selvara.util.LanguageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Language choice: follow the system, or one of the module's languages (each named in its own
 * language). The choice is stored under LanguageUtil.LANGUAGE_KEY and applied by starting the app
 * again, so every screen is created with the new language.
 */
public class S2iLanguageActivity extends AbsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_language);
        setCustomTitle(getString(R.string.s2i_settings_language));
        enableBackBtn();

        SelvaRaModule.Language[] languages = SelvaRaModule.Language.values();
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.s2i_language_follow_system));
        for (SelvaRaModule.Language language : languages) {
            Locale locale = toLocale(language);
            // The name is shown in its own locale. For example, S2I_LANGUAGE_ZH becomes "zh" and
            // is written in Chinese.
            names.add(locale.getDisplayLanguage(locale));
        }
        ListView listView = findViewById(R.id.lv_language);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));

        String chosen = GlobInfo.getConfigValue(LanguageUtil.LANGUAGE_KEY, "");
        // An empty or unmatched stored value leaves row 0, "follow system", checked.
        int checked = 0;
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].name().equals(chosen)) {
                checked = i + 1;
            }
        }
        listView.setItemChecked(checked, true);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The list is offset by one, so row n maps to languages[n - 1] and row 0 maps to "".
            String value = position == 0 ? "" : languages[position - 1].name();
            if (TextUtils.equals(value, GlobInfo.getConfigValue(LanguageUtil.LANGUAGE_KEY, ""))) {
                finish();
                return;
            }
            GlobInfo.setConfigValue(LanguageUtil.LANGUAGE_KEY, value);
            restartApp();
        });
    }

    /**
     * Locale of a module language from its name (S2I_LANGUAGE_ZH, S2I_LANGUAGE_JP, ...).
     */
    private static Locale toLocale(SelvaRaModule.Language language) {
        // Takes the text after the last underscore and lowercases it. For example, S2I_LANGUAGE_JP
        // gives "jp".
        String code = language.name().substring(language.name().lastIndexOf('_') + 1).toLowerCase(Locale.ROOT);
        // The ISO 639 code for Japanese is "ja", so "jp" would give an unknown locale.
        if ("jp".equals(code)) {
            code = "ja";
        }
        return new Locale(code);
    }

    private void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent, only this activity is recreated.
        if (intent == null) {
            recreate();
            return;
        }
        // CLEAR_TASK with NEW_TASK ends the existing task, so every screen starts again with the
        // new language.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
