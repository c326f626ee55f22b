// Stand-in for the Bukkit API: an object stream that writes each ItemStack as its serialized map.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.bukkit.inventory.ItemStack;

public class BukkitObjectOutputStream extends ObjectOutputStream {
	public BukkitObjectOutputStream(OutputStream out) throws IOException {
		super(out);
		enableReplaceObject(true);
	}

	@Override
	protected Object replaceObject(Object obj) {
		return obj instanceof ItemStack ? ((ItemStack) obj).serialize() : obj;
	}
}
