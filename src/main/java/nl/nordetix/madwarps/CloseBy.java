package nl.nordetix.madwarps;

/**
 * What to do when other players are nearby on warp
 */
public enum CloseBy {

	/**
	 * The warp is refused and the player has to wait for a cooldown before trying again
	 */
	STOP, 
	
	/**
	 * The warp happens after a delay, and is aborted when the player moves in the meantime
	 */
	WARMUP;
	
}
