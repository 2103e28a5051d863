/*
 * Enforces land claims on a Forge server and draws their borders as particles. Forge events arrive
 * as plain objects and are read by reflection: getters such as getPlayer, getPos and getEntity are
 * looked up by name, and setCanceled or cancel blocks an action. Block breaks, right clicks and
 * entity attacks are checked against the claim under the affected x and z and against the player's
 * trust level, while right clicks with the claim tool record two corner positions instead. The
 * /claim commands share that selection through ClaimManager's pos1Map and pos2Map, and /claim
 * create turns it into a claim after size, overlap and XP checks. A background scheduler, the
 * server tick and the player tick all feed processPlayerParticles, which needs serverInstance to
 * be set either at server start or through ServerLifecycleHooks.
 */
package com.example.claimmod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.common.Mod;

@Mod("claimmod")
public class ClaimMod {
    public static final String MODID = "claimmod";

    /**
     * Created only in onServerStarting, and only when the web panel is enabled and the login
     * system class is absent. It stays null otherwise, which is why onServerStopping checks it
     * before calling stop.
     */
    private static ClaimAdminWebServer webServer;
    /**
     * Written by onServerStarting, by the particle scheduler thread and by onServerStopping, and
     * read on both threads. Command handlers use it to look up players by name, so a null here
     * makes every trust target count as offline.
     */
    public static MinecraftServer serverInstance;
    /**
     * Static, so a second construction replaces the earlier scheduler rather than stacking loops;
     * startContinuousParticleLoop stops the old one first.
     */
    private static ScheduledExecutorService particleScheduler;

    /**
     * Config and stored claims are loaded before the event handlers are registered. The particle
     * loop starts last and does not need a server yet, because each run looks for one itself.
     */
    public ClaimMod() {
        ConfigManager.loadConfig();
        ClaimManager.loadClaims();
        
        EventRegistrationHelper.registerAllEvents(this);

        // Start independent particle render thread
        startContinuousParticleLoop();
    }

