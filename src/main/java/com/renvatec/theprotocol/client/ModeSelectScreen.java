/*
 * Blocking notice screen that makes the player pick a session mode before continuing. Each time
 * init runs it rebuilds three buttons and reloads the notice text from the mod's resources,
 * falling back to built-in lines when that text is missing or yields nothing usable. FULL or SAFE
 * stores the mode, resets SessionState, sets modeScreenShown and clears the screen. EXIT stops the
 * whole client. Esc does nothing here, and while the screen is open it reports itself as a pause
 * screen.
 */
package com.renvatec.theprotocol.client;

import com.renvatec.theprotocol.ProtocolMod;
import com.renvatec.theprotocol.SessionState;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ModeSelectScreen extends Screen {
    /**
     * Built-in notice. The colour rules in render key off its shape: the first line is the header,
     * lines starting with "-" are bullets and lines starting with "No " are muted.
     */
    private static final List<String> DEFAULT_LINES = List.of(
            "EMERGENCY NOTICE",
            "This experience includes:",
            "- Psychological horror",
            "- Disturbing audio and visual effects",
            "- Simulated system interference (visual and input only)",
            "No permanent system changes are made.",
            "No data is transmitted externally.",
            "Please select your mode."
    );

    /**
     * Starts as a copy of the defaults, so there is text to draw even before init has loaded
     * anything.
     */
    private List<String> noticeLines = new ArrayList<>(DEFAULT_LINES);

    public ModeSelectScreen() {
        super(Component.literal("Emergency Notice"));
    }

    @Override
    protected void init() {
        int w = 240;
        int h = 20;
        // Centres the 240-wide buttons, with the first button 20 px below the middle and the next
        // two 24 px apart. For example, with height 240 the buttons sit at y 140, 164 and 188.
        int x = (this.width - w) / 2;
        int y = this.height / 2 + 20;

        // Reloaded on every init call, so edits to the resource show up the next time the screen
        // is initialised.
        noticeLines = loadNoticeLines();

        this.addRenderableWidget(Button.builder(Component.literal("[ FULL PROTOCOL ]"), b -> {
            SessionState.mode = SessionState.Mode.FULL;
            // The reset runs after the mode is stored, which is safe because resetForWorldJoin
            // does not touch mode.
            SessionState.resetForWorldJoin();
            closeScreen();
        }).bounds(x, y, w, h).build());

        this.addRenderableWidget(Button.builder(Component.literal("[ SAFE MODE ]"), b -> {
            SessionState.mode = SessionState.Mode.SAFE;
            SessionState.resetForWorldJoin();
            closeScreen();
        }).bounds(x, y + 24, w, h).build());

        this.addRenderableWidget(Button.builder(Component.literal("[ EXIT ]"), b -> {
            // Shuts down the whole game client rather than just leaving the screen.
            Minecraft.getInstance().stop();
        }).bounds(x, y + 48, w, h).build());
    }

    private void closeScreen() {
        // The flag is set before the screen is cleared, so state already reads "shown" once no
        // screen is active.
        SessionState.modeScreenShown = true;
        Minecraft.getInstance().setScreen(null);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Returning false keeps Esc from closing the screen, so one of the three buttons has to be
        // used.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, this.width, this.height, 0xFF000000);

        int centerX = this.width / 2;
        // The panel spans y-12 to y+140. For example, with height 240, y is 26, the panel covers
        // 14 to 166 and the buttons start at 140, inside it. Eight default lines end near y+99,
        // above the buttons.
        int y = this.height / 2 - 94;
        int panelLeft = centerX - 250;
        int panelRight = centerX + 250;

        guiGraphics.fill(panelLeft, y - 12, panelRight, y + 140, 0xE0101010);
        guiGraphics.fill(panelLeft, y - 12, panelRight, y - 11, 0xFF7A1010);
        guiGraphics.fill(panelLeft, y + 140, panelRight, y + 141, 0xFF7A1010);

        // Widgets are drawn after the panel so the buttons sit on top of it. The notice text is
        // drawn last, over both.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        int lineY = y;
        for (int i = 0; i < noticeLines.size(); i++) {
            String line = noticeLines.get(i);
            int color;
            if (i == 0) {
                color = 0xFFFF5555;
            } else if (line.startsWith("-")) {
                color = 0xFFE6E6E6;
            } else if (line.startsWith("No ")) {
                color = 0xFFBFBFBF;
            } else {
                color = 0xFFFFFFFF;
            }
            drawCenteredOutlined(guiGraphics, line, centerX, lineY, color);
            // The header gets 18 px of spacing and every other line gets 12 px.
            lineY += (i == 0 ? 18 : 12);
        }
    }

    /**
     * Fakes a 1 px black outline by drawing the text four times shifted left, right, up and down,
     * then once in colour on top.
     */
    private void drawCenteredOutlined(GuiGraphics guiGraphics, String text, int x, int y, int color) {
        int outline = 0xFF000000;
        guiGraphics.drawCenteredString(this.font, text, x - 1, y, outline);
        guiGraphics.drawCenteredString(this.font, text, x + 1, y, outline);
        guiGraphics.drawCenteredString(this.font, text, x, y - 1, outline);
        guiGraphics.drawCenteredString(this.font, text, x, y + 1, outline);
        guiGraphics.drawCenteredString(this.font, text, x, y, color);
    }

    /**
     * Trims each line and skips blank lines and lines starting with "#". A missing or unreadable
     * resource, or one with no remaining lines, falls through to the defaults.
     */
    private List<String> loadNoticeLines() {
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath(ProtocolMod.MODID, "text/emergency_notice.txt");
        try (BufferedReader reader = Minecraft.getInstance().getResourceManager().openAsReader(location)) {
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (!trimmed.isEmpty() && !trimmed.startsWith("#")) {
                    lines.add(trimmed);
                }
            }
            if (!lines.isEmpty()) {
                return lines;
            }
        } catch (Exception ignored) {
            // Fall back to baked notice if resource missing.
        }
        // A mutable ArrayList copy of the unmodifiable defaults, the same kind of list the
        // resource path returns.
        return new ArrayList<>(DEFAULT_LINES);
    }
}
