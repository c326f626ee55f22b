// Stand-in for the Bukkit API: an object stream that reads back what BukkitObjectOutputStream wrote.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import org.bukkit.inventory.ItemStack;

public class BukkitObjectInputStream extends ObjectInputStream {
	public BukkitObjectInputStream(InputStream in) throws IOException {
		super(in);
		enableResolveObject(true);
	}

	@Override
	protected Object resolveObject(Object obj) {
		return ItemStack.deserialize(obj);
	}
}
