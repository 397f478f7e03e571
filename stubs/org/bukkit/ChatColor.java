/*
 * Stand-in for Bukkit's ChatColor, part of the stand-in server in stubs/: colour codes in chat.
 */
package org.bukkit;

public class ChatColor {

	/**
	 * The character that starts a colour or format code in chat
	 */
	public static final char COLOR_CHAR = '\u00A7';

	/**
	 * Turns each altColorChar that is followed by a code character into COLOR_CHAR
	 */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		char[] chars = textToTranslate.toCharArray();
		for(int i = 0; i < chars.length - 1; i++) {
			if(chars[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) > -1) {
				chars[i] = COLOR_CHAR;
				chars[i + 1] = Character.toLowerCase(chars[i + 1]);
			}
		}
		return new String(chars);
	}
}
