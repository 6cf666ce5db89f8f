/*
 * Stand-in for the TV station's site, which can't be reached here (see README). An HTTP server on
 * 127.0.0.1 that answers for www.sxrtv.com and the tcloud.sxrtv.com hosts once the JVM's
 * http.proxyHost and http.proxyPort point at it, which the constructor sets and close() clears. It
 * serves the catalogue it is given: the list page, a detail page per entry, a plain JPEG cover per
 * entry that has one, and 404 for anything else.
 */
package science.iscier.jinju;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class StationSite implements Closeable {
    /** date is the list page's "yyyy年MM月dd日" text, or null; id is five dash-joined groups. */
    public static class Entry {
        final String title;
        final String date;
        final String id;
        /** false makes the cover's URL answer 404, as when a download fails. */
        boolean cover = true;

        public Entry(String title, String date, String id) {
            this.title = title;
            this.date = date;
            this.id = id;
        }
    }

    private final HttpServer server;
    private final List<Entry> entries;

    public StationSite(Entry... entries) throws IOException {
        this.entries = Arrays.asList(entries);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private void answer(HttpExchange exchange) throws IOException {
        String url = exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
        byte[] body = null;
        if (url.equals("www.sxrtv.com/content/d/f/")) {
            StringBuilder page = new StringBuilder("<html><body><ul>");
            for (Entry entry : entries) {
                page.append("<li class=\"li2\"><a href=\"/content/d/f/").append(entry.id).append(".html\">")
                        .append(entry.title).append("</a>")
                        .append(entry.date == null ? "" : " <span>" + entry.date + "</span>").append("</li>");
            }
            body = page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
        }
        for (Entry entry : entries) {
            if (url.equals("www.sxrtv.com/content/d/f/" + entry.id + ".html")) {
                body = ("<html><body><div class=\"joinmytv\"><a href=\"http://m.tcloud.sxrtv.com/vod/2017/"
                        + entry.id + "/\">手机版</a></div></body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (entry.cover && url.equals("media.tcloud.sxrtv.com/vod/2017/" + entry.id + "/t.jpg")) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
                body = jpeg.toByteArray();
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
