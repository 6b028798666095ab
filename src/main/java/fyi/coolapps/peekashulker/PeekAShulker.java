package fyi.coolapps.peekashulker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/** See a shulker box's contents without opening it: the plugin rewrites the items' tooltips on
 *  their way to each player's game.
 *
 *  Free: shulker boxes list their contents. Pro adds the window style, the ender chest preview,
 *  the full preview, other containers and enchanted books. */
public final class PeekAShulker extends JavaPlugin implements Listener {

    static final String VERSION = "1.0.0";
    static final String PRO_URL = "https://vendor.example/plugins/peekashulker/licensing/";

    /** How often every online player's view (and the ender chest's tips) is worked out again. */
    private static final long VIEW_TICKS = 40L;

    private License license;
    private File licenseHome;
    private Telemetry telemetry;
    private Updates updates;
    private BukkitTask licenseTimer;
    private BukkitTask updateTimer;
    private BukkitTask viewTimer;

    private Tooltip tooltip;
    private Wire wire;
    private Packets packets;
    private EnderChests enderChests;
    private Peek peek;
    private Pack pack;
    private Windows windows;
    private final Bedrock bedrock = new Bedrock();
    private final ViaVersions via = new ViaVersions();

    /** Why the tooltips could not be hooked, or null while they are. */
    private String wireDown;

    /** The switch a player puts on this plugin's tips, kept in the player's own persistent data. */
    private NamespacedKey offKey;

    /** What each online player currently gets shown. */
    private final Map<UUID, View> views = new ConcurrentHashMap<>();

    /** Players whose items already have a heal scheduled. */
    private final Set<UUID> healing = ConcurrentHashMap.newKeySet();
    /** What has already gone wrong with the tooltips, so a repeat is not said twice. */
    private final Set<String> problems = ConcurrentHashMap.newKeySet();

    private YamlConfiguration config = new YamlConfiguration();
    private volatile YamlConfiguration messages = new YamlConfiguration();
    private volatile Settings settings;

    /** Where this plugin works at all. */
    private WorldRule worlds = new WorldRule(WorldRule.Mode.EXCEPT, Collections.<String>emptyList());

    private String language = "en";
    private String licenseKey = "";
    private boolean telemetryOn = true;

    /** Whether updates are checked for, and whether a newer build is downloaded. */
    private boolean updatesCheck = true;
    private boolean updatesDownload = true;
    /** Whether config.yml could be read at all, so the saved license key is not poured over a file
     *  we never understood. */
    private boolean configRead;

