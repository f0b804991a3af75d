/*
 * Hosts a search box, the search panel and two SearchResultFragment instances, for UGC and PGC, in
 * one container. onCreate adds both fragments hidden, or reuses them by tag after the activity is
 * recreated. search hides the panel, shows the tabs and the current fragment, and passes the
 * keyword to both fragments. The current field decides which fragment the tabs mark and which one
 * gets the first chance to handle back. hideSearchResult and showSearchPanel are public, so
 * outside callers can take the screen back to the panel.
 */
package cn.jiguang.vaas.content.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.ui.search.result.SearchResultFragment;
import cn.jiguang.vaas.content.ui.search.result.VideoType;

/**
 * Search page: a search box over the search panel. A keyword goes to two result pages, short
 * videos (grid) and videos (list), shown one at a time by their tabs; back from the results
 * returns to the panel.
 */
public class JGSearchActivity extends FragmentActivity {

    private EditText searchInput;
    private View searchPanel;
    private View resultTabs;
    private TextView ugcTab;
    private TextView pgcTab;
    private SearchResultFragment ugcFragment;
    private SearchResultFragment pgcFragment;
    /**
     * Starts as the UGC fragment, so the first search opens the short-video tab.
     */
    private SearchResultFragment current;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, JGSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jg_activity_search);
        searchInput = findViewById(R.id.et_search);
        searchPanel = findViewById(R.id.search_panel);
        resultTabs = findViewById(R.id.ll_search_tabs);
        ugcTab = findViewById(R.id.tv_tab_ugc);
        pgcTab = findViewById(R.id.tv_tab_pgc);
        FragmentManager manager = getSupportFragmentManager();
        // After a recreation the fragment manager restores the tagged fragments, and looking them
        // up here avoids adding a second pair.
        ugcFragment = (SearchResultFragment) manager.findFragmentByTag("ugc");
        pgcFragment = (SearchResultFragment) manager.findFragmentByTag("pgc");
        // A new pair is created and added, both hidden, unless both tags were found.
        if (ugcFragment == null || pgcFragment == null) {
            ugcFragment = SearchResultFragment.newInstance(VideoType.TYPE_UGC);
            pgcFragment = SearchResultFragment.newInstance(VideoType.TYPE_PGC);
            manager.beginTransaction()
                    .add(R.id.fl_search_result, ugcFragment, "ugc")
                    .add(R.id.fl_search_result, pgcFragment, "pgc")
                    .hide(ugcFragment)
                    .hide(pgcFragment)
                    .commit();
        }
        // Even after a recreation this is reset to the UGC fragment. No tab is marked until the
        // next search or tab click.
        current = ugcFragment;
        findViewById(R.id.tv_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchInput.getText().toString());
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search and consumes the event. Any
                // other action returns false and is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
        ugcTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResult(ugcFragment);
            }
        });
        pgcTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResult(pgcFragment);
            }
        });
    }

    private void search(String keyword) {
        searchPanel.setVisibility(View.GONE);
        resultTabs.setVisibility(View.VISIBLE);
        // The last chosen tab stays in front, so searching again while on PGC keeps the PGC
        // results showing.
        showResult(current);
        // Both fragments get the keyword now, so switching tabs later shows results without a new
        // search.
        ugcFragment.search(keyword);
        pgcFragment.search(keyword);
    }

    private void showResult(SearchResultFragment fragment) {
        current = fragment;
        ugcTab.setSelected(fragment == ugcFragment);
        pgcTab.setSelected(fragment == pgcFragment);
        // commitNow applies the change at once, so which fragment is visible always matches the
        // tab states set just above.
        getSupportFragmentManager().beginTransaction()
                .show(fragment)
                .hide(fragment == ugcFragment ? pgcFragment : ugcFragment)
                .commitNow();
    }

    public void hideSearchResult() {
        // The current fragment stays as it is, so the next search reopens the tab that was last
        // shown.
        resultTabs.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().hide(ugcFragment).hide(pgcFragment).commitNow();
    }

    public void showSearchPanel() {
        searchPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The current fragment handles back first, e.g. to leave its results. Only when it returns
        // false does the activity take its default back action.
        if (current != null && current.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
