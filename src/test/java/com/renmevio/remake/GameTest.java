package com.renmevio.remake;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.StandInGame;

/**
 * Base of the tests: the game (stand-in server and client with the mod loaded as Forge loads it) is started once per
 * test JVM, as the console host starts it. Each test logs in players of its own so that tests do not share state.
 */
public abstract class GameTest {
    private static StandInGame game;
    private static final AtomicInteger NAMES = new AtomicInteger();

    protected static synchronized StandInGame game() {
        // MCA and Wildfire are marked installed (their bridges only touch MCA villagers and rendering); Patchouli is
        // left absent, as in a game without it.
        if (game == null) game = StandInGame.start("renmevio", "Dev", "mca", "wildfire_gender");
        return game;
    }

    /** A fresh player with a unique name; op when asked. */
    protected static ServerPlayer newPlayer(String prefix, boolean op) {
        return game().login(prefix + NAMES.incrementAndGet(), op ? 4 : 0);
    }

    /** Runs a command as the player and returns the messages it received. */
    protected static List<String> run(ServerPlayer p, String command) {
        p.clearReceivedMessages();
        game().command(p, command);
        return messages(p);
    }

    protected static List<String> messages(ServerPlayer p) {
        return p.receivedMessages().stream().map(ServerPlayer.ReceivedMessage::text).collect(Collectors.toList());
    }

    protected static String joined(ServerPlayer p) {
        return String.join("\n", messages(p));
    }
}
