/* Stand-in: Material of the Bukkit API (a selection), written from this plugin's callers. */
package org.bukkit;

import java.util.Locale;

/** The kinds of blocks and items; a selection of the game's: blocks first, then items, then tools and armour. */
public enum Material implements Keyed {
    AIR, CAVE_AIR, VOID_AIR, STONE, GRANITE, DIORITE, ANDESITE, DEEPSLATE, GRASS_BLOCK, DIRT,
    COBBLESTONE, OAK_PLANKS, SPRUCE_PLANKS, BIRCH_PLANKS, OAK_LOG, SPRUCE_LOG, BIRCH_LOG, SAND, GRAVEL,
    GLASS, OBSIDIAN, NETHERRACK, END_STONE, BEDROCK, TNT, TORCH, CRAFTING_TABLE, FURNACE, CHEST,
    TRAPPED_CHEST, ENDER_CHEST, BARREL, HOPPER, DISPENSER, DROPPER, IRON_BLOCK, GOLD_BLOCK,
    DIAMOND_BLOCK, EMERALD_BLOCK, COAL_BLOCK, REDSTONE_BLOCK, LAPIS_BLOCK, NETHERITE_BLOCK, BARRIER,
    BEACON, ANVIL, ENCHANTING_TABLE, BOOKSHELF, WHITE_WOOL, RED_WOOL, OAK_SAPLING, CACTUS, SUGAR_CANE,
    PUMPKIN, MELON, SPAWNER, DRAGON_EGG, CAKE(true, 1), SHULKER_BOX(true, 1), WHITE_SHULKER_BOX(true, 1),
    ORANGE_SHULKER_BOX(true, 1), MAGENTA_SHULKER_BOX(true, 1), LIGHT_BLUE_SHULKER_BOX(true, 1),
    YELLOW_SHULKER_BOX(true, 1), LIME_SHULKER_BOX(true, 1), PINK_SHULKER_BOX(true, 1),
    GRAY_SHULKER_BOX(true, 1), LIGHT_GRAY_SHULKER_BOX(true, 1), CYAN_SHULKER_BOX(true, 1),
    PURPLE_SHULKER_BOX(true, 1), BLUE_SHULKER_BOX(true, 1), BROWN_SHULKER_BOX(true, 1),
    GREEN_SHULKER_BOX(true, 1), RED_SHULKER_BOX(true, 1), BLACK_SHULKER_BOX(true, 1), DIAMOND(64),
    EMERALD(64), IRON_INGOT(64), GOLD_INGOT(64), NETHERITE_INGOT(64), COAL(64), CHARCOAL(64),
    REDSTONE(64), LAPIS_LAZULI(64), QUARTZ(64), STICK(64), BOOK(64), PAPER(64), STRING(64), FEATHER(64),
    GUNPOWDER(64), FLINT(64), BONE(64), ARROW(64), BREAD(64), APPLE(64), GOLDEN_APPLE(64),
    ENCHANTED_GOLDEN_APPLE(64), COOKED_BEEF(64), CARROT(64), POTATO(64), BAKED_POTATO(64), WHEAT(64),
    WHEAT_SEEDS(64), EXPERIENCE_BOTTLE(64), GLASS_BOTTLE(64), FIREWORK_ROCKET(64), FIREWORK_STAR(64),
    MAP(64), FILLED_MAP(64), NAME_TAG(64), SHULKER_SHELL(64), NETHER_STAR(64), BLAZE_ROD(64),
    SLIME_BALL(64), CLOCK(64), COMPASS(64), ENDER_PEARL(16), EGG(16), SNOWBALL(16), BUCKET(16),
    WRITTEN_BOOK(16), ENCHANTED_BOOK(1), WRITABLE_BOOK(1), WATER_BUCKET(1), LAVA_BUCKET(1),
    MILK_BUCKET(1), POTION(1), SPLASH_POTION(1), LINGERING_POTION(1), SADDLE(1), TOTEM_OF_UNDYING(1),
    SPYGLASS(1), ELYTRA(1, 432), TRIDENT(1, 250), SHIELD(1, 336), BOW(1, 384), CROSSBOW(1, 465),
    FISHING_ROD(1, 64), FLINT_AND_STEEL(1, 64), SHEARS(1, 238), WOODEN_SWORD(1, 59), WOODEN_PICKAXE(1, 59),
    WOODEN_AXE(1, 59), WOODEN_SHOVEL(1, 59), WOODEN_HOE(1, 59), STONE_SWORD(1, 131), STONE_PICKAXE(1, 131),
    STONE_AXE(1, 131), STONE_SHOVEL(1, 131), STONE_HOE(1, 131), IRON_SWORD(1, 250), IRON_PICKAXE(1, 250),
    IRON_AXE(1, 250), IRON_SHOVEL(1, 250), IRON_HOE(1, 250), GOLDEN_SWORD(1, 32), GOLDEN_PICKAXE(1, 32),
    GOLDEN_AXE(1, 32), GOLDEN_SHOVEL(1, 32), GOLDEN_HOE(1, 32), DIAMOND_SWORD(1, 1561),
    DIAMOND_PICKAXE(1, 1561), DIAMOND_AXE(1, 1561), DIAMOND_SHOVEL(1, 1561), DIAMOND_HOE(1, 1561),
    NETHERITE_SWORD(1, 2031), NETHERITE_PICKAXE(1, 2031), NETHERITE_AXE(1, 2031), NETHERITE_SHOVEL(1, 2031),
    NETHERITE_HOE(1, 2031), LEATHER_HELMET(1, 55), LEATHER_CHESTPLATE(1, 80), LEATHER_LEGGINGS(1, 75),
    LEATHER_BOOTS(1, 65), CHAINMAIL_HELMET(1, 165), CHAINMAIL_CHESTPLATE(1, 240),
    CHAINMAIL_LEGGINGS(1, 225), CHAINMAIL_BOOTS(1, 195), IRON_HELMET(1, 165), IRON_CHESTPLATE(1, 240),
    IRON_LEGGINGS(1, 225), IRON_BOOTS(1, 195), GOLDEN_HELMET(1, 77), GOLDEN_CHESTPLATE(1, 112),
    GOLDEN_LEGGINGS(1, 105), GOLDEN_BOOTS(1, 91), DIAMOND_HELMET(1, 363), DIAMOND_CHESTPLATE(1, 528),
    DIAMOND_LEGGINGS(1, 495), DIAMOND_BOOTS(1, 429), NETHERITE_HELMET(1, 407), NETHERITE_CHESTPLATE(1, 592),
    NETHERITE_LEGGINGS(1, 555), NETHERITE_BOOTS(1, 481), TURTLE_HELMET(1, 275);

