/* Stand-in: the packet that offers the game a resource pack. */
package net.minecraft.network.protocol.common;

import java.util.Optional;
import java.util.UUID;

/** Offers a pack: its id, address, SHA-1, whether it is required, and the prompt. */
public final class ClientboundResourcePackPushPacket {
    private final UUID id;
    private final String url;
    private final String hash;
    private final boolean required;
    private final Optional<String> prompt;

    public ClientboundResourcePackPushPacket(UUID id, String url, String hash, boolean required, Optional<String> prompt) {
        this.id = id;
        this.url = url;
        this.hash = hash;
        this.required = required;
        this.prompt = prompt;
    }

    public UUID id() {
        return id;
    }

    public String url() {
        return url;
    }

    public String hash() {
        return hash;
    }

    public boolean required() {
        return required;
    }

    public Optional<String> prompt() {
        return prompt;
    }
}
