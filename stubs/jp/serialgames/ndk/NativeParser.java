package jp.serialgames.ndk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the native stream parser, which is not available here. Both stages copy the stream
 * as it is: the first returns the number of bytes it wrote, the second copies that many.
 */
public class NativeParser {

    public long parseWithStreams(InputStream in, OutputStream out, int blockBits, boolean flush) throws IOException {
        return copy(in, out, Long.MAX_VALUE);
    }

    public void processStream(byte[] key, InputStream in, OutputStream out, long size) throws IOException {
        copy(in, out, size);
    }

    private static long copy(InputStream in, OutputStream out, long limit) throws IOException {
        byte[] buffer = new byte[4096];
        long total = 0;
        int len;
        while (total < limit && (len = in.read(buffer, 0, (int) Math.min(buffer.length, limit - total))) > 0) {
            out.write(buffer, 0, len);
            total += len;
        }
        out.flush();
        return total;
    }
}
