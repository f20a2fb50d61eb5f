package api;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import okio.Buffer;

import org.junit.Test;

/**
 * The argument list every numbered call sends (PostData.api): strings quoted and URL-encoded with
 * quotes doubled, dates as yyyy-MM-dd, numbers bare, null as an empty string; no arguments send a
 * single space.
 */
public class ParamsRequestBodyTest {
    @Test
    public void argumentsAreWrittenAsTheServerReadsThem() throws Exception {
        ParamsRequestBody body = new ParamsRequestBody("O'Neil 张", 12, new java.math.BigDecimal("12.50"),
                new GregorianCalendar(2026, Calendar.DECEMBER, 5, 13, 30).getTime(), null, -1);
        Buffer sink = new Buffer();
        body.writeTo(sink);
        String sent = sink.readUtf8();
        assertEquals("%27O%27%27Neil%20%E5%BC%A0%27,12,12.50,%272026-12-05%27,%27%27,-1", sent);
        assertEquals(sent.length(), body.contentLength());
        assertEquals(" ", new ParamsRequestBody().toString());
    }
}
