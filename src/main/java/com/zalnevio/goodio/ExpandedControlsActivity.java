/*
 * Extends the Cast expanded controller screen by adding its own menu on top of the parent's and
 * wiring the cast route button into the item R.id.media_route_menu_item.
 */
package com.zalnevio.goodio;

import android.view.Menu;

public class ExpandedControlsActivity extends com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }
}
