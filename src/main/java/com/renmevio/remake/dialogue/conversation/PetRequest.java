package com.renmevio.remake.dialogue.conversation;

/**
 * Requests a pet player can make to their Master (see PetRequestManager).
 *
 * Sent over the network by constant name. Each request carries the line the pet says.
 */
public enum PetRequest {
    REQUEST_FOOD("I'm hungry..."),
    REQUEST_SLEEP("I'm tired... can I rest?"),
    REQUEST_WALK_PASSIVE("Can we go for a walk?"),
    REQUEST_WALK_ACTIVE("Can I lead the walk?"),
    REQUEST_TIE("Please tie me up."),
    REQUEST_UNTIE("Could you untie me, please?"),
    END_CONVERSATION("That's all.");

    private final String playerText;

    PetRequest(String playerText) {
        this.playerText = playerText;
    }

    /**
     * @return the line the pet says when making this request
     */
    public String getPlayerText() {
        return playerText;
    }
}