    @Override
    public void onEnable() {
        // Checked before saveDefaultConfig, which writes the file; afterwards the file would
        // always exist. keepKey uses this to tell a fresh config apart.
        boolean firstConfig = !new File(getDataFolder(), "config.yml").isFile();
        saveDefaultConfig();
        offKey = new NamespacedKey(this, "off");
        licenseHome = LicenseFolder.prepare(getDataFolder(), "peekashulker", getLogger(),
                "license.properties");
        license = new License(licenseHome, getLogger(), VERSION);
        // The lambda reads the volatile messages field on each call, so texts follow a reload.
        license.words(key -> messages.getString(key));

        // Order matters here. load sets licenseKey, keepKey may restore the key from the license
        // folder (saveKey reloads), and only then does the license load that key.
        load();
        keepKey(firstConfig);
        license.load(licenseKey);

        hookWire();
        bedrock.hook();

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(this, this);
        peek = new Peek(this);
        pm.registerEvents(peek, this);
        if (pack != null) {
            pm.registerEvents(pack, this);
            /* Written ahead of the first join. */
            if (windowOn()) {
                pack.export(getDataFolder());
            }
        }

        PluginCommand command = getCommand("peekashulker");
        if (command != null) {
            PeekCommand handler = new PeekCommand(this);
            command.setExecutor(handler);
            command.setTabCompleter(handler);
        }

        telemetry = new Telemetry(this, getDataFolder());
        pm.registerEvents(telemetry, this);
        telemetry.setEnabled(telemetryOn);

        String tier = license.tier().label;
        getLogger().info(config.getBoolean("banner", true) ? Banner.art(VERSION, tier)
                : Banner.line(VERSION, tier, Banner.consoleIsUtf8()));
        getLogger().info(summary());
        warnFreeLimits();

        // Players already online at enable time get no join event, so they are welcomed here.
        for (Player player : Bukkit.getOnlinePlayers()) {
            welcome(player);
        }

        viewTimer = Bukkit.getScheduler().runTaskTimer(this, this::refreshViews,
                VIEW_TICKS, VIEW_TICKS);
        // The first check is announced in the console; the twelve-hourly ones are not.
        if (!licenseKey.isEmpty()) {
            checkLicense(null, true);
        }
        licenseTimer = Bukkit.getScheduler().runTaskTimer(this, () -> {
            if (!licenseKey.isEmpty()) {
                checkLicense(null, false);
            }
        }, 20L * 60L * 60L * 12L, 20L * 60L * 60L * 12L);

        updates = new Updates(this);
        pm.registerEvents(updates, this);
        /* A minute in, then once a day. */
        updateTimer = Bukkit.getScheduler().runTaskTimer(this, () -> {
            if (!updatesCheck) {
                return;
            }
            // Read on the main thread, so the async check uses the setting as it was when
            // scheduled.
            boolean download = updatesDownload;
            Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
                String result = updates.check(download);
                Bukkit.getScheduler().runTask(this, () -> {
                    /* Only a newer build is worth a line in the console. */
                    if (updates.newer() != null) {
                        getLogger().info(result);
                    }
                });
            });
        }, 20L * 60L, 20L * 60L * 60L * 24L);
    }

    @Override
    public void onDisable() {
        // Timers stop first so no refresh recomputes views during shutdown.
        if (licenseTimer != null) licenseTimer.cancel();
        if (updateTimer != null) updateTimer.cancel();
        if (viewTimer != null) viewTimer.cancel();
        if (peek != null) peek.closeAll();
        if (pack != null) {
            /* Take the window's pack back out of every game. */
            for (Player player : Bukkit.getOnlinePlayers()) {
                pack.withdraw(player);
            }
        }
        views.clear();
        if (wire != null) {
            // After the hooks are gone, updateInventory resends the items without this plugin's
            // tips.
            wire.detachAll();
            for (Player player : Bukkit.getOnlinePlayers()) {
                try {
                    player.updateInventory();
                } catch (Throwable ignored) {
                    /* The player's connection may already be going. */
                }
            }
        }
        if (telemetry != null) {
            telemetry.stop();
        }
    }

    private void hookWire() {
        try {
            Items items = new Items();
            Lore lore = Lore.detect();
            tooltip = new Tooltip(this, items, lore);
            packets = new Packets(this, items.stack);
            wire = new Wire(this, packets, tooltip);
            enderChests = new EnderChests(tooltip);
            /* The window style's pack is only used where the lore has components. */
            pack = lore.components() ? Pack.load(this) : null;
            windows = pack == null ? null : serverWindows();
            wireDown = null;
        } catch (Throwable t) {
            /* The server is left as it was, and named once. */
            wire = null;
            wireDown = t.toString();
            getLogger().warning("This server's items could not be reached (" + t + "), so the tooltips"
                + " stay as the game shows them. Peek-a-shulker runs on Spigot, Paper and Purpur"
                + " from 1.16.5; please report this with the server's version.");
        }
    }

    /** The window table for this server: from the protocol version where the server reports one,
     *  otherwise from the server's version name. */
    private static Windows serverWindows() {
        try {
            // Looked up by reflection because getProtocolVersion may not exist on this server. Any
            // failure, or a protocol forProtocol has no table for, falls back to the version name.
            Object unsafe = Bukkit.class.getMethod("getUnsafe").invoke(null);
            Object value = Class.forName("org.bukkit.UnsafeValues")
                .getMethod("getProtocolVersion").invoke(unsafe);
            Windows exact = Windows.forProtocol(((Number) value).intValue());
            if (exact != null) return exact;
        } catch (Throwable e) {
            /* No protocol version to ask for: fall through to the answer from the name. */
        }
        return Windows.forVersion(Sprites.leading(Bukkit.getBukkitVersion()));
    }

    View view(UUID player) {
        View view = views.get(player);
        // Players with no stored view, such as those not yet welcomed, get View.NONE.
        return view == null ? View.NONE : view;
    }

    Settings settings() {
        return settings;
    }

    EnderChests enderChests() {
        return enderChests;
    }

    Tooltip tooltip() {
        return tooltip;
    }

    /** What a player gets shown, from the config, the license, the permissions, the world and the
     *  player's own switch. */
    private View compute(Player player) {
        // settings is volatile and replaced on reload, so it is read once and this whole
        // computation uses one snapshot.
        Settings s = settings;
        /* The cheap early outs come first. */
        if (wire == null || player.hasMetadata("NPC")
                || player.getWorld() == null || !worlds.applies(player.getWorld().getName())
                || isOff(player)) {
            return View.NONE;
        }
        /* Off on Bedrock unless the config asks for it. */
        if (!s.bedrock && bedrock.is(player)) {
            return View.NONE;
        }
        boolean pro = pro();
        boolean use = player.hasPermission("peekashulker.use");
        boolean boxes = s.boxes && use;
        boolean ender = pro && s.enderChest
            && player.hasPermission("peekashulker.enderchest");
        boolean other = pro && s.containers && use;
        boolean preview = pro && s.fullPreview && player.hasPermission("peekashulker.preview");
        if (!boxes && !ender && !other && !preview) {
            return View.NONE;
        }
        Sprites sprites = null;
        Windows window = null;
        if (s.icons && !bedrock.is(player)) {
            // A negative protocol means ViaVersion has no answer for this player.
            int protocol = via.protocol(player.getUniqueId());
            /* No known protocol for the player means the server's own version. */
            if (tooltip.icons()) {
                sprites = protocol < 0 ? tooltip.sprites() : Sprites.forProtocol(protocol);
            }
            /* The window style only for players whose game has taken the pack. */
            if (pro && s.window && windows != null && pack.loaded(player.getUniqueId())) {
                window = protocol < 0 ? windows : Windows.forProtocol(protocol);
            }
        }
        return new View(boxes, ender, other, preview, pro && s.enchantments, s.maxLines, sprites, window);
    }

    private boolean windowOn() {
        // When this is true, pack is never null, because windows is only set together with pack.
        return settings.window && windows != null && pro();
    }

    /** Offers the window style's pack to a player who can use it. */
    private void offerPack(Player player, View seen) {
        Settings s = settings;
        if (!windowOn() || !seen.any() || bedrock.is(player)) {
            return;
        }
        int protocol = via.protocol(player.getUniqueId());
        // A known protocol with no window table means the pack is not offered at all. An unknown
        // protocol is offered the server's own pack.
        if (protocol >= 0 && Windows.forProtocol(protocol) == null) {
            return;   /* a game no pack of ours is built for: not even asked */
        }
        pack.offer(player, s);
    }

    /** Whether that player's game took the window's pack, as a message key. Null when the window
     *  style is not in use or there is no answer yet. */
    String ownPack(Player player) {
        if (!windowOn() || pack == null) {
            return null;
        }
        return pack.declined(player.getUniqueId()) ? "own-pack-no"
            : pack.loaded(player.getUniqueId()) ? "own-pack-yes" : null;
    }

    /** Called for every packet bound for a player, so the pack can watch for the game's answer. */
    void outgoing(UUID player, Object nms) {
        // Copied to a local so a concurrent change of the field cannot null it between the check
        // and the call.
        Pack watching = pack;
        if (watching != null) {
            watching.watch(player, nms);
        }
    }

    /** The window's pack was taken out of a player's game: their view is worked out again on the
     *  main thread. */
    void packDropped(UUID player, boolean again) {
        // No task is scheduled for a disabled plugin. The catch covers disabling between this
        // check and the schedule.
        if (!isEnabled()) {
            return;
        }
        try {
            Bukkit.getScheduler().runTask(this, () -> {
                Player still = Bukkit.getPlayer(player);
                if (still == null) {
                    return;   /* they went before it was worth naming them */
                }
                if (!again) {
                    getLogger().info("Something on this server takes the window style's pack out of "
                        + still.getName() + "'s game as soon as it is sent (another plugin that sends"
                        + " a resource pack of its own?). They get the tooltips without it until they"
                        + " join again.");
                }
                refresh(still);
            });
        } catch (Throwable closing) {
            /* Disabling between the check and the schedule. */
        }
    }

    /** Works a player's view out again and resends their inventory if it changed. */
    void refresh(Player player) {
        if (wire == null || !player.isOnline()) {
            return;
        }
        UUID id = player.getUniqueId();
        View before = view(id);
        View seen = compute(player);
        // The map is only written when the view differs, so an unchanged player causes no resend.
        boolean changed = !seen.same(before);
        if (changed) {
            views.put(id, seen);
        }
        offerPack(player, seen);
        // The ender chest is only redone when the view changed or it asks for it. The true result
        // means its tips changed.
        boolean mine = (changed || enderChests.wanted(id)) && enderChests.refresh(player, seen);
        // A heal runs only on the change from showing something to showing nothing.
        if (changed && before.any() && !seen.any()) {
            /* Turned off mid-game: items may still carry the list. */
            heal(id);
        }
        if (changed || mine) {
            player.updateInventory();
        }
    }

    private void refreshViews() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                refresh(player);
            } catch (Throwable t) {
                wireProblem("a player's view could not be worked out", t);
            }
        }
    }

    private void welcome(Player player) {
        if (wire == null) {
            return;
        }
        UUID id = player.getUniqueId();
        View seen = compute(player);
        // The view is stored and the ender chest prepared before attach, so the first packets
        // already see them.
        views.put(id, seen);
        enderChests.refresh(player, seen);
        wire.attach(player);
        /* Items may already carry the list from before: healed on the next tick. */
        heal(id);
        offerPack(player, seen);
    }

    /**
     * LOWEST runs this before other plugins' join handlers.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        welcome(event.getPlayer());
    }

    /**
     * MONITOR runs this after every other quit handler. Everything kept per player is dropped
     * here.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        if (wire != null) {
            wire.detach(event.getPlayer());
        }
        views.remove(id);
        healing.remove(id);
        if (enderChests != null) {
            enderChests.forget(id);
        }
        if (pack != null) {
            pack.forget(id);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorld(PlayerChangedWorldEvent event) {
        refresh(event.getPlayer());
    }

    /** The new game mode only holds after the event, so the view is worked out on the next tick. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onGameMode(PlayerGameModeChangeEvent event) {
        Player player = event.getPlayer();
        Bukkit.getScheduler().runTask(this, () -> refresh(player));
    }

    /** An ender chest was closed: its contents may have changed, so its owner's tips are worked out
     *  again on the next tick. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent event) {
        if (wire == null || event.getInventory().getType() != InventoryType.ENDER_CHEST) {
            return;
        }
        InventoryHolder holder = event.getInventory().getHolder();
        // The holder is the owner when it is a Player; otherwise the closing player is taken as
        // the owner.
        Player owner = holder instanceof Player ? (Player) holder
            : event.getPlayer() instanceof Player ? (Player) event.getPlayer() : null;
        if (owner == null) {
            return;
        }
        Bukkit.getScheduler().runTask(this, () -> {
            // The owner may have left before the next tick.
            if (owner.isOnline() && enderChests.refresh(owner, view(owner.getUniqueId()))) {
                owner.updateInventory();
            }
        });
    }

    /** Once the server has loaded: the ViaVersion and Bedrock hooks are looked up again. */
    @EventHandler
    public void onServerLoad(ServerLoadEvent event) {
        // Hooks are looked up again once every plugin has loaded, since ViaVersion or Bedrock
        // support may have enabled after this plugin.
        via.reset();
        bedrock.hook();
    }

    /** Whether a player has switched this plugin's tips off for themselves. */
    boolean isOff(Player player) {
        try {
            // Any failure reading persistent data counts as "on".
            return player.getPersistentDataContainer().has(offKey, PersistentDataType.BYTE);
        } catch (Throwable missing) {
            return false;
        }
    }

    /** Flips that switch and redraws this player's tips. Returns true if they were off before. */
    boolean toggle(Player player) {
        boolean off = isOff(player);
        if (off) {
            player.getPersistentDataContainer().remove(offKey);
        } else {
            // Only the key's presence matters; the value 1 is never read.
            player.getPersistentDataContainer().set(offKey, PersistentDataType.BYTE, (byte) 1);
        }
        refresh(player);
        return off;
    }

    /** Takes the list off a player's items, in the inventory, the ender chest and on the cursor, on
     *  the next tick. A creative-mode game can send items back with the list still on them. */
    void heal(UUID id) {
        // add() fails when a heal is already scheduled for this player, so repeated calls within a
        // tick share one run.
        if (!healing.add(id)) {
            return;
        }
        Bukkit.getScheduler().runTask(this, () -> {
            // Removed before the work starts, so a heal asked for during this run schedules a
            // fresh one.
            healing.remove(id);
            Player player = Bukkit.getPlayer(id);
            if (player == null || tooltip == null) {
                return;
            }
            int healed = heal(player.getInventory()) + heal(player.getEnderChest());
            ItemStack cursor = player.getItemOnCursor();
            // The cursor stack that heal changed is set back so the change reaches the player.
            if (tooltip.heal(cursor)) {
                player.setItemOnCursor(cursor);
                healed++;
            }
            if (healed > 0) {
                getLogger().info("Took the list off " + healed + (healed == 1 ? " item" : " items")
                    + " of " + player.getName() + ": a creative-mode game had sent "
                    + (healed == 1 ? "it" : "them") + " back with the list while Peek-a-shulker was"
                    + " not running.");
                player.updateInventory();
            }
        });
    }

    /** Heals every item in an inventory; returns how many were changed. */
    private int heal(Inventory inventory) {
        int healed = 0;
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (tooltip.heal(contents[slot])) {
                // The healed stack is put back into its own slot.
                inventory.setItem(slot, contents[slot]);
                healed++;
            }
        }
        return healed;
    }

    /** What went wrong with the tooltips, said once per kind in the console, and at most about
     *  fifty kinds. */
    void wireProblem(String what, Throwable t) {
        // One kind per description and exception class. Two failures of the same class but with
        // different messages count as one.
        String key = what + (t == null ? "" : "|" + t.getClass().getName());
        // The size is checked before adding, so at size 50 one more kind still gets in, and at
        // most 51 are ever stored. A kind already present is not logged again.
        if (problems.size() > 50 || !problems.add(key)) {
            return;
        }
        getLogger().warning("Tooltips: " + what + (t == null ? "." : " (" + t + ")."));
        if (t != null && Boolean.getBoolean("peekashulker.debug")) {
            t.printStackTrace();
        }
    }

    /** Reads config.yml and the messages. When the file cannot be read, the settings in use stay,
     *  or the jar's defaults are used if there are none yet. False if the settings in use stayed. */
    boolean load() {
        YamlConfiguration c = new YamlConfiguration();
        YamlConfiguration bundled = bundled("config.yml");
        try {
            c.load(new File(getDataFolder(), "config.yml"));
            configRead = true;
        } catch (IOException | InvalidConfigurationException bad) {
            /* At most the first two lines of the parser's message. */
            String why = String.valueOf(bad.getMessage()).trim();
            // Cuts at the second newline, so at most two lines of the message are kept. For
            // "a\nb\nc" the first newline is at 1 and the second at 3, so cut is 3 and "a b" is
            // logged. With one newline or none, indexOf returns -1 and the whole message is kept.
            int cut = why.indexOf('\n', why.indexOf('\n') + 1);
            getLogger().severe("config.yml could not be read: "
                + (cut > 0 ? why.substring(0, cut) : why).replace('\n', ' ')
                + (settings != null ? " The settings in use stay until it is fixed."
                    : " Using the default settings until it is fixed."));
            // A non-null settings means an earlier load worked. Those settings are kept and
            // nothing else changes.
            if (settings != null) {
                return false;
            }
            // Only the first load falls back to the jar's copy, or to an empty config if the jar
            // has none.
            c = bundled != null ? bundled : new YamlConfiguration();
            // configRead false keeps copyKey from copying a key out of a file that was never read.
            configRead = false;
        }
        // When c is the jar's copy itself, it is not given itself as defaults.
        if (bundled != null && c != bundled) {
            /* Keys missing from the file come from the jar's copy. */
            c.setDefaults(bundled);
        }
        config = c;
        language = config.getString("language", "en");
        messages = loadMessages(language);
        worlds = worldRule(config);
        licenseKey = License.normalize(config.getString("license.key", ""));
        telemetryOn = config.getBoolean("telemetry.enabled", true);
        updatesCheck = config.getBoolean("updates.check", true);
        updatesDownload = config.getBoolean("updates.download", true);
        settings = new Settings(config, messages, getLogger());
        return true;
    }

    /** Reads `worlds.mode` and `worlds.list`; an unknown mode is read as except. */
    private WorldRule worldRule(YamlConfiguration c) {
        WorldRule.Mode mode = WorldRule.Mode.EXCEPT;
        Object raw = c.get("worlds.mode");
        if (raw != null) {
            // A null result means the text is neither except nor only.
            WorldRule.Mode parsed = WorldRule.mode(String.valueOf(raw));
            if (parsed == null) {
                getLogger().warning("worlds.mode: \"" + raw + "\" is neither except nor only; using except.");
            } else {
                mode = parsed;
            }
        }
        return new WorldRule(mode, c.getStringList("worlds.list"));
    }

    /** On Free, names the configured features that only Pro gives. */
    private void warnFreeLimits() {
        if (pro()) {
            return;
        }
        Settings s = settings;
        List<String> left = new ArrayList<>();
        if (s.window) {
            left.add("the window style (this server gets "
                + (s.icons && tooltip != null && tooltip.icons() ? "the icons" : "the list")
                + " in its place)");
        }
        if (s.enderChest) {
            left.add("the ender chest preview");
        }
        if (s.fullPreview) {
            left.add("the full preview");
        }
        if (s.containers) {
            left.add("the other containers");
        }
        if (s.enchantments) {
            left.add("what enchanted books hold");
        }
        if (left.isEmpty()) {
            return;
        }
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < left.size(); i++) {
            // For ["a", "b", "c"] this gives "a, b and c"; for one entry, just "a".
            list.append(i == 0 ? "" : i == left.size() - 1 ? " and " : ", ").append(left.get(i));
        }
        getLogger().info("This server runs Free: shulker boxes show their contents. Pro adds "
            + list + ". " + PRO_URL);
    }

    boolean pro() {
        return license != null && license.pro();
    }

    String licenseTier() {
        return license == null ? "free" : license.tier().id;
    }

    /** The configured language. */
    String language() {
        return language;
    }

    /** The name of this plugin's jar file. */
    String jarName() {
        return getFile().getName();
    }

    /** The message key for the state of the tooltip hook. */
    private String hookState() {
        if (wire == null) return "hook-down";
        if (windowOn()) return "hook-window";
        if (settings.icons && tooltip.icons()) return "hook-icons";
        return tooltip.lore().components() ? "hook-components" : "hook-text";
    }

    List<String> status() {
        Settings s = settings;
        List<String> out = new ArrayList<>();
        out.add(ChatColor.YELLOW + Banner.line(VERSION, license.tier().label, false));
        out.add(msg("status-hook", "state", raw(hookState())));
        if (s.window) {
            out.add(msg("status-window", "state", raw(
                !pro() ? "pro-only" : windows != null ? "on" : "window-cannot")));
            if (windowOn()) {
                out.add(msg("status-pack", "have", String.valueOf(pack.loaded()),
                    "no", String.valueOf(pack.declined()), "online", String.valueOf(Bukkit.getOnlinePlayers().size())));
            }
        }
        out.add(msg("status-boxes", "state", raw(s.boxes ? "on" : "off"), "lines", String.valueOf(s.maxLines)));
        out.add(msg("status-ender", "state", proState(s.enderChest)));
        out.add(msg("status-preview", "state", proState(s.fullPreview), "click", s.previewClick.name()));
        out.add(msg("status-containers", "state", proState(s.containers)));
        out.add(msg("status-enchantments", "state", proState(s.enchantments)));
        /* An empty list means nowhere with "only" and everywhere with "except". */
        out.add(msg(worlds.names.isEmpty()
            ? worlds.mode == WorldRule.Mode.ONLY ? "status-worlds-none" : "status-worlds-all"
            : worlds.mode == WorldRule.Mode.ONLY ? "status-worlds-only" : "status-worlds-except",
            "worlds", String.join(", ", worlds.names)));
        out.add(msg("status-luckperms", "luckperms", raw(Bukkit
            .getPluginManager().isPluginEnabled("LuckPerms") ? "luckperms-on" : "luckperms-off")));
        return out;
    }

    private String proState(boolean setting) {
        return raw(!setting ? "off" : pro() ? "on" : "pro-only");
    }

    /** What this build does on this server, on one line for the console. */
    private String summary() {
        Settings s = settings;
        boolean icons = s.icons && tooltip != null && tooltip.icons();
        boolean window = windowOn();
        StringBuilder out = new StringBuilder("Shulker boxes: ").append(!s.boxes ? "off"
            : window ? "their tooltips show the box's own window (style: window)"
            : icons ? "their tooltips show each item's icon in its slot (style: icons)"
            : "their tooltips list up to " + s.maxLines + " kinds of items");
        if (pro()) {
            out.append("; ender chest: ").append(s.enderChest ? "on" : "off")
               .append("; full preview: ").append(s.fullPreview ? s.previewClick.name() : "off")
               .append("; other containers: ").append(s.containers ? "on" : "off");
        }
        /* Why the window style was asked for but is not in use. */
        String noWindow = "";
        if (s.window && !window && wire != null) {
            String version = Sprites.leading(Bukkit.getBukkitVersion());
            String instead = icons ? "the icons style" : "the list";
            noWindow = windows != null ? ". style: window is part of Pro: this server gets " + instead
                : pack != null && Sprites.since1219(version)
                    ? ". style: window: this version of the plugin does not have the pictures of"
                        + " Minecraft " + version + " yet, so this server gets " + instead
                        + " until the plugin is updated"
                : ". style: window needs Paper or Purpur on Minecraft 1.21.9 or newer: this server"
                    + " gets " + instead;
        }
        if (wire == null) {
            out.append(". The tooltips cannot be changed on this server (see above)");
        } else if (window) {
            out.append(". Each player's game is asked to take the window's pack as they join."
                + " Players who say no, players on a game older than 1.21.9 or newer than this"
                + " build knows, and Bedrock players get the icons or the list");
        } else if (icons) {
            out.append(". Players on a game older than 1.21.9 or newer than this build knows,"
                + " and Bedrock players, get the list").append(noWindow);
        } else {
            out.append(tooltip.lore().components() ? ". Item names follow each player's own language"
                : ". Item names are in English (this server has text-only lore)").append(!noWindow.isEmpty() ? noWindow
                : !s.icons ? ""
                : tooltip.iconsAwait() != null
                    ? ". style: icons: this version of the plugin does not have the pictures of"
                        + " Minecraft " + tooltip.iconsAwait() + " yet, so this server gets the list"
                        + " until the plugin is updated"
                    : ". style: icons needs Paper or Purpur on Minecraft 1.21.9 or newer:"
                        + " this server gets the list");
        }
        out.append(Bukkit.getPluginManager().isPluginEnabled("LuckPerms")
            ? "; LuckPerms found: give the previews by group." : ".");
        return out.toString();
    }

    boolean reload() {
        // The key and language are saved before load replaces them, so the changes can be compared
        // below.
        String oldKey = licenseKey;
        String oldLanguage = language;
        // A config that could not be read changes nothing, and the reload reports false.
        if (!load()) {
            return false;
        }
        copyKey();
        if (telemetry != null) telemetry.setEnabled(telemetryOn);
        // A new key is loaded and checked online. A new language only reloads the license, with no
        // check.
        if (!licenseKey.equals(oldKey)) {
            license.load(licenseKey);
            checkLicense(null, true);
        } else if (!language.equals(oldLanguage)) {
            license.load(licenseKey);
        }
        bedrock.hook();
        resend();
        warnFreeLimits();
        return true;
    }

    /** After a change in settings or license: open previews close, the pack is exported or
     *  withdrawn, and every online player's view is worked out and sent again. */
    private void resend() {
        if (wire == null) {
            return;
        }
        if (peek != null) {
            peek.closeAll();
        }
        // The pack is exported once before the loop, and withdrawn for each player when the window
        // style is off.
        if (pack != null && windowOn()) {
            pack.export(getDataFolder());
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID id = player.getUniqueId();
            /* The window style is off now: the pack is taken back out of the game. */
            if (pack != null && !windowOn()) {
                pack.withdraw(player);
            }
            View seen = compute(player);
            views.put(id, seen);
            enderChests.refresh(player, seen);
            player.updateInventory();
            offerPack(player, seen);
        }
    }

    // ---- license ---------------------------------------------------------

    void license(CommandSender s, String[] args) {
        // With no arguments, the status is shown.
        String sub = args.length == 0 ? "status" : args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("activate")) {
            if (args.length < 2) {
                s.sendMessage(msg("license.use-activate"));
                return;
            }
            String k = License.normalize(args[1]);
            if (!License.wellFormed(k)) {
                s.sendMessage(msg("license.not-a-key", "example", "PASPRO-XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX"));
                return;
            }
            if (!saveKey(k)) {
                s.sendMessage(msg("license.not-saved"));
                return;
            }
            s.sendMessage(msg("license.checking", "key", License.mask(k)));
            checkLicense(s, true);
            return;
        }
        if (sub.equals("deactivate")) {
            if (licenseKey.isEmpty()) {
                s.sendMessage(msg("license.nothing-to-deactivate"));
                return;
            }
            /* The key leaves the config before the deactivation is sent. */
            saveKey("");
            Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
                String problem = license.deactivate(20);
                Bukkit.getScheduler().runTask(this, () -> {
                    s.sendMessage(problem == null ? msg("license.deactivated")
                        : msg("license.deactivated-but", "problem", problem));
                    resend();
                    if (settings.window) {
                        getLogger().info(summary());
                    }
                });
            });
            return;
        }
        s.sendMessage(licenseKey.isEmpty()
            ? msg("license.status", "tier", license.tier().label)
            : msg("license.status-key", "tier", license.tier().label, "key", License.mask(licenseKey)));
        s.sendMessage(ChatColor.GRAY + license.why());
        if (!pro()) {
            s.sendMessage(ChatColor.translateAlternateColorCodes('&',
                raw("license.pitch").replace("{url}", PRO_URL)));
        }
    }

    // ---- telemetry ---------------------------------------------------------

    void telemetry(CommandSender s) {
        Telemetry t = telemetry;
        if (t.endpoint() == null) {
            s.sendMessage(msg("telemetry.none"));
            return;
        }
        s.sendMessage(msg("telemetry.state",
            "state", raw(t.running() ? "telemetry.on" : "telemetry.off"), "endpoint", String.valueOf(t.endpoint())));
        s.sendMessage(line("telemetry.id", "id", t.id()));
        Telemetry.Last last = t.last();
        // A new formatter is made for each call, so SimpleDateFormat is never shared between
        // threads.
        SimpleDateFormat when = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        if (last == null) {
            s.sendMessage(line("telemetry.no-report"));
        } else {
            s.sendMessage(line("telemetry.last", "when", when.format(new Date(last.at)),
                "result", raw(last.result == Telemetry.Result.DELIVERED ? "telemetry.delivered"
                    : last.result == Telemetry.Result.REFUSED ? "telemetry.refused"
                    : last.result == Telemetry.Result.NETWORK ? "telemetry.no-connection" : "telemetry.not-made"))
                + (last.status > 0 ? " (HTTP " + last.status + ")" : ""));
        }
        if (t.running() && t.nextAt() > 0) {
            s.sendMessage(line("telemetry.next", "when", when.format(new Date(t.nextAt()))));
        }
        /* The last report's exact payload. */
        if (last != null && !last.json.isEmpty()) {
            s.sendMessage(line("telemetry.data", "data", last.json));
        }
        s.sendMessage(line(t.running() ? "telemetry.turn-off" : "telemetry.turn-on"));
    }

    /** A short hash of the telemetry id that tells this server apart in the license label; never
     *  the id itself. */
    private String installSuffix() {
        // With no telemetry, or an empty id, every install gets the same label, "server".
        String id = telemetry != null ? telemetry.id() : "";
        if (id.isEmpty()) {
            return "server";
        }
        try {
            byte[] h = MessageDigest.getInstance("SHA-256")
                .digest(id.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            // Six bytes give twelve hex characters, for example a label of "peekashulker@"
            // followed by 12 hex digits.
            for (int i = 0; i < 6; i++) {
                b.append(String.format("%02x", h[i] & 0xFF));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            return "server";
        }
    }

    private void checkLicense(CommandSender who, boolean announce) {
        String k = licenseKey;
        String label = "peekashulker@" + installSuffix();
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            // The tier from before the check, to tell whether the check changed it.
            boolean was = license.pro();
            String result = license.check(k, label, 20);
            // A plugin disabled during the check schedules nothing.
            if (!isEnabled()) {
                return;
            }
            Bukkit.getScheduler().runTask(this, () -> {
                if (who != null) {
                    who.sendMessage(license.pro()
                        ? msg("license.result-pro", "tier", license.tier().label, "result", result)
                        : msg("license.result", "result", result));
                }
                // Logged when announced or when the tier changed. A console sender is left out,
                // since it already got the reply above.
                if ((announce || license.pro() != was) && (who == null || who instanceof Player)) {
                    getLogger().info("License: " + license.tier().label + ". " + result);
                }
                // A tier change alters what players may see, so every view is redone.
                if (license.pro() != was) {
                    resend();
                    if (settings.window) {
                        getLogger().info(summary());
                    }
                    if (!license.pro()) {
                        warnFreeLimits();
                    }
                }
            });
        });
    }

    /** A fresh config.yml gets the key kept in the license folder; otherwise the key in config.yml
     *  is copied there. */
    private void keepKey(boolean generated) {
        String d = LicenseFolder.savedKey(licenseHome);
        // The saved key is only restored into a config that was just generated and names no key
        // itself.
        if (generated && licenseKey.isEmpty() && !d.isEmpty()) {
            if (saveKey(d)) {
                getLogger().info("config.yml was new: its license.key came back from "
                    + LicenseFolder.shown(licenseHome)
                    + ", where the license outlives a reset.");
            }
            return;
        }
        copyKey();
    }

    /** Keeps a copy of config.yml's license key in the license folder, once the file was read and
     *  names one. */
    private void copyKey() {
        // Nothing is copied when config.yml was not read or does not set license.key.
        if (!configRead || !config.isSet("license.key")) {
            return;
        }
        if (!LicenseFolder.saveKey(licenseHome, licenseKey, "plugins/" + getDataFolder().getName()
            + "/config.yml")) {
            getLogger().warning("Could not keep a copy of license.key in "
                + LicenseFolder.shown(licenseHome) + ".");
        }
    }

    /** Writes the key into config.yml's license.key, keeping the comments and formatting around
     *  it, then reads the file again. True if it got there. */
    private boolean saveKey(String k) {
        File f = new File(getDataFolder(), "config.yml");
        try {
            String text = f.exists()
                ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
            Matcher m = Pattern.compile(
                "(?m)^license:[ \\t]*\\r?\\n(?:[ \\t]*#.*\\r?\\n)*([ \\t]+key:)[^\\r\\n]*").matcher(text);
            // Double quotes make YAML read the key as a string.
            String line = "\"" + k + "\"";
            if (m.find()) {
                text = text.substring(0, m.end(1)) + ' ' + line + text.substring(m.end());
            } else {
                // Makes sure a blank line separates the new block from the text above. For "a: 1"
                // with no trailing newline, the result is "a: 1\n\nlicense:\n  key: \"...\"\n".
                // For an empty file, the block comes after one leading blank line.
                text += (text.endsWith("\n") || text.isEmpty() ? "" : "\n") + "\nlicense:\n  key: " + line + "\n";
            }
            Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
            // Reads the file back so licenseKey and the settings follow what was actually written.
            // copyKey then mirrors that into the license folder.
            load();
            copyKey();
            return true;
        } catch (IOException e) {
            getLogger().warning("config.yml: " + e.getMessage());
            return false;
        }
    }

    // ---- messages ----------------------------------------------------------

    /** Builds a message from the language file, with the prefix. */
    String msg(String key, String... pairs) {
        String text = raw(key);
        // Pairs are name and value in turn. For ("key", "ABC"), {key} becomes ABC; an odd last
        // argument is ignored.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace("{" + pairs[i] + "}", pairs[i + 1]);
        }
        String prefix = messages.getString("prefix");
        return ChatColor.translateAlternateColorCodes('&', (prefix == null ? "" : prefix) + text);
    }

    /** A message without the prefix. */
    String line(String key, String... pairs) {
        String text = raw(key);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace("{" + pairs[i] + "}", pairs[i + 1]);
        }
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    String raw(String key) {
        String text = messages.getString(key);
        // A missing message shows its key instead of null.
        return text == null ? key : text;
    }

    /** Loads the messages for a language, falling back to English, with the jar's copy as
     *  defaults. */
    private YamlConfiguration loadMessages(String language) {
        // The code is trimmed and lower-cased to look up the file, while the warning shows the
        // text as configured.
        String lang = language == null ? "en" : language.trim().toLowerCase(Locale.ROOT);
        String file = "messages_" + lang + ".yml";
        if (PeekAShulker.class.getResource("/" + file) == null) {
            getLogger().warning("language: there are no messages in \"" + language
                + "\" (en, es); using English.");
            file = "messages_en.yml";
        }
        /* A file that exists is never rewritten; a missing one is put back from the jar. */
        File onDisk = new File(getDataFolder(), file);
        if (!onDisk.exists()) {
            // false keeps saveResource from overwriting; this only runs when the file is missing
            // anyway.
            saveResource(file, false);
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(onDisk);
        YamlConfiguration bundled = bundled(file);
        if (bundled != null) {
            c.setDefaults(bundled);
        }
        return c;
    }

    /** A resource from the jar, parsed as YAML. Null if there is no such resource or it cannot be
     *  read. */
    private YamlConfiguration bundled(String name) {
        InputStream in = getResource(name);
        if (in == null) {
            return null;
        }
        // try-with-resources closes the jar stream even when reading fails.
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (IOException bad) {
            return null;
        }
    }
}
