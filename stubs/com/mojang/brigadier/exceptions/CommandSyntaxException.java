// Stand-in for Brigadier (not served by Maven Central): a command line that can't be run.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(Message message) { super(message.getString()); }
}
