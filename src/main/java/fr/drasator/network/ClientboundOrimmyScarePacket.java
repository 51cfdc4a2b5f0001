/*
 * Carries no data: encode writes nothing and decode builds a new empty packet, so the packet's
 * arrival alone triggers the Orimmy scare on the client. handle schedules that work and then marks
 * the packet handled.
 */
package fr.drasator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundOrimmyScarePacket {
	public ClientboundOrimmyScarePacket() {
	}

	public static void encode(ClientboundOrimmyScarePacket packet, FriendlyByteBuf buffer) {
	}

	public static ClientboundOrimmyScarePacket decode(FriendlyByteBuf buffer) {
		return new ClientboundOrimmyScarePacket();
	}

	public static void handle(ClientboundOrimmyScarePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		// enqueueWork runs the lambda later on the main thread. The nested supplier means
		// OrimmyClient is only reached on the client, so a dedicated server never loads that
		// class.
		NetworkEvent.Context context = contextSupplier.get();
		// The scare overlay and its sound only exist on the client
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
				() -> () -> fr.drasator.client.OrimmyClient.showScare()));
		context.setPacketHandled(true);
	}
}
