/*
 * Declares one Forge SimpleChannel and five message types, each with a static encode, decode and
 * handle that register() hands to the channel. Definitions go from the server's DefinitionStore to
 * each client, which rebuilds its transient set from the JSON. A client can ask the server to
 * spawn a test entity, and the server checks the request before acting. Textures move by a
 * handshake: the server sends a manifest, the client queues what it lacks in TextureSync and
 * requests one path, the server replies in chunks, and each completed file triggers the next
 * request. Every sender does nothing until register() has created the channel.
 */
package fr.drasator.custom.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.drasator.custom.CustomFramework;
import fr.drasator.custom.client.ClientTextureHook;
import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.DefinitionStore;
import fr.drasator.custom.entity.CustomDrasatorEntity;
import fr.drasator.custom.entity.ICustomEntity;
import fr.drasator.custom.events.CustomEventExecutor;
import fr.drasator.custom.init.CustomEntities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Network channel plus the small packet classes used to sync custom entity
 * definitions and their textures from the server to every client.
 *
 * <p>{@link #register()} may safely be called more than once.
 */
public final class CustomNetworking {

    private CustomNetworking() {}

    /**
     * The same string is this side's version and the value both acceptance checks compare against,
     * so a peer is accepted only when it reports exactly this string.
     */
    private static final String PROTOCOL = "1";
    /**
     * Null until register() runs; each send path checks it, so calls made earlier are dropped
     * instead of throwing.
     */
    private static SimpleChannel channel;
    /**
     * Ids are handed out in registration order, so both sides must register the same messages in
     * the same order: SyncDefinitions 0, TestSpawn 1, TextureManifest 2, RequestTexture 3,
     * TextureData 4.
     */
    private static int nextId = 0;

    /** Wire up the channel and its messages. Idempotent — safe to call twice. */
    public static void register() {
        // Without this early return a second call would keep raising nextId and ask for another
        // channel under the same name.
        if (channel != null) return;
        channel = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("lctwixxel", "custom"),
                () -> PROTOCOL,
                PROTOCOL::equals,
                PROTOCOL::equals);

        channel.registerMessage(nextId++, SyncDefinitions.class,
                SyncDefinitions::encode, SyncDefinitions::decode, SyncDefinitions::handle);

        channel.registerMessage(nextId++, TestSpawn.class,
                TestSpawn::encode, TestSpawn::decode, TestSpawn::handle);

        // Texture pipeline: the server sends a manifest, the client requests
        // whatever it is missing, and the server streams it back in chunks.
        channel.registerMessage(nextId++, TextureManifest.class,
                TextureManifest::encode, TextureManifest::decode, TextureManifest::handle);
        channel.registerMessage(nextId++, RequestTexture.class,
                RequestTexture::encode, RequestTexture::decode, RequestTexture::handle);
        channel.registerMessage(nextId++, TextureData.class,
                TextureData::encode, TextureData::decode, TextureData::handle);
    }

    /**
     * Server → client: the textures the player needs to render the entities,
     * so it can download anything missing from its local {@code textures/}.
     */
    public static void sendTextureManifestTo(ServerPlayer player) {
        // buildManifest reads and hashes every referenced file on each call, so every join costs a
        // full pass over the textures.
        if (channel != null) {
            channel.send(PacketDistributor.PLAYER.with(() -> player),
                    new TextureManifest(TextureSync.buildManifest()));
        }
    }

    /** Server → all: resend the texture manifest to everyone. */
    public static void sendTextureManifestToEveryone() {
        // One manifest is built and the same message goes to all connected players.
        if (channel != null) {
            channel.send(PacketDistributor.ALL.noArg(),
                    new TextureManifest(TextureSync.buildManifest()));
        }
    }

    /**
     * Resync the definitions, then the textures, on the server thread.
     * No-op unless a server is actually running.
     */
    public static void broadcastIfHosting() {
        // Null when no server runs in this process, as on a client joined to a remote server, so
        // only a host resends.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Both sends are queued on the server thread in this order, so clients get the definitions
        // before the manifest built from them.
        server.execute(() -> {
            sendAllToEveryone();
            sendTextureManifestToEveryone();
        });
    }

    // ---------------------------------------------------------------
    //  Server → client: the full set of enabled definitions
    // ---------------------------------------------------------------

    /** Carries every enabled definition as a JSON string. */
    public static final class SyncDefinitions {
        /**
         * One JSON text per definition, serialised when built on the sender or taken as read when
         * decoded; handle parses each one back.
         */
        private final List<String> payload;

        public SyncDefinitions(List<CustomEntityDefinition> definitions) {
            this.payload = new ArrayList<>(definitions.size());
            for (CustomEntityDefinition d : definitions) {
                payload.add(d.toJson().toString());
            }
        }

        /**
         * The boolean is never read; it only keeps this constructor apart from the public one,
         * since both List parameters erase to the same type.
         */
        private SyncDefinitions(List<String> payload, boolean raw) {
            this.payload = payload;
        }

        public static void encode(SyncDefinitions msg, FriendlyByteBuf buf) {
            // Count first, then each string with the bound 262144; decode passes the same bound
            // and must read the fields in this exact order.
            buf.m_130130_(msg.payload.size());
            for (String json : msg.payload) buf.m_130072_(json, 262144);
        }

        public static SyncDefinitions decode(FriendlyByteBuf buf) {
            int count = buf.m_130242_();
            // Only the initial capacity is clamped to 0..4096; a negative count leaves the loop
            // with nothing to read.
            List<String> out = new ArrayList<>(Math.max(0, Math.min(count, 4096)));
            for (int i = 0; i < count; i++) out.add(buf.m_130136_(262144));
            return new SyncDefinitions(out, true);
        }

        public static void handle(SyncDefinitions msg, Supplier<NetworkEvent.Context> ctx) {
            // enqueueWork runs the body later on the main thread, while setPacketHandled below
            // runs at once on the network thread.
            ctx.get().enqueueWork(() -> {
                if (ServerLifecycleHooks.getCurrentServer() != null) return; // integrated server: its store is already ours
                // clearTransient runs before any entry is parsed; a bad entry is then skipped and
                // the rest still load.
                DefinitionStore.clearTransient();
                int ok = 0;
                for (String json : msg.payload) {
                    try {
                        JsonElement parsed = JsonParser.parseString(json);
                        // Valid JSON that is not an object is skipped silently, neither counted
                        // nor logged; only exceptions reach the warning below.
                        if (parsed == null || !parsed.isJsonObject()) continue;
                        JsonObject obj = parsed.getAsJsonObject();
                        DefinitionStore.putTransient(CustomEntityDefinition.fromJson(obj));
                        // ok counts entries stored without an exception, so five strings with one
                        // malformed log as 4.
                        ok++;
                    } catch (RuntimeException e) {
                        CustomFramework.LOGGER.warn("Skipped a malformed definition from the server");
                    }
                }
                CustomFramework.LOGGER.info(
                        "Received {} custom entity definition(s) from the server", ok);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ---------------------------------------------------------------
    //  Client → server: request a dev test spawn
    // ---------------------------------------------------------------

    /** "Spawn a test of the entity with this id" — server-validated. */
    public static final class TestSpawn {
        private final String definitionId;

        public TestSpawn(String definitionId) {
            // Null becomes empty so encode always has a string to write.
            this.definitionId = definitionId == null ? "" : definitionId;
        }

        public static void encode(TestSpawn msg, FriendlyByteBuf buf) {
            buf.m_130072_(msg.definitionId, 128);
        }

        public static TestSpawn decode(FriendlyByteBuf buf) {
            return new TestSpawn(buf.m_130136_(128));
        }

        public static void handle(TestSpawn msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // getSender gives null when the packet did not come from a player, and the handler
                // then does nothing.
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                // Authorisation is enforced here on the server, never trusted
                // from the client.
                if (!player.m_20310_(2)) {
                    player.m_213846_(Component.m_237113_(
                            "§cYou need operator permissions to spawn test entities."));
                    return;
                }
                // Each failure below messages the player and stops before any entity exists: first
                // an unknown id, then a behaviour with no entity type.
                CustomEntityDefinition def = DefinitionStore.get(msg.definitionId);
                if (def == null) {
                    player.m_213846_(Component.m_237113_(
                            "§cNo custom entity named '" + msg.definitionId + "'."));
                    return;
                }
                EntityType<?> type = CustomEntities.typeFor(def.behavior());
                if (type == null) {
                    player.m_213846_(Component.m_237113_(
                            "§cBehaviour '" + def.behavior().id() + "' has no implementation."));
                    return;
                }

                ServerLevel level = player.m_284548_();
                // A null here ends the handler with no message, unlike the checks above.
                Entity entity = type.m_20615_(level);
                if (entity == null) return;
                Vec3 look = player.m_20154_();
                // Offsets the position by 6.0 times a component of look; with m_20185_ at 10 and
                // f_82479_ at 0.5, x is 13.0, and z follows the same rule.
                double x = player.m_20185_() + look.f_82479_ * 6.0;
                double z = player.m_20189_() + look.f_82481_ * 6.0;
                // 180 is added to the value from m_146908_ before it is passed, so 90 becomes 270;
                // the last argument is always 0.
                entity.m_7678_(x, player.m_20186_(), z, player.m_146908_() + 180, 0);
                // The id is set before m_6518_ and m_7967_ run, so those steps already see which
                // definition the entity belongs to.
                if (entity instanceof ICustomEntity custom) custom.setDefinitionId(def.id());
                if (entity instanceof Mob mob) {
                    mob.m_6518_(level, level.m_6436_(mob.m_20183_()),
                            MobSpawnType.COMMAND, null, null);
                }
                if (entity instanceof CustomDrasatorEntity scripted) {
                    // Only CustomDrasatorEntity gets this, with a point 1.0 above its own m_20186_
                    // value.
                    scripted.setupDoorWatching(player, 1, 1,
                            scripted.m_20185_(), scripted.m_20186_() + 1.0, scripted.m_20189_());
                }
                level.m_7967_(entity);
                // Reached only if every earlier step succeeded; any early return skips both the
                // event and the confirmation.
                CustomEventExecutor.fire(entity, def, "on_spawn");
                player.m_213846_(Component.m_237113_(
                        "§dSpawned §f" + def.displayName() + "§d (" + def.behavior().displayName() + ")"));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ---------------------------------------------------------------
    //  Server → client: texture manifest (hashes, no data)
    // ---------------------------------------------------------------

    /** What the server says it serves. The client decides what it needs. */
    public static final class TextureManifest {
        /**
         * Kept as passed in; encode writes each entry's path, hash and size in that order,
         * matching decode.
         */
        private final List<TextureSync.Entry> entries;

        public TextureManifest(List<TextureSync.Entry> entries) {
            this.entries = entries;
        }

        public static void encode(TextureManifest msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.entries.size());
            for (TextureSync.Entry e : msg.entries) {
                buf.m_130072_(e.path, 512);
                buf.m_130072_(e.sha256, 80);
                buf.m_130130_(e.size);
            }
        }

        public static TextureManifest decode(FriendlyByteBuf buf) {
            // At most 4096 entries are read whatever count was sent; a negative count gives an
            // empty list.
            int count = Math.min(buf.m_130242_(), 4096);
            List<TextureSync.Entry> out = new ArrayList<>(Math.max(0, count));
            for (int i = 0; i < count; i++) {
                out.add(new TextureSync.Entry(buf.m_130136_(512), buf.m_130136_(80), buf.m_130242_()));
            }
            return new TextureManifest(out);
        }

        public static void handle(TextureManifest msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // missingFrom checks local files, startDownload replaces any earlier queue with
                // the result, and only its head is requested here; later paths are requested one
                // at a time from TextureData.handle.
                String first = TextureSync.startDownload(TextureSync.missingFrom(msg.entries));
                if (first != null) requestTexture(first);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client → server: "send me this file". */
    public static final class RequestTexture {
        private final String path;

        public RequestTexture(String path) {
            // Null becomes empty so encode always has a string to write.
            this.path = path == null ? "" : path;
        }

        public static void encode(RequestTexture msg, FriendlyByteBuf buf) {
            buf.m_130072_(msg.path, 512);
        }

        public static RequestTexture decode(FriendlyByteBuf buf) {
            return new RequestTexture(buf.m_130136_(512));
        }

        public static void handle(RequestTexture msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                // channel is checked because the chunks go back on it.
                if (player == null || channel == null) return;
                byte[] data = TextureSync.readForSend(msg.path);
                // No reply goes out for an unavailable file, so the client's queue stays on this
                // path and requests nothing further.
                if (data == null || data.length == 0) {
                    CustomFramework.LOGGER.warn("Player {} asked for an unavailable texture: {}",
                            player.m_36316_().getName(), msg.path);
                    return;
                }
                // The hash covers the whole file and rides in every chunk; the receiver checks it
                // only once the last byte arrives.
                String hash = TextureSync.sha256(data);
                // A 60000-byte file with CHUNK_BYTES of 24576 goes out at offsets 0, 24576 and
                // 49152, the last chunk carrying 10848 bytes.
                for (int offset = 0; offset < data.length; offset += TextureSync.CHUNK_BYTES) {
                    int length = Math.min(TextureSync.CHUNK_BYTES, data.length - offset);
                    byte[] chunk = Arrays.copyOfRange(data, offset, offset + length);
                    // Chunks are sent in offset order; the one at offset 0 must come first,
                    // because the receiver opens the transfer only on it.
                    channel.send(PacketDistributor.PLAYER.with(() -> player),
                            new TextureData(msg.path, data.length, hash, offset, chunk));
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** Server → client: one chunk of a texture file. */
    public static final class TextureData {
        private final String path;
        /**
         * Whole-file length; the receiver uses it only with the offset-0 chunk to size its buffer.
         */
        private final int totalSize;
        private final String sha256;
        /**
         * Position of this chunk within the file, a multiple of CHUNK_BYTES on the sending side.
         */
        private final int offset;
        private final byte[] data;

        public TextureData(String path, int totalSize, String sha256, int offset, byte[] data) {
            this.path = path;
            this.totalSize = totalSize;
            this.sha256 = sha256;
            this.offset = offset;
            this.data = data;
        }

        public static void encode(TextureData msg, FriendlyByteBuf buf) {
            buf.m_130072_(msg.path, 512);
            buf.m_130130_(msg.totalSize);
            buf.m_130072_(msg.sha256, 80);
            buf.m_130130_(msg.offset);
            buf.m_130087_(msg.data);
        }

        public static TextureData decode(FriendlyByteBuf buf) {
            String path = buf.m_130136_(512);
            int total = buf.m_130242_();
            String hash = buf.m_130136_(80);
            int offset = buf.m_130242_();
            // The bound CHUNK_BYTES + 64 is a little above the most bytes the sender puts in one
            // chunk.
            byte[] data = buf.m_130101_(TextureSync.CHUNK_BYTES + 64);
            return new TextureData(path, total, hash, offset, data);
        }

        public static void handle(TextureData msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // beginReceive starts a fresh buffer for the path, so a repeated transfer restarts
                // from zero; if it refuses the size, acceptChunk finds nothing and every chunk
                // returns false.
                if (msg.offset == 0) {
                    TextureSync.beginReceive(msg.path, msg.totalSize, msg.sha256);
                }
                // True only for the chunk that completes a file whose hash matched and that was
                // written; any other outcome leaves the queue where it is.
                if (TextureSync.acceptChunk(msg.path, msg.offset, msg.data)) {
                    // File complete: make it available to the client renderer.
                    ClientTextureHook.onTextureInstalled(msg.path);
                    // advanceDownload drops the queue's head without comparing it to msg.path and
                    // returns the next, so only one file is ever in flight.
                    String next = TextureSync.advanceDownload();
                    if (next != null) requestTexture(next);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Used by both client handlers; a null path means the queue is empty and nothing is sent.
     */
    private static void requestTexture(String path) {
        if (channel != null && path != null) {
            channel.sendToServer(new RequestTexture(path));
        }
    }

    /** Ask the server to spawn a dev-test of the given definition. */
    public static void requestTestSpawn(String definitionId) {
        // Only sends the request; permission and the id are checked by the server in
        // TestSpawn.handle.
        if (channel != null) channel.sendToServer(new TestSpawn(definitionId));
    }

    /** Send the full definition set to a single player. */
    public static void sendAllTo(ServerPlayer player) {
        if (channel == null) return;
        // Only definitions from DefinitionStore.enabled() are sent; the receiving client clears
        // its transient set and loads these.
        channel.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncDefinitions(DefinitionStore.enabled()));
    }

    /** Send the full definition set to every connected player. */
    public static void sendAllToEveryone() {
        if (channel == null) return;
        // Same payload as sendAllTo, delivered to all connected players at once.
        channel.send(PacketDistributor.ALL.noArg(),
                new SyncDefinitions(DefinitionStore.enabled()));
    }
}
