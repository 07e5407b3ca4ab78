/*
 * Runs a client-only, timed horror session. Forge calls the handlers here on login, on every
 * client tick and on block right-clicks, and all of them read and change the shared static fields
 * of SessionState. Each tick first forces a mode choice, picks the names and builds the session
 * code. Unless termination has begun, it then advances sessionTicks and runs each scripted system
 * in a fixed order, so later steps see values that earlier steps set in the same tick. Registering
 * a house anchor gates most systems, and termination writes four text files before stopping the
 * client.
 */
package com.renvatec.theprotocol.client;

import com.mojang.authlib.GameProfile;
import com.renvatec.theprotocol.ProtocolMod;
import com.renvatec.theprotocol.SessionState;
import com.renvatec.theprotocol.content.OldRadioItem;
import com.renvatec.theprotocol.content.ProtocolItems;

import java.io.IOException;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;

/**
 * Registered on the Forge event bus for the client side only, so the static handlers below run in
 * the game client and never on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = ProtocolMod.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ProtocolClientEvents {
    /**
     * 3600 ticks at 20 per second, or three minutes of counted session time. sessionTicks stops
     * advancing while termination is underway, so paused or terminating time does not count.
     */
    private static final int THREE_MINUTE_TICKS = 60 * 20 * 3;
    /**
     * 6000 ticks, five minutes. It starts toxic rain, and the clipboard step in runMetaEffects
     * waits a further 120 ticks past it.
     */
    private static final int TOXIC_RAIN_TICKS = 60 * 20 * 5;
    /**
     * 1400 ticks, seventy seconds. The primary broadcast fires on the first tick at or past this
     * value once an anchor is registered, so a later anchor delays it.
     */
    private static final int PRIMARY_BROADCAST_TICKS = 70 * 20;
    /**
     * 14400 ticks, twelve minutes. It is also the base from which the false all-clear delay is
     * counted.
     */
    private static final int LATE_BROADCAST_TICKS = 12 * 60 * 20;
    /**
     * 1800 ticks added to the late broadcast threshold, so the false all-clear appears at tick
     * 16200 at the earliest.
     */
    private static final int FALSE_ALL_CLEAR_DELAY_TICKS = 90 * 20;
    /**
     * 900 ticks measured from falseAllClearStartTick until the correction message and the breach.
     */
    private static final int FALSE_ALL_CLEAR_BETRAYAL_TICKS = 45 * 20;
    /**
     * 3600 ticks between manual drift levels, and the reload value for manualDriftCooldown after
     * each step.
     */
    private static final int RULE_DRIFT_STEP_TICKS = 60 * 20 * 3;
    /**
     * Number of poses queued before the mirror starts replaying, which gives a lag of 24 ticks
     * between the player's pose and the mirror's.
     */
    private static final int MIRROR_DELAY_TICKS = 24;
    /**
     * Upper bound on the pose queue that runMirrorAvatarMimic trims to.
     */
    private static final int MIRROR_HISTORY_MAX = 100;
    /**
     * 110 ticks minimum between voice lines. A random 0 to 119 ticks is added, so the gap is 110
     * to 229.
     */
    private static final int VOICE_HALLUCINATION_MIN_TICKS = 5 * 20 + 10;
    /**
     * 120 ticks during which a renamed stack keeps its corrupt name before
     * restoreCorruptedItemName runs.
     */
    private static final int INVENTORY_CORRUPTION_DURATION = 6 * 20;
    /**
     * 120 ticks minimum between clock jumps, plus a random 0 to 119.
     */
    private static final int CLOCK_DESYNC_MIN_TICKS = 6 * 20;
    /**
     * 150 ticks minimum between fake save messages, plus a random 0 to 169.
     */
    private static final int FAKE_SAVE_MIN_TICKS = 7 * 20 + 10;
    /**
     * 220 ticks of door memory after a door use is blocked. runDoorMemoryEcho counts it down.
     */
    private static final int DOOR_MEMORY_DURATION = 11 * 20;

    /**
     * One line is chosen at random by runGhostChat and shown under the current friendName.
     */
    private static final List<String> GHOST_CHAT_LINES = List.of(
            "Hey. Open the door.",
            "I know you're in there.",
            "Stop pretending you're not.",
            "I can hear your breathing.",
            "Look outside."
    );
    /**
     * Picked at random by runVoiceHallucination. Channel 3 also doubles the spaces and swaps each
     * "e" for "3" before display.
     */
    private static final List<String> VOICE_HALLUCINATION_LINES = List.of(
            "Do not trust the all-clear tone.",
            "Your reflection already exited.",
            "The manual changes when you blink.",
            "Someone answered from inside the wall.",
            "Rule three did not survive revision."
    );
    /**
     * Temporary custom names applied to a random stack by runInventoryCorruption.
     */
    private static final List<String> INVENTORY_CORRUPTION_NAMES = List.of(
            "DO NOT OPEN",
            "UNSAFE OBJECT",
            "IT KNOWS",
            "RULE 3 BREACHED"
    );
    /**
     * Quiet layer that runAudioMixer plays on its own cooldown whenever an anchor exists, with no
     * stress condition. Ids pass through playScareSound, so an id that is not in the registry is
     * skipped silently.
     */
    private static final List<String> AUDIO_LOW_LAYER = List.of(
            "minecraft:ambient.cave",
            "minecraft:block.chain.step",
            "minecraft:block.beacon.deactivate"
    );
    /**
     * Middle layer. It plays only when it is night, scent is above 45, the threat stage is at
     * least 2 or a radio channel is active.
     */
    private static final List<String> AUDIO_MID_LAYER = List.of(
            "minecraft:entity.enderman.ambient",
            "minecraft:entity.ghast.hurt",
            "minecraft:entity.phantom.ambient",
            "minecraft:block.respawn_anchor.charge"
    );
    /**
     * Loudest layer. It is gated on the late broadcast, the false all-clear, panic, threat stage 3
     * or higher, or radio channel 3.
     */
    private static final List<String> AUDIO_HIGH_LAYER = List.of(
            "minecraft:entity.lightning_bolt.thunder",
            "minecraft:block.glass.break",
            "minecraft:entity.wither.spawn",
            "minecraft:entity.warden.nearby_closer"
    );

    /**
     * Holds only static handlers and helpers, so the class is never instantiated.
     */
    private ProtocolClientEvents() {}

    /**
     * Runs when the client joins a world, before any tick handler runs for it, and clears
     * per-world state that would otherwise point at entities of the previous level.
     */
    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // Puts back any popup window geometry left over from an earlier session before the state
        // below is reset.
        restorePopupWindow(Minecraft.getInstance());
        // Entity ids belong to the old level. The value -1 is the "none" marker that
        // runPeripheralEntity, spawnPeripheralEntity and runMirrorAvatarMimic all check for.
        SessionState.peripheralEntityId = -1;
        SessionState.mirrorEntityId = -1;
        SessionState.mirrorPoseHistory.clear();
        // With no mode chosen yet, the rest of the state is left alone and onClientTick opens the
        // selection screen on its first tick.
        if (SessionState.mode == SessionState.Mode.UNSET) {
            SessionState.modeScreenShown = false;
            return;
        }
        // A chosen mode carries over between worlds, but resetForWorldJoin starts the rest of the
        // session over.
        SessionState.resetForWorldJoin();
        SessionState.modeScreenShown = true;
    }

    /**
     * Main driver: one pass per client tick that advances every scripted system or, during
     * termination, only the shutdown countdown.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires at both START and END. Filtering to END makes each counter and
        // cooldown below move exactly once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // Both are null outside a world, for example on the title screen, and nothing here runs
        // then.
        if (mc.player == null || mc.level == null) {
            return;
        }

        // The selection screen is reopened on every tick until a mode is set, so closing it does
        // not skip the choice. No timeline runs until then.
        if (SessionState.mode == SessionState.Mode.UNSET) {
            if (!(mc.screen instanceof ModeSelectScreen)) {
                mc.setScreen(new ModeSelectScreen());
            }
            return;
        }

        // Runs once per session. FULL mode takes its candidates from SteamNameResolver, and any
        // other mode gets the single name "USER". friendName starts as the first candidate, and
        // runGhostChat later re-rolls it.
        if (!SessionState.friendNameResolved) {
            SessionState.friendCandidates = SessionState.mode == SessionState.Mode.FULL
                    ? new ArrayList<>(SteamNameResolver.resolveNamesOrDefault())
                    : new ArrayList<>(List.of("USER"));
            SessionState.friendName = SessionState.friendCandidates.get(0);
            SessionState.friendNameResolved = true;
        }
        // A zero seed marks the lore as not yet built. initializeSessionLore never stores zero, so
        // this runs once.
        if (SessionState.sessionLoreSeed == 0L) {
            initializeSessionLore(mc);
        }

        // The radio is restocked even during termination, because this call comes before the
        // terminating check.
        keepRadioPresent(mc.player);

        // While terminating, only the countdown runs, so sessionTicks and every timeline below
        // freeze in place.
        if (SessionState.terminating) {
            tickTermination(mc);
            return;
        }

        // Incremented before the timelines so their thresholds compare against this tick. For
        // example, debugScenarioIntro sets 19, and the intro fires here at 20 on the next tick.
        SessionState.sessionTicks++;

        // Order matters. Grade and scent update first, so the threat, chat, audio and entity steps
        // read this tick's values. runWindowThreatDirector and the others raise windowShakeTicks
        // and inputDistortionTicks, which runMetaEffects consumes last.
        updateShelterGrade(mc.player);
        updateAnchorScent(mc.player);
        updateRuleDrift(mc.player);
        runRadioTimeline(mc.player);
        runBroadcastTimeline(mc.player);
        runFalseAllClearPhase(mc.player);
        runWindowThreatDirector(mc.player);
        runToxicRain(mc.player);
        runAnchorPanic(mc.player);
        runGhostChat(mc.player);
        runVoiceHallucination(mc.player);
        runInventoryCorruption(mc);
        runClockDesync(mc);
        runFakeSaveSignal(mc.player);
        runDoorMemoryEcho(mc.player);
        runRainParasite(mc.player);
        runAudioMixer(mc.player);
        runPeripheralEntity(mc);
        runMirrorAvatarMimic(mc);
        runMetaEffects(mc, SessionState.mode == SessionState.Mode.FULL);

        // The terminating check keeps a death that happens on the same tick as another trigger
        // from restarting the countdown. triggerTermination also ignores repeat calls.
        if (mc.player.isDeadOrDying() && !SessionState.terminating) {
            triggerTermination(mc, "Health reached zero.");
        }

        // anchorPos is the player's block at registration, so the block below it is the floor they
        // stood on. Once that block is air, the session ends.
        if (SessionState.anchorRegistered && SessionState.anchorPos != null && mc.level.isEmptyBlock(SessionState.anchorPos.below())) {
            triggerTermination(mc, "House anchor destruction detected.");
        }
    }

    /**
     * Intercepts block use on the client. The branches are tested in order and each one returns,
     * so their order decides which rule wins: held bed, clicked bed, door, then commitment blocks.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (SessionState.mode == SessionState.Mode.UNSET) {
            return;
        }
        Player player = event.getEntity();
        Level level = player.level();
        // The same event also fires on the logical server. Only the client pass reads
        // SessionState.
        if (!level.isClientSide) {
            return;
        }
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        ItemStack item = event.getItemStack();

        // Until an anchor exists, a held bed is refused on any block and the use is cancelled with
        // FAIL, so it cannot be placed.
        if (item.is(ItemTags.BEDS) && !SessionState.anchorRegistered) {
            player.displayClientMessage(Component.literal("This location is not recognized as shelter.").withStyle(ChatFormatting.RED), true);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // Any clicked bed block is broken and the use is cancelled, anchor or not. During the
        // false all-clear the click also sets off the breach.
        if (state.getBlock() instanceof BedBlock) {
            String msg = SessionState.anchorRegistered
                    ? "You do not feel safe here."
                    : "This location is not recognized as shelter.";
            player.displayClientMessage(Component.literal(msg).withStyle(ChatFormatting.RED), true);
            if (SessionState.falseAllClearActive) {
                player.displayClientMessage(Component.literal("Rule 14 was false. Breach protocol resumed.")
                        .withStyle(ChatFormatting.DARK_RED), false);
                triggerLateWindowBreach(Minecraft.getInstance(), SessionState.mode == SessionState.Mode.FULL);
            }
            breakBedAt(pos, state, player);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // With an anchor registered, doors never open from this click. The click records the door
        // memory and then either breaks the false all-clear into a breach or ends the session.
        if (state.getBlock() instanceof DoorBlock && SessionState.anchorRegistered) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            SessionState.lastDoorMemoryPos = pos.immutable();
            SessionState.doorMemoryTicks = DOOR_MEMORY_DURATION;
            if (SessionState.falseAllClearActive) {
                player.displayClientMessage(Component.literal("All-clear was counterfeit.")
                        .withStyle(ChatFormatting.DARK_RED), false);
                triggerLateWindowBreach(Minecraft.getInstance(), SessionState.mode == SessionState.Mode.FULL);
                SessionState.falseAllClearActive = false;
                return;
            }
            triggerTermination(Minecraft.getInstance(), "The door was opened.");
            return;
        }

        // Commitment blocks are chests, furnaces, crafting tables and smokers. Before an anchor
        // exists, only such a block reaches this branch, because a held bed returned earlier.
        // Afterwards each click while TEMPORARY adds 100 progress, the same as 50 ticks of
        // standing near the anchor.
        if (item.is(ItemTags.BEDS) || isCommitmentBlock(state)) {
            if (!SessionState.anchorRegistered) {
                tryRegisterAnchor(player);
            } else if (SessionState.shelterGrade == SessionState.ShelterGrade.TEMPORARY) {
                SessionState.shelterProgressTicks += 100;
                player.displayClientMessage(Component.literal("Shelter compliance logged.").withStyle(ChatFormatting.GRAY), true);
            }
        }
    }

    /**
     * Scans only the main item list each tick and adds one radio when none is found. If the
     * inventory has no room the add fails and is tried again on the next tick.
     */
    private static void keepRadioPresent(Player player) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ProtocolItems.OLD_RADIO.get())) {
                return;
            }
        }
        player.getInventory().add(new ItemStack(ProtocolItems.OLD_RADIO.get()));
    }

    /**
     * Three one-shot radio messages gated by their flags. They need no anchor, so they run from
     * the first seconds of any session: the intro at tick 20, the shelter prompt at three minutes
     * and toxic rain at five.
     */
    private static void runRadioTimeline(Player player) {
        if (!SessionState.introSent && SessionState.sessionTicks >= 20) {
            SessionState.introSent = true;
            radio(player, "(Static...)");
            radio(player, "...Can anyone hear this? ...The storm is coming...");
            radio(player, "Incident signature: " + SessionState.sessionLoreCode);
            playScareSound(player, "minecraft:ambient.cave", 0.45f, 0.7f);
        }
        if (!SessionState.threeMinuteSent && SessionState.sessionTicks >= THREE_MINUTE_TICKS) {
            SessionState.threeMinuteSent = true;
            radio(player, "You need shelter. Now.");
            radio(player, "Four walls. One door.");
            radio(player, "Before they catch the scent.");
            playScareSound(player, "minecraft:entity.lightning_bolt.thunder", 0.4f, 0.65f);
        }
        if (!SessionState.toxicRainStarted && SessionState.sessionTicks >= TOXIC_RAIN_TICKS) {
            SessionState.toxicRainStarted = true;
            radio(player, "Rainfall has changed. Stay under an opaque roof.");
            playScareSound(player, "minecraft:block.glass.break", 0.7f, 0.55f);
            playScareSound(player, "minecraft:entity.enderman.stare", 0.6f, 0.85f);
        }
    }

    /**
     * The official broadcast timeline, which requires an anchor: the primary broadcast, then
     * periodic rule reminders, then the late broadcast, which also sets off the breach.
     */
    private static void runBroadcastTimeline(Player player) {
        if (!SessionState.anchorRegistered) {
            return;
        }
        if (!SessionState.primaryBroadcastSent && SessionState.sessionTicks >= PRIMARY_BROADCAST_TICKS) {
            SessionState.primaryBroadcastSent = true;
            // The first reminder comes 240 ticks after the broadcast, and the drift countdown
            // starts from a full step.
            SessionState.manualReminderCooldown = 240;
            SessionState.manualDriftCooldown = RULE_DRIFT_STEP_TICKS;
            player.displayClientMessage(Component.literal("[OFFICIAL ANNOUNCER] Attention citizens. This is the Central Civil Defense Alert Control Center.").withStyle(ChatFormatting.GOLD), false);
            player.displayClientMessage(Component.literal("[OFFICIAL ANNOUNCER] An emergency disaster alert is now in effect."), false);
            player.displayClientMessage(Component.literal("[OFFICIAL ANNOUNCER] Due to an uncontainable incident, this alert is being issued immediately."), false);
            player.displayClientMessage(Component.literal("[OFFICIAL ANNOUNCER] If you are viewing this broadcast, follow the National Action Guidelines."), false);
            player.displayClientMessage(Component.literal("[OFFICIAL ANNOUNCER] Failure to comply may result in inability to guarantee your safety."), false);
            sendGuideline(player, 1);
            sendGuideline(player, 2);
            sendGuideline(player, 3);
            sendGuideline(player, 4);
            sendGuideline(player, 5);
            sendGuideline(player, 20);
        }

        // Reminders run only between the primary and late broadcasts.
        if (SessionState.primaryBroadcastSent && !SessionState.lateBroadcastSent) {
            if (SessionState.manualReminderCooldown > 0) {
                SessionState.manualReminderCooldown--;
            } else {
                // Picks one of the six announced rule numbers at random. The text reflects the
                // current drift level, so repeated rules change wording as the drift grows.
                int[] rules = new int[]{1, 2, 3, 4, 5, 20};
                sendGuideline(player, rules[player.getRandom().nextInt(rules.length)]);
                // The interval shrinks by 40 per drift level. Level 0 gives 230 ticks, 1 gives
                // 190, 2 gives 150 and 3 gives 110, with a floor of 80.
                SessionState.manualReminderCooldown = Math.max(80, 230 - (SessionState.manualDriftLevel * 40));
            }
        }

        // Because the method returns early without an anchor, a session that never registers one
        // never gets the late broadcast or its breach.
        if (!SessionState.lateBroadcastSent && SessionState.sessionTicks >= LATE_BROADCAST_TICKS) {
            SessionState.lateBroadcastSent = true;
            player.displayClientMessage(Component.literal("[OFFICIAL ANNOUNCER] Attention citizens. An emergency alert is in effect.").withStyle(ChatFormatting.GOLD), false);
            player.displayClientMessage(Component.literal("[DISTRESSED VOICE] You can't stay there! Everyone watching this - get out now!"), false);
            player.displayClientMessage(Component.literal("[OFFICIAL ANNOUNCER] Do not leave your residence. Remain silent and unseen."), false);
            player.displayClientMessage(Component.literal("[DISTRESSED VOICE] If you stay, you die! Run to the underground shelter beneath City Hall!"), false);
            player.displayClientMessage(Component.literal("[DISTRESSED VOICE] Bring anything to protect yourself. Do NOT use a vehicle!"), false);
            player.displayClientMessage(Component.literal("[OFFICIAL ANNOUNCER] They will attempt to force you outside by any means necessary."), false);
            triggerLateWindowBreach(Minecraft.getInstance(), SessionState.mode == SessionState.Mode.FULL);
        }
    }

    /**
     * Prints one rule using the current manualDriftLevel. composeRuleLine is shared with the
     * manual fragment file written at termination.
     */
    private static void sendGuideline(Player player, int ruleNumber) {
        player.displayClientMessage(Component.literal("[GUIDELINE] Rule " + ruleNumber + ": " + composeRuleLine(ruleNumber, SessionState.manualDriftLevel)), false);
    }

    /**
     * Maps a rule number and drift level to its text. Level 1 alters rules 4 and 5, level 2 also
     * alters 1 and 3, and level 3 also alters 2 and 20. Any other rule number gets the default
     * line.
     */
    private static String composeRuleLine(int ruleNumber, int driftLevel) {
        return switch (ruleNumber) {
            case 1 -> driftLevel >= 2 ? "Secure all windows. Do not look down. Reflection checks are unreliable." : "Secure all windows. Do not look down from a window.";
            case 2 -> driftLevel >= 3 ? "Remain inside until instructed by verified channel tone." : "Do not leave your residence.";
            case 3 -> driftLevel >= 2 ? "Do not open the door for anyone. If another manual contradicts this, reject it." : "Do not open the door for anyone.";
            case 4 -> driftLevel >= 1 ? "Do not contact authorities. If entry occurs without opening, escape through a window." : "Do not contact authorities.";
            case 5 -> driftLevel >= 1 ? "If knocking persists, move away from windows. Internal glass break may interrupt it." : "If knocking or unnatural sounds are heard, move away from windows.";
            case 20 -> driftLevel >= 3 ? "Avoid eye contact. Blindfold if visual confirmation occurs." : "Do not make eye contact. Cover your eyes if encountered.";
            default -> "Await further instructions.";
        };
    }

    /**
     * Two phases after the late broadcast. At tick 16200 or later the fake "drill" notice appears,
     * and 900 ticks later, if still active, it is retracted and a breach follows.
     */
    private static void runFalseAllClearPhase(Player player) {
        if (!SessionState.anchorRegistered || !SessionState.lateBroadcastSent) {
            return;
        }
        // falseAllClearSent makes the notice one-shot. The early return keeps the retraction check
        // from running on the same tick.
        if (!SessionState.falseAllClearSent && SessionState.sessionTicks >= (LATE_BROADCAST_TICKS + FALSE_ALL_CLEAR_DELAY_TICKS)) {
            SessionState.falseAllClearSent = true;
            SessionState.falseAllClearActive = true;
            SessionState.falseAllClearStartTick = SessionState.sessionTicks;
            player.displayClientMessage(Component.literal("[GUIDELINE] Rule 14: This manual is part of a drill.").withStyle(ChatFormatting.RED, ChatFormatting.BOLD), false);
            player.displayClientMessage(Component.literal("[GUIDELINE] Citizens may safely return to daily life.").withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC), false);
            playScareSound(player, "minecraft:entity.wither.ambient", 0.35f, 0.5f);
            return;
        }
        // The start tick is at least 16200 when set, so the positive check only rules out the
        // unset state. A door or bed click, or any breach, clears the active flag first and skips
        // this retraction.
        if (SessionState.falseAllClearActive && SessionState.falseAllClearStartTick > 0
                && SessionState.sessionTicks - SessionState.falseAllClearStartTick >= FALSE_ALL_CLEAR_BETRAYAL_TICKS) {
            SessionState.falseAllClearActive = false;
            player.displayClientMessage(Component.literal("[OFFICIAL ANNOUNCER] Correction: previous all-clear invalid.").withStyle(ChatFormatting.GOLD), false);
            player.displayClientMessage(Component.literal("[OFFICIAL ANNOUNCER] Do not leave your residence.").withStyle(ChatFormatting.RED), false);
            triggerLateWindowBreach(Minecraft.getInstance(), SessionState.mode == SessionState.Mode.FULL);
        }
    }

    /**
     * Advances manualDriftLevel one step per 3600-tick countdown, only between the primary and
     * late broadcasts. The drift then stays frozen at its level for the rest of the session.
     */
    private static void updateRuleDrift(Player player) {
        if (!SessionState.anchorRegistered || !SessionState.primaryBroadcastSent || SessionState.lateBroadcastSent) {
            return;
        }
        // Drift is capped at 3, the highest level composeRuleLine distinguishes.
        if (SessionState.manualDriftLevel >= 3) {
            return;
        }
        if (SessionState.manualDriftCooldown > 0) {
            SessionState.manualDriftCooldown--;
            return;
        }
        SessionState.manualDriftLevel++;
        SessionState.manualDriftCooldown = RULE_DRIFT_STEP_TICKS;
        // Resetting the reminder cooldown to 30 makes a reworded rule appear shortly after each
        // drift step.
        SessionState.manualReminderCooldown = 30;
        player.displayClientMessage(Component.literal("[MANUAL UPDATE] Text integrity mismatch detected.").withStyle(ChatFormatting.DARK_RED), false);
        playScareSound(player, "minecraft:block.enchantment_table.use", 0.4f, 0.45f);
    }

    /**
     * Moves the grade from NONE to TEMPORARY to APPROVED to CONTAMINATED. Losing the anchor drops
     * it to NONE, and triggerLateWindowBreach can jump it straight to CONTAMINATED.
     */
    private static void updateShelterGrade(Player player) {
        if (!SessionState.anchorRegistered || SessionState.anchorPos == null) {
            SessionState.shelterGrade = SessionState.ShelterGrade.NONE;
            return;
        }
        if (SessionState.shelterGrade == SessionState.ShelterGrade.NONE) {
            SessionState.shelterGrade = SessionState.ShelterGrade.TEMPORARY;
        }

        // distSqr compares squared block distances, so 144 means within 12 blocks and 100 within
        // 10.
        double distanceSq = player.blockPosition().distSqr(SessionState.anchorPos);
        if (distanceSq <= 144) {
            // Near the anchor, progress gains 2 per tick; away from it, progress drains 1 per tick
            // down to a floor of 0.
            SessionState.shelterProgressTicks += 2;
        } else {
            SessionState.shelterProgressTicks = Math.max(0, SessionState.shelterProgressTicks - 1);
        }

        // 1800 progress at 2 per tick takes 900 ticks, or 45 seconds, of staying near the anchor.
        if (SessionState.shelterGrade == SessionState.ShelterGrade.TEMPORARY && SessionState.shelterProgressTicks >= (20 * 90)) {
            SessionState.shelterGrade = SessionState.ShelterGrade.APPROVED;
            player.displayClientMessage(Component.literal("Shelter Grade: APPROVED").withStyle(ChatFormatting.DARK_GREEN), false);
        }

        // An approved shelter turns contaminated once scent reaches 70 or the late broadcast has
        // aired. Since the check follows approval, a shelter can pass both steps on the same tick.
        if (SessionState.shelterGrade == SessionState.ShelterGrade.APPROVED
                && (SessionState.anchorScent >= 70 || SessionState.lateBroadcastSent)) {
            SessionState.shelterGrade = SessionState.ShelterGrade.CONTAMINATED;
            player.displayClientMessage(Component.literal("Shelter Grade: CONTAMINATED").withStyle(ChatFormatting.DARK_RED), false);
            playScareSound(player, "minecraft:block.beacon.power_select", 0.55f, 0.35f);
        }

        // Every 140 ticks within 10 blocks, 120-tick effects are applied, leaving 20-tick gaps
        // between them.
        if (SessionState.shelterGrade == SessionState.ShelterGrade.CONTAMINATED && distanceSq <= 100 && SessionState.sessionTicks % 140 == 0) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 120, 0, false, true));
        }
    }

    /**
     * Scent goes up or down once per second based on distance, roof cover and the session stage,
     * and stays within 0 to 100.
     */
    private static void updateAnchorScent(Player player) {
        if (!SessionState.anchorRegistered || SessionState.anchorPos == null) {
            SessionState.anchorScent = 0;
            return;
        }
        if ((SessionState.sessionTicks % 20) != 0) {
            return;
        }
        double distanceSq = player.blockPosition().distSqr(SessionState.anchorPos);
        int delta = 0;

        if (distanceSq <= 144) {
            delta += 3;
        } else if (distanceSq <= 400) {
            delta += 1;
        } else {
            delta -= 2;
        }
        // Unlike toxic rain, which punishes open sky, being under cover adds scent.
        if (!player.level().canSeeSky(player.blockPosition().above())) {
            delta += 1;
        }
        if (SessionState.toxicRainStarted) {
            delta += 1;
        }
        if (SessionState.windowThreatStage >= 3) {
            delta += 1;
        }
        if (SessionState.lateBroadcastSent) {
            delta += 2;
        }
        if (SessionState.shelterGrade == SessionState.ShelterGrade.CONTAMINATED) {
            delta += 2;
        }

        // Example: within 12 blocks (+3), under a roof (+1) and after toxic rain (+1) gives +5 per
        // second, so the starting 12 reaches 45 after 7 seconds.
        SessionState.anchorScent = Mth.clamp(SessionState.anchorScent + delta, 0, 100);

        // This runs only on ticks divisible by 20, and 200 and 260 are both multiples of 20, so
        // the warnings repeat every 10 and 13 seconds. The critical warning takes precedence.
        if (SessionState.anchorScent >= 80 && (SessionState.sessionTicks % 200) == 0) {
            player.displayClientMessage(Component.literal("Anchor scent saturation critical.").withStyle(ChatFormatting.DARK_RED), true);
        } else if (SessionState.anchorScent >= 45 && (SessionState.sessionTicks % 260) == 0) {
            player.displayClientMessage(Component.literal("Anchor scent accumulation rising.").withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Once toxic rain has started, open sky above the player's head brings hunger, slowness and a
     * short blindness every 40 ticks.
     */
    private static void runToxicRain(Player player) {
        if (!SessionState.toxicRainStarted) {
            return;
        }
        if ((SessionState.sessionTicks % 40) != 0) {
            return;
        }
        BlockPos checkPos = player.blockPosition().above();
        // Checks the block above the feet, roughly head height, so a one-block roof directly
        // overhead counts as shelter.
        if (!player.level().canSeeSky(checkPos)) {
            return;
        }
        // The effects last 120 ticks but are reapplied every 40, so hunger and slowness stay on
        // under open sky, while the 40-tick blindness only just overlaps.
        player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 120, 0, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 0, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, true));
    }

    /**
     * Counts ticks spent more than 24 blocks from the anchor, since 576 is 24 squared. panicTicks
     * is also read by runFakeSaveSignal and runAudioMixer.
     */
    private static void runAnchorPanic(Player player) {
        if (!SessionState.anchorRegistered || SessionState.anchorPos == null) {
            return;
        }
        double distanceSq = player.blockPosition().distSqr(SessionState.anchorPos);
        if (distanceSq > 576) {
            SessionState.panicTicks++;
            // Nausea and weakness come every 40 counted ticks and the warning every 200, both
            // keyed to panicTicks rather than sessionTicks.
            if (SessionState.panicTicks % 40 == 0) {
                player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0, false, true));
            }
            if (SessionState.panicTicks % 200 == 0) {
                player.displayClientMessage(Component.literal("Distance from anchor increasing. Panic response engaged.").withStyle(ChatFormatting.DARK_RED), true);
            }
        } else {
            // Inside the radius, panic drains by 2 per tick, so recovery is twice as fast as
            // buildup.
            SessionState.panicTicks = Math.max(0, SessionState.panicTicks - 2);
        }
    }

    /**
     * A fake chat message under a re-rolled candidate name. Its cooldown shrinks as scent rises,
     * during the false all-clear and once the shelter is contaminated.
     */
    private static void runGhostChat(Player player) {
        if (!SessionState.anchorRegistered) {
            return;
        }
        if (SessionState.ghostChatCooldown > 0) {
            SessionState.ghostChatCooldown--;
            return;
        }
        if (!SessionState.friendCandidates.isEmpty()) {
            // friendName changes with each message when there are several candidates. The voice
            // channel 2 prefix, the mirror message and the aftermath file all read the latest
            // pick.
            SessionState.friendName = SessionState.friendCandidates.get(player.getRandom().nextInt(SessionState.friendCandidates.size()));
        }
        String line = GHOST_CHAT_LINES.get(player.getRandom().nextInt(GHOST_CHAT_LINES.size()));
        player.displayClientMessage(Component.literal("[" + SessionState.friendName + "]: " + line).withStyle(ChatFormatting.GRAY), false);
        playScareSound(player, "minecraft:entity.enderman.ambient", 0.3f, 0.55f);
        // Example: scent 50 gives a base of 160. Subtracting 70 and 40 leaves 50, which the clamp
        // raises to 70, and then 0 to 79 ticks are added.
        int base = 260 - (SessionState.anchorScent * 2);
        if (SessionState.falseAllClearActive) {
            base -= 70;
        }
        if (SessionState.shelterGrade == SessionState.ShelterGrade.CONTAMINATED) {
            base -= 40;
        }
        SessionState.ghostChatCooldown = Mth.clamp(base, 70, 260) + player.getRandom().nextInt(80);
    }

    /**
     * FULL mode only. Plays a voice line when the radio is on a channel and the session is tense;
     * otherwise it checks again after a short wait.
     */
    private static void runVoiceHallucination(Player player) {
        if (SessionState.mode != SessionState.Mode.FULL || !SessionState.anchorRegistered) {
            return;
        }
        if (SessionState.voiceHallucinationCooldown > 0) {
            SessionState.voiceHallucinationCooldown--;
            return;
        }
        int channel = OldRadioItem.getActiveChannel(player);
        // A channel below 1 counts as off, and the check is retried after 60 ticks.
        if (channel < 1) {
            SessionState.voiceHallucinationCooldown = 60;
            return;
        }
        // Night, scent of 55 or more, the late broadcast or the false all-clear each count as
        // tense.
        boolean intense = SessionState.lateBroadcastSent || SessionState.falseAllClearActive
                || SessionState.anchorScent >= 55 || player.level().isNight();
        if (!intense) {
            SessionState.voiceHallucinationCooldown = 80;
            return;
        }

        String line = VOICE_HALLUCINATION_LINES.get(player.getRandom().nextInt(VOICE_HALLUCINATION_LINES.size()));
        String prefix = switch (channel) {
            case 1 -> "[RADIO: DISTRESS]";
            case 2 -> "[" + SessionState.friendName + "]";
            case 3 -> "[RADIO: NULL]";
            default -> "[RADIO]";
        };
        if (channel == 3) {
            // Example: "Rule three did not survive revision." becomes "Rul3  thr33  did  not
            // surviv3  r3vision."
            line = line.replace(" ", "  ").replace("e", "3");
        }
        player.displayClientMessage(Component.literal(prefix + " " + line).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC), false);
        playScareSound(player, "minecraft:block.amethyst_block.chime", 0.35f, 0.45f);

        SessionState.voiceHallucinationCooldown = VOICE_HALLUCINATION_MIN_TICKS + player.getRandom().nextInt(120);
    }

    /**
     * Renames one random stack for 120 ticks, then puts the old name back. The restore part runs
     * before the mode and anchor checks.
     */
    private static void runInventoryCorruption(Minecraft mc) {
        Player player = mc.player;
        if (player == null) {
            return;
        }

        // An active corruption is always counted down and undone, even if the mode or anchor
        // changes in the meantime, and no new one starts until it finishes.
        if (SessionState.inventoryCorruptionTicks > 0) {
            SessionState.inventoryCorruptionTicks--;
            if (SessionState.inventoryCorruptionTicks == 0) {
                restoreCorruptedItemName(player);
            }
            return;
        }

        if (SessionState.mode != SessionState.Mode.FULL || !SessionState.anchorRegistered) {
            return;
        }
        if (SessionState.inventoryCorruptionCooldown > 0) {
            SessionState.inventoryCorruptionCooldown--;
            return;
        }
        // New corruption starts only after the late broadcast, at scent 60 or more, or during the
        // false all-clear. Until then it checks every 40 ticks.
        if (!SessionState.lateBroadcastSent && SessionState.anchorScent < 60 && !SessionState.falseAllClearActive) {
            SessionState.inventoryCorruptionCooldown = 40;
            return;
        }

        int slot = chooseCorruptibleSlot(player);
        if (slot < 0) {
            // With no eligible stack it waits 120 ticks before trying again.
            SessionState.inventoryCorruptionCooldown = 120;
            return;
        }
        ItemStack target = player.getInventory().getItem(slot);
        // Stores the previous custom name, which may be null, so the restore can remove the custom
        // name entirely instead of leaving a blank one.
        SessionState.inventoryCorruptOriginalName = target.get(DataComponents.CUSTOM_NAME);
        SessionState.inventoryCorruptSlot = slot;
        SessionState.inventoryCorruptionTicks = INVENTORY_CORRUPTION_DURATION;

        String rename = INVENTORY_CORRUPTION_NAMES.get(player.getRandom().nextInt(INVENTORY_CORRUPTION_NAMES.size()));
        target.set(DataComponents.CUSTOM_NAME, Component.literal(rename).withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        player.displayClientMessage(Component.literal("[INVENTORY] Data corruption detected.").withStyle(ChatFormatting.DARK_RED), true);
        playScareSound(player, "minecraft:block.end_portal_frame.fill", 0.35f, 0.55f);

        // The next corruption waits 220 to 369 ticks after this one starts, which always outlasts
        // the 120-tick rename.
        SessionState.inventoryCorruptionCooldown = 220 + player.getRandom().nextInt(150);
    }

    /**
     * Returns a random index into the main item list, skipping empty stacks and the radio, or -1
     * when none qualify.
     */
    private static int chooseCorruptibleSlot(Player player) {
        List<Integer> candidates = new ArrayList<>();
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            ItemStack stack = player.getInventory().items.get(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.is(ProtocolItems.OLD_RADIO.get())) {
                continue;
            }
            candidates.add(i);
        }
        if (candidates.isEmpty()) {
            return -1;
        }
        return candidates.get(player.getRandom().nextInt(candidates.size()));
    }

    /**
     * Restores by slot index, so it acts on whatever stack occupies that slot now. An index beyond
     * the list, or an empty slot, just clears the record.
     */
    private static void restoreCorruptedItemName(Player player) {
        if (SessionState.inventoryCorruptSlot < 0) {
            return;
        }
        if (SessionState.inventoryCorruptSlot >= player.getInventory().items.size()) {
            SessionState.inventoryCorruptSlot = -1;
            SessionState.inventoryCorruptOriginalName = null;
            return;
        }
        ItemStack target = player.getInventory().items.get(SessionState.inventoryCorruptSlot);
        if (!target.isEmpty()) {
            if (SessionState.inventoryCorruptOriginalName != null) {
                target.set(DataComponents.CUSTOM_NAME, SessionState.inventoryCorruptOriginalName);
            } else {
                target.remove(DataComponents.CUSTOM_NAME);
            }
        }
        SessionState.inventoryCorruptSlot = -1;
        SessionState.inventoryCorruptOriginalName = null;
    }

    /**
     * FULL mode only. Jumps the client level's day time by a random offset during stressful
     * phases; otherwise it waits 80 ticks.
     */
    private static void runClockDesync(Minecraft mc) {
        if (mc.level == null || SessionState.mode != SessionState.Mode.FULL || !SessionState.anchorRegistered) {
            return;
        }
        if (SessionState.clockDesyncCooldown > 0) {
            SessionState.clockDesyncCooldown--;
            return;
        }
        boolean desyncPhase = SessionState.falseAllClearActive || SessionState.lateBroadcastSent || SessionState.anchorScent >= 65;
        if (!desyncPhase) {
            SessionState.clockDesyncCooldown = 80;
            return;
        }

        // The draw is uniform in -7000 to 7000. Magnitudes under 1200 are pushed out to ±1200, so
        // 500 becomes 1200, -300 becomes -1200 and 0 becomes 1200.
        long drift = ThreadLocalRandom.current().nextLong(-7000, 7001);
        if (Math.abs(drift) < 1200) {
            drift = drift < 0 ? -1200 : 1200;
        }
        SessionState.clockDesyncOffset = drift;
        // The offset is applied on top of the current day time, so repeated jumps add up.
        // clockDesyncOffset holds only the latest one.
        mc.level.setDayTime(mc.level.getDayTime() + drift);
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.literal("[TIME] Clock synchronization lost.").withStyle(ChatFormatting.DARK_RED), true);
        }
        SessionState.clockDesyncCooldown = CLOCK_DESYNC_MIN_TICKS + ThreadLocalRandom.current().nextInt(120);
    }

    /**
     * FULL mode only. Shows a fake save result in chat during stressful phases, and only a failed
     * result plays a sound.
     */
    private static void runFakeSaveSignal(Player player) {
        if (SessionState.mode != SessionState.Mode.FULL || !SessionState.anchorRegistered) {
            return;
        }
        if (SessionState.fakeSaveCooldown > 0) {
            SessionState.fakeSaveCooldown--;
            return;
        }
        boolean highStress = SessionState.falseAllClearActive || SessionState.lateBroadcastSent
                || SessionState.windowThreatStage >= 3 || SessionState.panicTicks > 40;
        if (!highStress) {
            SessionState.fakeSaveCooldown = 90;
            return;
        }

        // The failure chance is 55 percent, rising to 75 percent during the false all-clear.
        boolean fail = ThreadLocalRandom.current().nextInt(100) < (SessionState.falseAllClearActive ? 75 : 55);
        String text = fail ? "[SYSTEM] World save failed. Integrity pending." : "[SYSTEM] World save completed. No anomalies found.";
        player.displayClientMessage(Component.literal(text).withStyle(fail ? ChatFormatting.DARK_RED : ChatFormatting.GRAY), false);
        if (fail) {
            playScareSound(player, "minecraft:block.note_block.basedrum", 0.25f, 0.45f);
        }
        SessionState.fakeSaveCooldown = FAKE_SAVE_MIN_TICKS + ThreadLocalRandom.current().nextInt(170);
    }

    /**
     * After a blocked door use, shows memory lines near that door until the 220-tick count runs
     * out.
     */
    private static void runDoorMemoryEcho(Player player) {
        if (SessionState.doorMemoryTicks <= 0 || SessionState.lastDoorMemoryPos == null) {
            return;
        }
        SessionState.doorMemoryTicks--;
        // The countdown runs even while the player is far away. Lines appear only within 6 blocks,
        // since 36 is 6 squared.
        if (player.blockPosition().distSqr(SessionState.lastDoorMemoryPos) > 36) {
            return;
        }
        // Counting down from 220, this matches at 180, 135, 90, 45 and 0, so at most five lines.
        if ((SessionState.doorMemoryTicks % 45) == 0) {
            int variant = ThreadLocalRandom.current().nextInt(3);
            String line = switch (variant) {
                case 0 -> "You do not open the door.";
                case 1 -> "The knocking remembers you.";
                default -> "Rule 3 is still in effect.";
            };
            player.displayClientMessage(Component.literal("[MEMORY] " + line).withStyle(ChatFormatting.DARK_GRAY), true);
            playScareSound(player, "minecraft:block.wood.hit", 0.2f, 0.5f);
        }
        if (SessionState.doorMemoryTicks == 0) {
            SessionState.lastDoorMemoryPos = null;
        }
    }

    /**
     * Parasite level rises under open sky during toxic rain and falls under cover. Before the
     * rain, it decays by one per tick.
     */
    private static void runRainParasite(Player player) {
        if (!SessionState.toxicRainStarted) {
            SessionState.parasiteLevel = Math.max(0, SessionState.parasiteLevel - 1);
            return;
        }
        boolean exposed = player.level().canSeeSky(player.blockPosition().above());
        // Once per second the level gains 3 when exposed or loses 1 when covered, so exposure
        // builds three times faster than shelter clears it.
        if ((SessionState.sessionTicks % 20) == 0) {
            if (exposed) {
                SessionState.parasiteLevel = Mth.clamp(SessionState.parasiteLevel + 3, 0, 100);
            } else {
                SessionState.parasiteLevel = Math.max(0, SessionState.parasiteLevel - 1);
            }
        }

        if (SessionState.parasiteLevel > 0) {
            if (SessionState.parasiteVisualCooldown > 0) {
                SessionState.parasiteVisualCooldown--;
            } else {
                spawnParasiteParticles(player);
                // Higher levels mean denser particles: level 0 to 9 waits 14 ticks between bursts,
                // level 50 waits 9 and level 100 waits 4.
                SessionState.parasiteVisualCooldown = Math.max(2, 14 - (SessionState.parasiteLevel / 10));
            }
        }

        // At 35 or more, nausea comes every 140 ticks. At 70 or more, a warning and sound come
        // every 180.
        if (SessionState.parasiteLevel >= 35 && SessionState.sessionTicks % 140 == 0) {
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 80, 0, false, true));
        }
        if (SessionState.parasiteLevel >= 70 && SessionState.sessionTicks % 180 == 0) {
            player.displayClientMessage(Component.literal("[BIO] Rain-borne parasites detected on visor edge.").withStyle(ChatFormatting.DARK_RED), true);
            playScareSound(player, "minecraft:entity.silverfish.ambient", 0.35f, 0.45f);
        }
    }

    /**
     * Adds purely local smoke and ash particles around the head, 1 to 5 pairs as the level climbs,
     * since level/25 adds one pair for every 25.
     */
    private static void spawnParasiteParticles(Player player) {
        if (!(player.level() instanceof ClientLevel level)) {
            return;
        }
        int count = 1 + (SessionState.parasiteLevel / 25);
        for (int i = 0; i < count; i++) {
            double ox = ThreadLocalRandom.current().nextDouble(-1.2, 1.2);
            double oy = ThreadLocalRandom.current().nextDouble(0.2, 1.6);
            double oz = ThreadLocalRandom.current().nextDouble(-1.2, 1.2);
            level.addParticle(ParticleTypes.SMOKE, player.getX() + ox, player.getEyeY() + oy, player.getZ() + oz, 0.0, 0.005, 0.0);
            // The ash uses the mirrored horizontal offset and half the height offset, so the two
            // particle types fall on opposite sides of the player.
            level.addParticle(ParticleTypes.ASH, player.getX() - ox, player.getEyeY() + (oy * 0.5), player.getZ() - oz, 0.0, 0.001, 0.0);
        }
    }

    /**
     * Escalates window events near glass in a repeating cycle of four stages. Each stage sets its
     * own shake length, and the last one spawns the watcher and the mirror.
     */
    private static void runWindowThreatDirector(Player player) {
        if (!SessionState.anchorRegistered) {
            return;
        }
        if (SessionState.windowThreatCooldown > 0) {
            SessionState.windowThreatCooldown--;
            return;
        }
        boolean active = isNearWindow(player) && (player.level().isNight() || SessionState.anchorScent > 35
                || SessionState.lateBroadcastSent || SessionState.falseAllClearActive);
        // When inactive it returns without setting a cooldown, so the 405-block scan in
        // isNearWindow repeats every tick until a window condition holds.
        if (!active) {
            return;
        }

        // Cycles 1, 2, 3, 4, then back to 1. A starting value of 0 also maps to 1. Stages 3 and 4
        // leave windowThreatStage at 3 or more, which scent, fake saves and audio read.
        SessionState.windowThreatStage = (SessionState.windowThreatStage % 4) + 1;
        switch (SessionState.windowThreatStage) {
            case 1 -> {
                player.displayClientMessage(Component.literal("[WINDOW] Knocking detected.").withStyle(ChatFormatting.DARK_GRAY), true);
                playScareSound(player, "minecraft:block.wood.hit", 0.6f, 0.6f);
                // Math.max keeps a longer shake already in progress from being shortened.
                SessionState.windowShakeTicks = Math.max(SessionState.windowShakeTicks, 30);
            }
            case 2 -> {
                player.displayClientMessage(Component.literal("[WINDOW] Scratching pattern detected.").withStyle(ChatFormatting.GRAY), true);
                playScareSound(player, "minecraft:entity.spider.ambient", 0.55f, 0.65f);
                SessionState.windowShakeTicks = Math.max(SessionState.windowShakeTicks, 42);
            }
            case 3 -> {
                player.displayClientMessage(Component.literal("[WINDOW] Impact detected on glass.").withStyle(ChatFormatting.DARK_RED), true);
                playScareSound(player, "minecraft:block.glass.break", 0.75f, 0.82f);
                playScareSound(player, "minecraft:entity.enderman.stare", 0.45f, 0.82f);
                SessionState.windowShakeTicks = Math.max(SessionState.windowShakeTicks, 60);
                SessionState.inputDistortionTicks = Math.max(SessionState.inputDistortionTicks, 40);
            }
            case 4 -> {
                player.displayClientMessage(Component.literal("[WINDOW] Silhouette confirmed.").withStyle(ChatFormatting.RED), false);
                playScareSound(player, "minecraft:entity.lightning_bolt.thunder", 0.48f, 0.62f);
                // Forced spawning replaces any existing peripheral entity. The mirror is created
                // only if none exists.
                spawnPeripheralEntity(player, true);
                spawnMirrorAvatar(player);
                SessionState.windowShakeTicks = Math.max(SessionState.windowShakeTicks, 88);
            }
            default -> {
            }
        }
        // The next event comes 100 to 179 ticks later, and only once the window condition still
        // holds.
        SessionState.windowThreatCooldown = 100 + player.getRandom().nextInt(80);
    }

    /**
     * Scans a 9 by 5 by 9 box around the player, from one block below to three above, for any
     * block whose registry path contains "glass" or "pane". The first match returns.
     */
    private static boolean isNearWindow(Player player) {
        BlockPos base = player.blockPosition();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = base.getX() - 4; x <= base.getX() + 4; x++) {
            for (int y = base.getY() - 1; y <= base.getY() + 3; y++) {
                for (int z = base.getZ() - 4; z <= base.getZ() + 4; z++) {
                    cursor.set(x, y, z);
                    String path = BuiltInRegistries.BLOCK.getKey(player.level().getBlockState(cursor).getBlock()).getPath();
                    if (path.contains("glass") || path.contains("pane")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Three ambient sound layers with separate cooldowns that tick down here each tick. Pitch and
     * volume ranges drop as the layers get louder.
     */
    private static void runAudioMixer(Player player) {
        if (!SessionState.anchorRegistered) {
            return;
        }

        if (SessionState.audioLowCooldown > 0) {
            SessionState.audioLowCooldown--;
        }
        if (SessionState.audioMidCooldown > 0) {
            SessionState.audioMidCooldown--;
        }
        if (SessionState.audioHighCooldown > 0) {
            SessionState.audioHighCooldown--;
        }

        RandomSource random = player.getRandom();
        int activeChannel = OldRadioItem.getActiveChannel(player);
        // In FULL mode, radio channel 3 adds a low hum every 50 ticks, separate from the layer
        // cooldowns.
        if (activeChannel == 3 && SessionState.mode == SessionState.Mode.FULL && (SessionState.sessionTicks % 50) == 0) {
            playScareSound(player, "minecraft:block.respawn_anchor.charge", 0.22f, 0.35f + (random.nextFloat() * 0.2f));
        }

        // The low layer needs no condition and repeats every 180 to 309 ticks for as long as an
        // anchor exists.
        if (SessionState.audioLowCooldown <= 0) {
            playScareSound(player, AUDIO_LOW_LAYER.get(random.nextInt(AUDIO_LOW_LAYER.size())), 0.20f, 0.75f + (random.nextFloat() * 0.15f));
            SessionState.audioLowCooldown = 180 + random.nextInt(130);
        }

        boolean midHot = player.level().isNight() || SessionState.anchorScent > 45 || SessionState.windowThreatStage >= 2 || activeChannel >= 1;
        if (midHot && SessionState.audioMidCooldown <= 0) {
            playScareSound(player, AUDIO_MID_LAYER.get(random.nextInt(AUDIO_MID_LAYER.size())), 0.26f, 0.55f + (random.nextFloat() * 0.25f));
            SessionState.audioMidCooldown = 120 + random.nextInt(120);
        }

        boolean highHot = SessionState.lateBroadcastSent || SessionState.falseAllClearActive || SessionState.panicTicks > 60
                || SessionState.windowThreatStage >= 3 || activeChannel == 3;
        if (highHot && SessionState.audioHighCooldown <= 0) {
            playScareSound(player, AUDIO_HIGH_LAYER.get(random.nextInt(AUDIO_HIGH_LAYER.size())), 0.34f, 0.45f + (random.nextFloat() * 0.20f));
            SessionState.audioHighCooldown = 90 + random.nextInt(90);
        }
    }

    /**
     * Tends the single watcher entity: spawns it when due, hides it or moves it depending on where
     * the player looks, and removes it on contact.
     */
    private static void runPeripheralEntity(Minecraft mc) {
        if (mc.player == null || mc.level == null || !SessionState.anchorRegistered) {
            return;
        }

        if (SessionState.peripheralCooldown > 0) {
            SessionState.peripheralCooldown--;
        }

        // A missing entity, whether never spawned, discarded or unloaded, resets the id. A new one
        // is spawned only after the cooldown hits zero and scent or threat stage is high enough.
        Entity current = SessionState.peripheralEntityId >= 0 ? mc.level.getEntity(SessionState.peripheralEntityId) : null;
        if (current == null) {
            SessionState.peripheralEntityId = -1;
            if (SessionState.peripheralCooldown == 0 && (SessionState.anchorScent > 35 || SessionState.windowThreatStage >= 2)) {
                spawnPeripheralEntity(mc.player, false);
            }
            return;
        }

        Vec3 toEntity = current.position().subtract(mc.player.getEyePosition());
        // Skips the frame when the entity sits at the player's eye, because normalizing a zero
        // vector would make the dot product meaningless.
        if (toEntity.lengthSqr() < 0.0001) {
            return;
        }

        // How directly the player is looking at the entity (1.0 = dead center).
        double dot = mc.player.getLookAngle().normalize().dot(toEntity.normalize());
        // A dot above 0.94, within about 20 degrees of the view, hides the mob for 40 ticks. Below
        // 0.90, beyond about 26 degrees, it creeps closer while out of direct sight.
        if (current instanceof Mob mob) {
            if (dot > 0.94) {
                mob.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 40, 0, false, false));
            }
            if (dot < 0.90 && (SessionState.sessionTicks % 30) == 0) {
                Vec3 dir = mc.player.position().subtract(current.position());
                // Each creep step moves 0.65 blocks toward the player every 30 ticks and stops
                // once within 4 blocks.
                if (dir.lengthSqr() > 0.0001 && dir.length() > 4.0) {
                    Vec3 next = current.position().add(dir.normalize().scale(0.65));
                    current.moveTo(next.x, next.y, next.z, current.getYRot(), current.getXRot());
                }
            }
        }

        // A near-direct stare, above 0.985 or within about 10 degrees, warps it back to the
        // perimeter 8 to 13 blocks from the anchor, at most once per 20 ticks.
        if (dot > 0.985 && (SessionState.sessionTicks % 20) == 0) {
            BlockPos center = SessionState.anchorPos != null ? SessionState.anchorPos : mc.player.blockPosition();
            BlockPos warp = pickPerimeterSpawn(mc.level, center, mc.player.getRandom(), 8, 13);
            current.moveTo(warp.getX() + 0.5, warp.getY(), warp.getZ() + 0.5, current.getYRot(), current.getXRot());
        }

        // Coming within 3.5 blocks triggers a scream and a long shake, discards the entity, and
        // holds off a respawn for 260 ticks.
        if (current.distanceTo(mc.player) < 3.5f) {
            playScareSound(mc.player, "minecraft:entity.enderman.scream", 0.65f, 0.68f);
            SessionState.windowShakeTicks = Math.max(SessionState.windowShakeTicks, 68);
            current.discard();
            SessionState.peripheralEntityId = -1;
            SessionState.peripheralCooldown = 260;
        }
    }

    /**
     * Places a silent enderman with AI turned off, added only to the client's level, on the anchor
     * perimeter, and records its id for runPeripheralEntity.
     */
    private static void spawnPeripheralEntity(Player player, boolean forceImmediate) {
        if (player == null || !(player.level() instanceof ClientLevel level)) {
            return;
        }
        // A live entity is kept unless the spawn is forced, in which case it is discarded and
        // replaced.
        if (SessionState.peripheralEntityId >= 0) {
            Entity existing = level.getEntity(SessionState.peripheralEntityId);
            if (existing != null) {
                if (!forceImmediate) {
                    return;
                }
                existing.discard();
            }
        }

        BlockPos center = SessionState.anchorPos != null ? SessionState.anchorPos : player.blockPosition();
        BlockPos spawnPos = pickPerimeterSpawn(level, center, player.getRandom(), 9, 14);
        Mob mob = EntityType.ENDERMAN.create(level);
        if (mob == null) {
            return;
        }
        mob.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, player.getRandom().nextFloat() * 360f, 0f);
        mob.setPersistenceRequired();
        mob.setSilent(true);
        mob.setNoAi(true);
        level.addFreshEntity(mob);
        SessionState.peripheralEntityId = mob.getId();
        // After a forced spawn, a natural respawn is held off for 40 ticks; after a natural one,
        // for 320.
        SessionState.peripheralCooldown = forceImmediate ? 40 : 320;
    }

    /**
     * Makes the mirror player copy the player's pose with a delay, until its betrayal conditions
     * hold. After that it turns away and drifts off.
     */
    private static void runMirrorAvatarMimic(Minecraft mc) {
        if (mc.player == null || mc.level == null) {
            return;
        }
        if (SessionState.mirrorEntityId < 0) {
            SessionState.mirrorPoseHistory.clear();
            return;
        }

        Entity entity = mc.level.getEntity(SessionState.mirrorEntityId);
        // If the entity is gone or is not a RemotePlayer, all mirror state is reset so the next
        // spawnMirrorAvatar starts fresh.
        if (!(entity instanceof RemotePlayer mirror)) {
            SessionState.mirrorEntityId = -1;
            SessionState.mirrorPoseHistory.clear();
            SessionState.mirrorBetrayed = false;
            SessionState.mirrorBetrayalTick = -1;
            return;
        }

        // Betrayal triggers on the false all-clear, at scent 72 or more, or 700 ticks past the
        // late broadcast threshold (tick 15100). It happens once per mirror.
        if (!SessionState.mirrorBetrayed
                && (SessionState.falseAllClearActive || SessionState.anchorScent >= 72
                || (SessionState.lateBroadcastSent && SessionState.sessionTicks > 15100))) {
            SessionState.mirrorBetrayed = true;
            SessionState.mirrorBetrayalTick = SessionState.sessionTicks;
            mc.player.displayClientMessage(Component.literal("[" + SessionState.friendName + "]: It's not me outside.")
                    .withStyle(ChatFormatting.DARK_RED), false);
            playScareSound(mc.player, "minecraft:entity.enderman.scream", 0.55f, 0.52f);
        }

        if (SessionState.mirrorBetrayed) {
            // Once betrayed, the mirror faces opposite the player's yaw each tick and stops
            // replaying poses.
            float awayYaw = mc.player.getYRot() + 180.0f;
            mirror.setYRot(awayYaw);
            mirror.setYHeadRot(awayYaw);
            mirror.setXRot(0.0f);
            mirror.setShiftKeyDown(false);
            if ((SessionState.sessionTicks % 35) == 0) {
                // Every 35 ticks it steps 0.42 blocks horizontally along the reverse of the
                // player's look direction.
                Vec3 away = mc.player.getLookAngle().normalize().scale(-0.42);
                mirror.setPos(mirror.getX() + away.x, mirror.getY(), mirror.getZ() + away.z);
            }
            // More than 500 ticks after betrayal, its visibility flips every 120 ticks.
            if (SessionState.mirrorBetrayalTick > 0 && SessionState.sessionTicks - SessionState.mirrorBetrayalTick > 500) {
                if ((SessionState.sessionTicks % 120) == 0) {
                    mirror.setInvisible(!mirror.isInvisible());
                }
            }
            return;
        }

        // The mirror replays the player's pose with a fixed delay.
        SessionState.mirrorPoseHistory.addLast(new float[]{mc.player.getYRot(), mc.player.getXRot(), mc.player.isCrouching() ? 1f : 0f});
        while (SessionState.mirrorPoseHistory.size() > MIRROR_HISTORY_MAX) {
            SessionState.mirrorPoseHistory.removeFirst();
        }
        // Tracing from empty: on tick 25 the queue reaches 25 and the tick 1 pose is removed,
        // leaving 24. Each later tick adds one and removes one, so the mirror shows the pose from
        // 24 ticks earlier.
        if (SessionState.mirrorPoseHistory.size() <= MIRROR_DELAY_TICKS) {
            return;
        }

        float[] delayed = SessionState.mirrorPoseHistory.removeFirst();
        mirror.setYRot(delayed[0]);
        mirror.setYHeadRot(delayed[0]);
        // Pitch is clamped to the valid -90 to 90 range before it is applied.
        mirror.setXRot(Mth.clamp(delayed[1], -90f, 90f));
        mirror.setShiftKeyDown(delayed[2] > 0.5f);
    }

    /**
     * Applies the window and input effects that other steps requested through tick counters.
     * Clipboard writing is allowed only when the caller passes true, which the tick handler does
     * only in FULL mode.
     */
    private static void runMetaEffects(Minecraft mc, boolean allowClipboardEffects) {
        if (SessionState.windowShakeTicks > 0) {
            applyPopupWindow(mc);
            // Late in the session or at scent above 70, a count under 30 is raised here and then
            // lowered below, so it holds steady and the shake never ends.
            if ((SessionState.lateBroadcastSent || SessionState.anchorScent > 70) && SessionState.windowShakeTicks < 30) {
                SessionState.windowShakeTicks++;
            }
            shakeWindow(mc);
            SessionState.windowShakeTicks--;
        } else {
            // Once the count reaches zero, the window returns to its recorded base position, and
            // restoreWindow does nothing when no base is recorded.
            restoreWindow(mc);
        }

        if (SessionState.inputDistortionTicks > 0) {
            distortInput(mc.player);
            SessionState.inputDistortionTicks--;
        }

        // Runs once per session, 120 ticks after toxic rain would start by the timeline. The flag
        // keeps it from repeating.
        if (allowClipboardEffects
                && SessionState.toxicRainStarted
                && !SessionState.clipboardInjected
                && SessionState.sessionTicks > TOXIC_RAIN_TICKS + 120) {
            mc.keyboardHandler.setClipboard("DO NOT OPEN THE DOOR");
            SessionState.clipboardInjected = true;
        }
    }

    /**
     * Moves the native window to a random offset around a base position that is captured once, so
     * repeated jitter never drifts away.
     */
    private static void shakeWindow(Minecraft mc) {
        long windowHandle = mc.getWindow().getWindow();
        // MemoryStack frees the two native int buffers when the try block ends.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer xBuf = stack.mallocInt(1);
            IntBuffer yBuf = stack.mallocInt(1);
            GLFW.glfwGetWindowPos(windowHandle, xBuf, yBuf);
            int currentX = xBuf.get(0);
            int currentY = yBuf.get(0);

            // Integer.MIN_VALUE marks "no base recorded". The first shake records the current
            // position, and restoreWindow clears it.
            if (SessionState.windowBaseX == Integer.MIN_VALUE || SessionState.windowBaseY == Integer.MIN_VALUE) {
                SessionState.windowBaseX = currentX;
                SessionState.windowBaseY = currentY;
            }

            // Jitter is ±7 pixels while more than 30 shake ticks remain, and ±4 after that.
            int magnitude = SessionState.windowShakeTicks > 30 ? 7 : 4;
            int jitterX = ThreadLocalRandom.current().nextInt(-magnitude, magnitude + 1);
            int jitterY = ThreadLocalRandom.current().nextInt(-magnitude, magnitude + 1);
            GLFW.glfwSetWindowPos(windowHandle, SessionState.windowBaseX + jitterX, SessionState.windowBaseY + jitterY);
        }
    }

    /**
     * Returns the window to the base position recorded by shakeWindow and clears the record, so
     * the next shake takes a fresh base.
     */
    private static void restoreWindow(Minecraft mc) {
        if (SessionState.windowBaseX == Integer.MIN_VALUE || SessionState.windowBaseY == Integer.MIN_VALUE) {
            return;
        }
        GLFW.glfwSetWindowPos(mc.getWindow().getWindow(), SessionState.windowBaseX, SessionState.windowBaseY);
        SessionState.windowBaseX = Integer.MIN_VALUE;
        SessionState.windowBaseY = Integer.MIN_VALUE;
    }

    /**
     * Nudges the camera each tick by up to ±0.5 degrees of yaw and ±0.2 degrees of pitch, keeping
     * pitch within -90 to 90.
     */
    private static void distortInput(Player player) {
        if (player == null) {
            return;
        }
        RandomSource random = player.getRandom();
        float yawDrift = (random.nextFloat() - 0.5f) * 1.0f;
        float pitchDrift = (random.nextFloat() - 0.5f) * 0.4f;
        player.setYRot(player.getYRot() + yawDrift);
        player.setXRot(Mth.clamp(player.getXRot() + pitchDrift, -90f, 90f));
    }

    /**
     * Registers the player's current block as the anchor only if the surrounding scan passes. A
     * failed scan leaves no message and no state.
     */
    private static void tryRegisterAnchor(Player player) {
        if (SessionState.anchorRegistered) {
            return;
        }
        BlockPos center = player.blockPosition();
        if (!passesShelterScan(player.level(), center)) {
            return;
        }

        SessionState.anchorRegistered = true;
        SessionState.anchorPos = center.immutable();
        SessionState.shelterGrade = SessionState.ShelterGrade.TEMPORARY;
        SessionState.shelterProgressTicks = 0;
        // Scent starts at 12 and progress at zero, so approval needs the full 900 ticks near the
        // anchor.
        SessionState.anchorScent = 12;

        player.displayClientMessage(Component.literal("House Anchor registered.").withStyle(ChatFormatting.DARK_RED), true);
        player.displayClientMessage(Component.literal("Shelter Grade: TEMPORARY").withStyle(ChatFormatting.GRAY), false);
        player.displayClientMessage(Component.literal("You do not feel safe here.").withStyle(ChatFormatting.RED), false);
        playScareSound(player, "minecraft:block.beacon.deactivate", 0.55f, 0.6f);

        // FULL mode adds an immediate window shake and camera distortion on registration.
        if (SessionState.mode == SessionState.Mode.FULL) {
            SessionState.windowShakeTicks = 78;
            SessionState.inputDistortionTicks = 100;
        }
    }

    /**
     * Scans a cube of 21 by 21 by 21 blocks, 9261 in all, around the center. The ratios count only
     * non-air blocks, so open space does not dilute them.
     */
    private static boolean passesShelterScan(Level level, BlockPos center) {
        int radius = 10;
        int solid = 0;
        int artificial = 0;
        int nonAir = 0;

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int y = center.getY() - radius; y <= center.getY() + radius; y++) {
                for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                    cursor.set(x, y, z);
                    BlockState state = level.getBlockState(cursor);
                    if (state.isAir()) {
                        continue;
                    }
                    nonAir++;
                    if (state.blocksMotion()) {
                        solid++;
                    }
                    if (isArtificial(state)) {
                        artificial++;
                    }
                }
            }
        }

        // An all-air cube fails, which also keeps the divisions below from dividing by zero.
        if (nonAir == 0) {
            return false;
        }

        double solidDensity = (double) solid / nonAir;
        double artificialRatio = (double) artificial / nonAir;
        // Example: 4000 non-air blocks with 2500 solid (62.5 percent) and 1300 artificial (32.5
        // percent) passes, provided the sky is not visible above the center.
        return solidDensity > 0.60 && artificialRatio > 0.30 && !level.canSeeSky(center.above());
    }

    /**
     * Counts planks, doors and beds, plus any block whose registry path contains one of the listed
     * words, as built material for the shelter scan.
     */
    private static boolean isArtificial(BlockState state) {
        Block block = state.getBlock();
        if (state.is(BlockTags.PLANKS) || block instanceof DoorBlock || block instanceof BedBlock) {
            return true;
        }
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        return path.contains("glass")
                || path.contains("brick")
                || path.contains("cobblestone")
                || path.contains("furnace")
                || path.contains("crafting")
                || path.contains("chest")
                || path.contains("slab")
                || path.contains("stairs");
    }

    /**
     * Blocks whose right-click can register the anchor or add shelter progress, matched by
     * substrings of the registry path.
     */
    private static boolean isCommitmentBlock(BlockState state) {
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        return path.contains("chest") || path.contains("furnace") || path.contains("crafting_table")
                || path.contains("smoker") || path.contains("blast_furnace");
    }

    /**
     * Breaks the clicked bed and its other half through the client game mode, then plays a break
     * sound. Without a game mode it does nothing.
     */
    private static void breakBedAt(BlockPos pos, BlockState state, Player player) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode == null) {
            return;
        }

        mc.gameMode.destroyBlock(pos);
        if (state.hasProperty(BedBlock.FACING) && state.hasProperty(BedBlock.PART)) {
            Direction facing = state.getValue(BedBlock.FACING);
            BedPart part = state.getValue(BedBlock.PART);
            // A foot half has its head one step in the facing direction, and a head half has its
            // foot one step the opposite way.
            BlockPos otherHalf = part == BedPart.FOOT ? pos.relative(facing) : pos.relative(facing.getOpposite());
            mc.gameMode.destroyBlock(otherHalf);
        }
        playScareSound(player, "minecraft:block.wood.break", 0.85f, 0.75f);
    }

    /**
     * Shared escalation for the late broadcast, the retracted all-clear and the door or bed clicks
     * during the all-clear. It forces the popup window, long shake, contamination and spawns.
     */
    private static void triggerLateWindowBreach(Minecraft mc, boolean includeInputDistortion) {
        applyPopupWindow(mc);
        SessionState.windowShakeTicks = Math.max(SessionState.windowShakeTicks, 180);
        if (includeInputDistortion) {
            SessionState.inputDistortionTicks = Math.max(SessionState.inputDistortionTicks, 160);
        }
        // A zero cooldown lets runAudioMixer's high layer play on its next tick.
        SessionState.audioHighCooldown = 0;
        SessionState.falseAllClearActive = false;
        SessionState.shelterGrade = SessionState.ShelterGrade.CONTAMINATED;

        if (mc.player != null) {
            playScareSound(mc.player, "minecraft:entity.lightning_bolt.thunder", 0.55f, 0.55f);
            playScareSound(mc.player, "minecraft:block.glass.break", 0.85f, 0.80f);
            // Breach mobs spawn only once per session. The mirror is created only if absent, while
            // the watcher is always force-respawned.
            spawnBreachEntities(mc.player);
            spawnMirrorAvatar(mc.player);
            spawnPeripheralEntity(mc.player, true);
        }
    }

    /**
     * Saves the current window geometry and fullscreen state, then switches to a 900 by 520
     * floating window centered over the old one. popupApplied keeps a second call from overwriting
     * the saved geometry.
     */
    private static void applyPopupWindow(Minecraft mc) {
        if (mc == null || SessionState.popupApplied) {
            return;
        }
        long handle = mc.getWindow().getWindow();
        SessionState.popupPrevX = mc.getWindow().getX();
        SessionState.popupPrevY = mc.getWindow().getY();
        SessionState.popupPrevW = mc.getWindow().getWidth();
        SessionState.popupPrevH = mc.getWindow().getHeight();
        SessionState.popupPrevFullscreen = mc.getWindow().isFullscreen();

        // Fullscreen is left first, so the windowed size below takes effect.
        if (SessionState.popupPrevFullscreen) {
            mc.getWindow().toggleFullScreen();
        }

        int targetW = 900;
        int targetH = 520;
        mc.getWindow().setWindowed(targetW, targetH);

        // Shrink to a centered, always-on-top window that demands attention.
        int centerX = Math.max(0, SessionState.popupPrevX + (SessionState.popupPrevW - targetW) / 2);
        // Example: a 1920 by 1080 window at 0,0 gives 510 and 280. A saved window smaller than the
        // target would give a negative value, which is clamped to 0.
        int centerY = Math.max(0, SessionState.popupPrevY + (SessionState.popupPrevH - targetH) / 2);
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_FLOATING, GLFW.GLFW_TRUE);
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_DECORATED, GLFW.GLFW_TRUE);
        GLFW.glfwSetWindowPos(handle, centerX, centerY);
        GLFW.glfwRequestWindowAttention(handle);
        GLFW.glfwFocusWindow(handle);
        SessionState.popupApplied = true;
    }

    /**
     * Undoes applyPopupWindow using the saved values. It does nothing when no popup is applied, so
     * it can be called freely on login, reset and shutdown.
     */
    private static void restorePopupWindow(Minecraft mc) {
        if (!SessionState.popupApplied || mc == null) {
            return;
        }
        long handle = mc.getWindow().getWindow();
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_FLOATING, GLFW.GLFW_FALSE);
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_DECORATED, GLFW.GLFW_TRUE);

        // A saved size of zero or less and an unset position are skipped rather than applied.
        if (SessionState.popupPrevW > 0 && SessionState.popupPrevH > 0) {
            mc.getWindow().setWindowed(SessionState.popupPrevW, SessionState.popupPrevH);
        }
        if (SessionState.popupPrevX != Integer.MIN_VALUE && SessionState.popupPrevY != Integer.MIN_VALUE) {
            GLFW.glfwSetWindowPos(handle, SessionState.popupPrevX, SessionState.popupPrevY);
        }
        if (SessionState.popupPrevFullscreen) {
            mc.getWindow().toggleFullScreen();
        }

        SessionState.popupApplied = false;
    }

    /**
     * Spawns a one-time wave of hostile mobs around the anchor, each targeting the player.
     * breachSpawned blocks later waves.
     */
    private static void spawnBreachEntities(Player player) {
        if (SessionState.breachSpawned || !(player.level() instanceof ClientLevel level)) {
            return;
        }
        BlockPos center = SessionState.anchorPos != null ? SessionState.anchorPos : player.blockPosition();
        List<EntityType<? extends Mob>> pool = List.of(
                EntityType.ZOMBIE,
                EntityType.SKELETON,
                EntityType.SPIDER,
                EntityType.CREEPER,
                EntityType.HUSK
        );

        // Example: scent 0 gives 8 mobs, scent 45 gives 11 and scent 100 gives 14, the cap.
        int spawnCount = Mth.clamp(8 + (SessionState.anchorScent / 15), 8, 14);
        RandomSource random = player.getRandom();
        for (int i = 0; i < spawnCount; i++) {
            EntityType<? extends Mob> type = pool.get(random.nextInt(pool.size()));
            Mob mob = type.create(level);
            if (mob == null) {
                continue;
            }
            BlockPos spawnPos = pickPerimeterSpawn(level, center, random, 7, 13);
            mob.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, random.nextFloat() * 360f, 0f);
            mob.setPersistenceRequired();
            // The mobs are added only to the client's level, with the player set as their target.
            mob.setTarget(player);
            level.addFreshEntity(mob);
        }
        SessionState.breachSpawned = true;
    }

    /**
     * Creates a copy of the player outside a nearby window, or else a door, or else on the
     * perimeter, facing the anchor. It does nothing when a mirror already exists.
     */
    private static void spawnMirrorAvatar(Player player) {
        if (!(player.level() instanceof ClientLevel clientLevel)) {
            return;
        }
        if (SessionState.mirrorEntityId >= 0) {
            Entity existing = clientLevel.getEntity(SessionState.mirrorEntityId);
            if (existing instanceof RemotePlayer) {
                return;
            }
            SessionState.mirrorEntityId = -1;
        }

        BlockPos center = SessionState.anchorPos != null ? SessionState.anchorPos : player.blockPosition();
        BlockPos spawnPos = findWindowOutsideSpot(clientLevel, center);
        if (spawnPos == null) {
            spawnPos = findDoorOutsideSpot(clientLevel, center);
        }
        if (spawnPos == null) {
            spawnPos = pickPerimeterSpawn(clientLevel, center, player.getRandom(), 6, 10);
        }

        GameProfile source = player.getGameProfile();
        // A fresh random UUID keeps it from clashing with the real player, while the copied name
        // and profile properties make it look like them.
        GameProfile profile = new GameProfile(UUID.randomUUID(), source.getName());
        source.getProperties().forEach((key, value) -> profile.getProperties().put(key, value));

        RemotePlayer mirror = new RemotePlayer(clientLevel, profile);
        mirror.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, 0f, 0f);
        // atan2 of the offset to the anchor center, converted to degrees and shifted by -90, gives
        // the game's yaw for facing the anchor.
        mirror.setYRot((float) (Mth.atan2(center.getZ() + 0.5 - mirror.getZ(), center.getX() + 0.5 - mirror.getX()) * (180.0D / Math.PI)) - 90.0f);
        mirror.setYHeadRot(mirror.getYRot());
        mirror.setSilent(true);
        mirror.setInvulnerable(true);
        mirror.setNoGravity(true);
        clientLevel.addFreshEntity(mirror);
        SessionState.mirrorEntityId = mirror.getId();
        SessionState.mirrorBetrayed = false;
        SessionState.mirrorBetrayalTick = -1;
        SessionState.mirrorPoseHistory.clear();
    }

    /**
     * Tries 24 random points in a ring around the center and returns the first with solid ground
     * and two air blocks above. If all fail, it returns the block above the center.
     */
    private static BlockPos pickPerimeterSpawn(Level level, BlockPos center, RandomSource random, int minRadius, int maxRadius) {
        for (int i = 0; i < 24; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Example: a minimum of 7 and maximum of 13 give 7 plus nextInt(7), which is 7 to 13.
            // Math.max keeps the bound at least 1 when the maximum is not above the minimum.
            int radius = minRadius + random.nextInt(Math.max(1, (maxRadius - minRadius) + 1));
            int x = center.getX() + (int) Math.round(Math.cos(angle) * radius);
            int z = center.getZ() + (int) Math.round(Math.sin(angle) * radius);
            // The heightmap gives the first free height over the top motion-blocking block,
            // ignoring leaves, so subtracting 1 gives that top block.
            int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            BlockPos ground = new BlockPos(x, groundY, z);
            BlockPos spawn = ground.above();

            if (!level.getBlockState(ground).isAir() && level.getBlockState(spawn).isAir() && level.getBlockState(spawn.above()).isAir()) {
                return spawn;
            }
        }
        return center.above();
    }

    /**
     * Scans a 17 by 6 by 17 box for glass or panes, then steps one block further from the center
     * on each axis. For example, glass at center plus (3,1,0) gives (4,1,0). The first spot with
     * two air blocks is returned.
     */
    private static BlockPos findWindowOutsideSpot(Level level, BlockPos center) {
        int radius = 8;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int y = center.getY() - 2; y <= center.getY() + 3; y++) {
                for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                    cursor.set(x, y, z);
                    String path = BuiltInRegistries.BLOCK.getKey(level.getBlockState(cursor).getBlock()).getPath();
                    if (!path.contains("glass") && !path.contains("pane")) {
                        continue;
                    }
                    int dx = Integer.compare(x, center.getX());
                    int dz = Integer.compare(z, center.getZ());
                    // Glass directly in the center's vertical column has no outward direction and
                    // is skipped.
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    BlockPos outside = new BlockPos(x + dx, y, z + dz);
                    if (level.getBlockState(outside).isAir() && level.getBlockState(outside.above()).isAir()) {
                        return outside;
                    }
                }
            }
        }
        return null;
    }

    /**
     * For each door in the same box, picks the neighbor along its facing that lies farther from
     * the center and returns it if there are two air blocks.
     */
    private static BlockPos findDoorOutsideSpot(Level level, BlockPos center) {
        int radius = 8;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int y = center.getY() - 2; y <= center.getY() + 3; y++) {
                for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                    cursor.set(x, y, z);
                    BlockState state = level.getBlockState(cursor);
                    if (!(state.getBlock() instanceof DoorBlock) || !state.hasProperty(DoorBlock.FACING)) {
                        continue;
                    }
                    Direction facing = state.getValue(DoorBlock.FACING);
                    BlockPos forward = cursor.relative(facing);
                    BlockPos backward = cursor.relative(facing.getOpposite());
                    BlockPos chosen = forward.distSqr(center) > backward.distSqr(center) ? forward : backward;
                    if (level.getBlockState(chosen).isAir() && level.getBlockState(chosen.above()).isAir()) {
                        return chosen;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a per-session seed and a 12-digit hex code shown by the radio intro and written to
     * the incident log.
     */
    private static void initializeSessionLore(Minecraft mc) {
        long seed = 0L;
        try {
            if (mc.hasSingleplayerServer() && mc.getSingleplayerServer() != null) {
                // In single player, the world's own seed is used, so the code repeats for the same
                // world.
                seed = mc.getSingleplayerServer().overworld().getSeed();
            } else if (mc.level != null) {
                long dim = mc.level.dimension().location().toString().hashCode();
                long playerHash = mc.player != null ? mc.player.getUUID().getLeastSignificantBits() : 0L;
                // In multiplayer, the dimension name's hash shifted into the high bits is XORed
                // with the low UUID bits and the current game time.
                seed = ((dim << 32) ^ playerHash ^ mc.level.getGameTime());
            }
        } catch (Exception ignored) {
            seed = System.nanoTime();
        }
        if (seed == 0L) {
            // Replacing zero keeps the seed from matching the "not initialized" check in
            // onClientTick.
            seed = 8030591472427102062L;
        }
        SessionState.sessionLoreSeed = seed;

        // Mixes the high bits into the low bits and XORs a constant. Only the last 12 hex digits
        // are kept, padded with leading zeros when shorter. For example, 1A2B3C4D5E6F7081 yields
        // 3C4D-5E6F-7081.
        long mixed = seed ^ (seed >>> 33) ^ 0x9e3779b97f4a7c15L;
        String hex = Long.toUnsignedString(mixed, 16).toUpperCase();
        if (hex.length() > 12) {
            hex = hex.substring(hex.length() - 12);
        } else if (hex.length() < 12) {
            hex = "0".repeat(12 - hex.length()) + hex;
        }
        SessionState.sessionLoreCode = hex.substring(0, 4) + "-" + hex.substring(4, 8) + "-" + hex.substring(8, 12);
    }

    /**
     * Resolves a sound id from the registry and plays it at the player. A bad or unregistered id
     * is ignored.
     */
    private static void playScareSound(Player player, String soundId, float volume, float pitch) {
        ResourceLocation id = ResourceLocation.tryParse(soundId);
        if (id == null) {
            return;
        }
        BuiltInRegistries.SOUND_EVENT.getOptional(id).ifPresent(sound -> player.playSound(sound, volume, pitch));
    }

    /**
     * Sets the mode and resets the session the way onLoggingIn does. UNSET makes the tick handler
     * reopen the selection screen.
     */
    public static void debugSetMode(SessionState.Mode mode) {
        restorePopupWindow(Minecraft.getInstance());
        SessionState.mode = mode;
        if (mode == SessionState.Mode.UNSET) {
            SessionState.modeScreenShown = false;
            return;
        }
        SessionState.resetForWorldJoin();
        SessionState.modeScreenShown = true;
    }

    /**
     * Toggles toxic rain directly, without the radio message or the clipboard timing.
     */
    public static void debugSetToxicRain(boolean enabled) {
        SessionState.toxicRainStarted = enabled;
    }

    /**
     * Registers or clears the anchor at the player's block without the shelter scan. It starts
     * progress at 200 and scent at 15, unlike normal registration.
     */
    public static void debugSetAnchor(Player player, boolean enabled) {
        SessionState.anchorRegistered = enabled;
        SessionState.anchorPos = enabled && player != null ? player.blockPosition().immutable() : null;
        SessionState.shelterGrade = enabled ? SessionState.ShelterGrade.TEMPORARY : SessionState.ShelterGrade.NONE;
        SessionState.shelterProgressTicks = enabled ? 200 : 0;
        SessionState.anchorScent = enabled ? 15 : 0;
    }

    /**
     * Clears the primary flag and drift, moves time up to at least 1400 and runs the timeline once
     * so the broadcast and six rules appear now.
     */
    public static void debugTriggerPrimaryBroadcast(Player player) {
        if (player == null) {
            return;
        }
        if (!SessionState.anchorRegistered) {
            debugSetAnchor(player, true);
        }
        SessionState.primaryBroadcastSent = false;
        SessionState.manualDriftLevel = 0;
        if (SessionState.sessionTicks < PRIMARY_BROADCAST_TICKS) {
            SessionState.sessionTicks = PRIMARY_BROADCAST_TICKS;
        }
        runBroadcastTimeline(player);
    }

    /**
     * Marks the primary broadcast as done, moves time up to at least 14400 and runs the timeline.
     * The late broadcast then calls triggerLateWindowBreach, and the explicit call afterwards runs
     * it again.
     */
    public static void debugTriggerLateBroadcast(Player player) {
        if (player == null) {
            return;
        }
        if (!SessionState.anchorRegistered) {
            debugSetAnchor(player, true);
        }
        SessionState.primaryBroadcastSent = true;
        SessionState.lateBroadcastSent = false;
        if (SessionState.sessionTicks < LATE_BROADCAST_TICKS) {
            SessionState.sessionTicks = LATE_BROADCAST_TICKS;
        }
        runBroadcastTimeline(player);
        triggerLateWindowBreach(Minecraft.getInstance(), true);
    }

    /**
     * Forces the popup window with 130 ticks of shake and 120 of distortion.
     */
    public static void debugTriggerMetaEffects() {
        applyPopupWindow(Minecraft.getInstance());
        SessionState.windowShakeTicks = 130;
        SessionState.inputDistortionTicks = 120;
    }

    /**
     * Marks the late broadcast as sent, so scent and grade react, and triggers the breach without
     * the announcement.
     */
    public static void debugTriggerBreach(Player player) {
        if (player == null) {
            return;
        }
        if (!SessionState.anchorRegistered) {
            debugSetAnchor(player, true);
        }
        SessionState.lateBroadcastSent = true;
        triggerLateWindowBreach(Minecraft.getInstance(), true);
    }

    public static void debugTriggerTermination(String reason) {
        triggerTermination(Minecraft.getInstance(), reason);
    }

    /**
     * Restores the window first, because resetForWorldJoin is called right after it.
     */
    public static void debugResetSession() {
        restorePopupWindow(Minecraft.getInstance());
        SessionState.resetForWorldJoin();
    }

    /**
     * Resets the session and defaults an unset mode to FULL. Time is set to 19 so the intro plays
     * on the next tick.
     */
    public static void debugScenarioIntro(Player player) {
        debugResetSession();
        if (SessionState.mode == SessionState.Mode.UNSET) {
            SessionState.mode = SessionState.Mode.FULL;
        }
        SessionState.sessionTicks = 19;
        SessionState.introSent = false;
        if (player != null) {
            player.displayClientMessage(Component.literal("[Protocol] Scenario: intro"), false);
        }
    }

    /**
     * Builds on the intro scenario: an approved anchor at the player's position, then the primary
     * broadcast at tick 1400.
     */
    public static void debugScenarioAnchor(Player player) {
        if (player == null) {
            return;
        }
        debugScenarioIntro(player);
        debugSetAnchor(player, true);
        SessionState.shelterGrade = SessionState.ShelterGrade.APPROVED;
        SessionState.shelterProgressTicks = 2500;
        SessionState.sessionTicks = PRIMARY_BROADCAST_TICKS;
        SessionState.primaryBroadcastSent = false;
        runBroadcastTimeline(player);
        player.displayClientMessage(Component.literal("[Protocol] Scenario: anchor"), false);
    }

    /**
     * Builds on the anchor scenario and jumps to tick 14400 so the late broadcast and its breach
     * fire now.
     */
    public static void debugScenarioLate(Player player) {
        if (player == null) {
            return;
        }
        debugScenarioAnchor(player);
        SessionState.sessionTicks = LATE_BROADCAST_TICKS;
        SessionState.lateBroadcastSent = false;
        runBroadcastTimeline(player);
        player.displayClientMessage(Component.literal("[Protocol] Scenario: late"), false);
    }

    /**
     * Builds on the late scenario and calls the breach again. One-shot parts such as breach mobs
     * and an existing mirror are not repeated.
     */
    public static void debugScenarioBreach(Player player) {
        if (player == null) {
            return;
        }
        debugScenarioLate(player);
        triggerLateWindowBreach(Minecraft.getInstance(), true);
        player.displayClientMessage(Component.literal("[Protocol] Scenario: breach"), false);
    }

    /**
     * Runs the full chain, then starts termination, so the next ticks count down to shutdown.
     */
    public static void debugScenarioEnding(Player player) {
        debugScenarioBreach(player);
        triggerTermination(Minecraft.getInstance(), "Scenario forced ending.");
    }

    /**
     * A one-line summary of the main session fields for debug output.
     */
    public static String debugStatus() {
        return "mode=" + SessionState.mode
                + ", ticks=" + SessionState.sessionTicks
                + ", grade=" + SessionState.shelterGrade
                + ", scent=" + SessionState.anchorScent
                + ", drift=" + SessionState.manualDriftLevel
                + ", toxicRain=" + SessionState.toxicRainStarted
                + ", anchor=" + SessionState.anchorRegistered
                + ", panicTicks=" + SessionState.panicTicks
                + ", friendNames=" + SessionState.friendCandidates.size()
                + ", popup=" + SessionState.popupApplied
                + ", breachSpawned=" + SessionState.breachSpawned
                + ", falseAllClear=" + SessionState.falseAllClearActive
                + ", lore=" + SessionState.sessionLoreCode
                + ", terminating=" + SessionState.terminating;
    }

    /**
     * Starts the 80-tick shutdown countdown once. Later calls are ignored, so the first reason is
     * the one recorded.
     */
    private static void triggerTermination(Minecraft mc, String reason) {
        if (SessionState.terminating) {
            return;
        }
        SessionState.terminating = true;
        SessionState.terminationTicks = 80;
        SessionState.terminationReason = reason;

        if (mc.player != null) {
            mc.player.displayClientMessage(Component.literal("NO SIGNAL").withStyle(ChatFormatting.RED), true);
            mc.player.displayClientMessage(Component.literal(reason).withStyle(ChatFormatting.DARK_RED), false);
            playScareSound(mc.player, "minecraft:entity.wither.death", 0.45f, 0.45f);
        }
    }

    /**
     * Runs each tick while terminating. It keeps the no-signal screen open and counts down to the
     * shutdown steps.
     */
    private static void tickTermination(Minecraft mc) {
        if (!(mc.screen instanceof NoSignalScreen)) {
            mc.setScreen(new NoSignalScreen());
        }
        if (SessionState.terminationTicks > 0) {
            SessionState.terminationTicks--;
        }
        if (SessionState.terminationTicks == 0) {
            // Files are written before the window is restored and the client is stopped. mc.stop()
            // ends the game, so nothing later in the session runs.
            writeForensicFiles(mc);
            restoreWindow(mc);
            restorePopupWindow(mc);
            mc.stop();
        }
    }

    /**
     * Writes four plain-text files into the game directory that summarize the session. SAFE mode
     * uses "USER" as the subject instead of the picked name.
     */
    private static void writeForensicFiles(Minecraft mc) {
        String subject = SessionState.mode == SessionState.Mode.SAFE ? "USER" : SessionState.friendName;
        Path dir = mc.gameDirectory.toPath();
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

        String basic = "SUBJECT: " + subject + System.lineSeparator()
                + "STATUS: TERMINATED" + System.lineSeparator()
                + System.lineSeparator()
                + "You were warned." + System.lineSeparator()
                + "You looked anyway." + System.lineSeparator();

        String incident = "INCIDENT LOG" + System.lineSeparator()
                + "Timestamp: " + now + System.lineSeparator()
                + "IncidentCode: " + SessionState.sessionLoreCode + System.lineSeparator()
                + "SessionSeed: " + SessionState.sessionLoreSeed + System.lineSeparator()
                + "Mode: " + SessionState.mode + System.lineSeparator()
                + "ShelterGrade: " + SessionState.shelterGrade + System.lineSeparator()
                + "AnchorScent: " + SessionState.anchorScent + System.lineSeparator()
                + "ManualDrift: " + SessionState.manualDriftLevel + System.lineSeparator()
                + "FalseAllClearSeen: " + SessionState.falseAllClearSent + System.lineSeparator()
                + "TerminationReason: " + SessionState.terminationReason + System.lineSeparator();

        StringBuilder manual = new StringBuilder();
        manual.append("MANUAL FRAGMENT").append(System.lineSeparator());
        // Uses the drift level in effect at termination, so the fragment matches the wording the
        // player last saw.
        manual.append("Rule 1: ").append(composeRuleLine(1, SessionState.manualDriftLevel)).append(System.lineSeparator());
        manual.append("Rule 2: ").append(composeRuleLine(2, SessionState.manualDriftLevel)).append(System.lineSeparator());
        manual.append("Rule 3: ").append(composeRuleLine(3, SessionState.manualDriftLevel)).append(System.lineSeparator());
        manual.append("Rule 4: ").append(composeRuleLine(4, SessionState.manualDriftLevel)).append(System.lineSeparator());
        manual.append("Rule 5: ").append(composeRuleLine(5, SessionState.manualDriftLevel)).append(System.lineSeparator());
        manual.append("Rule 20: ").append(composeRuleLine(20, SessionState.manualDriftLevel)).append(System.lineSeparator());
        if (SessionState.falseAllClearSent) {
            manual.append("Rule 14: This manual is part of a drill. Citizens may safely return to daily life.")
                    .append(System.lineSeparator());
        }

        // The time labels are fixed text. Only the flags after them, the radio channel and the
        // tick count come from the session.
        String audio = "AUDIO TIMESTAMPS" + System.lineSeparator()
                + "00:00 intro=" + SessionState.introSent + System.lineSeparator()
                + "03:00 shelter_prompt=" + SessionState.threeMinuteSent + System.lineSeparator()
                + "05:00 toxic_rain=" + SessionState.toxicRainStarted + System.lineSeparator()
                + "~01:10 primary_broadcast=" + SessionState.primaryBroadcastSent + System.lineSeparator()
                + "~12:00 late_broadcast=" + SessionState.lateBroadcastSent + System.lineSeparator()
                + "radio_channel_active=" + (mc.player == null ? -1 : OldRadioItem.getActiveChannel(mc.player)) + System.lineSeparator()
                + "current_tick=" + SessionState.sessionTicks + " (" + ticksToClock(SessionState.sessionTicks) + ")" + System.lineSeparator();

        // Files.writeString replaces any existing file. All four writes share one try block, so a
        // failure skips the remaining files and is only logged.
        try {
            Files.writeString(dir.resolve("protocol_aftermath.txt"), basic, StandardCharsets.UTF_8);
            Files.writeString(dir.resolve("protocol_incident_log.txt"), incident, StandardCharsets.UTF_8);
            Files.writeString(dir.resolve("protocol_manual_fragment.txt"), manual.toString(), StandardCharsets.UTF_8);
            Files.writeString(dir.resolve("protocol_audio_timestamps.txt"), audio, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ProtocolMod.LOGGER.error("Failed to write forensic files", ex);
        }
    }

    /**
     * Converts ticks to minutes and seconds at 20 per second. For example, 14400 gives 720
     * seconds, "12:00", and 1400 gives "01:10".
     */
    private static String ticksToClock(int ticks) {
        int totalSeconds = ticks / 20;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Shows radio lines in chat with a fixed prefix, in dark gray.
     */
    private static void radio(Player player, String text) {
        player.displayClientMessage(Component.literal("[Someone's Old Radio] " + text).withStyle(ChatFormatting.DARK_GRAY), false);
    }
}
