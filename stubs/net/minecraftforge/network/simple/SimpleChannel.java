// Stand-in of Forge's SimpleChannel for this mod: packets are encoded, then decoded and handled in this process.
package net.minecraftforge.network.simple;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);
    /** Packets sent while another is being handled wait here, so each side sees them in order, as over a connection. */
    private static final Queue<Runnable> IN_FLIGHT = new ArrayDeque<>();
    private static boolean delivering;
    private static Supplier<ServerPlayer> clientPlayer = () -> null;

    private record Message<M>(int id, Class<M> type, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> protocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        // The protocol version and the accepted-version tests are ignored here, whereas Forge uses
        // them to check that both sides match when a connection is made.
        this.name = name;
    }

    /** Stand-in hook: the server player that is the local client's connection (sendToServer sends as it). */
    public static void setClientPlayer(Supplier<ServerPlayer> player) {
        clientPlayer = player;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
        add(new Message<>(index, type, null, encoder, decoder, consumer));
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    private synchronized void add(Message<?> message) {
        if (message.id() < 0 || message.id() > 255) throw new IllegalArgumentException("Message index out of range: " + message.id());
        if (byId.containsKey(message.id())) throw new IllegalArgumentException("Duplicate message index " + message.id() + " on " + name);
        byId.put(message.id(), message);
        byType.put(message.type(), message);
    }

    /** Server to the clients of the target's players. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // every player's client is this process: one delivery per target player
        for (ServerPlayer ignored : target.players()) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    /** Client to the server: handled as sent by the client's player; dropped when there is no connection. */
    public <M> void sendToServer(M message) {
        ServerPlayer player = clientPlayer.get();
        if (player == null) {
            LOGGER.debug("No server connection; dropped {}", message.getClass().getName());
            return;
        }
        deliver(message, NetworkDirection.PLAY_TO_SERVER, player);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> m;
        synchronized (this) {
            m = (Message<M>) byType.get(message.getClass());
        }
        if (m == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on " + name);
        ByteBuf raw = Unpooled.buffer();
        raw.writeByte(m.id());
        if (m.encoder() != null) m.encoder().accept(message, new FriendlyByteBuf(raw));
        // In this stub, decoding and handling run on the sending thread before send or
        // sendToServer returns, and a send made during handling runs once the current one
        // finishes. Forge writes the bytes to the connection, and the other side decodes them
        // later on its network thread.
        synchronized (IN_FLIGHT) {
            IN_FLIGHT.add(() -> receive(raw, direction, sender));
            if (delivering) return;
            delivering = true;
            try {
                for (Runnable next; (next = IN_FLIGHT.poll()) != null; ) next.run();
            } catch (RuntimeException | Error e) {
                IN_FLIGHT.clear();
                throw e;
            } finally {
                delivering = false;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void receive(ByteBuf raw, NetworkDirection direction, ServerPlayer sender) {
        Message<Object> m;
        synchronized (this) {
            m = (Message<Object>) byId.get((int) raw.readUnsignedByte());
        }
        if (m.direction() != null && m.direction() != direction) {
            LOGGER.warn("Dropped {} received {} on {}: registered for {}", m.type().getName(), direction, name, m.direction());
            return;
        }
        Object decoded = m.decoder().apply(new FriendlyByteBuf(raw));
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        m.consumer().accept(decoded, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs as enqueued work on the receiving side's main thread; the packet counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            channel.add(new Message<>(id, type, direction, encoder, decoder, consumer));
        }
    }
}
