/*
 * Sends the app's HTTP requests and hands results back to callers. doGet, doPost and
 * networkUploadImg each start a new thread with its own Apache HttpClient. They report through a
 * Message from the caller's Handler: what is the caller's flag (or 1 for images) on success and
 * -1, -2 or -3 on failure, and obj holds the body, the status code or error text. doPost first
 * resolves the server address through getBaseIp into the shared static tempBaseIp, and signs the
 * request with setTokenSuccess when a user id is given. Uploads and downloads go through xUtils
 * HttpUtils, which reports to a RequestCallBack instead.
 */
package io.cloud.treatme.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.cloud.treatme.bean.ServerUrlJsonBean;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.prop.Properties;
import io.cloud.treatme.ui.Appclass;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 网络访问类
 */
@SuppressWarnings("deprecation")
public class NetworkCore implements Properties, NetworkProperties {
    // 服务器地址，由接口动态获取
    private static String tempBaseIp = "";


    /**
     * 通用的get请求
     */
    private static void doGet(final String uri, final CopyOnWriteArrayList<NameValuePair> params, final Handler handler,
                              final int flag) {
        // The Message is taken from the Handler before the thread starts; every path through the
        // try/catch below fills it and sends it once.
        final Message msg = handler.obtainMessage();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIME_OUT);
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CONNECTION_TIME_OUT);
                StringBuilder sb = null;
                // A uri containing "http" anywhere is used as given; anything else is treated as a
                // path relative to BASE_URI.
                if (uri.indexOf("http") != -1) {
                    sb = new StringBuilder(uri);
                } else {
                    sb = new StringBuilder(BASE_URI + uri);
                }
                // Each value is URL-encoded as UTF-8 while names are appended as they are; if
                // encoding were refused the raw value would stay in place. For pairs a=1 and b="x
                // y" the query becomes "?a=1&b=x+y" once the trailing '&' is removed.
                if (params != null && !params.isEmpty()) {
                    sb.append('?');
                    for (NameValuePair pair : params) {
                        String value = pair.getValue();
                        try {
                            value = URLEncoder.encode(pair.getValue(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        sb.append(pair.getName()).append('=').append(value).append('&');
                    }
                    // Drops the '&' left after the last pair.
                    sb.deleteCharAt(sb.length() - 1);
                }
                LogUtils.logNetwork(sb.toString());

                HttpUriRequest request = new HttpGet(sb.toString());
                request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try {
                    HttpResponse response = client.execute(request);
                    // Only status 200 counts as success; any other status is reported as what -1
                    // with the code as text in obj.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        msg.obj = "" + EntityUtils.toString(response.getEntity(), "utf-8");
                        msg.what = flag;
                    } else {
                        msg.what = -1;
                        msg.obj = "" + response.getStatusLine().getStatusCode();
                    }
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    msg.obj = "网络异常，请重试！";
                    msg.what = -2;
                    LogUtils.logNetwork("请求超时");
                } catch (IOException e) {
                    msg.obj = "网络异常，请重试！";
                    e.printStackTrace();
                    msg.what = -3;
                    LogUtils.logNetwork("请求超时");
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 通用的post请求
     *
     * @param uri     请求的接口
     * @param params  请求的参数
     * @param handler Handler调用，返回结果
     * @param flag    结果标志位，底层会处理异常
     */
    public static void doPost(final String uri, final CopyOnWriteArrayList<NameValuePair> params, final Handler handler,
                              final int flag, final long userId) {
        new Thread() {
            // 请求的参数
            private CopyOnWriteArrayList<NameValuePair> tempParams;

            public void run() {

                // The server address is looked up with a blocking call on this worker thread only
                // while tempBaseIp is still empty. A failed or unparsable reply leaves it empty,
                // so the next doPost tries again, and concurrent calls that all see it empty each
                // make their own lookup.
                if (TextUtils.isEmpty(tempBaseIp)) {
                    String json = getBaseIp();
                    LogUtils.logNetwork("获取服务器信息：" + json);
                    if (!TextUtils.isEmpty(json)) {
                        ServerUrlJsonBean server = JSON.parseObject(json, ServerUrlJsonBean.class);
                        if (server != null) {
                            // Stored in the static field, the address is reused by every later
                            // doPost in the process.
                            tempBaseIp = server.params.serviceURL.androidUrl;
                        }
                    }
                }
                // Unlike doGet, the Message is obtained on the worker thread, after the address
                // lookup.
                final Message msg = handler.obtainMessage();
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIME_OUT);
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CONNECTION_TIME_OUT);
                String url = "";
                // Only a uri starting with "http" is taken as absolute. A relative uri such as
                // "order/list" becomes tempBaseIp + "/treatwo/rest/order/list", or BASE_URI +
                // "order/list" while no address has been found.
                if (!uri.startsWith("http")) {
                    if (TextUtils.isEmpty(tempBaseIp)) {
                        url = BASE_URI + uri;
                    } else {
                        url = tempBaseIp + "/treatwo/rest/" + uri;
                    }
                } else {
                    url = uri;
                }
                HttpPost request = new HttpPost(url);

                StringBuilder sb = new StringBuilder();
                // 加入调用接口的验证信息
                if (userId > 0) {
                    // The signature is built from the path of this final URL, so it follows
                    // whichever base address was chosen above. When a list was given,
                    // setTokenSuccess adds its pairs to that caller's list itself.
                    tempParams = setTokenSuccess(request.getURI().toString(), params, userId);
                } else {
                    // A null list is replaced by an empty one so the logging loop and the form
                    // entity below have a list to work on.
                    if (params == null) {
                        tempParams = new CopyOnWriteArrayList<NameValuePair>();
                    } else {
                        tempParams = params;
                    }
                }

                // This string serves only the log line and shows values unencoded; the body is
                // encoded separately by UrlEncodedFormEntity.
                for (NameValuePair name : tempParams) {
                    sb.append(name.getName() + "=" + name.getValue() + "&");
                }
                LogUtils.logNetwork(url + "?" + sb.toString());

                try {
                    UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(tempParams, "UTF-8");
                    request.setEntity(reqEntity);
                    request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    HttpResponse response = client.execute(request);
                    // A 200 reply with an empty body still counts as failure: what -1 with obj
                    // left unset, unlike the non-200 case, which carries the status code.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String resoult = EntityUtils.toString(response.getEntity(), "utf-8");
                        if (TextUtils.isEmpty(resoult)) {
                            msg.what = -1;
                            LogUtils.logNetwork("服务器返回数据为Kong:" + resoult);
                        } else {
                            msg.what = flag;
                            msg.obj = resoult;
                        }
                    } else {
                        msg.what = -1;
                        msg.obj = "" + response.getStatusLine().getStatusCode();
                        LogUtils.logNetwork("服务器状态异常:" + msg.obj + "," + request.getURI());
                    }
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    msg.obj = "网络异常，请重试！";
                    msg.what = -2;
                    LogUtils.logNetwork("请求超时");
                } catch (IOException e) {
                    e.printStackTrace();
                    msg.obj = "网络异常，请重试！";
                    msg.what = -3;
                    LogUtils.logNetwork("网络异常");
                }
                handler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * 设置验证信息
     *
     * @param params 参数
     * @param userId 用户id
     */
    private static CopyOnWriteArrayList<NameValuePair> setTokenSuccess(String url,
                                                                       CopyOnWriteArrayList<NameValuePair> params, long userId) {

        // 签名用请求地址的路径（重复的斜杠和发出的请求一样合为一个）
        String urlName = java.net.URI.create(url).getRawPath().replaceAll("/+", "/");
        // A null list is replaced by a new one; otherwise userId is added only when absent, and
        // every added pair goes into the caller's list.
        if (params == null) {
            params = new CopyOnWriteArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userId", "" + userId));
        } else if (!hashThisParams(params, "userId")) {
            params.add(new BasicNameValuePair("userId", "" + userId));
        }
        // Without a cached token only userId is added. With one, timestamp and sign are each added
        // only if missing, so a list that already has a sign keeps it as is.
        if (Appclass.tempToken != null) {
            if (!hashThisParams(params, "timestamp")) {
                params.add(new BasicNameValuePair("timestamp", ""
                        + Appclass.tempToken.timestamp.getTime()));
            }
            if (!hashThisParams(params, "sign")) {
                // The signed text joins the collapsed path, the userId argument, the cached token
                // and its timestamp in milliseconds, e.g.
                // "/treatwo/rest/order/list?userId=7&token=<token>&timestamp=<ms>", and its MD5
                // from MD5Utils is sent as sign. Values already in the list are not read here.
                StringBuilder sign = new StringBuilder("");
                sign.append(urlName);
                sign.append("?");
                sign.append("userId=").append(userId).append("&").append("token=")
                        .append(Appclass.tempToken.token).append("&").append("timestamp=")
                        .append(Appclass.tempToken.timestamp.getTime());
                params.add(new BasicNameValuePair("sign", MD5Utils.getMD5(sign.toString())));
            }
        }
        return params;
    }

    /**
     * 判断参数里面是否已经添加了指定的参数
     */
    private static boolean hashThisParams(CopyOnWriteArrayList<NameValuePair> params, String paramName) {
        // Linear scan by name; a null list gives false, and TextUtils.equals compares pairs with a
        // null name without throwing.
        boolean result = false;
        if (params != null) {
            for (NameValuePair name : params) {
                if (TextUtils.equals(paramName, name.getName())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 下载图片
     */
    public static void networkUploadImg(final String uri, final Handler handler) {
        // An empty uri starts nothing, so the Handler gets no message at all.
        if (!TextUtils.isEmpty(uri)) {
            new Thread() {
                public void run() {
                    HttpClient client = new DefaultHttpClient();
                    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIME_OUT);
                    client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CONNECTION_TIME_OUT);
                    // The image is fetched with a bodiless POST; uri has to be absolute because no
                    // base address is prepended.
                    HttpPost request = new HttpPost(uri);// 设置请求的uri
                    Message msg = handler.obtainMessage();
                    try {
                        HttpResponse response = client.execute(request);
                        if (response.getStatusLine().getStatusCode() == 200) {
                            // what is fixed at 1 here, not a caller flag;
                            // BitmapFactory.decodeStream gives null when the body can't be
                            // decoded, so obj may be null on success.
                            msg.obj = BitmapFactory.decodeStream(response.getEntity().getContent());
                            msg.what = 1;
                        } else {
                            // Any other status is a failure; its body is no image.
                            LogUtils.logNetwork("下载失败的图片:" + uri);
                            msg.what = -1;
                            msg.obj = "" + response.getStatusLine().getStatusCode();
                        }
                    } catch (ClientProtocolException e) {
                        // ClientProtocolException is an IOException subclass and is caught first
                        // to report -2; after either exception obj stays unset.
                        LogUtils.logNetwork("ClientProtocolException");
                        msg.what = -2;
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg.what = -3;
                        LogUtils.logNetwork("IOException");
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * 检测网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network gives false; otherwise the result is
        // NetworkInfo.isAvailable for the active network.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 上传文件
     *
     * @param file        上传的文件
     * @param uri         上传的路径
     * @param params      除了文件以外的参数
     * @param reqCallback 返回上传状态
     */
    public static void uploadFile(File file, String uri, CopyOnWriteArrayList<NameValuePair> params,
                                  RequestCallBack<String> reqCallback) {
        // A null or missing file is only logged and the callback is never called, so a caller
        // waiting on it gets no reply.
        if (file != null && file.exists()) {
            RequestParams requestParams = new RequestParams("UTF-8");// 设置字符的编码
            // params travel in the query string while the file is a multipart body part named
            // "file"; the send runs asynchronously under UPLOAD_TIME_OUT.
            requestParams.addQueryStringParameter(params);
            requestParams.addBodyParameter("file", file);
            HttpUtils httpUtils = new HttpUtils(UPLOAD_TIME_OUT);
            LogUtils.logNetwork(uri + "?" + params);
            httpUtils.send(HttpRequest.HttpMethod.POST, uri, requestParams, reqCallback);
        } else {
            LogUtils.logNetwork("上传的文件不存在");
        }
    }

    /**
     * 上传文件(批量)
     *
     * @param listFile    上传的文件路径
     * @param uri         上传的路径
     * @param params      除了文件以外的参数
     * @param reqCallback 返回上传状态,服务器相应时间为30s
     */
    public static void uploadFileArray(ArrayList<String> listFile, String uri,
                                       CopyOnWriteArrayList<NameValuePair> params, RequestCallBack<String> reqCallback) {
        RequestParams requestParams = new RequestParams("utf-8"); // 设置字符的编码
        requestParams.addQueryStringParameter(params);
        int index = 0;
        // Missing paths are skipped and index counts only files actually added, so parts are
        // numbered without gaps: for paths [missing, a, b] the parts are file0 = a and file1 = b.
        // Every part is declared image/jpg, and the request is sent even when no file was added.
        for (String path : listFile) {
            File file = new File(path);
            if (file != null && file.exists()) {
                requestParams.addBodyParameter("file" + index, file, "image/jpg");
                index++;
                LogUtils.logNetwork("上传的文件:" + file.getAbsolutePath());
            } else {
                LogUtils.logNetwork("上传的文件不存在");
            }
        }
        HttpUtils httpUtils = new HttpUtils(UPLOAD_TIME_OUT);
        httpUtils.configResponseTextCharset("utf-8");
        LogUtils.logNetwork(uri + "?" + params);
        httpUtils.send(HttpRequest.HttpMethod.POST, uri, requestParams, reqCallback);
    }

    /**
     * 下载文件
     *
     * @param file     保存的文件
     * @param callback 完成后回调
     */
    public static void downLoadFile(String url, Context context, File file, RequestCallBack<File> callback) {
        // Runs with a fixed 30000 ms timeout; file has to be non-null because its absolute path is
        // the download target.
        HttpUtils http = new HttpUtils(30000);
        http.download(url, file.getAbsolutePath(), callback);
    }

    /**
     * Asks the server for the address doPost should use, as a synchronous POST of the brand and
     * version form fields to BASE_URI + "sysParam/findServiceURL" with 10-second timeouts. It
     * returns the raw body on status 200 and null on any other status or I/O error. Being blocking
     * network I/O, it has to run off the Android main thread; doPost calls it on its worker
     * thread.
     */
    private static String getBaseIp() {
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
        try {
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("brand", "android"));
            params.add(new BasicNameValuePair("version", "V3100"));
            UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
            HttpPost request = new HttpPost(BASE_URI + "sysParam/findServiceURL");
            request.setEntity(reqEntity);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(response.getEntity(), "utf-8");
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }
}
