/*
 * Lists the device's contacts so the user can tick some and give them a ringtone, or reset one to
 * the default ringtone. onCreate loads every contact into contactsList before it builds the
 * adapter over that same list. Each row reads and changes selectedContacts through its holder's
 * activity reference. Done reads the ringtone and its path from runtimeStorage, applies the path
 * to the selected IDs through SystemRingtoneManager, records two history entries and closes. Each
 * query method stores its cursor in the shared cursor field, which getContacts reads, appends to
 * contactsList from and closes, so a query must run first.
 */
package org.galdalin.ringtonesen.activity;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.library.SmoothCheckBox;

import java.io.File;
import java.util.ArrayList;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.db.DBRingtonesManager;
import org.galdalin.ringtonesen.data.entity.Contact;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.manager.SystemRingtoneManager;
import org.galdalin.ringtonesen.utils.AWUtils;

public class ContactSearchActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);
        // Runs before the adapter exists; contactsList is already set up by its field declaration,
        // so the adapter starts out with the loaded rows.
        simpleAskForContacts();
        image = (ImageView)findViewById(R.id.back_img);
        done = (TextView)findViewById(R.id.done);
        image.setOnClickListener(this);

        done.setOnClickListener(this);

        cAdapter = new ContactSearchActivity.ContactRecyclerViewAdapter(this,contactsList,this);
        recyclerView = (RecyclerView)findViewById(R.id.set_contact_rv);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(cAdapter);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch(id){
            case R.id.done:

                // Without WRITE_CONTACTS permission only a toast is shown and nothing is changed.
                if(AWUtils.checkPermission(ContactSearchActivity.this, Manifest.permission.WRITE_CONTACTS)){

                    Ringtone ringtone = (Ringtone) RingtonesBoxApplication.runtimeStorage.get("RKCurrentSetRingtone");
                    String path = (String) RingtonesBoxApplication.runtimeStorage.get("RKSetRingtonePath");

                    // If either runtime value is missing, the tap does nothing at all, not even a
                    // toast.
                    if(ringtone != null && path != null)
                    {
                        if(selectedContacts.size() == 0){
                            Toast.makeText(this,R.string.please_choose_contact,Toast.LENGTH_SHORT).show();

                        }else {
                            // Every selected ID gets the same path; both the call history and the
                            // contact history entries record the ringtone object, not the path.
                            SystemRingtoneManager.getSystemRingtoneManager().setContactRingtone(selectedContacts,path);
                            DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.SetCallHistory,ringtone);
                            DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.SetContactHistory,ringtone);
                            Toast.makeText(this,R.string.set_contact_success,Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }else {
                    Toast.makeText(this,R.string.not_set_contact_permission,Toast.LENGTH_SHORT).show();
                }
                break;
            // As the last case, it needs no break.
            case R.id.back_img:
                finish();
        }


    }

    /**
     * Paging scroll listener that calls onLoadMore with the next page number once the last item
     * comes into view, then waits until the item count grows before it can fire again.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

        private int previousTotal = 0; // The total number of items in the dataset after the last load

        private boolean loading = true; // True if we are still waiting for the last set of data to load.

        private int currentPage = 1;

        int firstVisibleItem, visibleItemCount, totalItemCount;

        private LinearLayoutManager mLinearLayoutManager;



        public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
            this.mLinearLayoutManager = linearLayoutManager;

        }



        @Override

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            super.onScrolled(recyclerView, dx, dy);



            visibleItemCount = recyclerView.getChildCount();

            totalItemCount = mLinearLayoutManager.getItemCount();

            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();



            // After a load, loading stays true until the adapter reports more items than
            // previousTotal; only then is the count recorded and another load allowed, so repeated
            // scroll events during one load fire onLoadMore once.
            if (loading) {

                if (totalItemCount > previousTotal) {

                    loading = false;

                    previousTotal = totalItemCount;

                }

            }

            // (total − visible) ≤ first means the last item is on screen: 25 items, 10 visible and
            // first visible 15 give 15 ≤ 15, so currentPage goes from 1 to 2 and onLoadMore(2) is
            // called. If a load adds no items, loading stays true and no further load starts.
            if (!loading && (totalItemCount - visibleItemCount)

                    <= (firstVisibleItem)) {
                currentPage++;

                onLoadMore(currentPage);

                loading = true;

            }

        }



        public abstract void onLoadMore(int currentPage);

    }

    /**
     * getContacts looks these columns up by name, so their order here does not matter to it.
     */
    static final String[] PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.CUSTOM_RINGTONE,

    };

    /**
     * Set by each query method and closed at the end of getContacts, so it only holds a usable
     * result between those two calls.
     */
    private Cursor cursor;

    //for contact
    private ArrayList<Contact> contactsList = new ArrayList<Contact>();
    /**
     * Contact IDs as the decimal strings made by String.valueOf(long) in the row binder; each tick
     * adds one entry, with no duplicate check.
     */
    private ArrayList<String> selectedContacts = new ArrayList<String>();

    private  ImageView image;

    private TextView title;

    private SearchView searchView;

    private TextView done;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ContactSearchActivity.ContactRecyclerViewAdapter cAdapter;

    /**
     * Returns true when the loaded contact with this ID has a ringtone of its own. A non-numeric
     * ID throws NumberFormatException.
     */
    public boolean isCustomContact(String contactId){
        // Only the first list entry with a matching ID decides; an ID that isn't in the list gives
        // false.
        for (Contact c : contactsList) {
            long id = c.getContactID();
            if(id == Long.valueOf(contactId) ){
                return c.getCustomRingtone() != null && !"".equals(c.getCustomRingtone());
            }
        }
        return false;
    }

    /**
     * Compares IDs as numbers, so "07" matches "7"; a non-numeric entry or argument throws
     * NumberFormatException.
     */
    public boolean isSelectedCheckBox(String contactId){
        for(String id:selectedContacts)
        {
            if(Long.valueOf(id).longValue() == Long.valueOf(contactId).longValue()){
                return true;
            }
        }

        return false;
    }

    public void selectedContact(String contactId){

        if(contactId != null){
            selectedContacts.add(contactId);
        }

    }

    public void unSelectedContact(String contactId){
        if(contactId != null){
            // remove() matches by String.equals and drops only the first equal entry, unlike the
            // numeric comparison in isSelectedCheckBox.
            selectedContacts.remove(contactId);
        }
    }

    /**
     * Works over the activity's contactsList itself, since the constructor keeps the reference it
     * is given rather than copying the list.
     */
    private class ContactRecyclerViewAdapter extends RecyclerView.Adapter<ContactSearchActivity.ContactRecyclerViewAdapter.ContactViewHolder>{

        private ContactSearchActivity activity;
        private ArrayList<Contact> clist;

        private final LayoutInflater mLayoutInflater;

        private ContactRecyclerViewAdapter(ContactSearchActivity activity,ArrayList<Contact> list,Context mContext){
            this.activity = activity;
            this.clist = list;
            mLayoutInflater = LayoutInflater.from(mContext);
        }
        @Override
        public ContactSearchActivity.ContactRecyclerViewAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = mLayoutInflater.inflate(R.layout.pageitem_local_style_contact,parent,false);
            ContactSearchActivity.ContactRecyclerViewAdapter.ContactViewHolder holder = new ContactSearchActivity.ContactRecyclerViewAdapter.ContactViewHolder(view);
            // Gives the row access to the activity so its buttons can read and change the
            // selection and clear ringtones.
            holder.searchActivity = activity;
            return holder;

        }

        @Override
        public void onBindViewHolder(ContactSearchActivity.ContactRecyclerViewAdapter.ContactViewHolder holder, int position) {
            holder.updateData(clist.get(position),position);
        }

        @Override
        public int getItemCount() {
            return clist.size();
        }

        public class ContactViewHolder extends RecyclerView.ViewHolder {

            public ContactSearchActivity searchActivity;

            TextView userNameTextView;
            TextView ringtoneNameTextView;
            Button makeNormalButton;
            SmoothCheckBox checkBox;

            public ContactViewHolder(View itemView) {
                super(itemView);
                userNameTextView = (TextView)itemView.findViewById(R.id.pageitem_set_contact_user_name);
                ringtoneNameTextView = (TextView)itemView.findViewById(R.id.pageitem_set_contact_ringtone_name);
                makeNormalButton = (Button)itemView.findViewById(R.id.pageitem_set_contact_normal_button);
                checkBox = (SmoothCheckBox)itemView.findViewById(R.id.pageitem_set_contact_normal_checkbox);
            }

            /**
             * Runs on every bind, recycled holders included, so it resets the button visibility,
             * the checked state and both click listeners each time; skipping any of them would
             * leave the previous contact's state or callbacks on the row.
             */
            public void updateData(final Contact contact,int position){
                if(contact != null){
                    userNameTextView.setText(contact.getName());
                    String customRingtoneName = contact.getCustomRingtoneName();
                    // A null or empty name, which getContacts leaves when the contact has no
                    // custom ringtone, shows the default-ringtone string.
                    if(customRingtoneName != null && !"".equalsIgnoreCase(customRingtoneName)){
                        ringtoneNameTextView.setText(customRingtoneName);
                    }else{
                        ringtoneNameTextView.setText(R.string.default_ringtone);
                    }

                    final String contactID = String.valueOf(contact.getContactID());

                    if(contactID !=null ){
                        if(searchActivity.isCustomContact(contactID)){
                            makeNormalButton.setVisibility(View.VISIBLE);
                        }else{
                            makeNormalButton.setVisibility(View.GONE);
                        }

                        if(searchActivity.isSelectedCheckBox(contactID)){
                            checkBox.setChecked(true);
                        }else{
                            checkBox.setChecked(false);
                        }

                        makeNormalButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Emptying the in-memory fields makes isCustomContact return false
                                // and the label show the default on later binds, in line with the
                                // system change made by clearContactRingtone.
                                contact.setCustomRingtone("");
                                contact.setCustomRingtoneName("");
                                makeNormalButton.setVisibility(View.GONE);
                                ringtoneNameTextView.setText(R.string.default_ringtone);
                                searchActivity.clearContactRingtone(contactID);
                            }
                        });

                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The box's current state decides the toggle, and the state is
                                // then set explicitly, so selectedContacts and the box change
                                // together.
                                if(checkBox.isChecked()){
                                    searchActivity.unSelectedContact(contactID);
                                    checkBox.setChecked(false);
                                }else {
                                    searchActivity.selectedContact(contactID);
                                    checkBox.setChecked(true);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    public void clearContactRingtone(String contactID){
        if(contactID != null){
            // A null path for a single ID, through the overload that takes one ID instead of a
            // list, resets that contact's ringtone.
            SystemRingtoneManager.getSystemRingtoneManager().setContactRingtone(contactID, null);
            Toast.makeText(ContactSearchActivity.this, R.string.make_normal_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Filtered, paged query: page p bounds _id by p*25 (exclusive) and (p+1)*25 (inclusive), so
     * page 2 passes "50" and "75". A null or empty filter instead loads every contact and ignores
     * the page.
     */
    public void askForContacts(String filterText,int page){
        String selection = "display_name LIKE ?  OR sort_key LIKE ? AND _id>? AND _id<=?";
        String likeArg = "%" + filterText + "%";
        String []selectionArg = new String[] {likeArg, likeArg, String.valueOf(page*25), String.valueOf(((page+1)*25))};
        if ((filterText != null) && !"".equals(filterText))  {
            cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, PROJECTION,selection,selectionArg,null);
        } else {
            cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, PROJECTION,null,null,null);
        }
        getContacts();
    }

    public void simpleAskForContacts(){
        cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, PROJECTION,null,null,null);
        getContacts();
    }

    /**
     * Matches the filter anywhere in the display name or sort key, so "an" becomes "%an%".
     */
    public void simpleAskForContacts(String filterText){

        String selection = "display_name LIKE ?  OR sort_key LIKE ?";
        String likeArg = "%" + filterText + "%";

        cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, PROJECTION,selection,new String[] {likeArg, likeArg},null);
        getContacts();
    }

    /**
     * The column indexes stay 0 when the cursor is empty, which does no harm because the loop then
     * never runs. Rows are appended to contactsList without clearing it, so each query adds to
     * what earlier ones loaded.
     */
    public void getContacts() {

        int CONTACT_ID_INDEX = 0;
        int DISPLAY_NAME_INDEX = 0;
        int CUSTOM_RINGTONE_COLUMN = 0;

        if (cursor.getCount() > 0) {
            CONTACT_ID_INDEX = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            DISPLAY_NAME_INDEX = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            CUSTOM_RINGTONE_COLUMN = cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE);
        }

        while (cursor.moveToNext()) {
            Contact contact = new Contact();

            String contactId = cursor.getString(CONTACT_ID_INDEX);
            String name = cursor.getString(DISPLAY_NAME_INDEX);
            String customRingtone = cursor.getString(CUSTOM_RINGTONE_COLUMN);

            contact.setContactID(Long.valueOf(contactId));
            contact.setName(name);
            contact.setCustomRingtone(customRingtone);

            // The ringtone's display name is looked up only when a custom ringtone is set;
            // otherwise customRingtoneName stays as the new Contact leaves it.
            if(customRingtone != null && !"".equalsIgnoreCase(customRingtone)){
                String customRingtoneName = getRingtoneName(customRingtone);
                contact.setCustomRingtoneName(customRingtoneName);
            }

            contactsList.add(contact);
        }
        cursor.close();
    }

    public static String getRingtoneName(String path){

        RingtonesBoxApplication mApp = RingtonesBoxApplication.getInstance();

        Cursor cursor = null;
        String name = "";
        File f = new File(path);
        if (path.startsWith("content://")) {
            cursor = mApp.getContentResolver().query(Uri.parse(path), new String[]{MediaStore.Audio.Media.TITLE}, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                int columnIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                cursor.moveToFirst();
                name = cursor.getString(columnIndex);
            }
        } else {
            name = f.getName();
        }
        if (cursor == null) {
            return name;
        }
        cursor.close();
        return name;
    }


}
