/*
 * Carries a player's plushie choice, a single int, from client to server. There the handler passes
 * it, with the sending player, to LittlePlushieJoinHandler.giveChosenPlushie.
 */
package fr.drasator.network;

import fr.drasator.events.LittlePlushieJoinHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ServerboundChoosePlushiePacket {
	private final int choice;

	public ServerboundChoosePlushiePacket(int choice) {
		this.choice = choice;
	}

	/**
	 * encode writes one int and decode reads one int, so the two must change together.
	 */
	public static void encode(ServerboundChoosePlushiePacket packet, FriendlyByteBuf buffer) {
		buffer.writeInt(packet.choice);
	}

	public static ServerboundChoosePlushiePacket decode(FriendlyByteBuf buffer) {
		return new ServerboundChoosePlushiePacket(buffer.readInt());
	}

	public static void handle(ServerboundChoosePlushiePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// The grant is queued as work for the server thread. getSender gives null when no player
		// sent the packet, and then nothing is given.
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player != null) {
				LittlePlushieJoinHandler.giveChosenPlushie(player, packet.choice);
			}
		});
		context.setPacketHandled(true);
	}
}
