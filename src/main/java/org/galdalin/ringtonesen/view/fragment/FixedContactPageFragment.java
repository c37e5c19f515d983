/*
 * Lets the user pick contacts and give them the ringtone held in the application's runtimeStorage.
 * onCreate swaps the full-player button for a confirm button wired to onClick. selectedContact and
 * unSelectedContact build the selection list. The confirm click applies the ringtone to every
 * selected contact, records history and finishes the activity.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Contact;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.manager.SystemRingtoneManager;
import org.galdalin.ringtonesen.utils.AWUtils;

public class FixedContactPageFragment extends FixedPageFragment {

    private ArrayList<Contact> customContacts = null;
    private ArrayList<String> selectedContacts = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The navigation bar belongs to the host activity, so these views are found through
        // getActivity, not this fragment's view.
        getActivity().findViewById(R.id.nav_fullplayer).setVisibility(View.GONE);

        Button rightBtn = (Button) getActivity().findViewById(R.id.nav_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.rt_confirm);
        rightBtn.setOnClickListener(this);

        customContacts = AWUtils.getCustomContacts();

        // With items present no toast is shown; with an empty list the toast tells whether
        // READ_CONTACTS is missing or there are no contacts.
        if (pageItems.size() != 0){
            return;
        }

        if (AWUtils.checkPermission(getActivity(), Manifest.permission.READ_CONTACTS) == false) {
            Toast.makeText(getActivity(), R.string.not_read_contacts_permission, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.not_contacts, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.nav_right:
                // Without WRITE_CONTACTS only a toast appears; with it, a missing ringtone or path
                // in runtimeStorage makes the click do nothing.
                if (AWUtils.checkPermission(getActivity(), Manifest.permission.WRITE_CONTACTS)) {
                    Ringtone ringtone = (Ringtone) RingtonesBoxApplication.runtimeStorage.get("RKCurrentSetRingtone");
                    String setRingtonePath = (String) RingtonesBoxApplication.runtimeStorage.get("RKSetRingtonePath");
                    if (ringtone != null && setRingtonePath != null) {
                        if (selectedContacts.size() == 0) {
                            Toast.makeText(getActivity(), R.string.please_choose_contact, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // One call sets the path for all selected contacts, then the ringtone goes
                        // into both the call and contact histories before the activity closes.
                        SystemRingtoneManager.getSystemRingtoneManager().setContactRingtone(selectedContacts, setRingtonePath);
                        DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.SetCallHistory, ringtone);
                        DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.SetContactHistory, ringtone);
                        Toast.makeText(getActivity(), R.string.set_contact_success, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.not_set_contact_permission, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public boolean isCustomContact(String contactID) {
        for (Contact contact : customContacts) {
            // The ID string is parsed to a long to compare with stored contact IDs; a non-numeric
            // string throws NumberFormatException.
            if (contact.getContactID() == Long.valueOf(contactID).longValue()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Duplicates are kept. Selecting the same contact twice needs two unselects to remove it.
     */
    public void selectedContact(String contactID) {
        if (contactID != null) {
            selectedContacts.add(contactID);
        }
    }

    public boolean isSelectedContact(String contactID) {
        // Stays true while any copy of the ID remains in the list.
        return selectedContacts.contains(contactID);
    }

    public void unSelectedContact(String contactID) {
        if (contactID != null) {
            selectedContacts.remove(contactID);
        }
    }

    public void clearContactRingtone(String contactID) {
        if (contactID != null) {
            // Passing a null path resets the contact's ringtone.
            SystemRingtoneManager.getSystemRingtoneManager().setContactRingtone(contactID, null);
            Toast.makeText(getActivity(), R.string.make_normal_success, Toast.LENGTH_SHORT).show();
        }
    }
}