    private final boolean block;
    private final int maxStack;
    private final short durability;
    private final NamespacedKey key;

    /** A block of 64 to a stack. */
    Material() {
        this(true, 64, 0);
    }

    /** An item. */
    Material(int maxStack) {
        this(false, maxStack, 0);
    }

    /** A block. */
    Material(boolean block, int maxStack) {
        this(block, maxStack, 0);
    }

    /** A tool or armour that wears. */
    Material(int maxStack, int durability) {
        this(false, maxStack, durability);
    }

    Material(boolean block, int maxStack, int durability) {
        this.block = block;
        this.maxStack = maxStack;
        this.durability = (short) durability;
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public short getMaxDurability() {
        return durability;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    /** Paper's: the game's translation key, block.minecraft.stone or item.minecraft.stick. */
    public String translationKey() {
        return (block ? "block." : "item.") + key.getNamespace() + "." + key.getKey();
    }

    /** The material named as the game names it (stone, minecraft:stone) or as this enum does. */
    public static Material matchMaterial(String name) {
        // A null name fails here with a NullPointerException from trim, whereas Bukkit's
        // matchMaterial rejects null with an IllegalArgumentException.
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        try {
            // Only single spaces become underscores here; Bukkit also folds runs of whitespace
            // into one underscore and drops other non-word characters, so "oak  planks" gives null
            // here but OAK_PLANKS there. A name the game knows that this enum leaves out also
            // gives null here.
            return valueOf(n.replace(' ', '_'));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
