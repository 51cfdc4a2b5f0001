// Stand-in of Minecraft's Player for this mod: inventory, ender chest, profile and messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final PlayerEnderChestContainer enderChest = new PlayerEnderChestContainer();
    /** inventoryMenu */
    public final AbstractContainerMenu f_36095_;
    /** containerMenu */
    public AbstractContainerMenu f_36096_;
    /** what was said to this player: chat lines, and action-bar lines */
    public final List<Component> chat = new ArrayList<>();
    /**
     * A server player in Minecraft sends these messages to its client; this stub only records them
     * in the two lists.
     */
    public final List<Component> actionBar = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        if (profile.getId() != null) m_20084_(profile.getId());
        this.f_36095_ = new AbstractContainerMenu(inventory);
        this.f_36096_ = f_36095_;
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_36340_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22268_(Attributes.f_22279_, 0.1).m_22268_(Attributes.f_22281_, 1.0).m_22266_(Attributes.f_22277_);
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return gameProfile; }
    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    /** getEnderChestInventory */
    public PlayerEnderChestContainer m_36327_() { return enderChest; }
    /** isCreative */
    public abstract boolean m_7500_();

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.f_35976_.get(0);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else inventory.f_35976_.set(0, stack);
    }

    /** drop: the stack as an item entity at the player */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        // Unlike Minecraft, the item gets no throw motion, and traceItem is ignored, so the player
        // is never recorded as the thrower.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        m_9236_().m_7967_(item);
        return item;
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) { chat.add(message); }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean overlay) { (overlay ? actionBar : chat).add(message); }

    /** players stay in the world when dead; the stand-in does not respawn them */
    @Override
    protected void m_6153_() { }

    /** tick, between Forge's PlayerTickEvent START and END */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
