/*
 * Runs HTTP GET and POST requests over HttpURLConnection in two ways: synchronously through
 * syncHttp on the calling worker thread, or asynchronously by handing the session itself to the
 * NET thread pool, whose call() streams the body into memory or into a file with range resume. The
 * async path posts start, progress, finish and failed callbacks to a Handler. Each instance is
 * single-use: requestCheck counts requests, rejects a second one, and rejects threads other than
 * the constructing one. Headers, timeout, encryption flag and handler must be set before the
 * request starts. The result, streams and connection are instance fields shared by the request
 * path, close() and cancel().
 */
package com.zenbedor.base.http;

import android.os.Handler;
import android.text.TextUtils;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.yourking.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

public class HttpSession extends MessageManager.Runner {

    static String TAG = "HttpSession";

    public static boolean bUseIP = false;
    /**
     * When true, only syncHttp rewrites the url domain through UrlManagerUtils.replayDomain before
     * connecting; call() never consults it.
     */
    public static boolean bUseProxy = false; // 是否使用proxy
    static final AtomicLong downSize = new AtomicLong();

    /**
     * requestCheck rejects longer urls, so an 8193-character url fails before any connection with
     * result code -1.
     */
    public static int URL_MAX_LENTH = 8192;

    /**
     * Selects which IHttpNotify callback notify() delivers on the handler thread.
     */
    enum notifyType {
        NOTIFY_START, NOTIFY_FAILED, NOTIFY_FINISH
    }

    /**
     * The static helpers build a fresh session per call because an instance accepts only one
     * request. They block, and syncHttp asserts mustNotMainThread, so they must be called from a
     * worker thread.
     */
    static public String getString(String httpUrl) {
        HttpSession s = new HttpSession();
        return s.getString(httpUrl, "UTF-8");
    }

    static public String getStringByPost(String httpUrl, byte[] postData) {
        HttpSession s = new HttpSession();
        return s.getStringByPost(httpUrl, postData, "UTF-8");
    }

    /**
     * bUseEncrypt makes post XOR a copy of the body with a random key derived from the User-Agent
     * header.
     */
    static public String getStringByPost(String httpUrl, byte[] postData,
                                         boolean bUseEncrypt) {
        HttpSession s = new HttpSession();
        s.setUseEncrypt(bUseEncrypt);
        return s.getStringByPost(httpUrl, postData, "UTF-8");
    }

    static public String getStringByPost(String httpUrl,
                                         Map<String, String> postData) {
        HttpSession s = new HttpSession();
        return s.getStringByPost(httpUrl, postData, "UTF-8");
    }

    static public String getStringByPost(String httpUrl,
                                         Map<String, String> postData, boolean bUseEncrypt) {
        HttpSession s = new HttpSession();
        s.setUseEncrypt(bUseEncrypt);
        return s.getStringByPost(httpUrl, postData, "UTF-8");
    }

    /**
     * Encryption is always switched on here because the file-upload post asserts useEncrypt.
     */
    static public String getStringByPostEncrypt(String httpUrl,
                                                Map<String, String> postData, String localFile) {
        HttpSession s = new HttpSession();
        s.setUseEncrypt(true);
        return s.getStringByPost(httpUrl, postData, localFile, "UTF-8");
    }

    /**
     * Yields null for any failed, cancelled or unaccepted response; otherwise the body is decoded
     * with the given charset.
     */
    public String getString(String httpUrl, String charset) {
        HttpResult result = this.get(httpUrl);
        if (result == null || !result.isOk() || result.data == null)
            return null;
        return result.dataToString(charset);
    }

    public String getStringByPost(String httpUrl, byte[] postData,
                                  String charset) {
        HttpResult result = this.post(httpUrl, postData);
        if (result == null || !result.isOk() || result.data == null)
            return null;
        return result.dataToString(charset);
    }

    public String getStringByPost(String httpUrl, Map<String, String> postData,
                                  String charset) {
        HttpResult result = this.post(httpUrl, postData);
        if (result == null || !result.isOk() || result.data == null)
            return null;
        return result.dataToString(charset);
    }

    public String getStringByPost(String httpUrl, Map<String, String> postData,
                                  String localFile, String charset) {
        HttpResult result = this.post(httpUrl, postData, localFile);
        if (result == null || !result.isOk() || result.data == null)
            return null;
        return result.dataToString(charset);
    }

    /**
     * Unlike the string helpers, a successful response with no data yields an empty array, so
     * callers can tell an empty success from a failure (null).
     */
    public byte[] getBytes(String httpUrl) {
        HttpResult result = this.get(httpUrl);
        if (null != result && result.isOk()) {
            if (result.data == null)
                return new byte[0];
            return result.data;
        }
        return null;
    }

    /**
     * Runs the request on the calling thread through syncHttp, which never calls notify, so no
     * listener is involved.
     */
    public HttpResult get(String httpUrl) {
        this.httpUrl = httpUrl;
        return this.syncHttp();
    }

