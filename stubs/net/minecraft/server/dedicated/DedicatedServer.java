// Stand-in for Minecraft's dedicated server (the host, not a game): it constructs the @Mod class
// named on its command line, posts Forge's events, and plays the players' part from console lines,
// one action a line (the README lists them).
package net.minecraft.server.dedicated;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

/**
 * Unlike Minecraft's DedicatedServer, this host loads one mod by reflection and takes player
 * actions as console lines, not from network clients.
 */
public class DedicatedServer extends MinecraftServer {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<String, ServerLevel> levels = Map.of(
            "overworld", new ServerLevel("minecraft:overworld"),
            "the_nether", new ServerLevel("minecraft:the_nether"),
            "the_end", new ServerLevel("minecraft:the_end"));

    public DedicatedServer(String modClass) throws ReflectiveOperationException {
        MinecraftForge.EVENT_BUS = new EventBus();
        Class<?> mod = Class.forName(modClass);
        if (!mod.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(modClass + " is not marked @Mod");
        mod.getConstructor().newInstance();
        running = true;
        // Posts ServerStartingEvent before RegisterCommandsEvent; in Forge, commands are
        // registered first, while the server's resources load and before the server starts.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static void main(String[] args) throws Exception {
        DedicatedServer server = new DedicatedServer(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.isRunning() && (line = in.readLine()) != null) System.out.print(server.run(line));
        if (server.isRunning()) System.out.print(server.run("stop"));
    }

    /** Runs one console line and returns what it printed: chat as "[NAME] text", then particle counts. */
    public String run(String line) {
        StringBuilder out = new StringBuilder();
        String[] w = line.trim().split("\\s+");
        try {
            if (w[0].equals("join")) {
                playerList.getPlayers().add(new ServerPlayer(w[1], levels.get("overworld")));
            } else if (w[0].equals("tick")) {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick();
            } else if (w[0].equals("stop")) {
                running = false;
                MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
            } else if (!w[0].isEmpty()) {
                ServerPlayer p = Objects.requireNonNull(playerList.getPlayerByName(w[0]), "no player " + w[0]);
                playerAction(p, w, line.substring(line.indexOf('/') + 1), out);
            }
        } catch (RuntimeException e) {
            out.append("Could not run '").append(line).append("': ").append(e).append('\n');
        }
        for (ServerPlayer p : playerList.getPlayers()) {
            String name = p.getName().getString();
            for (String message : p.chat) out.append('[').append(name).append("] ").append(message.replaceAll("§.", "")).append('\n');
            p.chat.clear();
            if (p.particlesReceived > 0) out.append('[').append(name).append("] ").append(p.particlesReceived).append(" particles\n");
            p.particlesReceived = 0;
        }
        return out.toString();
    }

    private void playerAction(ServerPlayer p, String[] w, String command, StringBuilder out) {
        if (w[1].startsWith("/")) {
            try {
                dispatcher.execute(command, new CommandSourceStack(p));
            } catch (CommandSyntaxException e) {
                p.sendSystemMessage(Component.literal("§c" + e.getMessage()));
            }
            return;
        }
        switch (w[1]) {
            case "tp" -> {
                p.setLevel(Objects.requireNonNull(levels.get(w.length > 5 ? w[5] : "overworld"), "no dimension " + w[w.length - 1]));
                p.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            }
            case "hold" -> p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(w[2])));
            case "xp" -> p.experienceLevel = Integer.parseInt(w[2]);
            case "use", "break", "attack" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                Event event;
                if (w[1].equals("use")) {
                    p.level().setBlock(pos, new BlockState(new Block("minecraft:" + (w.length > 5 ? w[5] : "stone"))));
                    event = new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos);
                } else if (w[1].equals("break")) {
                    event = new BlockEvent.BreakEvent(pos, p);
                } else {
                    event = new AttackEntityEvent(p, new Entity(p.level(), pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5));
                }
                if (MinecraftForge.EVENT_BUS.post(event)) out.append("(cancelled)\n");
            }
            default -> throw new IllegalArgumentException("unknown action " + w[1]);
        }
    }

    /** One tick: the queued tasks, the server tick, then each player's tick. */
    private void tick() {
        tickCount++;
        // All queued tasks run at the start of the tick here; Minecraft's server also runs them
        // while it waits between ticks.
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        // One event per tick with no phase; Forge posts a start and an end event for each server
        // tick and each player tick.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent());
        for (ServerPlayer p : playerList.getPlayers()) {
            p.tickCount++;
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(p));
        }
    }
}
