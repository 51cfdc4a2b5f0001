/*
 * Tells the server whether the client's inventory screen is open or closed. The handler records
 * the decoded flag per player through SpawnHandler.setInventoryInterfaceOpen.
 */
package fr.drasator.network;

import fr.drasator.events.SpawnHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ServerboundInventoryScreenPacket {
	private final boolean open;

	public ServerboundInventoryScreenPacket(boolean open) {
		this.open = open;
	}

	/**
	 * Exactly one boolean is written here and read back in decode; changing either side alone
	 * breaks the layout.
	 */
	public static void encode(ServerboundInventoryScreenPacket packet, FriendlyByteBuf buffer) {
		buffer.writeBoolean(packet.open);
	}

	public static ServerboundInventoryScreenPacket decode(FriendlyByteBuf buffer) {
		return new ServerboundInventoryScreenPacket(buffer.readBoolean());
	}

	public static void handle(ServerboundInventoryScreenPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// The update is queued for the server thread and skipped when getSender returns null.
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player != null) {
				SpawnHandler.setInventoryInterfaceOpen(player, packet.open);
			}
		});
		context.setPacketHandled(true);
	}
}
