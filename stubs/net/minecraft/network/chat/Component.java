// Stand-in for Minecraft's Component: a chat text (its colours are the client's to draw).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(ChatFormatting format) {
        // The format is dropped here; Minecraft applies it to the text.
        return this;
    }

    public String getString() {
        return text;
    }
}
