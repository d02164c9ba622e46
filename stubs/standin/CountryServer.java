package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the IP-to-country lookup that GetCountryByIPTask asks (a GET answered, like ipinfo.io's
 * {@code /country}, with the caller's country code as plain text, e.g. {@code US\n}). The code comes from a
 * table of address ranges ({@code "a.b.c.d/bits"} to code; the longest matching range wins) keyed by the
 * requesting client's address; an address in no range gets HTTP 404. A test may change the table at run time.
 */
public class CountryServer {

    private final Map<String, String> mTable = Collections.synchronizedMap(new LinkedHashMap<>());
    private final String mBase;

    CountryServer() throws IOException {
        mTable.put("127.0.0.0/8", "RU");
        mTable.put("10.0.0.0/8", "DE");
        mTable.put("192.168.0.0/16", "US");
        mBase = StandIns.listen(this::handle);
    }

    /** {@code http://127.0.0.1:<port>/}; the lookup is {@code country} under it. */
    public String getBase() {
        return mBase;
    }

    /** The live table of address ranges to country codes, e.g. put("127.0.0.0/8", "US"). */
    public Map<String, String> getTable() {
        return mTable;
    }

    /**
     * Any path and method gets the bare country code; ipinfo.io answers this way only at /country,
     * and its root gives JSON.
     */
    private void handle(HttpExchange exchange) throws IOException {
        byte[] address = exchange.getRemoteAddress().getAddress().getAddress();
        String code = null;
        int best = -1;
        synchronized (mTable) {
            for (Map.Entry<String, String> range : mTable.entrySet()) {
                String[] parts = range.getKey().split("/");
                byte[] net = InetAddress.getByName(parts[0]).getAddress();
                int bits = Integer.parseInt(parts[1]);
                boolean in = net.length == address.length && bits > best;
                for (int i = 0; in && i < bits; i++) {
                    in = ((net[i / 8] ^ address[i / 8]) & (0x80 >> (i % 8))) == 0;
                }
                if (in) {
                    best = bits;
                    code = range.getValue();
                }
            }
        }
        StandIns.send(exchange, code == null ? 404 : 200, "text/plain; charset=utf-8",
                (code == null ? "" : code + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
