/* Stand-in: PotionEffect of the Bukkit API, written from this plugin's callers. */
package org.bukkit.potion;

/** An effect, its level and whether it shows particles. */
public final class PotionEffect {
    private final PotionEffectType type;
    private final int amplifier;
    private final boolean particles;

    public PotionEffect(PotionEffectType type, int amplifier, boolean particles) {
        this.type = type;
        this.amplifier = amplifier;
        this.particles = particles;
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean hasParticles() {
        return particles;
    }
}
