/*
 * Sets up the mod's network channel and binds four packet classes to it: two go from client to
 * server and two from server to client. Each packet class supplies the encode, decode and handle
 * functions that the channel calls. register must run before any of these messages is sent or
 * received.
 */
package fr.drasator.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetworking {
	private static final String PROTOCOL_VERSION = "1";

	/**
	 * Both version checks compare against "1" with equals, so client and server accept each other
	 * on this channel only when both report the same string.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("lctwixxel", "main"), () -> PROTOCOL_VERSION,
			PROTOCOL_VERSION::equals,
			PROTOCOL_VERSION::equals);

	private ModNetworking() {
	}

	public static void register() {
		// Discriminators 0, 4, 5 and 6 identify each class on the wire and must match on both
		// sides. consumerMainThread runs each handler on the game thread rather than the network
		// thread.
		CHANNEL.messageBuilder(ServerboundInventoryScreenPacket.class, 0, NetworkDirection.PLAY_TO_SERVER)
				.encoder(ServerboundInventoryScreenPacket::encode)
				.decoder(ServerboundInventoryScreenPacket::decode)
				.consumerMainThread(ServerboundInventoryScreenPacket::handle)
				.add();

		CHANNEL.messageBuilder(ClientboundOpenPlushieChoicePacket.class, 4, NetworkDirection.PLAY_TO_CLIENT)
				.encoder(ClientboundOpenPlushieChoicePacket::encode)
				.decoder(ClientboundOpenPlushieChoicePacket::decode)
				.consumerMainThread(ClientboundOpenPlushieChoicePacket::handle)
				.add();

		CHANNEL.messageBuilder(ServerboundChoosePlushiePacket.class, 5, NetworkDirection.PLAY_TO_SERVER)
				.encoder(ServerboundChoosePlushiePacket::encode)
				.decoder(ServerboundChoosePlushiePacket::decode)
				.consumerMainThread(ServerboundChoosePlushiePacket::handle)
				.add();

		CHANNEL.messageBuilder(ClientboundOrimmyScarePacket.class, 6, NetworkDirection.PLAY_TO_CLIENT)
				.encoder(ClientboundOrimmyScarePacket::encode)
				.decoder(ClientboundOrimmyScarePacket::decode)
				.consumerMainThread(ClientboundOrimmyScarePacket::handle)
				.add();
	}
}
