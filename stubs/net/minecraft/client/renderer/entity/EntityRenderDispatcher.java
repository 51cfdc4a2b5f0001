// Stand-in of Minecraft's EntityRenderDispatcher for this mod: the camera, and the renderers made from the registered providers.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    /** camera */
    public final Camera f_114358_ = new Camera();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();

    /** cameraOrientation */
    public Quaternionf m_253208_() { return new Quaternionf(f_114358_.m_253121_()); }

    /** Makes one renderer per registered provider (EntityRenderersEvent.RegisterRenderers#renderers). */
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this);
        providers.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<T> rendererFor(EntityType<?> type) {
        return (EntityRenderer<T>) renderers.get(type);
    }
}
