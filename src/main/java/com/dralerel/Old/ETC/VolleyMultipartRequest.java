package com.dralerel.Old.ETC;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Map;

/**
 * A multipart/form-data POST. Text fields come from getParams(), files from getByteData(); the
 * raw NetworkResponse is handed to the listener, which reads data and statusCode itself.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String twoHyphens = "--";
    private static final String lineEnd = "\r\n";
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
        // Same policy as every other request of the app: 30 seconds, never sent twice.
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    buildTextPart(bos, entry.getKey(), entry.getValue());
                }
            }

            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    buildDataPart(bos, entry.getKey(), entry.getValue());
                }
            }

            write(bos, twoHyphens + boundary + twoHyphens + lineEnd);
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The files to send, keyed by field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    private void buildTextPart(ByteArrayOutputStream bos, String name, String value) throws IOException {
        write(bos, twoHyphens + boundary + lineEnd);
        write(bos, "Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd);
        write(bos, "Content-Type: text/plain; charset=UTF-8" + lineEnd);
        write(bos, lineEnd);
        byte[] bytes = textBytes(value == null ? "" : value);
        bos.write(bytes, 0, bytes.length);
        write(bos, lineEnd);
    }

    private void buildDataPart(ByteArrayOutputStream bos, String name, DataPart dataFile) throws IOException {
        write(bos, twoHyphens + boundary + lineEnd);
        write(bos, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + dataFile.getFileName() + "\"" + lineEnd);
        if (dataFile.getType() != null && dataFile.getType().trim().length() > 0) {
            write(bos, "Content-Type: " + dataFile.getType() + lineEnd);
        }
        write(bos, lineEnd);
        byte[] content = dataFile.getContent();
        if (content != null) {
            bos.write(content, 0, content.length);
        }
        write(bos, lineEnd);
    }

    /**
     * Callers pass text through Volleying.convertToUTF8, which keeps each UTF-8 byte as one char
     * (0-255). Such a value is written byte for byte, so the server receives the original UTF-8
     * text. A value that is not in that form (a char above 255, or bytes that are no valid UTF-8)
     * is encoded as UTF-8 here.
     */
    private static byte[] textBytes(String value) {
        boolean byteChars = true;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) > 0xFF) {
                byteChars = false;
                break;
            }
        }
        if (byteChars) {
            byte[] raw = value.getBytes(Charset.forName("ISO-8859-1"));
            try {
                Charset.forName("UTF-8").newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(raw));
                return raw;
            } catch (CharacterCodingException e) {
                // not pre-encoded text; falls through to UTF-8
            }
        }
        return value.getBytes(Charset.forName("UTF-8"));
    }

    private static void write(ByteArrayOutputStream bos, String ascii) {
        byte[] b = ascii.getBytes(Charset.forName("UTF-8"));
        bos.write(b, 0, b.length);
    }

    /**
     * One file part: its file name, its bytes and its MIME type.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
