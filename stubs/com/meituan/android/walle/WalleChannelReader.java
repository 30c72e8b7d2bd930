// Small replacement for the channel reader library (not served): reads the channel that the packer
// wrote into the installed APK's signing block, as the ID-value pair 0x71777777 holding a JSON
// object whose "channel" is the answer.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int END_OF_CENTRAL_DIRECTORY = 0x06054b50;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    /** Null when the APK has no channel or can't be read. */
    public static ChannelInfo getChannelInfo(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String json = readChannelBlock(apk.getChannel());
            return json == null ? null : new ChannelInfo(new JSONObject(json).getString("channel"));
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelBlock(FileChannel apk) throws IOException {
        // The end-of-central-directory record (22 bytes and a comment of up to 65535) gives where
        // the central directory starts; the signing block ends right before it.
        int tailSize = (int) Math.min(apk.size(), 22 + 0xffff);
        ByteBuffer tail = read(apk, apk.size() - tailSize, tailSize);
        long centralDirectory = -1;
        for (int i = tailSize - 22; i >= 0 && centralDirectory < 0; i--) {
            if (tail.getInt(i) == END_OF_CENTRAL_DIRECTORY) {
                centralDirectory = tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        if (centralDirectory < 32) {
            return null;
        }
        // Block: size (8) | ID-value pairs | size (8) | magic (16); size counts all but the first field.
        ByteBuffer footer = read(apk, centralDirectory - 24, 24);
        if (!SIGNING_BLOCK_MAGIC.equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))) {
            return null;
        }
        long blockSize = footer.getLong(0);
        if (blockSize < 24 || blockSize > centralDirectory - 8) {
            return null;
        }
        ByteBuffer pairs = read(apk, centralDirectory - blockSize, (int) blockSize - 24);
        while (pairs.remaining() >= 12) {
            int length = (int) pairs.getLong();
            int id = pairs.getInt();
            byte[] value = new byte[length - 4];
            pairs.get(value);
            if (id == CHANNEL_BLOCK_ID) {
                return new String(value, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static ByteBuffer read(FileChannel apk, long position, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        apk.read(buffer, position);
        buffer.flip();
        return buffer;
    }
}
