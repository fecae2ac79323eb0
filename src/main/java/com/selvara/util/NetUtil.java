/*
 * Derives every server address the app talks to from one configured service URL, and turns HTTP
 * and client error codes into user-facing text. getServiceUrl picks the URL, getServiceOrigin and
 * getCustomServerOrigin reduce it to an origin, and getServerType classifies it as live, test or
 * dev by substring. The doc, trace and datagrid getters first use a custom origin when there is
 * one; those and the other getters otherwise choose by server type. Nothing is cached: each call
 * rereads the configuration, so a changed WEB_URL takes effect on the next call. checkNetworkState
 * separately reports whether the active network has been validated by the system.
 */
package com.selvara.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.base.HttpClient;

public class NetUtil {

    /**
     * Three environments; any URL not recognised as dev or test counts as live.
     */
    public enum SERVER_TYPE
    {
        LIVE_SERVER,
        TEST_SERVER,
        DEV_SERVER
    }

    public static SERVER_TYPE getServerType()
    {
        String tmpUrl = getServiceUrl();

        if ( tmpUrl.contains("http://dev.svc.vendor.example") )
        {
            return SERVER_TYPE.DEV_SERVER;
        }
        else if ( tmpUrl.contains("https://dec.vendor.example") || tmpUrl.contains("http://dec.vendor.example") || tmpUrl.contains("http://test.svc.vendor.example") )
        {
            return SERVER_TYPE.TEST_SERVER;
        }
        else
        {
            return SERVER_TYPE.LIVE_SERVER;
        }
    }

    /**
     * Service URL the app is set to: "WEB_URL", else the built-in one.
     */
    public static String getServiceUrl()
    {
        // A null or empty WEB_URL falls back to the URL built into the app, read through the
        // application context.
        String tmpUrl = GlobInfo.getConfigValue("WEB_URL","");
        if ( tmpUrl == null || tmpUrl.isEmpty() )
        {
            tmpUrl = GlobInfo.getWebServiceUrl(S2iClientManager.ThisApplication);
        }
        return tmpUrl;
    }

