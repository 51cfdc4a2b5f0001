package fr.drasator.init;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.block.LittlePlushieBlock;
import fr.drasator.entity.StalkerEntity;
import fr.drasator.events.ModEntityAttributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import org.junit.jupiter.api.Test;

class RegistrationTest {

    @Test
    void theModsTypesBlocksItemsAndSoundsRegisterThroughTheBus() {
        IEventBus bus = new EventBus();
        ModEntities.ENTITIES.register(bus);
        ModBlocks.BLOCKS.register(bus);
        ModItems.ITEMS.register(bus);
        ModSounds.SOUNDS.register(bus);
        bus.register(ModEntityAttributes.class);
        for (IForgeRegistry<?> registry : ForgeRegistries.inOrder()) bus.post(new RegisterEvent(registry));
        bus.post(new EntityAttributeCreationEvent());

        assertEquals(new ResourceLocation("lctwixxel", "stalker"), ForgeRegistries.ENTITY_TYPES.getKey(ModEntities.STALKER.get()));
        ServerLevel level = new MinecraftServer().m_129783_();
        Entity stalker = ModEntities.STALKER.get().m_20615_(level);
        assertInstanceOf(StalkerEntity.class, stalker);
        assertEquals(StalkerEntity.createAttributes().m_22265_().createInstances().get(Attributes.f_22276_).m_22115_(),
                ((StalkerEntity) stalker).m_21233_());

        assertInstanceOf(LittlePlushieBlock.class, ModBlocks.LITTLE_VERITY.get());
        assertSame(ModBlocks.LITTLE_VERITY.get(), ((BlockItem) ModItems.LITTLE_VERITY.get()).m_40614_());
        assertEquals(new ResourceLocation("lctwixxel", "little_verity"), ModSounds.LITTLE_VERITY.get().m_11660_());
    }
}
