/*
 * Shows the open tabs as a scrolling list and reports the user's choice back to its caller. It
 * does this through a result Intent whose "tab_action" extra is "add_new_tab", "clear_all_tab" or
 * "open_tab", always sent with RESULT_OK. The tab list and current index come from the injected
 * TabManager, which TabManagerAdapter also changes while the screen is open. The adapter calls
 * setTvTabNumber to keep the count label in step after a tab is closed.
 */
package com.garnevan.azbrowser.multitab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garnevan.azbrowser.BaseActivity;
import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.setting.AppPreferenceManager;
import com.garnevan.azbrowser.utils.AnalyticsUtils;

import javax.inject.Inject;

public class TabManagerActivity extends BaseActivity {
    @Inject
    TabManager tabManager;
    @Inject
    AppPreferenceManager preferenceManager;

    @Bind(R.id.tab_num)
    TextView mTvTabNumber;
    @Bind(R.id.tab_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.tab_num_container)
    FrameLayout mTabNumberContainer;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    private TabManagerAdapter adapter;
    private Menu menu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up_in, R.anim.fade_out_scale);
        // Injection has to come before the layout code, because tabManager is read below to fill
        // the count label and scroll position.
        AzBrowserApp.getAppComponent().inject(this);
        setContentView(R.layout.activity_tab_manager);
        // Binds the annotated view fields, so none of them can be used before this line.
        ButterKnife.bind(this);

        setUpActionBar();
        mTvTabNumber.setText(String.valueOf(tabManager.getTabList().size()));

        // Tapping the count badge closes the screen without setting a result.
        mTabNumberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new TabManagerAdapter(this);
        mRecyclerView.setAdapter(adapter);
        // Starts with the current tab in view; the adapter highlights that same row.
        mRecyclerView.scrollToPosition(tabManager.getCurrentPosition());
    }

    private void setUpActionBar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tab_manager, menu);
        // Kept so setMenuResourcesBasedOnAppTheme can reach the add item later.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                AnalyticsUtils.send(this, "MULTI TABS", "new tab");
                Intent intent = new Intent();
                intent.putExtra("tab_action", "add_new_tab");
                setResult(RESULT_OK, intent);
                finish();
                break;
            // The shared list is emptied here, before the result is sent, so the caller already
            // sees no tabs.
            case R.id.action_clear_all:
                tabManager.clearTabList();
                Intent clearAllIntent = new Intent();
                clearAllIntent.putExtra("tab_action", "clear_all_tab");
                setResult(RESULT_OK, clearAllIntent);
                finish();
                break;
            // The up arrow enabled in setUpActionBar ends up here and returns "open_tab", which is
            // the same result as Back.
            case android.R.id.home:
                Intent openTabIntent = new Intent();
                openTabIntent.putExtra("tab_action", "open_tab");
                setResult(RESULT_OK, openTabIntent);
                finish();
                break;
            default:
                break;
        }
        // Returns true even for items not handled above.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back returns "open_tab", so the caller shows the current tab, which may have changed if
        // tabs were closed.
        Intent openTabIntent = new Intent();
        openTabIntent.putExtra("tab_action", "open_tab");
        setResult(RESULT_OK, openTabIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void setUIResourcesBasedOnAppTheme() {
        // Theme 1 swaps in the black tab badge and a light gray list background.
        if (mAppTheme == 1) {
            mTvTabNumber.setBackgroundResource(R.drawable.bd_number_tabs_black);
            mRecyclerView.setBackgroundResource(R.color.light_gray);
        }
    }

    @Override
    protected void setMenuResourcesBasedOnAppTheme() {
        // Needs the menu from onCreateOptionsMenu; before that call the field is still null.
        if (mAppTheme == 1) {
            menu.findItem(R.id.action_add).setIcon(R.drawable.ic_add_black);
        }
    }

    /**
     * Called by TabManagerAdapter after a tab is closed, with the new tab count.
     */
    public void setTvTabNumber(int number) {
        mTvTabNumber.setText(String.valueOf(number));
    }
}
