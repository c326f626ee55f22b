// Stand-in for the Bukkit API: a player right-clicking an entity; cancelled, the entity is left as it was.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerInteractEntityEvent {
	private final Player player;
	private final Object clicked;
	private boolean cancelled;

	public PlayerInteractEntityEvent(Player player, Object clicked) {
		this.player = player;
		this.clicked = clicked;
	}

	public Player getPlayer() {
		return player;
	}

	public Object getRightClicked() {
		return clicked;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
