/*
 * Carries no data: encode writes nothing and decode builds a new empty packet, so the packet's
 * arrival alone tells the client to open the plushie choice screen. handle schedules that work and
 * then marks the packet handled.
 */
package fr.drasator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundOpenPlushieChoicePacket {
	public ClientboundOpenPlushieChoicePacket() {
	}

	public static void encode(ClientboundOpenPlushieChoicePacket packet, FriendlyByteBuf buffer) {
	}

	public static ClientboundOpenPlushieChoicePacket decode(FriendlyByteBuf buffer) {
		return new ClientboundOpenPlushieChoicePacket();
	}

	public static void handle(ClientboundOpenPlushieChoicePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		// enqueueWork runs the lambda later on the main thread. The nested supplier means
		// PlushieChoiceClient is only reached on the client, so a dedicated server never loads
		// that class.
		NetworkEvent.Context context = contextSupplier.get();
		// The choice screen only exists on the client
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
				() -> () -> fr.drasator.client.PlushieChoiceClient.open()));
		context.setPacketHandled(true);
	}
}
