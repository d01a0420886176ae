/*
 * Local replacement server: the endpoints of the content screens (information, spots, shops,
 * events, specials) and the images that every screen asks for by hash.
 */
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import localserver.LocalServer.Request;
import localserver.LocalServer.Response;

public class ContentApi {

    static void register(LocalServer s) {
        s.route("/api/image", ContentApi::image);
    }

    /**
     * /api/image?hash=<h>[&size=WxH]: a plain picture for an image hash, one solid colour taken
     * from the hash, in the size asked for (64x64 by default); an empty hash is not found.
     */
    static Response image(Request r) throws IOException {
        String hash = r.param("hash", "");
        if (hash.isEmpty()) {
            return Response.notFound();
        }
        int w = 64, h = 64;
        String size = r.param("size", "");
        if (size.matches("\\d{1,4}x\\d{1,4}")) {
            w = Math.max(1, Math.min(1024, Integer.parseInt(size.split("x")[0])));
            h = Math.max(1, Math.min(1024, Integer.parseInt(size.split("x")[1])));
        }
        int rgb = hash.hashCode() & 0xFFFFFF | 0x404040;
        return Response.bytes("image/png", png(w, h, rgb));
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(row);
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[] {8, 2, 0, 0, 0});
        chunk(o, "IHDR", ihdr.toByteArray());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        o.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
