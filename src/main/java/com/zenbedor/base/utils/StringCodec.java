/*
 * Decodes bytes into a String with a named charset; an unknown name throws
 * UnsupportedEncodingException.
 */
package com.zenbedor.base.utils;

import java.io.UnsupportedEncodingException;

/**
 * 字节转字符串
 */
public class StringCodec {

    public String decode(byte[] data, String charset) throws UnsupportedEncodingException {
        return new String(data, charset);
    }
}
