/*
 * Decompresses byte arrays, turning GZIP data into a String and zlib data into bytes or a String.
 * Streams are closed while checked close errors are discarded. Decompression failures print a
 * stack trace and return null instead of throwing, and inflateToString passes a null from inflate
 * straight through.
 */
package app.net;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class CompressionUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                // Runtime exceptions from close still propagate; only checked ones are dropped.
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }
    /*
     * Convert GZipped data to a String using the given character encoding
     */
    public static String gunzipToString(byte[] zipped, String encoding) {
        // The stream buffer and the read chunk are both sized to the compressed length; an empty
        // input gives a size of 0, which GZIPInputStream rejects with an uncaught
        // IllegalArgumentException.
        int BUFFER = zipped.length;
        GZIPInputStream ungzipped = null;
        ByteArrayInputStream byteInput = null;
        String unzipped = null;

        try {
            byteInput = new ByteArrayInputStream(zipped);
            ungzipped = new GZIPInputStream(byteInput, BUFFER);

            StringBuilder sBuilder = new StringBuilder();
            byte[] data = new byte[BUFFER];
            int bytesRead;

            while ((bytesRead = ungzipped.read(data)) != -1) {
                // An unsupported encoding name throws UnsupportedEncodingException, a subclass of
                // IOException, so it lands in the catch below and the method returns null.
                sBuilder.append(new String(data, 0, bytesRead, encoding));
            }

            unzipped = sBuilder.toString();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(ungzipped);
            closeQuietly(byteInput);
        }

        return unzipped;
    }

    /*
     * Inflate zlib-compressed data; returns null if the data is malformed
     */
    public static byte[] inflate(byte[] deflated) {
        Inflater decompresser = new Inflater();
        decompresser.setInput(deflated, 0, deflated.length);
        List<Byte> dataAsList = new ArrayList<>();
        Byte[] inflated = null;
        try {
            // Inflates while input remains; each pass uses a fresh buffer the size of the
            // compressed data, so 100 bytes expanding to 250 take at least three passes. Empty
            // input never enters the loop and yields an empty array.
            while (!decompresser.needsInput()) {
                byte[] buffer = new byte[deflated.length];
                int resultLength = decompresser.inflate(buffer);
                for (int i = 0; i < resultLength; i++) {
                    dataAsList.add(buffer[i]);
                }
            }

            inflated = new Byte[dataAsList.size()];
            for (int i = 0; i < inflated.length; i++) {
                inflated[i] = dataAsList.get(i);
            }
        } catch (DataFormatException ex) {
            ex.printStackTrace();
        }

        // Releases the inflater's native resources on both the success and the DataFormatException
        // path.
        decompresser.end();

        // inflated stays null only when DataFormatException was thrown, which gives the null
        // result for malformed data.
        if (inflated == null) {
            return null;
        } else {
            byte[] _inflated = new byte[inflated.length];
            for (int i = 0; i < _inflated.length; i++) {
                _inflated[i] = inflated[i];
            }
            return _inflated;
        }
    }

    /*
     * Inflate compressed data to a String using the given character encoding
     */
    public static String inflateToString(byte[] input, String encoding) {
        byte[] inflated = inflate(input);
        if (inflated == null) {
            return null;
        }
        String text = null;
        try {
            text = new String(inflated, 0, inflated.length, encoding);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return text;
    }
}
