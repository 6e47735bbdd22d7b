/*
 * Plain data holder for a private chat message result: an ErrorEntity with code and message, a
 * count, and a list of RstEntity messages. Each RstEntity has sender and receiver ids with
 * UserBrief details, content and status fields. The class has only getters and setters and no
 * checks, so every field stays null or 0 until set.
 */
package com.drarazo.protocol.chat;

import com.drarazo.protocol.user.UserBrief;

import java.util.List;

public class ChatMessagePrivateResult {

    private ErrorEntity error;
    /**
     * Kept separately from rst, and nothing here checks it against the list size.
     */
    private int count;
    /**
     * Null until setRst is called.
     */
    private List<RstEntity> rst;
    public void setError(ErrorEntity error) {
        this.error = error;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setRst(List<RstEntity> rst) {
        this.rst = rst;
    }
    public ErrorEntity getError() {
        return error;
    }
    public int getCount() {
        return count;
    }
    public List<RstEntity> getRst() {
        return rst;
    }

    /**
     * Error part of the result; code defaults to 0 and msg to null when unset.
     */
    public static class ErrorEntity {
        private int code;
        private String msg;
        public void setCode(int code) {
            this.code = code;
        }
        public void setMsg(String msg) {
            this.msg = msg;
        }
        public int getCode() {
            return code;
        }
        public String getMsg() {
            return msg;
        }
    }

    /**
     * One message entry with every field set independently, so nothing here guarantees that sender
     * matches senderId or that receiver matches receiverId.
     */
    public static class RstEntity {
        private String id;
        private String room;
        private String senderId;
        private String receiverId;
        /**
         * Sender details as a UserBrief, alongside the plain senderId string.
         */
        private UserBrief sender;
        /**
         * A String kept apart from receiverId and receiver, and no code here relates them.
         */
        private String to;
        private UserBrief receiver;
        /**
         * type and status are plain ints with no constants defined in this class.
         */
        private int type;
        private String content;
        private long t;
        private int status;
        private String programId;
        private String speech;
        public void setId(String id) {
            this.id = id;
        }
        public void setRoom(String room) {
            this.room = room;
        }
        public void setSenderId(String senderId) {
            this.senderId = senderId;
        }
        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }
        public void setSender(UserBrief sender) {
            this.sender = sender;
        }
        public void setTo(String to) {
            this.to = to;
        }
        public void setReceiver(UserBrief receiver) {
            this.receiver = receiver;
        }
        public void setType(int type) {
            this.type = type;
        }
        public void setContent(String content) {
            this.content = content;
        }
        public void setT(long t) {
            this.t = t;
        }
        public void setStatus(int status) {
            this.status = status;
        }
        public void setProgramId(String programId) {
            this.programId = programId;
        }
        public void setSpeech(String speech) {
            this.speech = speech;
        }
        public String getId() {
            return id;
        }
        public String getRoom() {
            return room;
        }
        public String getSenderId() {
            return senderId;
        }
        public String getReceiverId() {
            return receiverId;
        }
        public UserBrief getSender() {
            return sender;
        }
        public String getTo() {
            return to;
        }
        public UserBrief getReceiver() {
            return receiver;
        }
        public int getType() {
            return type;
        }
        public String getContent() {
            return content;
        }
        public long getT() {
            return t;
        }
        public int getStatus() {
            return status;
        }
        public String getProgramId() {
            return programId;
        }
        public String getSpeech() {
            return speech;
        }

    }

}
