package com.nokia.microedition.pim;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConfirmationDialogueTest {
    @Test
    void confirmationsAnswerAsTheUserSays() {
        ConfirmationDialogue dialogue = ConfirmationDialogue.getInstance();
        try {
            System.setProperty("kvm.confirm", "true");
            assertTrue(dialogue.confirmItemDeletion("Ann", "Contacts"));
            assertTrue(dialogue.confirmItemCommit("Ann", "Contacts"));
            assertTrue(dialogue.confirmCategoryDeletion("Friends", "Contacts"));
            System.setProperty("kvm.confirm", "false");
            assertFalse(dialogue.confirmItemDeletion("Ann", "Contacts"));
        } finally {
            System.clearProperty("kvm.confirm");
        }
    }
}