    /**
     * Origin ("scheme://host:port") of the service URL, or "" when it has none.
     */
    public static String getServiceOrigin()
    {
        try {
            java.net.URI uri = java.net.URI.create(getServiceUrl());
            return uri.getHost() == null ? "" : uri.getScheme() + "://" + uri.getRawAuthority();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Origin of a service URL that is none of the vendor servers, else null.
     * Such a server serves the doc, datagrid and trace paths itself.
     */
    private static String getCustomServerOrigin()
    {
        String origin = getServiceOrigin();
        // Host matching is a plain suffix test, so any host ending in vendor.example, with or
        // without a dot before it, counts as a vendor server; an empty origin also gives null,
        // which sends the getters to their fixed addresses.
        return origin.isEmpty() || java.net.URI.create(origin).getHost().endsWith("vendor.example") ? null : origin;
    }

    /**
     * 获取doc服务器地址
     * @return
     */
    public static String getDocServer()
    {
        if ( getCustomServerOrigin() != null )
        {
            return getCustomServerOrigin() + "/doc/api";
        }
        String tmpUrl = "http://doc.vendor.example/api";

        // LIVE_SERVER keeps the address set above; only test and dev replace it.
        switch ( getServerType())
        {
            case LIVE_SERVER:
                break;
            case TEST_SERVER:
                tmpUrl = "http://dec.doc.vendor.example/api";
                break;
            case DEV_SERVER:
                tmpUrl = "http://dev.doc.vendor.example/api";
                break;
        }

        return tmpUrl;
    }

    /**
     * 跟踪链接服务器
     * @return
     */
    public static String getTraceServer()
    {
        if ( getCustomServerOrigin() != null )
        {
            return getCustomServerOrigin() + "/trace";
        }
        String tmpUrl = "http://erp-trace.vendor.example";

        switch ( getServerType())
        {
            case LIVE_SERVER:
                break;
            case TEST_SERVER:
                tmpUrl = "http://test.erp-trace.vendor.example";
                break;
            case DEV_SERVER:
                tmpUrl = "http://dev.erp-trace.vendor.example";
                break;
        }

        return tmpUrl;
    }

    /**
     * 拼接注销账户页面网址
     *
     * @return
     */
    public static String getCancelAccountServer()
    {
        // Ends in ? so callers can append query parameters directly. There is no custom-server
        // branch: a custom URL is typed LIVE_SERVER and so gets the live page.
        String tmpUrl = "http://api.vendor.example/cancel_account/index.html?";
        switch (getServerType()) {
            case LIVE_SERVER:
                break;
            case TEST_SERVER:
            // Test and dev share one page.
            case DEV_SERVER:
                tmpUrl = "http://test.api.vendor.example/cancel_account/index.html?";
                break;
        }
        return tmpUrl;
    }

    /**
     * 获取报表服务器
     * @return
     */
    public static String getChartServer()
    {
        // The starting value serves test and dev, which fall through the switch; only LIVE_SERVER
        // replaces it. A custom URL counts as live here too.
        String tmpUrl = "https://erp5.vendor.example/dashboard";

        switch ( getServerType())
        {
            case LIVE_SERVER:
                tmpUrl = "https://erp.vendor.example/dashboard";
                break;
            case TEST_SERVER:
            case DEV_SERVER:
                break;
        }

        return tmpUrl;
    }

    /**
     * 获取表格服务器
     * @return
     */
    public static String getDatagridServer()
    {
        // No server-type switch here: every non-custom case, test and dev included, gets the one
        // fixed address.
        if ( getCustomServerOrigin() != null )
        {
            return getCustomServerOrigin() + "/doc";
        }
        return "http://doc.vendor.example";
    }

    /**
     * 获取网络返回码对应的描述
     * @param errorCode
     * @return
     */
    public static String getHttpStatusCodePromptInfo(int errorCode)
    {
        String info = null;
        // Maps standard HTTP statuses, further 4xx and 5xx codes and the HttpClient error
        // constants to localized prompts from the application's resources. The HttpClient
        // constants share this switch with the numeric labels, so they must be compile-time
        // constants different from every number listed, or the class will not compile.
        switch (errorCode)
        {
            case 400:  //Bad Request
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_400);
                break;
            case 401:  //Unauthorized
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_401);
                break;
            case 403: //Forbidden
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_403);
                break;
            case 404:  //Not Found
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_404);
                break;
            case 405:  //Method Not Allowed
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_405);
                break;
            case 409:  //Conflict
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_409);
                break;
            case 429:  //Too Many Requests
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_429);
                break;
            case 494:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_494);
                break;
            case 496:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_496);
                break;
            case 497:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_497);
                break;
            case 498:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_498);
                break;
            case 499:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_499);
                break;
            case 500:  //Internal Server Error
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_500);
                break;
            case 502:  //Bad Gateway
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_502);
                break;
            case 525:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_525);
                break;
            case 526:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_526);
                break;
            case 527:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_527);
                break;
            case 528:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_528);
                break;
            case 530:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_530);
                break;
            case 532:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_532);
                break;
            case 460:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_460);
                break;
            case 461:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_461);
                break;
            case 462:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_462);
                break;
            case 463:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_463);
                break;
            case 467:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_467);
                break;
            case 468:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_468);
                break;
            case 469:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_469);
                break;
            case 470:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_470);
                break;
            case 471:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_471);
                break;
            case 472:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_472);
                break;
            case 473:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_473);
                break;
            case 474:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_474);
                break;
            case 475:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_475);
                break;
            case 476:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_476);
                break;
            case 477:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_477);
                break;
            case 478:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_478);
                break;
            case 479:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_479);
                break;
            case 480:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_480);
                break;
            case 486:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_486);
                break;
            case 487:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_487);
                break;
            case 488:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_488);
                break;
            case 489:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_489);
                break;
            case 490:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_490);
                break;
            case 491:
                info = S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_491);
                break;
            case HttpClient.ERROR_REQUEST:
                info =  S2iClientManager.ThisApplication.getString(R.string.s2i_net_request_error);
                break;
            case HttpClient.ERROR_SSL:
                info =  S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_ssl);
                break;
            case HttpClient.ERROR_CONNECT:
                info =  S2iClientManager.ThisApplication.getString(R.string.s2i_net_connect_error);
                break;
            // Codes 420 to 425 take login-specific prompts.
            case 420:
                info =  S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_login_420);
                break;
            case 421:
                info =  S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_login_421);
                break;
            case 422:
                info =  S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_login_422);
                break;
            case 423:
                info =  S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_login_423);
                break;
            case 424:
                info =  S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_login_424);
                break;
            case 425:
                info =  S2iClientManager.ThisApplication.getString(R.string.s2i_http_status_code_login_425);
                break;
            default:
                // Any unlisted code gives raw text with a full-width colon, e.g. 418 becomes
                // ErrorCode：418.
                info = "ErrorCode：" + errorCode;
                break;
        }
        return info;
    }

    public static boolean checkNetworkState()
    {
        // Uses the application context, so no Activity is needed.
        ConnectivityManager cm = (ConnectivityManager) S2iClientManager.ThisApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork needs API level 23 or higher; when no capabilities are reported, as
        // with no active network, the method returns false.
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // VALIDATED means the system has confirmed working internet access on that network, so a
        // connected network behind an unanswered sign-in page still counts as offline.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
