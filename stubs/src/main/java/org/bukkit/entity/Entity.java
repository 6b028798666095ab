/* Stand-in: Entity of the Bukkit API, written from this plugin's callers. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;

/** Something in a world. */
public interface Entity extends Metadatable, CommandSender, PersistentDataHolder {
    UUID getUniqueId();

    World getWorld();
}
