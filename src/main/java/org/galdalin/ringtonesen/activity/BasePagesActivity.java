/*
 * Base for screens built from pages. It holds the page list, the title view and the pages
 * fragment. Full-player state resets are passed to that fragment, so the fragment must be assigned
 * first.
 */
package org.galdalin.ringtonesen.activity;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.view.fragment.BasePagesFragment;

public abstract class BasePagesActivity extends BaseActivity{
	public BasePagesFragment pagesFragment;
	protected List<Page> pages = new ArrayList<Page>();
	protected TextView navTitleView;
	
	public void resetFullPlayerState(){
		pagesFragment.resetFullPlayerState();
	}
}
