// Stand-in for Minecraft's ChatFormatting: the chat colours a message is styled with.
package net.minecraft;

public enum ChatFormatting {
    RED, GREEN, YELLOW
}
