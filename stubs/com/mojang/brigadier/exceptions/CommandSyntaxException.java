// Stand-in for Brigadier's CommandSyntaxException: a typed command that cannot be run, with why.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
