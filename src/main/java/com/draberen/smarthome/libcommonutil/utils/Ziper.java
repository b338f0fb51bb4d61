package com.draberen.smarthome.libcommonutil.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

public enum Ziper {
    GZIPER;

    /**
     * Writes path + ".gz": a file gzipped as it is, a folder as its files one after another, each
     * after a "==> name <==" line. With delete the source is removed afterwards.
     */
    public void compress(String path, boolean delete) throws IOException {
        File source = new File(path);
        File[] files = source.isDirectory() ? source.listFiles() : new File[]{source};
        if (files == null) throw new IOException("cannot read " + path);
        Arrays.sort(files);
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(path + ".gz"))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                if (!file.isFile()) continue;
                if (source.isDirectory()) {
                    out.write(("==> " + file.getName() + " <==\n").getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                }
            }
        }
        if (delete) {
            for (File file : files) file.delete();
            source.delete();
        }
    }
}
