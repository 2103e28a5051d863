// Stand-in for Minecraft's BuiltInRegistries: the item registry, keyed by "namespace:name" ids.
package net.minecraft.core.registries;

import net.minecraft.world.item.Item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BuiltInRegistries {
    public static final ItemRegistry ITEM = new ItemRegistry();

    public static class ItemRegistry {
        private final Map<String, Item> items = new ConcurrentHashMap<>();

        /** The item of that id; a name without namespace is a "minecraft:" one. */
        public Item get(String id) {
            // An unknown id makes a new item here; Minecraft's item registry gives air.
            return items.computeIfAbsent(id.contains(":") ? id : "minecraft:" + id, Item::new);
        }

        public String getKey(Item item) {
            return item.toString();
        }
    }
}
