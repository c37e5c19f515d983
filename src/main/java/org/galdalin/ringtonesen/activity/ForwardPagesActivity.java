/*
 * Shows a list of pages under a title taken from the intent's "ActivityTitle" extra, with the
 * pages read from runtimeStorage under "RKPagesNameForActivity"; if nothing is stored there, the
 * fragment receives null. The list is handed to the fragment declared in the layout, so
 * setContentView has to run before the fragment lookup.
 */
package org.galdalin.ringtonesen.activity;

import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;

import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.view.fragment.ForwardPagesFragment;

public class ForwardPagesActivity extends BasePagesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forward_pages);

        navTitleView = (TextView) findViewById(R.id.nav_title);
        navTitleView.setText(getIntent().getStringExtra("ActivityTitle"));

        this.pages = (ArrayList<Page>)RingtonesBoxApplication.runtimeStorage.get("RKPagesNameForActivity");
        pagesFragment = (ForwardPagesFragment)getSupportFragmentManager().findFragmentById(R.id.forward_pages_fragment);
        pagesFragment.pages = this.pages;
    }

}
