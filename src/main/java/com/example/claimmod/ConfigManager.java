/*
 * Fills public static settings from config/claimmod.properties by reflection: each public field
 * named as a key is parsed as int, boolean or string by the field's type, and fields without a key
 * keep their values. With no file, every public field's current value is written out as key=value.
 * getRequiredLevel maps a block count to a tier from 1 to 6, and getXpCostForLevel maps a tier to
 * its XP cost; both read the fields on each call, so loaded values apply.
 */
package com.example.claimmod;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * config/claimmod.properties: one key for each public static field below, named as the field.
 * A missing file is written with the defaults.
 */
public class ConfigManager {
    private static final File CONFIG_FILE = new File("config/claimmod.properties");

    public static boolean enableWebPanel = true;
    public static int webPanelPort = 8085;
    public static String webPanelPassword = "changeme";
    public static String claimTool = "minecraft:golden_shovel";
    public static boolean enableEconomy = true;

    // Claim tiers: the largest area (in blocks) of each level, ascending, and its XP cost in levels.
    public static int level1MaxBlocks = 256;
    public static int level2MaxBlocks = 1024;
    public static int level3MaxBlocks = 4096;
    public static int level4MaxBlocks = 10000;
    public static int level5MaxBlocks = 25600;
    public static int level6MaxBlocks = 65536;
    public static int level1XpCost = 5;
    public static int level2XpCost = 10;
    public static int level3XpCost = 20;
    public static int level4XpCost = 30;
    public static int level5XpCost = 40;
    public static int level6XpCost = 50;

    public static void loadConfig() {
        try {
            Properties props = new Properties();
            if (CONFIG_FILE.exists()) {
                try (Reader reader = Files.newBufferedReader(CONFIG_FILE.toPath(), StandardCharsets.UTF_8)) {
                    props.load(reader);
                }
                // getFields returns only public fields, so the private CONFIG_FILE is never read
                // or written.
                for (Field f : ConfigManager.class.getFields()) {
                    String value = props.getProperty(f.getName());
                    if (value == null) continue;
                    // Trimmed because Properties keeps trailing spaces in a value.
                    value = value.trim();
                    // A value that is not a number throws, which ends this loop. Fields not yet
                    // reached keep their previous values, and getFields gives no fixed order.
                    if (f.getType() == int.class) f.setInt(null, Integer.parseInt(value));
                    else if (f.getType() == boolean.class) f.setBoolean(null, Boolean.parseBoolean(value));
                    else f.set(null, value);
                }
                System.out.println("[ClaimMod] Config loaded from " + CONFIG_FILE);
            } else {
                CONFIG_FILE.getParentFile().mkdirs();
                try (Writer writer = Files.newBufferedWriter(CONFIG_FILE.toPath(), StandardCharsets.UTF_8)) {
                    writer.write("# ClaimMod config\n");
                    // Values are written as they stand, one per line, in the order getFields
                    // gives.
                    for (Field f : ConfigManager.class.getFields()) writer.write(f.getName() + "=" + f.get(null) + "\n");
                }
                System.out.println("[ClaimMod] Default config written to " + CONFIG_FILE);
            }
        } catch (Exception e) {
            System.out.println("[ClaimMod] Could not read config " + CONFIG_FILE + ": " + e);
        }
    }

    /** The lowest level whose max block count holds the area; -1 past level 6. */
    public static int getRequiredLevel(int totalBlocks) {
        // Tiers are checked from level 1 upward. With the defaults, 50 blocks gives 1, 257 gives
        // 2, 65536 gives 6 and 65537 gives -1.
        int[] maxBlocks = { level1MaxBlocks, level2MaxBlocks, level3MaxBlocks, level4MaxBlocks, level5MaxBlocks, level6MaxBlocks };
        for (int i = 0; i < maxBlocks.length; i++) {
            if (totalBlocks <= maxBlocks[i]) return i + 1;
        }
        return -1;
    }

    /** That level's cost in XP levels; 0 for no level. */
    public static int getXpCostForLevel(int level) {
        int[] costs = { level1XpCost, level2XpCost, level3XpCost, level4XpCost, level5XpCost, level6XpCost };
        // Level 0 or -1 (no tier) costs 0.
        return level >= 1 && level <= costs.length ? costs[level - 1] : 0;
    }
}
