// Stand-in of Minecraft's InputConstants for this mod: key types and keys by GLFW code.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        /** getOrCreate */
        public Key m_84895_(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        /** getValue */
        public int m_84873_() { return value; }

        /** getDisplayName: the key's label, e.g. "F9", "A", "5". */
        public Component m_84875_() {
            // Labels come from the code alone in this stub: mouse buttons count from 1, and
            // unlisted keys read "Key" plus the code. Minecraft instead uses translated names or
            // GLFW's key names.
            String name;
            if (type == Type.MOUSE) name = "Button " + (value + 1);
            else if (value >= 290 && value <= 314) name = "F" + (value - 289); // GLFW_KEY_F1..F25
            else if ((value >= 65 && value <= 90) || (value >= 48 && value <= 57)) name = String.valueOf((char) value);
            else name = "Key " + value;
            return Component.m_237113_(name);
        }
    }
}