    /**
     * Runs the border preview on its own timer, independent of whether tick events reach this
     * class. The timer thread only finds the server; all world work is handed to the server
     * thread.
     */
    private void startContinuousParticleLoop() {
        // Stops a scheduler left over from an earlier construction so that two loops never send
        // the same particles.
        if (particleScheduler != null && !particleScheduler.isShutdown()) {
            particleScheduler.shutdownNow();
        }
        particleScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "ClaimMod-Particle-Renderer");
            // A daemon thread does not keep the JVM alive after the server shuts down.
            t.setDaemon(true);
            return t;
        });
        
        // Starts 500 ms after scheduling and then runs every 250 ms. The outer catch of Throwable
        // matters because a ScheduledExecutorService silently cancels all later runs of a
        // fixed-rate task once one run throws.
        particleScheduler.scheduleAtFixedRate(() -> {
            try {
                // Copied into a local so that a concurrent write to the static field cannot change
                // it between the null check and its use.
                MinecraftServer server = serverInstance;
                if (server == null) {
                    // Try to obtain server instance via reflection while it is still unknown
                    try {
                        Class<?> slh = Class.forName("net.minecraftforge.server.ServerLifecycleHooks");
                        Method getCurrentServerM = slh.getMethod("getCurrentServer");
                        server = (MinecraftServer) getCurrentServerM.invoke(null);
                        if (server != null) {
                            // Cached so that later runs skip the reflective lookup.
                            serverInstance = server;
                        }
                    } catch (Exception ignored) {}
                }
                
                if (server != null && server.isRunning()) {
                    // Synchronize with main server thread to render actual Minecraft particles
                    MinecraftServer targetServer = server;
                    // Player lists and particle packets belong to the server thread, so the loop
                    // body is queued with execute rather than run on the scheduler thread.
                    targetServer.execute(() -> {
                        for (net.minecraft.server.level.ServerPlayer sp : targetServer.getPlayerList().getPlayers()) {
                            processPlayerParticles(sp);
                        }
                    });
                }
            } catch (Throwable ignored) {}
        }, 500, 250, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads getServer from the start event by reflection and falls back to ServerLifecycleHooks
     * when the event has no such method. The web panel starts only when
     * ConfigManager.enableWebPanel is set and no login system is on the classpath; with the login
     * system present, only a notice is printed.
     */
    public void onServerStarting(Object event) {
        try {
            java.lang.reflect.Method m = event.getClass().getMethod("getServer");
            serverInstance = (MinecraftServer) m.invoke(event);
        } catch (Exception e) {
            try {
                Class<?> slh = Class.forName("net.minecraftforge.server.ServerLifecycleHooks");
                java.lang.reflect.Method getCurrentServerM = slh.getMethod("getCurrentServer");
                serverInstance = (MinecraftServer) getCurrentServerM.invoke(null);
            } catch (Exception e1) {}
        }
        
        boolean isLoginSystemPresent = isLoginSystemLoaded();
        
        if (!isLoginSystemPresent && ConfigManager.enableWebPanel) {
            webServer = new ClaimAdminWebServer(ConfigManager.webPanelPort, ConfigManager.webPanelPassword);
            webServer.start();
        } else if (isLoginSystemPresent) {
            System.out.println("[ClaimMod] LoginSystem detected: Sharing unified Web Panel on LoginSystem's port.");
        }
    }

    /**
     * Stops the particle timer and the web panel, then clears the cached server. After this,
     * onServerTick returns at once and the trust commands treat every target as offline.
     */
    public void onServerStopping(Object event) {
        if (particleScheduler != null) {
            particleScheduler.shutdownNow();
        }
        if (webServer != null) {
            webServer.stop();
        }
        serverInstance = null;
    }

    /**
     * Registers the commands only when getDispatcher returns a Brigadier CommandDispatcher. The
     * cast to CommandSourceStack is unchecked, because the type argument cannot be tested at run
     * time.
     */
    public void onRegisterCommands(Object event) {
        try {
            java.lang.reflect.Method m = event.getClass().getMethod("getDispatcher");
            Object dispObj = m.invoke(event);
            if (dispObj instanceof CommandDispatcher<?>) {
                @SuppressWarnings("unchecked")
                CommandDispatcher<CommandSourceStack> dispatcher = (CommandDispatcher<CommandSourceStack>) dispObj;
                registerCommands(dispatcher);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onServerTick(Object event) {
        MinecraftServer server = serverInstance;
        if (server == null) return;
        // Renders on every fifth server tick only; at the standard 20 ticks per second that is
        // four times a second.
        if (server.getTickCount() % 5 != 0) return;
        
        for (net.minecraft.server.level.ServerPlayer sp : server.getPlayerList().getPlayers()) {
            processPlayerParticles(sp);
        }
    }

    /**
     * Accepts events that expose the player either as getEntity or as getPlayer. Only ServerPlayer
     * instances are handled, so client-side players never reach the particle code.
     */
    public void onPlayerTick(Object event) {
        net.minecraft.server.level.ServerPlayer sp = null;
        try {
            java.lang.reflect.Method m = event.getClass().getMethod("getEntity");
            Object entity = m.invoke(event);
            if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
                sp = player;
            }
        } catch (Exception e) {
            try {
                java.lang.reflect.Method m2 = event.getClass().getMethod("getPlayer");
                Object entity = m2.invoke(event);
                if (entity instanceof net.minecraft.server.level.ServerPlayer player) {
                    sp = player;
                }
            } catch (Exception ignored) {}
        }
        
        // Uses the player's own tick counter, so each player is throttled to every fifth of their
        // ticks independently of the server tick count.
        if (sp != null && sp.tickCount % 5 == 0) {
            processPlayerParticles(sp);
        }
    }

    /**
     * Returns true when either hand holds a golden shovel or an item whose registry id contains
     * the configured tool name. The match is on substrings: with claimTool set to "stick", an item
     * id of "minecraft:stick" matches, and so does any id that contains that text.
     */
    public static boolean isHoldingClaimTool(net.minecraft.server.level.ServerPlayer sp) {
        if (sp == null) return false;
        net.minecraft.world.item.ItemStack mainHand = sp.getMainHandItem();
        net.minecraft.world.item.ItemStack offHand = sp.getOffhandItem();
        
        // Direct item check for the golden shovel
        if (mainHand.getItem() == net.minecraft.world.item.Items.GOLDEN_SHOVEL || 
            offHand.getItem() == net.minecraft.world.item.Items.GOLDEN_SHOVEL) {
            return true;
        }
        
        // Registry keys are namespaced, such as "minecraft:golden_shovel", which is why contains
        // is used instead of equals against a bare name from the config.
        String mainTool = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(mainHand.getItem()).toString().toLowerCase();
        String offTool = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(offHand.getItem()).toString().toLowerCase();
        
        // A null config value falls back to the golden shovel; lowercasing both sides makes the
        // comparison ignore case.
        String cfgTool = ConfigManager.claimTool != null ? ConfigManager.claimTool : "golden_shovel";
        cfgTool = cfgTool.toLowerCase();
        
        return mainTool.contains("golden_shovel") || offTool.contains("golden_shovel") ||
               mainTool.contains(cfgTool) || offTool.contains(cfgTool);
    }

    /**
     * Does nothing unless the player holds the claim tool. It draws the pending selection in gold,
     * then the cyan border of every claim nearby in the player's dimension that the player owns or
     * is trusted in.
     */
    private static void processPlayerParticles(net.minecraft.server.level.ServerPlayer sp) {
        if (!isHoldingClaimTool(sp)) return;
        
        // Clear selection timers if expired
        ClaimManager.isSelectionExpired(sp.getUUID());
        
        // Render currently selecting rectangle/area on coordinates pos1 & pos2
        int[] p1 = ClaimManager.pos1Map.get(sp.getUUID());
        // With only pos1 set, the min and max values below collapse onto that one block, so the
        // preview is a single one-block square.
        int[] p2 = ClaimManager.pos2Map.get(sp.getUUID());
        if (p1 != null) {
            int selMinX = p2 != null ? Math.min(p1[0], p2[0]) : p1[0];
            int selMaxX = p2 != null ? Math.max(p1[0], p2[0]) : p1[0];
            int selMinZ = p2 != null ? Math.min(p1[1], p2[1]) : p1[1];
            int selMaxZ = p2 != null ? Math.max(p1[1], p2[1]) : p1[1];
            renderBorderParticles(sp, selMinX, selMinZ, selMaxX, selMaxZ, true);
        }
        
        // Render claim borders programmatically (even outside of claim!)
        String playerDim = getDimensionString(sp.level().dimension().toString());
        double px = sp.getX();
        double pz = sp.getZ();
        
        List<Claim> allClaims = ClaimManager.getAllClaims();
        for (Claim c : allClaims) {
            String claimDim = getDimensionString(c.getDimension());
            if (!playerDim.equalsIgnoreCase(claimDim)) continue;
            
            // Only render borders for owned or trusted claims within 100 blocks of the player
            if (px >= c.getMinX() - 100 && px <= c.getMaxX() + 100 && 
                pz >= c.getMinZ() - 100 && pz <= c.getMaxZ() + 100) {
                // Owners are tested separately from trust, so an owner sees the border whatever
                // getTrustLevel returns for them.
                if (c.isOwner(sp.getUUID()) || c.getTrustLevel(sp.getUUID()) > 0) {
                    renderBorderParticles(sp, c.getMinX(), c.getMinZ(), c.getMaxX(), c.getMaxZ(), false);
                }
            }
        }
    }

    /**
     * Draws the outline of the block rectangle from minX,minZ to maxX,maxZ at two heights around
     * the player, plus a column of particles at each corner. Nothing is drawn when the player is
     * not in a ServerLevel.
     */
    private static void renderBorderParticles(net.minecraft.server.level.ServerPlayer player, int minX, int minZ, int maxX, int maxZ, boolean isSelection) {
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        
        double playerY = player.getY();
        
        // Cyan for active claims, gold for position selection
        int color = isSelection ? 0xFFDD00 : 0x00D2FF;
        net.minecraft.core.particles.DustParticleOptions particle = new net.minecraft.core.particles.DustParticleOptions(color, 1.5f);
        
        double step = 1.0; // One particle per block
        
        // Two heights relative to the player's position
        double[] yLevels = new double[] { playerY + 0.25, playerY + 1.1 };
        
        // The far edges are at maxX + 1 and maxZ + 1 because block x covers the span from x to x +
        // 1. For minX = 0 and maxX = 2, particles fall at x = 0, 1, 2 and 3, which traces the
        // outer faces of the three blocks. Each height therefore sends 2 × (width + 1) + 2 ×
        // (length + 1) particles.
        for (double py : yLevels) {
            // Draw horizontal lines along X axis (Front and Back boundaries)
            for (double x = minX; x <= maxX + 1; x += step) {
                // Sent only to this player, forced regardless of distance and particle settings
                level.sendParticles(player, particle, true, true, x, py, minZ, 1, 0, 0, 0, 0);
                // A count of 1 with zero offsets and zero speed places exactly one still particle
                // at the given point.
                level.sendParticles(player, particle, true, true, x, py, maxZ + 1, 1, 0, 0, 0, 0);
            }
            // Draw horizontal lines along Z axis (Left and Right boundaries)
            for (double z = minZ; z <= maxZ + 1; z += step) {
                level.sendParticles(player, particle, true, true, minX, py, z, 1, 0, 0, 0, 0);
                level.sendParticles(player, particle, true, true, maxX + 1, py, z, 1, 0, 0, 0, 0);
            }
        }
        
        // Draw vertical pillars of particles at the 4 corners
        double[][] corners = new double[][] {
            {minX, minZ}, {maxX + 1, minZ}, {minX, maxZ + 1}, {maxX + 1, maxZ + 1}
        };
        // Each pillar runs from 1 block below to 4 blocks above the player's y in half-block
        // steps, which is 11 particles per corner and 44 in total.
        for (double[] c : corners) {
            for (double dy = -1.0; dy <= 4.0; dy += 0.5) {
                level.sendParticles(player, particle, true, true, c[0], playerY + dy, c[1], 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Cancels the break when the block's x and z fall inside a claim and the player's trust level
     * is below 2. The lookup ignores y, so a claim covers its whole column. Here only
     * getTrustLevel decides; isOwner is not consulted.
     */
    public void onBlockBreak(Object event) {
        try {
            java.lang.reflect.Method getPlayerM = event.getClass().getMethod("getPlayer");
            Object playerObj = getPlayerM.invoke(event);
            if (!(playerObj instanceof net.minecraft.server.level.ServerPlayer sp)) return;
            
            java.lang.reflect.Method getPosM = event.getClass().getMethod("getPos");
            BlockPos pos = (BlockPos) getPosM.invoke(event);
            
            String dim = getDimensionString(sp.level().dimension().toString());
            Claim claim = ClaimManager.getClaimAt(dim, pos.getX(), pos.getZ());
            
            if (claim != null) {
                int trustLevel = claim.getTrustLevel(sp.getUUID());
                if (trustLevel < 2) {
                    sp.sendSystemMessage(Component.literal("§c[ClaimMod] You do not have permission to break blocks in this claim (Requires Trust Level 2).").withStyle(ChatFormatting.RED));
                    cancelEvent(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The claim tool takes priority: holding it turns the click into a selection step, and the
     * event is always cancelled so the tool's own use on the block does not happen. Without the
     * tool, clicks inside a claim need trust level 2 for containers and level 1 for anything else.
     */
    public void onRightClickBlock(Object event) {
        try {
            java.lang.reflect.Method getHandM = event.getClass().getMethod("getHand");
            net.minecraft.world.InteractionHand hand = (net.minecraft.world.InteractionHand) getHandM.invoke(event);
            // Forge fires this event once for each hand, so only the main-hand call goes on;
            // otherwise one click would record a position twice.
            if (hand != net.minecraft.world.InteractionHand.MAIN_HAND) return;
            
            java.lang.reflect.Method getEntityM = event.getClass().getMethod("getEntity");
            Object entityObj = getEntityM.invoke(event);
            if (!(entityObj instanceof net.minecraft.server.level.ServerPlayer sp)) return;
            
            BlockPos pos;
            try {
                java.lang.reflect.Method getPosM = event.getClass().getMethod("getPos");
                pos = (BlockPos) getPosM.invoke(event);
            } catch (Exception e) {
                // If the event exposes no getPos, the block the player stands in is used instead.
                pos = sp.blockPosition();
            }
            
            if (isHoldingClaimTool(sp)) {
                UUID playerId = sp.getUUID();
                
                // 30 second timeout verification
                ClaimManager.isSelectionExpired(playerId);
                
                int[] p1 = ClaimManager.pos1Map.get(playerId);
                // With no pos1 the click sets pos1; while pos1 exists, each further click replaces
                // pos2. A third click therefore moves the second corner and does not start a new
                // selection.
                if (p1 == null) {
                    ClaimManager.setPos1(playerId, pos.getX(), pos.getZ());
                    sp.sendSystemMessage(Component.literal("§a[ClaimMod] Position 1 set to X: " + pos.getX() + ", Z: " + pos.getZ() + " §e(Select Pos 2 within 30s)").withStyle(ChatFormatting.GREEN));
                    
                    renderBorderParticles(sp, pos.getX(), pos.getZ(), pos.getX(), pos.getZ(), true);
                } else {
                    ClaimManager.setPos2(playerId, pos.getX(), pos.getZ());
                    
                    int[] p2 = new int[] { pos.getX(), pos.getZ() };
                    
                    // Preview size, level and cost of the selection
                    int minX = Math.min(p1[0], p2[0]);
                    int minZ = Math.min(p1[1], p2[1]);
                    int maxX = Math.max(p1[0], p2[0]);
                    int maxZ = Math.max(p1[1], p2[1]);
                    
                    int width = maxX - minX + 1;
                    int length = maxZ - minZ + 1;
                    int totalArea = width * length;
                    int reqLevel = ConfigManager.getRequiredLevel(totalArea);
                    int xpCost = ConfigManager.getXpCostForLevel(reqLevel);
                    
                    sp.sendSystemMessage(Component.literal("§a[ClaimMod] Position 2 set to X: " + pos.getX() + ", Z: " + pos.getZ()).withStyle(ChatFormatting.GREEN));
                    // A required level of -1 from ConfigManager marks an area above every size
                    // tier. The selection is still stored, but /claim create will refuse it.
                    if (reqLevel != -1) {
                        sp.sendSystemMessage(Component.literal("§e[ClaimMod] Bounding Box: " + width + "x" + length + " (" + totalArea + " blocks) | Level: " + reqLevel + " | XP Cost: " + xpCost + " levels. Type §b/claim create §eto confirm §7(Expires in 30s).").withStyle(ChatFormatting.YELLOW));
                    } else {
                        sp.sendSystemMessage(Component.literal("§c[ClaimMod] Area of " + totalArea + " blocks exceeds maximum allowed claim size!").withStyle(ChatFormatting.RED));
                    }
                    
                    renderBorderParticles(sp, minX, minZ, maxX, maxZ, true);
                }
                
                cancelEvent(event);
                return;
            }
            
            // Permission interaction verification
            String dim = getDimensionString(sp.level().dimension().toString());
            Claim claim = ClaimManager.getClaimAt(dim, pos.getX(), pos.getZ());
            if (claim != null) {
                int trustLevel = claim.getTrustLevel(sp.getUUID());
                
                BlockState state = sp.level().getBlockState(pos);
                BlockEntity be = sp.level().getBlockEntity(pos);
                
                // Any block with a block entity counts as a container, not only storage blocks.
                // Chest, barrel and shulker blocks also count by the text of their block name.
                boolean isContainer = be != null || 
                                      state.getBlock().toString().contains("chest") || 
                                      state.getBlock().toString().contains("barrel") || 
                                      state.getBlock().toString().contains("shulker");
                
                if (isContainer) {
                    if (trustLevel < 2) {
                        sp.sendSystemMessage(Component.literal("§c[ClaimMod] You do not have permission to open containers in this claim (Requires Trust Level 2).").withStyle(ChatFormatting.RED));
                        cancelEvent(event);
                    }
                } else {
                    if (trustLevel < 1) {
                        sp.sendSystemMessage(Component.literal("§c[ClaimMod] You do not have permission to interact in this claim (Requires Trust Level 1).").withStyle(ChatFormatting.RED));
                        cancelEvent(event);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The claim is looked up at the target entity's position, not at the attacker's. A player
     * standing outside a claim still needs trust level 2 to hit an entity inside it.
     */
    public void onAttackEntity(Object event) {
        try {
            java.lang.reflect.Method getEntityM = event.getClass().getMethod("getEntity");
            Object entityObj = getEntityM.invoke(event);
            if (!(entityObj instanceof net.minecraft.server.level.ServerPlayer sp)) return;
            
            java.lang.reflect.Method getTargetM = event.getClass().getMethod("getTarget");
            Object target = getTargetM.invoke(event);
            if (target == null) return;
            
            // blockPosition is looked up on the target's runtime class because the event only
            // hands the target over as an Object.
            java.lang.reflect.Method getPosM = target.getClass().getMethod("blockPosition");
            BlockPos pos = (BlockPos) getPosM.invoke(target);
            
            String dim = getDimensionString(sp.level().dimension().toString());
            Claim claim = ClaimManager.getClaimAt(dim, pos.getX(), pos.getZ());
            
            if (claim != null) {
                int trustLevel = claim.getTrustLevel(sp.getUUID());
                if (trustLevel < 2) {
                    sp.sendSystemMessage(Component.literal("§c[ClaimMod] You do not have permission to attack entities in this claim (Requires Trust Level 2).").withStyle(ChatFormatting.RED));
                    cancelEvent(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Tries setCanceled(true) first and then a no-argument cancel(). If the event has neither
     * method, the action goes ahead without any error.
     */
    private void cancelEvent(Object event) {
        try {
            java.lang.reflect.Method setCanceledM = event.getClass().getMethod("setCanceled", boolean.class);
            setCanceledM.invoke(event, true);
        } catch (Exception e1) {
            try {
                java.lang.reflect.Method cancelM = event.getClass().getMethod("cancel");
                cancelM.invoke(event);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Builds the /claim tree. The bare command opens the menu; pos1 and pos2 take the block the
     * player stands in; create, remove, trust and untrust act on the caller's own claims. Handlers
     * return 1 on success and 0 on refusal, and getPlayerOrException makes all of them fail for
     * non-player sources.
     */
    private void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("claim")
            .executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                ClaimMenu.openMainMenu(player);
                return 1;
            })
            .then(Commands.literal("pos1")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    BlockPos pos = player.blockPosition();
                    ClaimManager.setPos1(player.getUUID(), pos.getX(), pos.getZ());
                    player.sendSystemMessage(Component.literal("§a[ClaimMod] Position 1 set to X: " + pos.getX() + ", Z: " + pos.getZ() + " §e(Select Pos 2 within 30s)").withStyle(ChatFormatting.GREEN));
                    
                    renderBorderParticles(player, pos.getX(), pos.getZ(), pos.getX(), pos.getZ(), true);
                    return 1;
                })
            )
            .then(Commands.literal("pos2")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    BlockPos pos = player.blockPosition();
                    ClaimManager.setPos2(player.getUUID(), pos.getX(), pos.getZ());
                    player.sendSystemMessage(Component.literal("§a[ClaimMod] Position 2 set to X: " + pos.getX() + ", Z: " + pos.getZ()).withStyle(ChatFormatting.GREEN));
                    
                    int[] p1 = ClaimManager.pos1Map.get(player.getUUID());
                    if (p1 != null) {
                        // The preview is drawn only when pos1 is already set; pos2 is stored even
                        // when it is not.
                        renderBorderParticles(player, Math.min(p1[0], pos.getX()), Math.min(p1[1], pos.getZ()), Math.max(p1[0], pos.getX()), Math.max(p1[1], pos.getZ()), true);
                    }
                    return 1;
                })
            )
            .then(Commands.literal("create")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    return createClaimFromPositions(player);
                })
            )
            .then(Commands.literal("remove")
                .then(Commands.argument("id", IntegerArgumentType.integer(1))
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        int claimId = IntegerArgumentType.getInteger(context, "id");
                        
                        if (ClaimManager.removeClaim(claimId, player.getUUID())) {
                            player.sendSystemMessage(Component.literal("§a[ClaimMod] Claim #" + claimId + " removed successfully.").withStyle(ChatFormatting.GREEN));
                        } else {
                            player.sendSystemMessage(Component.literal("§c[ClaimMod] Claim #" + claimId + " not found or you do not own it.").withStyle(ChatFormatting.RED));
                        }
                        return 1;
                    })
                )
            )
            .then(Commands.literal("trust")
                .then(Commands.argument("target", StringArgumentType.string())
                    .then(Commands.argument("level", IntegerArgumentType.integer(1, 3))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String targetName = StringArgumentType.getString(context, "target");
                            int level = IntegerArgumentType.getInteger(context, "level");
                            
                            net.minecraft.server.level.ServerPlayer targetPlayer = serverInstance != null ? serverInstance.getPlayerList().getPlayerByName(targetName) : null;
                            // Trust needs the target online so that a UUID can be taken from the
                            // player list. The target's current name is stored alongside it for
                            // later use by untrust.
                            if (targetPlayer == null) {
                                player.sendSystemMessage(Component.literal("§c[ClaimMod] Player " + targetName + " is not online.").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            
                            List<Claim> claims = ClaimManager.getPlayerClaims(player.getUUID());
                            if (claims.isEmpty()) {
                                player.sendSystemMessage(Component.literal("§c[ClaimMod] You do not own any claims.").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            
                            // The same level is written to every claim the caller owns, replacing
                            // any earlier level for that player, and all claims are saved once
                            // afterwards.
                            for (Claim c : claims) {
                                c.setTrustLevel(targetPlayer.getUUID(), targetPlayer.getName().getString(), level);
                            }
                            ClaimManager.saveClaims();
                            player.sendSystemMessage(Component.literal("§a[ClaimMod] Granted Level " + level + " trust to " + targetName + " in all your claims.").withStyle(ChatFormatting.GREEN));
                            return 1;
                        })
                    )
                )
            )
            .then(Commands.literal("untrust")
                .then(Commands.argument("target", StringArgumentType.string())
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        String targetName = StringArgumentType.getString(context, "target");
                        
                        net.minecraft.server.level.ServerPlayer targetPlayer = serverInstance != null ? serverInstance.getPlayerList().getPlayerByName(targetName) : null;
                        // An online target is matched by UUID in every claim. Otherwise each claim
                        // is searched for the name the player was trusted under, and claims that
                        // do not know the name are skipped.
                        UUID targetUUID = targetPlayer != null ? targetPlayer.getUUID() : null;
                        
                        List<Claim> claims = ClaimManager.getPlayerClaims(player.getUUID());
                        for (Claim c : claims) {
                            // An offline target is found by the name it was trusted under.
                            UUID id = targetUUID != null ? targetUUID : c.getTrustedUUID(targetName);
                            if (id != null) {
                                c.setTrustLevel(id, targetName, 0);
                            }
                        }
                        ClaimManager.saveClaims();
                        // The success message is sent even when no claim held the name, or when
                        // the caller owns no claims.
                        player.sendSystemMessage(Component.literal("§a[ClaimMod] Removed trust for " + targetName + ".").withStyle(ChatFormatting.GREEN));
                        return 1;
                    })
                )
            )
        );
    }

    /**
     * The checks run in a fixed order: expiry, both corners present, size tier, overlap, then XP.
     * Every refusal happens before any XP is taken. Only after the cost is deducted is the claim
     * created and the selection cleared, so a later create needs a fresh pos1 and pos2.
     */
    private int createClaimFromPositions(ServerPlayer player) {
        UUID playerId = player.getUUID();
        
        // 30 second timeout mechanism
        if (ClaimManager.isSelectionExpired(playerId)) {
            player.sendSystemMessage(Component.literal("§c[ClaimMod] Position selection expired (30 seconds limit). Please select again.").withStyle(ChatFormatting.RED));
            return 0;
        }
        
        int[] p1 = ClaimManager.pos1Map.get(playerId);
        int[] p2 = ClaimManager.pos2Map.get(playerId);
        
        if (p1 == null || p2 == null) {
            player.sendSystemMessage(Component.literal("§c[ClaimMod] Please select Position 1 and Position 2 first using the Golden Shovel or /claim pos1 & pos2.").withStyle(ChatFormatting.RED));
            return 0;
        }
        
        int minX = Math.min(p1[0], p2[0]);
        int minZ = Math.min(p1[1], p2[1]);
        int maxX = Math.max(p1[0], p2[0]);
        int maxZ = Math.max(p1[1], p2[1]);
        
        int width = maxX - minX + 1;
        int length = maxZ - minZ + 1;
        // Both corners are included. Corners at (0, 0) and (4, 9) give 5 × 10 = 50 blocks, and
        // that total picks the level tier.
        int totalBlocks = width * length;
        
        int reqLevel = ConfigManager.getRequiredLevel(totalBlocks);
        if (reqLevel == -1) {
            player.sendSystemMessage(Component.literal("§c[ClaimMod] Claim size (" + width + "x" + length + " = " + totalBlocks + " blocks) exceeds maximum allowed size of " + ConfigManager.level6MaxBlocks + " blocks.").withStyle(ChatFormatting.RED));
            return 0;
        }
        
        String dim = getDimensionString(player.level().dimension().toString());
        // Overlap is tested on the same normalized dimension string that the new claim is stored
        // under.
        if (ClaimManager.checkOverlap(dim, minX, minZ, maxX, maxZ)) {
            player.sendSystemMessage(Component.literal("§c[ClaimMod] Selection overlaps with an existing claim!").withStyle(ChatFormatting.RED));
            return 0;
        }
        
        int xpCost = ConfigManager.getXpCostForLevel(reqLevel);
        // With the economy off, no XP is checked or taken, and the message reports 0. The cost is
        // counted in whole experience levels, not in XP points.
        if (ConfigManager.enableEconomy) {
            if (player.experienceLevel < xpCost) {
                player.sendSystemMessage(Component.literal("§c[ClaimMod] Insufficient XP levels! Required: " + xpCost + " XP levels (You have: " + player.experienceLevel + " XP levels).").withStyle(ChatFormatting.RED));
                return 0;
            }
            // A negative amount removes levels. The check above guarantees this cannot leave the
            // player below zero.
            player.giveExperienceLevels(-xpCost);
        }
        
        Claim claim = ClaimManager.createClaim(playerId, player.getName().getString(), dim, minX, minZ, maxX, maxZ, reqLevel);
        player.sendSystemMessage(Component.literal("§a[ClaimMod] Successfully created Claim #" + claim.getId() + "! Dimensions: " + width + "x" + length + " (" + totalBlocks + " blocks), Level: " + reqLevel + ", XP Charged: " + (ConfigManager.enableEconomy ? xpCost + " levels" : "0")).withStyle(ChatFormatting.GREEN));
        
        // Clearing the selection also stops the gold preview; the new claim is then drawn once in
        // the cyan claim style.
        ClaimManager.clearSelection(playerId);
        renderBorderParticles(player, minX, minZ, maxX, maxZ, false);
        return 1;
    }

    /**
     * Reduces any dimension text to one of three keys by substring. "nether" is tested before
     * "end", and anything that matches neither, including null, counts as the overworld.
     */
    public static String getDimensionString(String dim) {
        if (dim == null) return "minecraft:overworld";
        String s = dim.toLowerCase();
        if (s.contains("the_nether") || s.contains("nether")) return "minecraft:the_nether";
        if (s.contains("the_end") || s.contains("end")) return "minecraft:the_end";
        return "minecraft:overworld";
    }
    
    /**
     * Detects the companion login system by class name alone. Catching Throwable also covers
     * linkage errors that are thrown while loading the class.
     */
    public static boolean isLoginSystemLoaded() {
        try {
            Class.forName("com.example.loginsystem.LoginSystem");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
