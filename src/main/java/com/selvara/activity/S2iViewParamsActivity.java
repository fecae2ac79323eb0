/*
 * Displays the current OpenCV and Slavi detection parameters as two multi-line text blocks, one
 * "name:value" per line. Both parameter objects come from Constants. The Slavi one also needs a
 * crop rectangle, derived from the preview size saved in config when one is present.
 */
package com.selvara.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.s2iopencv.Rect;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

import java.util.Locale;

public class S2iViewParamsActivity extends AbsBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_view_params);
        setCustomTitle("查看参数");
        enableBackBtn();

        TextView tvOpencvParams = findViewById(R.id.tv_view_opencv_params_detail);
        TextView tvSlaviParams = findViewById(R.id.tv_view_slavi_params_detail);

        tvOpencvParams.setText(buildOpenCvParamsText());
        tvSlaviParams.setText(buildSlaviParamsText());
    }
    private String buildOpenCvParamsText() {
        OpenCVDetectParam openCv = Constants.buildOpenCvDetectParam();
        if(openCv == null) {
            // A null parameter object gives null text, which the TextView shows as empty.
            return null;
        }
        // The specifiers pair with the 19 values by position. Each %d needs an integer field and
        // each %f a floating-point one, or String.format throws, so adding a field means adding
        // both. Decimal separators follow the device locale, and each "\n " starts the next line
        // with a space.
        return String.format(Locale.getDefault(), "min_sharpness:%d\n max_reflection:%d\n min_size_ratio:%f\n " +
                        "max_size_ratio:%f\n frame_width:%d\n focus_length:%f\n rescale_factor:%f\n min_brightness:%d\n max_brightness:%d\n " +
                        "auto_zoom:%f\n border_size:%d\n resize_width:%d\n resize_height:%d\n is_auto_zoomed:%d\n no_opencv:%d\n " +
                        "detect_mseq:%d\n qrcode_with_selvara:%d\n current_dpi:%d\n reduce_sharpness_ratio:%f",
                openCv.min_sharpness, openCv.max_reflection, openCv.min_size_ratio, openCv.max_size_ratio, openCv.frame_width, openCv.focus_length,
                openCv.rescale_factor, openCv.min_brightness, openCv.max_brightness, openCv.auto_zoom, openCv.border_size, openCv.resize_width,
                openCv.resize_height, openCv.is_auto_zoomed, openCv.no_opencv, openCv.detect_mseq, openCv.qrcode_with_selvara, openCv.current_dpi,
                openCv.reduce_sharpness_ratio);
    }
    private String buildSlaviParamsText() {
        // Stays default-constructed when no valid preview size is stored; otherwise getCropArea
        // fills it.
        Rect rect = new Rect();
        OpenCVUtils openCvUtils = new OpenCVUtils();
        String previewSize = GlobInfo.getConfigValue("currentPreviewSize", null);
        // The saved size has the form width x height. For example, "1920x1080" splits into 1920
        // and 1080, which together with GlobInfo.M_PREVIEWHEIGHT and the focus box, border and
        // picture widths from Constants give the crop area.
        if(!TextUtils.isEmpty(previewSize) && previewSize.contains("x")) {
            String[] split = previewSize.split("x");
            int previewWidth = Integer.parseInt(split[0]);
            int previewHeight = Integer.parseInt(split[1]);
            openCvUtils.getCropArea(previewWidth, previewHeight, GlobInfo.M_PREVIEWHEIGHT, Constants.getFocusBoxWidth(), Constants.getPicBorder(), Constants.getPicWidth(), rect);
        }
        SlaviDetectParam detectParam = Constants.buildSlaviDetectParam(rect);
        // As above, 27 values fill the specifiers by position. This text starts with a space and
        // ends with a newline.
        return String.format(Locale.getDefault(), " image_rotate:%d\n crop_center_x:%d\n crop_center_y:%d\n crop_width:%d\n crop_height:%d\n resize_width:%d\n resize_height:%d\n border_size:%d\n min_dist_bw:%d\n min_sharpness:%d\n min_mseq_intensitive:%d\n min_mseq_snr:%f\n min_brightness:%d\n max_brightness:%d\n min_rescale_factor:%f\n max_rescale_factor:%f\n offset_y:%d\n improve_histogram:%d\n thumbnail:%d\n detect_rotate:%d\n invert_image:%d\n color_channel:%d\n no_detect:%d\n no_mseq:%d\n detect_center:%d\n rescale_factor:%f\n code_type:%d\n",
                detectParam.image_rotate, detectParam.crop_center_x, detectParam.crop_center_y, detectParam.crop_width,
                detectParam.crop_height, detectParam.resize_width, detectParam.resize_height, detectParam.border_size,
                detectParam.min_dist_bw, detectParam.min_sharpness, detectParam.min_mseq_intensitive, detectParam.min_mseq_snr,
                detectParam.min_brightness, detectParam.max_brightness, detectParam.min_rescale_factor, detectParam.max_rescale_factor,
                detectParam.offset_y, detectParam.improve_histogram, detectParam.thumbnail, detectParam.detect_rotate, detectParam.invert_image,
                detectParam.color_channel, detectParam.no_detect, detectParam.no_mseq, detectParam.detect_center, detectParam.rescale_factor,
                detectParam.code_type);
    }
}
