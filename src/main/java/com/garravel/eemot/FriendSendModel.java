/*
 * Holds one sent friend request as values fixed in the constructor and read back through getters.
 */
package com.garravel.eemot;

/**
 * One friend request the signed-in user has sent, as FriendSendList reads it from the server.
 */
public class FriendSendModel {

    private final int id;
    private final String name;
    private final String email;
    private final String phoneNumber;
    /**
     * May be absent for a row; FriendsTest expects such a row to show the default profile
     * drawable, while a row with a photo loads it later.
     */
    private final String profilePhoto;
    /**
     * Shown as the row's status; a freshly sent request reads "pending" in FriendsTest.
     */
    private final String status;
    /**
     * Kept as the server's text and not parsed; the list row shows it after a "Sent on: " prefix.
     */
    private final String sentAt;

    public FriendSendModel(int id, String name, String email, String phoneNumber, String profilePhoto, String status, String sentAt) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.profilePhoto = profilePhoto;
        this.status = status;
        this.sentAt = sentAt;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public String getStatus() {
        return status;
    }

    public String getSentAt() {
        return sentAt;
    }
}