    /**
     * The random int appended to the agent ends up in the header and in the key. keyLen falls in
     * 5..19, and the XOR key is the last keyLen characters of the agent. For example, keyLen 7
     * sends User-Key "32" ((7+1)*4). encrypt2new works on a copy, so the caller's array is left
     * unchanged.
     */
    public HttpResult post(String httpUrl, byte[] postData) {
        isPost = true;
        this.postData = postData;
        this.httpUrl = httpUrl;
        if (postData != null && useEncrypt) {
            String agent = "Mozilla/5.0 (Windows; Windows NT 5.1; zh-CN;) Gecko/10304891 Firefox/2.0.0.";
            agent += encryptRandKey.nextInt();
            this.setRequestHeader("User-Agent", agent);
            int keyLen = encryptRandKey.nextInt(15) + 5;
            this.setRequestHeader("User-Key", (keyLen + 1) * 4 + "");
            this.postData = encrypt2new(this.postData,
                    agent.substring(agent.length() - keyLen));
        }
        // Set after encryption so the body is always sent as octet-stream on this path, encrypted
        // or not.
        this.setRequestHeader("Content-Type", "application/octet-stream");
        return this.syncHttp();
    }

    /**
     * Builds key=value pairs joined by "&". Only values are URL-encoded as UTF-8, keys go in as
     * given, and getBytes() uses the platform default charset. An empty map gives an empty but
     * non-null body, which still passes requestCheck.
     */
    public HttpResult post(String httpUrl, Map<String, String> postData) {
        isPost = true;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> item : postData.entrySet()) {
            if (sb.length() != 0)
                sb.append("&");
            sb.append(item.getKey()).append("=");
            try {
                sb.append(URLEncoder
                        .encode(item.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        this.postData = sb.toString().getBytes();
        this.httpUrl = httpUrl;
        // Same key scheme as the byte[] post but with multiplier 3, e.g. keyLen 10 gives User-Key
        // "33". The content type switches to octet-stream because the body is no longer readable
        // form text.
        if (useEncrypt) {
            String agent = "Mozilla/5.1 (Windows; U; Windows NT 5.1; zh-CN; rv:1.8.1.14) Gecko/10304891 Firefox/2.0.0.14";
            agent += encryptRandKey.nextInt();
            this.setRequestHeader("User-Agent", agent);
            int keyLen = encryptRandKey.nextInt(15) + 5;
            this.setRequestHeader("User-Key", (keyLen + 1) * 3 + "");
            this.postData = encrypt2new(this.postData,
                    agent.substring(agent.length() - keyLen));
            this.setRequestHeader("Content-Type", "application/octet-stream");
        } else {
            this.setRequestHeader("Content-Type",
                    "application/x-www-form-urlencoded");
        }
        return this.syncHttp();
    }

    /**
     * The body is the encoded form bytes followed immediately by the raw file contents, and the
     * whole buffer is XORed as one. User-Value carries the form length times 5 plus 5, so a
     * 20-byte form sends "105". User-Key uses multiplier 5.
     */
    public HttpResult post(String httpUrl, Map<String, String> postData,
                           String localFile) {
        KwDebug.classicAssert(useEncrypt, "这个接口只支持加密方法");
        isPost = true;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> item : postData.entrySet()) {
            if (sb.length() != 0)
                sb.append("&");
            sb.append(item.getKey()).append("=");
            try {
                sb.append(URLEncoder
                        .encode(item.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        byte[] key = sb.toString().getBytes();
        File file = new File(localFile);
        // The buffer is sized for the form plus the whole file (length cast to int), and the file
        // part is filled by one read at offset key.length.
        this.postData = new byte[(int) (key.length + file.length())];
        System.arraycopy(key, 0, this.postData, 0, key.length);
        FileInputStream fin;
        try {
            fin = new FileInputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            // Returning here happens before requestCheck, so requestCount is not consumed and
            // nothing is sent.
            result.code = -1;
            return result;
        }
        try {
            fin.read(this.postData, key.length, (int) file.length());
        } catch (IOException e) {
            e.printStackTrace();
            result.code = -1;
            return result;
        } finally {
            try {
                fin.close();
            } catch (IOException e) {

            }
        }
        String header = "";
        this.httpUrl = httpUrl;
        header = "Mozilla/5.2 (Windows; U; Windows NT 5.1; zh-CN; rv:1.8.1.14) Gecko/10304891 Firefox/2.0.0.14";
        header += encryptRandKey.nextInt();
        this.setRequestHeader("User-Agent", header);
        int keyLen = encryptRandKey.nextInt(15) + 5;
        this.setRequestHeader("User-Key", (keyLen + 1) * 5 + "");
        this.setRequestHeader("User-Value", key.length * 5 + 5 + "");
        this.setRequestHeader("Content-Type", "application/octet-stream");
        // The XOR is applied in place here rather than via encrypt2new, because this buffer was
        // allocated by the session itself.
        this.encrypt(this.postData, header.substring(header.length() - keyLen));
        return this.syncHttp();
    }

    /**
     * Returns this so the flag can be chained before a request.
     */
    public HttpSession setUseEncrypt(boolean bUseEncrypt) {
        this.useEncrypt = bUseEncrypt;
        return this;
    }

    /**
     * Buffers the whole response in memory through get, then writes it in one call to fileName,
     * replacing any existing content. Returns false for null arguments, a failed request or an IO
     * error, and always logs the url on failure.
     */
    public boolean download(String httpUrl, String fileName) {
        if (httpUrl == null || fileName == null) {
            KwDebug.classicAssert(false, "download Parameters error ");
            LogMgr.e(TAG, "download(error):url filePath null");
            return false;
        }
        HttpResult result = this.get(httpUrl);
        FileOutputStream fos = null;

        if (result != null && result.isOk() && result.data != null) {
            try {
                fos = new FileOutputStream(new File(fileName));
                fos.write(result.data);
                fos.flush();
                return true;
            } catch (FileNotFoundException e) {
                LogMgr.e(TAG, "download(error): FileNotFoundException "
                        + fileName);
            } catch (IOException e) {
                LogMgr.e(TAG, "download(error): IOException " + e.getMessage());
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        LogMgr.e(TAG, "download(error): " + httpUrl);
        return false;
    }

    /**
     * Synchronized on the session, the same lock the notify runners take. Once this returns,
     * notifyObject is null and cancel is true, so no later callback reaches the listener. The
     * worker thread sees the volatile flag between reads and stops. Repeated calls also return
     * true.
     */
    public synchronized boolean cancel() {
        notifyObject = null;
        if (true == cancel)
            return true;
        cancel = true;
        return true;
    }

    /**
     * 单位毫秒
     *
     * @param timeout
     */
    public void setTimeout(long timeout) {
        // Milliseconds measured from result.startTime, covering connect plus read; 0 means no
        // limit. May only be called on the constructing thread.
        KwDebug.classicAssert(
                (Thread.currentThread().getId() == threadId), httpUrl);
        this.timeout = timeout;
    }

    /**
     * Headers are copied onto the connection in connectAndSendData; setting the same key again
     * replaces the earlier value.
     */
    public void setRequestHeader(String key, String value) {
        httpHeader.put(key, value);
    }

    /**
     * Passing null restores the main-thread handler; all callbacks are posted through this
     * handler.
     */
    public void setNotitfyHandler(Handler handler) {
        KwDebug.classicAssert(
                (Thread.currentThread().getId() == threadId), httpUrl);
        if (handler == null)
            this.handlerObject = App.getInstance().getMainThreadHandler();
        else
            this.handlerObject = handler;
    }

    /**
     * After requestCheck passes on the constructing thread, the session is queued and call() runs
     * it on a NET thread. A failed check sets code -1 and sends no callback.
     */
    public boolean asyncGet(String httpUrl, IHttpNotify notify) {
        this.httpUrl = httpUrl;
        this.notifyObject = notify;
        if (requestCheck()) {
            KwThreadPool.runThread(KwThreadPool.JobType.NET, this);
            return true;
        }
        result.code = -1;
        return false;
    }

    /**
     * Null url or data is rejected before isPost or requestCount change, so the session can still
     * be used afterwards. The assertion message shows the previously stored url.
     */
    public boolean asyncPost(String httpUrl, IHttpNotify notify,
                             byte[] postData) {
        KwDebug.classicAssert(
                (Thread.currentThread().getId() == threadId), this.httpUrl);
        if (httpUrl == null || postData == null) {
            KwDebug.classicAssert(false, this.httpUrl);
            LogMgr.e(TAG, "asyncPost(error):null");
            return false;
        }
        isPost = true;
        this.postData = postData;
        this.httpUrl = httpUrl;
        this.setRequestHeader("Content-Type", "application/octet-stream");
        this.notifyObject = notify;
        if (requestCheck() == false) {
            result.code = -1;
            LogMgr.e(TAG, "asyncPost(error):requestCheck error");
            return false;
        }
        KwThreadPool.runThread(KwThreadPool.JobType.NET, this);
        return true;
    }

    public boolean asyncDownload(String httpUrl, String fileName,
                                 IHttpNotify notify) {
        return this.asyncDownload(httpUrl, 0, fileName, notify);
    }

    /**
     * start is the resume offset; downloadFileProcess later reconciles it with the actual file
     * length before connecting.
     */
    public boolean asyncDownload(String httpUrl, int start, String fileName,
                                 IHttpNotify notify) {
        if (httpUrl == null || start < 0 || fileName == null) {
            KwDebug.classicAssert(false, this.httpUrl);
            return false;
        }
        this.saveToFile = fileName;
        this.startPosition = start;
        return this.asyncGet(httpUrl, notify);
    }

    String httpUrl = ""; // 请求的url
    /**
     * Set only by asyncDownload. When null, call() keeps the body in memory; otherwise it writes
     * to this file only.
     */
    String saveToFile;
    /**
     * Byte offset where file writing resumes. It may be reset to 0 by downloadFileProcess and is
     * added to every total reported to the listener.
     */
    int startPosition;
    /**
     * Total budget in ms for connect and read. A negative value makes connectAndSendData fail with
     * "connect timeout".
     */
    long timeout; // 超时时间
    boolean isPost; // true 为post请求
    byte[] postData; // post发送的数据
    Map<String, String> httpHeader = new HashMap<String, String>();
    /**
     * One instance is reused for every progress post and repacked on each notifyProgress call.
     */
    NotifyProgressRunner notifiProgressRunner = new NotifyProgressRunner();

    HttpURLConnection conn;
    /**
     * Incremented by requestCheck; any value other than 1 means the session was already used.
     */
    int requestCount; // 请求的次数必须为1，否则报ASS
    boolean useEncrypt;
    private Random encryptRandKey = new Random();
    /**
     * Volatile because cancel() writes it on the caller's thread while the worker thread polls it.
     */
    volatile boolean cancel; // 用户是否已经退出本对象
    volatile boolean complete; // 是否已经完成

    IHttpNotify notifyObject;
    /**
     * Defaults to the main-thread handler, so callbacks land on the UI thread unless
     * setNotitfyHandler says otherwise.
     */
    Handler handlerObject = App.getInstance().getMainThreadHandler();
    /**
     * The single result object returned by the sync methods and passed to every callback.
     */
    HttpResult result = new HttpResult();
    /**
     * Captured in the constructor; every thread assertion and requestCheck compares against it.
     */
    long threadId;

    /**
     * Records the creating thread and adds default headers; Connection: Close keeps each session
     * on its own connection.
     */
    public HttpSession() {
        this.threadId = Thread.currentThread().getId();
        setRequestHeader("Accept", "*/*");
        this.setRequestHeader("Connection", "Close");
    }

    /**
     * 请求之前的基本校验
     */
    boolean requestCheck() {

        // The checks run in order and the counter is incremented last, so a request rejected for a
        // bad url or missing body does not use up the session.
        if (TextUtils.isEmpty(httpUrl)) {
            KwDebug.classicAssert(false, httpUrl);
            return false;
        }
        if (httpUrl.length() > HttpSession.URL_MAX_LENTH) {
            KwDebug.classicAssert(false, httpUrl);
            return false;
        }

        if (isPost && postData == null) {
            KwDebug.classicAssert(false, httpUrl);
            return false;
        }

        // For async requests this runs in asyncGet on the caller's thread, not in call(). Sync
        // requests must therefore come from the constructing thread, which must also not be the
        // main thread.
        if (Thread.currentThread().getId() != this.threadId) {
            KwDebug.classicAssert(false, httpUrl);
            return false;
        }

        // A second request makes the count 2 and fails with an assertion naming the retry count.
        ++requestCount;
        if (1 != requestCount) {
            KwDebug.classicAssert(false, httpUrl + " retry="
                    + requestCount);
            return false;
        }
        return true;
    }

    /**
     * Remaining budget is timeout minus elapsed time, e.g. timeout 10000 started 3000 ms ago gives
     * 7000. It returns 0 both for no timeout and for a spent budget, so callers test timeout != 0
     * first.
     */
    int surplusTime() {
        if (this.timeout == 0
                || this.timeout <= System.currentTimeMillis()
                - this.result.startTime) {
            return 0;
        }
        long nSurplus = this.timeout
                - (System.currentTimeMillis() - this.result.startTime);
        return (int) nSurplus;
    }

    boolean connectAndSendData() {

        StringBuilder realurl = new StringBuilder();
        realurl.append(this.httpUrl);
        if (!this.httpUrl.toUpperCase().startsWith("HTTP")) {
            realurl.delete(0, realurl.length());
            realurl.append("http://").append(this.httpUrl);
        }

        URL url;
        try {
            url = new URL(realurl.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            KwDebug.classicAssert(false, httpUrl);
            result.errorDescribe = "url error";
            return false;
        }

        try {
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(true);
            } catch (IOException e) {
                e.printStackTrace();
                result.errorDescribe = "connect error";
                return false;
            }

            if (null != httpHeader) {
                for (String key : httpHeader.keySet())
                    conn.setRequestProperty(key, httpHeader.get(key));
            }

            // Only the connect timeout is set here, and it uses the full budget; the read timeout
            // is set later from the remaining time.
            if (0 != timeout) {
                if (timeout <= 0) {
                    result.errorDescribe = "connect timeout";
                    return false;
                }
                conn.setConnectTimeout((int) timeout);
            }
            conn.setUseCaches(false);
            // For POST, opening the output stream implicitly connects, so timeConnect is recorded
            // only on the GET path.
            if (isPost) {
                conn.setRequestMethod("POST");
                conn.setDoInput(true);

                if (null != postData) {
                    // 发送post数据
                    conn.setDoOutput(true);
                    try {
                        out = new BufferedOutputStream(conn.getOutputStream());
                        out.write(postData);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        result.errorDescribe = "post write failed";
                        return false;
                    }
                }
            } else {
                try {
                    conn.connect();
                    result.timeConnect = System.currentTimeMillis()
                            - result.startTime;
                } catch (IOException e) {
                    result.errorDescribe = "connect failed";
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            // When the session was already cancelled, the exception is swallowed with no
            // errorDescribe and no assertion.
            if (!cancel) {
                result.errorDescribe = "unknown";
                KwDebug.classicAssert(cancel, "connectAndSendData莫名异常："
                        + e.getMessage() + httpUrl);
            }
            return false;
        }
    }

    /**
     * Synchronized with cancel() and the notify runners. It closes whichever streams exist and
     * disconnects; both request paths call it when they end.
     */
    synchronized void close() {
        try {
            if (baos != null)
                baos.close();
        } catch (IOException e) {
        }
        try {
            if (out != null)
                out.close();
        } catch (IOException e) {
        }
        try {
            if (in != null)
                in.close();
        } catch (IOException e) {
        }
        if (conn != null)
            conn.disconnect();
    }

    /**
     * 同步下载数据，会阻塞线程 .调用前需要检查下相关的参数，如url、handler、listener等
     */
    HttpResult syncHttp() {
        // Result codes: -1 for a failed check, -3 for user cancel, -5 for out of memory, 600 for
        // an IO error, 601 for any other exception; otherwise the HTTP status. result.ok is set
        // only after the full body is read.
        KwDebug.mustNotMainThread();
        if (requestCheck() == false) {
            result.code = -1;
            return result;
        }

        // The proxy rewrite happens after requestCheck, so the length limit applies to the url as
        // given.
        if (bUseProxy)
            httpUrl = UrlManagerUtils.replayDomain(httpUrl,
                    "http://relay.example");
        result.url = httpUrl;
        if (cancel) {
            result.errorDescribe = "user cancel";
            result.code = -3;
            return result;
        }
        if (!connectAndSendData())
            return result;

        if (cancel) {
            result.errorDescribe = "user cancel";
            result.code = -3;
            return result;
        }

        try {
            // Every return from here on passes through the finally block, so close() and complete
            // run on all those exits.
            result.code = conn.getResponseCode();

            // Only 200, 201 and 206 are accepted; other statuses leave ok false with the status
            // kept in result.code.
            if (result.code != 200 && result.code != 201 && result.code != 206) {
                result.errorDescribe = "resqonse code error ";
                return result;
            }

            in = new BufferedInputStream(conn.getInputStream());
            baos = new ByteArrayOutputStream();

            byte[] buf;
            try {
                buf = new byte[BLOCK_NUM];
            } catch (OutOfMemoryError e) {
                result.code = -5;
                result.errorDescribe = "OutOfMemoryError";
                return result;
            }

            // The read timeout is refreshed after each block, so the whole read stays inside the
            // budget. For example, a 5000 ms budget with 4200 spent limits the next read to 800
            // ms.
            if (timeout != 0) {
                if (surplusTime() <= 0) {
                    result.errorDescribe = "read timeout";
                    return result;
                }
                conn.setReadTimeout(surplusTime());
            }

            int len = 0;
            while ((len = in.read(buf, 0, BLOCK_NUM)) > 0) {
                // A cancel seen after a read drops that block; the check after the loop then
                // reports -3.
                if (cancel)
                    break;
                if (timeout != 0) {
                    if (surplusTime() <= 0) {
                        result.errorDescribe = "read timeout";
                        return result;
                    }
                    // reset timeout value
                    conn.setReadTimeout(surplusTime());
                }
                try {
                    baos.write(buf, 0, len);
                } catch (OutOfMemoryError e) {
                    LogMgr.e(TAG, e);
                    result.code = -5;
                    result.errorDescribe = "write data failed";
                    return result;
                }
            }

            if (cancel) {
                result.errorDescribe = "user cancel";
                result.code = -3;
                return result;
            }

            result.timeRead = System.currentTimeMillis() - result.startTime
                    - result.timeConnect;

            try {
                result.data = baos.toByteArray();
                // When the response carries an X-code header, the body is XORed in place with that
                // header value as the key, reversing the same XOR scheme.
                String x_code = conn.getHeaderField("X-code");
                if (!TextUtils.isEmpty(x_code))
                    result.data = decrypt(result.data, x_code);
            } catch (OutOfMemoryError e) {
                result.code = -5;
                result.errorDescribe = "OutOfMemoryError";
                return result;
            }
            result.ok = true;

        } catch (IOException e) {
            result.code = 600;
            result.errorDescribe = "read data failed";

        } catch (Exception e) {
            result.code = 601;
            result.errorDescribe = "unknown";

        } finally {
            // totalTime is measured from requestTime, while the read timing uses startTime.
            result.totalTime = System.currentTimeMillis() - result.requestTime;
            this.complete = true;
            this.close();
        }
        return result;
    }

    /**
     * Posts to handlerObject through MessageManager. The runner re-checks cancel under the session
     * lock, so a cancel before delivery suppresses the callback. totalSize is only used by
     * NOTIFY_START.
     */
    void notify(final notifyType type, final int totalSize) {
        if (null == notifyObject)
            return;
        if (null == handlerObject)
            return;

        MessageManager.getInstance().syncRunTargetHandler(handlerObject,
                new MessageManager.Runner() {
                    @Override
                    public void call() {
                        synchronized (HttpSession.this) {
                            if (cancel)
                                return;
                            switch (type) {
                                case NOTIFY_START:
                                    notifyObject.IHttpNotifyStart(HttpSession.this,
                                            totalSize, result);
                                    return;
                                case NOTIFY_FAILED:
                                    notifyObject.IHttpNotifyFailed(HttpSession.this,
                                            result);
                                    return;
                                case NOTIFY_FINISH:
                                    notifyObject.IHttpNotifyFinish(HttpSession.this,
                                            result);
                                    return;
                            }
                        }
                    }
                });
    }

    /**
     * Carries one progress report to the handler thread. data is the read loop's own buffer, and
     * the reference is cleared after delivery.
     */
    class NotifyProgressRunner extends MessageManager.Runner {
        int totalSize;
        int currentSize;
        byte[] data;
        int dataLen;

        public NotifyProgressRunner pack(int totalSize, int currentSize,
                                         byte[] data, int dataLen) {
            this.totalSize = totalSize;
            this.currentSize = currentSize;
            this.data = data;
            this.dataLen = dataLen;
            return this;
        }

        @Override
        public void call() {
            // The first cancel check happens outside the lock; the listener is then re-read under
            // the lock because cancel() nulls it.
            if (cancel)
                return;
            synchronized (HttpSession.this) {
                if (notifyObject != null)
                    notifyObject.IHttpNotifyProgress(HttpSession.this, totalSize,
                            currentSize, data, dataLen);
            }
            data = null;
        }
    }

    /**
     * Does nothing when no listener or handler is set, so unlistened downloads skip the per-block
     * posting.
     */
    void notifyProgress(int totalSize, int currentSize, byte[] data, int dataLen) {
        if (null == notifyObject)
            return;
        if (null == handlerObject)
            return;
        MessageManager.getInstance().syncRunTargetHandler(handlerObject,
                notifiProgressRunner.pack(totalSize, currentSize, data, dataLen));
    }

    /**
     * 准备保存的文件并设置续传所需的请求头
     *
     * @return 文件操作出错时返回false，否则返回true
     */
    boolean downloadFileProcess() {

        // Without a target file nothing is prepared and no Range header is added. Accept-Encoding
        // identity is set in every file case so byte counts match file offsets.
        if (TextUtils.isEmpty(saveToFile))
            return true;
        File f;
        try {
            f = new File(saveToFile);
            if (false == f.exists()) {
                f.createNewFile();
            }
        } catch (IOException e) {
            LogMgr.e(TAG, "downloadFileProcess: createNewFile " + saveToFile);
            LogMgr.e(TAG, e);
            return false;
        }

        // A file longer than the resume point is cut back to it, e.g. 5000 bytes with start 3000
        // is truncated to 3000 and requested with Range bytes=3000-.
        if (f.length() > this.startPosition) {
            RandomAccessFile fo = null;
            try {
                fo = new RandomAccessFile(saveToFile, "rw");
                fo.setLength(this.startPosition);
            } catch (IOException e) {
                LogMgr.e(TAG, e);
                e.printStackTrace();
                return false;
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (IOException e) {
                    }
                }
            }

            if (this.startPosition > 0)
                this.setRequestHeader("Range", "bytes=" + this.startPosition
                        + "-");

            this.setRequestHeader("Accept-Encoding", "identity");

            return true;
        }
        // A file shorter than the resume point cannot be continued. It is emptied and start reset
        // to 0, e.g. 1000 bytes with start 3000 restarts from zero with no Range header.
        if (f.length() < this.startPosition) {
            LogMgr.e(TAG, "downloadFileProcess:f.length() < startPosition");
            RandomAccessFile fo = null;
            try {
                fo = new RandomAccessFile(saveToFile, "rw");
                fo.setLength(0);
            } catch (IOException e) {
                LogMgr.e(TAG, e);
                e.printStackTrace();
                return false;
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (IOException e) {
                    }
                }
            }

            this.startPosition = 0;

            this.setRequestHeader("Accept-Encoding", "identity");

            return true;
        }

        // When file length equals start, the existing bytes are kept and the remainder is
        // requested.
        if (this.startPosition > 0) {
            this.setRequestHeader("Range", "bytes=" + this.startPosition + "-");
        }
        this.setRequestHeader("Accept-Encoding", "identity");
        return true;
    }

    /**
     * Opens the file, seeks to storePoint and writes one block per call. With no target file it
     * does nothing and reports success.
     */
    boolean writeFile(byte[] data, int length, int storePoint) {
        if (saveToFile != null) {
            RandomAccessFile raFile = null;
            try {
                raFile = new RandomAccessFile(saveToFile, "rw");
                raFile.seek(storePoint);
                raFile.write(data, 0, length);
            } catch (IOException e) {
                return false;
            } finally {
                if (raFile != null) {
                    try {
                        raFile.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return true;
    }

    /**
     * return -1 no header -2 get error
     *
     * @return
     */
    int getResponseHeader() {
        try {
            String oldUrl = conn.getURL().getHost();
            result.code = conn.getResponseCode();
            if (!conn.getURL().getHost().equalsIgnoreCase(oldUrl)) {
                result.url302 = conn.getURL().toString();
            }
            if (result.code != 200 && result.code != 201 && result.code != 206) {
                result.errorDescribe = "response code error" + result.code;
                return -2;
            }
            // 获取文件总大小
            return conn.getContentLength();
        } catch (IOException e) {
            result.errorDescribe = "get response code exception";
            return -2;
        } catch (Exception e) {
            if (!cancel) {
                result.errorDescribe = "unknown";
                KwDebug.classicAssert(cancel, "getResponseHeader莫名异常："
                        + e.getMessage() + httpUrl);
            }
            return -2;
        }
    }

    /**
     * Same remaining-budget refresh as the syncHttp loop; false means the budget is spent or the
     * connection threw.
     */
    boolean setReadTime() {
        try {
            if (0 != timeout) {
                if (surplusTime() <= 0) {
                    result.errorDescribe = "read timeout";
                    return false;
                }
                conn.setReadTimeout(surplusTime());
            }
            return true;
        } catch (Exception e) {
            if (!cancel) {
                result.errorDescribe = "unknown";
                KwDebug.classicAssert(cancel, "setReadTime莫名异常："
                        + e.getMessage() + httpUrl);
            }
            return false;
        }
    }

    /**
     * Closes resources, then sends finish on success or failed otherwise. A cancelled session ends
     * silently because the failed notification is skipped.
     */
    void endProcess() {
        this.close();
        this.complete = true;
        result.totalTime = System.currentTimeMillis() - result.requestTime;
        if (result.isOk())
            this.notify(notifyType.NOTIFY_FINISH, 0);
        else if (!cancel)
            this.notify(notifyType.NOTIFY_FAILED, 0);
    }

    /**
     * Abstract Runnable that only stores the CountDownLatch handed to its constructor.
     */
    abstract static class SyncRunnable implements Runnable {

        public SyncRunnable(CountDownLatch stop) {
            this.wait = stop;
        }

        protected CountDownLatch wait;
    }

    ByteArrayOutputStream baos;
    InputStream in;
    OutputStream out;

    /**
     * XORs each byte with the key bytes in a cycle, e.g. with a 3-byte key, bytes 0, 3 and 6 use
     * keys[0]. Applying it twice restores the input, which is why decrypt simply reuses it.
     */
    private void encrypt(byte[] s, String key) {
        byte[] keys = key.getBytes();
        int r = 0;
        for (int i = 0; i < s.length; i++) {
            s[i] = (byte) (s[i] ^ keys[r]);
            r++;
            if (r == keys.length)
                r = 0;
        }
    }

    /**
     * Works on a copy so the caller's post array is never modified.
     */
    private byte[] encrypt2new(byte[] s, String key) {
        byte[] newbyte = new byte[s.length];
        System.arraycopy(s, 0, newbyte, 0, s.length);
        encrypt(newbyte, key);
        return newbyte;
    }

    private byte[] decrypt(byte[] s, String key) {
        encrypt(s, key);
        return s;
    }

    /**
     * Read block size for syncHttp only; call() uses its own 16384-byte buffer.
     */
    private final int BLOCK_NUM = 8192;

    @Override
    public void call() {
        // Async pipeline: prepare the file, connect and send, read headers, notify start, stream
        // blocks with progress, verify lengths, then endProcess. Every failure exit goes through
        // endProcess.
        KwDebug.mustNotMainThread();
        result.startTime = System.currentTimeMillis();
        result.url = httpUrl;
        if (!downloadFileProcess()) {
            result.errorDescribe = "file error";
            result.code = -6;
            endProcess();
            return;
        }

        if (cancel) {
            result.errorDescribe = "user cancel";
            result.code = -3;
            endProcess();
            return;
        }
        if (!connectAndSendData()) {
            endProcess();
            return;
        }

        // A -2 here already has errorDescribe set by getResponseHeader.
        int nContentLength = getResponseHeader();
        if (-2 == nContentLength) {
            endProcess();
            return;
        }
        // 存文件且长度未知时，开始通知延后到下载结束
        if (-1 != nContentLength || saveToFile == null) {
            // Reported total is remaining length plus resume offset, e.g. 2000 bytes left after a
            // 3000-byte resume gives 5000.
            notify(notifyType.NOTIFY_START, nContentLength + startPosition);
        }

        try {
            in = new BufferedInputStream(conn.getInputStream());
        } catch (IOException e1) {
            e1.printStackTrace();
            result.errorDescribe = "read data failed";
            endProcess();
            return;
        }

        baos = new ByteArrayOutputStream();

        byte[] buf;
        try {
            buf = new byte[16384];
        } catch (OutOfMemoryError e) {
            result.errorDescribe = "OutOfMemoryError";
            return;
        }

        int writeLength = 0; // 总共写入文件的长度
        int len = 0;

        // baos was just assigned, so this branch is not taken.
        if (null == baos) {
            endProcess();
            return;
        }

        if (false == setReadTime()) {
            endProcess();
            return;
        }

        while (false == cancel) {
            try {
                len = in.read(buf, 0, 16384);
            } catch (IOException e) {
                LogMgr.i(TAG, "call(): read error");
                result.errorDescribe = "read error";
                endProcess();
                return;
            } catch (Exception e) {
                if (!cancel) {
                    result.errorDescribe = "unknown";
                    KwDebug.classicAssert(cancel, "setReadTime莫名异常："
                            + e.getMessage() + httpUrl);
                }
                endProcess();
                return;
            }
            // -1
            if (len < 0) {
                break;
            }
            if (false == setReadTime()) {
                endProcess();
                return;
            }

            // A zero-length read is skipped after the timeout refresh and the loop reads again.
            if (len == 0) {
                continue;
            }

            // Bytes go to memory only for in-memory requests. For file downloads they go to disk
            // only, so result.data ends up an empty array.
            if (null == saveToFile) {

                try {
                    baos.write(buf, 0, len);
                } catch (OutOfMemoryError e) {
                    result.errorDescribe = "out of memory error";
                    endProcess();
                    return;
                }
            }
            if (null != saveToFile) {
                File f = new File(saveToFile);
                // Before each block, the file must be exactly as long as the bytes placed so far.
                // For example, start 3000 after two 16384-byte blocks requires length 35768, so a
                // change made outside this session is caught.
                if (startPosition + writeLength != f.length()) {
                    result.errorDescribe = "io error (check file length error)";
                    endProcess();
                    return;
                }
            }

            if (false == writeFile(buf, len, startPosition + writeLength)) {
                result.errorDescribe = "write file error";
                endProcess();
                return;
            }
            writeLength += len;
            // For in-memory requests with unknown length, the total sent is startPosition - 1,
            // i.e. -1 when start is 0.
            if (nContentLength != -1 || saveToFile == null) {
                notifyProgress(startPosition + nContentLength, startPosition
                                + writeLength, buf, len); // 通知用户写入长度
            }
        }

        // The length checks run only when the stream ended normally, not when the loop stopped on
        // cancel. writeLength is compared with the remaining content length, not with the full
        // file size.
        if (len < 0) {
            if (saveToFile != null) {
                if (writeLength != nContentLength && -1 != nContentLength) {
                    result.errorDescribe = "ContentLength error";
                    endProcess();
                    return;
                }
                File f = new File(saveToFile);
                if (startPosition + writeLength != f.length()) {
                    result.errorDescribe = "io error (file lenght error) ";
                    endProcess();
                    return;
                }
            }
        }

        // A cancelled session ends through endProcess, which sends no callback because cancel is
        // set.
        if (cancel) {
            result.errorDescribe = "user cancel";
            endProcess();
            return;
        }
        result.timeRead = System.currentTimeMillis() - result.startTime
                - result.timeConnect;
        try {
            result.data = baos.toByteArray();
        } catch (OutOfMemoryError e) {
            result.errorDescribe = "OutOfMemoryError";
            endProcess();
            return;
        }
        result.ok = true;
        // The start notification that was held back for unknown-length file downloads is sent here
        // with the actual size, just before finish.
        if (nContentLength == -1 && saveToFile != null) {
            notify(notifyType.NOTIFY_START, writeLength + startPosition);
        }
        endProcess();
    }

}
