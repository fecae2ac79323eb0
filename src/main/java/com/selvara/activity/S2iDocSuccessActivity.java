/*
 * Shows the result screen for a decoded document code as a list of trace rows. getDocData receives
 * a sticky DocResultMessage and fills docResult and the inherited image and detection fields.
 * initIntentData then clears decodeResponse and takes the image from docResult, and onCreate calls
 * initTraceData(true) before binding the adapter to the RecyclerView. addTraceItems, the row hook,
 * adds the image, the genuine title, a document info group, a scan info group and optional
 * certificate rows, in that order. Subclasses can supply certificate rows by overriding
 * getCertificateItems and calling buildCertificateItems, and onDestroy drops the sticky message
 * when the screen finishes.
 */
package com.selvara.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.selvara.adapterData.trace.TraceItemBaseData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.eventbus.message.DocResultMessage;
import com.selvara.okhttp.nanogrid.model.GuoMiCertificate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Document (datagrid) decode success. The camera screen posts the answer as a sticky
 * DocResultMessage: the document's data, serial number, owner and date, then the scan rows.
 */
public class S2iDocSuccessActivity extends S2iDecodeBaseActivity {

    /**
     * Set only by getDocData. While it is null, addTraceItems stops after the title and
     * scanAddress returns null.
     */
    protected DocResultMessage docResult;

    /**
     * Keeps the message; the rows are built in onCreate once every sticky message has arrived.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getDocData(DocResultMessage messageEvent) {
        // A null message leaves all three fields as they were instead of clearing them.
        if (messageEvent != null) {
            docResult = messageEvent;
            imageBase64String = messageEvent.getImageBase64String();
            detectResult = messageEvent.getDetectResult();
        }
    }

    @Override
    protected void initIntentData() {
        super.initIntentData();
        // Only the document answer belongs to this screen, not an earlier nanogrid answer.
        decodeResponse = null;
        // The image comes from docResult rather than from the inherited field, and it is null when
        // no document message has arrived.
        decodeImageBase64 = docResult == null ? null : docResult.getImageBase64String();
    }

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById, including the voiceImageView lookup just
        // below.
        setContentView(R.layout.activity_s2i_dec_trace);
        voiceImageView = findViewById(R.id.base_dec_img_voice);
        applyDebugVisibility();
        super.initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTraceData(true);
        RecyclerView recyclerView = findViewById(R.id.rv_dec_trace);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached only after initTraceData(true) has run.
        recyclerView.setAdapter(adapterHelper.getAdapter());
    }

    @Override
    protected void addTraceItems() {
        TraceItemImageData image = createTraceImageData();
        if (image != null) {
            itemDataList.add(image);
        }
        // The image and the genuine title are added before the null check, so a screen without a
        // message still shows the verdict.
        itemDataList.add(titleItem(R.string.s2i_result_genuine, R.drawable.s2i_doc_decode_success));
        if (docResult == null) {
            return;
        }
        ArrayList<TraceItemBaseData> docItems = new ArrayList<>();
        docItems.add(titleItem(R.string.s2i_decode_info, R.drawable.s2i_ic_decode_wdpj));
        addInfo(docItems, TYPE_TRACE_INFO, R.string.s2i_data_in_code, docResult.getDataText());
        addInfo(docItems, TYPE_TRACE_INFO, R.string.s2i_serial_number, docResult.getGlobalSerialNumber());
        addInfo(docItems, TYPE_TRACE_INFO, R.string.s2i_brand_owner, docResult.getBrandOwnerName());
        addInfo(docItems, TYPE_TRACE_INFO, R.string.s2i_production_date, docResult.getStrSubDate());
        // Each group starts with its title, so a size above 1 means addInfo added at least one
        // row. A group holding only its title is left out.
        if (docItems.size() > 1) {
            itemDataList.addAll(docItems);
        }
        ArrayList<TraceItemBaseData> scanItems = new ArrayList<>();
        scanItems.add(titleItem(R.string.s2i_scan_info, R.drawable.s2i_ic_decode_xt));
        // A create time of 0 or less means there is no time, so no time row is added.
        if (docResult.getCreateTime() > 0) {
            addInfo(scanItems, TYPE_SCAN_INFO, R.string.s2i_scan_time, formatTime(docResult.getCreateTime()));
        }
        addInfo(scanItems, TYPE_ADDRESS_INFO, R.string.s2i_scan_address, scanAddress());
        if (scanItems.size() > 1) {
            itemDataList.addAll(scanItems);
        }
        // A null result, the default here, adds no certificate rows. The list is raw, so a
        // subclass decides what it holds.
        ArrayList certificateItems = getCertificateItems();
        if (certificateItems != null) {
            itemDataList.addAll(certificateItems);
        }
    }

    /**
     * @return the top image: the success stamp and the uploaded image
     */
    protected TraceItemImageData createTraceImageData() {
        // The document success drawable serves as the stamp for the uploaded image.
        return createImageItem(decodeImageBase64, R.drawable.s2i_doc_decode_success);
    }

    /**
     * A plain document has no certificate.
     */
    protected ArrayList getCertificateItems() {
        // Subclasses with a certificate override this, typically returning
        // buildCertificateItems(...).
        return null;
    }

    /**
     * Rows of a GuoMi (SM2) certificate: subject, issuer, serial number, validity, algorithm.
     */
    protected ArrayList buildCertificateItems(GuoMiCertificate certificate) {
        // The certificate must not be null, because its getters are called without a check.
        ArrayList<TraceItemBaseData> items = new ArrayList<>();
        items.add(titleItem(R.string.s2i_certificate_info, R.drawable.s2i_ic_decode_yh));
        addInfo(items, TYPE_TRACE_INFO, R.string.s2i_certificate_subject, certificate.getSubject());
        addInfo(items, TYPE_TRACE_INFO, R.string.s2i_certificate_issuer, certificate.getIssuer());
        addInfo(items, TYPE_TRACE_INFO, R.string.s2i_certificate_serial, certificate.getSerialNumber());
        // The validity row appears when either end is non-empty, and a null end prints as empty.
        // For example, from "A" and to null gives "A ~ ".
        if (!TextUtils.isEmpty(certificate.getValidFrom()) || !TextUtils.isEmpty(certificate.getValidTo())) {
            addInfo(items, TYPE_TRACE_INFO, R.string.s2i_certificate_valid,
                    (certificate.getValidFrom() == null ? "" : certificate.getValidFrom()) + " ~ "
                            + (certificate.getValidTo() == null ? "" : certificate.getValidTo()));
        }
        addInfo(items, TYPE_TRACE_INFO, R.string.s2i_certificate_algorithm, certificate.getSignatureAlgorithm());
        return items;
    }

    @Override
    protected String scanAddress() {
        if (docResult == null) {
            return null;
        }
        // A null province becomes "", so the result is never null once docResult exists.
        String province = docResult.getProvince() == null ? "" : docResult.getProvince();
        // The city is dropped when it is null or equal to the province, so the name is not
        // doubled. Province "X" with city "X" gives "X", and city "Y" gives "XY".
        String city = docResult.getCity() == null || docResult.getCity().equals(province) ? "" : docResult.getCity();
        return province + city;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A result left for good is dropped, so a later document screen cannot show it again.
        if (isFinishing() && docResult != null && EventBus.getDefault().getStickyEvent(DocResultMessage.class) == docResult) {
            EventBus.getDefault().removeStickyEvent(docResult);
        }
    }
}
