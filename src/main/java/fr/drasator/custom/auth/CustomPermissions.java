package fr.drasator.custom.auth;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side views of the permission model.
 */
@OnlyIn(Dist.CLIENT)
public final class CustomPermissions {
    /**
     * Permission level passed to the operator check. The denial message quotes "level 2", so
     * change both together.
     */
    public static final int REQUIRED_LEVEL = 2;

    private CustomPermissions() {}

    /** True on any real world when the local player is an operator. */
    public static boolean isOperator() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;
        // Players with the required permission level count as operators;
        // on an integrated server the local player always does.
        if (mc.f_91074_.m_20310_(REQUIRED_LEVEL)) return true;
        return mc.m_91091_();
    }

    /** True when connected to a dedicated/remote server. */
    public static boolean isOnRemoteServer() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null && !mc.m_91091_();
    }

    /**
     * True whenever there is no local player. isOperator is then false as well.
     */
    public static boolean isOutsideWorld() {
        return Minecraft.m_91087_().f_91074_ == null;
    }

    /** Full panel access: valid authorization AND operator. */
    public static boolean canOpenPanel() {
        return AuthorizationManager.isAuthorized() && isOperator();
    }

    /** Editing access: admin authorization AND operator. */
    public static boolean canEdit() {
        return AuthorizationManager.isAdmin() && isOperator();
    }

    /** Human-readable reason the panel cannot open, null if it can. */
    public static String denialReason() {
        // Order matters: an authorized player outside a world would also fail isOperator, so the
        // world check must come first to give the more specific reason.
        if (!AuthorizationManager.isAuthorized()) {
            return "This installation has not been unlocked with an access code.";
        }
        if (isOutsideWorld()) {
            return "Join a world first -- the panel needs an operator check.";
        }
        if (!isOperator()) {
            return "You need operator permissions (level 2) on this world.";
        }
        return null;
    }
}
