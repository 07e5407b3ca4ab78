/*
 * Registers the client-side /protocol command tree when Forge fires the client-command
 * registration event. Each leaf calls a private handler that returns 1. Most handlers pass the
 * local player or a flag to a ProtocolClientEvents debug method and then echo a confirmation line
 * into the player's chat. The friends and screen handlers read or change SessionState directly.
 * Chat output goes through send, which drops messages when there is no local player.
 */
package com.renvatec.theprotocol.client;

import com.renvatec.theprotocol.ProtocolMod;
import com.renvatec.theprotocol.SessionState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = ProtocolMod.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ProtocolClientCommands {
    private ProtocolClientCommands() {
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Each .then adds a literal child to "protocol", and executes marks a node as runnable.
        // For example, "/protocol test toxicrain on" reaches setToxicRain(true). Bare intermediate
        // nodes such as "test" have no executes of their own.
        event.getDispatcher().register(
                Commands.literal("protocol")
                        .then(Commands.literal("help")
                                .executes(ctx -> help()))
                        .then(Commands.literal("status")
                                .executes(ctx -> status()))
                        .then(Commands.literal("mode")
                                .then(Commands.literal("safe").executes(ctx -> setMode(SessionState.Mode.SAFE)))
                                .then(Commands.literal("full").executes(ctx -> setMode(SessionState.Mode.FULL)))
                                .then(Commands.literal("unset").executes(ctx -> setMode(SessionState.Mode.UNSET))))
                        .then(Commands.literal("test")
                                .then(Commands.literal("screen").executes(ctx -> openModeScreen()))
                                .then(Commands.literal("reset").executes(ctx -> resetSession()))
                                .then(Commands.literal("scenario")
                                        .then(Commands.literal("intro").executes(ctx -> scenarioIntro()))
                                        .then(Commands.literal("anchor").executes(ctx -> scenarioAnchor()))
                                        .then(Commands.literal("late").executes(ctx -> scenarioLate()))
                                        .then(Commands.literal("breach").executes(ctx -> scenarioBreach()))
                                        .then(Commands.literal("ending").executes(ctx -> scenarioEnding())))
                                .then(Commands.literal("toxicrain")
                                        .then(Commands.literal("on").executes(ctx -> setToxicRain(true)))
                                        .then(Commands.literal("off").executes(ctx -> setToxicRain(false))))
                                .then(Commands.literal("anchor")
                                        .then(Commands.literal("set").executes(ctx -> setAnchor(true)))
                                        .then(Commands.literal("clear").executes(ctx -> setAnchor(false))))
                                .then(Commands.literal("broadcast")
                                        .then(Commands.literal("primary").executes(ctx -> primaryBroadcast()))
                                        .then(Commands.literal("late").executes(ctx -> lateBroadcast())))
                                .then(Commands.literal("friends").executes(ctx -> showFriends()))
                                .then(Commands.literal("breach").executes(ctx -> breach()))
                                .then(Commands.literal("meta").executes(ctx -> meta()))
                                .then(Commands.literal("terminate").executes(ctx -> terminate())))
        );
    }

    /**
     * Prints a fixed list of command paths, one chat line each.
     */
    private static int help() {
        send("[Protocol] Commands:");
        send("/protocol status");
        send("/protocol mode <safe|full|unset>");
        send("/protocol test <screen|reset|meta|terminate>");
        send("/protocol test scenario <intro|anchor|late|breach|ending>");
        send("/protocol test toxicrain <on|off>");
        send("/protocol test anchor <set|clear>");
        send("/protocol test broadcast <primary|late>");
        send("/protocol test friends");
        send("/protocol test breach");
        // Brigadier treats the returned int as the success count, and every handler here returns
        // 1.
        return 1;
    }

    private static int status() {
        // The status text comes entirely from ProtocolClientEvents.debugStatus and gets the same
        // "[Protocol] " prefix as the other replies.
        send("[Protocol] " + ProtocolClientEvents.debugStatus());
        return 1;
    }

    private static int setMode(SessionState.Mode mode) {
        ProtocolClientEvents.debugSetMode(mode);
        send("[Protocol] mode set to " + mode);
        return 1;
    }

    private static int setToxicRain(boolean enabled) {
        ProtocolClientEvents.debugSetToxicRain(enabled);
        send("[Protocol] toxic rain = " + enabled);
        return 1;
    }

    private static int setAnchor(boolean enabled) {
        // localPlayer() is evaluated at run time and is passed on as it is, including null when no
        // player exists.
        ProtocolClientEvents.debugSetAnchor(localPlayer(), enabled);
        send("[Protocol] anchor = " + enabled);
        return 1;
    }

    private static int primaryBroadcast() {
        ProtocolClientEvents.debugTriggerPrimaryBroadcast(localPlayer());
        send("[Protocol] primary broadcast triggered");
        return 1;
    }

    private static int lateBroadcast() {
        ProtocolClientEvents.debugTriggerLateBroadcast(localPlayer());
        send("[Protocol] late broadcast triggered");
        return 1;
    }

    private static int meta() {
        ProtocolClientEvents.debugTriggerMetaEffects();
        send("[Protocol] meta effects triggered");
        return 1;
    }

    private static int breach() {
        ProtocolClientEvents.debugTriggerBreach(localPlayer());
        send("[Protocol] breach sequence triggered");
        return 1;
    }

    private static int showFriends() {
        // An empty cache gets its own message instead of a bare count of zero.
        if (SessionState.friendCandidates.isEmpty()) {
            send("[Protocol] friend name cache is empty");
            return 1;
        }
        send("[Protocol] friend name candidates: " + SessionState.friendCandidates.size());
        // Reports the full count but lists at most the first 8 entries. For example, with 12
        // candidates the header says 12 and indexes 0 to 7 are printed.
        int max = Math.min(8, SessionState.friendCandidates.size());
        for (int i = 0; i < max; i++) {
            send("[Protocol] - " + SessionState.friendCandidates.get(i));
        }
        return 1;
    }

    /**
     * The scenario handlers print no confirmation of their own and return 1 whatever the debug
     * call did.
     */
    private static int scenarioIntro() {
        ProtocolClientEvents.debugScenarioIntro(localPlayer());
        return 1;
    }

    private static int scenarioAnchor() {
        ProtocolClientEvents.debugScenarioAnchor(localPlayer());
        return 1;
    }

    private static int scenarioLate() {
        ProtocolClientEvents.debugScenarioLate(localPlayer());
        return 1;
    }

    private static int scenarioBreach() {
        ProtocolClientEvents.debugScenarioBreach(localPlayer());
        return 1;
    }

    private static int scenarioEnding() {
        ProtocolClientEvents.debugScenarioEnding(localPlayer());
        return 1;
    }

    private static int terminate() {
        // Passes a fixed reason string, so a manual termination can be told apart by its reason
        // text.
        ProtocolClientEvents.debugTriggerTermination("Manual termination command.");
        send("[Protocol] termination triggered");
        return 1;
    }

    private static int resetSession() {
        ProtocolClientEvents.debugResetSession();
        send("[Protocol] session state reset");
        return 1;
    }

    /**
     * Sets mode back to UNSET and clears modeScreenShown before opening the screen, so it starts
     * from the same state as a first showing. The button then chosen sets the mode again and
     * resets the session.
     */
    private static int openModeScreen() {
        SessionState.mode = SessionState.Mode.UNSET;
        SessionState.modeScreenShown = false;
        Minecraft.getInstance().setScreen(new ModeSelectScreen());
        return 1;
    }

    /**
     * Minecraft.player is null when no client player exists, for example outside a world.
     */
    private static LocalPlayer localPlayer() {
        return Minecraft.getInstance().player;
    }

    /**
     * Messages sent while there is no local player are dropped without any error.
     */
    private static void send(String message) {
        LocalPlayer player = localPlayer();
        if (player != null) {
            player.displayClientMessage(Component.literal(message), false);
        }
    }
}
