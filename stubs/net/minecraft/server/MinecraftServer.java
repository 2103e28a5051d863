// Stand-in for Minecraft's MinecraftServer: running state, tick count, tasks queued for the server
// thread, and the players.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MinecraftServer {
    protected final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    protected final PlayerList playerList = new PlayerList();
    protected volatile boolean running;
    protected int tickCount;

    public boolean isRunning() {
        return running;
    }

    /** Queued; it runs on the server thread at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }
}
