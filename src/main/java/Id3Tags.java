/*
 * Reads and writes the title, artist and album of one MP3 in both tag formats. loadV1 and loadV2
 * fill the three public fields from the 128-byte ID3v1 block at the file's end or the ID3v2 tag at
 * its start, reporting failures through the owner's showError. saveV1 and saveV2 write whatever
 * the fields hold at call time, so callers set them between the two saves. frames splits a v2 tag
 * into frames with 2.3 headers for both loadV2 and saveV2, and readSize and writeSize handle plain
 * and syncsafe sizes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Id3Tags
{
    // ID3v2 text encodings 0 to 3
    private static final String [] CHARSETS =
        { "ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8" };

    /**
     * Each load resets all three first, so a missing tag or frame leaves "".
     */
    public String title = "", artist = "", album = "";
    private String file;
    private AppContext owner;

    public Id3Tags(String file, AppContext owner)
    {
        this.file = file;
        this.owner = owner;
    }

    public void loadV1()
    {
        title = artist = album = "";
        try {
            FileConnection fc = AppContext.open(file, Connector.READ);
            byte [] block = readV1(fc);
            fc.close();

            if (block != null) {
                // v1 fields are 30 bytes at 3, 33 and 63 after "TAG"; trailing NUL and space
                // padding is dropped.
                title = decode(block, 3, 30, "Cp1251", "\0 ");
                artist = decode(block, 33, 30, "Cp1251", "\0 ");
                album = decode(block, 63, 30, "Cp1251", "\0 ");
            }
        } catch (Exception e) {
            owner.showError(e);
        }
    }

    public void loadV2()
    {
        title = artist = album = "";
        try {
            FileConnection fc = AppContext.open(file, Connector.READ);
            DataInputStream in = fc.openDataInputStream();
            // Files shorter than 10 bytes give a short header, which tagLength treats as no tag.
            byte [] header = new byte[(int)Math.min(10, fc.fileSize())];
            in.readFully(header);
            byte [] tag = new byte[tagLength(header)];
            // The array holds header and frames together because frames reads the version byte at
            // index 3.
            if (tag.length > 0) {
                System.arraycopy(header, 0, tag, 0, 10);
                in.readFully(tag, 10, tag.length - 10);
            }
            in.close();
            fc.close();

            for (Enumeration e = frames(tag).elements(); e.hasMoreElements();) {
                byte [] frame = (byte [])e.nextElement();
                String id = new String(frame, 0, 4);
                if (id.equals("TIT2"))
                    title = frameText(frame);
                else if (id.equals("TPE1"))
                    artist = frameText(frame);
                else if (id.equals("TALB"))
                    album = frameText(frame);
            }
        } catch (Exception e) {
            owner.showError(e);
        }
    }

    // Writes title, artist and album over the ID3v1 block, or appends a new one
    public void saveV1() throws IOException
    {
        FileConnection fc = AppContext.open(file, Connector.READ_WRITE);
        byte [] block = readV1(fc);
        // With an existing block the write starts 128 bytes before the end and overwrites it;
        // otherwise it starts at the end and appends.
        long offset = fc.fileSize();

        if (block == null) {
            block = new byte[128];
            System.arraycopy("TAG".getBytes(), 0, block, 0, 3);
            // A new block has "TAG", zeroed year and comment, and genre 0xFF; an existing block
            // keeps its year, comment and genre.
            block[127] = (byte)0xFF;
        } else {
            offset -= 128;
        }

        String [] texts = { title, artist, album };
        for (int i = 0; i < 3; ++i) {
            byte [] bytes = texts[i].getBytes("Cp1251");
            for (int j = 0; j < 30; ++j)
                block[3 + 30 * i + j] = j < bytes.length ? bytes[j] : 0;
        }

        OutputStream out = fc.openOutputStream(offset);
        out.write(block);
        out.close();
        fc.close();
    }

    // Writes an ID3v2.3 tag in place of the old one; picture, if any, as its APIC frame
    public void saveV2(String picture) throws IOException
    {
        FileConnection fc = AppContext.open(file, Connector.READ_WRITE);
        byte [] data = AppContext.read(fc);
        // old is the existing tag, header included, or empty; the audio and any v1 block after it
        // are kept.
        byte [] old = new byte[tagLength(data)];
        System.arraycopy(data, 0, old, 0, old.length);

        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        // Encoding 1 is UTF-16 with a byte order mark, which Java's UTF-16 encoder writes.
        writeFrame(tag, "TIT2", 1, title.getBytes("UTF-16"));
        writeFrame(tag, "TPE1", 1, artist.getBytes("UTF-16"));
        writeFrame(tag, "TALB", 1, album.getBytes("UTF-16"));

        for (Enumeration e = frames(old).elements(); e.hasMoreElements();) {
            byte [] frame = (byte [])e.nextElement();
            String id = new String(frame, 0, 4);
            // Other frames are copied unchanged; an existing APIC stays unless a new picture
            // replaces it.
            if (!id.equals("TIT2") && !id.equals("TPE1") && !id.equals("TALB")
                && !(picture != null && id.equals("APIC")))
                tag.write(frame);
        }

        if (picture != null) {
            String lowered = picture.toLowerCase();
            // The MIME subtype comes from the extension, anything but .png or .gif counting as
            // jpeg.
            String type = lowered.endsWith(".png") ? "png"
                : lowered.endsWith(".gif") ? "gif" : "jpeg";
            FileConnection image = AppContext.open(picture, Connector.READ);
            ByteArrayOutputStream apic = new ByteArrayOutputStream();
            // MIME type, picture type 3 (front cover), no description
            apic.write(("image/" + type + "\0\3\0").getBytes());
            apic.write(AppContext.read(image));
            image.close();
            // Encoding byte 0 precedes this body: for a 3-byte PNG the frame size is 1 + 12 + 3 =
            // 16.
            writeFrame(tag, "APIC", 0, apic.toByteArray());
        }

        byte [] header = { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0 };
        // The syncsafe size counts the frames only, not the 10-byte header; no padding is added.
        writeSize(header, 6, tag.size(), 7);

        // The file is rewritten from the in-memory copy: new header, frames, then everything after
        // the old tag.
        fc.truncate(0);
        OutputStream out = fc.openOutputStream();
        out.write(header);
        out.write(tag.toByteArray());
        out.write(data, old.length, data.length - old.length);
        out.close();
        fc.close();
    }

    // The file's last 128 bytes when they are an ID3v1 block, else null
    private static byte [] readV1(FileConnection fc) throws IOException
    {
        long size = fc.fileSize();
        if (size < 128)
            return null;

        DataInputStream in = fc.openDataInputStream();
        // skip may pass fewer bytes than asked, so it loops until size - 128 bytes are skipped.
        for (long skip = size - 128; skip > 0;)
            skip -= in.skip(skip);
        byte [] block = new byte[128];
        in.readFully(block);
        in.close();

        return block[0] == 'T' && block[1] == 'A' && block[2] == 'G'
            ? block : null;
    }

    // Length of the ID3v2 tag at the start of data; 0 if none
    private static int tagLength(byte [] data)
    {
        if (data.length < 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3')
            return 0;
        // The stored size excludes the header, hence the added 10.
        return 10 + readSize(data, 6, 7);
    }

    // The frames of a 2.3 or 2.4 tag, each with a 2.3 header (plain 32-bit size)
    private static Vector frames(byte [] tag)
    {
        Vector frames = new Vector();
        // Only versions 3 and 4 are parsed; any other version yields no frames.
        if (tag.length == 0 || tag[3] != 3 && tag[3] != 4)
            return frames;

        // Stops at a zero byte, where padding starts, or when no full 10-byte frame header is
        // left.
        for (int pos = 10; pos + 10 <= tag.length && tag[pos] != 0;) {
            // 2.4 frame sizes are syncsafe and 2.3 sizes plain: bytes 00 00 01 00 read as 128 and
            // 256.
            int size = readSize(tag, pos + 4, tag[3] == 4 ? 7 : 8);
            byte [] frame = new byte[10 + size];
            System.arraycopy(tag, pos, frame, 0, frame.length);
            // Rewriting the size as plain 32-bit lets a 2.4 frame go into the 2.3 tag saveV2
            // writes.
            writeSize(frame, 4, size, 8);
            frames.addElement(frame);
            pos += frame.length;
        }
        return frames;
    }

    // A frame with a 2.3 header, then the text encoding and body
    private static void writeFrame(ByteArrayOutputStream tag, String id,
                                   int encoding, byte [] body)
        throws IOException
    {
        byte [] header = new byte[11];
        System.arraycopy(id.getBytes(), 0, header, 0, 4);
        // The size counts the encoding byte; bytes 8 and 9, the flags, stay zero.
        writeSize(header, 4, body.length + 1, 8);
        header[10] = (byte)encoding;
        tag.write(header);
        tag.write(body);
    }

    private static String frameText(byte [] frame) throws IOException
    {
        // Byte 10 picks the charset from CHARSETS; the text runs to the frame's end, with NUL
        // terminators dropped.
        return decode(frame, 11, frame.length - 11, CHARSETS[frame[10]], "\0");
    }

    // Decodes, then drops the trailing characters found in dropped
    private static String decode(byte [] b, int off, int len,
                                 String charset, String dropped)
        throws IOException
    {
        String s = new String(b, off, len, charset);
        int end = s.length();
        while (end > 0 && dropped.indexOf(s.charAt(end - 1)) >= 0)
            --end;
        return s.substring(0, end);
    }

    // 4 big-endian bytes of 8 bits, or of 7 where syncsafe
    private static int readSize(byte [] b, int off, int bits)
    {
        int size = 0;
        for (int i = 0; i < 4; ++i)
            size = size << bits | b[off + i] & 0xFF;
        return size;
    }

    private static void writeSize(byte [] b, int off, int size, int bits)
    {
        // Fills from the last byte, taking the low bits each time: writeSize(b, 6, 200, 7) stores
        // 00 00 01 48.
        for (int i = 3; i >= 0; --i, size >>= bits)
            b[off + i] = (byte)(size & ((1 << bits) - 1));
    }
}
