/*
 * Draws a picture in chat as eight rows of eight block characters, each coloured with the closest
 * of sixteen colours through that colour's hex code, with optional text added after each row and
 * every row sent to the player as its own message.
 */
package org.spigotmc.Zexen.MotdJoin;

import java.awt.image.BufferedImage;

import org.bukkit.entity.Player;

public class Image {
	// The 16 chat colours, §0 to §f
	private static final int[] COLORS = { 0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
			0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF };
	private final String[] lines = new String[8];
	
	public Image(BufferedImage image) {
		for (int y = 0; y < 8; y++) {
			lines[y] = "";
			if (image != null) {
				for (int x = 0; x < 8; x++) {
					// Samples the top-left pixel of each eighth of the image: for x = 3 on a
					// 64-wide image, 3 * 64 / 8 reads column 24.
					lines[y] += "§" + Integer.toHexString(nearest(image.getRGB(x * image.getWidth() / 8, y * image.getHeight() / 8))) + "\u2588";
				}
				lines[y] += "§r ";
			}
		}
	}
	
	private static int nearest(int rgb) {
		int best = 0;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < COLORS.length; i++) {
			long distance = 0;
			for (int shift = 0; shift < 24; shift += 8) {
				// Squared distance summed over the blue, green and red bytes, with alpha ignored;
				// on a tie the earlier colour wins.
				int d = (rgb >> shift & 0xFF) - (COLORS[i] >> shift & 0xFF);
				distance += d * d;
			}
			if (distance < bestDistance) {
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}
	
	public Image appendText(String... text) {
		for (int i = 0; i < text.length && i < lines.length; i++) {
			lines[i] += text[i];
		}
		return this;
	}
	
	public void sendPlayer(Player player) {
		for (String line : lines) {
			player.sendMessage(line);
		}
	}
	
}
