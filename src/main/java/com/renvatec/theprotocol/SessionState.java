/*
 * Holds the whole mutable state of one play session as public static fields, which the screens and
 * commands read and write directly, with no locking. resetForWorldJoin puts every field except
 * mode and modeScreenShown back to the value it starts with at class load. A chosen mode therefore
 * survives a reset, and a fresh reset state looks the same as a freshly loaded one.
 * ModeSelectScreen sets mode and then calls the reset when a button is picked.
 */
package com.renvatec.theprotocol;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class SessionState {
    /**
     * UNSET is the value before any choice. ModeSelectScreen only ever sets SAFE or FULL, while
     * the mode command can set any of the three.
     */
    public enum Mode { UNSET, SAFE, FULL }
    public enum ShelterGrade { NONE, TEMPORARY, APPROVED, CONTAMINATED }

    private SessionState() {
    }

    public static Mode mode = Mode.UNSET;
    /**
     * Set true by ModeSelectScreen.closeScreen and back to false by the "test screen" command.
     * resetForWorldJoin never touches it.
     */
    public static boolean modeScreenShown = false;

    public static int sessionTicks = 0;
    public static boolean introSent = false;
    public static boolean threeMinuteSent = false;
    public static boolean toxicRainStarted = false;
    public static boolean primaryBroadcastSent = false;
    public static boolean lateBroadcastSent = false;
    public static boolean falseAllClearSent = false;
    public static boolean falseAllClearActive = false;
    /**
     * Starts at -1 and returns to -1 on reset, a value that sessionTicks, counting up from 0,
     * never holds.
     */
    public static int falseAllClearStartTick = -1;
    public static int manualDriftLevel = 0;
    public static int manualDriftCooldown = 0;

    public static boolean anchorRegistered = false;
    public static BlockPos anchorPos = null;
    public static ShelterGrade shelterGrade = ShelterGrade.NONE;
    public static int shelterProgressTicks = 0;
    public static int anchorScent = 0;
    public static int panicTicks = 0;

    /**
     * Default name restored by resetForWorldJoin together with friendNameResolved = false, so both
     * fields always return to their starting pair.
     */
    public static String friendName = "USER";
    /**
     * Non-final, but resetForWorldJoin clears this list in place rather than replacing it, so any
     * caller holding the same list sees it empty after a reset. ProtocolClientCommands prints at
     * most its first 8 entries.
     */
    public static List<String> friendCandidates = new ArrayList<>();
    public static boolean friendNameResolved = false;

    public static int ghostChatCooldown = 0;
    public static int ambientSoundCooldown = 0;
    public static boolean breachSpawned = false;
    public static int windowThreatStage = 0;
    public static int windowThreatCooldown = 0;
    public static int manualReminderCooldown = 0;
    public static int audioLowCooldown = 0;
    public static int audioMidCooldown = 0;
    public static int audioHighCooldown = 0;
    public static int peripheralCooldown = 0;
    /**
     * Entity id fields use -1 at load and after reset.
     */
    public static int peripheralEntityId = -1;
    public static int mirrorEntityId = -1;
    public static boolean mirrorBetrayed = false;
    public static int mirrorBetrayalTick = -1;
    /**
     * Final, so the deque is only ever emptied by reset and never swapped for a new one. Each
     * entry is a float array whose length and meaning are set by its writers.
     */
    public static final Deque<float[]> mirrorPoseHistory = new ArrayDeque<>();
    public static int voiceHallucinationCooldown = 0;
    public static int inventoryCorruptionCooldown = 0;
    public static int inventoryCorruptionTicks = 0;
    public static int inventoryCorruptSlot = -1;
    public static Component inventoryCorruptOriginalName = null;
    public static int fakeSaveCooldown = 0;
    public static int doorMemoryTicks = 0;
    public static BlockPos lastDoorMemoryPos = null;
    public static int parasiteLevel = 0;
    public static int parasiteVisualCooldown = 0;
    public static int clockDesyncCooldown = 0;
    public static long clockDesyncOffset = 0L;
    public static long sessionLoreSeed = 0L;
    public static String sessionLoreCode = "N/A";

    public static int windowShakeTicks = 0;
    /**
     * Window and popup coordinates start at Integer.MIN_VALUE, and reset restores that value.
     */
    public static int windowBaseX = Integer.MIN_VALUE;
    public static int windowBaseY = Integer.MIN_VALUE;
    public static int popupPrevX = Integer.MIN_VALUE;
    public static int popupPrevY = Integer.MIN_VALUE;
    public static int popupPrevW = Integer.MIN_VALUE;
    public static int popupPrevH = Integer.MIN_VALUE;
    public static boolean popupPrevFullscreen = false;
    public static boolean popupApplied = false;
    public static int inputDistortionTicks = 0;
    public static boolean clipboardInjected = false;

    public static boolean terminating = false;
    public static int terminationTicks = 0;
    public static String terminationReason = "";

    /**
     * Despite the name, this reset is also run from the ModeSelectScreen buttons. It leaves mode
     * and modeScreenShown alone, so calling it right after choosing a mode keeps that choice.
     */
    public static void resetForWorldJoin() {
        sessionTicks = 0;
        introSent = false;
        threeMinuteSent = false;
        toxicRainStarted = false;
        primaryBroadcastSent = false;
        lateBroadcastSent = false;
        falseAllClearSent = false;
        falseAllClearActive = false;
        falseAllClearStartTick = -1;
        manualDriftLevel = 0;
        manualDriftCooldown = 0;

        anchorRegistered = false;
        anchorPos = null;
        shelterGrade = ShelterGrade.NONE;
        shelterProgressTicks = 0;
        anchorScent = 0;
        panicTicks = 0;
        friendName = "USER";
        friendCandidates.clear();
        friendNameResolved = false;
        ghostChatCooldown = 0;
        ambientSoundCooldown = 0;
        breachSpawned = false;
        windowThreatStage = 0;
        windowThreatCooldown = 0;
        manualReminderCooldown = 0;
        audioLowCooldown = 0;
        audioMidCooldown = 0;
        audioHighCooldown = 0;
        peripheralCooldown = 0;
        peripheralEntityId = -1;
        mirrorEntityId = -1;
        mirrorBetrayed = false;
        mirrorBetrayalTick = -1;
        mirrorPoseHistory.clear();
        voiceHallucinationCooldown = 0;
        inventoryCorruptionCooldown = 0;
        inventoryCorruptionTicks = 0;
        inventoryCorruptSlot = -1;
        inventoryCorruptOriginalName = null;
        fakeSaveCooldown = 0;
        doorMemoryTicks = 0;
        lastDoorMemoryPos = null;
        parasiteLevel = 0;
        parasiteVisualCooldown = 0;
        clockDesyncCooldown = 0;
        clockDesyncOffset = 0L;
        sessionLoreSeed = 0L;
        sessionLoreCode = "N/A";

        windowShakeTicks = 0;
        windowBaseX = Integer.MIN_VALUE;
        windowBaseY = Integer.MIN_VALUE;
        // A chained assignment sets all four popup fields to Integer.MIN_VALUE in one statement.
        popupPrevX = popupPrevY = popupPrevW = popupPrevH = Integer.MIN_VALUE;
        popupPrevFullscreen = false;
        popupApplied = false;
        inputDistortionTicks = 0;
        clipboardInjected = false;

        terminating = false;
        terminationTicks = 0;
        terminationReason = "";
    }
}
