/*
 * Sends blocking GET and POST requests with HttpURLConnection and returns the whole response body
 * as bytes. It returns null on a malformed address, an I/O error or a status other than 200. get
 * and post both open the connection through getConnection, read the body with read only on status
 * 200, and disconnect in a finally block. getString wraps get and decodes the bytes as GBK.
 */
package com.zenbedor.base.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class SimpleHttp {

    static HttpURLConnection getConnection(String url) {
        URL Url = null;
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        String upper = url.toUpperCase(Locale.getDefault());
        boolean isBegin = upper.startsWith("HTTP");
        if (!isBegin) {
            sb.delete(0, sb.length());
            sb.append("http://");
            sb.append(url);
        }
        try {
            Url = new URL(sb.toString());
        } catch (MalformedURLException e) {
            return null;
        }
        try {
            // openConnection only creates the connection object; an I/O error here gives null, the
            // same as a malformed URL.
            conn = (HttpURLConnection) Url.openConnection();
        } catch (IOException e) {
            conn = null;
        }
        return conn;
    }

    /**
     * Copies the whole input stream into memory in 4 KB reads and returns the bytes. It returns
     * null when the buffer cannot be allocated or reading fails, and the finally block closes both
     * streams on every path.
     */
    static byte[] read(HttpURLConnection conn) {
        InputStream inputStream = null;
        ByteArrayOutputStream out = null;
        try {
            inputStream = new BufferedInputStream(conn.getInputStream());
            out = new ByteArrayOutputStream();
            byte[] byteBuffer = null;
            try {
                byteBuffer = new byte[1024 * 4];
            } catch (OutOfMemoryError oe) {
                return null;
            }
            int readLen = 0;
            for (; (readLen = inputStream.read(byteBuffer, 0, 1024 * 4)) > 0;) {
                try {
                    out.write(byteBuffer, 0, readLen);
                } catch (IndexOutOfBoundsException ie) {
                    return null;
                }
            }

            return out.toByteArray();
        } catch (IOException ioE) {
            return null;
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }

        }
    }

    /**
     * 发送Post，返回Post结果数据
     *
     * @param url
     * @param postBuffer
     * @return
     */
    public static byte[] post(String url, byte[] postBuffer) {
        byte[] result = null;
        HttpURLConnection conn = getConnection(url);
        if (null == conn) {
            return null;
        }
        // Output must be enabled before getOutputStream, which switches the request to POST.
        conn.setDoOutput(true); // 设置这个链接是接受输出的
        conn.setDoInput(true); // 设置这个链接是输入的
        BufferedOutputStream writeToServer = null;
        try {
            writeToServer = new BufferedOutputStream(conn.getOutputStream());
            writeToServer.write(postBuffer);
            // Flushing pushes the whole body out before getResponseCode waits for the reply.
            writeToServer.flush();
        } catch (IOException e) {
            return null;
        }
        try {
            int responseCode = conn.getResponseCode();
            // Any status except 200, even another 2xx, leaves result null.
            if (200 == responseCode) {
                result = read(conn);
            }
        } catch (IOException e) {
            result = null;
        } finally {
            conn.disconnect();
        }
        return result;
    }

    /**
     * 获取Url网址的内容，结果使用GBK编码
     *
     * @param url
     * @return
     */
    public static String getString(String url) {

        String result = null;
        byte[] byteArray = get(url);
        if (null != byteArray) {
            try {
                // GBK is used whatever charset the server declares, and an unsupported charset
                // leaves null.
                result = new String(byteArray, "GBK");
            } catch (UnsupportedEncodingException e) {
            }
        }

        return result;
    }

    /**
     * 获取Url网址的内容，保持原文字节数据
     *
     * @param url
     * @return
     */
    public static byte[] get(String url) {
        byte[] result = null;
        HttpURLConnection conn = getConnection(url);
        if (null == conn) {
            return null;
        }
        try {
            int responseCode = conn.getResponseCode();
            if (200 == responseCode) {
                result = read(conn);
            }
        } catch (IOException e) {
            result = null;
        } finally {
            conn.disconnect();
        }

        return result;
    }
}
