package com.aldatra.dialect.base;

import com.zalvotia.utils.NetUtil;
import com.aldatra.dialect.conf.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;

/**
 * Net for code without a Context: the listener is called on the background thread that sent the
 * request. With setFile the request is multipart/form-data, and the bytes of the file sent so far
 * go to the OnUploadListener.
 */
public class NetNoHandler extends NetUtil {

    public interface OnUploadListener {
        void onUploadProcess(int bytesSent);
    }

    private String fileName;
    private File file;
    private volatile OnUploadListener onUploadListener;

    public NetNoHandler(String api) {
        super(Net.getUrl(MyApplication.getInstance(), api));
    }

    public void setFile(String name, File file) {
        this.fileName = name;
        this.file = file;
    }

    public void setOnUploadListener(OnUploadListener listener) {
        this.onUploadListener = listener;
    }

    @Override
    protected void deliver(Runnable runnable) {
        runnable.run();
    }

    @Override
    protected String request(String body) throws IOException {
        if (file == null) {
            return super.request(body);
        }
        String boundary = "----NetNoHandler" + System.currentTimeMillis();
        StringBuilder head = new StringBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n")
                    .append(params.optString(key)).append("\r\n");
        }
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(fileName)
                .append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                .append("Content-Type: application/octet-stream\r\n\r\n");
        byte[] start = head.toString().getBytes("UTF-8");
        byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

        InputStream in = new FileInputStream(file);
        HttpURLConnection conn = open();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(start.length + file.length() + end.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(start);
            byte[] buf = new byte[8192];
            int n;
            int sent = 0;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sent += n;
                OnUploadListener listener = onUploadListener;
                if (listener != null) {
                    listener.onUploadProcess(sent);
                }
            }
            out.write(end);
        } finally {
            in.close();
            out.close();
        }
        return read(conn);
    }
}
