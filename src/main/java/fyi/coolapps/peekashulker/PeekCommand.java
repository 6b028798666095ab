/*
 * Reads the first argument of /peekashulker without regard to case, checks the sender's permission
 * for it, and hands the work to the plugin's status, reload, toggle, license or telemetry methods.
 * A missing or unknown subcommand lists usage lines only for the subcommands this sender may use,
 * or reports no permission when there are none. Tab completion offers the same filtered
 * subcommands, and the license actions as a second word.
 */
package fyi.coolapps.peekashulker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** /peekashulker: status, reload, toggle, license and telemetry. */
final class PeekCommand implements CommandExecutor, TabCompleter {

    /** The subcommands, in the order the usage lists them. */
    private static final List<String> SUBS = Arrays.asList("status", "reload", "toggle", "license", "telemetry");
    /**
     * Offered only as second-word completions; onCommand passes the words after "license" to the
     * plugin unchecked.
     */
    private static final List<String> LICENSE = Arrays.asList("status", "activate", "deactivate");

    private final PeekAShulker plugin;

    PeekCommand(PeekAShulker plugin) {
        this.plugin = plugin;
    }

    /** toggle is for players with the use permission; the rest need the admin permission, which
     *  the console has. */
    private static boolean allowed(CommandSender sender, String sub) {
        // Only reached with a name from SUBS, so every subcommand but toggle falls to the admin
        // permission.
        return sender.hasPermission(sub.equals("toggle") ? "peekashulker.use" : "peekashulker.admin");
    }

    /** The subcommands this sender may use that start with the text typed so far: toggle only
     *  for a player. */
    private static List<String> usable(CommandSender sender, String typed) {
        List<String> out = new ArrayList<>();
        for (String sub : SUBS) {
            // An empty typed prefix matches every name, which is how onCommand builds the full
            // usage list; toggle is left out for the console even with permission.
            if (sub.startsWith(typed) && allowed(sender, sub)
                    && (sender instanceof Player || !sub.equals("toggle"))) {
                out.add(sub);
            }
        }
        return out;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments give "", which is not in SUBS, so the usage branch runs.
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        if (!SUBS.contains(sub)) {
            List<String> subs = usable(sender, "");
            // Empty means the sender may use none of the subcommands, so an empty usage list is
            // replaced by the refusal.
            if (subs.isEmpty()) {
                sender.sendMessage(plugin.msg("command.no-permission"));
                return true;
            }
            sender.sendMessage(plugin.msg("command.usage", "label", label));
            for (String s : subs) {
                sender.sendMessage(plugin.line("command.usage-" + s, "label", label));
            }
            return true;
        }
        if (!allowed(sender, sub)) {
            sender.sendMessage(plugin.msg("command.no-permission"));
            return true;
        }
        switch (sub) {
            case "status":
                for (String line : plugin.status()) {
                    sender.sendMessage(line);
                }
                break;
            case "reload":
                sender.sendMessage(plugin.msg(plugin.reload() ? "command.reloaded" : "command.reload-failed"));
                break;
            case "toggle":
                if (!(sender instanceof Player)) {
                    sender.sendMessage(plugin.msg("command.players-only"));
                    break;
                }
                Player player = (Player) sender;
                sender.sendMessage(plugin.msg(plugin.toggle(player) ? "command.toggle-on" : "command.toggle-off"));
                // When ownPack returns null, only the toggle message is sent.
                String pack = plugin.ownPack(player);
                if (pack != null) {
                    sender.sendMessage(plugin.line(pack));
                }
                break;
            case "license":
                // With "license" alone, copyOfRange(args, 1, 1) gives an empty array, not an
                // exception.
                plugin.license(sender, Arrays.copyOfRange(args, 1, args.length));
                break;
            // Only telemetry can reach here, since SUBS was checked above.
            default:
                plugin.telemetry(sender);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Lower-casing the prefix lets "ST" complete to status.
            return usable(sender, args[0].toLowerCase(Locale.ROOT));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("license") && allowed(sender, "license")) {
            List<String> out = new ArrayList<>();
            for (String s : LICENSE) {
                if (s.startsWith(args[1].toLowerCase(Locale.ROOT))) {
                    out.add(s);
                }
            }
            return out;
        }
        // Three or more words, or a second word after anything but an allowed license, get no
        // suggestions.
        return Collections.emptyList();
    }
}
