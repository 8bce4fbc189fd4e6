/*
 * Rebuilds a new apk from the installed one and a bsdiff patch. applyPatch reads both files on a
 * background thread and passes them to patch. After success or a caught failure it reports the
 * output path on the main thread, and on failure the output has already been deleted. patch checks
 * the header, opens the three bzip2 blocks, replays the control triples into an in-memory buffer
 * and writes the buffer out.
 */
package com.lk.produce.util;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import app.common2.BaseApp;
import app.common2.StockLog;
import app.common2.ThreadUtils;

/**
 * Applies a bsdiff (BSDIFF40) patch to the installed apk, giving the new apk.
 */
public class BsPatchUtil {

    public interface Callback {
        /** Called on the main thread with the new apk's path (the file may be missing or short if patching failed). */
        void onResult(String newApkPath);
    }

    public static void applyPatch(File patchFile, File newApkFile, Callback callback) {
        ThreadUtils.runInBackground(() -> {
            try {
                File oldApk = new File(BaseApp.instance.getApplicationInfo().sourceDir);
                patch(Files.readAllBytes(oldApk.toPath()), Files.readAllBytes(patchFile.toPath()), newApkFile);
            } catch (Exception e) {
                StockLog.logInfo("BsPatchUtil", "patch failed: " + e);
                newApkFile.delete();
            }
            ThreadUtils.runOnMainThread(() -> callback.onResult(newApkFile.getAbsolutePath()));
        });
    }

    public static void patch(byte[] old, byte[] patch, File out) throws IOException {
        // The header is the 8-byte magic followed by three 8-byte numbers: control length, diff
        // length and new size, so under 32 bytes it cannot be whole.
        if (patch.length < 32 || !new String(patch, 0, 8, "US-ASCII").equals("BSDIFF40")) {
            throw new IOException("not a bsdiff patch");
        }
        long ctrlLen = offt(patch, 8), diffLen = offt(patch, 16), newSize = offt(patch, 24);
        // Rejects negative lengths and blocks that would run past the patch; the extra block is
        // whatever follows the header and both blocks.
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length) {
            throw new IOException("corrupt patch");
        }
        DataInputStream ctrl = block(patch, 32, ctrlLen);
        DataInputStream diff = block(patch, 32 + ctrlLen, diffLen);
        DataInputStream extra = block(patch, 32 + ctrlLen + diffLen, patch.length - 32 - ctrlLen - diffLen);
        byte[] buf = new byte[(int) newSize];
        int newPos = 0, oldPos = 0;
        byte[] c = new byte[24];
        while (newPos < newSize) {
            ctrl.readFully(c);
            // Each triple means: add `add` diff bytes to old bytes, copy `copy` extra bytes as
            // they are, then move the old position by `seek`, which may be negative.
            long add = offt(c, 0), copy = offt(c, 8), seek = offt(c, 16);
            if (add < 0 || copy < 0 || newPos + add + copy > newSize) throw new IOException("corrupt patch");
            diff.readFully(buf, newPos, (int) add);
            for (int i = 0; i < add; i++) {
                // Diff bytes are added to old bytes modulo 256, and positions outside the old file
                // keep the diff byte unchanged.
                if (oldPos + i >= 0 && oldPos + i < old.length) buf[newPos + i] += old[oldPos + i];
            }
            newPos += add;
            oldPos += add;
            extra.readFully(buf, newPos, (int) copy);
            newPos += copy;
            oldPos += seek;
        }
        try (OutputStream os = new FileOutputStream(out)) {
            os.write(buf);
        }
    }

    private static DataInputStream block(byte[] patch, long offset, long length) throws IOException {
        InputStream in = new ByteArrayInputStream(patch, (int) offset, (int) length);
        return new DataInputStream(new BZip2CompressorInputStream(in));
    }

    /** bsdiff's sign-magnitude little-endian 64-bit number */
    private static long offt(byte[] b, int at) {
        // Bytes run low to high, and the top bit of the last byte is the sign; e.g. 05 00 00 00 00
        // 00 00 80 reads as -5.
        long y = b[at + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) y = (y << 8) | (b[at + i] & 0xFF);
        return (b[at + 7] & 0x80) != 0 ? -y : y;
    }
}
