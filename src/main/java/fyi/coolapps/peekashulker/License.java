package fyi.coolapps.peekashulker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The license: Free until the license server grants the key. The server is Polar's license-key
 *  API for customers: a key is activated once for this server, then that activation is
 *  validated. Only a grant from the server makes Pro. */
final class License {

    static final String DEFAULT_URL = "https://api.polar.sh/v1/customer-portal/license-keys";
    /** The vendor's organization at the license server: a placeholder, to be replaced by the
     *  vendor's own id before a release. */
    static final String ORGANIZATION = "5f0c8a54-8d6e-4b0e-9c4e-2b1f3a7d9e61";

    private static final Pattern KEY = Pattern.compile(
        "PASPRO-[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}");

    enum Tier {
        FREE("Free", "free"), PRO("Pro", "pro");

        final String label;
        final String id;

        Tier(String label, String id) {
            this.label = label;
            this.id = id;
        }
    }

    private final File home;
    private final Logger logger;
    private final String version;
    private final String base;
    private Function<String, String> words = key -> null;

    /** The key in use, null before the first load. */
    private volatile String key;
    private volatile String activation;
    private volatile Tier tier = Tier.FREE;
    /** Why the tier is what it is: a message key and its placeholders, said in the language of
     *  the moment. */
    private volatile String[] why = {"license.why-none"};

    License(File home, Logger logger, String version) {
        this.home = home;
        this.logger = logger;
        this.version = version;
        this.base = System.getProperty("peekashulker.licenseUrl", DEFAULT_URL);
    }

    /** Where the texts come from, by message key. */
    void words(Function<String, String> words) {
        this.words = words;
    }

    /** Takes up a key and the activation the home keeps for it. Another key starts Free. */
    void load(String k) {
        if (k.equals(key)) {
            return;
        }
        Properties p = LicenseFolder.read(home);
        key = k;
        activation = k.equals(p.getProperty("activation-key")) ? p.getProperty("activation-id") : null;
        tier = Tier.FREE;
        why = new String[] {k.isEmpty() ? "license.why-none" : "license.why-unchecked"};
    }

    Tier tier() {
        return tier;
    }

    boolean pro() {
        return tier == Tier.PRO;
    }

    String why() {
        return say(why);
    }

    /** Asks the server about the key: activates it under this label where it has no activation
     *  yet, then validates. A grant makes Pro, a refusal Free; a server that cannot be reached
     *  leaves the tier as it was. Returns what happened. */
    String check(String k, String label, int timeoutSeconds) {
        load(k);
        if (k.isEmpty()) {
            return say(why);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("key", k);
        body.put("organization_id", ORGANIZATION);
        String[] answer;
        try {
            if (activation == null) {
                body.put("label", label);
                Reply r = post("/activate", body, timeoutSeconds);
                if (r.status / 100 != 2) {
                    return refused(r);
                }
                activation = field(r.body, "id");
                keep(k, activation);
                body.remove("label");
            }
            body.put("activation_id", activation);
            Reply r = post("/validate", body, timeoutSeconds);
            if (r.status / 100 != 2 || !"granted".equals(field(r.body, "status"))) {
                /* A refused activation is forgotten: the next check activates again. */
                activation = null;
                keep(k, null);
                return refused(r);
            }
            tier = Tier.PRO;
            answer = new String[] {"license.granted"};
        } catch (IOException e) {
            answer = new String[] {"license.unreachable", "problem", e.toString(), "tier", tier.label};
        }
        why = answer;
        return say(answer);
    }

    /** Releases this server's activation and goes Free. Returns the problem, or null. */
    String deactivate(int timeoutSeconds) {
        String k = key;
        String id = activation;
        key = "";
        activation = null;
        tier = Tier.FREE;
        why = new String[] {"license.why-none"};
        if (k == null || k.isEmpty() || id == null) {
            return null;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("key", k);
        body.put("organization_id", ORGANIZATION);
        body.put("activation_id", id);
        try {
            Reply r = post("/deactivate", body, timeoutSeconds);
            if (r.status / 100 != 2) {
                return detail(r);
            }
            keep(k, null);
            return null;
        } catch (IOException e) {
            return say(new String[] {"license.unreachable", "problem", e.toString(), "tier", tier.label});
        }
    }

    private String refused(Reply r) {
        tier = Tier.FREE;
        why = new String[] {"license.refused", "detail", detail(r)};
        return say(why);
    }

    private static String detail(Reply r) {
        String d = field(r.body, "detail");
        return d != null ? d : "HTTP " + r.status;
    }

    /** Keeps the activation of a key in the home, or drops it (id null). */
    private void keep(String k, String id) {
        Properties p = LicenseFolder.read(home);
        if (id == null) {
            p.remove("activation-key");
            p.remove("activation-id");
        } else {
            p.setProperty("activation-key", k);
            p.setProperty("activation-id", id);
        }
        if (!LicenseFolder.write(home, p)) {
            logger.warning("Could not write " + LicenseFolder.shown(home) + "/" + LicenseFolder.FILE + ".");
        }
    }

    private String say(String[] what) {
        String text = words.apply(what[0]);
        text = text == null ? what[0] : text;
        for (int i = 1; i + 1 < what.length; i += 2) {
            text = text.replace("{" + what[i] + "}", what[i + 1]);
        }
        return text;
    }

    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Posts JSON and reads the answer. IOException: no answer, or the server's own trouble. */
    private Reply post(String path, Map<String, Object> body, int timeoutSeconds) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(timeoutSeconds * 1000);
            c.setReadTimeout(timeoutSeconds * 1000);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Accept", "application/json");
            c.setRequestProperty("User-Agent", "PeekAShulker/" + version);
            try (OutputStream out = c.getOutputStream()) {
                out.write(Telemetry.json(body).getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            /* A server in trouble is as good as none: the tier stays. */
            if (status >= 500) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = status / 100 == 2 ? c.getInputStream() : c.getErrorStream();
            byte[] b = in == null ? new byte[0] : Updates.read(in);
            return new Reply(status, new String(b, StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }

    /** The first string value of that name in a JSON text, or null. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        String s = m.group(1);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                b.append(c);
                continue;
            }
            char e = s.charAt(++i);
            if (e == 'u') {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
            }
        }
        return b.toString();
    }

    /** Trimmed and upper-cased. */
    static String normalize(String k) {
        return k == null ? "" : k.trim().toUpperCase(Locale.ROOT);
    }

    static boolean wellFormed(String k) {
        return KEY.matcher(k).matches();
    }

    /** Enough of the key to tell it apart: PASPRO-1234****-****-****-****-********9ABC. */
    static String mask(String k) {
        if (k.length() < 15) {
            return k;
        }
        StringBuilder b = new StringBuilder(k);
        for (int i = 11; i < k.length() - 4; i++) {
            if (b.charAt(i) != '-') {
                b.setCharAt(i, '*');
            }
        }
        return b.toString();
    }
}
