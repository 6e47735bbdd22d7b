package com.drarazo.protocol.chat;

/**
 * A chat message, in the room or private. It holds the members of a private result's entry (id,
 * room, sender and receiver, to, type 0 text / 1 voice / 2 picture / 3 prize, content, t, status,
 * speech), and gson reads it from the same JSON keys.
 */
public class ChatMessage extends ChatMessagePrivateResult.RstEntity {
}
