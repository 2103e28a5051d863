// Stand-in for Minecraft's ServerLevel: a dimension on the server. Particles sent to a player are
// counted on that player (the stand-in renderer).
package net.minecraft.server.level;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(String dimension) {
        super(dimension);
    }

    public boolean sendParticles(ServerPlayer player, DustParticleOptions particle, boolean overrideLimiter, boolean alwaysShow,
                                 double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        // Distance is not checked here; Minecraft skips players more than 32 blocks away, or 512
        // with overrideLimiter.
        if (player.level() != this) return false;
        player.particlesReceived += count;
        return true;
    }
}
