/*
 * Test harness that loads a Host with the given mod ids and puts a Console on top of it, both
 * appending printed lines to the shared out list. run notes the size of out before its commands
 * and returns only the lines added after that point, dropping any that start with "> " as command
 * echoes.
 */
package com.example.secondchapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import standin.Console;
import standin.Host;

/** Drives the host as the console does and keeps what it printed. */
public final class Game {
    public final List<String> out = new ArrayList<>();
    public final Host host;
    private final Console console;

    public Game(String... mods) {
        try {
            host = new Host(Set.of(mods), out::add).load();
        } catch (Exception e) {
            // A checked load failure becomes unchecked, so a test fails at construction.
            throw new IllegalStateException(e);
        }
        console = new Console(host, out::add);
    }

    /** Runs the commands and returns the lines they printed, echoes left out. */
    public List<String> run(String... commands) {
        int from = out.size();
        for (String command : commands) {
            console.run(command);
        }
        // subList is a live view of out, but toList copies the filtered lines, so later commands
        // do not change a list already returned.
        return out.subList(from, out.size()).stream().filter(line -> !line.startsWith("> ")).toList();
    }

    public String status(String name) {
        // Takes the first non-echo line and throws NoSuchElementException if status printed
        // nothing.
        return run("status " + name).getFirst();
    }

    public ServerPlayer player(String name) {
        return host.player(name);
    }

    public Player client(String name) {
        // The tests compare this client-side copy with the server player to see what the synced
        // attachments deliver.
        return (Player) host.player(name).clientCopy;
    }
}
