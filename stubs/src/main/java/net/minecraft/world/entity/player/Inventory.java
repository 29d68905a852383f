// Stand-in for Minecraft's Inventory: 36 slots, 0-8 the hotbar.
package net.minecraft.world.entity.player;

import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    public int selected;

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    /**
     * 36 here, with no armor or off-hand slots, unlike Minecraft's inventory, which counts 41.
     */
    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public ItemStack getSelected() {
        return items[selected];
    }

    public boolean hasAnyOf(Set<Item> wanted) {
        for (ItemStack stack : items) {
            if (!stack.isEmpty() && wanted.contains(stack.getItem())) {
                return true;
            }
        }
        return false;
    }

    /** Nothing watches the stand-in's inventory, so there is no one to tell. */
    public void setChanged() {
    }
}
