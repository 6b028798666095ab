package fyi.coolapps.peekashulker;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The startup banner: a spaced-out title with version and tagline, or a one-line plain text
 * banner whose separator depends on whether the console decodes UTF-8.
 */
final class Banner {
    private Banner() {
    }

    /** The multi-line banner art. */
    static String art(String version, String tagline) {
        return "\n"
                + "    P E E K - A - S H U L K E R\n"
                + "    v" + version + " - " + tagline + " - plugins.example";
    }

    /** The plain text line; the separator is a middle dot only on a UTF-8 console. */
    static String line(String version, String tagline, boolean utf8) {
        String sep = utf8 ? " · " : " | ";
        return "Peek-a-shulker v" + version + sep + tagline + sep + "plugins.example";
    }

    /**
     * Whether the console decodes UTF-8, judged from the encoding it advertises, falling back to
     * the default charset when none is set.
     */
    static boolean consoleIsUtf8() {
        return StandardCharsets.UTF_8.equals(consoleCharset());
    }

    /** The character set the console advertises, or null when its name is not recognised. */
    private static Charset consoleCharset() {
        // The standard property is read first, and a blank value counts as unset, so the older
        // property is tried next before falling back to the default charset.
        String name = System.getProperty("stdout.encoding");
        if (name == null || name.trim().isEmpty()) {
            name = System.getProperty("sun.stdout.encoding");
        }
        try {
            if (name == null || name.trim().isEmpty()) {
                return Charset.defaultCharset();
            }
            return Charset.forName(name.trim());
        } catch (RuntimeException unknownName) {
            return null;
        }
    }
}
