/*
 * Downloads a PDF from the "pdfLink" intent extra with the shared OkHttp client and shows it in a
 * PDFView. The call is enqueued, so its callbacks run off the main thread. The stream is therefore
 * handed to the view inside runOnUiThread. A failed download or empty body is only logged, and the
 * view stays blank.
 */
package com.selvara.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.S2i.s2i.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.selvara.okhttp.base.OkHttpUtil;
import com.selvara.util.RLog;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class S2iPDFPreviewActivity extends AbsBaseActivity {
    private PDFView pdfView;

    private void loadPdf(){
        pdfView = findViewById(R.id.pdf_preview_view);

        OkHttpClient client = OkHttpUtil.getInstance().getOkHttpClient();
        String pdfLink = getIntent().getStringExtra("pdfLink");
        Request request = new Request.Builder().url(pdfLink).build();
        // enqueue runs the request in the background, so onCreate is not blocked by the download.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                RLog.e("S2iPDFPreviewActivity", "下载失败");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ResponseBody body = response.body();
                if (body == null) {
                    RLog.e("S2iPDFPreviewActivity", "body为空");
                } else {
                    // The response body's stream is handed over as it is; PDFView reads the
                    // document from it when load runs.
                    InputStream inputStream = body.byteStream();
                    // Errors while rendering are logged with their message.
                    runOnUiThread(() -> pdfView.fromStream(inputStream).onError(e -> RLog.e("S2iPDFPreviewActivity", e.getMessage()))
                            .load());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_pdf_preview);
        enableBackBtn();
        setCustomTitle(getString(R.string.s2i_e_file));
        loadPdf();
    }
}
