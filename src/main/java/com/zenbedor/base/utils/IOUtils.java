/*
 * Static helpers that encode and decode text as UTF-8 on byte streams.
 */
package com.zenbedor.base.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 流读写工具类, 文本一律按UTF-8
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Writes the text to the stream; the stream is left open.
     */
    public static void writeString(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        // Flushed so the bytes are passed on before returning, while the caller still owns and
        // closes the stream.
        out.flush();
    }

    /**
     * Whole file as text; null when it cannot be read.
     */
    public static String stringFromFile(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The buffer is sized from file.length(); if the file shrinks first, readFully throws
            // EOFException, an IOException, and null is returned.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
