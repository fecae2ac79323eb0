/*
 * Lists the saved scans and lets the user reopen or delete them. onCreate binds the views and
 * listeners and calls loadHistory, which rebuilds the adapter from HistoryStore and switches
 * between the list and the empty text. A tapped row goes to openHistory, which rebuilds a complete
 * decode answer from the store by the row's nanoGridId. It then posts that answer sticky with the
 * thumbnail and starts the success or failure screen. deleteChecked removes the checked rows and
 * their files, then reloads the list.
 */
package com.selvara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.activity.AbsBaseActivity;
import com.selvara.activity.HistoryAdapter;
import com.selvara.activity.S2iDecodeBaseActivity;
import com.selvara.activity.S2iDecodeFailureActivity;
import com.selvara.activity.S2iDecodeSuccessActivity;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.okhttp.nanogrid.model.Nanogrid;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.history.HistoryStore;

/**
 * Scan history: the saved scans, newest first. A row opens its result again; the checked rows are
 * deleted from the database together with their thumbnails.
 */
public class S2iHistoryActivity extends AbsBaseActivity {

    private static final String TAG = S2iHistoryActivity.class.getSimpleName();

    private HistoryStore historyStore;
    private HistoryAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_history);
        setCustomTitle(getString(R.string.s2i_history));
        enableBackBtn();
        listView = findViewById(R.id.lv_history);
        emptyView = findViewById(R.id.tv_history_empty);
        deleteButton = findViewById(R.id.btn_history_delete);
        historyStore = new HistoryStore();
        // The listener reads the adapter field at click time, so it keeps working after
        // loadHistory replaces the adapter.
        listView.setOnItemClickListener((parent, view, position, id) -> openHistory(adapter.getHistoryItem(position)));
        deleteButton.setOnClickListener(v -> deleteChecked());
        loadHistory();
    }

    /**
     * The adapter sizes itself from the list once, so each change builds a new one.
     */
    private void loadHistory() {
        // A null result from the store becomes an empty list, so the adapter always gets a list
        // and the empty text is shown.
        List list = historyStore.getAllHistoryData();
        adapter = new HistoryAdapter(this, list == null ? new ArrayList() : list);
        listView.setAdapter(adapter);
        // With no rows the list is hidden, the empty text is shown and delete is disabled.
        boolean empty = adapter.getCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        deleteButton.setEnabled(!empty);
    }

    private void deleteChecked() {
        // Only rows whose check box is set are collected; when none is checked, a toast asks for a
        // selection and nothing is deleted.
        List<S2iShowHistoryDto> checked = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isChecked(i)) {
                checked.add(adapter.getHistoryItem(i));
            }
        }
        if (checked.isEmpty()) {
            ToastUtil.showToast(R.string.s2i_history_select_to_delete);
            return;
        }
        for (S2iShowHistoryDto dto : checked) {
            historyStore.deleteHistoryById(dto);
            // A thumbnail that cannot be deleted is only logged; the row is already gone from the
            // database, so it leaves the list anyway.
            if (!TextUtils.isEmpty(dto.getPath()) && !new File(dto.getPath()).delete()) {
                RLog.w(TAG, "thumbnail not deleted: " + dto.getPath());
            }
        }
        // The rebuilt adapter drops the deleted rows and their check states.
        loadHistory();
    }

    /**
     * Shows the stored answer of a scan on the result screen it had.
     */
    private void openHistory(S2iShowHistoryDto dto) {
        // When no answer is stored, a bare one holding only the id and the result code is built
        // from the row, so the screen still opens.
        NanogridDecodersResponseModel model = historyStore.getHistoryNanogridById(dto.getNanoGridId());
        if (model == null) {
            model = new NanogridDecodersResponseModel();
            model.setId(dto.getNanoGridId());
            model.setResultCode(dto.getResultCode());
        }
        // The product is filled in only for a success answer with no nanogrid; a stored nanogrid
        // is kept as it is.
        if (model.getResultCode() == 2 && model.getNanogrid() == null) {
            // The decoded code is kept apart from the answer: the row and the product (stored
            // under the answer's id) give it back.
            Nanogrid nanogrid = new Nanogrid();
            nanogrid.setBrandOwnerName(dto.getBrandOwnerName());
            nanogrid.setNanogridProduct(historyStore.getProductById(dto.getNanoGridId()));
            model.setNanogrid(nanogrid);
        }
        // Missing parts are filled from the store by the same nanoGridId, first the decode record
        // and then its decode infos. When the store has no record, it stays null and the infos
        // step is skipped.
        if (model.getDecodeRecord() == null) {
            model.setDecodeRecord(historyStore.getDecodeRecordById(dto.getNanoGridId()));
        }
        if (model.getDecodeRecord() != null && model.getDecodeRecord().getDecodeInfos() == null) {
            model.getDecodeRecord().setDecodeInfos(historyStore.getDecodeInfosByNanoId(dto.getNanoGridId()));
        }
        DecodeBaseMessage message = new DecodeBaseMessage();
        message.setDecodersResponseModel(model);
        message.setImageBase64String(readImage(dto.getPath()));
        // The post is sticky, so the result screen started below still receives the message when
        // it registers.
        EventBus.getDefault().postSticky(message);

        // The screen is chosen by the row's own resultCode, not by the answer's.
        Intent intent = new Intent(this, dto.getResultCode() == 2 ? S2iDecodeSuccessActivity.class : S2iDecodeFailureActivity.class);
        // Marks the result screen as showing a history entry.
        intent.putExtra(S2iDecodeBaseActivity.EXTRA_RESULT_VIEW_STATE, S2iDecodeBaseActivity.ResultViewState.VIEW_STATE_FROM_HISTORY);
        startActivity(intent);
    }

    /**
     * Returns the file as Base64 without line breaks, or null for an empty path, a path that is
     * not a regular file, or a read error; a read error is logged.
     */
    private static String readImage(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            RLog.e(TAG, "thumbnail " + path + ": " + e.getMessage());
            return null;
        }
    }
}
