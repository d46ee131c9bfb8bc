/*
 * Exercises OkHttp's RequestBody.create overloads for a byte array or slice, a string, a
 * ByteString and a file. Each body is written into an Okio Buffer, and its bytes, length and type
 * are checked. The tests then check charset choice and the failures on bad arguments.
 */
package okhttp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import okio.Buffer;
import okio.ByteString;

public class RequestBodyTest {

    /**
     * A fresh buffer on each call lets the same body be written and compared more than once.
     */
    private static byte[] written(RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readByteArray();
    }

    @Test
    public void eachFormWritesItsBody() throws Exception {
        MediaType type = MediaType.parse("application/octet-stream");
        byte[] bytes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

        RequestBody whole = RequestBody.create(type, bytes);
        assertArrayEquals(bytes, written(whole));
        assertEquals(10, whole.contentLength());
        assertEquals("application/octet-stream", whole.contentType().toString());

        // Offset 2 and count 5 take the bytes at indexes 2 to 6.
        RequestBody part = RequestBody.create(type, bytes, 2, 5);
        assertArrayEquals(new byte[] {2, 3, 4, 5, 6}, written(part));
        assertEquals(5, part.contentLength());

        RequestBody text = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), "héllo");
        assertEquals("héllo", new String(written(text), StandardCharsets.UTF_8));
        // Length counts encoded bytes: "é" takes two in UTF-8, so five characters give 6.
        assertEquals(6, text.contentLength());

        RequestBody byteString = RequestBody.create(type, ByteString.encodeUtf8("bytes"));
        assertEquals("bytes", new String(written(byteString), StandardCharsets.UTF_8));
        assertEquals(5, byteString.contentLength());

        File file = File.createTempFile("body", ".txt");
        Files.write(file.toPath(), "from a file".getBytes(StandardCharsets.UTF_8));
        RequestBody fromFile = RequestBody.create(MediaType.parse("text/plain"), file);
        assertEquals(11, fromFile.contentLength());
        assertEquals("from a file", new String(written(fromFile), StandardCharsets.UTF_8));
        // reopened on each write
        assertEquals("from a file", new String(written(fromFile), StandardCharsets.UTF_8));
    }

    @Test
    public void textTakesTheCharsetOfItsTypeOrUtf8() throws Exception {
        RequestBody utf16 = RequestBody.create(MediaType.parse("text/plain; charset=utf-16be"), "ab");
        // UTF-16BE writes each ASCII character as a zero byte followed by its code.
        assertArrayEquals(new byte[] {0, 'a', 0, 'b'}, written(utf16));

        RequestBody noCharset = RequestBody.create(MediaType.parse("text/plain"), "é");
        // A text type without a charset gets "; charset=utf-8" appended, and the text is encoded
        // that way.
        assertEquals("text/plain; charset=utf-8", noCharset.contentType().toString());
        assertArrayEquals("é".getBytes(StandardCharsets.UTF_8), written(noCharset));

        RequestBody noType = RequestBody.create((MediaType) null, "é");
        // A null type stays null, and the text is still written as UTF-8.
        assertNull(noType.contentType());
        assertArrayEquals("é".getBytes(StandardCharsets.UTF_8), written(noType));
    }

    @Test
    public void badArgumentsAreRejected() throws Exception {
        byte[] bytes = new byte[10];
        // Offset 8 plus count 3 runs past the 10 bytes, and create itself throws before any write.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> RequestBody.create(null, bytes, 8, 3));
        assertThrows(NullPointerException.class, () -> RequestBody.create(null, null, 0, 0));
        assertThrows(NullPointerException.class, () -> RequestBody.create(null, (File) null));

        RequestBody missing = RequestBody.create(null, new File("/nonexistent/body"));
        // A missing file has length 0, as File.length gives, and it fails only when written, where
        // it is opened.
        assertEquals(0, missing.contentLength());
        assertThrows(FileNotFoundException.class, () -> written(missing));
    }
}
