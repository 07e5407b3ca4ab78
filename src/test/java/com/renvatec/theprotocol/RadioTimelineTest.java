package com.renvatec.theprotocol;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RadioTimelineTest {
    @Test
    void theRadioSpeaksAtOneSecondThreeMinutesAndFiveMinutes() throws Exception {
        TestClient client = TestClient.start(SessionState.Mode.SAFE);
        // The radio is handed out in slot 0 by the start's final tick.
        assertTrue(client.run("inventory").contains("[inventory] 0: Old Radio"));

        // The counter goes from 1 to 20, which is one second.
        String intro = client.run("tick 19");
        assertTrue(intro.contains("[chat] [Someone's Old Radio] ...Can anyone hear this? ...The storm is coming..."));
        // The signature is three groups of four uppercase hex digits and equals the session code.
        assertTrue(intro.matches("(?s).*Incident signature: [0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}.*"), intro);
        assertTrue(intro.contains("Incident signature: " + SessionState.sessionLoreCode));

        // At 3599 there is no shelter warning yet; it comes at 3600, three minutes. The rain line
        // follows at 6000, five minutes.
        assertFalse(client.run("tick 3579").contains("You need shelter"));
        assertTrue(client.run("tick 1").contains("[Someone's Old Radio] You need shelter. Now."));
        assertTrue(client.run("tick 2400").contains("[Someone's Old Radio] Rainfall has changed. Stay under an opaque roof."));
        assertTrue(SessionState.toxicRainStarted);
    }
}
