/*
 * Shows a list of ringtones loaded from the network and plays the one tapped. onCreate asks a
 * RingtonesDataModel, with this activity as its listener, to load, then binds a SimpleAdapter to
 * the ringtones list. The success callback refills that list from the loaded Ringtone objects and
 * notifies the adapter. A tap reads the row's url and streams it through a single MediaPlayer,
 * which is released when the activity is destroyed.
 */
package org.galdalin.ringtonesen.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.listenter.RingtonesDataModelListenter;
import org.galdalin.ringtonesen.data.network.RingtonesDataModel;

public class TestRingtonesActivity extends AppCompatActivity implements RingtonesDataModelListenter {

    public ListView ringtonesListView;
    /**
     * Holds the row data shared with the adapter; each map has name, description, icon and url,
     * and the first three are bound to views while url is read on a tap.
     */
    public List<Map<String, Object>> ringtones;
    /**
     * Holds the one player in use, replaced on each tap and null until the first.
     */
    public MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_ringtones);

        ringtones = new ArrayList<>();
        // Results come back through the listener methods below, which fill the same list the
        // adapter is given next.
        RingtonesDataModel ringtonesDataModel = new RingtonesDataModel(this);
        ringtonesDataModel.loadMore();


        ringtonesListView = (ListView)findViewById(R.id.listView);
        // Each key in the first array fills the view id at the same index in the second: icon to
        // img, name to title, description to info.
        ringtonesListView.setAdapter(new SimpleAdapter(this,
                ringtones,
                R.layout.ringtone_item,
                new String[] { "icon", "name", "description" },
                new int[] { R.id.img, R.id.title, R.id.info }));

        ringtonesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int i, long l ) {
                // The click position indexes the same list the adapter shows, so row i maps to
                // ringtones entry i.
                Map<String, Object> r = ringtones.get(i);

                final String url = (String)r.get("url");
                Log.d("TAG", String.format("url:%s", url));
                System.out.println("播放网络上的音频");
                Uri uri = Uri.parse(url);
                try{
                    // The previous player is reset and released first, so only one plays at a
                    // time. Reset, unlike stop, holds in every state, also while preparing or
                    // after an error.
                    if (mediaPlayer != null){
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                    // The stream is prepared off the UI thread and starts once it is ready. If the
                    // address cannot be set, the empty catch swallows it, so the tap does nothing.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(RingtonesBoxApplication.getInstance(), uri);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();
                        }
                    });
                    mediaPlayer.prepareAsync();
                }catch(Exception e){
                }

           }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback ends with the screen.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ringtones, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The start, finish and failure callbacks change nothing, so a failed load leaves the list as
     * it was.
     */
    @Override
    public void didLoadRingtonesStart( RingtonesDataModel ringtonesDataModel ) {

    }

    @Override
    public void didLoadRingtonesSuccess(RingtonesDataModel ringtonesDataModel, ArrayList<Ringtone> loadedRingtones, ArrayList<Ringtone> recommendRingtones) {
        // The adapter holds this same list object, so it is cleared and refilled in place rather
        // than replaced; each success replaces all rows with loadedRingtones, and
        // recommendRingtones is not shown.
        ringtones.clear();

        for (Ringtone r : loadedRingtones) {
            Map<String, Object> item = new HashMap<>();

            item.put("name", r.getName());
            item.put("description", r.getDescription());
            item.put("icon", r.getIcon());
            item.put("url", r.getUrl());

            ringtones.add(item);
        }

        // 通知视图进行更新
        SimpleAdapter adapter = (SimpleAdapter) ringtonesListView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void didLoadRingtonesFinished( RingtonesDataModel ringtonesDataModel ) {

    }

    @Override
    public void didLoadRingtonesFail( RingtonesDataModel ringtonesDataModel, VolleyError error ) {

    }

}
