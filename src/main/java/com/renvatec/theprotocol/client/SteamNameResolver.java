package com.renvatec.theprotocol.client;

import com.renvatec.theprotocol.ProtocolMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Gathers names from the Steam installs' loginusers.vdf persona entries and from each userdata
 * account's localconfig.vdf friends block.
 */
public final class SteamNameResolver {
	private static final Pattern PERSONA_PATTERN = Pattern.compile("\"PersonaName\"\\s*\"([^\"]+)\"");
	private static final Pattern FRIEND_NAME_PATTERN = Pattern.compile("\"name\"\\s*\"([^\"]+)\"");

	private SteamNameResolver() {
	}

	/**
	 * The set drops exact duplicates and keeps first-seen order. Returns the single name "USER"
	 * only when nothing usable was found.
	 */
	public static List<String> resolveNamesOrDefault() {
		Set<String> names = new LinkedHashSet<>();
		for (Path steamRoot : steamRoots()) {
			collectFromLoginUsers(steamRoot.resolve("config").resolve("loginusers.vdf"), names);
			collectFromUserData(steamRoot.resolve("userdata"), names);
		}

		if (names.isEmpty()) {
			return List.of("USER");
		}

		return new ArrayList<>(names);
	}

	private static List<Path> steamRoots() {
		String pf86 = System.getenv("ProgramFiles(x86)");
		String pf = System.getenv("ProgramFiles");
		// Both install roots are always checked. A missing environment variable falls back to the
		// usual default path.
		return List.of(
				pf86 == null ? Path.of("C:\\Program Files (x86)\\Steam") : Path.of(pf86, "Steam"),
				pf == null ? Path.of("C:\\Program Files\\Steam") : Path.of(pf, "Steam"));
	}

	private static void collectFromLoginUsers(Path loginusers, Set<String> out) {
		if (!Files.exists(loginusers)) {
			return;
		}

		try {
			String content = Files.readString(loginusers, StandardCharsets.UTF_8);
			Matcher matcher = PERSONA_PATTERN.matcher(content);
			while (matcher.find()) {
				addSanitized(out, matcher.group(1));
			}
		} catch (IOException ignored) {
			ProtocolMod.LOGGER.debug("Failed to read Steam loginusers at {}", loginusers);
		}
	}

	private static void collectFromUserData(Path userdataRoot, Set<String> out) {
		if (!Files.isDirectory(userdataRoot)) {
			return;
		}

		try (Stream<Path> users = Files.list(userdataRoot)) {
			users.filter(Files::isDirectory).forEach(userDir -> {
				Path localconfig = userDir.resolve("config").resolve("localconfig.vdf");
				collectFromLocalConfig(localconfig, out);
			});
		} catch (IOException ignored) {
			ProtocolMod.LOGGER.debug("Failed to list userdata folders at {}", userdataRoot);
		}
	}

	// Tracks brace depth so that names are only collected inside the "friends" block.
	private static void collectFromLocalConfig(Path localconfig, Set<String> out) {
		if (!Files.exists(localconfig)) {
			return;
		}
		try (BufferedReader reader = Files.newBufferedReader(localconfig, StandardCharsets.UTF_8)) {
			String line;
			boolean waitingFriendsOpen = false;
			boolean inFriendsBlock = false;
			int depth = 0;
			int friendsDepth = -1;

			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.startsWith("\"friends\"")) {
					waitingFriendsOpen = true;
				}

				int opens = countChar(trimmed, '{');
				int closes = countChar(trimmed, '}');

				// friendsDepth is the depth right after the opening brace. For example, "friends"
				// at depth 2 gives friendsDepth 3, and the block ends when a "}" brings depth back
				// to 2.
				if (waitingFriendsOpen && opens > 0) {
					depth += opens;
					inFriendsBlock = true;
					friendsDepth = depth;
					waitingFriendsOpen = false;
					Matcher matcher = FRIEND_NAME_PATTERN.matcher(trimmed);
					while (matcher.find()) {
						addSanitized(out, matcher.group(1));
					}
					depth = Math.max(0, depth - closes);
					continue;
				}

				// Names are matched before this line's braces are counted, so a line that also
				// closes the block still contributes its names.
				if (inFriendsBlock) {
					Matcher matcher = FRIEND_NAME_PATTERN.matcher(trimmed);
					while (matcher.find()) {
						addSanitized(out, matcher.group(1));
					}
				}

				depth += opens;
				// Clamped at zero so stray closing braces cannot push the depth negative.
				depth = Math.max(0, depth - closes);

				if (inFriendsBlock && depth < friendsDepth) {
					inFriendsBlock = false;
					friendsDepth = -1;
				}
			}
		} catch (IOException ignored) {
			ProtocolMod.LOGGER.debug("Failed to parse localconfig at {}", localconfig);
		}
	}

	private static int countChar(String value, char c) {
		int count = 0;
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	private static void addSanitized(Set<String> out, String raw) {
		String sanitized = sanitize(raw);
		// "USER" in any case is rejected, so the fallback value is never returned as a found name.
		if (!sanitized.isEmpty() && !sanitized.equalsIgnoreCase("USER")) {
			out.add(sanitized);
		}
	}

	/**
	 * Control whitespace becomes spaces, runs collapse, and the result is capped at 20 chars;
	 * "Ann\t\tLee" becomes "Ann Lee".
	 */
	private static String sanitize(String input) {
		String normalized = input.replaceAll("[\\r\\n\\t]", " ").trim();
		normalized = normalized.replaceAll("\\s{2,}", " ");
		if (normalized.length() > 20) {
			normalized = normalized.substring(0, 20).trim();
		}
		return normalized;
	}
}
