package org.galdalin.ringtonesen.data.entity;

/**
 * A contact read from the device's contacts provider, with its custom ringtone if it has one.
 */
public class Contact {
    private long contactID;
    private String customRingtone;
    /**
     * The title of the ringtone file behind customRingtone.
     */
    private String customRingtoneName;
    private String email;
    private String name;
    private String phone;

    public long getContactID() {
        return contactID;
    }

    public void setContactID(long contactID) {
        this.contactID = contactID;
    }

    public String getCustomRingtone() {
        return customRingtone;
    }

    public void setCustomRingtone(String customRingtone) {
        this.customRingtone = customRingtone;
    }

    public String getCustomRingtoneName() {
        return customRingtoneName;
    }

    public void setCustomRingtoneName(String customRingtoneName) {
        this.customRingtoneName = customRingtoneName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
