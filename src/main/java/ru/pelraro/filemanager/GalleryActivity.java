/*
 * Builds the gallery screen: onCreate sets the layout and toolbar, enables Up, and puts the grid
 * fragment into the container. showPhoto swaps in a photo page. The attach menu item calls
 * returnSelection, and other items fall through to BaseBrowser, where Home means Back.
 */
package ru.pelraro.filemanager;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.my.mail.R;

/**
 * The gallery of the device's photos and videos: the grid of them, a page of one, and the toolbar's
 * action that gives back those chosen.
 */
public abstract class GalleryActivity extends BaseBrowser {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The grid is added only on a fresh start, because after recreation the fragment manager
        // restores it and adding again would stack a second grid; commitNow puts it in place
        // before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(getContainerId(), createMediaFragment()).commitNow();
        }
    }

    protected abstract void initToolbar();

    protected abstract int getMenuResId();

    protected abstract DataListener getDataListener();

    protected abstract GalleryMediaFragment createMediaFragment();

    protected abstract GalleryPhotoFragment createPhotoFragment(GalleryBaseFragment.GalleryParams params);

    protected abstract int getContainerId();

    protected abstract int getLayoutId();

    /** Shows one file of the gallery over the grid; Back returns to the grid. */
    protected void showPhoto(GalleryBaseFragment.GalleryParams params) {
        // The grid fragment is replaced rather than covered, and the back-stack entry is what
        // restores it.
        getSupportFragmentManager().beginTransaction().replace(getContainerId(), createPhotoFragment(params))
                .addToBackStack(null).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuResId(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.gallery_attach) {
            returnSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
