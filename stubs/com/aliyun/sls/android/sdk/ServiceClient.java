/*
 * Stand-in for the log service's client SDK, which no package registry serves: a small working
 * replacement holding only the members the plug-in calls.
 */
package com.aliyun.sls.android.sdk;

import android.util.Base64;

import com.blankj.utilcode.util.ConvertUtils;
import com.gh.accelerator.core.Callback;
import com.gh.accelerator.core.CastValue;
import com.gh.accelerator.core.HmacSigner;
import com.gh.accelerator.core.ServerAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;

/**
 * Sends log groups: deflated JSON, POSTed to scheme + project + "." + host +
 * "/logstores/<logstore>/shards/lb" (or to ServerAddress.get() + that path when it is set), signed
 * with HmacSigner.
 */
public class ServiceClient {
    public final URI endpoint;
    public final BaseData baseData;
    public final ClientConfig config;
    public final ExecutorService executor;

    public ServiceClient(URI endpoint, BaseData baseData, ClientConfig config) {
        this.endpoint = endpoint;
        this.baseData = baseData;
        this.config = config;
        executor = Executors.newFixedThreadPool(config.maxConcurrency);
    }

    /**
     * Posts the request's group in the background and reports the result to the callback.
     */
    public void send(final JsonRequest request, final Callback<JsonRequest, CastValue> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    post(request.url, request.body, request.group.toJsonString());
                } catch (Exception e) {
                    callback.onFailure(request, e instanceof SdkException ? (SdkException) e : new SdkException(e.toString()));
                    return;
                }
                callback.onSuccess(request, new CastValue());
            }
        });
    }

    /**
     * Posts a log group's JSON, trying again up to maxRetryTimes after a connection error.
     */
    public void post(String project, String logstore, String json) throws SdkException {
        String resource = "/logstores/" + logstore + "/shards/lb";
        String server = ServerAddress.get();
        String url = (server != null ? server : endpoint.getScheme() + "://" + project + "." + endpoint.getHost()) + resource;
        byte[] raw = json.getBytes(StandardCharsets.UTF_8);
        IOException error = null;
        for (int i = 0; i <= config.maxRetryTimes; i++) {
            try {
                ByteArrayOutputStream deflated = new ByteArrayOutputStream();
                DeflaterOutputStream out = new DeflaterOutputStream(deflated);
                out.write(raw);
                out.close();
                byte[] body = deflated.toByteArray();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(config.connectTimeout);
                connection.setReadTimeout(config.socketTimeout);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                String md5 = ConvertUtils.bytes2HexString(MessageDigest.getInstance("MD5").digest(body));
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                String date = format.format(new Date());
                String logHeaders = "x-log-apiversion:0.6.0\nx-log-bodyrawsize:" + raw.length
                        + "\nx-log-compresstype:deflate\nx-log-signaturemethod:hmac-sha1\n";
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-MD5", md5);
                connection.setRequestProperty("Date", date);
                for (String header : logHeaders.split("\n")) {
                    connection.setRequestProperty(header.substring(0, header.indexOf(':')), header.substring(header.indexOf(':') + 1));
                }
                if (baseData instanceof Credentials) {
                    Credentials credentials = (Credentials) baseData;
                    String content = "POST\n" + md5 + "\napplication/json\n" + date + "\n" + logHeaders + resource;
                    byte[] signature = new HmacSigner().sign(credentials.accessKeySecret.getBytes(StandardCharsets.UTF_8),
                            content.getBytes(StandardCharsets.UTF_8));
                    connection.setRequestProperty("Authorization",
                            "LOG " + credentials.accessKeyId + ":" + Base64.encodeToString(signature, Base64.NO_WRAP));
                }
                OutputStream os = connection.getOutputStream();
                os.write(body);
                os.close();
                int code = connection.getResponseCode();
                if (LogConfig.debug) {
                    System.out.println("log upload to " + url + ": " + code);
                }
                if (code == 200) {
                    return;
                }
                throw new SdkException("HTTP " + code + ": " + ConvertUtils.inputStream2String(connection.getErrorStream(), "UTF-8"));
            } catch (IOException e) {
                error = e;
            } catch (NoSuchAlgorithmException e) {
                throw new SdkException(e.toString());
            }
        }
        throw new SdkException(error.toString());
    }
}
