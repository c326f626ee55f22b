// Stand-in for the Bukkit API: a stack of one material, with a display name and lore in its meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private final int amount;
	private ItemMeta meta = new ItemMeta();

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	/**
	 * This gives a meta even for AIR, where Bukkit gives null.
	 */
	public ItemMeta getItemMeta() {
		return meta.copy();
	}

	public void setItemMeta(ItemMeta meta) {
		this.meta = meta.copy();
	}

	/** The same type, name and lore; the amount aside. */
	public boolean isSimilar(ItemStack other) {
		return other != null && type == other.type && meta.equals(other.meta);
	}

	@Override
	public ItemStack clone() {
		ItemStack copy = new ItemStack(type, amount);
		copy.setItemMeta(meta);
		return copy;
	}

	/** The stack as a map of plain values, marked with "==", for YAML files and object streams. */
	public Map<String, Object> serialize() {
		Map<String, Object> map = new LinkedHashMap<>();
		// Bukkit adds "==" in its YAML serializer, not in serialize.
		map.put("==", "org.bukkit.inventory.ItemStack");
		map.put("type", type.name());
		map.put("amount", amount);
		if (meta.getDisplayName() != null) {
			map.put("display-name", meta.getDisplayName());
		}
		if (meta.getLore() != null) {
			map.put("lore", meta.getLore());
		}
		return map;
	}

	/** A map that serialize wrote gives its ItemStack back; any other value is returned as it is. */
	public static Object deserialize(Object value) {
		if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey("==")) {
			return value;
		}
		Map<?, ?> map = (Map<?, ?>) value;
		ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
		item.meta.setDisplayName((String) map.get("display-name"));
		@SuppressWarnings("unchecked")
		List<String> lore = (List<String>) map.get("lore");
		item.meta.setLore(lore);
		return item;
	}
}
