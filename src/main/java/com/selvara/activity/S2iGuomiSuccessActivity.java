/*
 * Reuses the document success screen and additionally keeps the GuoMiCertificate carried by the
 * sticky DocResultMessage. That certificate is turned into list items through the inherited
 * buildCertificateItems. It also supplies the parent with a fixed success image for the trace
 * record.
 */
package com.selvara.activity;

import android.os.Bundle;

import com.S2i.s2i.R;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.eventbus.message.DocResultMessage;
import com.selvara.okhttp.nanogrid.model.GuoMiCertificate;
import com.selvara.util.RLog;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class S2iGuomiSuccessActivity extends S2iDocSuccessActivity {

    private static final String TAG = S2iGuomiSuccessActivity.class.getSimpleName();
    private GuoMiCertificate certificate;

    /**
     * @return For traceability recording
     */
    @Override
    protected TraceItemImageData createTraceImageData() {
        TraceItemImageData traceItemImageData = new TraceItemImageData();
        traceItemImageData.setImages(Collections.singletonList("res://" + this.getPackageName() + "/" + R.drawable.s2i_doc_decode_success));
        return traceItemImageData;
    }

    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getDocData(DocResultMessage messageEvent) {
        // The parent handles the message first, so its own fields are still filled before the
        // certificate is taken.
        super.getDocData(messageEvent);
        if (messageEvent != null) {
            this.certificate = messageEvent.getGuoMiCertificate();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RLog.i(TAG, "Created");
    }

    @Override
    protected ArrayList getCertificateItems() {
        // When no message or no certificate has arrived, this returns null rather than an empty
        // list.
        if (this.certificate == null){
            return null;
        }
        return buildCertificateItems(this.certificate);
    }
}
