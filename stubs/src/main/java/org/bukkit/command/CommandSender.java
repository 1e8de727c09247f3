// Stand-in for the Bukkit server: whoever types a command: the console or a player.
package org.bukkit.command;

public interface CommandSender {
}
