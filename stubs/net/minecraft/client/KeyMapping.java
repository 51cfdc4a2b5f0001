// Stand-in of Minecraft's KeyMapping for this mod: counts clicks until consumed; press(keyCode) clicks the mappings bound to a key.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final KeyConflictContext context;
    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.context = context;
        this.key = type.m_84895_(keyCode);
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** consumeClick: true once per click not yet consumed. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public InputConstants.Key getKey() { return key; }

    public String name() { return name; }

    public String category() { return category; }

    public KeyConflictContext context() { return context; }

    /** One click: pressed, counted, released. */
    public void click() { clickCount++; }

    /** Clicks every mapping bound to this GLFW key code; false when none is. */
    public static boolean press(int keyCode) {
        boolean any = false;
        for (KeyMapping mapping : all()) {
            if (mapping.key.m_84873_() == keyCode) {
                mapping.click();
                any = true;
            }
        }
        return any;
    }

    public static List<KeyMapping> all() {
        synchronized (ALL) {
            return Collections.unmodifiableList(new ArrayList<>(ALL));
        }
    }
}
