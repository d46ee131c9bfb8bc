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

    private static byte[] written(K body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readByteArray();
    }

    @Test
    public void eachFormWritesItsBody() throws Exception {
        MediaType type = MediaType.parse("application/octet-stream");
        byte[] bytes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

        K whole = K.create(type, bytes);
        assertArrayEquals(bytes, written(whole));
        assertEquals(10, whole.contentLength());
        assertEquals("application/octet-stream", whole.contentType().toString());

        K part = K.create(type, bytes, 2, 5);
        assertArrayEquals(new byte[] {2, 3, 4, 5, 6}, written(part));
        assertEquals(5, part.contentLength());

        K text = K.create(MediaType.parse("text/plain; charset=utf-8"), "héllo");
        assertEquals("héllo", new String(written(text), StandardCharsets.UTF_8));
        assertEquals(6, text.contentLength());

        K byteString = K.create(type, ByteString.encodeUtf8("bytes"));
        assertEquals("bytes", new String(written(byteString), StandardCharsets.UTF_8));
        assertEquals(5, byteString.contentLength());

        File file = File.createTempFile("body", ".txt");
        Files.write(file.toPath(), "from a file".getBytes(StandardCharsets.UTF_8));
        K fromFile = K.create(MediaType.parse("text/plain"), file);
        assertEquals(11, fromFile.contentLength());
        assertEquals("from a file", new String(written(fromFile), StandardCharsets.UTF_8));
        // reopened on each write
        assertEquals("from a file", new String(written(fromFile), StandardCharsets.UTF_8));
    }

    @Test
    public void textTakesTheCharsetOfItsTypeOrUtf8() throws Exception {
        K utf16 = K.create(MediaType.parse("text/plain; charset=utf-16be"), "ab");
        assertArrayEquals(new byte[] {0, 'a', 0, 'b'}, written(utf16));

        K noCharset = K.create(MediaType.parse("text/plain"), "é");
        assertEquals("text/plain; charset=utf-8", noCharset.contentType().toString());
        assertArrayEquals("é".getBytes(StandardCharsets.UTF_8), written(noCharset));

        K noType = K.create((MediaType) null, "é");
        assertNull(noType.contentType());
        assertArrayEquals("é".getBytes(StandardCharsets.UTF_8), written(noType));
    }

    @Test
    public void badArgumentsAreRejected() throws Exception {
        byte[] bytes = new byte[10];
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> K.create(null, bytes, 8, 3));
        assertThrows(NullPointerException.class, () -> K.create(null, null, 0, 0));
        assertThrows(NullPointerException.class, () -> K.create(null, (File) null));

        K missing = K.create(null, new File("/nonexistent/body"));
        assertEquals(0, missing.contentLength());
        assertThrows(FileNotFoundException.class, () -> written(missing));
    }
}
