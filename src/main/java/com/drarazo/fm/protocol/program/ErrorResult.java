package com.drarazo.fm.protocol.program;

import com.drarazo.protocol.chat.ChatMessagePrivateResult;

/**
 * The error part {code, msg} of a programme result: the same as a chat result's.
 */
public class ErrorResult extends ChatMessagePrivateResult.ErrorEntity {
}
