// Stand-in for Minecraft's MinecraftServer: the player list and the console it prints to.
package net.minecraft.server;

import java.util.function.Consumer;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final Consumer<String> console;

    public MinecraftServer(Consumer<String> console) {
        this.console = console;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void print(String line) {
        console.accept(line);
    }
}
