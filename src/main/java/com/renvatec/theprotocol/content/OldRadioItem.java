package com.renvatec.theprotocol.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * Channel and power live in the stack's custom-data tag, so each radio stack keeps its own state.
 */
public final class OldRadioItem extends Item {
	private static final String TAG_CHANNEL = "protocol_channel";
	private static final String TAG_POWER = "protocol_power";
	private static final int MAX_CHANNEL = 3;

	public OldRadioItem(Properties properties) {
		super(properties);
	}

	public static int getChannel(ItemStack stack) {
		CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = data.copyTag();
		// A missing tag reads as 0, and stored values outside 0..3 are clamped, so callers always
		// get a valid channel.
		return Mth.clamp(tag.getInt(TAG_CHANNEL), 0, MAX_CHANNEL);
	}

	public static boolean isPowered(ItemStack stack) {
		CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = data.copyTag();
		// A stack without a power entry counts as on, so a new radio starts powered.
		return !tag.contains(TAG_POWER) || tag.getBoolean(TAG_POWER);
	}

	/**
	 * Main hand is checked before off hand. Returns -1 when no powered radio is held.
	 */
	public static int getActiveChannel(Player player) {
		for (InteractionHand hand : InteractionHand.values()) {
			ItemStack stack = player.getItemInHand(hand);
			if (stack.is(ProtocolItems.OLD_RADIO.get()) && isPowered(stack)) {
				return getChannel(stack);
			}
		}
		return -1;
	}

	public static String channelName(int channel) {
		return switch (channel) {
			case 0 -> "CIVIL DEFENSE";
			case 1 -> "DISTRESS BAND";
			case 2 -> "FRIENDLINE";
			case 3 -> "NULL FREQUENCY";
			default -> "UNKNOWN";
		};
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);

		// Sneak-use only toggles power and leaves the channel unchanged.
		if (player.isShiftKeyDown()) {
			boolean nextPower = !isPowered(stack);
			CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(TAG_POWER, nextPower));
			// Messages are shown only on the client. The tag update and the sound run on both
			// sides.
			if (level.isClientSide) {
				player.displayClientMessage(Component.translatable(
						nextPower ? "item.theprotocol.old_radio.power_on" : "item.theprotocol.old_radio.power_off")
						.withStyle(nextPower ? ChatFormatting.GREEN : ChatFormatting.RED), true);
			}
			playUiSound(player, nextPower ? "minecraft:block.note_block.pling" : "minecraft:block.lever.click",
					0.8F, nextPower ? 1.2F : 0.6F);
			return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
		}

		if (!isPowered(stack)) {
			if (level.isClientSide) {
				player.displayClientMessage(Component.translatable("item.theprotocol.old_radio.off_hint")
						.withStyle(ChatFormatting.GRAY), true);
			}
			playUiSound(player, "minecraft:block.lever.click", 0.6F, 0.5F);
			return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
		}

		// Cycles 0→1→2→3→0; channel 3 gives (3 + 1) % 4 = 0.
		int nextChannel = (getChannel(stack) + 1) % (MAX_CHANNEL + 1);
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(TAG_CHANNEL, nextChannel));

		if (level.isClientSide) {
			player.displayClientMessage(Component.translatable("item.theprotocol.old_radio.channel_switch",
					channelName(nextChannel)).withStyle(ChatFormatting.AQUA), true);
			// Uses one translation key per channel, e.g. channel_line.2. This line goes to chat,
			// not the action bar.
			player.displayClientMessage(Component.translatable("item.theprotocol.old_radio.channel_line." + nextChannel)
					.withStyle(ChatFormatting.DARK_GRAY), false);
		}

		String sound = switch (nextChannel) {
			case 0 -> "minecraft:block.note_block.chime";
			case 1 -> "minecraft:entity.lightning_bolt.thunder";
			case 2 -> "minecraft:entity.enderman.ambient";
			case 3 -> "minecraft:block.respawn_anchor.charge";
			// Never reached, since nextChannel is always 0..3.
			default -> "minecraft:block.note_block.pling";
		};
		playUiSound(player, sound, 0.55F, 0.85F);

		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
			TooltipFlag tooltipFlag) {
		tooltipComponents.add(Component.translatable("item.theprotocol.old_radio.tooltip")
				.withStyle(ChatFormatting.GRAY));
		tooltipComponents.add(Component.translatable("item.theprotocol.old_radio.tooltip.controls")
				.withStyle(ChatFormatting.DARK_GRAY));
		tooltipComponents.add(Component.translatable("item.theprotocol.old_radio.tooltip.channel",
				channelName(getChannel(stack))).withStyle(ChatFormatting.AQUA));
		tooltipComponents.add(Component.translatable(
				isPowered(stack)
						? "item.theprotocol.old_radio.tooltip.power_on"
						: "item.theprotocol.old_radio.tooltip.power_off")
				.withStyle(ChatFormatting.GRAY));
	}

	/**
	 * An unparsable id or an unregistered sound plays nothing.
	 */
	private static void playUiSound(Player player, String soundId, float volume, float pitch) {
		ResourceLocation id = ResourceLocation.tryParse(soundId);
		if (id == null) {
			return;
		}
		BuiltInRegistries.SOUND_EVENT.getOptional(id).ifPresent(sound -> player.playSound(sound, volume, pitch));
	}
}
