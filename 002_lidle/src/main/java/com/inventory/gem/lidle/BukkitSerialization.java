package com.inventory.gem.lidle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Turns the item array of an inventory into one base64 string, as kept in the inventory files,
 * and back.
 */
public class BukkitSerialization
{
	/**
	 * Writes the array's length, then every slot, empty ones as null. Writing to memory does not
	 * fail, so no checked exception is declared.
	 */
	public static String itemStackArrayToBase64(ItemStack[] items)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		
		try(BukkitObjectOutputStream output = new BukkitObjectOutputStream(bytes))
		{
			// The length goes first so that reading can size the array, trailing empty slots
			// included.
			output.writeInt(items.length);
			for(int i = 0; i < items.length; i++)
			{
				output.writeObject(items[i]);
			}
		}
		catch(IOException e)
		{
			throw new IllegalStateException("Could not write the items", e);
		}
		// Taken only after the try has closed the stream, which flushes its buffered bytes into
		// the array.
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}
	
	/**
	 * Gives back an array of the same length with the same items. Text that is not such a string
	 * throws IOException.
	 */
	public static ItemStack[] itemStackArrayFromBase64(String data) throws IOException
	{
		// Text that is not valid base64 makes the decoder throw IllegalArgumentException, which is
		// caught below.
		try(BukkitObjectInputStream input = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data))))
		{
			ItemStack[] items = new ItemStack[input.readInt()];
			
			for(int i = 0; i < items.length; i++)
			{
				// Any other kind of object gives ClassCastException, which is also turned into
				// IOException.
				items[i] = (ItemStack)input.readObject();
			}
			return items;
		}
		catch(ClassNotFoundException | ClassCastException | IllegalArgumentException e)
		{
			throw new IOException("Could not read the items", e);
		}
	}
}
