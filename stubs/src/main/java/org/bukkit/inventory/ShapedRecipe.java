// Stand-in for the Bukkit API: a 3x3 crafting recipe of keyed ingredients.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public class ShapedRecipe {
	private final ItemStack result;
	private final Map<Character, Material> ingredients = new HashMap<>();
	private String[] shape;

	public ShapedRecipe(ItemStack result) {
		this.result = result.clone();
	}

	/**
	 * The shape must have three rows of three keys for matches; Bukkit also takes shorter shapes.
	 */
	public ShapedRecipe shape(String... shape) {
		this.shape = shape;
		return this;
	}

	public ShapedRecipe setIngredient(char key, Material ingredient) {
		ingredients.put(key, ingredient);
		return this;
	}

	public ItemStack getResult() {
		return result.clone();
	}

	/** Whether the grid, row by row, holds the shape's ingredients; a key with none is AIR. */
	public boolean matches(Material[] grid) {
		for (int i = 0; i < 9; i++) {
			if (grid[i] != ingredients.getOrDefault(shape[i / 3].charAt(i % 3), Material.AIR)) {
				return false;
			}
		}
		return true;
	}
}
