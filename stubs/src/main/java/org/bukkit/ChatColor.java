// Stand-in for the Bukkit server: the game's format marks, each written as '\u00a7' and its code character.
package org.bukkit;

public enum ChatColor {
	GOLD('6'), WHITE('f'), RED('c'), GRAY('7'), ITALIC('o'), DARK_GREEN('2'), DARK_RED('4'), YELLOW('e'), DARK_GRAY('8');

	private static final char MARK = '\u00a7';
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return MARK + String.valueOf(code);
	}

	/** Turns the given mark into the format mark wherever a code character follows it. */
	public static String translateAlternateColorCodes(char mark, String text) {
		return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(mark)) + "(?=[0-9a-fk-or])",
				String.valueOf(MARK));
	}

	/** Drops every format mark and the character after it. */
	public static String stripColor(String text) {
		return text.replaceAll("(?s)" + MARK + ".", "");
	}
}
