package fyi.coolapps.peekashulker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/** Which worlds something applies in: every world {@link Mode#EXCEPT} the listed ones, or {@link Mode#ONLY} those. */
final class WorldRule {
    /** How a list of worlds is read. */
    enum Mode {
        /** Every world but the listed ones. */
        EXCEPT,
        /** Only the listed worlds. */
        ONLY
    }

    final Mode mode;
    final List<String> names;
    private final List<Pattern> patterns;

    WorldRule(Mode mode, List<String> names) {
        this.mode = mode;
        List<String> kept = new ArrayList<String>();
        List<Pattern> compiled = new ArrayList<Pattern>();
        for (String name : names) {
            // Null and blank names are dropped; the rest are trimmed.
            if (name == null || name.trim().isEmpty()) continue;
            kept.add(name.trim());
            compiled.add(glob(name.trim()));
        }
        this.names = Collections.unmodifiableList(kept);
        // Kept in step with names, one pattern for each.
        this.patterns = compiled;
    }

    /** Whether this rule covers a world. */
    boolean applies(String world) {
        // A null world is never covered, even in EXCEPT mode.
        if (world == null) return false;
        boolean listed = listed(world);
        // An empty EXCEPT list covers every world; an empty ONLY list covers none.
        return mode == Mode.ONLY ? listed : !listed;
    }

    /** Whether a world matches one of the listed patterns, whatever the mode. */
    boolean listed(String world) {
        for (Pattern pattern : patterns) {
            if (pattern.matcher(world).matches()) return true;
        }
        return false;
    }

    /** Whether the list holds this name as written, ignoring case. */
    boolean holds(String name) {
        // Compares names as written, not as patterns, so "*" holds only "*".
        for (String own : names) {
            if (own.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /** The mode for a word, or null where the word means nothing of the kind. */
    static Mode mode(String raw) {
        if (raw == null) return null;
        // '_' counts as '-', so "all_except" matches; the Root locale keeps the lowering
        // independent of the server's language.
        String word = raw.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        if (word.equals("except") || word.equals("exclude") || word.equals("blacklist")
                || word.equals("all-except") || word.equals("excepto") || word.equals("menos")
                || word.equals("excluir")) {
            return Mode.EXCEPT;
        }
        if (word.equals("only") || word.equals("include") || word.equals("whitelist")
                || word.equals("solo") || word.equals("sólo") || word.equals("incluir")) {
            return Mode.ONLY;
        }
        return null;
    }

    /** A case-insensitive pattern for a whole world name, where * stands for any text. */
    static Pattern glob(String name) {
        // The -1 keeps empty ends, so "end*" gives "end" and "", and "*" alone matches every name.
        String[] parts = name.split("\\*", -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) regex.append(".*");
            // Each piece is quoted, so characters such as '.' match only themselves.
            if (!parts[i].isEmpty()) regex.append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
}
